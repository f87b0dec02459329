package com.weldenia.saadlmjarred2016;

/**
 * Told by a CacheStore when an entry's state changes.
 */
interface CacheListener {
    void onStateChanged(String uri, CacheState state);
}
