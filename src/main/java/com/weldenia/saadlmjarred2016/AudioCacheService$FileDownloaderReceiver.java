package com.weldenia.saadlmjarred2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Maps FileDownloader broadcasts onto cache states and re-broadcasts them under the AudioCache
 * actions. Broadcasts for URIs the map does not contain, or with an empty URI, are ignored.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(
            AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.weldenia.saadlmjarred2016.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            String fromUri = intent.getStringExtra("com.weldenia.saadlmjarred2016.extra.FROM_URI");

            if (fromUri != null && fromUri.length() > 0 && this.service.cache.containsItem(fromUri)) {
                String toPath = intent.getStringExtra("com.weldenia.saadlmjarred2016.extra.TO_PATH");
                this.service.cache.setState(fromUri, CacheState.DOWNLOADING);
                this.service.broadcastDownloading(fromUri, toPath);
            }
        }
        
        if ("com.weldenia.saadlmjarred2016.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            String fromUri = intent.getStringExtra("com.weldenia.saadlmjarred2016.extra.FROM_URI");

            if (fromUri != null && fromUri.length() > 0 && this.service.cache.containsItem(fromUri)) {
                String toPath = intent.getStringExtra("com.weldenia.saadlmjarred2016.extra.TO_PATH");
                // The entry is already complete by the time its state becomes DOWNLOADED.
                this.service.cache.setComplete(fromUri, true);
                this.service.cache.setState(fromUri, CacheState.DOWNLOADED);

                // The autoplay flag set in requestDownload comes back on the downloader's
                // broadcast and is passed on unchanged; it is false when absent.
                boolean autoplay = intent.getBooleanExtra("com.weldenia.saadlmjarred2016.extra.AUTOPLAY", false);
                this.service.broadcastDownloaded(fromUri, toPath, autoplay);
            }
        }
        else if ("com.weldenia.saadlmjarred2016.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("com.weldenia.saadlmjarred2016.extra.FROM_URI");

            if (fromUri != null && fromUri.length() > 0 && this.service.cache.containsItem(fromUri)) {
                // Cancellation only updates the state; no AudioCache broadcast is sent from here.
                this.service.cache.setState(fromUri, CacheState.CANCELLED);
            }
        }
        else if ("com.weldenia.saadlmjarred2016.FileDownloader.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("com.weldenia.saadlmjarred2016.extra.FROM_URI");

            if (fromUri != null && fromUri.length() > 0 && this.service.cache.containsItem(fromUri)) {
                this.service.cache.setState(fromUri, CacheState.ERROR);

                // Without a message, the plain error broadcast goes out with an empty FILE.
                String errorMessage = intent.getStringExtra("com.weldenia.saadlmjarred2016.extra.ERROR_MESSAGE");
                if (errorMessage != null && errorMessage.length() > 0) {
                    this.service.broadcastErrorFile(errorMessage);
                }
                else {
                    this.service.broadcastError();
                }
            }
        }
    }
}
