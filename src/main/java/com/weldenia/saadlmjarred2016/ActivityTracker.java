package com.weldenia.saadlmjarred2016;

import android.app.Activity;

/**
 * The lifecycle hub that the screens and ActivityLauncher call.
 */
final class ActivityTracker {

    static void reset() {
    }

    /**
     * Runs the task on the activity's main thread.
     */
    static void post(Activity activity, Runnable task) {
        activity.runOnUiThread(task);
    }
}
