package com.weldenia.saadlmjarred2016;

import android.content.DialogInterface;

/**
 * The OK button of Audio91946's info dialog: the dialog is no longer shown.
 */
final class InfoOkListener implements DialogInterface.OnClickListener {

    final Audio91946 activity;

    InfoOkListener(Audio91946 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
