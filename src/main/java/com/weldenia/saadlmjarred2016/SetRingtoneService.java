package com.weldenia.saadlmjarred2016;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Makes a track the default ringtone, notification sound or alarm sound. A screen starts it with
 * the extras AUDIO_ITEM (the AudioItem), AUDIO_FOLDER (its playlist's asset folder) and
 * RINGTONE_TYPE (RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM). The track's
 * audio is copied into the shared folder of that type (Ringtones, Notifications or Alarms) under
 * its own file name, registered with the MediaStore as that kind of sound and made the default.
 * Then RINGTONE_SET is broadcast; a failure at any step broadcasts ERROR instead. Neither carries
 * extras.
 */
public class SetRingtoneService extends IntentService {
    private static final String PREFIX = "com.weldenia.saadlmjarred2016.SetRingtoneService.";
    private static final int TIMEOUT_MILLIS = 15000;

    public SetRingtoneService() {
        super(SetRingtoneService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String result = PREFIX + "ERROR";
        try {
            AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
            int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", -1);
            Uri uri = copyToMediaStore(item, intent.getStringExtra(PREFIX + "AUDIO_FOLDER"), type);
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
            result = PREFIX + "RINGTONE_SET";
        } catch (Exception e) {
            // A missing file, a failed download, a refused MediaStore row or, from Android 6 on,
            // no permission to write the system settings.
            Log.e(SetRingtoneService.class.getSimpleName(), "Could not set the sound", e);
        }
        Intent broadcast = new Intent();
        broadcast.setAction(result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(broadcast);
    }

    /**
     * The shared folder of a RingtoneManager type; any other type throws IllegalArgumentException.
     */
    private static String getDirectory(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return Environment.DIRECTORY_RINGTONES;
            case RingtoneManager.TYPE_NOTIFICATION:
                return Environment.DIRECTORY_NOTIFICATIONS;
            case RingtoneManager.TYPE_ALARM:
                return Environment.DIRECTORY_ALARMS;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    /**
     * An asset track is opened at folder/uri (the uri alone when the folder is empty), any other
     * track is fetched from its URL.
     */
    private InputStream openAudio(AudioItem item, String folder) throws IOException {
        String uri = item.getUri();
        if (item.isAssetTrack()) {
            return getAssets().open(folder != null && !"".equals(folder) ? folder + "/" + uri : uri);
        }
        URLConnection connection = new URL(uri).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        return connection.getInputStream();
    }

    /**
     * Returns the MediaStore row of the copy. From Android 10 on the MediaStore creates the file
     * in the shared folder (scoped storage); before, the file is written there and then inserted.
     */
    private Uri copyToMediaStore(AudioItem item, String folder, int type) throws IOException {
        String directory = getDirectory(type);
        String name = Uri.parse(item.getUri()).getLastPathSegment();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
        values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(name));
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        ContentResolver resolver = getContentResolver();
        InputStream in = openAudio(item, folder);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
                Uri uri = insert(resolver, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                copy(in, resolver.openOutputStream(uri));
                return uri;
            }
            File dir = Environment.getExternalStoragePublicDirectory(directory);
            dir.mkdirs();
            File file = new File(dir, name);
            copy(in, new FileOutputStream(file));
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.SIZE, file.length());
            return insert(resolver, MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
        } finally {
            in.close();
        }
    }

    /**
     * A refused row throws, so that no null URI clears the current default.
     */
    private static Uri insert(ContentResolver resolver, Uri table, ContentValues values) throws IOException {
        Uri uri = resolver.insert(table, values);
        if (uri == null) {
            throw new IOException("The MediaStore refused " + values);
        }
        return uri;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            out.close();
        }
    }
}
