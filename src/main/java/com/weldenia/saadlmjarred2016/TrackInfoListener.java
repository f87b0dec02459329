/*
 * Receives loaded metadata for one item and shows it. It drops dialog 3, clears the pending item,
 * and copies title and description from the item plus artist, album and year from info, blanking
 * them when info is null. It always blanks trackInfoShoutcast, then refreshes the views, sets
 * showingTrackInfo, clears the task and opens dialog 2.
 */
package com.weldenia.saadlmjarred2016;

final class TrackInfoListener implements MetadataCallback {

    final Audio91944 activity;
    final AudioItem item;

    TrackInfoListener(Audio91944 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onMetadataLoaded(TrackInfo info) {
        activity.removeDialog(3);
        Audio91944.clearPendingItem(activity);
        activity.trackInfoTitle = item.getTitle();
        if (info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio91944.updateTrackInfoViews(activity);
        activity.showingTrackInfo = true;
        Audio91944.clearTrackInfoTask(activity);
        activity.showDialog(2);
    }
}
