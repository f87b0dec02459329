/*
 * Dialog cancel listener that sets showingTrackInfo to false on its Audio91941, so the track-info
 * dialog no longer counts as shown once cancelled.
 */
package com.weldenia.saadlmjarred2016;

import android.content.DialogInterface;

final class CancelResetListener
implements android.content.DialogInterface.OnCancelListener
{

    CancelResetListener(Audio91941 audio91941)
    {
        player = audio91941;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        player.showingTrackInfo = false;
    }

    final Audio91941 player;
}
