package com.weldenia.saadlmjarred2016;

/**
 * One cache entry. AudioCacheMap alone changes its fields.
 */
public final class CacheItem {
    String path = "";
    int size;
    CacheState state = CacheState.NONE;
    boolean complete;

    /** A new entry with no path, state NONE and not complete. */
    static CacheItem empty() {
        return new CacheItem();
    }

    /** True once its file was downloaded whole. */
    public boolean isComplete() {
        return complete;
    }

    public CacheState getState() {
        return state;
    }
}
