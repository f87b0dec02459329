package com.weldenia.saadlmjarred2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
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

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Arrays;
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

/**
 * The jobs of screen Audio91946, run from the launcher as a user runs them. Its list is not
 * expandable: it is built from the arrays at once, with no refresh item and no saved file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreenHost.ManagedDialogs.class)
public class Audio91946Test {
    private ScreenHost<Audio91946> host;
    private Audio91946 a;

    private void open() throws Exception {
        host = new ScreenHost<>(Audio91946.class);
        a = host.activity();
    }

    private String text(int id) {
        return ((TextView) host.activity().findViewById(id)).getText().toString();
    }

    private void press(int id) throws Exception {
        a.findViewById(id).performClick();
        host.settle();
    }

    private void tap(int row) throws Exception {
        ListView list = a.getListView();
        list.performItemClick(list.getChildAt(row), row, row);
        host.settle();
    }

    private int shown(int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void ok() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    private static TextView info(int id) {
        return (TextView) ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** Stops the screen, hands the service this screen's list with these items, and comes back. */
    private void comeBackTo(Playlist list) throws Exception {
        host.controller.pause().stop();
        host.settle();
        host.service.setPlaylist(list);
        host.controller.restart().resume();
        host.settle();
    }

    @Test
    public void opensFromTheLauncherWithItsArraysListAndTheSavedModes() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.weldenia.saadlmjarred2016.AudioActivity", 0)
            .edit().putString("PLAYLIST_MODE", "SHUFFLE").putString("REPEAT_MODE", "ALL_TRACKS").commit();
        open();
        ListView list = a.getListView();
        assertEquals(4, list.getCount());
        assertEquals("First Tone", ((TextView) list.getChildAt(0).findViewById(R.id.row_title)).getText());
        assertEquals("Live Stream", ((AudioItem) list.getItemAtPosition(3)).getTitle());
        assertSame(a.playlist, host.service.getPlaylist());
        assertEquals(R.drawable.ic_indicator_shuffle_on, shown(R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_all, shown(R.id.indicator_repeat));
        assertEquals(R.drawable.audio91946_background_image, shown(R.id.background_image));
        assertEquals(View.VISIBLE, a.findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.pause).getVisibility());
        assertNull(host.optionsMenu().findItem(R.id.refresh));
        host.controller.pause().stop();
        host.settle();
        assertFalse(a.getFileStreamPath("Audio91946_playlist.json").exists());
    }

    @Test
    public void playsTheTappedRowAndItsControlsGoToTheService() throws Exception {
        open();
        press(R.id.next);
        assertEquals(0, a.playlist.getCurrentTrackIndex());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost:8000/track.wav"),
            new ShadowMediaPlayer.MediaInfo(5000, 0));
        tap(2);
        assertTrue(host.service.isPlaying());
        assertEquals("Remote Tone", text(R.id.track_title));
        assertEquals("0:05", text(R.id.time_total));
        assertEquals(View.VISIBLE, a.findViewById(R.id.pause).getVisibility());
        host.play(1500);
        assertTrue(((SeekBar) a.findViewById(R.id.seekbar)).getProgress() > 0);
        assertEquals("0:01", text(R.id.time_current));
        press(R.id.pause);
        assertTrue(host.service.isPaused());
        assertEquals(View.VISIBLE, a.findViewById(R.id.play).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.time_current).getVisibility());
        press(R.id.prev);
        assertEquals("Second Tone", text(R.id.track_title));
        assertEquals(View.VISIBLE, a.findViewById(R.id.time_current).getVisibility());
        host.selectOption(R.id.stop);
        assertTrue(host.service.isStopped());
        assertEquals(View.VISIBLE, a.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void draggingTheSeekBarMovesPlayback() throws Exception {
        open();
        tap(0);
        SeekBar bar = (SeekBar) a.findViewById(R.id.seekbar);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 600, true);
        host.settle();
        assertEquals(600, host.service.getCurrentPosition());
        assertEquals(600, bar.getProgress());
    }

    @Test
    public void indicatorsAndSubmenusSetShuffleAndRepeat() throws Exception {
        open();
        press(R.id.indicator_shuffle_box);
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        assertEquals(PlayMode.SHUFFLE, a.playlist.getPlaylistMode());
        assertEquals(R.drawable.ic_indicator_shuffle_on, shown(R.id.indicator_shuffle));
        press(R.id.indicator_repeat_box);
        press(R.id.indicator_repeat_box);
        assertEquals("Repeating all songs", ShadowToast.getTextOfLatestToast());
        assertEquals(RepeatMode.ALL_TRACKS, host.service.getRepeatMode());
        Menu menu = host.optionsMenu();
        assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
        assertTrue(menu.findItem(R.id.repeat_mode_all).isChecked());
        host.selectOption(R.id.repeat_mode_off);
        assertEquals(R.drawable.ic_indicator_repeat_off, shown(R.id.indicator_repeat));
        host.controller.recreate();
        host.settle();
        a = host.activity();
        assertEquals(PlayMode.SHUFFLE, a.playlist.getPlaylistMode());
        assertEquals(R.drawable.ic_indicator_shuffle_on, shown(R.id.indicator_shuffle));
        assertEquals(RepeatMode.OFF, a.playlist.getRepeatMode());
    }

    @Test
    public void sharesTheTrackLabel() throws Exception {
        open();
        tap(2);
        assertTrue(host.optionsMenu().findItem(R.id.share).getActionProvider() instanceof ShareActionProvider);
        host.selectOption(R.id.share);
        assertEquals("Listening to Remote Tone http://localhost:8000/track.wav",
            shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        host.selectContextItem(0, R.string.audio_context_menu_share);
        assertEquals("Listening to First Tone", shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void setsATrackAsTheAlarmSound() throws Exception {
        open();
        assertTrue(host.selectContextItem(1, R.string.audio_context_menu_alarm_sound));
        assertTrue(RingtoneManager.getActualDefaultRingtoneUri(a, RingtoneManager.TYPE_ALARM) != null);
    }

    @Test
    public void refusesALiveStreamNoStorageAndARingtoneWithoutAPhone() throws Exception {
        open();
        host.selectContextItem(3, R.string.audio_context_menu_ringtone);
        assertEquals(a.getString(R.string.unable_to_set_live_stream, a.getString(R.string.ringtone)),
            ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        host.selectContextItem(0, R.string.audio_context_menu_notification_sound);
        assertEquals(a.getString(R.string.unable_to_set_no_external_storage, a.getString(R.string.notification_sound)),
            ShadowToast.getTextOfLatestToast());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(a, RingtoneManager.TYPE_RINGTONE));
        shadowOf(a.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        assertFalse(host.selectContextItem(0, R.string.audio_context_menu_ringtone));
    }

    @Test
    public void showsTagsOrTheStreamStatusAsTrackInfo() throws Exception {
        open();
        DataSource tone = AudioServiceTestHelper.dataSource(host.app, a.playlist, a.playlist.getItem(0));
        ShadowMediaMetadataRetriever.addMetadata(tone, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tone Maker");
        ShadowMediaMetadataRetriever.addMetadata(tone, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tones");
        ShadowMediaMetadataRetriever.addMetadata(tone, MediaMetadataRetriever.METADATA_KEY_YEAR, "2016");
        host.selectContextItem(0, R.string.audio_context_menu_track_info);
        assertEquals("First Tone", info(R.id.title_text).getText().toString());
        assertEquals("Tone Maker", info(R.id.artist_text).getText().toString());
        assertEquals("Tones", info(R.id.album_text).getText().toString());
        assertEquals("2016", info(R.id.year_text).getText().toString());
        assertEquals("A tone bundled with the app.", info(R.id.description_text).getText().toString());
        ok();
        host.selectContextItem(3, R.string.audio_context_menu_track_info);
        assertEquals("Live Stream\n\nTone Stream", info(R.id.title_text).getText().toString());
        assertTrue(info(R.id.shoutcast_text).getText().toString().startsWith("The stream is online."));
    }

    @Test
    public void failedLookupsShowTitleAndDescriptionAndAStreamIsNotAskedAgain() throws Exception {
        open();
        AtomicInteger asked = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            asked.incrementAndGet();
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        try {
            String stream = "http://localhost:" + server.getAddress().getPort() + "/stream";
            comeBackTo(new PlaylistExpander(a.playlist.getId(), a.playlist.getName()).withItems(Arrays.asList(
                new AudioItem("missing.wav", "Second Tone", "A second bundled tone.", TrackType.ASSET, null, null, null),
                new AudioItem(stream, "Live Stream", "", TrackType.STREAM, null, null, null))).build());
            host.selectContextItem(0, R.string.audio_context_menu_track_info);
            assertEquals("Second Tone", info(R.id.title_text).getText().toString());
            assertEquals("A second bundled tone.", info(R.id.description_text).getText().toString());
            ok();
            for (int i = 1; i <= 2; i++) {
                host.selectContextItem(1, R.string.audio_context_menu_track_info);
                assertEquals("Live Stream", info(R.id.title_text).getText().toString());
                assertEquals(View.GONE, info(R.id.shoutcast_text).getVisibility());
                assertEquals(1, asked.get());
                ok();
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aboutShowsTheAboutDialog() throws Exception {
        open();
        host.selectOption(R.id.about);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("About " + a.getString(R.string.app_name), shadowOf((AlertDialog) about).getTitle());
    }

    @Test
    public void rotatingKeepsTheListTheOpenInfoDialogTheTitleAndOneBinding() throws Exception {
        open();
        tap(0);
        tap(1);
        host.selectContextItem(1, R.string.audio_context_menu_track_info);
        RuntimeEnvironment.setQualifiers("+land");
        host.controller.recreate();
        host.settle();
        Audio91946 turned = host.activity();
        assertNotSame(a, turned);
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, turned.getResources().getConfiguration().orientation);
        assertEquals(4, turned.getListView().getCount());
        assertEquals("Second Tone", text(R.id.track_title));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertSame(turned, ShadowDialog.getLatestDialog().getOwnerActivity());
        assertEquals("Second Tone", info(R.id.title_text).getText().toString());
        assertEquals(1, shadowOf(host.app).getBoundServiceConnections().size());
    }

    @Test
    public void comingBackWhileTheServiceHoldsAnotherScreensListLeavesThatListAlone() throws Exception {
        open();
        Playlist other = new PlaylistExpander(a).setFolder("Audio91942/playlist_521695_499528_91942")
            .setTracks(a, R.array.Audio91942_track_files, R.array.Audio91942_track_titles,
                R.array.Audio91942_track_descriptions, R.array.Audio91942_track_types)
            .setActivityClassName("com.weldenia.saadlmjarred2016.Audio91942").build();
        AudioServiceTestHelper.registerTracks(host.app, other);
        other.setCurrentTrackIndex(0);
        comeBackTo(other);
        assertSame(other, host.service.getPlaylist());
        assertTrue(host.service.isStopped());
        assertNotSame(other, a.playlist);
    }
}
