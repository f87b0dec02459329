/*
 * Cancelling the track-info request dialog stops the running infoLoadTask with interruption,
 * clears the task and the pending item through Audio91941, and removes the dialog. When no task is
 * set, the cancel does nothing.
 */
package com.weldenia.saadlmjarred2016;

import android.content.DialogInterface;

final class CancelTaskListener
implements android.content.DialogInterface.OnCancelListener
{

    CancelTaskListener(Audio91941 audio91941)
    {
        player = audio91941;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if(player.infoLoadTask != null)
        {
            player.infoLoadTask.cancel(true);
            Audio91941.clearTrackInfoTask(player);
            Audio91941.clearPendingItem(player);
            player.removeDialog(Audio91941.REQUEST_TRACK_INFO_DIALOG);
        }
    }

    final Audio91941 player;
}
