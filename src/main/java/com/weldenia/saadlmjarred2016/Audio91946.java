/*
 * List screen for one bundled playlist that drives the bound AudioService through start-service
 * intents and mirrors the service's state in a seek bar, play and pause buttons, a title line and
 * mode indicators. The playlist is built directly from resource arrays or, when those arrays call
 * for expansion, requested from Audio91946_PlaylistManager, whose broadcasts pass the result back
 * through Audio91946_PlaylistManager.getCurrentPlaylist. onStart binds the service and registers
 * three broadcast receivers, and onStop unbinds and unregisters them, so service broadcasts reach
 * the screen only while it is started. Repeat and shuffle modes are kept in SharedPreferences and
 * pushed to both the local and the service playlists. Track info is fetched by background tasks
 * that start when the progress dialog is prepared, and it is shown in the track-info dialog.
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

public class Audio91946 extends SherlockListActivity
		implements
			View.OnClickListener {

	private static ThemeHelper themeHelper = new ThemeHelper();
	
	private static boolean autoPlayEnabled = true;
	
	/**
	 * Handed to AudioService.setAutoPlay when the service connects.
	 */
	static boolean isAutoPlayEnabled() {
		return autoPlayEnabled;
	}
	
	/**
	 * Vertical scroll of the track-info dialog's scroll view. It is captured in
	 * onSaveInstanceState only while that dialog is showing, and onCreate reads it back with 0 as
	 * the default.
	 */
	int trackInfoScrollY;
	
	/**
	 * Texts for the track-info dialog. onPrepareDialog shows a section only when its text is
	 * non-empty. applyTrackInfo always empties artist, album and year, so those sections stay
	 * hidden after it runs. All six survive recreation in the saved bundle.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private View trackInfoView;

	/**
	 * Added to a list row position to get a playlist index in the click, context-menu and
	 * go-to-current handlers, and subtracted again when scrolling to a track; at 0 the row
	 * position and the index are the same.
	 */
	private int listOffset;
	/**
	 * A live-stream URI equal to this value is not fetched again; differsFromLastBad7Html compares
	 * against it. It survives recreation under LAST_BAD_7_HTML.
	 */
	volatile String lastBad7Html;

	boolean showTimeOnBlink;
	
	/**
	 * Created on the thread that constructs the activity, so runnables posted to it by
	 * showMetadata and by the fetch error paths run on that thread and may touch views.
	 */
	private final Handler uiHandler = new Handler();
	
	/**
	 * Last text given to setTrackTitle, kept even when the title view is missing. The service
	 * receiver compares it with the no_track placeholder, and it is saved as StatusText.
	 */
	String statusText;
	Playlist playlist;
    AudioService audioService;
    CacheStore cacheStore;
    /**
     * Item whose track info is being fetched. It is set before the progress dialog opens and
     * cleared by showMetadata or by a failed asset open. It is saved as GettingTrackInfo, which
     * makes onCreate load the saved playlist with a max age of 0.
     */
    AudioItem pendingItem;
    boolean showingTrackInfo;
    /**
     * Running track-info task, cleared by showMetadata when results arrive and cancelled in
     * onDestroy.
     */
    AsyncWorker currentTask;
    
	private Audio91946$PlaylistManagerReceiver playlistManagerReceiver;
	
	AudioCacheService audioCacheService;

	private AsyncWorker infoTask;

	private TextView trackTitleView;
	private TextView timeTotalView;
	TextView timeCurrentView;
	/**
	 * Timer that blinks the current time while playback is paused; startTimeBlinking and
	 * stopTimeBlinking drive it.
	 */
	ProgressTimer indicatorAnimator;
	
	SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	boolean cacheServiceBound;
	private Audio91946$AudioServiceReceiver audioServiceReceiver;
	private Audio91946$SetRingtoneReceiver ringtoneReceiver;

	/**
	 * Whether the track arrays need expanding by the playlist manager. When it is false, onRestart
	 * never reloads the playlist and onStop never saves it.
	 */
	private boolean playlistExpandable;

	/**
	 * When set, the next refreshList that sees a bound service starts track 0 if the service is
	 * stopped, or paused on another playlist, and then clears the flag. onCreate resets it to
	 * false.
	 */
	boolean needsListRefresh;

	private boolean retainingConfig;

	/**
	 * List view state taken in onRestoreInstanceState and applied once in the next onResume.
	 */
	private Parcelable listState;
	
	/**
	 * REPEAT_MODE and PLAYLIST_MODE live in the shared store named by PREFERENCES_NAME.
	 * saveListPosition writes PLAYER_STATE and TRACK, together with the list position, to the
	 * activity's own preferences from getPreferences instead.
	 */
	private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
	private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String PLAYER_STATE = "playerState";
	static final String TRACK = "currentTrack";
	private static final String PREFERENCES_NAME = "com.weldenia.saadlmjarred2016.AudioActivity";
	/**
	 * The refresh item exists only after onCreateOptionsMenu. When the spinner is asked for
	 * earlier, progressPending records the request and that method shows the spinner once the item
	 * exists.
	 */
	private MenuItem refreshMenuItem;
	private boolean progressPending;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item. It is set from the expandability
	 * check in onCreate or restored from the saved bundle.
	 */
	private boolean needRefreshAction;
	private StreamType streamType = StreamType.STREAM;

	/**
	 * -1 means the theme is not yet resolved; onCreate fills it once.
	 */
	int themeId = -1;
	
	/**
	 * Dialog ids for showDialog; id 0 is the about dialog in onCreateDialog.
	 */
	static final int TRACK_INFO_DIALOG = 2;
	static final int PROGRESS_DIALOG = 3;
	private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String IS_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String LAST_BAD_7_HTML = "LastBad7Html";

	private static final String TRACK_INFO_TITLE = "TrackInfoTitle";

	private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";

	private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";

	private static final String TRACK_INFO_YEAR = "TrackInfoYear";

	private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";

	private static final String TRACK_INFO_DESC = "TrackInfoDescription";
	
	private static final String BUNDLE_EXTRA_LIST_STATE = "listState";
	/**
	 * Asset folder the playlist is built with. onPrepareDialog also uses it to open asset tracks
	 * when no playlist is loaded yet.
	 */
	private static final String PLAYLIST_DIR = "Audio91946/playlist_521695_499528_91946";
	
	/**
	 * bindRequested marks a bindService call. Together with connected, it keeps onStart and
	 * playTrack from binding twice. onStop unbinds when either flag is true and then clears both.
	 */
	boolean connected;
	private boolean bindRequested;
	private ServiceConnection serviceConnection;
	private ServiceConnection cacheServiceConnection;
	/**
	 * All start true in the constructor; each one gates a single context-menu action.
	 */
	private boolean canSetRingtone;
	private boolean canSetNotification;
	private boolean canSetAlarm;
	private boolean canShare;
	private boolean showShareAction;
	/**
	 * -1 until onCreate reads the display rotation.
	 */
	private int displayRotation;
	/**
	 * One toast reused by showToast, so a new message replaces the one on screen.
	 */
	private Toast toast;
	private ImageView backgroundImage;

	/**
	 * The service connections and callbacks are created here with a reference to this activity;
	 * progressUpdater, declared further down, is also assigned here.
	 */
	public Audio91946() {
		connected = false;
		bindRequested = false;
		canSetRingtone = true;
		canSetNotification = true;
		canSetAlarm = true;
		canShare = true;
		showShareAction = true;
		showTimeOnBlink = false;
		displayRotation = -1;
		serviceConnection = new AudioServiceConnection2(this);
		cacheServiceConnection = new PlaylistServiceConnection(this);
		indicatorAnimator = new ProgressTimer(new TimerCallback(this));
		progressUpdater = new ProgressRunnable(this);
	}
	
	/**
	 * Builds "Title (year, album, artist)", dropping empty parts. For example, title "Radio",
	 * year "1999", no album and artist "Band" give "Radio (1999, Band)". With no parts at all,
	 * the result is just the title.
	 */
	private String buildListeningToText(AudioItem item) {
		String msg = "";
		if (item != null) {
			String outletName = item.getTitle();
			if (outletName != null && outletName.length() > 0) {
				
				boolean gotYear = false;
				boolean gotAlbum = false;
				boolean gotArtist = false;
				
				String year = item.getYear();
				if (year != null && year.length() > 0) {
					gotYear = true;
				}
				
				String album = item.getAlbum();
				if (album != null && album.length() > 0) {
					gotAlbum = true;
				}

				String artist = item.getArtist();
				if (artist != null && artist.length() > 0) {
					gotArtist = true;
				}
				
				if (gotYear || gotAlbum || gotArtist) {
					msg = outletName + " (";
					if (gotYear) {
						msg += year;
						if (gotAlbum) {
							msg += ", " + album;
						}
						if (gotArtist) {
							msg += ", " + artist;
						}
					} else if (gotAlbum) {
						msg += album;
						if (gotArtist) {
							msg += ", " + artist;
						}
					} else if (gotArtist) {
						msg += artist;
					}
					msg += ")";
				} else {
					msg = outletName;
				}
			
				// When the item asks to share its URI, the URI is appended after a space to
				// whatever text was built.
				if (item.shouldShareUri()) {
					if (msg.length() > 0) {
						msg += " ";
					}
					msg += item.getUri();
				}
			} else {
				// Without a title the URI itself is the message. With neither, msg stays empty and
				// is still formatted into listening_to.
				outletName = item.getUri();
				if (outletName != null && outletName.length() > 0) {
					msg = item.getUri();
				}
			}
		}
		return this.getString(R.string.listening_to, new Object[] {msg});
	}
	
	/**
	 * Checks run in order: external storage mounted, a playlist, a valid index, a non-live track,
	 * and a phone when setting a ringtone. Each failure shows its own long toast. On success, the
	 * item, folder and type go to SetRingtoneService, whose reply arrives as a broadcast.
	 */
	private void setAsSound(int index, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidTrackIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, new Object[] {getSoundTypeName(type)}), Toast.LENGTH_LONG).show();
					} else {
						// Notification and alarm sounds are allowed on any device; only the
						// ringtone needs telephony.
						if (hasPhone() || type != RingtoneManager.TYPE_RINGTONE) {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.weldenia.saadlmjarred2016.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.weldenia.saadlmjarred2016.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.weldenia.saadlmjarred2016.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						} else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, new Object[] {getSoundTypeName(type)}), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing ms as its maximum age in
	 * milliseconds. The reply arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in the manager
	 * receiver.
	 */
	private void loadPlaylist(long ms) {
		Intent loadIntent = new Intent(this, Audio91946_PlaylistManager.class);
		loadIntent.setAction("com.weldenia.saadlmjarred2016.Audio91946.PlaylistManager.action.LOAD");
		loadIntent.putExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.FILENAME", "Audio91946_playlist.json");
		loadIntent.putExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.MAX_AGE_MILLISECS", ms);
		startService(loadIntent);
	}

	/**
	 * Binds the current playlist to the list, restores the saved scroll position and, when
	 * needsListRefresh is set, may start playback. A null listView makes it do nothing.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this,
						this.playlist,
						R.layout.audio_list_row_audio91946));
			}
			else {
				// An existing adapter is kept and given the new playlist rather than being
				// replaced.
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(this.playlist);
				}
			}
			
			// restore list position
			SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
			// Restores what saveListPosition wrote. For example, index 12 and top -30 put row 12
			// with its top 30 pixels above the list's edge. Missing keys give the first row at the
			// top.
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			// Example: with the flag set and the service stopped, track 0 starts; if the service
			// is paused on this same playlist, nothing starts. The flag is cleared either way, but
			// only once a service and a playlist exist.
			if (needsListRefresh && this.playlist != null && audioService != null) {
				boolean samePlaylist = this.playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
					this.playTrack(0);
				}
				needsListRefresh = false;
			}
		}
	}

	// fills the track info fields from stream metadata
	void applyTrackInfo(AudioItem item, LoadedTrack info) {
		// LoadedTrack.empty() is compared by reference, so only that shared instance means "no
		// metadata". An equal but separate empty object would be shown as real data.
		if (info != null && info != LoadedTrack.empty()) {
			// When present, the stream title follows the item title after a blank line.
			String lineSeparator = System.getProperty("line.separator");
			if (info.getStreamTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getStreamTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Summary of the live server, one item per line: online when the status is nonzero,
			// then current and unique listeners, peak, maximum and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(info.getServerStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(info.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(info.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(info.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always emptied here, so their dialog sections hide; the
		// description always comes from the item.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
	
	/**
	 * Marks the fetch as finished by clearing pendingItem and currentTask, so onSaveInstanceState
	 * no longer saves the item and onDestroy has nothing to cancel. It then hands the display to
	 * ShowMetadataRunnable through uiHandler.
	 */
	void showMetadata(AudioItem item, LoadedTrack info) {
		pendingItem = null;
		currentTask = null;
		if (uiHandler != null) {
			uiHandler.post(new ShowMetadataRunnable(this, item, info));
		}
	}
	
	/**
	 * Any mode other than SHUFFLE shows the off icon.
	 */
	private void updatePlaylistModeIndicator(PlayMode playlistMode) {
		ImageView img = (ImageView) findViewById(R.id.indicator_shuffle);
		if (img != null) {
			switch (playlistMode) {
				case SEQUENTIAL:
					img.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					img.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					img.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}
	
	/**
	 * Applies the mode to both the local playlist and the service's, updates the indicator, stores
	 * the mode and toasts msg when it is non-empty. Choosing SHUFFLE reshuffles on every call,
	 * even when shuffle was already on.
	 */
	private void setPlaylistMode(PlayMode mode, String msg) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlayMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist list = null;
		if (audioService != null) {
			list = audioService.getPlaylist();
		}
		if (list != null) {
			list.setPlaylistMode(mode);
			if (mode == PlayMode.SHUFFLE) {
				// If the service holds this same list, or one already in the same order, the
				// shuffle above is not repeated. A differently ordered list, or any list when the
				// activity has none, is shuffled on its own.
				if (playlist != null && !list.hasSameOrder(playlist)) {
					list.shuffle();
				}
				else if (playlist == null) {
					list.shuffle();
				}
			}
		}
		updatePlaylistModeIndicator(mode);
		// Stored so that getPlaylistMode, which reads preferences first, returns this mode later;
		// commit writes synchronously.
		SharedPreferences prefs = this.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREF_PLAYLIST_MODE, mode.name());
				editor.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}
	
	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView img = (ImageView) findViewById(R.id.indicator_repeat);
		if (img != null) {
			switch (repeatMode) {
				case OFF:
					img.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					img.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					img.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					img.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Same sequence as setPlaylistMode, for repeat: service, local playlist, indicator,
	 * preferences, then the optional toast.
	 */
	private void setRepeatMode(RepeatMode mode, String msg) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences prefs = this.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREF_REPEAT_MODE, mode.name());
				editor.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	/**
	 * True only with a bound cache service, a non-empty URI and an existing file at the cache
	 * service's path for that URI.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}
	
	/**
	 * A null URI yields false, so it takes the same path as a URI equal to lastBad7Html.
	 */
	boolean differsFromLastBad7Html(String uri) {
		return uri != null && !uri.equals(lastBad7Html);
	}
		
	/**
	 * Posted on the seek bar one second after updateSeekBar runs while the service is playing.
	 */
	Runnable progressUpdater;
	/**
	 * Exactly one of play and pause is shown: pause appears only when playing is true and the
	 * service holds this playlist.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean showPause = false;
		if (playing && isPlayingPlaylist()) {
			showPause = true;
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Makes index the local current track. If that row exists and the service is bound, it hands
	 * the service the playlist, starts playback of index with auto-play off, and binds if not yet
	 * connected. Without a service, only the local index changes.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentTrackIndex(index);
		}
		if (getListAdapter().getItem(index) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoPlay(false);
			Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			startIntent.putExtra("com.weldenia.saadlmjarred2016.extra.TRACK_INDEX", index);
			startService(startIntent);
			// Nulling the cached title view makes the next updateSeekBar fetch the now-playing
			// text from the service.
			trackTitleView = null;
			if (!connected) {
				bindRequested = true;
				bindService(startIntent, serviceConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				updateSeekBar();
			}
		}
	}

	// hands the given playlist to the audio service, keeping the current track
	void syncServicePlaylist(Playlist newPlaylist) {
		// Does nothing without a bound service or a new list. If the service holds this activity's
		// playlist object, only the player state is copied. If it holds a different object for
		// another playlist, the method returns without handing anything over. Otherwise the
		// current track is carried over, and then the new list goes to the service.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.ensureInitialized();
				if (!servicePlaylist.isSameInstance(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's index is kept while its item there matches what is playing.
					// Otherwise the playing item is looked up in the new list with indexOf, then
					// with indexOfUri. Example: the service is at index 3 playing X, index 3 now
					// holds Y, and X sits at 5 in the new list, so the index becomes 5. With no
					// match the index is -1 and the new list's index is left unchanged.
					int index = servicePlaylist.getCurrentTrackIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						// use currently playing track as starting point
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidTrackIndex(index)) {
						newPlaylist.setCurrentTrackIndex(index);
					}
				}
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	private void showToast(String str) {
		if (str != null && str.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(str);
				toast.show();
			}
		}
	}
	
	/**
	 * Maps the three RingtoneManager types to a display name. Any other value throws
	 * IllegalArgumentException; the callers here pass only those three.
	 */
	private String getSoundTypeName(int type) {
		String name = null;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				name = this.getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				name = this.getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				name = this.getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	/**
	 * Views are looked up lazily and cached. Unlike the title view and the seek bar, the time
	 * views are not cleared in onStop.
	 */
	private void setTotalTime(String text) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(text);
		}
	}
	
	final void setCurrentTime(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}
	
	/**
	 * Builds a playlist without tracks that carries the folder, the stored modes and this
	 * activity's class name, and publishes it as the manager's current playlist. It then starts an
	 * EXPAND request naming the four resource arrays and the save file, and shows the spinner. The
	 * manager replies with PLAYLIST_EXPANDED or ERROR. If the builder returns null, a toast
	 * appears and the list is redrawn with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent(getApplicationContext(), Audio91946_PlaylistManager.class);
		expandIntent.setAction("com.weldenia.saadlmjarred2016.Audio91946.PlaylistManager.action.EXPAND");

		Playlist newList = (new PlaylistExpander(this)).setFolder(
				PLAYLIST_DIR)
				.setAutoSave(AutoSaveMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode())
				.setRepeatMode(this.getRepeatMode()).setActivityClassName(this.getClass().getName()).build();
		if (newList != null) {
			Audio91946_PlaylistManager.setCurrentPlaylist(newList);
			expandIntent.putExtra(
					"com.weldenia.saadlmjarred2016.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio91946_track_files);
			expandIntent.putExtra(
					"com.weldenia.saadlmjarred2016.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio91946_track_titles);
			expandIntent
					.putExtra(
							"com.weldenia.saadlmjarred2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
							R.array.Audio91946_track_descriptions);
			expandIntent
					.putExtra(
							"com.weldenia.saadlmjarred2016.PlaylistManager.extra.TRACK_TYPES_RES_ID",
							R.array.Audio91946_track_types);
			expandIntent.putExtra(
					"com.weldenia.saadlmjarred2016.PlaylistManager.extra.FILENAME",
					"Audio91946_playlist.json");
			expandIntent
					.putExtra(
							"com.weldenia.saadlmjarred2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
							true);
			startService(expandIntent);
			showProgressIndicator();
		} else {
			Toast
					.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
					.show();
			refreshList(getListView());
		}
	}

	final void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}
	
	/**
	 * The fallback order is preference, then local playlist, then service, then OFF. A missing key
	 * already yields OFF, so the later steps run only when getSharedPreferences returns null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = this.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			mode = RepeatMode.valueOf(prefs.getString(PREF_REPEAT_MODE, RepeatMode.OFF.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				mode = audioService.getRepeatMode();
			}
			else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}
	
	/**
	 * Same fallback order as getRepeatMode, ending in SEQUENTIAL.
	 */
	final PlayMode getPlaylistMode() {
		PlayMode mode = null;
		SharedPreferences prefs = this.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			mode = PlayMode.valueOf(prefs.getString(PREF_PLAYLIST_MODE, PlayMode.SEQUENTIAL.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlayMode.SEQUENTIAL;
			}
		}
		
		return mode;
	}
	
	/**
	 * Records the first visible row and its pixel offset, together with the playlist's player
	 * state and current track. For example, row 12 scrolled 30 pixels up gives top -30. An empty
	 * list gives top 0.
	 */
	private void saveListPosition() {
		int i = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", i);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString(PLAYER_STATE, playlist.getPlayerState().name());
					editor.putInt(TRACK, playlist.getCurrentTrackIndex());
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * Checks playlist identity only, not whether audio is running; callers combine it with state
	 * checks.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Shows the current time again in case blinking left it hidden. It does nothing until
	 * timeCurrentView has been looked up.
	 */
	void stopTimeBlinking() {
		if (indicatorAnimator != null && timeCurrentView != null) {
			indicatorAnimator.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * A device counts as a phone unless TelephonyManager reports PHONE_TYPE_NONE; without a
	 * TelephonyManager it is assumed to be one.
	 */
	private boolean hasPhone() {
		TelephonyManager telephony = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE); 
        int phoneType = TelephonyManager.PHONE_TYPE_NONE;
        boolean hasPhone = true;
        if (telephony != null) {
	        phoneType = telephony.getPhoneType();
			if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
				hasPhone = false;
			}
        }
        return hasPhone;
	}
	
	/**
	 * Prefers the service's now-playing text once it is prepared, skipping the no_track
	 * placeholder. Otherwise it describes the playlist's current item. If both are empty, it falls
	 * back to the app title for themeId.
	 */
	private Intent createShareIntent() {
		String listenmsg = "";
		if (audioService != null && audioService.isPrepared()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0
					&& !trackTitle.equals(this.getString(R.string.no_track))) {
				listenmsg = this.getString(R.string.listening_to, new Object[] {trackTitle});
			}

			// The item's URI is appended when the item asks to be shared, even if no title text
			// was found.
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.shouldShareUri()) {
					if (listenmsg.length() > 0) {
						listenmsg += " ";
					}
					listenmsg += item.getUri();
				}
			}
		} else {
			if (playlist != null && playlist.getCurrentTrackIndex() != -1) {
				AudioItem item = playlist.getCurrentItem();
				listenmsg = buildListeningToText(item);
			}
		}
		
		if (listenmsg.length() == 0) {
			listenmsg = this.getString(R.string.listening_to,
					new Object[] { AppUtils.getAppName(this,
							themeId) });
		}
		
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, listenmsg);

		return sendIntent;

	}
	
	/**
	 * Puts the spinner on the refresh item, or records progressPending so that onCreateOptionsMenu
	 * shows it once the item exists.
	 */
	private void showProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else {
			progressPending = true;
		}
	}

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
	 * Also clears progressPending, so a menu created later does not bring the spinner back.
	 */
	final void hideProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}
	
	/**
	 * Re-finds the seek bar on every call, since onStop clears it. The bar is enabled only while
	 * the service holds this playlist. Its max and position then come from the service, a -1
	 * position or duration shows as 0:00, and a playing track schedules progressUpdater after one
	 * second.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());
					
					// A null title view, as left by playTrack or onStop, is the signal to reload
					// the title from the service.
					if (trackTitleView == null) {
						this.setTrackTitle(audioService.getNowPlayingText());
					} 
					
					int pos = audioService.getCurrentPosition();
					if (pos != -1) {
						seekBar.setProgress(pos);
						this.setCurrentTime(TimeFormatter.format(pos));
					} else {
						seekBar.setProgress(0);
						this.setCurrentTime("0:00");
					}
					
					pos = audioService.getDuration();
					if (pos != -1) {
						setTotalTime(TimeFormatter.format(pos));
					} else {
						setTotalTime("0:00");
					}
					
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				
				// allow the user to seek
				seekBar.setOnSeekBarChangeListener(new SeekBarListener3(this));
				// The buttons follow the service's playing flag, which updatePlayPauseButtons
				// filters again through isPlayingPlaylist.
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Publishes the playlist to the manager and asks it to write the JSON file; the PLAYLIST_SAVED
	 * reply is received but changes nothing.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent(this, Audio91946_PlaylistManager.class);
		saveIntent.setAction("com.weldenia.saadlmjarred2016.Audio91946.PlaylistManager.action.SAVE");
		saveIntent.putExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.FILENAME", "Audio91946_playlist.json");
		Audio91946_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	void startTimeBlinking() {
		if (indicatorAnimator != null) {
			indicatorAnimator.start();
		}
	}

	/**
	 * Both indicators come from the stored preferences, not from the playlist object.
	 */
	void updateModeIndicators() {
		updatePlaylistModeIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
        // The tracker is told before the default back handling runs.
        ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			Intent intent;
			switch (v.getId()) {
				case R.id.play:
					// Play hands this playlist to the service and starts the current track, or
					// index 0 without a playlist. Pause and stop only send the service action and
					// need a bound service.
					if (audioService != null) {
						audioService.setPlaylist(playlist);
						audioService.refreshPlaylist();
						intent = new Intent(audioService
								.getPlayAction(), null, this, audioService.getClass());
						int index = 0;
						if (playlist != null) {
							index = playlist.getCurrentTrackIndex();
						}
						intent.putExtra("com.weldenia.saadlmjarred2016.extra.TRACK_INDEX", index);
						intent.putExtra("com.weldenia.saadlmjarred2016.extra.PLAYER_TYPE",
								0);
						startService(intent);
					}
					break;
				case R.id.pause:
					if (audioService != null) {
						intent = new Intent(audioService.getPauseAction(),
								null, this, 
								audioService.getClass());
						startService(intent);
					}
					break;
				case R.id.stop:
					if (audioService != null) {
						intent = new Intent(audioService.getStopAction(),
								null, this, 
								audioService.getClass());
						startService(intent);
					}
					break;
				case R.id.prev:
					// When the service holds this playlist, the service moves between tracks
					// itself. Otherwise only the local cursor moves and the rows are redrawn, with
					// no playback.
					if (isPlayingPlaylist()) {
						intent = new Intent(audioService.getPreviousAction(), null,
								this, audioService.getClass());
						startService(intent);
					}
					else if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.next:
					if (isPlayingPlaylist()) {
						intent = new Intent(audioService.getNextAction(), null,
								this, audioService.getClass());
						startService(intent);
					}
					else if (playlist != null) {
						playlist.moveToNext(NextTrigger.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.indicator_shuffle_box:
					// Shuffle toggles between SEQUENTIAL and SHUFFLE. Repeat cycles OFF,
					// ONE_TRACK, ALL_TRACKS and back to OFF, each with a confirming toast.
					if (getPlaylistMode() == PlayMode.SEQUENTIAL) {
						setPlaylistMode(PlayMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
					}
					else {
						setPlaylistMode(PlayMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
					}
					break;
				case R.id.indicator_repeat_box:
					RepeatMode repeatMode = getRepeatMode();
					switch (repeatMode) {
						case OFF:
							setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
							break;
						case ONE_TRACK:
							setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
							break;
						case ALL_TRACKS:
							setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
							break;
						default:
							break;
					}
					break;
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The group id names the action, and the item id carries the row position given in
		// onCreateContextMenu, so index is that row's playlist index. An item id of -1, or an
		// unknown group, goes to the default handling.
		boolean result = true;
		int itemId = item.getItemId();
		if (itemId != -1) {
			final int index = listOffset + itemId;
			switch (item.getGroupId()) {
				// Groups 1 to 3 set the track as a sound only while the matching flag allows it;
				// setAsSound makes its own checks.
				case 1:
					if (canSetRingtone) {
						setAsSound(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;

				case 2:
					if (canSetNotification) {
						setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;

				case 3:
					if (canSetAlarm) {
						setAsSound(index, RingtoneManager.TYPE_ALARM);
					}
					break;

				// Shares the text built by buildListeningToText for the chosen item, falling back
				// to the app name. A missing item or playlist shows a toast instead.
				case 4:
					if (canShare) {
						Intent sendIntent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null) {
								String listenMsg = buildListeningToText(audioItem);
								
								if (listenMsg.length() == 0) {
									listenMsg = this.getString(R.string.listening_to,
											new Object[] { AppUtils.getAppName(this, themeId) } );
								}
	
								sendIntent = new Intent(Intent.ACTION_SEND);
								sendIntent.setType("text/plain");
								sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, listenMsg);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (sendIntent != null) {
							startActivity(sendIntent);
						}
					}
					break;
				
				case 6: // get track info
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							audioItem.getTrackType().isLiveStream();
							// Only the item is recorded here; showing the progress dialog triggers
							// onPrepareDialog, which starts the fetch.
							pendingItem = audioItem;
							showDialog(PROGRESS_DIALOG);
						}
					}
					break;
					
				// Groups 11 and 12 request a download of a cacheable, non-live track, with
				// auto-play true and false respectively. The request goes directly to the bound
				// cache service, or starts AudioCacheService with an intent when it is not bound.
				case 11:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.requestDownload(audioItem.getUri(), false, true);
								}
								else {
									Intent intent = new Intent("com.weldenia.saadlmjarred2016.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.weldenia.saadlmjarred2016.extra.FROM_URI", audioItem.getUri());
									intent.putExtra("com.weldenia.saadlmjarred2016.extra.AUTOPLAY", true);
									startService(intent);
								}
							}
						}
					}
					break;
					
				case 12:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.requestDownload(audioItem.getUri(), false, false);
								}
								else {
									Intent intent = new Intent("com.weldenia.saadlmjarred2016.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.weldenia.saadlmjarred2016.extra.FROM_URI", audioItem.getUri());
									intent.putExtra("com.weldenia.saadlmjarred2016.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
					break;
					
				// Cancelling needs the bound cache service; without one nothing happens.
				case 13:
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());							
						}
					}
					break;
					
				// Groups 14 and 15 both just play the track.
				case 14:
					playTrack(index);
					break;
					
				case 15:
					playTrack(index);
					break;
					
				// Groups 16 and 17 pause or stop, but only when the row is the current track of
				// the playlist the service holds.
				case 16:
					if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentTrack(index)) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
					break;
					
				case 17:
					if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentTrack(index)) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
					break;
					
				// On the current track of the service's playlist, playback seeks to 0 and the
				// cached size is reset. For any other track only the cached size is reset, which
				// needs the cache service. Rows are redrawn when anything changed.
				case 18:
					if (audioService != null && playlist != null) {
						boolean needsUpdate = false;
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentTrack(index)) {
							audioService.refreshPlaylist();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setSize(playlist.getTrackUri(index), 0);
							}
							needsUpdate = true;
						} else if (audioCacheService != null) {
							audioCacheService.setSize(playlist.getTrackUri(index), 0);
							needsUpdate = true;
						}
						if (needsUpdate) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
					
				// Deletes the cached file through the bound cache service, or through a DELETE
				// intent when the service is not bound.
				case 19:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteItem(audioItem.getUri());
							}
							else {
								Intent intent = new Intent("com.weldenia.saadlmjarred2016.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.weldenia.saadlmjarred2016.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					break;
					
				default:
					result = super.onContextItemSelected(item);
					break;
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}
	
	/**
	 * Inflates the controls into the stub, wires the buttons to onClick, applies the theme and
	 * restores the saved fields. It then gets a playlist: from the manager when the manager is
	 * idle and the playlist is expandable, built from resource arrays when the playlist is not
	 * expandable, or left to the manager's pending broadcast when the manager is already busy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);		
		
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.music_controls);
			// NO_ID makes the inflated root keep its own id instead of taking the stub's.
			controlsStub.setInflatedId(View.NO_ID);
			View controlsRoot = controlsStub.inflate();
			if (controlsRoot == null) {
				controlsStub.setVisibility(View.GONE);
			}
			else {
				TextView title = (TextView) controlsRoot.findViewById(R.id.track_title);
				if (title != null) {
					try {
						title.setTextColor(android.graphics.Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException ex) {
						// keep the default color
					}
				}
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

		ImageButton btn = (ImageButton) findViewById(R.id.prev);
		if (btn != null) {
			btn.setOnClickListener(this);
		}

		btn = (ImageButton) findViewById(R.id.next);
		if (btn != null) {
			btn.setOnClickListener(this);
		}
		
		View view = findViewById(R.id.indicator_shuffle_box);
		if (view != null) {
			view.setOnClickListener(this);
		}

		view = findViewById(R.id.indicator_repeat_box);
		if (view != null) {
			view.setOnClickListener(this);
		}

		// Resolved only once; a themeId that is already set is kept.
		if (themeId == -1) {
			themeId = AppUtils.getThemeId(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			AppUtils.setupActionBar(actionBar,
					false,
					themeHelper.getStyle(this, "classic"));
			
			AppUtils.applyTheme(this, actionBar, themeId);
		}
		
		final ListView listView = getListView();
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadBackground(backgroundImage,
					this.getResources(),
					R.drawable.audio91946_background_image);
		}

		boolean trackInfoPending = false;
		// Each saved field is read back here, mirroring onSaveInstanceState; a saved pending item
		// marks a fetch to resume.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(IS_SHOWING_TRACK_INFO);
			
			lastBad7Html = savedInstanceState.getString(LAST_BAD_7_HTML);
			
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				trackInfoPending = true;
			}
			
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESC);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");

		}

		needsListRefresh = false;
		
		// A busy manager means its broadcast will deliver the playlist, so nothing is started
		// here.
		if (!Audio91946_PlaylistManager.isLoadingOrExpanding(this)) {
			boolean expandable = Playlist.isExpandable(this, R.array.Audio91946_track_types, R.array.Audio91946_track_files);
			playlistExpandable = expandable;
			if (expandable) {
				needRefreshAction = true;
				// a saved playlist up to one day old is reused unless track info is being shown
				long maxAgeMs = 86400000L;
				// 86400000 ms is 24 hours; 0 is passed instead while track info is pending or
				// being shown.
				if (showingTrackInfo || trackInfoPending) {
					maxAgeMs = 0;
				}
				loadPlaylist(maxAgeMs);
			} else {
				// A non-expandable playlist is built at once from the four arrays with the stored
				// modes, and it is shown without waiting for the manager.
				playlist = (new PlaylistExpander(this))
					.setFolder(PLAYLIST_DIR)
					.setTracks(this, 
						R.array.Audio91946_track_files,
						R.array.Audio91946_track_titles,
						R.array.Audio91946_track_descriptions,
						R.array.Audio91946_track_types)
					.setAutoSave(AutoSaveMode.AUTOMATIC)
					.setPlaylistMode(this.getPlaylistMode())
					.setRepeatMode(this.getRepeatMode())
					.setActivityClassName(this.getClass().getName()).build();
				refreshList(listView);
				updateModeIndicators();
			}
		} else {
			// A fresh start recomputes expandability, while after recreation the restored values
			// stand. A running expansion gets its spinner back.
			if (savedInstanceState == null) {
				needRefreshAction = Playlist.isExpandable(this, R.array.Audio91946_track_types, R.array.Audio91946_track_files);
				playlistExpandable = needRefreshAction;
			}
			if (Audio91946_PlaylistManager.isExpanding(this)) {
				showProgressIndicator();
			}
		}

		// Volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.attach(this, (LinearLayout) findViewById(R.id.contentLayout));
		UiHelper.init(this);
		
		// The rotation at creation is kept in displayRotation; a null display leaves -1.
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Only a valid playlist index gets entries. Each entry's item id is the row position, to
		// which onContextItemSelected adds listOffset, and the group id picks the action. The info
		// entry appears only when the item exists, and the ringtone entry only on a phone.
		super.onCreateContextMenu(menu, v, menuInfo);
		int index = ((AdapterView.AdapterContextMenuInfo) menuInfo).position + listOffset;
		if (playlist != null && playlist.isValidTrackIndex(index)) {
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, ((AdapterView.AdapterContextMenuInfo) menuInfo).position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// add menu entries
			if (canSetRingtone && hasPhone()) {
				menu.add(1, ((AdapterView.AdapterContextMenuInfo) menuInfo).position, 0, R.string.audio_context_menu_ringtone);
			}
			if (canSetNotification) {
				menu.add(2, ((AdapterView.AdapterContextMenuInfo) menuInfo).position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (canSetAlarm) {
				menu.add(3, ((AdapterView.AdapterContextMenuInfo) menuInfo).position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (canShare) {
				menu.add(4, ((AdapterView.AdapterContextMenuInfo) menuInfo).position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The framework creates each dialog once per id through showDialog, and onPrepareDialog
		// refreshes it on every showing.
		Dialog result = null;
		
		switch (id) {
			case 0:
				result = AboutDialogHelper.createAboutDialog(this);
				break;
	
			case Audio91946.TRACK_INFO_DIALOG:
				// The inflated view is kept so that onPrepareDialog can fill it and
				// onSaveInstanceState can read its scroll.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				
				result = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new InfoOkListener(this))
				.setOnCancelListener(new InfoCancelListener(this))
				.create();
				break;
				
			case PROGRESS_DIALOG:
				// The progress dialog only shows a message; the fetch starts in onPrepareDialog.
				ProgressDialog progress = new ProgressDialog(this);
				result = progress;
				progress.setMessage(this.getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new ProgressCancelListener(this));
				break;
				
			default:
				result = super.onCreateDialog(id);
				break;
		}
		
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The share provider gets an intent built at menu creation, so it describes the track
		// current at that moment. The refresh item stays only when needRefreshAction is set, and a
		// spinner requested earlier is shown on it now.
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (showShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showProgressIndicator();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
        // Cancels the track-info task and drops the service and the pending item; clearing the
        // background's drawables lets its image be released.
        ActivityTracker.onDestroy(this);
		super.onDestroy();
		if (currentTask != null) {
			currentTask.cancel(true);
			currentTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A negative index skips playback but still calls the default handler.
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items that return false here, such as the shuffle choices or the repeat choices without
		// a playlist, still fall through to AppUtils.handleOptionsItem and then to the default
		// handler.
		boolean result = false;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService
							.getStopAction(), null, this, audioService.getClass()));
				}
				result = true;
				break;
	
			case R.id.refresh:
				saveListPosition();
				expandPlaylist();
				result = true;
				break;
	
			case R.id.share:
				startActivity(createShareIntent());
				result = true;
				break;
			
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlayMode.SHUFFLE, null);
				result = false;
				break;
				
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlayMode.SEQUENTIAL, null);
				result = false;
				break;
			
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					result = true;
				}
				else {
					result = false;
				}
				break;
			
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					result = true;
				}
				else {
					result = false;
				}
				break;
			
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					result = true;
				}
				else {
					result = false;
				}
				break;
			
			case R.id.goto_current_track:
				// Scrolls to the current track's row, turning its playlist index back into a row
				// with listOffset; with no current track a toast shows.
				if (playlist != null && playlist.getCurrentTrackIndex() >= 0) {
					getListView().setSelection(playlist.getCurrentTrackIndex() - listOffset);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				result = true;
				break;
			
			default:
				result = false;
				break;
		}
		return result || AppUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
        // The list position is saved on every pause so that refreshList can restore it.
        ActivityTracker.onPause(this);
		super.onPause();
		saveListPosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Runs each time a dialog is shown. For the info dialog it fills or hides sections from
		// the trackInfo fields; for the progress dialog it starts the fetch for pendingItem, or
		// reports a missing item.
		super.onPrepareDialog(id, dialog);
		if (id == Audio91946.TRACK_INFO_DIALOG) {
			if (showingTrackInfo && trackInfoView != null) {
				// An empty title is replaced by track_has_no_title. Each section below is hidden
				// together with its heading and line when its text is empty.
				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					}
					else {
						textView.setText(this.getString(R.string.track_has_no_title));
					}
				}

				View artistHeadingLayout = trackInfoView.findViewById(R.id.artist_heading);
				View artistLineView = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeadingLayout != null) {
						artistHeadingLayout.setVisibility(View.VISIBLE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeadingLayout != null) {
						artistHeadingLayout.setVisibility(View.GONE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				View albumHeadingLayout = trackInfoView.findViewById(R.id.album_heading);
				View albumLineView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeadingLayout != null) {
						albumHeadingLayout.setVisibility(View.VISIBLE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeadingLayout != null) {
						albumHeadingLayout.setVisibility(View.GONE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				View yearHeadingLayout = trackInfoView.findViewById(R.id.year_heading);
				View yearLineView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeadingLayout != null) {
						yearHeadingLayout.setVisibility(View.VISIBLE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeadingLayout != null) {
						yearHeadingLayout.setVisibility(View.GONE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				View shoutcastHeadingLayout = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeadingLayout != null) {
						shoutcastHeadingLayout.setVisibility(View.VISIBLE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeadingLayout != null) {
						shoutcastHeadingLayout.setVisibility(View.GONE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				View descriptionHeadingLayout = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeadingLayout != null) {
						descriptionHeadingLayout.setVisibility(View.VISIBLE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scroll != null) {
							// The scroll is posted so that it runs after the dialog has laid out
							// its text.
							scroll.post(new ScrollRunnable(this, scroll));
						}
					}
				} else {
					if (descriptionHeadingLayout != null) {
						descriptionHeadingLayout.setVisibility(View.GONE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == PROGRESS_DIALOG) {
			// Live streams go through TrackLoadTask; other tracks go through MetadataLoadTask for
			// assets or UrlInfoTask for URIs. Each started task is stored in currentTask so that
			// onDestroy can cancel it.
			final AudioItem pending = pendingItem;
			if (pending != null) {
				if (pending.getTrackType().isLiveStream()) {
					// A URI equal to lastBad7Html is not fetched again; empty metadata is shown
					// instead.
					if (differsFromLastBad7Html(pending.getUri())) {
						pendingItem = pending;
						TrackUrlCallback callback = new TrackUrlCallback(this, pending);
						TrackLoadTask task = new TrackLoadTask(callback);
						currentTask = task;
						task.execute(new String[] {pending.getUri()});
					} else {
						showMetadata(pending, LoadedTrack.empty());
					}	
				} else {
					this.pendingItem = pending;
					MetadataCallback callback = new MetadataCallback2(this, pending);
					if (pending.isAssetTrack()) {
						MetadataLoadTask metadataTask = new MetadataLoadTask(callback);
						currentTask = metadataTask;
						try {
							String trackFileName = pending.getUri();
							// Asset tracks are read from the playlist folder, or from PLAYLIST_DIR,
							// the folder it is built with, while a restored request runs before
							// the playlist arrives. For example, folder "music" and URI "a.mp3"
							// open "music/a.mp3". An empty folder uses the URI as is.
							String relDir = playlist != null ? playlist.getFolder() : PLAYLIST_DIR;
							if (relDir != null && !"".equals(relDir)) {
								trackFileName = relDir + "/" + trackFileName;
							}
							AssetFileDescriptor afd = this.getAssets().openFd(trackFileName);
							metadataTask.execute(new AssetFileDescriptor[] {afd});
						} catch (IOException ex) {
							// An asset that cannot be opened clears the fetch state and reports
							// the error through uiHandler instead of showing results.
							ex.printStackTrace();
							currentTask = null;
							pendingItem = null;
							if (uiHandler != null) {
								uiHandler.post(new MetadataErrorRunnable(this, pending));
							}
						}						
					} else {
						UrlInfoTask urlTask = new UrlInfoTask(callback);
						currentTask = urlTask;
						urlTask.execute(new String[] {pending.getUri()});
					}
				}
			} else {
				// With no pending item, MissingItemRunnable is posted instead of starting a fetch.
				if (uiHandler != null) {
					uiHandler.post(new MissingItemRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu entries that match the stored modes each time the menu opens.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				int resId = R.id.shuffle_mode_on;
				PlayMode mode = getPlaylistMode();
				if (mode == PlayMode.SEQUENTIAL) {
					resId = R.id.shuffle_mode_off;
				}
				item = submenu.findItem(resId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				RepeatMode mode = getRepeatMode();
				int resId = R.id.repeat_mode_off;
				switch (mode) {
					case OFF:
						resId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						resId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						resId = R.id.repeat_mode_all;
						break;
					default:
						resId = R.id.repeat_mode_off;
						break;
				}
				item = submenu.findItem(resId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only for expandable playlists: an EXPANDED status from the manager repeats the
		// expansion, a SAVED one reloads the file with the one-day age limit, and any other status
		// does nothing.
		if (playlistExpandable) {
			ActivityTracker.reset();
	
			PlaylistStatus playlistStatus = Audio91946_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable(BUNDLE_EXTRA_LIST_STATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
        ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
    	// Marks a configuration change; onPause clears the flag again.
    	retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

    @Override
	public void onSaveInstanceState(Bundle outState) {
        // Writes the keys that onCreate reads back; the list state is also kept in the field. The
        // info dialog's scroll is saved only while that dialog shows.
        super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(BUNDLE_EXTRA_LIST_STATE, listState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString(LAST_BAD_7_HTML, lastBad7Html);
		outState.putBoolean(IS_SHOWING_TRACK_INFO, showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scroll = trackInfoView.findViewById(R.id.scrollview);
			if (scroll != null) {
				int scrollY = scroll.getScrollY();
				trackInfoScrollY = scrollY;
				outState.putInt(TRACK_INFO_SCROLL_Y, scrollY);
			}
		}
		outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESC, trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
    }

	@Override
	protected void onStart() {
        // Binds the service once per start, registers each of the three receivers that is missing,
        // and refreshes the seek bar. onStop nulls the receivers, so each start registers fresh
        // ones.
        super.onStart();
        ActivityTracker.onStart(this);
        
        AppUtils.applyActionBarTheme(getSupportActionBar(), themeId);
        streamType = PodcastPreferences.getStreamType(this);
		if (!connected && !bindRequested) {
			bindRequested = true;
			Intent startIntent = new Intent(
					"com.weldenia.saadlmjarred2016.audio.action.START", null, this,
					AudioService.class);
			startIntent.putExtra("com.weldenia.saadlmjarred2016.extra.PLAYER_TYPE", 0);
			bindService(startIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.weldenia.saadlmjarred2016.broadcast.STATE_CHANGED");
			filter
					.addAction("com.weldenia.saadlmjarred2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.weldenia.saadlmjarred2016.broadcast.POSITION_CHANGED");
			filter.addAction("com.weldenia.saadlmjarred2016.broadcast.TRACK_CHANGED");
			filter.addAction("com.weldenia.saadlmjarred2016.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio91946$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.weldenia.saadlmjarred2016.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.weldenia.saadlmjarred2016.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio91946$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.weldenia.saadlmjarred2016.Audio91946.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.weldenia.saadlmjarred2016.Audio91946.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.weldenia.saadlmjarred2016.Audio91946.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.weldenia.saadlmjarred2016.Audio91946.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.weldenia.saadlmjarred2016.Audio91946.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio91946$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		updateSeekBar();
	}

	@Override
	protected void onStop() {
        // Saves an expandable playlist unless the manager is already saving or expanding. It then
        // cancels infoTask, unbinds, unregisters all three receivers and hides the spinner.
        super.onStop();
		if (playlistExpandable) {
			if (!Audio91946_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		// Unbinds a completed connection or a bind still pending, using the same
		// ServiceConnection that was bound.
		if (connected || bindRequested) {
			unbindService(serviceConnection);
			connected = false;
			bindRequested = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Cleared so that onStart's updateSeekBar and the next title update look the views up
		// again.
		trackTitleView = null;
		seekBar = null;
		
		hideProgressIndicator();
        ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
	
}
