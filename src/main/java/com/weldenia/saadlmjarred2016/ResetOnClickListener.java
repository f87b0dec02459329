/*
 * Dialog click listener that sets showingTrackInfo to false on its Audio91941 for any button,
 * since the which argument is ignored.
 */
package com.weldenia.saadlmjarred2016;

import android.content.DialogInterface;

final class ResetOnClickListener
implements android.content.DialogInterface.OnClickListener
{

    ResetOnClickListener(Audio91941 audio91941)
    {
        player = audio91941;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int which)
    {
        player.showingTrackInfo = false;
    }

    final Audio91941 player;
}
