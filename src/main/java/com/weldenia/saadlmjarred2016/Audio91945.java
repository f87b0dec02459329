/*
 * Shows a playlist as a list with play, pause, previous, next, shuffle and repeat controls that
 * drive AudioService. The playlist is either built at once from resource arrays or, when
 * expandable, loaded, expanded and saved by Audio91945_PlaylistManager; those results arrive
 * through Audio91945$PlaylistManagerReceiver and are read from the manager's static current
 * playlist. onStart binds to AudioService and registers three broadcast receivers, which call back
 * into the package-visible fields and helpers here; onStop saves, unbinds and unregisters. Shuffle
 * and repeat modes live in a private SharedPreferences file and are re-read wherever they are
 * needed, while the list position lives in the activity's own preferences. A context menu offers
 * sound, share, cache and track-info actions; track info runs a background loader whose result is
 * posted back through uiHandler.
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

public class Audio91945 extends SherlockListActivity implements View.OnClickListener {
  /**
   * Static, so one instance serves every Audio91945; onCreate asks it for the "classic" style when
   * setting up the action bar.
   */
  private static ThemeHelper themeHelper = new ThemeHelper();
  /**
   * -1 means not yet resolved. onCreate fills it from AppUtils.getThemeId only while it is -1. It
   * is then used for the action bar theme and for the app name in share text.
   */
  int themeId = -1;

  private StreamType playerType = StreamType.STREAM;

  /**
   * Dialog ids for showDialog. onCreateDialog builds the about, track-info and progress dialogs
   * for these three and passes any other id to the superclass.
   */
  private static final int ID_DIALOG_ABOUT = 0;
  static final int ID_DIALOG_TRACK_INFO = 2;
  static final int ID_DIALOG_GETTING_TRACK_INFO = 3;

  /**
   * Returned by isAutoPlayEnabled; nothing in this class reassigns it.
   */
  private static boolean autoPlayEnabled = true;

  /**
   * showToast creates it on first use and then reuses it, so each message replaces the text of the
   * same Toast.
   */
  private Toast toast = null;

  /**
   * Inflated in onCreateDialog for the track-info dialog. onPrepareDialog fills it, and
   * onSaveInstanceState reads its scroll position.
   */
  private View trackInfoView;


  /**
   * Text for the track-info dialog. applyTrackInfo fills it, it is saved and restored across
   * recreation, and onPrepareDialog shows it, hiding any section whose value is null or empty.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Scroll offset of the dialog's scrollview. onSaveInstanceState captures it only while the
   * dialog is showing, and onCreate reads it back with 0 as the default.
   */
  int trackInfoScrollY;

  /**
   * Gates filling the track-info dialog in onPrepareDialog. When it is set on restore, onCreate
   * loads the playlist with a zero max age.
   */
  boolean showingTrackInfo;
  /**
   * Item whose track info is being fetched. The context menu sets it before the progress dialog
   * shows, and it is saved under "GettingTrackInfo". It is cleared when a result or asset error
   * arrives, and in onDestroy.
   */
  AudioItem pendingItem;

  /**
   * The running track-info task, kept so onDestroy can cancel it; onMetadataLoaded and the asset
   * error path clear it.
   */
  AsyncWorker trackInfoLoader;
  /**
   * differsFromLastBad7Html compares a live stream's URI with this value. It survives recreation
   * under the "LastBad7Html" instance-state key.
   */
  volatile String lastBad7Html;

  /**
   * playTrackAt and onStart bind only while this is false; onStop clears it after unbinding.
   */
  boolean isBound = false;
  /**
   * Set when a bind is issued so onStart does not bind a second time before the connection reports
   * back. onStop clears it after unbinding.
   */
  private boolean bindRequested = false;

  /**
   * The bound AudioService, or null before the connection reports and after onDestroy. Callers
   * here check it directly or go through isPlayingPlaylist first.
   */
  AudioService audioService;
  /**
   * While this is null, isCached returns false. The cache actions of the context menu then start
   * AudioCacheService with DOWNLOAD or DELETE intents instead of calling it.
   */
  AudioCacheService audioCacheService;

  /**
   * Feature switches read by the context menu and the options menu; all start true and nothing
   * here changes them.
   */
  private boolean ringtoneEnabled = true;
  private boolean notificationEnabled = true;
  private boolean alarmEnabled = true;
  private boolean shareEnabled = true;
  private boolean shareActionEnabled = true;

  /**
   * List scroll state. It is saved in onSaveInstanceState, picked up in onRestoreInstanceState,
   * applied once in onResume and then dropped.
   */
  private Parcelable listState;
  /**
   * Added to list positions to get playlist indexes in the click and context-menu handlers, and
   * subtracted when jumping to the current track.
   */
  private int listOffset;
  private boolean configChanging;

  /**
   * The refresh action item, or null while no menu exists or the menu has no refresh item.
   */
  private MenuItem refreshMenuItem;
  /**
   * Records a spinner request made before refreshMenuItem existed. onCreateOptionsMenu honours it,
   * and it survives recreation as "StartProgressWhenActionReady".
   */
  private boolean progressPending;
  boolean cacheServiceBound;

  /**
   * The activity's playlist. PlaylistManagerReceiver replaces it when a load or expansion
   * finishes, and isPlayingPlaylist compares it with the service's playlist.
   */
  Playlist playlist;
  CacheStore cacheStore;

  /**
   * Whether the options menu keeps its refresh item; it is set when the playlist is expandable and
   * saved across recreation.
   */
  private boolean needRefreshAction;
  /**
   * Whether the playlist comes from Audio91945_PlaylistManager rather than straight from
   * resources. It governs saving in onStop and reloading in onRestart.
   */
  private boolean playlistExpandable;
  /**
   * When set, the next refreshList with a playlist and a bound service starts track 0 if the
   * service is stopped or busy with another playlist, then clears the flag. onCreate resets it to
   * false.
   */
  boolean listSyncPending;

  // progress indicators
  SeekBar seekBar;
  /**
   * Views are cached lazily: each setter looks its view up again when the field is null. onStop
   * nulls trackTitleView and seekBar so they are found afresh after a restart.
   */
  TextView currentTimeView;
  private TextView totalTimeView;
  private TextView trackTitleView;
  private ImageView backgroundImage;
  private ImageButton playButton;
  private ImageButton pauseButton;

  /**
   * The last text passed to setTrackTitle, kept even when the view is missing. It is saved as
   * "StatusText", and the audio receiver compares it with the no_track string.
   */
  String statusText;


  // broadcast receivers
  private Audio91945$AudioServiceReceiver audioServiceReceiver;

  /**
   * Each receiver is created and registered in onStart only while its field is null, and
   * unregistered and nulled in onStop, so each holds at most one registration at a time.
   */
  private Audio91945$SetRingtoneReceiver ringtoneReceiver;
  private Audio91945$PlaylistManagerReceiver playlistManagerReceiver;

  private android.os.AsyncTask metadataTask;

  boolean showTimeOnBlink = false;

  /**
   * Created along with the activity, so it posts to the main thread's looper; it delivers
   * track-info results and errors.
   */
  private final Handler uiHandler = new Handler();
  private int displayRotation = -1;


  /**
   * True only for a non-null uri that differs from lastBad7Html. With lastBad7Html null, every
   * non-null uri differs; a null uri never does.
   */
  boolean differsFromLastBad7Html(String uri) {
    return uri != null && !uri.equals(lastBad7Html);
  }

  /**
   * statusText is updated before the view check, so a title set before the layout is ready is
   * still saved and restored.
   */
  final void setTrackTitle(String trackTitle) {
    statusText = trackTitle;
    if (null == trackTitleView) {
      trackTitleView = (TextView)findViewById(R.id.track_title);
    }
    if (null != trackTitleView) {
      trackTitleView.setText(trackTitle);
    }
  }

  /**
   * Looks up time_current when it is not cached, and does nothing if the layout lacks it.
   */
  final void setCurrentTime(String currentTime) {
    if (null == currentTimeView) {
      currentTimeView = (TextView)findViewById(R.id.time_current);
    }
    if (null != currentTimeView) {
      currentTimeView.setText(currentTime);
    }
  }

  /**
   * The shared test for whether the service is playing this activity's playlist. It is false when
   * no service is bound, when the activity has no playlist, or when isSamePlaylist reports that
   * the two differ.
   */
  final boolean isPlayingPlaylist() {

      return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
  }

   /**
    * progressIndicator wraps a ProgressBlinkRunnableV2 for this activity; the audio receiver
    * starts it on Paused and stops it on the other states. progressUpdater is what updateSeekBar
    * posts one second ahead while audio plays.
    */
   ProgressTimer progressIndicator = new ProgressTimer(new ProgressBlinkRunnableV2(this));
   Runnable progressUpdater = new ProgressUpdateRunnableV2(this);

  /**
   * Fetches the seek bar from the layout on every call, then either syncs it with the service or
   * disables it. It is enabled only while the service plays this playlist. If the service is
   * prepared, the bar takes the duration as its max and the current position as its progress; a -1
   * from the service shows as 0:00.
   */
  final void updateSeekBar() {
    seekBar = (SeekBar)findViewById(R.id.seekbar);
    if (null != seekBar) {
      if (null != audioService && isPlayingPlaylist()) {

        seekBar.setEnabled(true);
        if (audioService.isPrepared()) {
          seekBar.setMax(audioService.getDuration());
          // playTrackAt nulls trackTitleView before calling here, so the title is refreshed from
          // the service after a track is chosen.
          if (trackTitleView == null) {
            setTrackTitle(audioService.getNowPlayingText());
          }
          int currentPosition = audioService.getCurrentPosition();
          if (-1 != currentPosition) {
            seekBar.setProgress(currentPosition);
            setCurrentTime(TimeFormatter.format(currentPosition));

          } else {
            seekBar.setProgress(0);
            setCurrentTime("0:00");
          }
          int totalDuration = audioService.getDuration();
          if (-1 != totalDuration) {
            setTotalTime(TimeFormatter.format(totalDuration));
          } else {
            setTotalTime("0:00");
          }
          // A single delayed post of progressUpdater, one second ahead, made only while audio is
          // playing; a paused or stopped service gets none.
          if (audioService.isPlaying()) {
            seekBar.postDelayed(progressUpdater, 1000);
          }
        } else {
          seekBar.setProgress(0);
        }
        // A fresh listener is attached on each call, replacing the previous one.
        seekBar.setOnSeekBarChangeListener(new SeekBarListenerV2(this));

        updatePlayPauseButtons(audioService.isPlaying());
      } else {
        // When another playlist is playing or no service is bound, the bar is disabled but keeps
        // its last progress.
        seekBar.setEnabled(false);
      }
    }
  }

  /**
   * Looks up time_total when it is not cached, and does nothing if the layout lacks it.
   */
  private void setTotalTime(String totalTime) {
    if (null == totalTimeView) {
      totalTimeView = (TextView)findViewById(R.id.time_total);
    }
    if (null != totalTimeView) {
      totalTimeView.setText(totalTime);
    }
  }

  /**
   * Shows the shuffle indicator that matches the given mode.
   */
  void updateShuffleIndicator(PlayMode mode) {

    final ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
    if (null != shuffleIndicator) {
      // Only SHUFFLE shows the on icon; SEQUENTIAL and any other mode show the off icon. A null
      // mode would throw in the switch.
      switch (mode) {
        case SEQUENTIAL:
          shuffleIndicator.setImageDrawable(getResources().getDrawable(
                  R.drawable.ic_indicator_shuffle_off));
          break;
        case SHUFFLE:
          shuffleIndicator.setImageDrawable(getResources().getDrawable(
                  R.drawable.ic_indicator_shuffle_on));
          break;
        default:
          shuffleIndicator.setImageDrawable(getResources().getDrawable(
                  R.drawable.ic_indicator_shuffle_off));
          break;
      }

    }

  }

  /**
   * Applies a shuffle mode everywhere it is held: the activity playlist, the service's playlist,
   * the indicator and the saved preference. It then shows toastMsg if that is non-empty. The
   * preference is written with commit, so getPlaylistMode sees the new value at once.
   */
  private void setShuffleMode(PlayMode mode, String toastMsg) {
    if (playlist != null) {
      playlist.setPlaylistMode(mode);
      if (mode == PlayMode.SHUFFLE) {
        playlist.shuffle();
      }
    }

    // update service playlist to match
    Playlist sPlaylist = audioService != null ? audioService.getPlaylist() : null;
    if (sPlaylist != null) {
      sPlaylist.setPlaylistMode(mode);
      // The service copy is reshuffled only when shuffling and when there is no activity playlist
      // or its order differs from the activity's. A service playlist already in the activity's
      // shuffled order therefore keeps that order.
      if (mode == PlayMode.SHUFFLE && (playlist == null || !sPlaylist.hasSameOrder(playlist))) {
        sPlaylist.shuffle();
      }

    }

    updateShuffleIndicator(mode);
    // The same file getPlaylistMode and getRepeatMode read; mode.name() is stored so that valueOf
    // can parse it back.
    SharedPreferences prefs = getSharedPreferences("com.weldenia.saadlmjarred2016.AudioActivity",
        MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor ed = prefs.edit();
      if (ed != null) {
        ed.putString("PLAYLIST_MODE", mode.name());
        ed.commit();
      }
    }
    if (toastMsg != null && toastMsg.length() > 0) {
      showToast(toastMsg);
    }
  }

  /**
   * OFF and any unknown mode show the off icon; ONE_TRACK and ALL_TRACKS each have their own icon.
   */
  void updateRepeatIndicator(RepeatMode mode) {
    final ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
    if (null != repeatIndicator) {
      switch (mode) {
        case OFF:
          repeatIndicator.setImageDrawable(getResources().getDrawable(
                  R.drawable.ic_indicator_repeat_off));
          break;
        case ONE_TRACK:
          repeatIndicator.setImageDrawable(getResources().getDrawable(
                  R.drawable.ic_indicator_repeat_one));
          break;
        case ALL_TRACKS:
          repeatIndicator.setImageDrawable(getResources().getDrawable(
                  R.drawable.ic_indicator_repeat_all));
          break;
        default:
          repeatIndicator.setImageDrawable(getResources().getDrawable(
                  R.drawable.ic_indicator_repeat_off));
          break;
      }
    }

  }

  /**
   * Sets the mode on the service and on the activity playlist when they exist, and updates the
   * indicator. It stores the name under "REPEAT_MODE" with commit and shows toastMsg when that is
   * non-empty.
   */
  private void setRepeatMode(RepeatMode mode, String toastMsg) {

    if (null != audioService) {
      audioService.setRepeatMode(mode);
    }

    if (null != playlist) {
      playlist.setRepeatMode(mode);
    }

    // update indicator
    updateRepeatIndicator(mode);
    SharedPreferences prefs = getSharedPreferences("com.weldenia.saadlmjarred2016.AudioActivity",
        MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor ed = prefs.edit();
      if (ed != null) {
        ed.putString("REPEAT_MODE", mode.name());
        ed.commit();
      }
    }
    if (toastMsg != null && toastMsg.length() > 0) {
      showToast(toastMsg);
    }
  }

  /**
   * When both buttons exist, exactly one is visible. Pause shows only when playing is true and the
   * service plays this playlist; play shows otherwise.
   */
  void updatePlayPauseButtons(boolean playing) {
    boolean showPause = playing && isPlayingPlaylist();
    if (null == playButton) {
      playButton = (ImageButton)findViewById(R.id.play);
    }
    if (null != playButton) {
      if (showPause) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    if (null == pauseButton) {
      pauseButton = (ImageButton)findViewById(R.id.pause);
    }
    if (null != pauseButton) {
      if (showPause) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Starts playback at a playlist index. It marks the index current, hands the activity playlist
   * to the service, turns auto-play off and sends the play action with the index as TRACK_INDEX.
   * It needs the list adapter that refreshList sets. It goes no further when the adapter has no
   * item at that position or no service is bound.
   */
  void playTrackAt(int position) {

    if (playlist != null) {
      playlist.setCurrentTrackIndex(position);
    }
    AudioItem item = (AudioItem)Audio91945.this.getListAdapter().getItem(position);
    if (null != item && null != audioService) {

      audioService.setPlaylist(playlist);
      audioService.refreshPlaylist();
      audioService.setAutoPlay(false);

      Intent svcIntent = new Intent(audioService.getPlayAction(), null, Audio91945.this /* Context*/, audioService
                                         .getClass());
      svcIntent.putExtra("com.weldenia.saadlmjarred2016.extra.TRACK_INDEX", position);
      startService(svcIntent);
      // Forces updateSeekBar to reload the title from the service.
      trackTitleView = null;
      // When already bound, the seek bar is refreshed at once. Otherwise the method only binds,
      // setting bindRequested so onStart does not bind a second time.
      if (!isBound) {
        bindRequested = true;
        bindService(svcIntent, audioConnection, Context.BIND_AUTO_CREATE);
      } else {
        updateSeekBar();
      }
    }
  }

  /**
   * Null or empty text shows nothing.
   */
  private void showToast(String text) {
    if (null != text && text.length() > 0) {
      if (null == toast) {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (null != toast) {
        toast.setText(text);
        toast.show();
      }
    }

  }

  /**
   * Maps a RingtoneManager type to its display name for toasts; any type other than ringtone,
   * notification or alarm throws IllegalArgumentException.
   */
  private String getRingtoneTypeName(int type) {
    String n = null;
    switch (type) {
      case RingtoneManager.TYPE_RINGTONE:
        n = getString(R.string.ringtone);
        break;
      case RingtoneManager.TYPE_NOTIFICATION:
        n = getString(R.string.notification_sound);
        break;
      case RingtoneManager.TYPE_ALARM:
        n = getString(R.string.alarm_sound);
        break;
      default:
        throw new IllegalArgumentException("Invalid type: " + type);
    }
    return n;
  }

  /**
   * Checks, in order, that external storage is mounted, a playlist exists, position is a valid
   * index and the track is not a live stream. For ringtones only, it also checks that the device
   * has telephony. The first failed check shows a toast. Otherwise SetRingtoneService receives the
   * item, the playlist folder and the type.
   */
  private void setItemAsSound(int position, int type) {

    final String STATE = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(STATE)) {
      if (playlist != null) {

        AudioItem item = playlist.isValidTrackIndex(position) ? playlist.getItem(position) : null;
        if (item != null) {
          if (item.getTrackType().isLiveStream()) {
            Toast.makeText(Audio91945.this,
                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
                Toast.LENGTH_LONG).show();
          } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(Audio91945.this,
                R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();

          } else {
            final Intent svc = new Intent(Audio91945.this, SetRingtoneService.class);
            svc.putExtra("com.weldenia.saadlmjarred2016.SetRingtoneService.AUDIO_ITEM", item);
            svc.putExtra("com.weldenia.saadlmjarred2016.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
            svc.putExtra("com.weldenia.saadlmjarred2016.SetRingtoneService.RINGTONE_TYPE", type);
            startService(svc);
          }
        } else {
          Toast.makeText(Audio91945.this, R.string.error_could_not_get_selected_item,
              Toast.LENGTH_LONG).show();
        }
      } else {
        Toast.makeText(Audio91945.this, R.string.error_no_playlist, Toast.LENGTH_LONG)
               .show();
      }

    } else {
      Toast.makeText(Audio91945.this, getString(R.string.unable_to_set_no_external_storage
                                                    , getRingtoneTypeName(type)),
          Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Builds the action bar menu from two resources. The share intent is computed here, so it
   * reflects the track at the time the menu is created. The refresh item is kept only when
   * needRefreshAction is set, and a spinner requested earlier is shown now that the item exists.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);
    
    if (shareActionEnabled) {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (null != shareItem) {
        final ShareActionProvider provider = (ShareActionProvider) shareItem
                .getActionProvider();
        if (null != provider) {
          provider.setShareHistoryFileName("share_history.xml");
          provider.setShareIntent(createShareIntent());
        }
      }

    } else {
      menu.removeItem(R.id.share);
    }

    inflater.inflate(R.menu.default_options_menu, menu);
    if (needRefreshAction) {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (progressPending) {
        showRefreshProgress();
      }
    } else {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }

    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Each time the menu opens, checks the submenu entries that match the saved shuffle and repeat
   * modes. A repeat mode other than ONE_TRACK or ALL_TRACKS checks the off entry.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    
    MenuItem shuffleMode = null;
    MenuItem repeatMode = null;
    SubMenu submenu;

    shuffleMode = menu.findItem(R.id.shuffle_mode);
    if (null != shuffleMode) {
      submenu = shuffleMode.getSubMenu();
      if (null != submenu) {
        boolean shuffleOff = getPlaylistMode() == PlayMode.SEQUENTIAL;
        int checkId = shuffleOff ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
        MenuItem checkedItem = submenu.findItem(checkId);
        if (null != checkedItem) {
          checkedItem.setChecked(true);
        }
      }
    }
    repeatMode = menu.findItem(R.id.repeat_mode);
    if (null != repeatMode) {
      submenu = repeatMode.getSubMenu();
      if (null != submenu) {

        int checkId;
        RepeatMode mode = getRepeatMode();
        switch (mode) {
          case OFF:
            checkId = R.id.repeat_mode_off;
            break;
          case ONE_TRACK:
            checkId = R.id.repeat_mode_single;
            break;
          case ALL_TRACKS:
            checkId = R.id.repeat_mode_all;
            break;
          default:
            checkId = R.id.repeat_mode_off;
            break;
        }
        MenuItem checkedItem = submenu.findItem(checkId);
        if (null != checkedItem) {
          checkedItem.setChecked(true);
        }
      }
    }

    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * Reads "REPEAT_MODE", with OFF's name as the default. valueOf returns a constant or throws, so
   * mode stays null only when prefs is null; only then are the playlist, the service and finally
   * OFF consulted. A stored string that names no RepeatMode makes valueOf throw.
   */
  final RepeatMode getRepeatMode() {
    RepeatMode mode = null;
    SharedPreferences prefs = getSharedPreferences("com.weldenia.saadlmjarred2016.AudioActivity",
        MODE_PRIVATE);
    if (prefs != null) {
      mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }

    if (mode == null) {
      if (playlist != null) {
        mode = playlist.getRepeatMode();
      } else {
        if (audioService != null) {
          mode = audioService.getRepeatMode();
        } else {
          mode = RepeatMode.OFF;
        }
      }
    }
    return mode;
  }

  /**
   * The same lookup for "PLAYLIST_MODE". With no key saved, "SEQUENTIAL" is parsed and
   * PlayMode.SEQUENTIAL returned.
   */
  final PlayMode getPlaylistMode() {
    PlayMode mode = null;
    SharedPreferences prefs = getSharedPreferences("com.weldenia.saadlmjarred2016.AudioActivity",
        MODE_PRIVATE);
    if (prefs != null) {
      mode = PlayMode.valueOf(prefs.getString("PLAYLIST_MODE", PlayMode.SEQUENTIAL
                                                                  .name()));
    }

    if (mode == null) {
      if (playlist != null) {
        mode = playlist.getPlaylistMode();
      } else {
        if (audioService != null) {
          mode = audioService.getPlaylistMode();
        } else {
          mode = PlayMode.SEQUENTIAL;
        }
      }
    }

    return mode;
  }

  /**
   * Stores the first visible row and its top offset in pixels, beside the playlist's player state
   * and current track. For example, a list scrolled so row 12 is first, with its top 30 px above
   * the edge, saves 12 and -30; refreshList later passes these to setSelectionFromTop(12, -30).
   */
  private void savePosition() {

    int position = getListView().getFirstVisiblePosition();
    View v = getListView().getChildAt(0);
    int top = v == null ? 0 : v.getTop();
    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    if (prefs != null) {
      final SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putInt("listIndex", position);
        editor.putInt("listTop", top);
        if (playlist != null) {
          editor.putString("playerState", playlist.getPlayerState().name());
          editor.putInt("currentTrack", playlist.getCurrentTrackIndex());
        }
        editor.commit();
      }
    }
  }

  /**
   * A missing TelephonyManager counts as telephony present. Otherwise only PHONE_TYPE_NONE means
   * no phone, which hides the ringtone menu entry and blocks setting a ringtone.
   */
  private boolean hasTelephony() {
    final TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    if (manager == null) {
      return true;
    } else {
      return manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
  }

  /**
   * Without a refresh item yet, the request is recorded in progressPending for onCreateOptionsMenu
   * to apply.
   */
  private void showRefreshProgress() {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      progressPending = false;
    } else {
      progressPending = true;
    }
  }

  /**
   * Also clears progressPending, so a spinner requested before the menu existed is not shown
   * later.
   */
  final void hideRefreshProgress() {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(null);
    }
    progressPending = false;
  }

  /**
   * Picks the share text in order. First comes the prepared service's now-playing text, unless it
   * is empty or the no_track string, followed by the item's URI when shouldShareUri is set. Next
   * comes the activity playlist's current item, via buildNowPlayingText. Last comes listening_to
   * with the app name. For example, a prepared track "Song A" with no shared URI gives
   * listening_to formatted with "Song A".
   */
  private Intent createShareIntent() {
    String shareSubject = "";
    if (audioService != null && audioService.isPrepared()) {
      String trackTitle = audioService.getNowPlayingText();
      if (trackTitle != null && trackTitle.length() > 0
          && !trackTitle.equals(Audio91945.this.getString(R.string.no_track))) {
        shareSubject = getString(R.string.listening_to, trackTitle);
      } else {
        shareSubject = "";
      }
      AudioItem item = audioService.getCurrentItem();
      if (item != null && item.shouldShareUri()) {
        if (shareSubject.length() > 0) {
          shareSubject = shareSubject + " ";
        }
        shareSubject = shareSubject + item.getUri();
      }
    } else if (playlist != null && playlist.getCurrentTrackIndex() != -1) {
      shareSubject = buildNowPlayingText(playlist.getCurrentItem());
    }

    // Reached when a prepared service has neither text nor a shared URI, or when there is no
    // current track.
    if (shareSubject.length() == 0) {

      shareSubject = getString(R.string.listening_to, AppUtils
              .getAppName(Audio91945.this, themeId));
    }

    final Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, shareSubject);
    return intent;
  }

  /**
   * Asks Audio91945_PlaylistManager to expand the playlist from the resource arrays. A skeleton
   * playlist with folder, modes and auto-save is built first and published through
   * setCurrentPlaylist before the service starts. The intent carries the ids of the file, title,
   * description and type arrays, the save filename and a request to save afterwards. The spinner
   * runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status reaches PlaylistManagerReceiver. If
   * the builder returns null, a toast appears and the list is redrawn with the current playlist.
   */
  final void expandPlaylist() {
    // start the service to expand the playlist
    Intent intent = new Intent("com.weldenia.saadlmjarred2016.Audio91945.PlaylistManager.action.EXPAND",
        null, Audio91945.this
               .getApplicationContext(), Audio91945_PlaylistManager.class);
    Playlist result = new PlaylistExpander(Audio91945.this)
                           .setFolder(
                               "Audio91945/playlist_521695_499528_91945")
                           .setAutoSave(AutoSaveMode.AUTOMATIC)
                           .setPlaylistMode(getPlaylistMode())
                           .setRepeatMode(getRepeatMode())
                           .setActivityClassName(getClass().getName())
                           .build();
    if (null != result) {

      Audio91945_PlaylistManager.setCurrentPlaylist(result);
      intent.putExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.FILES_RES_ID",
          R.array.Audio91945_track_files);
      intent.putExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.TITLES_RES_ID",
          R.array.Audio91945_track_titles);
      intent.putExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
          R.array.Audio91945_track_descriptions);
      intent.putExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.TRACK_TYPES_RES_ID",
          R.array.Audio91945_track_types);
      intent.putExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.FILENAME",
          "Audio91945_playlist.json");
      intent.putExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
          true);
      startService(intent);
      showRefreshProgress();
    } else {
      Toast.makeText(Audio91945.this,
          R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      refreshList(getListView());
    }

  }

  /**
   * Publishes the activity playlist through the manager's static setter before starting SAVE,
   * because the intent names only the file.
   */
  final void savePlaylist() {
    Intent intent = new Intent("com.weldenia.saadlmjarred2016.Audio91945.PlaylistManager.action.SAVE",
        null, Audio91945.this, Audio91945_PlaylistManager.class);
    intent.putExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.FILENAME", "Audio91945_playlist.json");

    Audio91945_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  /**
   * Starts a LOAD of the saved playlist file, with maxAgeMillis passed as MAX_AGE_MILLISECS.
   * Callers pass 1000*60*60*24 = 86,400,000 ms (one day) or 0. The outcome comes back as
   * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
   */
  private void loadPlaylist(long maxAgeMillis) {
    Intent intent = new Intent("com.weldenia.saadlmjarred2016.Audio91945.PlaylistManager.action.LOAD",
        null, Audio91945.this, Audio91945_PlaylistManager.class);
    intent.putExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.FILENAME", "Audio91945_playlist.json");
    intent.putExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    startService(intent);
  }

  /**
   * handled decides whether the item stops here; false lets AppUtils.handleOptionsItem and then
   * the superclass try it. The shuffle entries act and still report false. The repeat entries
   * report false when there is no playlist.
   */
  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    boolean handled = true;
    switch (item.getItemId()) {
      case R.id.share: {
        startActivity(createShareIntent());
        break;
      }
      case R.id.goto_current_track:
        if (null != playlist && playlist.getCurrentTrackIndex() >= 0) {
          // Turns the track index back into a list position by subtracting listOffset.
          getListView().setSelection(playlist.getCurrentTrackIndex() - listOffset);
        } else {
          Toast.makeText(Audio91945.this, R.string.no_current_track,
              Toast.LENGTH_LONG).show();
        }
        break;

      case R.id.repeat_mode_off:
        if (null != playlist) {
          setRepeatMode(RepeatMode.OFF, null);
        } else {
          handled = false;
        }
        break;
      case R.id.repeat_mode_single:
        if (null != playlist) {
          setRepeatMode(RepeatMode.ONE_TRACK, null);
        } else {
          handled = false;
        }
        break;
      case R.id.repeat_mode_all:
        if (null != playlist) {
          setRepeatMode(RepeatMode.ALL_TRACKS, null);
        } else {
          handled = false;
        }
        break;
      case R.id.shuffle_mode_on:
        setShuffleMode(PlayMode.SHUFFLE, null);
        handled = false;
        break;

      case R.id.shuffle_mode_off:
        setShuffleMode(PlayMode.SEQUENTIAL, null);
        handled = false;

        break;

      case R.id.stop:
        if (null != audioService) {
          startService(new Intent(audioService.getStopAction(), null,
              Audio91945.this, audioService.getClass()));
        }
        break;
      case R.id.refresh:
        // Saving the scroll position first lets refreshList restore it after the expanded playlist
        // arrives.
        savePosition();
        expandPlaylist();
        handled = true;
        break;
      default:
        handled = false;
        break;
    }

    // Short-circuits: a handled item never reaches AppUtils or the superclass.
    return handled || AppUtils.handleOptionsItem(Audio91945.this, item) || super.onOptionsItemSelected(item);
  }

  /**
   * Formats an item as listening_to text: the title, then whichever of album, artist and year are
   * present, in parentheses joined by ", ", then the URI when shouldShareUri is set. For example,
   * title "Song", no album, artist "Band" and year "1999" give "Song (Band, 1999)". Without a
   * title the URI is used, or an empty string; a null item also yields an empty string inside the
   * listening_to text.
   */
  private String buildNowPlayingText(AudioItem item) {
    String nowPlayingText;
    if (item != null) {
      nowPlayingText = item.getTitle();
      if (nowPlayingText != null && nowPlayingText.length() > 0) {
        String album = item.getAlbum();
        String artist = item.getArtist();
        String year = item.getYear();

        boolean hasAlbum = album != null && album.length() > 0;
        boolean hasArtist = artist != null && artist.length() > 0;
        boolean hasYear = year != null && year.length() > 0;
        if (hasAlbum || hasArtist || hasYear) {
          String details = nowPlayingText + " (";
          if (hasAlbum) {
            details = details + album;
            if (hasArtist) {
              details = details + ", " + artist;
            }
            if (hasYear) {
              details = details + ", " + year;
            }
          } else if (hasArtist) {

            details = details + artist;
            if (hasYear) {
              details = details + ", " + year;
            }
          } else if (hasYear) {

            details = details + year;
          }
          nowPlayingText = details + ")";
        }
        if (item.shouldShareUri()) {
          if (nowPlayingText.length() > 0) {
            nowPlayingText = nowPlayingText + " ";
          }
          nowPlayingText = nowPlayingText + item.getUri();
        }
      } else {
        String uri = item.getUri();
        if (uri != null && uri.length() > 0) {
          nowPlayingText = item.getUri();
        } else {
          nowPlayingText = "";
        }
      }
    } else {
      nowPlayingText = "";
    }
    return getString(R.string.listening_to, nowPlayingText);
  }

  /**
   * Binds the current playlist to the list view and restores the saved scroll position.
   */
  final void refreshList(ListView l) {
      if (null != l) {
          // The first call creates the adapter on the current playlist with the audio91945 row
          // layout; later calls give the existing adapter the new playlist.
          if (null == getListAdapter()) {
              setListAdapter(new PlaylistAdapter(Audio91945.this, playlist,
                      R.layout.audio_list_row_audio91945));

          } else {
              PlaylistAdapter pa = (PlaylistAdapter) getListAdapter();
              if (null != pa) {
                  pa.setPlaylist(playlist);
              }
          }
          // restore list state
          SharedPreferences prefs = getPreferences(MODE_PRIVATE);
          // When savePosition has never run, both values default to 0, the top of the list.
          if (prefs != null) {
              int position = prefs.getInt("listIndex", 0);
              int top = prefs.getInt("listTop", 0);
              getListView().setSelectionFromTop(position, top);
          }
          // The flag is cleared only once both a playlist and a bound service exist, so an earlier
          // call leaves it for a later refreshList. Track 0 starts when the service is stopped, or
          // when it is active on a playlist that isSamePlaylist rejects.
          if (listSyncPending) {
              if (playlist != null) {
                  if (null != audioService) {
                      boolean isMatch = playlist.isSamePlaylist(audioService.getPlaylist());
                      if (audioService.isStopped() || (audioService.isActive() && !isMatch)) {
                          playTrackAt(0);
                      }
                      listSyncPending = false;
                  }
              }
          }
      }
  }

  /**
   * Hands the given playlist to the audio service, keeping the service's current track selected.
   */
  void syncServicePlaylist(Playlist newPlaylist) {
    // Nothing happens without a service or a new playlist. When the service holds no playlist,
    // newPlaylist is handed over unchanged.
    if (audioService != null && newPlaylist != null) {
      Playlist servicePlaylist = audioService.getPlaylist();
      if (servicePlaylist != null) {
        Playlist.ensureInitialized();
        // Compares against the activity's own playlist, which both callers also pass in as
        // newPlaylist.
        if (!servicePlaylist.isSameInstance(playlist)) {
          // A different playlist in the service is left alone, and the method returns without
          // handing anything over.
          if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
            return;
          }
          // Finds the service's current track in newPlaylist. The service playlist's index is kept
          // if it still points at the service's current item; otherwise the item is searched with
          // indexOf and then by URI. For example, service index 2 with the current item found at 5
          // in newPlaylist gives 5. A -1 or out-of-range index leaves newPlaylist's own current
          // index.
          int index = servicePlaylist.getCurrentTrackIndex();
          if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
            AudioItem current = audioService.getCurrentItem();
            if (current != null) {
              index = newPlaylist.indexOf(current);
              if (index == -1) {
                index = newPlaylist.indexOfUri(current.getUri());
              }
            } else {
              index = -1;
            }
          }
          if (newPlaylist.isValidTrackIndex(index)) {
            newPlaylist.setCurrentTrackIndex(index);
          }
        }
        // Runs in the same-instance case too, copying the service's player state onto the playlist
        // before it goes back through setPlaylist and refreshPlaylist.
        newPlaylist.setPlayerState(audioService.getPlayerState());
      }
      audioService.setPlaylist(newPlaylist);
      audioService.refreshPlaylist();
    }
  }

  /**
   * True only with a bound cache service, a non-empty uri and an existing file at the path the
   * service maps the uri to.
   */
  boolean isCached(String uri) {
    return audioCacheService != null && uri != null && uri.length() > 0
        && new File(audioCacheService.getPath(uri)).exists();
  }

  /**
   * The connections hand this to AudioService.setAutoPlay: whether a playlist handed over to a
   * stopped service starts its current track.
   */
  static boolean isAutoPlayEnabled() {
    return autoPlayEnabled;
  }

  // The helpers call the next three; each does nothing.
  static void syncPlaybackState() {
  }

  static void finishServiceSetup(Audio91945 activity) {
  }

  static void requestTrackLoad(Audio91945 activity, String uri) {
  }

  /**
   * Nothing to do: onPrepareDialog fills the info dialog's views when ID_DIALOG_TRACK_INFO shows.
   */
  static void updateTrackInfoViews(Audio91945 activity) {
  }

  /**
   * After this, isCached returns false and the cache actions fall back to intents.
   */
  static void clearCacheService(Audio91945 activity) {
    activity.audioCacheService = null;
  }

  /**
   * Callback method indicating asynchronous loading completed.
   *
   * @param item
   *            the AudioItem for which track info was loaded.
   * @param track
   *            the LoadedTrack containing the loaded track info.
   */
  void onMetadataLoaded(AudioItem item, LoadedTrack track) {
    // Clearing both before posting means a later state save records no pending request, and
    // onDestroy has nothing to cancel.
    trackInfoLoader = null;
    pendingItem = null;
    if (null != uiHandler) {
      // The result is passed on as a PlayTrackRunnableV2 through the main-thread handler rather
      // than handled inline.
      uiHandler.post(new PlayTrackRunnableV2(this, item, track));
    }
  }

  // fills the track info fields from the item and its stream metadata
  void applyTrackInfo(AudioItem item, LoadedTrack track) {
    // The metadata branch runs for a non-null track that is not, by reference, the object
    // LoadedTrack.empty() returns.
    if (track != null && track != LoadedTrack.empty()) {
      String separator = System.getProperty("line.separator");
      // A stream title follows the item title after two line separators. Title "Radio" and stream
      // title "Song" give "Radio\n\nSong" where the separator is "\n".
      if (track.getStreamTitle().length() > 0) {
        trackInfoTitle = item.getTitle() + separator + separator + track.getStreamTitle();
      } else {
        trackInfoTitle = item.getTitle();
      }
      // The listener summary has five lines, each from a formatted string resource. The first says
      // online or offline by whether the server status is non-zero; the rest give current and
      // unique listeners, peak, maximum and bitrate.
      trackInfoShoutcast = new StringBuilder()
          .append(track.getServerStatus() != 0
              ? getString(R.string.metadata_status_online)
              : getString(R.string.metadata_status_offline))
          .append(separator)
          .append(getString(R.string.metadata_current_listeners,
              Integer.valueOf(track.getCurrentListeners()), Integer.valueOf(track.getUniqueListeners())))
          .append(separator)
          .append(getString(R.string.metadata_peak_listeners,
              Integer.valueOf(track.getPeakListeners())))
          .append(separator)
          .append(getString(R.string.metadata_max_listeners,
              Integer.valueOf(track.getMaxListeners())))
          .append(separator)
          .append(getString(R.string.metadata_bitrate,
              Integer.valueOf(track.getBitrate())))
          .toString();
    } else {
      trackInfoTitle = item.getTitle();
      trackInfoShoutcast = "";
    }
    // Artist, album and year are set blank here, so onPrepareDialog hides those sections; the
    // description comes from the item.
    trackInfoArtist = "";
    trackInfoAlbum = "";
    trackInfoYear = "";
    trackInfoDescription = item.getDescription();
  }

  /**
   * Managed dialogs are created once per id and then reused, with onPrepareDialog running before
   * each showing; trackInfoView is kept so that method can fill it.
   */
  @Override
  protected Dialog onCreateDialog(final int dialogId) {
    Dialog dialog = null;
    switch (dialogId) {
      case ID_DIALOG_ABOUT: {
        dialog = AboutDialogHelper.createAboutDialog(this);
      }
      break;
      case ID_DIALOG_TRACK_INFO: {
        trackInfoView = LayoutInflater.from(this).inflate(
            R.layout.audio_track_info, null);
        dialog = new AlertDialog.Builder(this)
                     .setTitle(R.string.track_info_dialog_title)
                     .setView(trackInfoView)
                     .setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
                     .setOnCancelListener(new TrackInfoCancelListener(this))
                     .create();
      }
      break;
      case ID_DIALOG_GETTING_TRACK_INFO: {
        ProgressDialog progDialog = new ProgressDialog(this);
        dialog = progDialog;
        progDialog.setMessage(getString(R.string.getting_track_info));
        progDialog.setIndeterminate(true);
        progDialog.setOnCancelListener(new TrackInfoProgressCancelListener(this));
      }
      break;

      default: {
        dialog = super.onCreateDialog(dialogId);
      }
      break;
    }
    return dialog;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * For the track-info dialog, fills the title and five optional sections from the trackInfo
   * fields. For the progress dialog, starts the task that fetches info for pendingItem.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    if (id == ID_DIALOG_TRACK_INFO) {
      // Nothing is filled unless showingTrackInfo is set; an empty title shows track_has_no_title.
      if (showingTrackInfo && null != trackInfoView) {
        TextView titleView = null;
        titleView = (TextView)trackInfoView.findViewById(R.id.title_text);

        if (null != titleView) {
          if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
            titleView.setText(trackInfoTitle);
          } else {
            titleView.setText(getString(R.string.track_has_no_title));
          }
        }
        View heading = null;
        View line = null;
        TextView tv = null;
        heading = trackInfoView.findViewById(R.id.artist_heading);
        line = trackInfoView.findViewById(R.id.artist_line);
        tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
        // Each section's heading, divider line and text are shown together when its value is
        // non-empty and hidden together otherwise.
        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
          if (null != heading) {
            heading.setVisibility(View.VISIBLE);
          }
          if (null != line) {
            line.setVisibility(View.VISIBLE);
          }
          if (null != tv) {
            tv.setText(trackInfoArtist);
            tv.setVisibility(View.VISIBLE);
          }

        } else {
          if (null != heading) {
            heading.setVisibility(View.GONE);
          }
          if (null != line) {
            line.setVisibility(View.GONE);
          }
          if (null != tv) {
            tv.setVisibility(View.GONE);
          }
        }

        heading = trackInfoView.findViewById(R.id.album_heading);
        line = trackInfoView.findViewById(R.id.album_line);
        tv = (TextView)trackInfoView.findViewById(R.id.album_text);
        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
          if (null != heading) {
            heading.setVisibility(View.VISIBLE);
          }
          if (null != line) {
            line.setVisibility(View.VISIBLE);
          }
          if (null != tv) {
            tv.setText(trackInfoAlbum);
            tv.setVisibility(View.VISIBLE);
          }

        } else {
          if (null != heading) {
            heading.setVisibility(View.GONE);
          }
          if (null != line) {
            line.setVisibility(View.GONE);
          }
          if (null != tv) {
            tv.setVisibility(View.GONE);
          }
        }

        heading = trackInfoView.findViewById(R.id.year_heading);
        line = trackInfoView.findViewById(R.id.year_line);
        tv = (TextView)trackInfoView.findViewById(R.id.year_text);
        if (trackInfoYear != null && trackInfoYear.length() > 0) {
          if (null != heading) {
            heading.setVisibility(View.VISIBLE);
          }
          if (null != line) {
            line.setVisibility(View.VISIBLE);
          }
          if (null != tv) {
            tv.setText(trackInfoYear);
            tv.setVisibility(View.VISIBLE);
          }

        } else {
          if (null != heading) {
            heading.setVisibility(View.GONE);
          }
          if (null != line) {
            line.setVisibility(View.GONE);
          }
          if (null != tv) {
            tv.setVisibility(View.GONE);
          }
        }

        heading = trackInfoView.findViewById(R.id.shoutcast_heading);
        line = trackInfoView.findViewById(R.id.shoutcast_line);
        tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
          if (null != heading) {
            heading.setVisibility(View.VISIBLE);
          }
          if (null != line) {
            line.setVisibility(View.VISIBLE);
          }
          if (null != tv) {
            tv.setText(trackInfoShoutcast);
            tv.setVisibility(View.VISIBLE);
          }

        } else {
          if (null != heading) {
            heading.setVisibility(View.GONE);
          }
          if (null != line) {
            line.setVisibility(View.GONE);
          }
          if (null != tv) {
            tv.setVisibility(View.GONE);
          }
        }

        heading = trackInfoView.findViewById(R.id.description_heading);
        line = trackInfoView.findViewById(R.id.description_line);
        tv = (TextView)trackInfoView.findViewById(R.id.description_text);
        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
          if (null != heading) {
            heading.setVisibility(View.VISIBLE);
          }
          if (null != line) {
            line.setVisibility(View.VISIBLE);
          }
          if (null != tv) {
            tv.setText(trackInfoDescription);
            tv.setVisibility(View.VISIBLE);

            // The scroll runs through a posted ScrollToTopRunnable, after this method returns.
            final ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
            if (null != sv) {
              sv.post(new ScrollToTopRunnable(this, sv));
            }
          }

        } else {
          if (null != heading) {
            heading.setVisibility(View.GONE);
          }
          if (null != line) {
            line.setVisibility(View.GONE);
          }
          if (null != tv) {
            tv.setVisibility(View.GONE);
          }
        }

      }
    } else if (id == ID_DIALOG_GETTING_TRACK_INFO) {
      // Without a pending item, an error runnable is posted instead of a task being started.
      final AudioItem capturedItem = pendingItem;
      if (null != capturedItem) {
        if (capturedItem.getTrackType().isLiveStream()) {
          // A live stream is fetched only when its URI differs from lastBad7Html; otherwise an
          // empty result is delivered at once.
          if (differsFromLastBad7Html(capturedItem.getUri())) {
            pendingItem = capturedItem;
            StreamTrackUrlListener listener = new StreamTrackUrlListener(this, capturedItem);
            TrackLoadTask task = new TrackLoadTask(listener);
            trackInfoLoader = task;
            task.execute(new String[] { capturedItem.getUri() });
          } else {
            onMetadataLoaded(capturedItem, LoadedTrack.empty());
          }
        } else {
          pendingItem = capturedItem;
          TrackInfoTaskListener listener = new TrackInfoTaskListener(this, capturedItem);
          // Asset tracks are read through an AssetFileDescriptor; other tracks that are not live
          // streams are fetched by URI with UrlInfoTask.
          if (capturedItem.isAssetTrack()) {
            MetadataLoadTask assetTask = new MetadataLoadTask(listener);
            trackInfoLoader = assetTask;
            try {
              String itemUri = capturedItem.getUri();
              // A restored request runs before the playlist arrives, so the folder the playlist
              // is built with stands in for it.
              final String folder = null != playlist ? playlist.getFolder()
                  : "Audio91945/playlist_521695_499528_91945";
              // Joins folder and URI with "/": folder "f" and URI "a.mp3" open "f/a.mp3". A null
              // or empty folder opens the URI alone.
              String assetFilename = null != folder && !"".equals(folder) ? folder + "/" + itemUri : itemUri;
              assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetFilename) });
            } catch (IOException ex) {

              // When openFd fails, for example for a missing asset, the request is cleared and an
              // AssetErrorRunnable is posted for the item.
              ex.printStackTrace();
              trackInfoLoader = null;
              pendingItem = null;
              if (null != uiHandler) {
                uiHandler.post(new AssetErrorRunnable(this, capturedItem));
              }
            }
          } else {
            UrlInfoTask task = new UrlInfoTask(listener);
            trackInfoLoader = task;
            task.execute(new String[] { capturedItem.getUri() });
          }
        }
      } else {
        if (null != uiHandler) {
          uiHandler.post(new TrackInfoErrorRunnableV2(this));
        }
      }
    }
  }

  @Override
  public void onBackPressed() {
    ActivityTracker.onBackPressed(this);
    super.onBackPressed();
  }

  /**
   * Cancels any track-info task and releases the service reference and the background drawables.
   */
  @Override
  protected void onDestroy() {
    ActivityTracker.onDestroy(this);
    super.onDestroy();
    if (null != trackInfoLoader) {
      trackInfoLoader.cancel(true);
      trackInfoLoader = null;
    }
    pendingItem = null;
    audioService = null;

    if (null != backgroundImage) {
      backgroundImage.setImageDrawable(null);
      backgroundImage.setBackgroundDrawable(null);
      backgroundImage = null;
    }
  }

  /**
   * Inflates the layout and music controls, wires the buttons and indicator boxes to onClick, and
   * applies the theme and background. It then restores saved state and chooses where the playlist
   * comes from.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    setContentView(R.layout.audio_list);

      ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
      if (null != controlsStub) {
          controlsStub.setLayoutResource(R.layout.music_controls);
          // NO_ID keeps the id the controls layout gives its root view instead of overriding it.
          controlsStub.setInflatedId(View.NO_ID);
          View controls = controlsStub.inflate();
          if (null == controls) {
              controlsStub.setVisibility(View.GONE);
          } else {
              TextView titleView = (TextView) controls.findViewById(R.id.track_title);
              if (null != titleView) {
                  try {
                      titleView.setTextColor(android.graphics.Color.parseColor("#bebebe"));
                  } catch (IllegalArgumentException e) {
                      // keep the layout's default color
                  }
              }
          }
      }

      // Play, pause, prev, next and both indicator boxes all send clicks to onClick, which
      // dispatches on the view id.
      if (playButton == null) {
          playButton = (ImageButton) findViewById(R.id.play);
      }
      if (null != playButton) {
          playButton.setOnClickListener(this);
      }

      if (pauseButton == null) {
          pauseButton = (ImageButton) findViewById(R.id.pause);
      }
      if (null != pauseButton) {
          pauseButton.setOnClickListener(this);
      }


      final ImageButton previousButton = (ImageButton) findViewById(R.id.prev);
      if (null != previousButton) {
          previousButton.setOnClickListener(this);
      }

      final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
      if (null != nextButton) {
          nextButton.setOnClickListener(this);
      }

      View indicatorShuffleBox = findViewById(R.id.indicator_shuffle_box);
      if (indicatorShuffleBox != null) {
          indicatorShuffleBox.setOnClickListener(this);
      }
      View indicatorRepeatBox = findViewById(R.id.indicator_repeat_box);
      if (indicatorRepeatBox != null) {
          indicatorRepeatBox.setOnClickListener(this);
      }

      if (themeId == -1) {
          themeId = AppUtils.getThemeId(Audio91945.this);
      }
      final ActionBar actionBar = getSupportActionBar();
      if (null != actionBar) {
          AppUtils.setupActionBar(actionBar, false, themeHelper.getStyle(
                  Audio91945.this, "classic"));
          AppUtils.applyTheme(Audio91945.this, actionBar, themeId);
      }

      final ListView lv = getListView();
      registerForContextMenu(lv);

      backgroundImage = (ImageView) findViewById(R.id.background_image);
      if (null != backgroundImage) {
          ImageLoader.loadBackground(
                  backgroundImage,
                  getResources(),
                  R.drawable.audio91945_background_image);
      }

      boolean isRestoredInstance = savedInstanceState != null;
      boolean restoringTrackInfo = false;
      if (isRestoredInstance) {
          // Restores the dialog state, the last title and the refresh flags written by
          // onSaveInstanceState; missing keys read as false, null or 0.
          showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
          lastBad7Html = savedInstanceState.getString("LastBad7Html");

          pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
          // True when the info dialog was open or a fetch was pending, which forces a zero max age
          // below.
          restoringTrackInfo = showingTrackInfo || pendingItem != null;
          trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
          trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
          trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
          trackInfoYear = savedInstanceState.getString("TrackInfoYear");
          trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
          trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
          trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

          statusText = savedInstanceState.getString("StatusText");
          if (null != statusText) {
              setTrackTitle(statusText);
          }
          progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
          needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
          playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      }

      listSyncPending = false;
      // When the manager is idle, an expandable playlist is requested with LOAD, and a
      // non-expandable one is built directly from the resource arrays and shown. When it is busy,
      // only the flags are set and a running expansion shows the spinner; the result reaches
      // PlaylistManagerReceiver once onStart registers it.
      if (!Audio91945_PlaylistManager.isLoadingOrExpanding(Audio91945.this)) {
          playlistExpandable = Playlist.isExpandable(this,
                  R.array.Audio91945_track_types,
                  R.array.Audio91945_track_files);
          if (playlistExpandable) {
              needRefreshAction = true;
              // The max age is one day (86,400,000 ms) on a normal start and 0 when track info is
              // being restored.
              loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 1000 * 60 * 60 * 24
                      : 0);
          } else {

              playlist = new PlaylistExpander(Audio91945.this)
                      .setFolder("Audio91945/playlist_521695_499528_91945")
                      .setTracks(Audio91945.this,
                              R.array.Audio91945_track_files,
                              R.array.Audio91945_track_titles,
                              R.array.Audio91945_track_descriptions,
                              R.array.Audio91945_track_types)
                      .setAutoSave(AutoSaveMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                      .setRepeatMode(getRepeatMode()).setActivityClassName(getClass().getName())
                      .build();

              refreshList(lv);

          }
      } else {

          // A restored instance already has these flags from the bundle.
          if (!isRestoredInstance) {
              playlistExpandable = Playlist.isExpandable(this,
                      R.array.Audio91945_track_types,
                      R.array.Audio91945_track_files);
              needRefreshAction = playlistExpandable;
          }

          if (Audio91945_PlaylistManager.isExpanding(Audio91945.this)) {
              showRefreshProgress();
          }

      }

    // Volume keys adjust the music stream while this activity is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

     ActivityTracker.attach(this,
        (LinearLayout) findViewById(R.id.contentLayout));


    UiHelper.init(Audio91945.this);

    Display display = ((WindowManager) getSystemService(
            Context.WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null) {
      displayRotation = display.getRotation();
    }
  }

  /**
   * Items use the group id for the action and the item id for the list position without
   * listOffset, which onContextItemSelected adds back. Entries are added only for a valid playlist
   * index. Track info needs a non-null item, and the ringtone entry also needs telephony.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v,
      ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);

    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

    int position = info.position;
    position += listOffset;



    if (playlist != null && playlist.isValidTrackIndex(position)) {

      AudioItem item = playlist.getItem(position);
      if (item != null) {
        menu.setHeaderTitle(item.getTitle());
        menu.add(6, info.position, 0,
            R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }

      if (ringtoneEnabled && hasTelephony()) {
        menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
      }
      if (notificationEnabled) {
        menu.add(2, info.position, 0,
            R.string.audio_context_menu_notification_sound);
      }
      if (alarmEnabled) {
        menu.add(3, info.position, 0,
            R.string.audio_context_menu_alarm_sound);
      }
      if (shareEnabled) {
        menu.add(4, info.position, 0,
            R.string.audio_context_menu_share);
      }

    }
  }

  /**
   * The item id carries the list position and the group id the action; an id of -1 goes to the
   * superclass. Groups 1 to 3 set a sound, 4 shares, 6 opens track info, and 11 and 12 download
   * with or without auto-play. Group 13 cancels a download, 14 and 15 play, 16 and 17 pause or
   * stop, 18 rewinds and resets the cache size, and 19 deletes the cached copy. Unknown groups go
   * to the superclass.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    boolean handled = false;

    int position = item.getItemId();
    if (position != -1) {
      handled = true;
      position += listOffset;
      switch (item.getGroupId()) {
        case 1:
          if (ringtoneEnabled) {
            setItemAsSound(position, RingtoneManager.TYPE_RINGTONE);
          }
          break;
        case 2:
          if (notificationEnabled) {
            setItemAsSound(position,
                RingtoneManager.TYPE_NOTIFICATION);
          }
          break;
        case 3:
          if (alarmEnabled) {
            setItemAsSound(position, RingtoneManager.TYPE_ALARM);
          }
          break;
        case 4:
          if (shareEnabled) {
            Intent intent = null;
            if (playlist != null) {
              AudioItem audioItem = playlist.getItem(position);
              if (audioItem != null) {
                String title = buildNowPlayingText(audioItem);

                // An empty title falls back to listening_to with the app name.
                String shareSubject = title.length() == 0 ? getString(
                    R.string.listening_to, AppUtils
                                               .getAppName(Audio91945.this,
                                                   themeId)) : title;
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareSubject);

              } else {
                Toast.makeText(
                    Audio91945.this,
                    R.string.error_could_not_get_selected_item,
                    Toast.LENGTH_LONG).show();
              }

            } else {
              Toast.makeText(Audio91945.this,
                  R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            if (null != intent) {
              startActivity(intent);
            }
          }
          break;
        case 6: {
          if (null != playlist) {
            AudioItem trackItem = playlist.getItem(position);
            if (null != trackItem) {
              pendingItem = trackItem;
              // pendingItem must be set before showDialog, because onPrepareDialog reads it to
              // start the fetch.
              showDialog(ID_DIALOG_GETTING_TRACK_INFO);
            }
          }
        }
        break;
        case 11:
          if (null != playlist) {
            AudioItem trackItem = playlist.getItem(position);
            // Only cacheable tracks that are not live streams are downloaded. A bound cache
            // service is called directly; otherwise a DOWNLOAD intent carries the URI and AUTOPLAY
            // true.
            if (trackItem != null
                    && trackItem.isCacheable()
                    && !trackItem.getTrackType().isLiveStream()) {

              if (null != audioCacheService) {
                audioCacheService.requestDownload(trackItem.getUri(), false,
                    true);
              } else {
                Intent downloadIntent = new Intent(
                    "com.weldenia.saadlmjarred2016.AudioCache.action.DOWNLOAD", null,
                    Audio91945.this
                        .getApplicationContext(),
                    AudioCacheService.class);
                downloadIntent
                    .putExtra(
                        "com.weldenia.saadlmjarred2016.extra.FROM_URI",
                        trackItem.getUri());

                downloadIntent.putExtra("com.weldenia.saadlmjarred2016.extra.AUTOPLAY", true);
                Audio91945.this.startService(downloadIntent);
              }
            }
          }
          break;
        case 12:
          if (null != playlist) {
            AudioItem trackItem = playlist.getItem(position);
            // Same as group 11, with AUTOPLAY false.
            if (trackItem != null
                    && trackItem.isCacheable()
                    && !trackItem.getTrackType().isLiveStream()) {

              if (null != audioCacheService) {
                audioCacheService.requestDownload(trackItem.getUri(), false,
                    false);
              } else {
                Intent downloadIntent = new Intent(
                    "com.weldenia.saadlmjarred2016.AudioCache.action.DOWNLOAD", null,
                    Audio91945.this
                        .getApplicationContext(),
                    AudioCacheService.class);
                downloadIntent
                    .putExtra(
                        "com.weldenia.saadlmjarred2016.extra.FROM_URI",
                        trackItem.getUri());

                downloadIntent.putExtra("com.weldenia.saadlmjarred2016.extra.AUTOPLAY",
                    false);
                Audio91945.this.startService(downloadIntent);
              }
            }
          }
          break;
        case 13:
          // Cancelling needs a bound cache service; without one nothing happens.
          if (null != playlist && null != audioCacheService) {
            AudioItem trackItem = playlist.getItem(position);
            if (trackItem != null) {

              audioCacheService.cancelDownload(trackItem.getUri());

            }
          }
          break;
        case 14:
          playTrackAt(position);
          break;
        case 15:
          playTrackAt(position);
          break;
        case 16:
          if (null != audioService && null != playlist) {
            boolean isServiceCurrentTrack = false;
            // Pause and stop are sent only when position is the current track of the playlist the
            // service is playing; other tracks are ignored.
            isServiceCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist())
                          && playlist.isCurrentTrack(position);
            if (isServiceCurrentTrack) {

              audioService.refreshPlaylist();
              audioService.setAutoPlay(false);
              startService(new Intent(audioService
                                          .getPauseAction(), null, Audio91945.this, audioService.getClass()));
            }
          }

          break;
        case 17:
          if (null != audioService && null != playlist) {
            boolean isServiceCurrentTrack = false;
            isServiceCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist())
                          && playlist.isCurrentTrack(position);
            if (isServiceCurrentTrack) {

              audioService.refreshPlaylist();
              audioService.setAutoPlay(false);
              startService(new Intent(audioService
                                          .getStopAction(), null, Audio91945.this, audioService.getClass()));
            }
          }

          break;
        case 18:
          if (null != audioService && null != playlist) {
            boolean isServiceCurrentTrack = false;
            boolean addressedToService = false;
            // Rewinds the service when position is its current track, and resets the cached size
            // to 0 when a cache service is bound; the list redraws if either happened.
            isServiceCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist())
                          && playlist.isCurrentTrack(position);
            if (isServiceCurrentTrack) {

              addressedToService = true;
              audioService.refreshPlaylist();
              audioService.setAutoPlay(false);
              audioService.seekTo(0);
            }
            if (null != audioCacheService) {
              audioCacheService.setSize(playlist.getTrackUri(position),
                  0);
              addressedToService = true;
            }

            if (addressedToService) {
              BaseAdapter adapter = (BaseAdapter)getListAdapter();
              if (adapter != null) {
                adapter.notifyDataSetChanged();
              }
            }
          }

          break;
        case 19:
          if (null != playlist) {
            AudioItem trackItem = playlist.getItem(position);
            if (trackItem != null) {

              // Deletes through the bound cache service, or with a DELETE intent carrying the URI
              // when none is bound.
              if (null != audioCacheService) {
                audioCacheService.deleteItem(trackItem.getUri());
              } else {
                Intent deleteIntent = new Intent(
                    "com.weldenia.saadlmjarred2016.AudioCache.action.DELETE", null,
                    Audio91945.this
                        .getApplicationContext(),
                    AudioCacheService.class);
                deleteIntent.putExtra(
                    "com.weldenia.saadlmjarred2016.extra.FROM_URI",
                    trackItem.getUri());
                Audio91945.this.startService(deleteIntent);
              }
            }
          }
          break;
        default:
          handled = super.onContextItemSelected(item);
          break;
      }
    } else {
      handled = super.onContextItemSelected(item);
    }
    return handled;
  }

  @Override
  protected void onListItemClick(android.widget.ListView list, View view,
      int clickedIndex, long clickedId) {
    // Turns the clicked row into a playlist index; negative results are ignored.
    int trackIndex = clickedIndex + listOffset;
    if (trackIndex >= 0) {
      playTrackAt(trackIndex);
    }
    super.onListItemClick(list, view, clickedIndex, clickedId);
  }

  @Override
  protected void onPause() {
      ActivityTracker.onPause(this);
    super.onPause();
      // Saved on every pause so refreshList can restore the scroll position later.
      savePosition();
    configChanging = false;

  }

  // Connection to AudioService.
  private ServiceConnection audioConnection = new PlaybackServiceConnectionV2(this);

  // Connection to AudioCacheService.
  private ServiceConnection cacheConnection = new CacheServiceConnectionV2(this);

  /**
   * Runs after onStart; listState waits until onResume applies it to the list.
   */
  @Override
  protected void onRestoreInstanceState(Bundle bundle) {
    super.onRestoreInstanceState(bundle);
    listState = bundle.getParcelable("listState");
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    listState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", listState);

    if (pendingItem != null) {
      outState.putParcelable("GettingTrackInfo", pendingItem);
    }
    outState.putString("LastBad7Html", lastBad7Html);

    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    // The dialog's scroll position is saved only while the dialog is showing; the other track-info
    // strings are saved even when null.
    if (showingTrackInfo && null != trackInfoView) {
      View sv = trackInfoView.findViewById(R.id.scrollview);
      if (null != sv) {
        trackInfoScrollY = sv.getScrollY();
        outState.putInt(
            "TrackInfoScrollY", trackInfoScrollY);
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

  @Override
  protected void onResume() {
    super.onResume();
    if (listState != null) {
      getListView().onRestoreInstanceState(
          listState);
      listState = null;
    }
      ActivityTracker.onResume(this);
  }

  @Override
  public Object onRetainNonConfigurationInstance() {
    // Marks a configuration change; onPause resets the flag.
    configChanging = true;
    return super.onRetainNonConfigurationInstance();
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // For an expandable playlist, the manager's saved status decides what happens: EXPANDED
    // expands again, SAVED loads with a one-day max age, and any other status leaves the playlist
    // as it is. ActivityTracker is reset first.
    if (playlistExpandable) {
      ActivityTracker.reset();
      PlaylistStatus status = Audio91945_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();

      } else if (status == PlaylistStatus.SAVED) {
        // download new list if older than a day
        loadPlaylist(1000 * 60 * 60 * 24);
      }
    }

  }

  @Override
  protected void onStart() {
    super.onStart();
      ActivityTracker.onStart(this);
    AppUtils.applyActionBarTheme(getSupportActionBar(), themeId);

    playerType = PodcastPreferences.getStreamType(Audio91945.this);
    // Binds only when neither bound nor already requested; the intent asks for START with
    // PLAYER_TYPE 0.
    if (!isBound && !bindRequested) {
      bindRequested = true;
      Intent serviceIntent = new Intent("com.weldenia.saadlmjarred2016.audio.action.START", null /* Uri */,
          Audio91945.this /* Context */, AudioService.class);
      serviceIntent.putExtra("com.weldenia.saadlmjarred2016.extra.PLAYER_TYPE", 0);
      bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
    }

    // Each receiver is created and registered only after onStop has cleared its field.
    if (audioServiceReceiver == null) {
      IntentFilter audioServiceFilter = new IntentFilter(
          "com.weldenia.saadlmjarred2016.broadcast.STATE_CHANGED");
      audioServiceFilter
          .addAction("com.weldenia.saadlmjarred2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
      audioServiceFilter
          .addAction("com.weldenia.saadlmjarred2016.broadcast.POSITION_CHANGED");
      audioServiceFilter.addAction("com.weldenia.saadlmjarred2016.broadcast.TRACK_CHANGED");
      audioServiceFilter.addAction("com.weldenia.saadlmjarred2016.broadcast.ERROR");
      audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new Audio91945$AudioServiceReceiver(this);
      if (null != audioServiceReceiver) {
        Audio91945.this.registerReceiver(audioServiceReceiver, audioServiceFilter);
      }
    }

    if (ringtoneReceiver == null) {

      IntentFilter filter = new IntentFilter("com.weldenia.saadlmjarred2016.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.weldenia.saadlmjarred2016.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new Audio91945$SetRingtoneReceiver(this);
      if (null != ringtoneReceiver) {
        Audio91945.this.registerReceiver(ringtoneReceiver, filter);
      }
    }

    if (playlistManagerReceiver == null) {

      IntentFilter filter = new IntentFilter("com.weldenia.saadlmjarred2016.Audio91945.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.weldenia.saadlmjarred2016.Audio91945.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.weldenia.saadlmjarred2016.Audio91945.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.weldenia.saadlmjarred2016.Audio91945.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.weldenia.saadlmjarred2016.Audio91945.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new Audio91945$PlaylistManagerReceiver(this);
      if (null != playlistManagerReceiver) {
        Audio91945.this.registerReceiver(playlistManagerReceiver, filter);
      }
    }

    // Syncs the seek bar with whatever the service is doing now.
    updateSeekBar();



  }

  @Override
  protected void onStop() {
    super.onStop();


    // An expandable playlist is saved on stop unless the manager is already saving or expanding.
    if (playlistExpandable && !Audio91945_PlaylistManager.isSavingOrExpanding(Audio91945.this)) {
      savePlaylist();
    }

    if (null != metadataTask) {
      metadataTask.cancel(true);
      metadataTask = null;
    }


    // A bind still pending is let go too, so no binding outlives the screen.
    if (isBound || bindRequested) {

      unbindService(audioConnection);
      isBound = false;
      bindRequested = false;

    }

    if (audioServiceReceiver != null) {
      Audio91945.this.unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }
    if (ringtoneReceiver != null) {
      Audio91945.this.unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }
    if (playlistManagerReceiver != null) {
      Audio91945.this.unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }



    // The next setTrackTitle and updateSeekBar calls look these views up again.
    if (trackTitleView != null) {
      trackTitleView = null;
    }
    if (seekBar != null) {

      seekBar = null;
    }
    // Also clears progressPending, so no stale spinner reappears after a restart.
    hideRefreshProgress();
    ActivityTracker.onStop(this);
  }

  @Override
  protected void onUserLeaveHint() {
  }

  @Override
  public void onClick(View v) {
    if (null != v) {
      int id = v.getId();
      if (id == R.id.play) {
        if (null != audioService) {

          // Play hands the activity playlist to the service and sends the play action with
          // PLAYER_TYPE 0 and the current index, or 0 when there is no playlist.
          audioService.setPlaylist(playlist);
          audioService.refreshPlaylist();
          Intent svcIntent = new Intent(audioService.getPlayAction(), null, Audio91945.this /* Context*/, audioService
                                                                                                    .getClass());
          svcIntent.putExtra("com.weldenia.saadlmjarred2016.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentTrackIndex() : 0);
          svcIntent.putExtra("com.weldenia.saadlmjarred2016.extra.PLAYER_TYPE", 0);
          startService(svcIntent);
        }
      } else if (id == R.id.pause) {
        if (null != audioService) {
          startService(new Intent(audioService.getPauseAction(), null,
              Audio91945.this, audioService.getClass()));
        }
      } else if (id == R.id.stop) {
        if (null != audioService) {
          startService(new Intent(audioService.getStopAction(), null,
              Audio91945.this, audioService.getClass()));
        }
      } else if (id == R.id.prev) {
        // When the service plays this playlist, prev and next go to the service. Otherwise only
        // the activity playlist's current track moves and the list redraws.
        if (isPlayingPlaylist()) {
          startService(new Intent(audioService.getPreviousAction(), null,
              Audio91945.this, audioService.getClass()));
        } else if (null != playlist) {
          playlist.moveToPrevious();
          BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
          if (null != listAdapter) {
            listAdapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(Audio91945.this,
              R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.next) {
        if (isPlayingPlaylist()) {
          startService(new Intent(audioService.getNextAction(), null,
              Audio91945.this, audioService.getClass()));
        } else if (null != playlist) {
          playlist.moveToNext(NextTrigger.MANUAL);
          BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
          if (null != listAdapter) {
            listAdapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(Audio91945.this,
              R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.indicator_shuffle_box) {
        // Toggles between SEQUENTIAL and SHUFFLE, treating any mode other than SEQUENTIAL as
        // shuffle on.
        PlayMode mode = getPlaylistMode();
        if (mode == PlayMode.SEQUENTIAL) {
          setShuffleMode(PlayMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        } else {
          setShuffleMode(PlayMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
      } else if(id == R.id.indicator_repeat_box) {
        // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast naming the new mode.
        RepeatMode mode = getRepeatMode();
        switch (mode) {
          case OFF:
            setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
            break;
          case ONE_TRACK:
            setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
            break;
          case ALL_TRACKS:
            setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
            break;
          default:
            break;
        }
      }
    }

  }

}
