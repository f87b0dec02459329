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
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The ten jobs of screen Audio91944, opened from the launcher and run as a user runs them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreenHost.ManagedDialogs.class)
public class Audio91944Test {
    private static final String MODES = "com.weldenia.saadlmjarred2016.AudioActivity";
    private ScreenHost<Audio91944> host;
    private Audio91944 screen;

    private void launch() throws Exception {
        host = new ScreenHost<>(Audio91944.class);
        screen = host.activity();
    }

    private String label(int id) {
        return ((TextView) host.activity().findViewById(id)).getText().toString();
    }

    private boolean visible(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void click(int id) throws Exception {
        screen.findViewById(id).performClick();
        host.settle();
    }

    private void row(int position) throws Exception {
        ListView list = screen.getListView();
        list.performItemClick(list.getChildAt(position), position, position);
        host.settle();
    }

    private int drawable(int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** A view of the track info dialog on top. */
    private static TextView dialogText(int id) {
        return (TextView) ShadowDialog.getLatestDialog().findViewById(id);
    }

    private void closeInfo() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    private void stopAndComeBack(Runnable meanwhile) throws Exception {
        host.controller.pause().stop();
        host.settle();
        meanwhile.run();
        host.controller.restart().resume();
        host.settle();
    }

    @Test
    public void launcherOpensTheScreenWithItsExpandedListAndSavedModes() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences(MODES, 0).edit()
            .putString("PLAYLIST_MODE", "SHUFFLE").putString("REPEAT_MODE", "ONE_TRACK").commit();
        launch();
        ListView list = screen.getListView();
        assertEquals(5, list.getCount());
        assertEquals("Second Tone", ((TextView) list.getChildAt(1).findViewById(R.id.row_title)).getText());
        assertEquals("http://localhost:8000/stream", ((AudioItem) list.getItemAtPosition(4)).getUri());
        assertEquals(PlaylistStatus.SAVED, Audio91944_PlaylistManager.getStatus(screen));
        assertSame(screen.playlist, host.service.getPlaylist());
        assertEquals(R.drawable.ic_indicator_shuffle_on, drawable(R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_one, drawable(R.id.indicator_repeat));
        assertEquals(R.drawable.audio91944_background_image, drawable(R.id.background_image));
        assertTrue(visible(R.id.play));
        assertFalse(visible(R.id.pause));
    }

    @Test
    public void tappedRowPlaysAndTheControlsDriveTheService() throws Exception {
        launch();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost:8000/track.wav"),
            new ShadowMediaPlayer.MediaInfo(4000, 0));
        row(2);
        assertTrue(host.service.isPlaying());
        assertEquals("Remote Tone", label(R.id.track_title));
        assertEquals("0:04", label(R.id.time_total));
        assertTrue(visible(R.id.pause));
        assertFalse(visible(R.id.play));
        host.play(2100);
        assertEquals("0:02", label(R.id.time_current));
        click(R.id.pause);
        assertTrue(host.service.isPaused());
        assertTrue(visible(R.id.play));
        click(R.id.play);
        assertTrue(host.service.isPlaying());
        click(R.id.next);
        assertEquals("Live Stream", label(R.id.track_title));
        click(R.id.prev);
        assertEquals("Remote Tone", label(R.id.track_title));
        host.selectOption(R.id.stop);
        assertTrue(host.service.isStopped());
        assertEquals("0:00", label(R.id.time_current));
    }

    @Test
    public void seekBarDragMovesPlayback() throws Exception {
        launch();
        row(1);
        SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 700, true);
        host.settle();
        assertEquals(700, host.service.getCurrentPosition());
        assertEquals(700, bar.getProgress());
    }

    @Test
    public void indicatorBoxesAndSubmenusSetShuffleAndRepeat() throws Exception {
        launch();
        click(R.id.indicator_shuffle_box);
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        assertEquals(PlayMode.SHUFFLE, host.service.getPlaylistMode());
        click(R.id.indicator_repeat_box);
        assertEquals(RepeatMode.ONE_TRACK, host.service.getRepeatMode());
        click(R.id.indicator_repeat_box);
        click(R.id.indicator_repeat_box);
        assertEquals("Repeat is off", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_indicator_repeat_off, drawable(R.id.indicator_repeat));
        Menu menu = host.optionsMenu();
        assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
        assertTrue(menu.findItem(R.id.repeat_mode_off).isChecked());
        host.selectOption(R.id.shuffle_mode_off);
        host.selectOption(R.id.repeat_mode_all);
        assertEquals(R.drawable.ic_indicator_shuffle_off, drawable(R.id.indicator_shuffle));
        assertEquals(RepeatMode.ALL_TRACKS, screen.playlist.getRepeatMode());
        assertEquals("SEQUENTIAL", screen.getSharedPreferences(MODES, 0).getString("PLAYLIST_MODE", null));
    }

    @Test
    public void shareCarriesTheTrackLabel() throws Exception {
        launch();
        row(2);
        assertTrue(host.optionsMenu().findItem(R.id.share).getActionProvider() instanceof ShareActionProvider);
        host.selectOption(R.id.share);
        assertEquals("Listening to Remote Tone http://localhost:8000/track.wav",
            shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        host.selectContextItem(1, R.string.audio_context_menu_share);
        assertEquals("Listening to Second Tone", shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void setsATrackAsTheNotificationSound() throws Exception {
        launch();
        assertTrue(host.selectContextItem(0, R.string.audio_context_menu_notification_sound));
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_NOTIFICATION));
    }

    @Test
    public void refusesALiveStreamMissingStorageAndARingtoneWithoutPhone() throws Exception {
        launch();
        host.selectContextItem(3, R.string.audio_context_menu_alarm_sound);
        assertEquals(screen.getString(R.string.unable_to_set_live_stream, screen.getString(R.string.alarm_sound)),
            ShadowToast.getTextOfLatestToast());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_ALARM));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        host.selectContextItem(1, R.string.audio_context_menu_ringtone);
        assertEquals(screen.getString(R.string.unable_to_set_no_external_storage, screen.getString(R.string.ringtone)),
            ShadowToast.getTextOfLatestToast());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_RINGTONE));
        shadowOf(screen.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        assertFalse(host.selectContextItem(1, R.string.audio_context_menu_ringtone));
    }

    @Test
    public void trackInfoShowsAssetTagsUrlTagsAndTheStreamStatus() throws Exception {
        launch();
        DataSource asset = AudioServiceTestHelper.dataSource(host.app, screen.playlist, screen.playlist.getItem(1));
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tone Maker");
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_YEAR, "2016");
        host.selectContextItem(1, R.string.audio_context_menu_track_info);
        assertEquals("Second Tone", dialogText(R.id.title_text).getText().toString());
        assertEquals("Tone Maker", dialogText(R.id.artist_text).getText().toString());
        assertEquals("2016", dialogText(R.id.year_text).getText().toString());
        assertEquals(View.GONE, dialogText(R.id.album_text).getVisibility());
        assertEquals("A second bundled tone.", dialogText(R.id.description_text).getText().toString());
        closeInfo();
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("http://localhost:8000/track.wav"),
            MediaMetadataRetriever.METADATA_KEY_ALBUM, "Remote Album");
        host.selectContextItem(2, R.string.audio_context_menu_track_info);
        assertEquals("Remote Album", dialogText(R.id.album_text).getText().toString());
        closeInfo();
        host.selectContextItem(3, R.string.audio_context_menu_track_info);
        assertEquals("Live Stream\n\nTone Stream", dialogText(R.id.title_text).getText().toString());
        assertTrue(dialogText(R.id.shoutcast_text).getText().toString().startsWith("The stream is online."));
    }

    @Test
    public void failedLookupsShowTheTitleAloneAndADeadStreamIsNotAskedAgain() throws Exception {
        launch();
        AtomicInteger requests = new AtomicInteger();
        HttpServer refusing = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        refusing.createContext("/", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        refusing.start();
        try {
            stopAndComeBack(() -> {
                try {
                    File saved = screen.getFileStreamPath("Audio91944_playlist.json");
                    String json = new String(Files.readAllBytes(saved.toPath()), "UTF-8");
                    Files.write(saved.toPath(), json.replace("tone_a.wav", "gone.wav")
                        .replace("localhost:8000", "localhost:" + refusing.getAddress().getPort()).getBytes("UTF-8"));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
            host.selectContextItem(0, R.string.audio_context_menu_track_info);
            assertEquals("First Tone", dialogText(R.id.title_text).getText().toString());
            assertEquals(View.GONE, dialogText(R.id.artist_text).getVisibility());
            assertEquals("A tone bundled with the app.", dialogText(R.id.description_text).getText().toString());
            closeInfo();
            for (int attempt = 0; attempt < 2; attempt++) {
                host.selectContextItem(3, R.string.audio_context_menu_track_info);
                assertEquals("Live Stream", dialogText(R.id.title_text).getText().toString());
                assertEquals(View.GONE, dialogText(R.id.shoutcast_text).getVisibility());
                closeInfo();
            }
            assertEquals(1, requests.get());
        } finally {
            refusing.stop(0);
        }
    }

    @Test
    public void refreshExpandsWithItsSpinnerAndTheListIsSavedAndLoadedBack() throws Exception {
        launch();
        Menu menu = host.optionsMenu();
        screen.onOptionsItemSelected(menu.findItem(R.id.refresh));
        assertNotNull(menu.findItem(R.id.refresh).getActionView());
        host.settle();
        assertNull(menu.findItem(R.id.refresh).getActionView());
        assertEquals(5, screen.getListView().getCount());
        click(R.id.next);
        click(R.id.next);
        Playlist before = screen.playlist;
        stopAndComeBack(() -> assertEquals(PlaylistStatus.SAVED, Audio91944_PlaylistManager.getStatus(screen)));
        assertNotSame(before, screen.playlist);
        assertEquals(1, screen.playlist.getCurrentTrackIndex());
        assertEquals(5, screen.getListView().getCount());
    }

    @Test
    public void aboutItemShowsTheAboutDialog() throws Exception {
        launch();
        host.selectOption(R.id.about);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("About " + screen.getString(R.string.app_name), shadowOf((AlertDialog) about).getTitle());
    }

    @Test
    public void rotationKeepsTheListTheOpenInfoDialogAndTheTitle() throws Exception {
        launch();
        row(1);
        host.selectContextItem(2, R.string.audio_context_menu_track_info);
        RuntimeEnvironment.setQualifiers("+land");
        host.controller.recreate();
        host.settle();
        Audio91944 turned = host.activity();
        assertNotSame(screen, turned);
        assertEquals(5, turned.getListView().getCount());
        assertEquals("Second Tone", label(R.id.track_title));
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertSame(turned, info.getOwnerActivity());
        assertEquals("Remote Tone", dialogText(R.id.title_text).getText().toString());
        assertEquals("A tone fetched from the server.", dialogText(R.id.description_text).getText().toString());
    }

    @Test
    public void anotherScreensListInTheServiceIsLeftAlone() throws Exception {
        launch();
        Playlist other = new PlaylistExpander(screen).setFolder("Audio91945/playlist_521695_499528_91945")
            .setTracks(screen, R.array.Audio91945_track_files, R.array.Audio91945_track_titles,
                R.array.Audio91945_track_descriptions, R.array.Audio91945_track_types)
            .setActivityClassName("com.weldenia.saadlmjarred2016.Audio91945").build();
        AudioServiceTestHelper.registerTracks(host.app, other);
        stopAndComeBack(() -> {
            other.setCurrentTrackIndex(1);
            host.service.setPlaylist(other);
        });
        assertSame(other, host.service.getPlaylist());
        assertTrue(host.service.isStopped());
        assertFalse(screen.findViewById(R.id.seekbar).isEnabled());
        // Next moves only this list's cursor while the service holds another list.
        click(R.id.next);
        assertEquals(0, screen.playlist.getCurrentTrackIndex());
        assertEquals(1, other.getCurrentTrackIndex());
        assertTrue(host.service.isStopped());
    }
}
