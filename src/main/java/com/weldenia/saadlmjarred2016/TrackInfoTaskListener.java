/*
 * Bridges a finished tag read back into Audio91945: it clears the load, copies the item's title
 * and description plus the tags into the screen's fields, then swaps dialogs.
 */
package com.weldenia.saadlmjarred2016;

/**
 * Fills the track info fields from a file's tags, then shows ID_DIALOG_TRACK_INFO in place of
 * ID_DIALOG_GETTING_TRACK_INFO.
 */
final class TrackInfoTaskListener implements MetadataCallback {

    final Audio91945 activity;
    final AudioItem item;

    TrackInfoTaskListener(Audio91945 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onMetadataLoaded(TrackInfo info) {
        activity.removeDialog(Audio91945.ID_DIALOG_GETTING_TRACK_INFO);
        // With the loader cleared, TrackInfoProgressCancelListener finds no running task, so a
        // late cancel does nothing.
        activity.trackInfoLoader = null;
        activity.pendingItem = null;
        activity.trackInfoTitle = item.getTitle();
        // A null result shows blank tags rather than null ones.
        if (info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // A file has no stream status, so this is emptied and no earlier value stays.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // TrackInfoOkListener and TrackInfoCancelListener clear this again.
        activity.showingTrackInfo = true;
        activity.showDialog(Audio91945.ID_DIALOG_TRACK_INFO);
    }
}
