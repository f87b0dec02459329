/*
 * Runnable that switches the activity from the track-info request dialog to the track-info dialog,
 * applies the loaded item's details, and then asks the activity to load that item's URI.
 */
package com.weldenia.saadlmjarred2016;

/**
 * Replaces dialog 3 with dialog 2 and passes the loaded item on to the activity.
 */
final class PlayTrackRunnable
implements Runnable {
    final Audio91941 audio;
    final AudioItem item;
    final LoadedTrack loadedTrack;

    PlayTrackRunnable(Audio91941 audio91941, AudioItem audioItem, LoadedTrack loadedTrack) {
        this.audio = audio91941;
        this.item = audioItem;
        this.loadedTrack = loadedTrack;
    }

    @Override
    public final void run() {
        // removeDialog discards the cached dialog rather than only hiding it, so a later
        // showDialog builds it again.
        this.audio.removeDialog(Audio91941.REQUEST_TRACK_INFO_DIALOG);
        Audio91941.applyTrackInfo(this.audio, this.item, this.loadedTrack);
        Audio91941.updateTrackInfoViews(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(Audio91941.TRACK_INFO_DIALOG);
        Audio91941.requestTrackLoad(this.audio, this.item.getUri());
    }
}
