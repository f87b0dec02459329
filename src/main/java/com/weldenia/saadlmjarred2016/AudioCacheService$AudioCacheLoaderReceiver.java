package com.weldenia.saadlmjarred2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles AudioCacheLoader replies. A reply counts only when its FILENAME matches the file
 * currently loading, so replies for any other request are ignored.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.weldenia.saadlmjarred2016.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String fileName = intent.getStringExtra("com.weldenia.saadlmjarred2016.extra.FILENAME");

            if (fileName != null && fileName.equals(this.service.loadingFile)) {
                // The loaded map replaces the service's map outright and its file becomes current.
                // A later requestLoad for another file therefore saves to this one first.
                this.service.cacheFileName = fileName;
                this.service.cache = (AudioCacheMap) intent.getParcelableExtra("com.weldenia.saadlmjarred2016.extra.AUDIO_CACHE");

                if (fileName.equals(this.service.pendingLoad)) {
                    this.service.pendingLoad = "";
                }
                this.service.cache.setListener(new MapListener(this));
                this.service.broadcastLoaded(fileName);
                this.service.loading = false;
                this.service.loadingFile = "";
            }
        }
        else if ("com.weldenia.saadlmjarred2016.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("com.weldenia.saadlmjarred2016.extra.FILENAME");

            if (fromUri != null && fromUri.equals(this.service.loadingFile)) {
                this.service.broadcastCancelled(fromUri);
                this.service.loading = false;
                this.service.loadingFile = "";
            }
        }
        else if ("com.weldenia.saadlmjarred2016.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            String uri = intent.getStringExtra("com.weldenia.saadlmjarred2016.extra.FILENAME");

            if (uri != null && uri.equals(this.service.loadingFile)) {
                this.service.broadcastError();
                this.service.loading = false;
                this.service.loadingFile = "";
            }
        }
    }
}
