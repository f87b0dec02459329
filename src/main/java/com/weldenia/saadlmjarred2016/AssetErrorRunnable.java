/*
 * Replaces the activity's "getting track info" dialog with its track info dialog, filling the
 * activity's track info fields from only the item's title and description.
 */
package com.weldenia.saadlmjarred2016;

/**
 * Shows ID_DIALOG_TRACK_INFO for an asset whose tags cannot be read: title and description only.
 */
final class AssetErrorRunnable implements Runnable {

    final Audio91945 activity;
    final AudioItem item;

    AssetErrorRunnable(Audio91945 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        activity.removeDialog(Audio91945.ID_DIALOG_GETTING_TRACK_INFO);
        activity.trackInfoTitle = item.getTitle();
        // Cleared to empty strings so that values left from an earlier track are overwritten.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.showingTrackInfo = true;
        activity.showDialog(Audio91945.ID_DIALOG_TRACK_INFO);
    }
}
