package com.weldenia.saadlmjarred2016;

import android.widget.Toast;

final class TrackInfoErrorRunnableAlt
implements Runnable
{

    TrackInfoErrorRunnableAlt(Audio91942 audio91942)
    {
        player = audio91942;
    }

    @Override
    public final void run()
    {
        player.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG; the text comes from a string resource.
        Toast.makeText(player, R.string.unable_to_get_track_info, 1).show();
    }

    final Audio91942 player;
}
