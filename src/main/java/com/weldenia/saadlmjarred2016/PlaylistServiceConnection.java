/*
 * Connects Audio91946 to AudioCacheService through the activity's fields. On connection it stores
 * the service, sets cacheServiceBound and asks for a cache load. On disconnection it clears both
 * fields, so code that checks audioCacheService for null sees the loss.
 */
package com.weldenia.saadlmjarred2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Audio91946's connection to AudioCacheService: it loads the cache state from this screen's own
 * file.
 */
final class PlaylistServiceConnection implements ServiceConnection {

    final Audio91946 activity;

    PlaylistServiceConnection(Audio91946 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheServiceBound = true;
        // The fields are set before the load is requested, so the activity can already reach the
        // service when the load starts.
        activity.audioCacheService.requestLoad("Audio91946_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.cacheServiceBound = false;
        activity.audioCacheService = null;
    }
}
