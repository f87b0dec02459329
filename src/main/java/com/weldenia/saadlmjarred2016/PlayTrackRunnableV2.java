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
     * Applies the loaded track, then swaps dialog 3 for dialog 2. showingTrackInfo is true before
     * showDialog(2) runs. The item's URL is requested last.
     */
    @Override
    public void run() {
        activity.removeDialog(3);
        activity.applyTrackInfo(item, track);
        Audio91945.updateTrackInfoViews(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Audio91945.requestTrackLoad(activity, item.getUri());
    }
}
