/*
 * Removes the getting-track-info dialog of an Audio91942 and shows a long toast to report that
 * track info could not be obtained.
 */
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
        player.removeDialog(Audio91942.DIALOG_GETTING_TRACK_INFO);
        // The text comes from a string resource.
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio91942 player;
}
