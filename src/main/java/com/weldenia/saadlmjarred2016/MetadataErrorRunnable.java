package com.weldenia.saadlmjarred2016;

/**
 * Shows Audio91946's info dialog (2) for an asset whose file cannot be opened: title and
 * description only.
 */
final class MetadataErrorRunnable implements Runnable {

    final Audio91946 activity;
    final AudioItem item;

    MetadataErrorRunnable(Audio91946 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        activity.removeDialog(Audio91946.PROGRESS_DIALOG);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.showingTrackInfo = true;
        activity.showDialog(Audio91946.TRACK_INFO_DIALOG);
    }
}
