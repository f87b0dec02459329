package com.weldenia.saadlmjarred2016;

final class PlayTrackRunnableV2 implements Runnable {

    final Audio91945 activity;
    final AudioItem item;
    final LoadedTrack track;

    PlayTrackRunnableV2(Audio91945 activity, AudioItem item, LoadedTrack track) {
        this.activity = activity;
        this.item = item;
        this.track = track;
    }

    /**
     * Applies the loaded track, then swaps ID_DIALOG_GETTING_TRACK_INFO for ID_DIALOG_TRACK_INFO.
     * showingTrackInfo is true before showDialog runs. The item's URL is requested last.
     */
    @Override
    public void run() {
        activity.removeDialog(Audio91945.ID_DIALOG_GETTING_TRACK_INFO);
        activity.applyTrackInfo(item, track);
        Audio91945.updateTrackInfoViews(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(Audio91945.ID_DIALOG_TRACK_INFO);
        Audio91945.requestTrackLoad(activity, item.getUri());
    }
}
