package com.weldenia.saadlmjarred2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles AudioCacheSaver replies for the file currently being saved. Saved, cancelled and failed
 * saves all end alike: the saving state is cleared and any waiting load is started, so a failed
 * save does not block a switch of cache files.
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.weldenia.saadlmjarred2016.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            String fileName = intent.getStringExtra("com.weldenia.saadlmjarred2016.extra.FILENAME");

            if (fileName != null && fileName.equals(this.service.savingFile)) {
                this.service.broadcastSaved(fileName);
                this.service.saving = false;
                this.service.savingFile = "";

                // pendingLoad is cleared even when loadCache skipped the start because that file
                // is already loading.
                if (this.service.pendingLoad != null && this.service.pendingLoad.length() > 0) {
                    this.service.loadCache(this.service.pendingLoad);
                    this.service.pendingLoad = "";
                }
            }
        }
        else if ("com.weldenia.saadlmjarred2016.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("com.weldenia.saadlmjarred2016.extra.FILENAME");

            if (fromUri != null && fromUri.equals(this.service.savingFile)) {
                this.service.broadcastCancelled(fromUri);
                this.service.saving = false;
                this.service.savingFile = "";

                if (this.service.pendingLoad != null && this.service.pendingLoad.length() > 0) {
                    this.service.loadCache(this.service.pendingLoad);
                    this.service.pendingLoad = "";
                }
            }
        }
        else if ("com.weldenia.saadlmjarred2016.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            String uri = intent.getStringExtra("com.weldenia.saadlmjarred2016.extra.FILENAME");

            if (uri != null && uri.equals(this.service.savingFile)) {
                this.service.broadcastError();
                this.service.saving = false;
                this.service.savingFile = "";

                if (this.service.pendingLoad != null && this.service.pendingLoad.length() > 0) {
                    this.service.loadCache(this.service.pendingLoad);
                    this.service.pendingLoad = "";
                }
            }
        }
    }
}
