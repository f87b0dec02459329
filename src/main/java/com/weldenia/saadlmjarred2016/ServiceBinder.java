package com.weldenia.saadlmjarred2016;

import android.app.Service;
import android.os.Binder;

/**
 * The binder of AudioService and AudioCacheService: it hands the bound service to its client.
 */
final class ServiceBinder extends Binder {
    private final Service service;

    ServiceBinder(Service service) {
        this.service = service;
    }

    Service getService() {
        return this.service;
    }
}
