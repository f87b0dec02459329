package com.weldenia.saadlmjarred2016;

import android.widget.Toast;

/**
 * Closes the getting-info dialog and says that no track info can be had.
 */
final class TrackInfoErrorRunnableV2 implements Runnable {

    final Audio91945 activity;

    TrackInfoErrorRunnableV2(Audio91945 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.removeDialog(Audio91945.ID_DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
