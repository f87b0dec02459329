package com.weldenia.saadlmjarred2016;

/**
 * Swaps dialog 3 for dialog 2 with the loaded track, then starts loadTrackInfo for the track key.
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
        player.removeDialog(3);
        player.applyTrackInfo(track, result);
        Audio91942.updateTrackInfoViews(player);
        player.showingTrackInfo = true;
        player.showDialog(2);
        Audio91942.requestTrackLoad(player, track.getUri());
    }

    final Audio91942 player;
    final LoadedTrack result;
    final AudioItem track;
}
