/*
 * Handles the cache service binding for Audio91944. On connect it stores the service, sets
 * cacheServiceBound and asks the service to load the activity's cache file; on disconnect it
 * clears the flag and calls clearCacheService.
 */
package com.weldenia.saadlmjarred2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {

    final Audio91944 activity;

    CacheServiceConnection2(Audio91944 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder wrapping an AudioCacheService, or the casts throw
        // ClassCastException.
        activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheServiceBound = true;
        activity.cacheService.requestLoad("Audio91944_cache.dat");
        Audio91944.isAutoPlayEnabled();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.cacheServiceBound = false;
        Audio91944.clearCacheService(activity);
        Audio91944.isAutoPlayEnabled();
    }
}
