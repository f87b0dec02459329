/*
 * Links an Audio91942 to its AudioCacheService. On connect it takes the service from the binder,
 * marks it bound and asks it to load a cache file. On disconnect it lowers the flag and clears the
 * service reference through Audio91942.
 */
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
        // The binder must be a ServiceBinder that returns an AudioCacheService; otherwise either
        // cast throws ClassCastException.
        player.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        // cacheServiceBound tracks this connection; onServiceDisconnected lowers it again.
        player.cacheServiceBound = true;
        player.audioCacheService.requestLoad("Audio91942_cache.dat");   
        // The value returned by isAutoPlayEnabled is ignored here and again on disconnect.
        Audio91942.isAutoPlayEnabled();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        player.cacheServiceBound = false;
        Audio91942.clearCacheService(player);
        Audio91942.isAutoPlayEnabled();
    }

    final Audio91942 player;
}
