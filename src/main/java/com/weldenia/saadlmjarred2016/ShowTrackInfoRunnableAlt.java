/*
 * Opens the track-info dialog of an Audio91942 from the item alone. It drops the waiting dialog,
 * clears the pending item and task, keeps title and description, and empties artist, album, year
 * and shoutcast.
 */
package com.weldenia.saadlmjarred2016;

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
        player.removeDialog(Audio91942.DIALOG_GETTING_TRACK_INFO);
        Audio91942.clearPendingItem(player);
        Audio91942.clearTrackInfoTask(player);
        player.trackInfoTitle = track.getTitle();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = track.getDescription();
        // The views are refreshed only after every field is set, so they show this item's values.
        Audio91942.updateTrackInfoViews(player);
        player.showingTrackInfo = true;
        player.showDialog(Audio91942.DIALOG_TRACK_INFO);
    }

    final Audio91942 player;
    final AudioItem track;
}
