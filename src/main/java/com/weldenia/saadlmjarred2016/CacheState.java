package com.weldenia.saadlmjarred2016;

/**
 * State of a cache entry. Constants travel by name (STATUS_CHANGE broadcasts, saved cache files):
 * renaming one changes what receivers and older files see.
 */
public enum CacheState {
    NONE,
    READY,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    CANCELLED,
    ERROR,
    PLAYING,
    STREAMING,
    PAUSED,
    STOPPED
}
