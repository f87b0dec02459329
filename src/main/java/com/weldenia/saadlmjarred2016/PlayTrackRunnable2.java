/*
 * On the UI side of an Audio91942, removes the waiting dialog, applies the loaded track data,
 * refreshes the info views, marks the info as shown and opens the track-info dialog. Only after
 * all that does it request loading of the track's URI.
 */
package com.weldenia.saadlmjarred2016;

/**
 * Swaps dialog 3 for dialog 2 with the loaded track, then calls requestTrackLoad with the track URI.
 */
final class PlayTrackRunnable2
implements Runnable
{

    PlayTrackRunnable2(Audio91942 audio91942, AudioItem audioitem, LoadedTrack loadedtrack)
    {
        player = audio91942;
        track = audioitem;
        result = loadedtrack;
    }

    @Override
    public final void run()
    {
        player.removeDialog(Audio91942.DIALOG_GETTING_TRACK_INFO);
        player.applyTrackInfo(track, result);
        Audio91942.updateTrackInfoViews(player);
        player.showingTrackInfo = true;
        player.showDialog(Audio91942.DIALOG_TRACK_INFO);
        Audio91942.requestTrackLoad(player, track.getUri());
    }

    final Audio91942 player;
    final LoadedTrack result;
    final AudioItem track;
}
