package com.weldenia.saadlmjarred2016;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * An ad network that FallbackChain may choose and show in the screen's content layout.
 */
public abstract class FallbackNetwork {
    /** The chain that chose this network; set with enabled when it is chosen. */
    FallbackController chain;
    boolean enabled;

    public abstract boolean loadAd(Activity activity, ViewGroup container, FallbackCallback callback);

    protected abstract boolean isAvailable();

    /** The id of the view under the content layout that the network shows its ad in. */
    protected abstract int getContainerId();

    protected abstract boolean show(Activity activity, View container);

    /** A network that keeps nothing per activity ignores the lifecycle calls. */
    void onActivityResumed(Activity activity) {
    }

    void onActivityPaused(Activity activity) {
    }

    void onActivityDestroyed(Activity activity) {
    }
}
