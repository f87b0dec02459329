/*
 * Removes dialog 3 and shows a long toast about the failed track info lookup; Toast needs a thread
 * with a Looper, such as the UI thread.
 */
package com.weldenia.saadlmjarred2016;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable {

    final Audio91944 activity;

    UnableToGetInfoRunnable(Audio91944 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
