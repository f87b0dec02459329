/*
 * Forwards a loaded track with its item to postTrackInfo. On error it stores the failing target in
 * lastBad7Html only for ERROR_NOT_STATUS_LINE and ERROR_NO_ANSWER; other codes are ignored.
 */
package com.weldenia.saadlmjarred2016;

final class TrackLoadListener2 implements TrackCallback {

    final Audio91944 activity;
    final AudioItem item;

    TrackLoadListener2(Audio91944 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onTrackLoaded(LoadedTrack track) {
        activity.postTrackInfo(item, track);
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
