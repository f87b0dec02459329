package com.weldenia.saadlmjarred2016;

/**
 * Passes a live stream's status on to Audio91945.onMetadataLoaded; errors only record the stream
 * whose server gave no status, so it is not asked again.
 */
final class StreamTrackUrlListener implements TrackCallback {

    final Audio91945 activity;
    final AudioItem item;

    StreamTrackUrlListener(Audio91945 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onTrackLoaded(LoadedTrack track) {
        activity.onMetadataLoaded(item, track);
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
