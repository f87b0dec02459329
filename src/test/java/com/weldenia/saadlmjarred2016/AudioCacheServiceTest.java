/*
 * Drives AudioCacheService by calling onStartCommand with its own action intents. The work the
 * service hands on shows up as started-service intents, which runNextService builds and runs.
 * Results are read from the broadcasts Robolectric records and from the service's getters.
 * Downloads go to StubServer on localhost port 8000. Most steps follow the order send,
 * runNextService, then await the broadcast that ends the work.
 */
package com.weldenia.saadlmjarred2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * AudioCacheService started with its own intents; the services it starts run as the system runs
 * them, and what it broadcasts is read back.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Prefix of every action, broadcast and extra name, as in PACKAGE +
     * "AudioCache.action.DOWNLOAD" or PACKAGE + "extra.TO_PATH".
     */
    private static final String PACKAGE = "com.weldenia.saadlmjarred2016.";
    private static final String TRACK = "http://localhost:8000/track.wav";

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Started before each test, since every download in these tests asks localhost:8000.
        StubServer.ensureRunning();
        // Every test runs with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void downloadKeepsTheFileAndAnswersAlreadyInCacheAfter() throws Exception {
        AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
        File file = download(service);
        assertTrue(file.length() > 0);
        assertTrue(service.getItem(TRACK).isComplete());
        // last is enough here, because download already waited for DOWNLOADED; the STATUS_CHANGE
        // broadcast names the state in its STATUS extra.
        assertEquals("DOWNLOADED", last(PACKAGE + "AudioCache.broadcast.STATUS_CHANGE").getStringExtra(PACKAGE + "extra.STATUS"));

        // The second request asks for autoplay and is not followed by runNextService, so the
        // answer must come from the service itself.
        send(service, "DOWNLOAD", TRACK, true);
        Intent again = await(PACKAGE + "AudioCache.broadcast.ALREADY_IN_CACHE");
        assertEquals(file.getPath(), again.getStringExtra(PACKAGE + "extra.TO_PATH"));
        assertTrue(again.getBooleanExtra(PACKAGE + "extra.AUTOPLAY", false));
        // Null shows that the repeated request queued no further service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void htmlAnswerEndsInError() throws Exception {
        AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
        // The stub answers this path with an HTML page, not audio, so the download must end in
        // ERROR.
        String page = "http://localhost:8000/7.html";
        send(service, "DOWNLOAD", page, false);
        runNextService();
        await(PACKAGE + "AudioCache.broadcast.ERROR");
        assertEquals(CacheState.ERROR, service.getStatus(page));
        assertFalse(service.isCached(page));
        // A failed download leaves no file at the path the service would have used.
        assertFalse(new File(service.getPath(page)).exists());
    }

    @Test
    public void deleteRemovesTheFile() throws Exception {
        AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
        File file = download(service);
        send(service, "DELETE", TRACK, false);
        Intent deleted = await(PACKAGE + "AudioCache.broadcast.DELETED");
        assertEquals(file.getPath(), deleted.getStringExtra(PACKAGE + "extra.TO_PATH"));
        assertFalse(file.exists());
        assertFalse(service.isCached(TRACK));
        assertEquals(CacheState.READY, service.getStatus(TRACK));
    }

    @Test
    public void saveThenLoadBringsTheSameMapBack() throws Exception {
        // The controller is kept so the first service can be destroyed before a second one loads
        // the saved file.
        ServiceController<AudioCacheService> first = Robolectric.buildService(AudioCacheService.class).create();
        File file = download(first.get());
        Intent save = new Intent(PACKAGE + "AudioCache.action.SAVE_CACHE").putExtra(PACKAGE + "extra.FILENAME", "test_cache.dat");
        first.get().onStartCommand(save, 0, 2);
        runNextService();
        await(PACKAGE + "AudioCache.broadcast.SAVED");
        first.destroy();

        AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
        // A freshly created service starts without the item, so what is found later comes from the
        // loaded file.
        assertFalse(service.containsItem(TRACK));
        Intent load = new Intent(PACKAGE + "AudioCache.action.LOAD_CACHE").putExtra(PACKAGE + "extra.FILENAME", "test_cache.dat");
        service.onStartCommand(load, 0, 1);
        runNextService();
        assertEquals("test_cache.dat", await(PACKAGE + "AudioCache.broadcast.LOADED").getStringExtra(PACKAGE + "extra.FILENAME"));
        assertTrue(service.isCached(TRACK));
        assertEquals(file.getPath(), service.getPath(TRACK));
        assertEquals(CacheState.DOWNLOADED, service.getStatus(TRACK));
    }

    /** A file never saved loads as an empty map and becomes current, so stopping saves to it. */
    @Test
    public void loadOfANewFileIsSavedToOnDestroy() throws Exception {
        ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class).create();
        Intent load = new Intent(PACKAGE + "AudioCache.action.LOAD_CACHE").putExtra(PACKAGE + "extra.FILENAME", "new_cache.dat");
        controller.get().onStartCommand(load, 0, 1);
        runNextService();
        await(PACKAGE + "AudioCache.broadcast.LOADED");
        download(controller.get());
        // Destroying hands the save to AudioCacheSaver through startService; the intent is read
        // back here, not run.
        controller.destroy();
        Intent save = shadowOf(app).getNextStartedService();
        assertEquals(AudioCacheSaver.class.getName(), save.getComponent().getClassName());
        assertEquals("new_cache.dat", save.getStringExtra(PACKAGE + "extra.FILENAME"));
    }

    /** Downloads TRACK through the service and its FileDownloader; returns the cached file. */
    private File download(AudioCacheService service) throws Exception {
        send(service, "DOWNLOAD", TRACK, false);
        runNextService();
        File file = new File(await(PACKAGE + "AudioCache.broadcast.DOWNLOADED").getStringExtra(PACKAGE + "extra.TO_PATH"));
        assertTrue(file.exists());
        return file;
    }

    private void send(AudioCacheService service, String action, String uri, boolean autoplay) {
        Intent intent = new Intent(PACKAGE + "AudioCache.action." + action);
        intent.putExtra(PACKAGE + "extra.FROM_URI", uri);
        // The AUTOPLAY extra is always set, false unless a test asks for it.
        intent.putExtra(PACKAGE + "extra.AUTOPLAY", autoplay);
        service.onStartCommand(intent, 0, 1);
    }

    @SuppressWarnings("unchecked")
    private void runNextService() throws Exception {
        // getNextStartedService takes intents off Robolectric's queue oldest first, so each call
        // runs the earliest one not yet handled.
        Intent next = shadowOf(app).getNextStartedService();
        Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(next.getComponent().getClassName());
        // A new instance of the service named in the intent is built with that intent, created and
        // given one start.
        Robolectric.buildIntentService(type, next).create().startCommand(0, 1);
    }

    /** Waits, running the main looper, until the action was broadcast. */
    private Intent await(String action) throws InterruptedException {
        // Up to 1000 rounds with a 10 ms sleep, about 10 seconds, before failing; each round runs
        // the main looper's pending work and then looks again.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent found = last(action);
            if (found != null) {
                return found;
            }
            Thread.sleep(10);
        }
        fail("no broadcast " + action);
        // fail always throws; the return only satisfies the compiler.
        return null;
    }

    private Intent last(String action) {
        Intent found = null;
        // Broadcasts pile up over a test, so the last match wins; after two downloads of the same
        // track this gives the second DOWNLOADED.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }
}
