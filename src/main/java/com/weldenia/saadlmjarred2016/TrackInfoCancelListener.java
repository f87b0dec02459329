package com.weldenia.saadlmjarred2016;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the info dialog is cancelled, as TrackInfoOkListener does for OK.
 */
final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {

    final Audio91945 activity;

    TrackInfoCancelListener(Audio91945 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
