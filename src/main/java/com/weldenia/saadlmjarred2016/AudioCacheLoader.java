package com.weldenia.saadlmjarred2016;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the map that AudioCacheSaver wrote to the app's private file FILENAME and answers LOADED
 * with it as AUDIO_CACHE. A file that does not exist yet loads as a new empty map, so that file
 * becomes the service's current one. An unreadable file answers ERROR, and a stop of the service
 * during the read CANCELLED, each with FILENAME.
 */
public class AudioCacheLoader extends IntentService {
    private static final String EXTRA_FILENAME = "com.weldenia.saadlmjarred2016.extra.FILENAME";
    private static final String EXTRA_AUDIO_CACHE = "com.weldenia.saadlmjarred2016.extra.AUDIO_CACHE";

    private volatile boolean cancelled;

    public AudioCacheLoader() {
        super(AudioCacheLoader.class.getSimpleName());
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
        AudioCacheMap map;
        try {
            map = read(fileName);
        } catch (IOException | RuntimeException e) {
            map = null;
        }
        String result = cancelled ? "CANCELLED" : map == null ? "ERROR" : "LOADED";
        Intent reply = new Intent("com.weldenia.saadlmjarred2016.AudioCacheLoader.broadcast." + result);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra(EXTRA_FILENAME, fileName);
        if ("LOADED".equals(result)) {
            reply.putExtra(EXTRA_AUDIO_CACHE, map);
        }
        sendBroadcast(reply);
    }

    private AudioCacheMap read(String fileName) throws IOException {
        FileInputStream in;
        try {
            in = openFileInput(fileName);
        } catch (FileNotFoundException e) {
            return new AudioCacheMap();
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                data.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        byte[] bytes = data.toByteArray();
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return AudioCacheMap.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
