package com.weldenia.saadlmjarred2016;

/**
 * Receives the result of a TrackLoadTask on the main thread. After onError the task still
 * calls onTrackLoaded with LoadedTrack.empty(), so a result always arrives.
 */
public interface TrackCallback {
    void onTrackLoaded(LoadedTrack track);

    /**
     * @param target the stream URI given to TrackLoadTask.execute
     * @param code one of TrackLoadTask.ERROR_NO_ANSWER (-1), ERROR_READ_FAILED (-2) or
     *             ERROR_NOT_STATUS_LINE (-3)
     */
    void onError(String target, int code);
}
