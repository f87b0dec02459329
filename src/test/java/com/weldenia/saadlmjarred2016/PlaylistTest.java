/*
 * Checks Playlist in isolation and with its helpers. The tests cover cursor movement under each
 * repeat mode and a fixed shuffle order, identity and order comparison, the JSON round trip
 * through PlaylistFileStore, and an AudioItem carried through a Bundle and Parcel. They also cover
 * PlaylistAdapter rows, building each screen's list from its resource arrays, and PlaylistExpander
 * failing on a 404 and stopping on cancel against a local HttpServer. The helpers list, next and
 * previous set the cursor, move it, and assert both the return value and the resulting index.
 */
package com.weldenia.saadlmjarred2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;


import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every list shares the owner "Owner", folder "Folder" and name "name", so any two of them
     * count as the same playlist whatever their sizes.
     */
    private static Playlist list(int size) {
        List<AudioItem> items = new ArrayList<AudioItem>();
        for (int i = 0; i < size; i++) {
            // Items are "t0.wav"/"T0", "t1.wav"/"T1" and so on, all of them asset tracks.
            items.add(new AudioItem("t" + i + ".wav", "T" + i, null, TrackType.ASSET, null, null, null));
        }
        return new Playlist("Owner", "Folder", "name", null, null, null, items);
    }

    /** Moves from index `from` and checks the result and where the cursor stands. */
    private static void next(Playlist p, int from, NextTrigger trigger, boolean moved, int to) {
        // A starting index of -1 stands for no current track.
        p.setCurrentTrackIndex(from);
        // The failure message names the repeat mode, trigger and start index, which is needed to
        // tell the many calls apart.
        assertEquals(p.getRepeatMode() + " " + trigger + " from " + from, moved, p.moveToNext(trigger));
        assertEquals(to, p.getCurrentTrackIndex());
    }

    private static void previous(Playlist p, int from, boolean moved, int to) {
        p.setCurrentTrackIndex(from);
        assertEquals(p.getRepeatMode() + " previous from " + from, moved, p.moveToPrevious());
        assertEquals(to, p.getCurrentTrackIndex());
    }

    @Test
    public void nextAndPreviousFollowTheRepeatMode() {
        Playlist p = list(3);
        // With a new playlist's repeat mode and no current track, both next and previous land on
        // the first track.
        next(p, -1, NextTrigger.MANUAL, true, 0);
        previous(p, -1, true, 0);

        // OFF stops at the ends: the move returns false and the cursor stays where it was.
        p.setRepeatMode(RepeatMode.OFF);
        next(p, 0, NextTrigger.COMPLETED, true, 1);
        next(p, 2, NextTrigger.COMPLETED, false, 2);
        next(p, 2, NextTrigger.MANUAL, false, 2);
        previous(p, 0, false, 0);

        // ONE_TRACK replays the same track when it completes (true, cursor stays at 1), a manual
        // next still advances, and at the last track a manual next fails.
        p.setRepeatMode(RepeatMode.ONE_TRACK);
        next(p, 1, NextTrigger.COMPLETED, true, 1);
        next(p, 1, NextTrigger.MANUAL, true, 2);
        next(p, 2, NextTrigger.MANUAL, false, 2);
        previous(p, 0, false, 0);

        // ALL_TRACKS wraps both ways: next from 2 goes to 0, and previous from 0 goes to 2.
        p.setRepeatMode(RepeatMode.ALL_TRACKS);
        next(p, 2, NextTrigger.COMPLETED, true, 0);
        next(p, 2, NextTrigger.MANUAL, true, 0);
        previous(p, 0, true, 2);
        previous(p, 2, true, 1);
    }

    @Test
    public void shuffleKeepsItemsInPlaceAndMovesFollowItsOrder() {
        Playlist p = list(4);
        List<AudioItem> items = new ArrayList<AudioItem>(p.getItems());
        p.setPlaylistMode(PlayMode.SHUFFLE);
        // Cloned so that sorting cannot disturb the playlist's own order, whether or not the
        // getter hands out its own array.
        int[] order = p.getShuffleOrder().clone();
        Arrays.sort(order);
        // The sorted order must be a permutation of 0 to 3.
        assertEquals("[0, 1, 2, 3]", Arrays.toString(order));
        // The items keep their places; shuffling only changes the order in which they are visited.
        assertEquals(items, p.getItems());

        // With the order {2,0,3,1}, a move from no track goes to 2, then 2→0 and 3→1. At 1, the
        // last in the order, the default mode refuses to move. Previous from 0 goes back to 2, and
        // from 2, the first in the order, it fails.
        p.setShuffleOrder(new int[] {2, 0, 3, 1});
        next(p, -1, NextTrigger.MANUAL, true, 2);
        next(p, 2, NextTrigger.COMPLETED, true, 0);
        next(p, 3, NextTrigger.MANUAL, true, 1);
        next(p, 1, NextTrigger.COMPLETED, false, 1);
        previous(p, 0, true, 2);
        previous(p, 2, false, 2);
        // Under ALL_TRACKS the shuffle order wraps too: from 1 forward to 2, and from 2 back to 1.
        p.setRepeatMode(RepeatMode.ALL_TRACKS);
        next(p, 1, NextTrigger.COMPLETED, true, 2);
        previous(p, 2, true, 1);

        // hasSameOrder depends on both the shuffle order and the play mode: the same order under
        // SEQUENTIAL does not match.
        Playlist same = list(4);
        same.setShuffleOrder(new int[] {2, 0, 3, 1});
        same.setPlaylistMode(PlayMode.SHUFFLE);
        assertTrue(p.hasSameOrder(same));
        same.setPlaylistMode(PlayMode.SEQUENTIAL);
        assertFalse(p.hasSameOrder(same));
        assertTrue(p.hasSameOrder(p));
    }

    @Test
    public void identityIsTheScreensListNotItsItems() {
        Playlist a = list(2);
        Playlist b = list(3);
        assertTrue(a.isSamePlaylist(b));
        assertFalse(a.isSamePlaylist(null));
        assertFalse(a.isSamePlaylist(new Playlist("Other", "Folder", "name", null, null, null, new ArrayList<AudioItem>())));
        assertFalse(a.isSameInstance(b));
        // Out-of-range indices, both -1 and the size, give null rather than throwing.
        assertNull(a.getItem(-1));
        assertNull(a.getItem(2));
        // isSame accepts nulls: two nulls match, and a null never matches an item.
        assertTrue(AudioItem.isSame(null, null));
        assertFalse(AudioItem.isSame(a.getItem(0), null));
        // Items from different playlists match when their fields match.
        assertTrue(AudioItem.isSame(a.getItem(0), b.getItem(0)));
        assertFalse(a.getItem(0).isSameAs(AudioItem.empty()));
    }

    @Test
    public void jsonAndParcelKeepWhatTheScreensReadBack() throws Exception {
        List<AudioItem> items = new ArrayList<AudioItem>();
        items.add(new AudioItem("tone_a.wav", "Song", "Desc", TrackType.ASSET, "A", "B", "1999"));
        items.add(new AudioItem("http://localhost:8000/stream", null, null, TrackType.STREAM, null, null, null));
        items.add(new AudioItem("http://localhost:8000/track.wav", "Remote", null, TrackType.URL, null, null, null));
        Playlist p = new Playlist("com.weldenia.saadlmjarred2016.Audio91941", "Audio91941/x", "x", "T", "D", "I", items);
        p.setShuffleOrder(new int[] {1, 2, 0});
        p.setPlaylistMode(PlayMode.SHUFFLE);
        p.setRepeatMode(RepeatMode.ONE_TRACK);
        p.setCurrentTrackIndex(2);
        p.setPlayerState(PlayerState.Playing);
        // Writes test.json into the app's files directory, the same place load reads from.
        new PlaylistFileStore(p).save(app, "test.json");

        PlaylistFileStore store = new PlaylistFileStore();
        store.load(app, "test.json");
        // The store records when the file was saved, here within the last minute.
        assertTrue(Math.abs(System.currentTimeMillis() - store.timestamp) < 60000);
        Playlist q = store.readPlaylist(app);
        assertTrue(q.isSamePlaylist(p));
        assertEquals("Audio91941/x", q.getFolder());
        assertEquals(p.getId(), q.getId());
        assertEquals(Arrays.asList("x", "T", "D", "I"), Arrays.asList(q.getName(), q.getTitle(), q.getDescription(), q.getImageUrl()));
        assertEquals(PlayMode.SHUFFLE, q.getPlaylistMode());
        assertEquals(RepeatMode.ONE_TRACK, q.getRepeatMode());
        assertTrue(q.hasSameOrder(p));
        assertEquals(2, q.getCurrentTrackIndex());
        // Saved as Playing, the player state comes back as Stopped, so a loaded playlist never
        // resumes playing on its own.
        assertEquals(PlayerState.Stopped, q.getPlayerState());
        AudioItem first = q.getItem(0);
        assertEquals(Arrays.asList("tone_a.wav", "Song", "Desc", "A", "B", "1999"), Arrays.asList(first.getUri(),
            first.getTitle(), first.getDescription(), first.getArtist(), first.getAlbum(), first.getYear()));
        // An asset is neither shared by URI nor cacheable, while a remote URL track is both; a
        // stream's null title stays null.
        assertTrue(first.isAssetTrack() && !first.shouldShareUri() && !first.isCacheable());
        assertTrue(q.getItem(1).getTrackType().isLiveStream());
        assertNull(q.getItem(1).getTitle());
        assertTrue(q.getItem(2).isCacheable() && q.getItem(2).shouldShareUri());

        // A Bundle, as the screens keep the item whose info is shown.
        Bundle bundle = new Bundle();
        bundle.putParcelable("GettingTrackInfo", first);
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        // The parcel must be rewound to position 0 before reading, or readBundle starts at the end
        // of the written data.
        parcel.setDataPosition(0);
        // AudioItem's class loader lets the Bundle resolve the Parcelable when it is read.
        Bundle read = parcel.readBundle(AudioItem.class.getClassLoader());
        AudioItem back = read.getParcelable("GettingTrackInfo");
        assertTrue(back.isSameAs(first));
        assertEquals("1999", back.getYear());
        // Returns the parcel to Android's pool once it is no longer needed.
        parcel.recycle();
    }

    @Test
    public void adapterShowsTitleOrUriDescriptionAndTheCurrentTrack() {
        List<AudioItem> items = new ArrayList<AudioItem>();
        items.add(new AudioItem("a.wav", "Song", "Desc", TrackType.ASSET, null, null, null));
        items.add(new AudioItem("http://host/stream", "", null, TrackType.STREAM, null, null, null));
        Playlist p = new Playlist("O", "F", "n", null, null, null, items);
        p.setCurrentTrackIndex(1);
        // With no playlist set, the adapter reports zero rows.
        PlaylistAdapter adapter = new PlaylistAdapter(app, null, R.layout.audio_list_row_audio91941);
        assertEquals(0, adapter.getCount());
        adapter.setPlaylist(p);
        FrameLayout parent = new FrameLayout(app);
        View row0 = adapter.getView(0, null, parent);
        View row1 = adapter.getView(1, null, parent);
        assertEquals("Song", ((TextView) row0.findViewById(R.id.row_title)).getText().toString());
        assertEquals("Desc", ((TextView) row0.findViewById(R.id.row_description)).getText().toString());
        // An empty title falls back to the item's URI.
        assertEquals("http://host/stream", ((TextView) row1.findViewById(R.id.row_title)).getText().toString());
        // Only the current track's row shows its row_current marker, and the other rows keep its
        // space with INVISIBLE.
        assertEquals(View.INVISIBLE, row0.findViewById(R.id.row_current).getVisibility());
        assertEquals(View.VISIBLE, row1.findViewById(R.id.row_current).getVisibility());
        // getItem hands back the playlist's own item instance.
        assertSame(items.get(1), adapter.getItem(1));
    }

    @Test
    public void screensBuildTheirListsFromTheirArrays() {
        String[] screens = {"Audio91941", "Audio91942", "Audio91944", "Audio91945", "Audio91946"};
        for (String screen : screens) {
            int[] ids = new int[4];
            String[] names = {"files", "titles", "descriptions", "types"};
            for (int i = 0; i < 4; i++) {
                ids[i] = app.getResources().getIdentifier(screen + "_track_" + names[i], "array", app.getPackageName());
            }
            // Every screen except Audio91946 counts as expandable from its types and files arrays.
            assertEquals(screen, !screen.equals("Audio91946"), Playlist.isExpandable(app, ids[3], ids[0]));
            Playlist p = new PlaylistExpander(app).setFolder(screen + "/f")
                .setTracks(app, ids[0], ids[1], ids[2], ids[3]).setActivityClassName(screen).build();
            String[] titles = app.getResources().getStringArray(ids[1]);
            assertEquals(titles.length, p.size());
            // Assumes each screen's arrays hold at least three tracks.
            assertEquals(titles[2], p.getItem(2).getTitle());
            assertTrue(p.getItem(1).isAssetTrack());
            assertEquals(screen + "/f", p.getFolder());
        }
        assertNull(new PlaylistExpander(app).setTracks(app, 0, 0, 0, 0).build());
    }

    @Test
    public void expansionFailsOnAnUnreachableListAndStopsWhenCancelled() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/missing.pls", exchange -> {
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.createContext("/slow.pls", exchange -> {
            try {
                // Holds the request open until release is counted down or ten seconds pass.
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            exchange.close();
        });
        // A cached pool keeps the blocked slow handler from stalling other requests.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        try {
            String base = "http://localhost:" + server.getAddress().getPort();
            // Single empty titles and descriptions, one for the one URL.
            String[] none = {""};
            String[] playlistType = {"playlist"};
            PlaylistExpander missing = new PlaylistExpander(list(1).getId(), "name")
                .expand(new String[] {base + "/missing.pls"}, none, none, playlistType);
            // An unreachable list makes build return null without counting as cancelled.
            assertNull(missing.build());
            assertFalse(missing.isCancelled());

            PlaylistExpander slow = new PlaylistExpander(list(1).getId(), "name")
                .expand(new String[] {base + "/slow.pls"}, none, none, playlistType);
            // expand returns before the fetch is done, leaving the expander in its starting state.
            assertTrue(slow.isStarting());
            // Waits until the expander is running, then 200 ms more, so that the cancel lands
            // while the fetch is blocked on the server.
            Thread canceller = new Thread(() -> {
                try {
                    while (!slow.isRunning()) {
                        Thread.sleep(10);
                    }
                    Thread.sleep(200);
                } catch (InterruptedException ignored) {
                }
                slow.cancel();
            });
            canceller.start();
            long start = System.currentTimeMillis();
            // build blocks until the cancel takes effect; it must return within 5 s, well under
            // the server's 10 s hold.
            assertNull(slow.build());
            assertTrue(System.currentTimeMillis() - start < 5000);
            assertTrue(slow.isCancelled());
            assertFalse(slow.isRunning());
            canceller.join();
        } finally {
            // Releasing the latch before stopping the server lets the blocked handler finish even
            // when an assertion has failed.
            release.countDown();
            server.stop(0);
        }
    }
}
