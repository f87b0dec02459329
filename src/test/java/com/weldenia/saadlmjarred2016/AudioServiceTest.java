/*
 * Plays the playlist built from Audio91946's resource arrays on an AudioService bound through
 * AudioServiceTestHelper, with fake media of known length. A receiver with the screens' filter
 * records each broadcast as its action's last word plus what it carries. send starts an intent,
 * runs it and idles the main looper, then returns the step's broadcasts joined by commas. Tests
 * compare those strings and check that list and service agree on track index and player state.
 */
package com.weldenia.saadlmjarred2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * AudioService plays Audio91946's resource playlist (two assets, a url track, a stream) through
 * the intents a screen sends, and broadcasts what the screens' receivers read.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private static final String EXTRA = "com.weldenia.saadlmjarred2016.extra.";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * idle clears this before each step, so it only ever holds one step's broadcasts.
     */
    private final List<String> events = new ArrayList<String>();
    private Playlist list;
    private AudioService service;

    @Before
    public void setUp() throws Exception {
        list = new PlaylistExpander(app).setFolder("Audio91946/playlist_521695_499528_91946")
            .setTracks(app, R.array.Audio91946_track_files, R.array.Audio91946_track_titles,
                R.array.Audio91946_track_descriptions, R.array.Audio91946_track_types).build();
        // Media info must be registered before anything plays, since the fake player knows a
        // source only by its registered info.
        AudioServiceTestHelper.registerTracks(app, list);
        service = AudioServiceTestHelper.bind(app);
        // The screens' filter; each broadcast is noted with what it carries.
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"STATE_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "POSITION_CHANGED", "TRACK_CHANGED", "ERROR"}) {
            filter.addAction("com.weldenia.saadlmjarred2016.broadcast." + action);
        }
        // The filter's default category lets broadcasts that carry it still match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The STATE extra is the fallback text; now-playing text, a seek position or an
                // error message replaces it in that order. Text is quoted so an empty text shows
                // as ''.
                String extra = intent.getStringExtra(EXTRA + "STATE");
                if (intent.hasExtra(EXTRA + "NOW_PLAYING_TEXT")) {
                    extra = "'" + intent.getStringExtra(EXTRA + "NOW_PLAYING_TEXT") + "'";
                } else if (intent.hasExtra(EXTRA + "SEEK_POSITION")) {
                    extra = "" + intent.getIntExtra(EXTRA + "SEEK_POSITION", -2);
                } else if (intent.hasExtra(EXTRA + "ERROR_MESSAGE")) {
                    extra = intent.getStringExtra(EXTRA + "ERROR_MESSAGE");
                }
                // Keeps only the action's last dotted word, so a STATE_CHANGED broadcast whose
                // STATE is Paused is noted as "STATE_CHANGED Paused".
                events.add(intent.getAction().replaceAll(".*\\.", "") + (extra != null ? " " + extra : ""));
            }
        }, filter);
        // As a screen's playTrack hands over its list.
        service.setPlaylist(list);
        service.refreshPlaylist();
        // With autoplay off, nothing plays until a test sends a play command.
        service.setAutoPlay(false);
    }

    /** Sends a command as the screens do, runs it and returns the broadcasts it gave. */
    private String send(String action, int trackIndex) {
        Intent intent = new Intent(action, null, app, service.getClass());
        // -2 leaves TRACK_INDEX out, as for pause, next, previous and stop.
        if (trackIndex != -2) {
            intent.putExtra(EXTRA + "TRACK_INDEX", trackIndex);
        }
        app.startService(intent);
        // Queued starts run on this same bound instance, so its state can be read back afterwards.
        AudioServiceTestHelper.runStartedServices(app, service);
        return idle(Duration.ZERO);
    }

    private String idle(Duration duration) {
        events.clear();
        // idleFor(Duration.ZERO) runs only work already due; finishTrack moves the clock by
        // DURATION so the fake player reaches the end of the track.
        shadowMainLooper().idleFor(duration);
        return String.join(", ", events);
    }

    private String finishTrack() {
        return idle(Duration.ofMillis(AudioServiceTestHelper.DURATION));
    }

    private void assertAt(int index, PlayerState state) {
        assertEquals(index, list.getCurrentTrackIndex());
        assertEquals(state, list.getPlayerState());
        assertEquals(state, service.getPlayerState());
    }

    @Test
    public void playPauseResumeMoveSeekAndStop() {
        assertEquals("TRACK_CHANGED, NOW_PLAYING_TEXT_CHANGED 'First Tone', STATE_CHANGED Preparing, STATE_CHANGED Playing",
            send(service.getPlayAction(), 0));
        assertAt(0, PlayerState.Playing);
        assertEquals("First Tone", service.getNowPlayingText());
        assertEquals(AudioServiceTestHelper.DURATION, service.getDuration());

        assertEquals("STATE_CHANGED Paused", send(service.getPauseAction(), -2));
        assertEquals("STATE_CHANGED Playing", send(service.getPlayAction(), 0));
        // seekTo is called on the service directly, not through an intent, so idle collects its
        // broadcast.
        service.seekTo(400);
        assertEquals("POSITION_CHANGED 400", idle(Duration.ZERO));
        assertEquals(400, service.getCurrentPosition());

        assertEquals("TRACK_CHANGED, NOW_PLAYING_TEXT_CHANGED 'Second Tone', STATE_CHANGED Preparing, STATE_CHANGED Playing",
            send(service.getNextAction(), -2));
        assertAt(1, PlayerState.Playing);
        send(service.getPreviousAction(), -2);
        assertAt(0, PlayerState.Playing);
        send(service.getNextAction(), -2);
        send(service.getNextAction(), -2);
        // Two nexts from index 0 leave the service at index 2.
        assertTrue(service.isStreaming());

        // The stop broadcast carries '' as now-playing text, while getNowPlayingText answers with
        // the no_track string.
        assertEquals("STATE_CHANGED Stopped, NOW_PLAYING_TEXT_CHANGED ''", send(service.getStopAction(), -2));
        assertSame(list, service.getPlaylist());
        assertAt(2, PlayerState.Stopped);
        // Once stopped, position and duration both read -1, and the list and its index stay in
        // place.
        assertEquals(-1, service.getCurrentPosition());
        assertEquals(-1, service.getDuration());
        assertEquals(app.getString(R.string.no_track), service.getNowPlayingText());
    }

    @Test
    public void aFinishedTrackMovesOnByTheRepeatMode() {
        send(service.getPlayAction(), 2);
        // Starting at 2 and letting it end moves on to 3, the live stream, which reports -1 as its
        // duration.
        assertEquals("TRACK_CHANGED, NOW_PLAYING_TEXT_CHANGED 'Live Stream', STATE_CHANGED Preparing, STATE_CHANGED Playing",
            finishTrack());
        assertAt(3, PlayerState.Playing);
        assertEquals(-1, service.getDuration());
        // With the repeat mode set up front, the end of index 3, the last track, stops playback
        // there.
        assertEquals("STATE_CHANGED Stopped, NOW_PLAYING_TEXT_CHANGED ''", finishTrack());
        assertAt(3, PlayerState.Stopped);

        // ALL_TRACKS wraps from the last index, 3, back to 0.
        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        send(service.getPlayAction(), 3);
        finishTrack();
        assertAt(0, PlayerState.Playing);

        // ONE_TRACK keeps index 0 playing after it ends, and the mode set on the service is read
        // back from the list.
        service.setRepeatMode(RepeatMode.ONE_TRACK);
        finishTrack();
        assertAt(0, PlayerState.Playing);
        assertEquals(RepeatMode.ONE_TRACK, list.getRepeatMode());
    }

    @Test
    public void autoPlayResumesOnlyAListHandedToAnEmptyService() {
        // setUp handed the list over and answered false: nothing starts later.
        list.setCurrentTrackIndex(1);
        service.setAutoPlay(true);
        // The bound service already had its list and autoplay answer, so turning autoplay on now
        // gives no broadcast.
        assertEquals("", idle(Duration.ZERO));
        // An empty service takes a list with a current track and resumes it.
        AudioService empty = AudioServiceTestHelper.bind(app);
        empty.setPlaylist(list);
        empty.refreshPlaylist();
        empty.setAutoPlay(true);
        idle(Duration.ZERO);
        assertEquals(PlayerState.Playing, empty.getPlayerState());
        assertEquals(PlayerState.Playing, list.getPlayerState());
        // Stopped, then handed the same list again (a screen coming back): the stop stays.
        empty.onStartCommand(new Intent(empty.getStopAction(), null, app, AudioService.class), 0, 1);
        empty.setPlaylist(list);
        empty.setAutoPlay(true);
        idle(Duration.ZERO);
        assertEquals(PlayerState.Stopped, empty.getPlayerState());
    }

    @Test
    public void aSourceThatFailsGivesError() throws Exception {
        // failTrack makes index 2's data source throw, so playing it goes from Preparing to
        // Stopped and ends in ERROR naming its title.
        AudioServiceTestHelper.failTrack(app, list, 2);
        assertEquals("TRACK_CHANGED, NOW_PLAYING_TEXT_CHANGED 'Remote Tone', STATE_CHANGED Preparing, "
            + "STATE_CHANGED Stopped, NOW_PLAYING_TEXT_CHANGED '', ERROR Unable to play Remote Tone.",
            send(service.getPlayAction(), 2));
        assertAt(2, PlayerState.Stopped);
        assertSame(list, service.getPlaylist());
    }
}
