/*
 * Dialog cancel listener that sets showingTrackInfo to false on its Audio91942, so the track-info
 * dialog no longer counts as shown after a cancel.
 */
package com.weldenia.saadlmjarred2016;

import android.content.DialogInterface;

final class CancelResetListenerAlt
implements android.content.DialogInterface.OnCancelListener
{

    CancelResetListenerAlt(Audio91942 audio91942)
    {
        player = audio91942;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        player.showingTrackInfo = false;
    }

    final Audio91942 player;
}
