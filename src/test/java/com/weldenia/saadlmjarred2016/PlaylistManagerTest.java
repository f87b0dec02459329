/*
 * Drives four IntentService playlist managers through the same sequence: a LOAD with no file, an
 * EXPAND that also saves, a LOAD of the saved file, and a LOAD of a backdated garbage file. Each
 * step's result is read from the broadcasts Robolectric records on the application. run derives
 * the screen's filename, folder and owner, and handle builds the intent, runs it on a new service
 * and returns the last broadcast. The current playlist passes between steps through each manager's
 * static setCurrentPlaylist/getCurrentPlaylist pair and the JSON file in the files directory, so
 * the steps must run in this order.
 */
package com.weldenia.saadlmjarred2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;


import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The four playlist managers, each run through its intents as its screen sends them.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Prefix for every extra key; STATUS, FILENAME, SAVE_AFTER_EXPANDING and the *_RES_ID keys are
     * appended to it.
     */
    private static final String EXTRA = "com.weldenia.saadlmjarred2016.PlaylistManager.extra.";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void managersLoadExpandSaveAndLoadTheScreensPlaylists() throws Exception {
        StubServer.ensureRunning();
        run("Audio91942", Audio91942_PlaylistManager.class,
            Audio91942_PlaylistManager::setCurrentPlaylist, Audio91942_PlaylistManager::getCurrentPlaylist);
        run("Audio91944", Audio91944_PlaylistManager.class,
            Audio91944_PlaylistManager::setCurrentPlaylist, Audio91944_PlaylistManager::getCurrentPlaylist);
        run("Audio91945", Audio91945_PlaylistManager.class,
            Audio91945_PlaylistManager::setCurrentPlaylist, Audio91945_PlaylistManager::getCurrentPlaylist);
        run("Audio91946", Audio91946_PlaylistManager.class,
            Audio91946_PlaylistManager::setCurrentPlaylist, Audio91946_PlaylistManager::getCurrentPlaylist);
    }

    private void run(String screen, Class<? extends IntentService> manager, Consumer<Playlist> setCurrent,
                     Supplier<Playlist> getCurrent) throws Exception {
        String filename = screen + "_playlist.json";
        // For "Audio91942", substring(5) drops "Audio" and gives "91942", so the folder is
        // "Audio91942/playlist_521695_499528_91942" and the filename is
        // "Audio91942_playlist.json".
        String folder = screen + "/playlist_521695_499528_" + screen.substring(5);
        String owner = "com.weldenia.saadlmjarred2016." + screen;

        // The first LOAD finds no file for this screen, so the manager must answer NOT_FOUND
        // rather than an error.
        Intent last = handle(manager, screen, "LOAD", filename);
        // The greedy ".*\\." strips everything up to the last dot, leaving only the action's final
        // segment, such as PLAYLIST_NOT_LOADED.
        assertEquals(screen, "PLAYLIST_NOT_LOADED", last.getAction().replaceAll(".*\\.", ""));
        assertEquals("NOT_FOUND", last.getStringExtra(EXTRA + "STATUS"));

        // The screen's empty shell, as its expandPlaylist builds it.
        Playlist shell = new PlaylistExpander(app).setFolder(folder).setAutoSave(AutoSaveMode.AUTOMATIC)
            .setPlaylistMode(PlayMode.SHUFFLE).setRepeatMode(RepeatMode.ALL_TRACKS)
            .setActivityClassName(owner).build();
        // The manager expands whatever playlist is current, so the shell is seeded first; its
        // folder, modes and identity are checked after expansion.
        setCurrent.accept(shell);
        List<String> actions = new ArrayList<String>();
        // The recorded broadcasts accumulate over the whole test, so only those after this index
        // belong to the EXPAND.
        int before = shadowOf(app).getBroadcastIntents().size();
        handle(manager, screen, "EXPAND", filename);
        for (Intent sent : shadowOf(app).getBroadcastIntents().subList(before, shadowOf(app).getBroadcastIntents().size())) {
            actions.add(sent.getAction().replaceAll(".*\\.", ""));
        }
        // Exactly these two, in this order: SAVE_AFTER_EXPANDING adds the save broadcast after the
        // expand one.
        assertEquals(screen, List.of("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), actions);
        Playlist expanded = getCurrent.get();
        String[] files = app.getResources().getStringArray(
            app.getResources().getIdentifier(screen + "_track_files", "array", app.getPackageName()));
        // A screen whose last file is a listen.* playlist URL ends with a list entry; it is
        // expanded into exactly one stream, so the size still equals files.length.
        boolean hasListEntry = files[files.length - 1].contains("listen.");
        // The plain entries in order, then the stream that the .pls or .m3u lists.
        assertEquals(screen, files.length, expanded.size());
        // With a list entry among five files, indices 0 to 3 are compared directly and index 4 is
        // checked separately as the stream.
        for (int i = 0; i < files.length - (hasListEntry ? 1 : 0); i++) {
            assertEquals(files[i], expanded.getItem(i).getUri());
        }
        // This assumes every screen's array puts an asset first and a live stream at index 3.
        assertTrue(expanded.getItem(0).isAssetTrack());
        assertTrue(expanded.getItem(3).getTrackType().isLiveStream());
        if (hasListEntry) {
            AudioItem stream = expanded.getItem(4);
            assertEquals("http://localhost:8000/stream", stream.getUri());
            assertEquals("Tone Stream", stream.getTitle());
            assertTrue(stream.getTrackType().isLiveStream());
        }
        // What the screen set on the shell is kept.
        assertEquals(folder, expanded.getFolder());
        // Identity is compared, not items, because expansion replaces the shell's items.
        assertTrue(expanded.isSamePlaylist(shell));
        assertEquals(PlayMode.SHUFFLE, expanded.getPlaylistMode());
        assertEquals(RepeatMode.ALL_TRACKS, expanded.getRepeatMode());
        assertTrue(new File(app.getFilesDir(), filename).exists());

        // Reads back the file the EXPAND just saved; the result must be a new instance equal in
        // identity, order, URIs and track types.
        last = handle(manager, screen, "LOAD", filename);
        assertEquals("PLAYLIST_LOADED", last.getAction().replaceAll(".*\\.", ""));
        Playlist loaded = getCurrent.get();
        assertNotSame(expanded, loaded);
        assertTrue(loaded.isSamePlaylist(expanded));
        assertTrue(loaded.hasSameOrder(expanded));
        assertEquals(expanded.size(), loaded.size());
        for (int i = 0; i < loaded.size(); i++) {
            assertEquals(expanded.getTrackUri(i), loaded.getTrackUri(i));
            assertEquals(expanded.getItem(i).getTrackType(), loaded.getItem(i).getTrackType());
        }

        // A stale file is not read: garbage 25 hours old is STALE, not ERROR_LOADING.
        File file = new File(app.getFilesDir(), filename);
        // Overwrites the saved file with non-JSON and backdates it by 25 hours (90,000,000 ms);
        // the expected STATUS is STALE rather than ERROR_LOADING.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("not json".getBytes("UTF-8"));
        }
        assertTrue(file.setLastModified(System.currentTimeMillis() - 25L * 3600 * 1000));
        last = handle(manager, screen, "LOAD", filename);
        assertEquals("PLAYLIST_NOT_LOADED", last.getAction().replaceAll(".*\\.", ""));
        assertEquals("STALE", last.getStringExtra(EXTRA + "STATUS"));
        // A failed LOAD must leave the previously loaded playlist as the current one.
        assertEquals(loaded, getCurrent.get());
    }

    /** Runs one intent on a new manager and returns the last broadcast it sent. */
    private Intent handle(Class<? extends IntentService> manager, String screen, String action, String filename) {
        // For "Audio91942" and "LOAD", this gives
        // "com.weldenia.saadlmjarred2016.Audio91942.PlaylistManager.action.LOAD".
        Intent intent = new Intent("com.weldenia.saadlmjarred2016." + screen + ".PlaylistManager.action." + action);
        intent.putExtra(EXTRA + "FILENAME", filename);
        if (action.equals("EXPAND")) {
            for (String array : new String[] {"FILES", "TITLES", "DESCRIPTIONS", "TRACK_TYPES"}) {
                // "FILES" maps to "Audio91942_track_files", and "TRACK_TYPES" lowercases to
                // "track_types" and then loses "track_", giving "Audio91942_track_types".
                String name = screen + "_track_" + array.toLowerCase().replace("track_", "");
                intent.putExtra(EXTRA + array + "_RES_ID",
                    app.getResources().getIdentifier(name, "array", app.getPackageName()));
            }
            intent.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
        }
        // Each call builds a new service and runs handleIntent synchronously, so only static state
        // and files carry over between calls.
        Robolectric.buildIntentService(manager, intent).create().handleIntent();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Throws if the manager sent nothing at all, since get(-1) is out of range.
        return sent.get(sent.size() - 1);
    }
}
