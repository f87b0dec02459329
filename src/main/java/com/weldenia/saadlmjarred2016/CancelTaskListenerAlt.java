/*
 * Cancelling the getting-track-info dialog cancels trackInfoTask with interruption, clears the
 * task and the pending item through Audio91942, and removes that dialog. A null task makes the
 * cancel a no-op.
 */
package com.weldenia.saadlmjarred2016;

import android.content.DialogInterface;

final class CancelTaskListenerAlt
implements android.content.DialogInterface.OnCancelListener
{

    CancelTaskListenerAlt(Audio91942 audio91942)
    {
        player = audio91942;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if(player.trackInfoTask != null)
        {
            player.trackInfoTask.cancel(true);
            Audio91942.clearTrackInfoTask(player);
            Audio91942.clearPendingItem(player);
            player.removeDialog(Audio91942.DIALOG_GETTING_TRACK_INFO);
        }
    }

    final Audio91942 player;
}
