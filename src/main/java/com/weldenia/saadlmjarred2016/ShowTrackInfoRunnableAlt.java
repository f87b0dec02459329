package com.weldenia.saadlmjarred2016;

/**
 * Shows dialog 2 with only title and source, leaving artist, album and year blank.
 */
final class ShowTrackInfoRunnableAlt
implements Runnable
{

    ShowTrackInfoRunnableAlt(Audio91942 audio91942, AudioItem audioitem)
    {
        player = audio91942;
        track = audioitem;
    }

    @Override
    public final void run()
    {
        player.removeDialog(3);
        Audio91942.dismissExpandingProgress(player);
        Audio91942.resetTrackInfo(player);
        player.trackInfoTitle = track.getTitle();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = track.getDescription();
        Audio91942.updateTrackInfoViews(player);
        // Set before showDialog; CancelResetListenerAlt and ResetOnClickListenerAlt clear it
        // again.
        player.showingTrackInfo = true;
        player.showDialog(2);
    }

    final Audio91942 player;
    final AudioItem track;
}
