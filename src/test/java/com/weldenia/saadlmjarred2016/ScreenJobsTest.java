/*
 * Runs one set of user-level tests once per screen class through Robolectric's parameterized
 * runner. screens() builds one row per screen: its simple name, its class and its status reader,
 * and the constructor sets expandable from whether a status reader was given. Each test first
 * calls open(), which builds a fresh ScreenHost and caches its activity. The helpers then click
 * views, tap rows or pick menu items and settle the host before the test reads views, dialogs,
 * toasts or the host's service. After a recreate a test must reassign activity, because
 * playlist(), press() and tap() read that field, while text(), visibility() and shown() ask the
 * host each time.
 */
package com.weldenia.saadlmjarred2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * What a user does on each screen (open it from the launcher, play, seek, shuffle and repeat, share,
 * set as ringtone, track info, refresh, About, rotate, go to the current track) and the error paths
 * the screens check, run on each of the five screens (each is its own copy of the code).
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(shadows = ScreenHost.ManagedDialogs.class)
public class ScreenJobsTest {
    /**
     * Name of the shared-preferences file that holds the saved modes; tests seed it and read it
     * back under the keys PLAYLIST_MODE and REPEAT_MODE.
     */
    private static final String MODES = "com.weldenia.saadlmjarred2016.AudioActivity";

    /** Each screen with its manager's status reader; Audio91946 is not expandable and has none. */
    @Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        // The runner passes each row's three values to the constructor in order and names the test
        // after the first one through the {0} pattern; Audio91945 reads its status through
        // readStatus rather than getStatus.
        return Arrays.asList(row(Audio91941.class, Audio91941_PlaylistManager::getStatus),
            row(Audio91942.class, Audio91942_PlaylistManager::getStatus),
            row(Audio91944.class, Audio91944_PlaylistManager::getStatus),
            row(Audio91945.class, Audio91945_PlaylistManager::readStatus),
            row(Audio91946.class, null));
    }

    /**
     * The simple name also serves as the prefix for per-screen resources and the saved list file,
     * e.g. Audio91941 gives audio91941_background_image and Audio91941_playlist.json.
     */
    private static Object[] row(Class<?> screen, Function<ContextWrapper, PlaylistStatus> status) {
        return new Object[] {screen.getSimpleName(), screen, status};
    }

    /**
     * Used to find the screen's background drawable, its resource arrays and its saved playlist
     * file.
     */
    private final String name;
    private final Class<? extends SherlockListActivity> screen;
    /**
     * Reads the manager's PlaylistStatus for a context; it is null for the non-expandable screen,
     * so callers check expandable before using it.
     */
    private final Function<ContextWrapper, PlaylistStatus> status;
    private final boolean expandable;
    /**
     * Set by open(); activity is reassigned only where a test needs the recreated instance,
     * because it otherwise keeps the first one.
     */
    private ScreenHost<? extends SherlockListActivity> host;
    private SherlockListActivity activity;

    public ScreenJobsTest(String name, Class<? extends SherlockListActivity> screen,
            Function<ContextWrapper, PlaylistStatus> status) {
        this.name = name;
        this.screen = screen;
        this.status = status;
        this.expandable = status != null;
    }

    /**
     * A step that may throw, so the lambdas passed to comeBack can do file I/O.
     */
    private interface Step {
        void run() throws Exception;
    }

    /**
     * Every test calls this first; it launches the screen and caches its activity for the helpers
     * that read the field directly.
     */
    private void open() throws Exception {
        host = new ScreenHost<>(screen);
        activity = host.activity();
    }

    /** The list the screen shows (its package field playlist, which every screen has). */
    private Playlist playlist() throws Exception {
        // Reads the field by reflection because the screens share no type that declares it;
        // getDeclaredField looks only at the concrete screen class.
        return (Playlist) activity.getClass().getDeclaredField("playlist").get(activity);
    }

    /**
     * Looks the view up on the host's current activity, so it follows a recreated screen even when
     * the cached field is stale.
     */
    private String text(int id) {
        return ((TextView) host.activity().findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return host.activity().findViewById(id).getVisibility();
    }

    private void press(int id) throws Exception {
        // Clicks through the cached activity and then settles the host, so the asserts that follow
        // see the click's effects.
        activity.findViewById(id).performClick();
        host.settle();
    }

    private void tap(int row) throws Exception {
        ListView list = activity.getListView();
        // Passes the row number as both position and id; getChildAt counts visible children, so
        // this matches the adapter position only while the list is scrolled to the top.
        list.performItemClick(list.getChildAt(row), row, row);
        host.settle();
    }

    private int shown(int id) {
        // Returns the resource id the indicator's drawable was created from, so tests can compare
        // it with R.drawable constants.
        return shadowOf(((ImageView) host.activity().findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Presses the positive button of the most recent dialog, which closes each info dialog before
     * the next lookup.
     */
    private void ok() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    private static TextView info(int id) {
        return (TextView) ShadowDialog.getLatestDialog().findViewById(id);
    }

    private String prefs(String key) {
        // Returns null when the key was never written.
        return activity.getSharedPreferences(MODES, Context.MODE_PRIVATE).getString(key, null);
    }

    /** Stops the screen, runs the step while it is away, and brings it back. */
    private void comeBack(Step meanwhile) throws Exception {
        // Takes the activity through pause and stop and later through restart and resume, so the
        // step runs while the screen is stopped, as when the user leaves and comes back.
        host.controller.pause().stop();
        host.settle();
        meanwhile.run();
        host.controller.restart().resume();
        host.settle();
    }

    private int id(String name, String type) {
        // Returns 0 when no resource has that name and type, so a missing per-screen drawable
        // fails the comparison in the launcher test.
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    @Test
    public void opensFromTheLauncherWithItsListAndTheSavedModes() throws Exception {
        // Written before the screen starts so that its startup reads SHUFFLE and ALL_TRACKS; the
        // indicator asserts below check that both were applied.
        RuntimeEnvironment.getApplication().getSharedPreferences(MODES, Context.MODE_PRIVATE).edit()
            .putString("PLAYLIST_MODE", "SHUFFLE").putString("REPEAT_MODE", "ALL_TRACKS").commit();
        open();
        ListView list = activity.getListView();
        // Expandable screens show one extra row, the stream expanded from the playlist entry: five
        // rows against four.
        assertEquals(expandable ? 5 : 4, list.getCount());
        assertEquals("First Tone", ((TextView) list.getChildAt(0).findViewById(R.id.row_title)).getText());
        if (expandable) {
            // The playlist entry was expanded into the server's stream.
            AudioItem entry = (AudioItem) list.getItemAtPosition(4);
            assertEquals("Tone Stream", entry.getTitle());
            assertEquals("http://localhost:8000/stream", entry.getUri());
            // Right after opening, an expandable screen's manager already reports the list as
            // saved.
            assertEquals(PlaylistStatus.SAVED, status.apply(activity));
        } else {
            assertEquals("Live Stream", ((AudioItem) list.getItemAtPosition(3)).getTitle());
        }
        // The activity and the bound service hold the same Playlist object, not just an equal one.
        assertSame(playlist(), host.service.getPlaylist());
        assertEquals(R.drawable.ic_indicator_shuffle_on, shown(R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_all, shown(R.id.indicator_repeat));
        // Each screen has its own background drawable, named after the screen in lower case.
        assertEquals(id(name.toLowerCase() + "_background_image", "drawable"), shown(R.id.background_image));
        assertEquals(View.VISIBLE, visibility(R.id.play));
        assertEquals(View.GONE, visibility(R.id.pause));
    }

    @Test
    public void playsTheTappedRowAndItsControlsGoToTheService() throws Exception {
        open();
        // No track is current at start, so one Next only moves the cursor to row 0; in the refresh
        // test two Nexts reach row 1.
        press(R.id.next);
        assertEquals(0, playlist().getCurrentTrackIndex());
        // Gives the remote track's data source a duration of 5000 ms so the player can prepare it;
        // 5000 ms shows as 0:05.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost:8000/track.wav"),
            new ShadowMediaPlayer.MediaInfo(5000, 0));
        tap(2);
        assertTrue(host.service.isPlaying());
        assertEquals("Remote Tone", text(R.id.track_title));
        assertEquals("0:05", text(R.id.time_total));
        assertEquals(View.VISIBLE, visibility(R.id.pause));
        assertEquals(View.GONE, visibility(R.id.play));
        // Advances playback by 1500 ms, which shows as 0:01 because the time is cut to whole
        // seconds, as 59999 ms gives 0:59.
        host.play(1500);
        assertTrue(((SeekBar) activity.findViewById(R.id.seekbar)).getProgress() > 0);
        assertEquals("0:01", text(R.id.time_current));
        press(R.id.pause);
        assertTrue(host.service.isPaused());
        assertEquals(View.VISIBLE, visibility(R.id.play));
        // The paused time blinks until play is pressed again.
        assertEquals(View.INVISIBLE, visibility(R.id.time_current));
        // 500 ms later the blinking time is showing again.
        host.play(500);
        assertEquals(View.VISIBLE, visibility(R.id.time_current));
        press(R.id.play);
        assertTrue(host.service.isPlaying());
        assertEquals(View.VISIBLE, visibility(R.id.time_current));
        // From row 2, Next goes to row 3, the live stream, and Previous returns to row 2.
        press(R.id.next);
        assertEquals("Live Stream", text(R.id.track_title));
        press(R.id.prev);
        assertEquals("Remote Tone", text(R.id.track_title));
        // Previous while paused plays that track, and the time stops blinking.
        press(R.id.pause);
        // From paused row 2, Previous moves to row 1 and plays it.
        press(R.id.prev);
        assertEquals("Second Tone", text(R.id.track_title));
        assertEquals(View.VISIBLE, visibility(R.id.time_current));
        // Stop from the options menu also resets the shown position to 0:00.
        host.selectOption(R.id.stop);
        assertTrue(host.service.isStopped());
        assertEquals(View.VISIBLE, visibility(R.id.play));
        assertEquals("0:00", text(R.id.time_current));
    }

    @Test
    public void draggingTheSeekBarMovesPlayback() throws Exception {
        open();
        tap(0);
        SeekBar bar = (SeekBar) activity.findViewById(R.id.seekbar);
        // Calls the registered listener directly with fromUser true, as a drag would; the service
        // then reports the same 600 as its position, and the bar keeps it.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 600, true);
        host.settle();
        assertEquals(600, host.service.getCurrentPosition());
        assertEquals(600, bar.getProgress());
    }

    @Test
    public void indicatorsAndSubmenusSetShuffleAndRepeatAndTheyComeBack() throws Exception {
        open();
        // One tap turns shuffle on, and a toast says so.
        press(R.id.indicator_shuffle_box);
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        assertEquals(PlayMode.SHUFFLE, host.service.getPlaylistMode());
        assertEquals(R.drawable.ic_indicator_shuffle_on, shown(R.id.indicator_shuffle));
        String[] toasts = {"Repeating the current song", "Repeating all songs", "Repeat is off"};
        RepeatMode[] modes = {RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF};
        // Each tap moves repeat to the next mode, ONE_TRACK, then ALL_TRACKS, then OFF, and each
        // toast names the new mode.
        for (int i = 0; i < 3; i++) {
            press(R.id.indicator_repeat_box);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertEquals(modes[i], host.service.getRepeatMode());
        }
        assertEquals(R.drawable.ic_indicator_repeat_off, shown(R.id.indicator_repeat));
        // The checked items in the options menu follow the modes that were set through the
        // indicators.
        Menu menu = host.optionsMenu();
        assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
        assertTrue(menu.findItem(R.id.repeat_mode_off).isChecked());
        host.selectOption(R.id.repeat_mode_all);
        host.selectOption(R.id.shuffle_mode_off);
        assertEquals(R.drawable.ic_indicator_repeat_all, shown(R.id.indicator_repeat));
        assertEquals(R.drawable.ic_indicator_shuffle_off, shown(R.id.indicator_shuffle));
        // Menu choices are saved to preferences as enum names.
        assertEquals("ALL_TRACKS", prefs("REPEAT_MODE"));
        assertEquals("SEQUENTIAL", prefs("PLAYLIST_MODE"));
        // The recreated activity reloads the saved modes; activity is reassigned so playlist()
        // reads the new instance.
        host.controller.recreate();
        host.settle();
        activity = host.activity();
        assertEquals(R.drawable.ic_indicator_repeat_all, shown(R.id.indicator_repeat));
        assertEquals(R.drawable.ic_indicator_shuffle_off, shown(R.id.indicator_shuffle));
        assertEquals(PlayMode.SEQUENTIAL, playlist().getPlaylistMode());
        assertEquals(RepeatMode.ALL_TRACKS, playlist().getRepeatMode());
    }

    @Test
    public void sharesTheTrackLabel() throws Exception {
        open();
        tap(2);
        assertTrue(host.optionsMenu().findItem(R.id.share).getActionProvider() instanceof ShareActionProvider);
        host.selectOption(R.id.share);
        // For the remote track the shared text is "Listening to", the title and the URL; for the
        // asset in row 0 only the title follows.
        assertEquals("Listening to Remote Tone http://localhost:8000/track.wav",
            shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        host.selectContextItem(0, R.string.audio_context_menu_share);
        assertEquals("Listening to First Tone", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void setsATrackAsTheAlarmSound() throws Exception {
        open();
        // Returns whether the item was handled; row 1 is an asset, so it becomes the default alarm
        // sound.
        assertTrue(host.selectContextItem(1, R.string.audio_context_menu_alarm_sound));
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void refusesALiveStreamNoStorageAndARingtoneWithoutAPhone() throws Exception {
        open();
        // Row 3 is the live stream, which is refused with a toast that names the ringtone type,
        // and no default is set.
        host.selectContextItem(3, R.string.audio_context_menu_ringtone);
        assertEquals(activity.getString(R.string.unable_to_set_live_stream, activity.getString(R.string.ringtone)),
            ShadowToast.getTextOfLatestToast());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
        // With external storage removed, an asset is refused too, with a toast that names the
        // notification sound.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        host.selectContextItem(0, R.string.audio_context_menu_notification_sound);
        assertEquals(activity.getString(R.string.unable_to_set_no_external_storage, activity.getString(R.string.notification_sound)),
            ShadowToast.getTextOfLatestToast());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION));
        // With no phone, the ringtone item is not handled at all, so the call returns false.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        assertFalse(host.selectContextItem(0, R.string.audio_context_menu_ringtone));
    }

    @Test
    public void showsAssetTagsUrlTagsOrTheStreamStatusAsTrackInfo() throws Exception {
        open();
        // Builds the data source that the service uses for the row 0 asset, so that the retriever
        // returns the artist and year for it.
        DataSource tone = AudioServiceTestHelper.dataSource(host.app, host.service.getPlaylist(), host.service.getPlaylist().getItem(0));
        ShadowMediaMetadataRetriever.addMetadata(tone, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tone Maker");
        ShadowMediaMetadataRetriever.addMetadata(tone, MediaMetadataRetriever.METADATA_KEY_YEAR, "2016");
        host.selectContextItem(0, R.string.audio_context_menu_track_info);
        assertEquals("First Tone", info(R.id.title_text).getText().toString());
        assertEquals("Tone Maker", info(R.id.artist_text).getText().toString());
        assertEquals("2016", info(R.id.year_text).getText().toString());
        // A tag with no value hides its row; row 0 has no album tag.
        assertEquals(View.GONE, info(R.id.album_text).getVisibility());
        assertEquals("A tone bundled with the app.", info(R.id.description_text).getText().toString());
        ok();
        // Metadata keyed by the URL feeds the remote track's dialog; only the album is given, so
        // the artist row is hidden.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("http://localhost:8000/track.wav"),
            MediaMetadataRetriever.METADATA_KEY_ALBUM, "Remote Tones");
        host.selectContextItem(2, R.string.audio_context_menu_track_info);
        assertEquals("Remote Tones", info(R.id.album_text).getText().toString());
        assertEquals(View.GONE, info(R.id.artist_text).getVisibility());
        ok();
        host.selectContextItem(3, R.string.audio_context_menu_track_info);
        // For the stream row, the stream's own title follows the track title after a blank line,
        // and the status text reports the stream as online.
        assertEquals("Live Stream\n\nTone Stream", info(R.id.title_text).getText().toString());
        assertTrue(info(R.id.shoutcast_text).getText().toString().startsWith("The stream is online."));
    }

    @Test
    public void failedLookupsShowTitleAndDescriptionAndADeadStreamIsNotAskedAgain() throws Exception {
        open();
        AtomicInteger asked = new AtomicInteger();
        // A server on a free port that counts every request and answers each with 404 and no body.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            asked.incrementAndGet();
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        // This host and port replace localhost:8000 in the saved list or in the stream URL.
        String dead = "localhost:" + server.getAddress().getPort();
        try {
            // The second asset is missing and the remote tracks point at a server that refuses.
            comeBack(() -> {
                // Expandable screens rewrite their saved JSON; the other screen saves no file, so
                // the service gets a new list whose row 1 is a missing asset and whose row 3
                // points at the refusing server.
                if (expandable) {
                    File saved = activity.getFileStreamPath(name + "_playlist.json");
                    String json = new String(Files.readAllBytes(saved.toPath()), "UTF-8");
                    Files.write(saved.toPath(), json.replace("localhost:8000", dead)
                        .replace("tone_b.wav", "missing.wav").getBytes("UTF-8"));
                } else {
                    Playlist own = host.service.getPlaylist();
                    List<AudioItem> items = new ArrayList<>(own.getItems());
                    items.set(1, new AudioItem("missing.wav", "Second Tone", "A second bundled tone.", TrackType.ASSET, null, null, null));
                    items.set(3, new AudioItem("http://" + dead + "/stream", "Live Stream", "", TrackType.STREAM, null, null, null));
                    host.service.setPlaylist(new PlaylistExpander(own.getId(), own.getName()).withItems(items).build());
                }
            });
            host.selectContextItem(1, R.string.audio_context_menu_track_info);
            assertEquals("Second Tone", info(R.id.title_text).getText().toString());
            assertEquals(View.GONE, info(R.id.artist_text).getVisibility());
            assertEquals("A second bundled tone.", info(R.id.description_text).getText().toString());
            ok();
            for (int i = 1; i <= 2; i++) {
                host.selectContextItem(3, R.string.audio_context_menu_track_info);
                assertEquals("Live Stream", info(R.id.title_text).getText().toString());
                assertEquals(View.GONE, info(R.id.shoutcast_text).getVisibility());
                // After both lookups the server has been asked only once, so the failed stream is
                // not queried a second time.
                assertEquals(1, asked.get());
                ok();
            }
        } finally {
            // Stopped in finally, so that a failing assert doesn't leave the port bound.
            server.stop(0);
        }
    }

    @Test
    public void refreshExpandsAgainAndTheListIsSavedAndLoadedBack() throws Exception {
        open();
        Menu menu = host.optionsMenu();
        if (!expandable) {
            // Nothing to refresh and nothing saved: the list is built from the arrays each time.
            assertNull(menu.findItem(R.id.refresh));
            // No playlist file appears while the screen is away.
            comeBack(() -> assertFalse(activity.getFileStreamPath(name + "_playlist.json").exists()));
            assertEquals(4, activity.getListView().getCount());
            return;
        }
        // Calls onOptionsItemSelected with the menu's own item, so the same item's action view can
        // be checked: it is set while the refresh runs and cleared once the host settles.
        activity.onOptionsItemSelected(menu.findItem(R.id.refresh));
        assertNotNull(menu.findItem(R.id.refresh).getActionView());
        host.settle();
        assertNull(menu.findItem(R.id.refresh).getActionView());
        assertEquals(5, activity.getListView().getCount());
        // Two Nexts move the cursor to row 1, which must survive the save and the reload.
        press(R.id.next);
        press(R.id.next);
        Playlist shown = playlist();
        comeBack(() -> assertEquals(PlaylistStatus.SAVED, status.apply(activity)));
        // On return the screen holds a new Playlist object that keeps cursor 1 and all five rows.
        assertNotSame(shown, playlist());
        assertEquals(1, playlist().getCurrentTrackIndex());
        assertEquals(5, activity.getListView().getCount());
    }

    @Test
    public void aboutShowsTheAboutDialog() throws Exception {
        open();
        host.selectOption(R.id.about);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        // The title is "About" followed by the app name.
        assertEquals("About " + activity.getString(R.string.app_name), shadowOf((AlertDialog) about).getTitle());
    }

    @Test
    public void rotatingKeepsTheListTheOpenInfoDialogTheTitleAndOneBinding() throws Exception {
        open();
        tap(1);
        // Opens the info dialog for row 2 while row 1 plays, then rotates to landscape.
        host.selectContextItem(2, R.string.audio_context_menu_track_info);
        RuntimeEnvironment.setQualifiers("+land");
        host.controller.recreate();
        host.settle();
        SherlockListActivity turned = host.activity();
        assertNotSame(activity, turned);
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, turned.getResources().getConfiguration().orientation);
        assertEquals(expandable ? 5 : 4, turned.getListView().getCount());
        assertEquals("Second Tone", text(R.id.track_title));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The dialog survives the recreate, now owned by the new activity and still showing row
        // 2's text.
        assertSame(turned, ShadowDialog.getLatestDialog().getOwnerActivity());
        assertEquals("Remote Tone", info(R.id.title_text).getText().toString());
        assertEquals("A tone fetched from the server.", info(R.id.description_text).getText().toString());
        // Exactly one service connection remains after the recreate.
        assertEquals(1, shadowOf(host.app).getBoundServiceConnections().size());
        // Turned back while an asset's tags are still being read: the lookup starts again.
        ok();
        host.pickContextItem(0, R.string.audio_context_menu_track_info);
        RuntimeEnvironment.setQualifiers("+port");
        host.controller.recreate();
        host.settle();
        assertEquals("First Tone", info(R.id.title_text).getText().toString());
    }

    @Test
    public void goToCurrentTrackBringsThePlayingRowIntoView() throws Exception {
        open();
        host.selectOption(R.id.goto_current_track);
        // Before any track plays there is nothing to go to, so a toast says so.
        assertEquals(activity.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
        tap(3);
        RuntimeEnvironment.setQualifiers("+land");
        host.controller.recreate();
        host.settle();
        activity = host.activity();
        ListView list = activity.getListView();
        // In landscape, selecting row 0 scrolls row 3 off screen, which the next assert checks.
        list.setSelection(0);
        host.settle();
        assertTrue(list.getLastVisiblePosition() < 3);
        // Clears earlier toasts, so the count below shows that going to the track raised none.
        ShadowToast.reset();
        host.selectOption(R.id.goto_current_track);
        assertTrue(list.getFirstVisiblePosition() <= 3 && 3 <= list.getLastVisiblePosition());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void comingBackWhileTheServiceHoldsAnotherScreensListLeavesThatListAlone() throws Exception {
        open();
        // Picks a screen other than the one under test: Audio91942 uses Audio91941, and every
        // other screen uses Audio91942.
        String otherScreen = screen == Audio91942.class ? "Audio91941" : "Audio91942";
        // Builds that screen's list from its own resource arrays; substring(5) drops the leading
        // "Audio", e.g. Audio91942 gives 91942.
        Playlist other = new PlaylistExpander(activity).setFolder(otherScreen + "/playlist_521695_499528_" + otherScreen.substring(5))
            .setTracks(activity, id(otherScreen + "_track_files", "array"), id(otherScreen + "_track_titles", "array"),
                id(otherScreen + "_track_descriptions", "array"), id(otherScreen + "_track_types", "array"))
            .setActivityClassName("com.weldenia.saadlmjarred2016." + otherScreen).build();
        AudioServiceTestHelper.registerTracks(host.app, other);
        comeBack(() -> {
            other.setCurrentTrackIndex(1);
            // While the screen is stopped, the service gets the other list, with its cursor on row
            // 1.
            host.service.setPlaylist(other);
        });
        assertSame(other, host.service.getPlaylist());
        assertNotSame(other, playlist());
        // On return the screen keeps its own list, the service stays stopped and the seek bar is
        // disabled.
        assertTrue(host.service.isStopped());
        assertFalse(activity.findViewById(R.id.seekbar).isEnabled());
        // Not playing this list: Next only moves the list's cursor.
        press(R.id.next);
        assertEquals(0, playlist().getCurrentTrackIndex());
        assertEquals(1, other.getCurrentTrackIndex());
    }
}
