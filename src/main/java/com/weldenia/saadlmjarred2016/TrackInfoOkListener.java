package com.weldenia.saadlmjarred2016;

import android.content.DialogInterface;

/**
 * The info dialog's OK button: the dialog is no longer showing.
 */
final class TrackInfoOkListener implements DialogInterface.OnClickListener {

    final Audio91945 activity;

    TrackInfoOkListener(Audio91945 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
