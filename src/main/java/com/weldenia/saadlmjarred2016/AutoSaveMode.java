package com.weldenia.saadlmjarred2016;

/**
 * How a built playlist is saved. AUTOMATIC: the manager saves it after expanding, and the screen
 * when it stops.
 */
public enum AutoSaveMode {
    AUTOMATIC
}
