package com.weldenia.saadlmjarred2016;

/**
 * The end of deleteItem: once FileCheckTask removed the cached file, the entry goes back to
 * incomplete and READY and DELETED is broadcast; a file that could not be deleted is reported as
 * an ERROR with the path as FILE.
 */
final class DeleteTask {
    private final AudioCacheService service;
    private final String uri;
    private final String path;

    DeleteTask(AudioCacheService service, String uri, String path) {
        this.service = service;
        this.uri = uri;
        this.path = path;
    }

    void onFileChecked(boolean gone) {
        if (gone) {
            service.setComplete(uri, false);
            service.setState(uri, CacheState.READY);
            service.broadcastDeleted(uri, path);
        } else {
            service.broadcastErrorMessage(path, "Could not delete " + path);
        }
    }
}
