package com.weldenia.saadlmjarred2016;

/**
 * Receives the tags that MetadataLoadTask or UrlInfoTask read, on the main thread.
 */
public interface MetadataCallback {
    void onMetadataLoaded(TrackInfo trackInfo);
}
