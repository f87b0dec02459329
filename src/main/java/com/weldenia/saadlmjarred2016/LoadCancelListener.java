/*
 * On cancel of its dialog, it stops a pending infoTask via cancel(true), clears the task and
 * pending item, and removes dialog 3. With no task set, it does nothing.
 */
package com.weldenia.saadlmjarred2016;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnCancelListener {

    final Audio91944 activity;

    LoadCancelListener(Audio91944 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (activity.infoTask != null) {
            activity.infoTask.cancel(true);
            Audio91944.clearTrackInfoTask(activity);
            Audio91944.clearPendingItem(activity);
            activity.removeDialog(3);
        }
    }
}
