package com.weldenia.saadlmjarred2016;

import android.os.Environment;

/**
 * Settings of the audio cache. The two flags of the sync tasks have no setting screen and keep
 * their defaults.
 */
final class CachePreferences {
    /** A complete entry of the active track keeps its complete flag. */
    private static final boolean KEEP_ACTIVE = true;
    /** Queued entries are handed to the downloader again. */
    private static final boolean DEQUEUE = true;

    private CachePreferences() {
    }

    /** The cache lives on external storage: true while it is mounted. */
    static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    static boolean isKeepActiveEnabled() {
        return KEEP_ACTIVE;
    }

    static boolean isDequeueEnabled() {
        return DEQUEUE;
    }
}
