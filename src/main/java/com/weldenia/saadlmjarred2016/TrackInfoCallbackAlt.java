/*
 * Receives loaded metadata for one AudioItem and fills an Audio91942's track-info dialog. Title
 * and description come from the item, and artist, album and year come from the TrackInfo.
 */
package com.weldenia.saadlmjarred2016;

final class TrackInfoCallbackAlt
implements MetadataCallback
{

    TrackInfoCallbackAlt(Audio91942 audio91942, AudioItem audioitem)
    {
        player = audio91942;
        track = audioitem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackinfo)
    {
        player.removeDialog(Audio91942.DIALOG_GETTING_TRACK_INFO);
        Audio91942.clearPendingItem(player);
        player.trackInfoTitle = track.getTitle();
        // When metadata is null, artist, album and year become empty strings, so the dialog still
        // opens.
        if(trackinfo != null)
        {
            player.trackInfoArtist = trackinfo.getArtist();
            player.trackInfoAlbum = trackinfo.getAlbum();
            player.trackInfoYear = trackinfo.getYear();
        } else
        {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = track.getDescription();
        Audio91942.updateTrackInfoViews(player);
        // The flag is raised before showDialog, so showingTrackInfo is already true when the
        // dialog is created.
        player.showingTrackInfo = true;
        // Unlike ShowTrackInfoRunnableAlt, clearTrackInfoTask runs here after the views are filled.
        Audio91942.clearTrackInfoTask(player);
        player.showDialog(Audio91942.DIALOG_TRACK_INFO);
    }

    final Audio91942 player;
    final AudioItem track;
}
