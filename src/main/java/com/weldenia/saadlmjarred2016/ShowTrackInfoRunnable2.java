/*
 * Shows the track info dialog from the item alone. After dropping dialog 3 and clearing the
 * pending item and task, it takes title and description from the item and blanks artist, album,
 * year and trackInfoShoutcast. It then refreshes the views, sets showingTrackInfo and opens dialog
 * 2.
 */
package com.weldenia.saadlmjarred2016;

final class ShowTrackInfoRunnable2 implements Runnable {

    final Audio91944 activity;
    final AudioItem item;

    ShowTrackInfoRunnable2(Audio91944 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        activity.removeDialog(3);
        Audio91944.clearPendingItem(activity);
        Audio91944.clearTrackInfoTask(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio91944.updateTrackInfoViews(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
