package com.weldenia.saadlmjarred2016;

/**
 * Cached audio per track URI: each entry has a file path, a size, a state and a complete flag.
 * Setters create the entry of a URI not yet known; getters answer false, "", NONE or an empty
 * item for it.
 */
public interface CacheStore {

    boolean containsItem(String uri);

    /** True when the entry's download completed. */
    boolean isCached(String uri);

    CacheItem getItem(String uri);

    void setComplete(String uri, boolean complete);

    void setState(String uri, CacheState state);

    CacheState getStatus(String uri);

    void setPath(String uri, String path);

    String getPath(String uri);

    /** The folder that holds the cached files. */
    String getDirectory();

    /** The name of the file a URI is cached in. */
    String getFileName(String uri);

    /** The path in the cache folder for a URI's file. */
    String createPath(String src);

    void setSize(String uri, int size);

    void setSizeAndState(String uri, int size, CacheState state);

    /** The listener is told of each change of an entry's state. */
    void setListener(CacheListener listener);
}
