package com.weldenia.saadlmjarred2016;

/**
 * Passes a live stream's server status on to Audio91946.showMetadata. Errors
 * TrackLoadTask.ERROR_NOT_STATUS_LINE and ERROR_NO_ANSWER record the stream in lastBad7Html, so
 * it is not fetched again; other codes leave it unchanged.
 */
final class TrackUrlCallback implements TrackCallback {

    final Audio91946 activity;
    final AudioItem item;

    TrackUrlCallback(Audio91946 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onTrackLoaded(LoadedTrack track) {
        activity.showMetadata(item, track);
    }

    @Override
    public void onError(String target, int code) {
        switch (code) {
            case TrackLoadTask.ERROR_NOT_STATUS_LINE:
            case TrackLoadTask.ERROR_NO_ANSWER:
                activity.lastBad7Html = target;
                break;
            default:
                break;
        }
    }
}
