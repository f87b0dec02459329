package com.weldenia.saadlmjarred2016;

/**
 * The state of a PlaylistFileStore. CANCELLED is set from the main thread to stop its work.
 */
public enum FileStoreState {
    IDLE,
    LOADING,
    SAVING,
    DONE,
    ERROR,
    CANCELLED
}
