/*
 * Opens the track-info dialog of an Audio91941 using only the item's own title and description. It
 * removes the request dialog, clears the pending item and task, and blanks artist, album, year and
 * shoutcast.
 */
package com.weldenia.saadlmjarred2016;

final class ShowTrackInfoRunnable
implements Runnable
{

    ShowTrackInfoRunnable(Audio91941 audio91941, AudioItem audioitem)
    {
        player = audio91941;
        track = audioitem;
    }

    @Override
    public final void run()
    {
        player.removeDialog(Audio91941.REQUEST_TRACK_INFO_DIALOG);
        Audio91941.clearPendingItem(player);
        Audio91941.clearTrackInfoTask(player);
        player.trackInfoTitle = track.getTitle();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = track.getDescription();
        // All fields are assigned before updateTrackInfoViews so the views pick up the new values.
        Audio91941.updateTrackInfoViews(player);
        player.showingTrackInfo = true;
        player.showDialog(Audio91941.TRACK_INFO_DIALOG);
    }

    final Audio91941 player;
    final AudioItem track;
}
