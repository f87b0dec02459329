/*
 * Any button click on a dialog using this listener resets showingTrackInfo; which is ignored, so
 * every button acts alike.
 */
package com.weldenia.saadlmjarred2016;

final class DialogClickListener implements android.content.DialogInterface.OnClickListener {

    final Audio91944 activity;

    DialogClickListener(Audio91944 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(android.content.DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
