/*
 * Dialog click listener that sets showingTrackInfo to false on its Audio91942 whichever button was
 * pressed, because which is not read.
 */
package com.weldenia.saadlmjarred2016;

import android.content.DialogInterface;

final class ResetOnClickListenerAlt
implements android.content.DialogInterface.OnClickListener
{

    ResetOnClickListenerAlt(Audio91942 audio91942)
    {
        player = audio91942;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int which)
    {
        player.showingTrackInfo = false;
    }

    final Audio91942 player;
}
