/*
 * Receives loaded metadata for one AudioItem and shows it in an Audio91941's track-info dialog.
 * Artist, album and year come from the TrackInfo, while title and description come from the item
 * itself.
 */
package com.weldenia.saadlmjarred2016;

final class TrackInfoCallback
implements MetadataCallback
{

    TrackInfoCallback(Audio91941 audio91941, AudioItem audioitem)
    {
        player = audio91941;
        track = audioitem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackinfo)
    {
        player.removeDialog(Audio91941.REQUEST_TRACK_INFO_DIALOG);
        Audio91941.clearPendingItem(player);
        player.trackInfoTitle = track.getTitle();
        // A null TrackInfo blanks the three metadata fields, so the dialog still opens with the
        // title and description.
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
        Audio91941.updateTrackInfoViews(player);
        player.showingTrackInfo = true;
        // The task is cleared only after the views are filled and showingTrackInfo is raised, just
        // before the dialog is shown.
        Audio91941.clearTrackInfoTask(player);
        player.showDialog(Audio91941.TRACK_INFO_DIALOG);
    }

    final Audio91941 player;
    final AudioItem track;
}
