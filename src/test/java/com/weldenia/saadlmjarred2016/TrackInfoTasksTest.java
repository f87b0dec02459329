/*
 * Runs the three track info tasks under Robolectric the way the screens do: each task works on a
 * background thread, then the main looper is idled so its result reaches a callback. Every
 * callback value, whether an error string or a track, is appended to the shared results list.
 * Stream tests point TrackLoadTask at port 8000 or at short-lived local HttpServers that serve a
 * status page, refuse the connection or drop the request. Tag tests register metadata or
 * exceptions with ShadowMediaMetadataRetriever under the same data source the task opens.
 */
package com.weldenia.saadlmjarred2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** The three track info tasks, run as the screens run them, and what reaches their callbacks. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTasksTest {
    /**
     * Shared by every callback and never cleared within a test, so each failure leaves two
     * entries: an error string, then the empty track. That is why the failure test reads its error
     * strings at indexes 0, 2 and 4.
     */
    final List<Object> results = new ArrayList<>();

    final TrackCallback trackCallback = new TrackCallback() {
        @Override
        public void onTrackLoaded(LoadedTrack track) {
            results.add(track);
        }

        @Override
        public void onError(String target, int code) {
            // Recorded as "code target", for example ERROR_NO_ANSWER followed by a space and the
            // stream URI, which is the exact string the failure test compares against.
            results.add(code + " " + target);
        }
    };

    /** Waits for the background part, then runs onPostExecute on the main looper. */
    void finish(AsyncTask<?, ?, ?> task) throws Exception {
        // Blocks until the background work is done. The 30 second limit throws a TimeoutException
        // instead of hanging the test.
        task.get(30, TimeUnit.SECONDS);
        // The task's onPostExecute is posted to the main looper, so idling it runs the callback
        // before results is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    LoadedTrack loadStream(String uri) throws Exception {
        TrackLoadTask task = new TrackLoadTask(trackCallback);
        task.execute(new String[]{uri});
        finish(task);
        // The last entry is a track even on failure, because the error string is added before the
        // empty track.
        return (LoadedTrack) results.get(results.size() - 1);
    }

    /** A server of the test's own whose /7.html answers with the given page, or drops the request when null. */
    static HttpServer serve(String page) throws Exception {
        // Port 0 lets the system pick a free port, which streamOf reads back from the server's
        // address.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/7.html", exchange -> {
            // The exception ends the exchange without a response, so TrackLoadTask sees a failed
            // read and reports ERROR_READ_FAILED.
            if (page == null) throw new RuntimeException("dropped");
            byte[] body = page.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    static String streamOf(HttpServer server) {
        // Only /7.html is served here, so the task must turn this /stream URI into a status
        // request on the same host and port.
        return "http://localhost:" + server.getAddress().getPort() + "/stream";
    }

    @Test
    public void streamStatusLineReachesCallback() throws Exception {
        StubServer.ensureRunning();
        // The expected values below match StreamServer's status line: status 1, 32 maximum
        // listeners and a bitrate of 8000 × 8 / 1000 = 64.
        LoadedTrack track = loadStream("http://localhost:8000/stream");
        assertEquals(1, results.size());
        assertEquals("Tone Stream", track.getStreamTitle());
        assertEquals(1, track.getServerStatus());
        assertEquals(32, track.getMaxListeners());
        assertEquals(64, track.getBitrate());

        // Fields in order are current 3, status 0, peak 7, max 50, unique 5 and bitrate 128. The
        // title keeps its own commas, so everything after the sixth comma has to come back whole.
        HttpServer server = serve("<html><body>3,0,7,50,5,128,Artist, Song, Live</body></html>");
        try {
            track = loadStream(streamOf(server));
        } finally {
            server.stop(0);
        }
        assertEquals("Artist, Song, Live", track.getStreamTitle());
        assertEquals(3, track.getCurrentListeners());
        assertEquals(0, track.getServerStatus());
        assertEquals(7, track.getPeakListeners());
        assertEquals(50, track.getMaxListeners());
        assertEquals(5, track.getUniqueListeners());
        assertEquals(128, track.getBitrate());
    }

    /** Each failure gives its code for the stream URI, then the empty track that closes the dialog. */
    @Test
    public void streamFailuresGiveTheirCodeThenEmpty() throws Exception {
        // Starting and then stopping a server yields a URI whose port no longer listens, so the
        // connection is refused.
        HttpServer gone = serve("");
        String silent = streamOf(gone);
        gone.stop(0);
        assertSame(LoadedTrack.empty(), loadStream(silent));
        assertEquals(TrackLoadTask.ERROR_NO_ANSWER + " " + silent, results.get(0));

        // A page without the comma-separated fields gives ERROR_NOT_STATUS_LINE.
        HttpServer other = serve("<html><body>Not a status page</body></html>");
        HttpServer dropping = serve(null);
        try {
            assertSame(LoadedTrack.empty(), loadStream(streamOf(other)));
            assertEquals(TrackLoadTask.ERROR_NOT_STATUS_LINE + " " + streamOf(other), results.get(2));
            assertSame(LoadedTrack.empty(), loadStream(streamOf(dropping)));
            assertEquals(TrackLoadTask.ERROR_READ_FAILED + " " + streamOf(dropping), results.get(4));
        } finally {
            other.stop(0);
            dropping.stop(0);
        }
    }

    /**
     * The shadow returns these tags only for a retriever whose data source equals the given one.
     */
    static void addTags(DataSource source) {
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Artist");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "The Album");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2016");
    }

    void assertTags(TrackInfo info) {
        assertEquals("The Artist", info.getArtist());
        assertEquals("The Album", info.getAlbum());
        assertEquals("2016", info.getYear());
    }

    TrackInfo run(AsyncTask<?, ?, ?> task) throws Exception {
        finish(task);
        return (TrackInfo) results.get(results.size() - 1);
    }

    @Test
    public void assetTagsReachCallbackAndFailureGivesEmpty() throws Exception {
        String path = "Audio91941/playlist_521695_499528_91941/tone_a.wav";
        AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets().openFd(path);
        // Built from the descriptor's fd, offset and length, so it matches the source that
        // MetadataLoadTask sets from the same descriptor.
        DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        addTags(source);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_GENRE, "Tones");
        MetadataLoadTask task = new MetadataLoadTask(results::add);
        task.execute(new AssetFileDescriptor[]{afd});
        TrackInfo info = run(task);
        assertTags(info);
        // Genre is the one field read directly, and only this asset case registers it.
        assertEquals("Tones", info.genre);

        AssetFileDescriptor bad = RuntimeEnvironment.getApplication().getAssets().openFd(path.replace("tone_a", "tone_b"));
        // Makes setting this source throw, which the task turns into the shared TrackInfo.empty()
        // instance, so assertSame compares identity.
        ShadowMediaMetadataRetriever.addException(
                DataSource.toDataSource(bad.getFileDescriptor(), bad.getStartOffset(), bad.getLength()), new IllegalArgumentException());
        task = new MetadataLoadTask(results::add);
        task.execute(new AssetFileDescriptor[]{bad});
        assertSame(TrackInfo.empty(), run(task));
    }

    @Test
    public void urlTagsReachCallbackAndFailureGivesEmpty() throws Exception {
        String uri = "http://localhost:8000/track.wav";
        addTags(DataSource.toDataSource(uri));
        UrlInfoTask task = new UrlInfoTask(results::add);
        task.execute(new String[]{uri});
        assertTags(run(task));

        String bad = "http://localhost:8000/missing.wav";
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(bad), new IllegalArgumentException());
        task = new UrlInfoTask(results::add);
        task.execute(new String[]{bad});
        assertSame(TrackInfo.empty(), run(task));
    }
}
