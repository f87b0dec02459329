package com.weldenia.saadlmjarred2016;

/**
 * What happens at the end of a track or of the list. Stored by name under REPEAT_MODE in the
 * screens' preferences.
 */
public enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
