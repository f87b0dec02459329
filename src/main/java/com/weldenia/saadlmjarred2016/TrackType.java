package com.weldenia.saadlmjarred2016;

import java.util.Locale;

/**
 * The kind of a track, parsed from the words of the *_track_types arrays: asset (a file in the
 * playlist's asset folder), url (a remote audio file), stream (a live stream) and playlist (a
 * remote .pls or .m3u whose entries are streams).
 */
public enum TrackType {
    ASSET,
    URL,
    STREAM,
    PLAYLIST;

    /**
     * The word in any case; an unknown word throws IllegalArgumentException.
     */
    public static TrackType parse(String word) {
        return valueOf(word.trim().toUpperCase(Locale.US));
    }

    public boolean isLiveStream() {
        return this == STREAM;
    }
}
