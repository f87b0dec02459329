package com.weldenia.saadlmjarred2016;

import android.content.DialogInterface;

/**
 * Cancelling the getting-info dialog cancels the running load and drops the request, so it is
 * not saved for a restart.
 */
final class TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {

    final Audio91945 activity;

    TrackInfoProgressCancelListener(Audio91945 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (activity.trackInfoLoader != null) {
            activity.trackInfoLoader.cancel(true);
            activity.trackInfoLoader = null;
            activity.pendingItem = null;
            activity.removeDialog(Audio91945.ID_DIALOG_GETTING_TRACK_INFO);
        }
    }
}
