package com.weldenia.saadlmjarred2016;

/**
 * Reports the state changes of the service's own map as STATUS_CHANGE broadcasts.
 */
final class ServiceListener implements CacheListener {
    private final AudioCacheService service;

    ServiceListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStateChanged(String uri, CacheState state) {
        service.broadcastStatus(uri, state);
    }
}
