/*
 * Fallback network that declines every request: loading, availability and showing all answer
 * false, and its container id is 0.
 */
package com.weldenia.saadlmjarred2016;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class DisabledNetworkB
extends FallbackNetwork {
    @Override
    public final boolean loadAd(Activity activity, ViewGroup container, FallbackCallback callback) {
        return false;
    }

    @Override
    protected final boolean isAvailable() {
        return false;
    }

    @Override
    protected final int getContainerId() {
        return 0;
    }

    @Override
    protected final boolean show(Activity activity, View container) {
        return false;
    }
}
