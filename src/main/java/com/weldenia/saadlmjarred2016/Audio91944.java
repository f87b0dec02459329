/*
 * A list screen for one bundled audio playlist. It shows the tracks, drives an AudioService
 * through start intents for play, pause, stop, previous and next, and mirrors the service in a
 * seek bar, clock and title. Per-track context actions cover ringtone, share, info, cache and
 * download. The playlist is either built directly from resource arrays or, when expandable, loaded
 * and expanded by Audio91944_PlaylistManager, whose results come back through
 * Audio91944$PlaylistManagerReceiver. onStart binds the service and registers the three receivers,
 * and onStop saves, unbinds and unregisters them, so service and receiver effects reach the screen
 * only between those calls. Shuffle and repeat modes are kept in shared preferences and copied
 * onto both the screen's and the service's playlist.
 */
package com.weldenia.saadlmjarred2016;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio91944 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Static, so every instance shares it. It is only used to pick the action bar style in
     * onCreate.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * The display rotation read at the end of onCreate. It stays -1 if no default display is
     * returned.
     */
    private int rotation = -1;
    /**
     * -1 means not yet resolved. onCreate fills it from AppUtils.getThemeId only while it is still
     * -1.
     */
    int theme = -1;
    /**
     * The list scroll state taken from the saved bundle. onResume applies it once and then clears
     * it.
     */
    private Parcelable listState;
    /**
     * The refresh action bar item. It is null before the options menu is built and whenever the
     * refresh action was removed.
     */
    private MenuItem refreshItem;
    /**
     * Set when the spinner is requested before refreshItem exists, so onCreateOptionsMenu can show
     * it once the item is created.
     */
    private boolean progressPending;
    /**
     * Decides whether the options menu keeps the refresh item. Outside saved state, it is only set
     * true for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * Whether the playlist comes from the playlist manager rather than being built directly. It
     * drives saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Added to list positions to get playlist indices and subtracted to go back. Nothing in this
     * class assigns it, so it stays 0 and rows equal indices.
     */
    private int indexOffset;
    /**
     * The playlist this screen shows. It can differ from the service's playlist, and
     * isPlayingPlaylist compares the two.
     */
    Playlist playlist;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Re-read from preferences in each onStart.
     */
    private StreamType streamType = StreamType.STREAM;
    /**
     * One Toast is reused, so quick successive messages replace each other's text.
     */
    private Toast toast = null;
    /**
     * Package-visible so the service connection can set it. onStop clears it together with
     * bindRequested.
     */
    boolean serviceBound = false;
    /**
     * Set as soon as a bind is asked for, so onStart and playTrack do not bind a second time while
     * a bind is still pending.
     */
    private boolean bindRequested = false;
    boolean cacheServiceBound;
    /**
     * Which context menu and share actions are offered.
     */
    private boolean ringtoneEnabled = true;
    /**
     * Group 2 of the context menu is offered and acted on only while this is true.
     */
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    /**
     * Governs the action bar share provider. shareEnabled governs the per-track share item.
     */
    private boolean shareActionEnabled = true;
    /**
     * The last text passed to setTrackTitle. It is saved and restored as StatusText, and the
     * receiver compares it with the no_track string.
     */
    String statusText;

    /**
     * Set by the service connection. It is null until the service is bound and again after
     * onDestroy, so almost every use is guarded.
     */
    AudioService audioService;
    AudioCacheService cacheService;

    boolean showTimeOnBlink = false;

    /**
     * The same connection object is used for every bind and unbind, which the framework needs to
     * match them.
     */
    private ServiceConnection trackConnection = new PlaybackServiceConnection(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection2(this);
    private Audio91944$AudioServiceReceiver serviceReceiver;
    private Audio91944$SetRingtoneReceiver ringtoneReceiver;
    private Audio91944$PlaylistManagerReceiver playlistReceiver;

    /**
     * Drives the blinking clock while playback is paused. startTimeBlinking starts it and
     * stopTimeBlinking stops it.
     */
    ProgressTimer progressTimer = new ProgressTimer(new ProgressBlinkRunnable(this));
    /**
     * Created along with the activity, so it belongs to the main thread's looper. Runnables that
     * finish an info load are posted through it.
     */
    private final Handler handler = new Handler();
    /**
     * updateSeekBar posts it to the seek bar one second ahead while the service is playing.
     */
    Runnable seekUpdater = new ProgressUpdateRunnable3(this);

    /**
     * The item whose info is being fetched. It is saved as GettingTrackInfo, so a recreated
     * activity starts the same load again.
     */
    AudioItem pendingItem;
    /**
     * The info load in progress. onDestroy cancels it, and it is cleared when the result is posted
     * or the load fails to start.
     */
    AsyncWorker infoTask;
    /**
     * differsFromLastBad7Html compares against this. It is saved and restored under "LastBad7Html".
     */
    volatile String lastBad7Html;
    /**
     * Cancelled and cleared in onStop.
     */
    private TrackCacheTask cacheSyncTask;
    CacheStore cacheStore;

    /**
     * Set by onRetainNonConfigurationInstance and cleared in every onPause.
     */
    private boolean retainingConfig;

    /**
     * Whether the track info dialog is up. It is saved so a recreated activity refills the dialog
     * from the restored fields.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The vertical scroll of the description. It is read from the scroll view on save and read
     * back in onCreate, with 0 as the default.
     */
    int trackInfoScrollY;
    /**
     * When set, the next refreshList that has a playlist and a service starts track 0 under
     * certain conditions. onCreate always clears it.
     */
    boolean needsRefresh;

    /**
     * Static, so all instances share it. Nothing in this class changes it from true.
     */
    private static boolean autoPlayEnabled = true;

    /**
     * Builds the share text for one item. Example: title "Song", artist "A", empty album and year
     * "2001" give "Song (A, 2001)". If the item shares its URI, a space and the URI follow. With no
     * title the URI alone is used, or an empty string; a null item also yields the empty string.
     * The result always goes through the listening_to format.
     */
    private String buildListeningText(AudioItem item) {
        String shareText = "";
        if (item != null) {
            shareText = item.getTitle();
            if (shareText != null && shareText.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    shareText = shareText + " (";
                    if (hasArtist) {
                        shareText = shareText + artist;
                        if (hasAlbum) {
                            shareText = shareText + ", " + album;
                        }
                        if (hasYear) {
                            shareText = shareText + ", " + year;
                        }
                    } else if (hasAlbum) {
                        shareText = shareText + album;
                        if (hasYear) {
                            shareText = shareText + ", " + year;
                        }
                    } else if (hasYear) {
                        shareText = shareText + year;
                    }
                    shareText = shareText + ")";
                }
                if (item.shouldShareUri()) {
                    if (shareText.length() > 0) {
                        shareText = shareText + " ";
                    }
                    shareText = shareText + item.getUri();
                }
            } else {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    shareText = item.getUri();
                } else {
                    shareText = "";
                }
            }
        }
        // Even an empty shareText goes through the listening_to format string.
        return getString(R.string.listening_to, shareText);
    }

    /**
     * Checks the request and then hands the item, its folder and the sound type to
     * SetRingtoneService, whose result comes back to Audio91944$SetRingtoneReceiver. Each failed
     * check shows a long toast instead. type must be one of the three RingtoneManager constants,
     * or getTypeLabel throws on the paths that build a label.
     */
    private void setAsRingtoneType(int trackIndex, int type) {
        String status = Environment.getExternalStorageState();
        // Storage is checked first, so a missing mount shows its toast even when the playlist or
        // index is also bad.
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            if (playlist != null) {
                AudioItem item = null;
                // An index outside the playlist leaves item null, which shows the
                // could-not-get-item toast.
                if (playlist.isValidTrackIndex(trackIndex)) {
                    item = playlist.getItem(trackIndex);
                }
                if (item != null) {
                    // Live streams are refused for all three sound types.
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getTypeLabel(type)), Toast.LENGTH_LONG).show();
                    } else if (!hasCellularPhone() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.weldenia.saadlmjarred2016.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.weldenia.saadlmjarred2016.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.weldenia.saadlmjarred2016.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks Audio91944_PlaylistManager to load the saved playlist file, passing maxAge through as
     * MAX_AGE_MILLISECS. onCreate passes 0 when it is restoring the info dialog. The answer comes
     * back to the playlist receiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.weldenia.saadlmjarred2016.Audio91944.PlaylistManager.action.LOAD", null,
                this, Audio91944_PlaylistManager.class);
        intent.putExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.FILENAME",
                "Audio91944" + "_playlist.json");
        intent.putExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps in the current playlist. It
     * then restores the scroll position that savePosition stored. A null list makes the whole
     * method do nothing.
     */
    void refreshList(ListView list) {
        if (list != null) {
            PlaylistAdapter adapter;
            if (getListAdapter() == null) {
                adapter = new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio91944);
                setListAdapter(adapter);
            } else {
                // The cast assumes the only adapter ever set is the PlaylistAdapter created above.
                adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // Defaults of 0 and 0 scroll to the top on the first run.
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // needsRefresh is cleared only here and only when all three values exist. While the
            // playlist or service is still missing it stays set, so a later call can act on it.
            if (needsRefresh && playlist != null && audioService != null) {
                boolean currentIsPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // Track 0 starts if the service is stopped, or active on a different playlist. A
                // service already busy with this playlist is left alone.
                if (audioService.isStopped() || (audioService.isActive() && !currentIsPlaylist)) {
                    playTrack(0);
                }
                needsRefresh = false;
            }
        }
    }

    /**
     * Fills the track info fields for a stream from its metadata.
     */
    void setTrackInfo(AudioItem item, LoadedTrack data) {
        // The check against LoadedTrack.empty() uses reference comparison.
        if (data != null && data != LoadedTrack.empty()) {
            String newline = System.getProperty("line.separator");
            // A stream title goes under the item title after a blank line. For example, "Radio"
            // and "Song" become "Radio", an empty line, then "Song".
            if (data.getStreamTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline + data.getStreamTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Builds five lines: online or offline from a non-zero server status, then current and
            // unique listeners, peak listeners, maximum listeners and bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(data.getServerStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(data.getCurrentListeners()),
                            Integer.valueOf(data.getUniqueListeners()))).append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(data.getPeakListeners()))).append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(data.getMaxListeners()))).append(newline)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(data.getBitrate()))).toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Streams get no artist, album or year here, so onPrepareDialog hides those rows.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Clears the task and the pending item first, so a save after this point no longer restarts
     * the load. It then hands the item and its data to the main thread through the handler.
     */
    void postTrackInfo(AudioItem item, LoadedTrack data) {
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new PlayTrackRunnable3(this, item, data));
        }
    }

    /**
     * SEQUENTIAL and any unlisted mode show the off icon. Only SHUFFLE shows the on icon.
     */
    private void updateShuffleIndicator(PlayMode mode) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            switch (mode) {
                case SEQUENTIAL:
                    imageView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    imageView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Change playlist mode and notify active playlist.
     */
    private void setPlaylistMode(PlayMode mode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
            // Choosing SHUFFLE reshuffles the screen's playlist every time, even when it was
            // already in shuffle mode.
            if (mode == PlayMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
            if (mode == PlayMode.SHUFFLE) {
                if (playlist != null) {
                    // The service copy is shuffled only when its order differs from the screen's.
                    // When both already share an order, as when they are one playlist that was
                    // just shuffled above, it is left alone.
                    if (!servicePlaylist.hasSameOrder(playlist)) {
                        servicePlaylist.shuffle();
                    }
                } else {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        // The mode is stored by enum name under PLAYLIST_MODE in the shared AudioActivity
        // preferences, which getPlaylistMode reads first.
        SharedPreferences prefs = getSharedPreferences(
                "com.weldenia.saadlmjarred2016.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously before returning, so a following getPlaylistMode
                // sees the new value.
                editor.commit();
            }
        }
        // A null or empty message, as the options menu passes, shows no toast.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * OFF and any unlisted mode show the off icon. ONE_TRACK and ALL_TRACKS each have their own
     * icon.
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            switch (mode) {
                case OFF:
                    imageView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    imageView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Change repeat mode and notify active playlist.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        // Unlike play mode, repeat mode is set on the service itself rather than on the service's
        // playlist.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences prefs = getSharedPreferences(
                "com.weldenia.saadlmjarred2016.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // This is stored in the same preferences file as the play mode, under REPEAT_MODE,
                // which getRepeatMode reads first.
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Redraws both icons from the stored modes, so they follow the preferences rather than the
     * playlist's own fields.
     */
    void updateModeIndicators() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Exactly one of play and pause is made visible when both buttons exist. Pause is shown only
     * when playing is true and this screen's playlist is the service's; otherwise play is shown.
     * Each button is looked up once and then cached.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean show = playing && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (show) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (show) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only if a cache service is bound, the URI is nonempty, and the file at the cache
     * service's path for it exists on disk.
     */
    boolean isCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getPath(uri)).exists();
    }

    /**
     * Null never counts as new. Any other value counts unless it equals lastBad7Html.
     */
    boolean differsFromLastBad7Html(String uri) {
        return uri != null && !uri.equals(lastBad7Html);
    }

    /**
     * The Toast is created with empty text on first use and reused afterwards. Null and empty
     * messages are ignored.
     */
    private void showToast(String msg) {
        if (msg == null) {
            return ;
        }
        if (msg.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * Maps the three RingtoneManager types to their labels. Any other value throws
     * IllegalArgumentException.
     */
    private String getTypeLabel(int type) {
        String label;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                label = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                label = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return label;
    }

    /**
     * Plays the row at position. It marks the row current, hands the screen's playlist to the
     * service, turns autoplay off, and starts the service with the play action and TRACK_INDEX.
     * position serves as both the playlist index and the adapter row, which agree while
     * indexOffset is 0.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentTrackIndex(position);
        }
        // A list adapter must already be set. The item is read from it, not from the playlist.
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
        if (audioItem != null) {
            // Without a bound service nothing is sent, although the playlist's current index has
            // already moved.
            if (audioService != null) {
                audioService.setPlaylist(this.playlist);
                audioService.refreshPlaylist();
                audioService.setAutoPlay(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.weldenia.saadlmjarred2016.extra.TRACK_INDEX", position);
                startService(intent);
                // Clearing trackTitleView makes the next updateSeekBar rewrite the title from the
                // service, and setTrackTitle then finds the view again.
                this.trackTitleView = null;
                // If no binding exists yet, the start intent is also used to bind. bindRequested
                // keeps onStart from binding again.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, trackConnection, Context.BIND_AUTO_CREATE);
                } else {
                    this.updateSeekBar();
                }
            }
        }
    }

    /**
     * Hands a loaded playlist to the service, keeping the service's current track selected.
     */
    void applyPlaylist(Playlist playlist) {
        if (audioService != null && playlist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            // When the service has no playlist, the new one is handed over with its own index and
            // state.
            if (servicePlaylist != null) {
                Playlist.ensureInitialized();
                // This compares with the screen's playlist field. When the service holds that very
                // object, only the player state is copied.
                if (!servicePlaylist.isSameInstance(this.playlist)) {
                    // If the service holds a different playlist, the method returns without
                    // replacing it.
                    if (!servicePlaylist.isSamePlaylist(playlist)) {
                        return;
                    }
                    // The service's index is used only if it points at the item the service is
                    // actually playing. Otherwise the item is looked up in the new playlist, first
                    // as an item, then by URI, and -1 means no match. For example, a stale index 2
                    // with the playing item at position 4 of the new list gives 4.
                    int index = servicePlaylist.getCurrentTrackIndex();
                    if (index == -1
                            || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = playlist.indexOf(item);
                            if (index == -1) {
                                index = playlist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves the new playlist's current track
                    // unchanged.
                    if (playlist.isValidTrackIndex(index)) {
                        playlist.setCurrentTrackIndex(index);
                    }
                }
                // The service's player state is copied so that rows in the new playlist can
                // reflect playing or paused.
                playlist.setPlayerState(audioService.getPlayerState());
            }
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Forces the clock visible after stopping, in case the blink left it hidden. Nothing happens
     * until currentTimeView has been found.
     */
    void stopTimeBlinking() {
        if (progressTimer != null && currentTimeView != null) {
            progressTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Nothing else is checked, so this can start blinking even before currentTimeView has been
     * looked up.
     */
    void startTimeBlinking() {
        if (progressTimer != null) {
            progressTimer.start();
        }
    }

    /**
     * Also used when the service stops. The bar is found lazily, and the clock text is reset even
     * when no bar exists.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Routes the control buttons. Play, pause and stop only send intents to a bound service.
     * Previous and next go to the service only when it is playing this playlist; otherwise they
     * move the screen's current track without playing. The shuffle box toggles between SEQUENTIAL
     * and SHUFFLE, and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each with
     * a toast.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(this.playlist);
                    audioService.refreshPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    // Player type 0 is always sent from this button.
                    int playerType = 0;
                    int index = 0;
                    if (playlist != null) {
                        // Plays the playlist's current track, which previous and next may have
                        // moved while the service was on another playlist. Without a playlist,
                        // index 0 is sent.
                        index = playlist.getCurrentTrackIndex();
                    }
                    intent.putExtra("com.weldenia.saadlmjarred2016.extra.TRACK_INDEX", index);
                    intent.putExtra("com.weldenia.saadlmjarred2016.extra.PLAYER_TYPE", playerType);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // isPlayingPlaylist is true only with a non-null audioService, so the calls below
                // cannot hit a null service.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                } else if (this.playlist != null) {
                    // Only the screen's marker moves here; nothing is played, and the redraw shows
                    // the new current row.
                    this.playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                } else if (this.playlist != null) {
                    this.playlist.moveToNext(NextTrigger.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                PlayMode playlistMode = this.getPlaylistMode();
                // Any mode other than SEQUENTIAL counts as on, so the next click turns shuffle
                // off.
                if (playlistMode == PlayMode.SEQUENTIAL) {
                    String message = getString(R.string.audio_shuffle_is_on);
                    setPlaylistMode(PlayMode.SHUFFLE, message);
                } else {
                    String message = getString(R.string.audio_shuffle_is_off);
                    setPlaylistMode(PlayMode.SEQUENTIAL, message);
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        String message = getString(R.string.repeating_current_song);
                        setRepeatMode(RepeatMode.ONE_TRACK, message);
                        break;
                    case ONE_TRACK:
                        message = getString(R.string.repeating_all_songs);
                        setRepeatMode(RepeatMode.ALL_TRACKS, message);
                        break;
                    case ALL_TRACKS:
                        message = getString(R.string.repeat_is_off);
                        setRepeatMode(RepeatMode.OFF, message);
                        break;
                }
            }
        }
    }

    /**
     * Item ids carry the list position and group ids select the action. The position plus
     * indexOffset is the playlist index. A group whose action is skipped, by a disabled flag or a
     * missing playlist or service, still counts as handled. Groups with no case go to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        int index = item.getItemId();
        // Items with NO_ID skip every group and go to the superclass.
        if (index != View.NO_ID) {
            index += this.indexOffset;
            switch (item.getGroupId()) {
                case 1:
                    // The enable flags are checked again here as well as when the menu is built.
                    if (ringtoneEnabled) {
                        setAsRingtoneType(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setAsRingtoneType(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setAsRingtoneType(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem shareItem = this.playlist.getItem(index);
                            if (shareItem != null) {
                                String message = buildListeningText(shareItem);
                                // An empty share text falls back to listening_to with the app
                                // name.
                                if (message.length() == 0) {
                                    message = getString(R.string.listening_to,
                                            AppUtils.getAppName(this, this.theme));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, message);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                    .show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem infoItem = this.playlist.getItem(index);
                        if (infoItem != null) {
                            infoItem.getTrackType().isLiveStream();
                            // pendingItem feeds onPrepareDialog for dialog 3, the progress dialog,
                            // which starts the info load for this item.
                            this.pendingItem = infoItem;
                            this.showDialog(3);
                        }
                    }
                    break;
                case 13:
                    if (playlist != null && cacheService != null) {
                        AudioItem cancelItem = this.playlist.getItem(index);
                        if (cancelItem != null) {
                            // A cancel needs a bound cache service. Without one, nothing is sent.
                            cacheService.cancelDownload(cancelItem.getUri());
                        }
                    }
                    break;
                case 14:
                    // Groups 14 and 15 both play the chosen track.
                    this.playTrack(index);
                    break;
                case 15:
                    playTrack(index);
                    break;
                case 16:
                    if (audioService != null) {
                        if (playlist != null) {
                            boolean currentIsPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                            // Only acts on the current track
                            if (currentIsPlaylist && playlist.isCurrentTrack(index)) {
                                // Pause and stop act only when this playlist is the service's and
                                // the chosen track is its current one. They refresh the service
                                // playlist and turn autoplay off before sending the action.
                                audioService.refreshPlaylist();
                                audioService.setAutoPlay(false);
                                Intent intent = new Intent(audioService.getPauseAction(), null,
                                        this, audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 17:
                    if (audioService != null) {
                        if (playlist != null) {
                            boolean currentIsPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                            // Only acts on the current track
                            if (currentIsPlaylist && playlist.isCurrentTrack(index)) {
                                audioService.refreshPlaylist();
                                audioService.setAutoPlay(false);
                                Intent intent = new Intent(audioService.getStopAction(), null,
                                        this, audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 18:
                    if (audioService != null) {
                        if (playlist != null) {
                            boolean currentIsPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                            // The current track is also rewound in the service
                            boolean listChanged = false;
                            if (currentIsPlaylist && playlist.isCurrentTrack(index)) {
                                audioService.refreshPlaylist();
                                audioService.setAutoPlay(false);
                                // Rewinds the playing track to 0. The cached size is also reset to
                                // 0 whenever a cache service is bound.
                                audioService.seekTo(0);
                                if (cacheService != null) {
                                    cacheService.setSize(playlist.getTrackUri(index), 0);
                                }
                                listChanged = true;
                            } else if (cacheService != null) {
                                cacheService.setSize(playlist.getTrackUri(index), 0);
                                listChanged = true;
                            }
                            // The list is redrawn only if something was actually reset.
                            if (listChanged) {
                                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem deleteItem = this.playlist.getItem(index);
                        if (deleteItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteItem(deleteItem.getUri());
                            } else {
                                Intent intent = new Intent("com.weldenia.saadlmjarred2016.AudioCache.action.DELETE",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.weldenia.saadlmjarred2016.extra.FROM_URI", deleteItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem downloadItem = this.playlist.getItem(index);
                        if (downloadItem != null) {
                            // Downloads only cacheable, non-live items. The call and the intent
                            // both carry autoplay false here, whereas group 11 sends true and is
                            // otherwise the same.
                            if (downloadItem.isCacheable()) {
                                if (!downloadItem.getTrackType().isLiveStream()) {
                                    if (cacheService != null) {
                                        cacheService.requestDownload(downloadItem.getUri(), false, false);
                                    } else {
                                        Intent intent = new Intent(
                                                "com.weldenia.saadlmjarred2016.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(),
                                                AudioCacheService.class);
                                        intent.putExtra("com.weldenia.saadlmjarred2016.extra.FROM_URI",
                                                downloadItem.getUri());
                                        intent.putExtra("com.weldenia.saadlmjarred2016.extra.AUTOPLAY", false);
                                        startService(intent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem downloadAndPlayItem = this.playlist.getItem(index);
                        if (downloadAndPlayItem != null) {
                            if (downloadAndPlayItem.isCacheable()) {
                                if (!downloadAndPlayItem.getTrackType().isLiveStream()) {
                                    if (cacheService != null) {
                                        cacheService.requestDownload(downloadAndPlayItem.getUri(), false, true);
                                    } else {
                                        Intent intent = new Intent(
                                                "com.weldenia.saadlmjarred2016.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(),
                                                AudioCacheService.class);
                                        intent.putExtra("com.weldenia.saadlmjarred2016.extra.FROM_URI",
                                                downloadAndPlayItem.getUri());
                                        intent.putExtra("com.weldenia.saadlmjarred2016.extra.AUTOPLAY", true);
                                        startService(intent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            handled = true;
        }
        // handled is false here only when the item id was NO_ID.
        return (handled ? handled : super.onContextItemSelected(item));
    }

    /**
     * Inflates the controls and wires the click handlers and theme, then restores the info dialog
     * state. It then either builds the playlist from resource arrays or, for an expandable
     * playlist, asks the manager to load it. A load or expansion that is already running gets no
     * new request; only its spinner is shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            // An inflated id of NO_ID lets the inflated layout keep its own id.
            controlsStub.setLayoutResource(R.layout.music_controls);
            controlsStub.setInflatedId(View.NO_ID);
            View controlsView = controlsStub.inflate();
            if (controlsView != null) {
                TextView titleView = (TextView) controlsView.findViewById(R.id.track_title);
                if (titleView != null) {
                    // parseColor throws IllegalArgumentException for a bad color string, and the
                    // title then keeps its layout color.
                    try {
                        titleView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            } else {
                controlsStub.setVisibility(View.GONE);
            }
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }
        // Only -1 triggers a lookup, so a theme that is already set is kept.
        if (theme == -1) {
            theme = AppUtils.getThemeId(this);
        }
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            // This is the only use of the shared themeHelper.
            AppUtils.setupActionBar(bar, false, themeHelper.getStyle(this, "classic"));
            AppUtils.applyTheme(this, bar, theme);
        }
        ListView list = getListView();
        // The context menu is registered on the list, so onCreateContextMenu can cast its info to
        // AdapterContextMenuInfo.
        registerForContextMenu(list);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadBackground(backgroundImage, getResources(),
                    R.drawable.audio91944_background_image);
        }
        boolean restoring = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBad7Html = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // restoring is true when an info load was in progress or the info dialog was open.
            restoring = pendingItem != null ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The saved status text goes back into the title at once, before any service is bound.
            if (statusText != null) {
                this.setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Cleared on every create, so a refresh request never carries over into a new instance.
        needsRefresh = false;
        // While the manager is busy, no new request is made; the registered receiver handles
        // whatever it broadcasts.
        if (Audio91944_PlaylistManager.isLoadingOrExpanding(this) == false) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio91944_track_types, R.array.Audio91944_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // The maximum age is PLAYLIST_MAX_AGE_MILLISECS normally and 0 when the info
                // dialog is being restored.
                loadPlaylist(!showingTrackInfo && !restoring ? Audio91944_PlaylistManager.PLAYLIST_MAX_AGE_MILLISECS : 0L);
            } else {
                // A playlist that is not expandable is built at once from the four resource arrays
                // and the bundled folder, and shown straight away.
                playlist = new PlaylistExpander(this)
                        .setFolder("Audio91944/playlist_521695_499528_91944")
                        .setTracks(this,
                                R.array.Audio91944_track_files, R.array.Audio91944_track_titles,
                                R.array.Audio91944_track_descriptions,
                                R.array.Audio91944_track_types)
                        .setAutoSave(AutoSaveMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setActivityClassName(getClass().getName())
                        .build();
                refreshList(list);
            }
        } else {
            // On a fresh start the refresh flags are recomputed. After recreation, the restored
            // values stand.
            if (savedInstanceState == null) {
                needRefreshAction = Playlist.isExpandable(this,
                        R.array.Audio91944_track_types, R.array.Audio91944_track_files);
                playlistExpandable = needRefreshAction;
            }
            // Only an expansion shows the spinner. A plain load in progress does not.
            if (Audio91944_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // The volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.attach(this, (LinearLayout) findViewById(R.id.contentLayout));

        UiHelper.init(this);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            // Read once here and not updated afterwards.
            rotation = display.getRotation();
        }
    }

    /**
     * Offers the actions for one row. Info comes first when the item exists, then ringtone (only
     * with a phone radio), notification, alarm and share, each behind its flag. The item id is the
     * raw list position, and onContextItemSelected adds indexOffset again. An invalid index or a
     * missing playlist leaves the menu empty.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // The cast relies on the menu having been opened on the list registered in onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + indexOffset;
        if (playlist != null) {
            if (playlist.isValidTrackIndex(position)) {
                AudioItem item = this.playlist.getItem(position);
                if (item != null) {
                    menu.setHeaderTitle(item.getTitle());
                    menu.add(6, info.position, Menu.NONE, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneEnabled && hasCellularPhone()) {
                    menu.add(1, info.position, Menu.NONE,
                            R.string.audio_context_menu_ringtone);
                }
                if (notificationEnabled) {
                    menu.add(2, info.position, Menu.NONE,
                            R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled) {
                    menu.add(3, info.position, Menu.NONE,
                            R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    menu.add(4, info.position, Menu.NONE,
                            R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * Dialog 0 is about, 2 is the track info view, and 3 is the indeterminate progress shown while
     * info loads. Other ids go to the superclass. trackInfoView is kept so that onPrepareDialog
     * and onSaveInstanceState can reach its children.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0:
                dialog = AboutDialogHelper.createAboutDialog(this);
                break;
            case 2:
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogClickListener(this))
                        .setOnCancelListener(new DialogCancelListener(this))
                        .create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog goes to LoadCancelListener with this activity.
                progressDialog.setOnCancelListener(new LoadCancelListener(this));
                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Builds the share provider and the default items. The provider's intent is made now, so its
     * text describes the track at the moment the menu is built.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareActionEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The default items are inflated after the share item, so they follow it in the menu.
        menuInflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only when needRefreshAction is set. A spinner requested before
        // the menu existed is shown now.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running info load and drops references to the service and the background image.
     * Unbinding and unregistering receivers happen in onStop, not here.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Negative indices are ignored. With indexOffset 0, the row position is the playlist index.
     */
    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        int index = position + indexOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(list, view, position, id);
    }

    /* Menu actions */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();
        switch (id) {
            // The shuffle items leave handled false, so AppUtils.handleOptionsItem and then the
            // superclass are still consulted.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlayMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlayMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // Repeat items count as handled only when a playlist exists. Without one, the mode
                // is not changed and the item falls through to AppUtils and the superclass.
                if (playlist != null) {
                    handled = true;
                    setRepeatMode(RepeatMode.OFF, null);
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    handled = true;
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    handled = true;
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
                break;
            case R.id.goto_current_track:
                // Scrolls to the current track's row, or says there is none.
                if (playlist != null && playlist.getCurrentTrackIndex() >= 0) {
                    // The row is the track index minus indexOffset. For example, track 7 with
                    // offset 0 selects row 7.
                    getListView().setSelection(playlist.getCurrentTrackIndex() - indexOffset);
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                // This item always counts as handled, even when only the toast was shown.
                handled = true;
                break;
            case R.id.share:
                // Builds a fresh intent, so it reflects the track playing now.
                startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before expanding, so refreshList can restore it
                // when the expanded playlist arrives.
                savePosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.stop:
                // Counts as handled even without a bound service, in which case nothing is sent.
                handled = true;
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(serviceIntent);
                }
                break;
        }
        // Unhandled items go to AppUtils.handleOptionsItem, then to the superclass. Anything handled
        // returns true.
        if (!handled && !AppUtils.handleOptionsItem(this, item)) {
            handled = super.onOptionsItemSelected(item);
        } else {
            handled = true;
        }
        return handled;
    }

    /**
     * Stores the scroll position and the current track state in activity preferences on every
     * pause, and clears retainingConfig.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        savePosition();
        retainingConfig = false;
    }

    /**
     * For dialog 2, each info section (artist, album, year, stream status, description) is shown
     * with its heading and divider when its text is nonempty and hidden otherwise. The title
     * always shows, with a placeholder when empty. For dialog 3, the info load for pendingItem
     * starts, chosen by track type.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Nothing is filled unless showingTrackInfo is set and the dialog view has been
            // created.
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View lineView = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    /* Make sure these are visible - they could have been GONE in the layout */
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    /* Make sure these are visible - they could have been GONE in the layout */
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    /* Make sure these are visible - they could have been GONE in the layout */
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    /* Make sure these are visible - they could have been GONE in the layout */
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    /* Make sure these are visible - they could have been GONE in the layout */
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted to the scroll view, so it runs on a later pass of the main
                            // thread after the views above have been updated.
                            scrollView.post(new ScrollToOffsetRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            AudioItem item = pendingItem;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    // Live streams load stream metadata unless the URI equals lastBad7Html. In
                    // that case an empty result is posted at once.
                    if (differsFromLastBad7Html(item.getUri())) {
                        /* start a new task */
                        pendingItem = item;
                        TrackLoadListener2 listener = new TrackLoadListener2(this, item);
                        TrackLoadTask loadTask = new TrackLoadTask(listener);
                        infoTask = loadTask;
                        loadTask.execute(item.getUri());
                    } else {
                        // postTrackInfo clears pendingItem and infoTask, so no load is recorded
                        // for this item.
                        postTrackInfo(item, LoadedTrack.empty());
                    }
                } else if (item.isAssetTrack()) {
                    pendingItem = item;
                    TrackInfoListener infoListener = new TrackInfoListener(this, item);
                    MetadataLoadTask loadTask = new MetadataLoadTask(infoListener);
                    infoTask = loadTask;
                    try {
                        String fileName = item.getUri();
                        // A restored request runs before the playlist arrives, so the folder
                        // the playlist is built with stands in for it.
                        String dirName = playlist != null ? playlist.getFolder()
                                : "Audio91944/playlist_521695_499528_91944";
                        // For example, folder "F" and file "a.mp3" give "F/a.mp3". A null or empty
                        // folder uses the file name alone.
                        String assetPath = fileName;
                        if (dirName != null && !"".equals(dirName)) {
                            assetPath = dirName + "/" + fileName;
                        }
                        // openFd throws an IOException when the file is missing, and also for
                        // assets stored compressed.
                        AssetFileDescriptor afd = getAssets().openFd(assetPath);
                        loadTask.execute(new AssetFileDescriptor[]{afd});
                    } catch (IOException e) {
                        // On failure the task reference is dropped, and ShowTrackInfoRunnable2 is
                        // posted for the item instead.
                        e.printStackTrace();
                        infoTask = null;
                        pendingItem = null;
                        if (handler != null) {
                            handler.post(new ShowTrackInfoRunnable2(this, item));
                        }
                    }
                } else {
                    // Any other track type reads its info from the URI.
                    pendingItem = item;
                    TrackInfoListener infoListener = new TrackInfoListener(this, item);
                    UrlInfoTask loadTask = new UrlInfoTask(infoListener);
                    infoTask = loadTask;
                    loadTask.execute(item.getUri());
                }
            } else {
                // With no pending item, UnableToGetInfoRunnable is posted.
                if (handler != null) {
                    handler.post(new UnableToGetInfoRunnable(this));
                }
            }
        }
    }

    /**
     * Checks the submenu entries that match the stored modes each time the menu opens. Any play
     * mode other than SEQUENTIAL checks shuffle_mode_on.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleModeItem != null) {
            SubMenu shuffleModeMenu = shuffleModeItem.getSubMenu();
            if (shuffleModeMenu != null) {
                int itemId = getPlaylistMode() == PlayMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on;
                MenuItem modeItem = shuffleModeMenu.findItem(itemId);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }
        MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeItem != null) {
            SubMenu repeatModeMenu = repeatModeItem.getSubMenu();
            if (repeatModeMenu != null) {
                RepeatMode mode = getRepeatMode();
                int itemId = R.id.repeat_mode_off;
                switch (mode) {
                    case OFF:
                        itemId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;
                    default:
                        itemId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem modeItem = repeatModeMenu.findItem(itemId);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For an expandable playlist, requests the playlist again according to the manager's status.
     * EXPANDED starts a new expansion, SAVED reloads with the normal maximum age, and any other
     * status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.reset();
            PlaylistStatus status = Audio91944_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(Audio91944_PlaylistManager.PLAYLIST_MAX_AGE_MILLISECS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only the list state is taken here. The other saved keys are read in onCreate.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once and then cleared, so later resumes keep the live scroll position.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    /**
     * Marks a restart caused by a configuration change. The next onPause clears the flag.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes the keys onCreate reads back. pendingItem is written only when set, so a missing key
     * restores as null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Also stored in listState, though onRestoreInstanceState replaces it from the bundle.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBad7Html);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is refreshed only while the dialog is shown. Otherwise the key is left
        // out and onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds AudioService once per start-stop cycle and registers the three receivers if they are
     * not registered yet. Each receiver field doubles as the registered flag, and onStop clears
     * it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBar bar = getSupportActionBar();
        AppUtils.applyActionBarTheme(bar, theme);
        streamType = PodcastPreferences.getStreamType(this);
        /* Attempt to connect to service (and start it if not already started) */
        if (serviceBound == false && bindRequested == false) {
            bindRequested = true;
            int playerType = 0;
            Intent intent = new Intent("com.weldenia.saadlmjarred2016.audio.action.START", null,
                    this, AudioService.class);
            intent.putExtra("com.weldenia.saadlmjarred2016.extra.PLAYER_TYPE", playerType);
            bindService(intent, trackConnection, Context.BIND_AUTO_CREATE);
        }
        // The service receiver takes state, now-playing text, position, track change and error
        // broadcasts.
        if (serviceReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.weldenia.saadlmjarred2016.broadcast.STATE_CHANGED");
            filter.addAction("com.weldenia.saadlmjarred2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.weldenia.saadlmjarred2016.broadcast.POSITION_CHANGED");
            filter.addAction("com.weldenia.saadlmjarred2016.broadcast.TRACK_CHANGED");
            filter.addAction("com.weldenia.saadlmjarred2016.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            serviceReceiver = new Audio91944$AudioServiceReceiver(this);
            if (serviceReceiver != null) {
                registerReceiver(serviceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.weldenia.saadlmjarred2016.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.weldenia.saadlmjarred2016.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio91944$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.weldenia.saadlmjarred2016.Audio91944.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.weldenia.saadlmjarred2016.Audio91944.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.weldenia.saadlmjarred2016.Audio91944.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.weldenia.saadlmjarred2016.Audio91944.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.weldenia.saadlmjarred2016.Audio91944.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio91944$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        // With no service reference yet, this only disables the seek bar.
        this.updateSeekBar();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding. It then
     * cancels the cache task, unbinds the service, unregisters the receivers and drops cached
     * views, so onStart can set everything up again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable) {
            if (!Audio91944_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // A bind still pending is let go too, so no binding outlives the screen.
        if (serviceBound == true || bindRequested == true) {
            unbindService(trackConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (serviceReceiver != null) {
            unregisterReceiver(serviceReceiver);
            serviceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Dropping the cached title view and seek bar makes later calls look them up again.
        trackTitleView = null;
        seekBar = null;
        // Clears any spinner and any pending spinner request.
        hideRefreshProgress();
        ActivityTracker.onStop(this);
    }

    /**
     * True only when both a service and a playlist exist and isSamePlaylist matches the service's
     * playlist with this screen's.
     */
    final boolean isPlayingPlaylist() {
        boolean playing = false;
        if (audioService != null && playlist != null) {
            playing = playlist.isSamePlaylist(audioService.getPlaylist());
        }
        return playing;
    }

    /**
     * A missing TelephonyManager counts as having a phone. Only PHONE_TYPE_NONE counts as none.
     */
    private boolean hasCellularPhone() {
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Uses the service's now-playing text when the service has a prepared track, skipping the
     * no_track string, and appends the item's URI when that item shares it. This branch runs
     * whichever playlist the service plays. Otherwise the screen's current item is used, and an
     * empty result falls back to the app name.
     */
    private Intent createShareIntent() {
        String message = "";
        if (audioService != null && audioService.isPrepared()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                message = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
                if (message.length() > 0) {
                    message = message + " ";
                }
                message = message + item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentTrackIndex() != -1) {
            // Runs only when the service has nothing prepared and the screen has a current track.
            message = buildListeningText(this.playlist.getCurrentItem());
        }
        if (message.length() == 0) {
            message = getString(R.string.listening_to,
                    AppUtils.getAppName(this, theme));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        return intent;
    }

    /**
     * Shows the spinner in the refresh item, or records the request in progressPending so
     * onCreateOptionsMenu shows it once the item exists.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Always clears progressPending, so a request made before the menu existed is also dropped.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Looks up the seek bar on every call. For a service on this playlist it sets max to the
     * duration, sets the position, clock and total time, and posts seekUpdater one second ahead
     * while playing. An unprepared service shows 0 progress, and any other case disables the bar.
     * A new SeekBarListener2 is attached on each call.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        // Runs only after trackTitleView was cleared, as playTrack and onStop do.
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int currentPosition = audioService.getCurrentPosition();
                    // -1 from the service shows 0 and 0:00.
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormatter.format(currentPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();
                    // An unknown duration of -1 shows 0:00 as the total.
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Scheduled only while the service reports playing.
                        seekBar.postDelayed(seekUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBarListener2(this));
                // The buttons follow the service's playing flag, not the broadcast state.
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Finds the total time view once and caches it. A missing view just drops the text.
     */
    private void setTotalTime(String value) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(value);
        }
    }

    /**
     * Finds the clock view once and caches it. A missing view just drops the text.
     */
    final void setCurrentTime(String value) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(value);
        }
    }

    /**
     * Asks the playlist manager to expand the playlist and save it afterwards.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.weldenia.saadlmjarred2016.Audio91944.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio91944_PlaylistManager.class);
        // The playlist is built without tracks; the track arrays reach the manager by resource id.
        Playlist playlist = new PlaylistExpander(this)
                .setFolder("Audio91944/playlist_521695_499528_91944")
                .setAutoSave(AutoSaveMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setActivityClassName(getClass().getName())
                .build();
        if (playlist != null) {
            // The playlist reaches the manager through setCurrentPlaylist, and the resource array ids
            // through extras.
            Audio91944_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio91944_track_files);
            intent.putExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio91944_track_titles);
            intent.putExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio91944_track_descriptions);
            intent.putExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio91944_track_types);
            intent.putExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.FILENAME",
                    "Audio91944" + "_playlist.json");
            intent.putExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // Whether the spinner shows now or later depends on whether the refresh item exists
            // yet.
            showRefreshProgress();
        } else {
            // If the builder returns null, the current list is redrawn and nothing is sent.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Records the text in statusText even when no title view is found, so it can still be saved
     * and restored.
     */
    final void setTrackTitle(String value) {
        statusText = value;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(value);
        }
    }

    // Saved repeat mode, else the playlist's, the service's or OFF.
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences(
                "com.weldenia.saadlmjarred2016.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            // With an OFF default, valueOf never yields null here, so the fallbacks below run only
            // when getSharedPreferences returns null. An unknown stored name throws.
            repeatMode = RepeatMode.valueOf(
                    prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Saved play mode, else the playlist's, the service's or SEQUENTIAL.
     */
    final PlayMode getPlaylistMode() {
        PlayMode playlistMode = null;
        SharedPreferences prefs = getSharedPreferences(
                "com.weldenia.saadlmjarred2016.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            // The SEQUENTIAL default means the fallbacks below run only without preferences. An
            // unknown stored name throws.
            playlistMode = PlayMode.valueOf(
                    prefs.getString("PLAYLIST_MODE", PlayMode.SEQUENTIAL.name()));
        }
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                playlistMode = audioService.getPlaylistMode();
            } else {
                playlistMode = PlayMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Stores the first visible row and its pixel offset in this activity's private preferences,
     * plus the playlist's player state and current index. refreshList reads listIndex and listTop
     * back. For example, row 5 scrolled 12 pixels up stores index 5 and top -12.
     */
    private void savePosition() {
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        // An empty list has no child, so the offset is stored as 0.
        int top = view == null ? 0 : view.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentTrackIndex());
                }
                editor.commit();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // ActivityTracker is told before the default back handling runs.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Publishes the screen's playlist through setCurrentPlaylist before starting the SAVE request,
     * because only the file name travels in the intent.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.weldenia.saadlmjarred2016.Audio91944.PlaylistManager.action.SAVE", null,
                this, Audio91944_PlaylistManager.class);
        intent.putExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.FILENAME",
                "Audio91944" + "_playlist.json");
        Audio91944_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    // Helpers used by the receivers and callbacks of this activity

    /**
     * The value PlaybackServiceConnection hands to AudioService.setAutoPlay.
     */
    static boolean isAutoPlayEnabled() {
        return autoPlayEnabled;
    }

    /**
     * Does nothing.
     */
    static void syncPlaybackState() {
    }

    /**
     * Runs on every connect; does nothing.
     */
    static void finishServiceSetup(Audio91944 activity) {
    }

    /**
     * After this, the context actions fall back to intents for AudioCacheService, and isCached is
     * false for every URI.
     */
    static void clearCacheService(Audio91944 activity) {
        activity.cacheService = null;
    }

    /**
     * Called once the info dialog shows; does nothing.
     */
    static void requestTrackLoad(Audio91944 activity, String uri) {
    }

    /**
     * Drops the task reference, so onDestroy has nothing to cancel.
     */
    static void clearTrackInfoTask(Audio91944 activity) {
        activity.infoTask = null;
    }

    /**
     * Clears the pending item, so a later onSaveInstanceState does not restart the load. The
     * playlist's refresh spinner is left alone.
     */
    static void clearPendingItem(Audio91944 activity) {
        activity.pendingItem = null;
    }

    /**
     * onPrepareDialog fills the info dialog's views; nothing is left to do here.
     */
    static void updateTrackInfoViews(Audio91944 activity) {
    }
}
