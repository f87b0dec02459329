package com.weldenia.saadlmjarred2016;

import android.widget.Toast;

/**
 * Audio91946's progress dialog came up with no item to look up: it goes, and the
 * unable_to_get_track_info toast says so.
 */
final class MissingItemRunnable implements Runnable {

    final Audio91946 activity;

    MissingItemRunnable(Audio91946 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.removeDialog(Audio91946.PROGRESS_DIALOG);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
