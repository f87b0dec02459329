package com.weldenia.saadlmjarred2016;

import android.content.DialogInterface;

/**
 * Cancelling Audio91946's info dialog: the dialog is no longer shown.
 */
final class InfoCancelListener implements DialogInterface.OnCancelListener {

    final Audio91946 activity;

    InfoCancelListener(Audio91946 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
