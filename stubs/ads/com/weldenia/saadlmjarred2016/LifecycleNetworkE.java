package com.weldenia.saadlmjarred2016;

import android.app.Activity;

/**
 * Stand-in for an outside ad network: it shows no ad and ignores the activity lifecycle calls.
 */
final class LifecycleNetworkE {
    void onActivityResumed(Activity activity) {
    }

    void onActivityPaused(Activity activity) {
    }

    void onActivityDestroyed(Activity activity) {
    }
}
