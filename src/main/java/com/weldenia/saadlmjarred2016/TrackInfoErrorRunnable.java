/*
 * Removes the track-info request dialog of an Audio91941 and shows a long toast using the
 * unable_to_get_track_info string.
 */
package com.weldenia.saadlmjarred2016;

import android.widget.Toast;

final class TrackInfoErrorRunnable
implements Runnable
{

    TrackInfoErrorRunnable(Audio91941 audio91941)
    {
        player = audio91941;
    }

    @Override
    public final void run()
    {
        player.removeDialog(Audio91941.REQUEST_TRACK_INFO_DIALOG);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio91941 player;
}
