package com.weldenia.saadlmjarred2016;

/**
 * Shows dialog 2 for an asset whose tags cannot be read: title and description only.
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
        activity.removeDialog(3);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
