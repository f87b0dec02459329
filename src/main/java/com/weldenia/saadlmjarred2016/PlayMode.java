package com.weldenia.saadlmjarred2016;

/**
 * The order a playlist plays in. Stored by name under PLAYLIST_MODE in the screens' preferences.
 */
public enum PlayMode {
    SEQUENTIAL,
    SHUFFLE
}
