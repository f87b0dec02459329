package com.weldenia.saadlmjarred2016;

import android.content.DialogInterface;

/**
 * Cancelling Audio91946's "getting track info" dialog cancels the running info task and drops
 * the request. With no task nothing happens.
 */
final class ProgressCancelListener implements DialogInterface.OnCancelListener {

    final Audio91946 activity;

    ProgressCancelListener(Audio91946 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (activity.currentTask != null) {
            activity.currentTask.cancel(true);
            activity.currentTask = null;
            activity.pendingItem = null;
            activity.removeDialog(Audio91946.PROGRESS_DIALOG);
        }
    }
}
