package com.weldenia.saadlmjarred2016;

/**
 * Reports the state changes of a loaded map as STATUS_CHANGE broadcasts of the receiver's service.
 */
final class MapListener implements CacheListener {
    private final AudioCacheService.AudioCacheLoaderReceiver receiver;

    MapListener(AudioCacheService.AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onStateChanged(String uri, CacheState state) {
        receiver.service.broadcastStatus(uri, state);
    }
}
