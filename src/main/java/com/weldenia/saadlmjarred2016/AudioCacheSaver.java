package com.weldenia.saadlmjarred2016;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE map, as its parcel, to the app's private file FILENAME and answers SAVED,
 * ERROR (the write failed) or CANCELLED (the service was stopped before the write), each with
 * FILENAME. AudioCacheLoader reads the file back.
 */
public class AudioCacheSaver extends IntentService {
    private static final String EXTRA_FILENAME = "com.weldenia.saadlmjarred2016.extra.FILENAME";
    private static final String EXTRA_AUDIO_CACHE = "com.weldenia.saadlmjarred2016.extra.AUDIO_CACHE";

    private volatile boolean cancelled;

    public AudioCacheSaver() {
        super(AudioCacheSaver.class.getSimpleName());
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String fileName = intent.getStringExtra(EXTRA_FILENAME);
        AudioCacheMap map = intent.getParcelableExtra(EXTRA_AUDIO_CACHE);
        String result = "SAVED";
        if (cancelled) {
            result = "CANCELLED";
        } else {
            // Every failure answers ERROR, so the cache service stops waiting for this save.
            try {
                Parcel parcel = Parcel.obtain();
                byte[] data;
                try {
                    map.writeToParcel(parcel, 0);
                    data = parcel.marshall();
                } finally {
                    parcel.recycle();
                }
                FileOutputStream out = openFileOutput(fileName, Context.MODE_PRIVATE);
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
            } catch (IOException | RuntimeException e) {
                result = "ERROR";
            }
        }
        Intent reply = new Intent("com.weldenia.saadlmjarred2016.AudioCacheSaver.broadcast." + result);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra(EXTRA_FILENAME, fileName);
        sendBroadcast(reply);
    }
}
