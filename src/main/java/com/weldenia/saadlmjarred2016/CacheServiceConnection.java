package com.weldenia.saadlmjarred2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection
implements ServiceConnection
{

    CacheServiceConnection(Audio91942 audio91942)
    {
        player = audio91942;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        player.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        // serviceRunning tracks this connection; onServiceDisconnected lowers it again.
        player.serviceRunning = true;
        // On connect the cache is asked to load its data file under this fixed name.
        player.cacheService.requestLoad("Audio91942_cache.dat");   
        Audio91942.getSavedPosition();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        player.serviceRunning = false;
        Audio91942.clearCacheService(player);
        Audio91942.getSavedPosition();
    }

    final Audio91942 player;
}
