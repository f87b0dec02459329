/*
 * Binds Audio91945 to the audio cache service. A connect stores the service in audioCacheService,
 * sets cacheServiceBound and requests a load of that activity's cache file; a disconnect clears
 * the flag and calls clearCacheService.
 */
package com.weldenia.saadlmjarred2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionV2 implements ServiceConnection {

    final Audio91945 activity;

    CacheServiceConnectionV2(Audio91945 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Both casts throw ClassCastException unless the binder is a ServiceBinder holding an
        // AudioCacheService.
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheServiceBound = true;
        activity.audioCacheService.requestLoad("Audio91945_cache.dat");
        Audio91945.isAutoPlayEnabled();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.cacheServiceBound = false;
        Audio91945.clearCacheService(activity);
        Audio91945.isAutoPlayEnabled();
    }
}
