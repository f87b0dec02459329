/*
 * When a dialog using this listener is cancelled, such as by the back key, it resets the
 * activity's showingTrackInfo flag.
 */
package com.weldenia.saadlmjarred2016;

final class DialogCancelListener implements android.content.DialogInterface.OnCancelListener {

    final Audio91944 activity;

    DialogCancelListener(Audio91944 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(android.content.DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
