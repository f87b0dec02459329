package com.weldenia.saadlmjarred2016;

/**
 * The player's state. The names are sent in AudioService's STATE extra and saved in the screens'
 * preferences, so they keep this exact (mixed) case.
 */
public enum PlayerState {
    Preparing,
    Playing,
    Paused,
    Stopped
}
