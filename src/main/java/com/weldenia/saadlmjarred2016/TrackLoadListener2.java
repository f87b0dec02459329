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
    public void onError(String message, int code) {
        String str = "onError: " + code + " for: " + message;
        switch (code) {
            case -3:
            case -1:
                activity.lastHtml = message;
                break;
            default:
                break;
        }
    }
}
