package com.weldenia.saadlmjarred2016;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * The lifecycle hub that the screens and ActivityLauncher call. It drives the fallback ad
 * networks through FallbackChain.
 */
final class ActivityTracker {
    /** FallbackChain keeps its networks and index in statics, so one instance serves all screens. */
    private static final FallbackChain chain = new FallbackChain();

    /**
     * Gives the chain the screen's content layout to place the next fallback network in.
     */
    static void attach(Activity activity, LinearLayout contentLayout) {
        chain.showNextFallbackNetwork(activity, contentLayout);
    }

    /** No network needs the start, stop or back calls. */
    static void onStart(Activity activity) {
    }

    static void onResume(Activity activity) {
        FallbackChain.onActivityResumed(activity);
    }

    static void onPause(Activity activity) {
        FallbackChain.onActivityPaused(activity);
    }

    static void onStop(Activity activity) {
    }

    static void onDestroy(Activity activity) {
        FallbackChain.onActivityDestroyed(activity);
    }

    static void onBackPressed(Activity activity) {
    }

    /**
     * Starts the fallback search again from the first network.
     */
    static void reset() {
        chain.resetFallbackIndex();
    }

    /**
     * Runs the task on the activity's main thread.
     */
    static void post(Activity activity, Runnable task) {
        activity.runOnUiThread(task);
    }
}
