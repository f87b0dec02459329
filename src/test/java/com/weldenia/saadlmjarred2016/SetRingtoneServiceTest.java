/*
 * Drives SetRingtoneService as the system would. setAs builds the intent a screen sends, starts
 * it, runs the captured intent through an IntentService controller and idles the main looper, so
 * the result broadcast reaches the receiver registered before each test. Each test registers
 * output streams for the MediaStore rows it expects before calling setAs, then checks the copied
 * bytes, the inserted ContentValues and the default sound URI. The receiver and setAs share the
 * results list, and setAs removes the single entry it expects.
 */
package com.weldenia.saadlmjarred2016;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * SetRingtoneService run as the system runs it, on the intent a screen sends. The MediaStore is
 * Robolectric's: its rows are content://media/external/audio/media/1, /2, ... in insert order,
 * and each row's stream is registered before the service writes to it.
 */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    /**
     * Prefix of the service's extras and broadcast actions; the receiver strips it, so results
     * hold bare names such as RINGTONE_SET and ERROR.
     */
    private static final String SERVICE = "com.weldenia.saadlmjarred2016.SetRingtoneService.";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<String>();
    /**
     * The Audio91941 list built from its resource arrays; its folder is the asset directory the
     * service copies from, and item 2 is a URL track.
     */
    private final Playlist playlist = new PlaylistExpander(app)
        .setFolder("Audio91941/playlist_521695_499528_91941")
        .setTracks(app, R.array.Audio91941_track_files, R.array.Audio91941_track_titles,
            R.array.Audio91941_track_descriptions, R.array.Audio91941_track_types)
        .setAutoSave(AutoSaveMode.AUTOMATIC).setPlaylistMode(PlayMode.SEQUENTIAL).setRepeatMode(RepeatMode.OFF)
        .setActivityClassName("com.weldenia.saadlmjarred2016.Audio91941").build();

    /** The screen's receiver, registered as in its onStart. */
    @Before
    public void registerAsTheScreen() {
        // Listens for both outcomes, success and error, with the default category added as the
        // screen's filter has it.
        IntentFilter filter = new IntentFilter(SERVICE + "RINGTONE_SET");
        filter.addAction(SERVICE + "ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getAction().replace(SERVICE, ""));
            }
        }, filter);
    }

    /** Sends the request as Audio91941.setAsRingtone does and returns what the screen hears. */
    private String setAs(AudioItem item, int type) {
        Intent intent = new Intent(app, SetRingtoneService.class);
        intent.putExtra(SERVICE + "AUDIO_ITEM", item);
        intent.putExtra(SERVICE + "AUDIO_FOLDER", playlist.getFolder());
        intent.putExtra(SERVICE + "RINGTONE_TYPE", type);
        app.startService(intent);
        // startService only records the intent; building the service from getNextStartedService
        // and calling handleIntent runs the work in place.
        Robolectric.buildIntentService(SetRingtoneService.class, shadowOf(app).getNextStartedService())
            .create().handleIntent().destroy();
        // The broadcast is delivered on the main looper, so the looper must be idled before
        // results is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one broadcast per request; removing it leaves results empty for the next call.
        assertEquals(1, results.size());
        return results.remove(0);
    }

    private ByteArrayOutputStream row(int id) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stream must be registered before the insert so that the service's write to that row
        // lands in out; the first setAs in a test fills row 1.
        shadowOf(app.getContentResolver()).registerOutputStream(
            Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "" + id), out);
        return out;
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads in 4096-byte chunks until read returns -1, then closes the stream.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private ContentValues insertedRow(int index) {
        // index counts inserts from 0, so insertedRow(0) is the row behind URI /1.
        return shadowOf(app.getContentResolver()).getInsertStatements().get(index).getContentValues();
    }

    @Test
    public void anAssetTrackBecomesTheDefaultOfEachType() throws Exception {
        AudioItem item = playlist.getItem(0);
        byte[] asset = read(app.getAssets().open(playlist.getFolder() + "/" + item.getUri()));
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        String[] folders = {Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_NOTIFICATIONS,
            Environment.DIRECTORY_ALARMS};
        String[] flags = {MediaStore.Audio.AudioColumns.IS_RINGTONE, MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
            MediaStore.Audio.AudioColumns.IS_ALARM};
        // Each pass inserts a new row: pass 0 sets the ringtone from row 1, pass 1 the
        // notification sound from row 2 and pass 2 the alarm from row 3.
        for (int i = 0; i < 3; i++) {
            ByteArrayOutputStream copy = row(i + 1);
            assertEquals("RINGTONE_SET", setAs(item, types[i]));
            assertEquals(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "" + (i + 1)),
                RingtoneManager.getActualDefaultRingtoneUri(app, types[i]));
            assertArrayEquals(asset, copy.toByteArray());
            ContentValues values = insertedRow(i);
            assertEquals(folders[i], values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
            assertEquals("tone_a.wav", values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            assertEquals(item.getTitle(), values.getAsString(MediaStore.MediaColumns.TITLE));
            assertTrue(values.getAsString(MediaStore.MediaColumns.MIME_TYPE).startsWith("audio/"));
            // Only the flag for the type being set is true; e.g. on the alarm pass IS_RINGTONE and
            // IS_NOTIFICATION are false.
            for (int f = 0; f < 3; f++) {
                assertEquals(flags[f], f == i, values.getAsBoolean(flags[f]));
            }
        }
    }

    @Test
    public void aUrlTrackIsDownloadedFromItsUrl() throws Exception {
        // The URL track needs the local stub server; the expected bytes are fetched from the same
        // URL.
        StubServer.ensureRunning();
        AudioItem item = playlist.getItem(2);
        ByteArrayOutputStream copy = row(1);
        assertEquals("RINGTONE_SET", setAs(item, RingtoneManager.TYPE_ALARM));
        assertArrayEquals(read(new URL(item.getUri()).openStream()), copy.toByteArray());
        // The display name is the last path segment of the URL.
        assertEquals("track.wav", insertedRow(0).getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
    }

    @Test
    public void aMissingFileLeavesTheDefaultAndBroadcastsError() {
        AudioItem missing = new AudioItem("missing.wav", "Missing", null, TrackType.ASSET, null, null, null);
        // An asset that doesn't exist yields ERROR, sets no default and inserts no row.
        assertEquals("ERROR", setAs(missing, RingtoneManager.TYPE_RINGTONE));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
    }
}
