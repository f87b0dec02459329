package com.weldenia.saadlmjarred2016;

/**
 * Shows a live stream's server status in Audio91946's info dialog (2) in place of the progress
 * dialog (3).
 */
final class ShowMetadataRunnable implements Runnable {

    final Audio91946 activity;
    final AudioItem item;
    final LoadedTrack info;

    ShowMetadataRunnable(Audio91946 activity, AudioItem item, LoadedTrack info) {
        this.activity = activity;
        this.item = item;
        this.info = info;
    }

    @Override
    public void run() {
        activity.removeDialog(Audio91946.PROGRESS_DIALOG);
        activity.applyTrackInfo(item, info);
        activity.showingTrackInfo = true;
        activity.showDialog(Audio91946.TRACK_INFO_DIALOG);
    }
}
