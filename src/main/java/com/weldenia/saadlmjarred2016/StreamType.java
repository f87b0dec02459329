package com.weldenia.saadlmjarred2016;

/**
 * The kind of player the screens ask for.
 */
public enum StreamType {
    STREAM
}
