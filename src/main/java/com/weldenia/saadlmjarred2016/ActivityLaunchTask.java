package com.weldenia.saadlmjarred2016;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the intent that ActivityLauncher built, from its parent activity.
 */
final class ActivityLaunchTask
implements Runnable {
    private final Activity parent;
    private final Intent intent;

    ActivityLaunchTask(Activity parent, Intent intent) {
        this.parent = parent;
        this.intent = intent;
    }

    public final void run() {
        this.parent.startActivity(this.intent);
    }
}
