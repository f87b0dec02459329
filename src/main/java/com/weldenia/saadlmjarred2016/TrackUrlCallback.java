package com.weldenia.saadlmjarred2016;

/**
 * Passes a live stream's server status on to Audio91946.showMetadata. Errors -3 and -1 record the
 * stream in lastBadHtml, so it is not fetched again; other codes leave it unchanged.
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
            case -3:
            case -1:
                activity.lastBadHtml = target;
                break;
            default:
                break;
        }
    }
}
