package com.weldenia.saadlmjarred2016;

/**
 * Why the playlist moves to the next track: the user asked for it (MANUAL), or the track came to
 * its end (COMPLETED). See Playlist.moveToNext.
 */
public enum NextTrigger {
    MANUAL,
    COMPLETED
}
