package com.weldenia.saadlmjarred2016;

/**
 * Fills Audio91946's info fields from a file's tags, then shows the info dialog (2) in place of
 * the progress dialog (3). A null result still opens it, with artist, album and year blank.
 */
final class MetadataCallback2 implements MetadataCallback {

    final Audio91946 activity;
    final AudioItem item;

    MetadataCallback2(Audio91946 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onMetadataLoaded(TrackInfo trackInfo) {
        activity.removeDialog(Audio91946.PROGRESS_DIALOG);
        activity.pendingItem = null;
        activity.trackInfoTitle = item.getTitle();
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.showingTrackInfo = true;
        activity.currentTask = null;
        activity.showDialog(Audio91946.TRACK_INFO_DIALOG);
    }
}
