package com.weldenia.saadlmjarred2016;

final class PlayTrackRunnable3 implements Runnable {

    final Audio91944 activity;
    final AudioItem item;
    final LoadedTrack track;

    PlayTrackRunnable3(Audio91944 activity, AudioItem item, LoadedTrack track) {
        this.activity = activity;
        this.item = item;
        this.track = track;
    }

    /**
     * Applies the loaded track and swaps dialog 3 for dialog 2. showingTrackInfo is set before
     * showDialog(2), so the flag is already true when the dialog appears. The calls to
     * updateTrackInfoViews and requestTrackLoad do nothing.
     */
    @Override
    public void run() {
        activity.removeDialog(3);
        activity.setTrackInfo(item, track);
        Audio91944.updateTrackInfoViews(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Audio91944.requestTrackLoad(activity, item.getUri());
    }
}
