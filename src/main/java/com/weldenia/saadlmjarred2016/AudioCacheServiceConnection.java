package com.weldenia.saadlmjarred2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection
implements ServiceConnection {
    final Audio91941 audio;

    AudioCacheServiceConnection(Audio91941 audio91941) {
        this.audio = audio91941;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder from this process. The cache file load is requested
        // right after cacheServiceBound is set.
        this.audio.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.audio.cacheServiceBound = true;
        this.audio.cacheService.requestLoad("Audio91941_cache.dat");
        Audio91941.isAutoPlayEnabled();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.audio.cacheServiceBound = false;
        Audio91941.clearCacheService(this.audio);
        Audio91941.isAutoPlayEnabled();
    }
}
