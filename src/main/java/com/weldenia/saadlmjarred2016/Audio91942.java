/*
 * Shows one playlist as a list with playback controls and drives playback by sending action
 * intents to AudioService, bound in onStart and unbound in onStop. The playlist is built at once
 * from resource arrays or, when Playlist.isExpandable says so, loaded or expanded by
 * Audio91942_PlaylistManager, whose broadcasts PlaylistManagerReceiver turns into a new playlist
 * for the adapter and the service. Shuffle and repeat modes live in shared preferences and are
 * pushed to both playlists on each change. Long press offers ringtone, share and track-info
 * actions; track info runs an async lookup behind a progress dialog, then fills an info dialog.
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

/**
 * Owns the playlist, the service references and the track-info state; the receiver classes read
 * and call its package-private fields and methods directly, so those members are what they rely
 * on.
 */
public class Audio91942 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * File name handed to the playlist manager by loadPlaylist, savePlaylist and expandPlaylist,
	 * so all three read and write the same stored playlist.
	 */
	final static private String PLAYLIST_FILENAME = "Audio91942_playlist.json";
	/**
	 * Name of the shared preferences that hold the PLAYLIST_MODE and REPEAT_MODE keys; the list
	 * scroll position goes to getPreferences instead, which is private to this activity.
	 */
	final static private String APP_PREFS_NAME = "com.weldenia.saadlmjarred2016.AudioActivity";

	/**
	 * Context-menu group ids; each menu item also carries the row's adapter position as its item
	 * id, and onContextItemSelected switches on the group to pick the action.
	 */
	private static final int CONTEXT_MENU_GROUP_RINGTONES = 1;
	private static final int CONTEXT_MENU_GROUP_NOTIFICATIONS = 2;
	private static final int CONTEXT_MENU_GROUP_ALARMS = 3;
	private static final int CONTEXT_MENU_GROUP_SHARE = 4;
	private static final int CONTEXT_MENU_GROUP_TRACK_INFO = 6;
	private static final int CONTEXT_MENU_GROUP_DOWNLOAD = 11;
	private static final int CONTEXT_MENU_GROUP_DOWNLOAD_ONLY = 12;
	private static final int CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_MENU_GROUP_PLAY = 14;
	private static final int CONTEXT_MENU_GROUP_RESUME = 15;
	private static final int CONTEXT_MENU_GROUP_PAUSE = 16;
	private static final int CONTEXT_MENU_GROUP_STOP = 17;
	private static final int CONTEXT_MENU_GROUP_CLEAR = 18;
	private static final int CONTEXT_MENU_GROUP_DELETE = 19;

	/**
	 * Ids passed to showDialog; onCreateDialog builds each dialog once and onPrepareDialog
	 * refreshes it before every show.
	 */
	private static final int DIALOG_ABOUT = 0;
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Static, so the value is shared by every instance of this activity; it is read through
	 * isAutoPlayEnabled.
	 */
	private static boolean autoPlayEnabled = true;
	private static ThemeHelper themeHelper = new ThemeHelper();
	private PlaylistManagerReceiver playlistManagerReceiver;
	private CacheSyncTaskAlt cacheSyncTask;
	private View trackInfoView;
	/**
	 * Scroll offset of the track-info dialog, captured in onSaveInstanceState only while the
	 * dialog is showing and read back from the bundle in onCreate.
	 */
	int trackInfoScrollY;
	/**
	 * Texts shown in the track-info dialog; onPrepareDialog hides a section whose text is null or
	 * empty, and all of them are saved and restored across recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched; while non-null it is saved as "GettingTrackInfo", and
	 * restoring it makes onCreate request the playlist with a max age of 0.
	 */
	AudioItem trackInfoItem;
	/**
	 * Running lookup task; onDestroy cancels it, and showTrackInfoOnUi and clearTrackInfoTask
	 * reset it to null.
	 */
	AsyncWorker trackInfoTask;
	/**
	 * Last URL whose 7.html lookup failed. It is saved and restored as "LastBad7Html".
	 */
	volatile String lastBad7Html;
	/**
	 * Whether the playlist comes from the playlist manager rather than being built in onCreate; it
	 * decides whether onRestart re-syncs with the manager and whether onStop saves.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, the next updateListAdapter call with a connected service may start track 0;
	 * onCreate resets it and updateListAdapter clears it after acting.
	 */
	boolean needsPlaylistRefresh;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in every onPause.
	 */
	private boolean retainingConfig;
	/**
	 * List scroll state read in onRestoreInstanceState and applied once in onResume, then dropped
	 * so later resumes keep the current scroll.
	 */
	private Parcelable mListState;
	/**
	 * Spinner plumbing: refreshMenuItem exists only after onCreateOptionsMenu and only when
	 * needRefreshAction is set; a showRefreshProgress call before then sets progressPending, which
	 * menu creation turns into a visible spinner.
	 */
	private MenuItem refreshMenuItem;
	private boolean progressPending;
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Added to list positions to get playlist indices and subtracted when selecting a row from an
	 * index; with an offset of 2, row 0 maps to track 2.
	 */
	private int listOffset;
	Playlist playlist;
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	String statusText;
	boolean cacheServiceBound;
	AudioCacheService audioCacheService;
	/**
	 * -1 means not yet resolved; onCreate replaces it with the id from AppUtils.getThemeId.
	 */
	int themeStyle = -1;
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private StreamType streamType = StreamType.STREAM;

	/**
	 * Gates both the alarm entry in the context menu and the action itself, like the other Allowed
	 * flags.
	 */
	private boolean alarmAllowed = true;


	@Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }


	/**
	 * The tracker is notified first, then the default handling runs, which finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}


	/**
	 * Dispatches the control buttons by view id; each service action goes through startService
	 * with the service's own action string and class, and nothing happens while audioService is
	 * not connected.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The service is given this playlist before the play intent, so it plays this
					// list at the chosen index rather than whatever list it held.
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
					intent.putExtra("com.weldenia.saadlmjarred2016.extra.TRACK_INDEX",
						(playlist != null) ? playlist.getCurrentTrackIndex() : 0);
					intent.putExtra("com.weldenia.saadlmjarred2016.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this,
						audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this,
						audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// When the service is playing this playlist, prev and next go through it;
				// otherwise only the local cursor moves and the list redraws to show the new
				// current row, without starting playback.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this,
						audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this,
						audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToNext(NextTrigger.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggles: SEQUENTIAL becomes SHUFFLE, and any other mode becomes SEQUENTIAL.
				PlayMode mode = getPlaylistMode();
				if (mode == PlayMode.SEQUENTIAL) {
					setPlaylistMode(PlayMode.SHUFFLE,
						getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayMode.SEQUENTIAL,
						getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, toasting the new state each
				// time.
				switch (mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
						getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
						getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
						getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}   
		}
	}


	/**
	 * The item id holds the adapter position stored when the menu was built, and listOffset turns
	 * it into a playlist index. Each handled group returns true even when its guards skip the
	 * action; an unknown group returns the superclass answer directly.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;
		int position = item.getItemId();
		if (position != ListView.INVALID_POSITION) {
			position += listOffset;
			switch (item.getGroupId()) {
			case CONTEXT_MENU_GROUP_RINGTONES:
				if (ringtoneAllowed) {
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case CONTEXT_MENU_GROUP_NOTIFICATIONS:
				if (notificationAllowed) {
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case CONTEXT_MENU_GROUP_ALARMS:
				if (alarmAllowed) {
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case CONTEXT_MENU_GROUP_SHARE:
				if (shareAllowed) {
					// Stays null when the item or the playlist is missing, so only a toast appears
					// and no activity starts.
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String displayTitle = getDisplayTitle(audioItem);
							// If the display title comes back empty, the app name is shared
							// instead.
							if (displayTitle.length() == 0) {
								displayTitle = getString(
									R.string.listening_to,
									AppUtils.getAppName(Audio91942.this, themeStyle));
							}

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, displayTitle);
						} else {
							Toast.makeText(this,
								R.string.error_could_not_get_selected_item,
								Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
					}

					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			// Only cacheable items that are not live streams download. A connected cache service
			// is called directly; otherwise the request goes out as a DOWNLOAD intent. The last
			// argument of requestDownload matches the AUTOPLAY extra, true here and false for
			// DOWNLOAD_ONLY.
			case CONTEXT_MENU_GROUP_DOWNLOAD:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isCacheable()) {
						if (!audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.requestDownload(audioItem.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.weldenia.saadlmjarred2016.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.weldenia.saadlmjarred2016.extra.FROM_URI",
									audioItem.getUri());
								intent.putExtra("com.weldenia.saadlmjarred2016.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
				}
				break;
			case CONTEXT_MENU_GROUP_DOWNLOAD_ONLY:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isCacheable()) {
						if (!audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.requestDownload(audioItem.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.weldenia.saadlmjarred2016.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.weldenia.saadlmjarred2016.extra.FROM_URI",
									audioItem.getUri());
								intent.putExtra("com.weldenia.saadlmjarred2016.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
				}
				break;
			// Cancelling needs a connected cache service; this case has no intent path.
			case CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD:
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			// Deletion falls back to a DELETE intent when the cache service is not connected.
			case CONTEXT_MENU_GROUP_DELETE:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getUri());
						} else {
							Intent intent = new Intent("com.weldenia.saadlmjarred2016.AudioCache.action.DELETE",
								null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.weldenia.saadlmjarred2016.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			// Only stores the item and opens the progress dialog; onPrepareDialog for that dialog
			// id starts the actual lookup.
			case CONTEXT_MENU_GROUP_TRACK_INFO:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						trackInfoItem = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			case CONTEXT_MENU_GROUP_PLAY:
				playTrackAt(position);
				break;
			case CONTEXT_MENU_GROUP_RESUME:
				playTrackAt(position);
				break;
			// Pause and stop act only when the row is the current track of the playlist the
			// service holds; autoplay is turned off before the intent is sent.
			case CONTEXT_MENU_GROUP_PAUSE:
				if (audioService != null && playlist != null &&
					playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentTrack(position)) {
					audioService.refreshPlaylist();
					audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, Audio91942.this, audioService.getClass());
						startService(intent);
				}
				break;
			case CONTEXT_MENU_GROUP_STOP:
				if (audioService != null && playlist != null &&
					playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentTrack(position)) {
					audioService.refreshPlaylist();
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getStopAction(), null, Audio91942.this, audioService.getClass());
					startService(intent);
				}
				break;
			// Resets the cached size of the track to 0. For the current track of the service's
			// playlist it also seeks to 0; the list redraws only when something was reset.
			case CONTEXT_MENU_GROUP_CLEAR:
				if (audioService != null && playlist != null) {
					boolean showCleared = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentTrack(position)) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						showCleared = true;
						if (audioCacheService != null) {
							audioCacheService.setSize(playlist.getTrackUri(position), 0);
						}
					} else if (audioCacheService != null) {
						audioCacheService.setSize(playlist.getTrackUri(position), 0);
						showCleared = true;
					}

					if (showCleared) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}

			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}

		return result;
	}


	/**
	 * Order matters: the controls are wired and themed, saved state is restored, and only then is
	 * the playlist requested, because a restored pending lookup changes the max age used.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			// The stub is filled with the music_controls layout; with NO_ID as inflated id the
			// inflated root keeps the id from its layout instead of taking a new one.
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView textView = (TextView)inflated.findViewById(R.id.track_title);
				if (textView != null) {
					try {
						// The color string is a constant; the empty catch only covers a parse
						// failure.
						textView.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException ex) {
					}
				}
			}
		}

		// Buttons are looked up only if not yet cached; updatePlayPauseButtons uses the same lazy
		// pattern.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}

		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		ImageButton button = (ImageButton)findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}

		button = (ImageButton)findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}

		View box = findViewById(R.id.indicator_shuffle_box);
		if (box != null) {
			box.setOnClickListener(this);
		}

		box = findViewById(R.id.indicator_repeat_box);
		if (box != null) {
			box.setOnClickListener(this);
		}

		if (themeStyle == -1) {
			themeStyle = AppUtils.getThemeId(Audio91942.this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			AppUtils.setupActionBar(actionBar, false, themeHelper.getStyle(this, "classic"));
			AppUtils.applyTheme(this, actionBar, themeStyle);
		}

		ListView listView = getListView();
		// Registers the list so a long press calls onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadBackground(backgroundImage, getResources(),
				R.drawable.audio91942_background_image);
		}

		// Set when a lookup was pending at save time, so the playlist load below uses a max age of
		// 0.
		boolean needsRefresh = false;
		if (savedInstanceState != null) {
			// Restore state first!
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBad7Html = savedInstanceState.getString("LastBad7Html");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				needsRefresh = true;
			}

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		needsPlaylistRefresh = false;

		// If the manager is not busy, an expandable playlist is requested from it and arrives by
		// broadcast; otherwise the playlist is built here from the resource arrays and shown at
		// once.
		if (!Audio91942_PlaylistManager.isLoadingOrExpanding(Audio91942.this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio91942_track_types,
				R.array.Audio91942_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Max age 0 when track info is pending or shown, else one day.
				loadPlaylist(showingTrackInfo || needsRefresh ? 0 : Audio91942_PlaylistManager.PLAYLIST_MAX_AGE_MILLISECS);
			} else {
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist = expander.setFolder("Audio91942/playlist_521695_499528_91942").setTracks(this,
					R.array.Audio91942_track_files, R.array.Audio91942_track_titles,
					R.array.Audio91942_track_descriptions, R.array.Audio91942_track_types).setAutoSave(
					AutoSaveMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setActivityClassName(
					getClass().getName()).build();
				updateListAdapter(listView);
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio91942_track_types,
					R.array.Audio91942_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Audio91942_PlaylistManager.isExpanding(Audio91942.this)) {
				showRefreshProgress();
			}
		}

		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.attach(this, (LinearLayout)findViewById(R.id.contentLayout));
		UiHelper.init(Audio91942.this);

		// The current display rotation is stored in displayRotation; it stays -1 when no display
		// is returned.
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}


	/**
	 * Builds the long-press menu only for rows that map to a valid track. Each item carries
	 * info.position, not the playlist index, so onContextItemSelected adds listOffset exactly
	 * once. The ringtone entry appears only on devices with telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = info.position + listOffset;

		if (playlist != null && playlist.isValidTrackIndex(position)) {
			AudioItem audioItem = playlist.getItem(position);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(CONTEXT_MENU_GROUP_TRACK_INFO, info.position, 0,
					R.string.audio_context_menu_track_info);
			} else {
				// Header used when the playlist returns no item for a valid index.
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed && isPhone()) {
				menu.add(CONTEXT_MENU_GROUP_RINGTONES, info.position, 0,
					R.string.audio_context_menu_ringtone);
			}

			if (notificationAllowed) {
				menu.add(CONTEXT_MENU_GROUP_NOTIFICATIONS, info.position, 0,
					R.string.audio_context_menu_notification_sound);
			}

			if (alarmAllowed) {
				menu.add(CONTEXT_MENU_GROUP_ALARMS, info.position, 0,
					R.string.audio_context_menu_alarm_sound);
			}

			if (shareAllowed) {
				menu.add(CONTEXT_MENU_GROUP_SHARE, info.position, 0,
					R.string.audio_context_menu_share);
			}
		}
	}


	/**
	 * Called once per id by showDialog; the views are filled later in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogHelper.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO:
			// Kept in a field so onPrepareDialog and onSaveInstanceState can reach the dialog's
			// views.
			trackInfoView = LayoutInflater.from(this).inflate(
				R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(
				R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(
				android.R.string.ok, new ResetOnClickListenerAlt(this)).setOnCancelListener(
				new CancelResetListenerAlt(this)).create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(
				getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling the progress dialog also ends the pending lookup through
			// CancelTaskListenerAlt.
			progressDialog.setOnCancelListener(new CancelTaskListenerAlt(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}


	/**
	 * The share action gets a history file and an intent built at menu creation. The refresh item
	 * is kept only when needRefreshAction is set, and a spinner requested before the menu existed
	 * is shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// Locate MenuItem with ShareActionProvider
		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider =
					(ShareActionProvider)item.getActionProvider();
				if (provider != null) {
					// Give the ActionProvider its history file
					provider.setShareHistoryFileName("share_history.xml");

					// Set the share intent of the share action provider.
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
	 * Cancels the lookup and drops the references to the pending item, the service and the
	 * background image.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		trackInfoItem = null;
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}


	/**
	 * A tap plays the tapped track; a negative index after adding listOffset is ignored.
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position,
			long id) {
		int index = position + listOffset;
		if (index >= 0) {
			playTrackAt(index);
		}
		super.onListItemClick(listView, view, position, id);
	}


	/**
	 * The shuffle items leave processed false, so after setting the mode they still pass to
	 * AppUtils.handleOptionsItem and the superclass; repeat items count as handled only when a
	 * playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = false;
		int id = item.getItemId();
		if (id == R.id.stop) {
			// Menu key: stop
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this,
					audioService.getClass());
				startService(intent);
			}

			processed = true;
		} else if (id == R.id.refresh) {
			// The position is saved first so updateListAdapter can restore it once the expanded
			// playlist arrives.
			saveListPosition();
			expandPlaylist();
			processed = true;
		} else if (id == R.id.share) {
			startActivity(createShareIntent());
			processed = true;
		} else if (id == R.id.shuffle_mode_on) {
			setPlaylistMode(PlayMode.SHUFFLE, null);
		} else if (id == R.id.shuffle_mode_off) {
			setPlaylistMode(PlayMode.SEQUENTIAL, null);
		} else if (id == R.id.repeat_mode_off) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				processed = true;
			}
		} else if (id == R.id.repeat_mode_single) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				processed = true;
			}
		} else if (id == R.id.repeat_mode_all) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				processed = true;
			}
		} else if (id == R.id.goto_current_track) {
			if (playlist != null && playlist.getCurrentTrackIndex() >= 0) {
				// Converts the track index back to a list row by subtracting listOffset.
				getListView().setSelection(playlist.getCurrentTrackIndex() - listOffset);
			} else {
				Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			}
			processed = true;
		}

		if (!processed) {
			processed = AppUtils.handleOptionsItem(Audio91942.this, item);
			if (!processed) {
				processed = super.onOptionsItemSelected(item);
			}
		}

		return processed;
	}


	/**
	 * Saves the scroll position and current track on every pause.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);

		super.onPause();

		saveListPosition();

		retainingConfig = false;
	}


	/**
	 * For the info dialog, fills each section and hides its heading, divider and text when the
	 * value is null or empty. For the progress dialog, starts the lookup that matches the item:
	 * TrackLoadTask for live streams, MetadataLoadTask over an asset file descriptor for asset
	 * tracks, and UrlInfoTask for the rest.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO) {
			// Views are filled only while showingTrackInfo is set and the dialog's view exists.
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(
							getString(R.string.track_has_no_title));
					}
				}

				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);

				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);

				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);

				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);

				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(
							R.id.scrollview);
						if (scrollView != null) {
							// Posting waits until the view has been laid out before scrolling.
							scrollView.post(new ScrollToBottomRunnableAlt(this, scrollView));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			AudioItem audioItem = trackInfoItem;
			if (audioItem != null) {
				if (audioItem.getTrackType().isLiveStream()) {
					// A live-stream URL equal to lastBad7Html is not looked up again; the empty
					// result is shown at once.
					if (differsFromLastBad7Html(audioItem.getUri())) {
						trackInfoItem = audioItem;
						TrackLoadListenerAlt listener = new TrackLoadListenerAlt(this, audioItem);
						TrackLoadTask task = new TrackLoadTask(listener);
						trackInfoTask = task;
						task.execute(audioItem.getUri());
					} else {
						showTrackInfoOnUi(audioItem, LoadedTrack.empty());
					}
				} else {
					trackInfoItem = audioItem;
					TrackInfoCallbackAlt callback = new TrackInfoCallbackAlt(this, audioItem);
					if (audioItem.isAssetTrack()) {
						MetadataLoadTask task = new MetadataLoadTask(callback);
						trackInfoTask = task;

						try {
							String dataSource = audioItem.getUri();
							// A restored request runs before the playlist arrives, so the folder
							// the playlist is built with stands in for it.
							String folder = playlist != null ? playlist.getFolder() : "Audio91942/playlist_521695_499528_91942";
							// A non-empty folder is prefixed: folder "F" and uri "a.mp3" open
							// "F/a.mp3" in the assets.
							if (folder != null && !("".equals(folder))) {
								dataSource = folder + "/" + dataSource;
							}
							task.execute(new AssetFileDescriptor[]{getAssets().openFd(dataSource)});
						} catch (IOException ex) {
							ex.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;

							if (handler != null) {
								handler.post(new ShowTrackInfoRunnableAlt(this, audioItem));
							}
						}
					} else {
						UrlInfoTask task = new UrlInfoTask(callback);
						trackInfoTask = task;
						task.execute(audioItem.getUri());
					}
				}
			} else {
				// No pending item, so an error runnable is posted instead of a lookup.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnableAlt(this));
				}
			}
		}
	}


	/**
	 * Checks the submenu entries that match the saved shuffle and repeat modes; an unrecognised
	 * repeat mode checks the off entry.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu submenu = shuffleItem.getSubMenu();
			if (submenu != null) {
				PlayMode mode = getPlaylistMode();
				int id = mode == PlayMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem menuItem = submenu.findItem(id);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}

		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu submenu = repeatItem.getSubMenu();
			if (submenu != null) {
				int id = R.id.repeat_mode_off;
				RepeatMode mode = getRepeatMode();
				switch (mode) {
				case OFF:
					id = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					id = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					id = R.id.repeat_mode_all;
					break;
				default:
					id = R.id.repeat_mode_off;
					break;
				}

				MenuItem menuItem = submenu.findItem(id);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}


	/**
	 * For a managed playlist, re-syncs with the manager's status: EXPANDED triggers a new
	 * expansion, SAVED a load with the standard max age, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		
		if (playlistExpandable) {
			ActivityTracker.reset();

			PlaylistStatus status = Audio91942_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(Audio91942_PlaylistManager.PLAYLIST_MAX_AGE_MILLISECS);
			}
		}
	}


	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restore ListView state
		mListState = savedInstanceState.getParcelable("listState");
	}
	

	@Override
	protected void onResume() {
		// Applies the list state saved across recreation once, before the tracker is told of the
		// resume.
		super.onResume();
		if (mListState != null) {
			getListView().onRestoreInstanceState(mListState);
			mListState = null;
		}
		ActivityTracker.onResume(this);
	}


	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change; onPause clears it
		// again.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Writes the list state, the pending lookup item, the info texts and the flags onCreate
		// reads back; the dialog's scroll offset is read from its live view only while it is
		// showing.
		super.onSaveInstanceState(outState);

		// Save ListView state
		mListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", mListState);

		// Save whether we're getting individual track info
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}

		// Save whether to show dialog as well as the showing flag
		outState.putString("LastBad7Html", lastBad7Html);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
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


	@Override
	protected void onStart() {
		// Binding is requested only when neither bound nor already requested, so repeated onStart
		// calls do not bind twice. Each receiver is registered only when its field is null,
		// matching onStop, which unregisters and nulls it. The seek bar is then synced with the
		// service.
		super.onStart();
		ActivityTracker.onStart(this);

		AppUtils.applyActionBarTheme(getSupportActionBar(), themeStyle);

		streamType = PodcastPreferences.getStreamType(Audio91942.this);

		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent intent = new Intent("com.weldenia.saadlmjarred2016.audio.action.START", null,
				this, AudioService.class);
			intent.putExtra("com.weldenia.saadlmjarred2016.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// The filter covers state, now-playing text, position, track and error broadcasts from the
		// audio service.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.weldenia.saadlmjarred2016.broadcast.STATE_CHANGED");
			filter.addAction("com.weldenia.saadlmjarred2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.weldenia.saadlmjarred2016.broadcast.POSITION_CHANGED");
			filter.addAction("com.weldenia.saadlmjarred2016.broadcast.TRACK_CHANGED");
			filter.addAction("com.weldenia.saadlmjarred2016.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.weldenia.saadlmjarred2016.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.weldenia.saadlmjarred2016.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.weldenia.saadlmjarred2016.Audio91942.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.weldenia.saadlmjarred2016.Audio91942.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.weldenia.saadlmjarred2016.Audio91942.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.weldenia.saadlmjarred2016.Audio91942.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.weldenia.saadlmjarred2016.Audio91942.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		updateSeekBar();
	}


	@Override
	protected void onStop() {
		// Saves a managed playlist unless the manager is still expanding it, stops the cache sync,
		// unbinds, unregisters the receivers and clears cached views so they are looked up again
		// on the next start.
		super.onStop();

		if (playlistExpandable && !Audio91942_PlaylistManager.isExpanding(this)) {
			savePlaylist();
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		if (serviceBound || serviceBindRequested) {
			// An established binding and a bind still pending are both unbound.
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Nulled so updateSeekBar re-finds the seek bar and sets the title again after a restart.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();

		ActivityTracker.onStop(this);
	}


	@Override
	protected void onUserLeaveHint() {
	}


	/**
	 * One toast reused by showToast, so a new message replaces the one on screen instead of
	 * queueing behind it.
	 */
	private Toast toast = null;
	private ServiceConnection audioServiceConnection = new PlayerServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection(this);
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	AudioService audioService;
	/**
	 * serviceBound is read to decide whether to bind; serviceBindRequested marks a bind already
	 * asked for, and onStop clears both.
	 */
	boolean serviceBound = false;
	private boolean serviceBindRequested = false;
	private boolean ringtoneAllowed = true;
	private boolean notificationAllowed = true;
	private boolean shareAllowed = true;
	private boolean shareMenuEnabled = true;
	boolean showTimeOnBlink = false;
	private final Handler handler = new Handler();
	private int displayRotation = -1;
	/**
	 * Timer that runs BlinkRunnable while paused; progressRunnable is posted on the seek bar one
	 * second after updateSeekBar finds the service playing.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable(this));
	Runnable progressRunnable = new ProgressUpdateRunnable2(this);


	/**
	 * Returns false for a null uri, so a null never starts a lookup. With lastBad7Html "u", uri
	 * "u" gives false and the empty result is shown; uri "v" gives true.
	 */
	boolean differsFromLastBad7Html(String uri) {
		boolean result = false;
		if (uri != null) {
			result = !uri.equals(lastBad7Html);
		}

		return result;
	}


	/**
	 * True only when the cache service is connected, the uri is non-empty and a file exists at the
	 * path the service maps it to.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
			&& new File(audioCacheService.getPath(uri)).exists();
	}


	/**
	 * Re-finds the seek bar on each call and enables it only while the service holds this
	 * playlist. When the service is prepared, max and progress come from it, with -1 shown as
	 * 0:00, and progressRunnable is scheduled a second later if playing. A new seek listener is
	 * set each time.
	 */
	void updateSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());
					// The title is refreshed only when trackTitleView was cleared, as onStop and
					// playTrackAt do.
					if (trackTitleView == null) {
						setTrackTitle(
							audioService.getNowPlayingText());
					}

					int position = audioService.getCurrentPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}

					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}

				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));

				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}


    final boolean isPlayingPlaylist() {
    	// True only when the service holds this playlist by isSamePlaylist, not merely any playlist.
    	return (audioService != null && playlist != null &&
    		playlist.isSamePlaylist(audioService.getPlaylist()));
    }


	/**
	 * Builds a playlist with the folder and current modes but without setTracks, publishes it as
	 * the manager's current playlist, and asks the manager to expand it from the resource arrays
	 * and save it afterwards.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.weldenia.saadlmjarred2016.Audio91942.PlaylistManager.action.EXPAND",
			null, getApplicationContext(),
			Audio91942_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist thePlaylist = expander.setFolder("Audio91942/playlist_521695_499528_91942").setAutoSave(
			AutoSaveMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(
			getRepeatMode()).setActivityClassName(getClass().getName()).build();
		if (thePlaylist != null) {
			Audio91942_PlaylistManager.setCurrentPlaylist(thePlaylist);
			intent.putExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audio91942_track_files);
			intent.putExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audio91942_track_titles);
			intent.putExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audio91942_track_descriptions);
			intent.putExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audio91942_track_types);
			intent.putExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILENAME);
			intent.putExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
				true);
			startService(intent);
			showRefreshProgress();
		} else {
			// If the builder returns null, a toast is shown and the adapter is re-bound to the
			// existing playlist.
			Toast.makeText(Audio91942.this, R.string.unable_to_expand_playlist,
				Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}


	/**
	 * The result arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast; maxAgeMillisecs
	 * goes along as the MAX_AGE_MILLISECS extra.
	 */
	private void loadPlaylist(long maxAgeMillisecs) {
		Intent intent = new Intent("com.weldenia.saadlmjarred2016.Audio91942.PlaylistManager.action.LOAD",
			null, this, Audio91942_PlaylistManager.class);
		intent.putExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.FILENAME",
			PLAYLIST_FILENAME);
		intent.putExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.MAX_AGE_MILLISECS",
			maxAgeMillisecs);
		startService(intent);
	}


	/**
	 * The playlist is published through setCurrentPlaylist before the SAVE intent, which carries
	 * only the file name.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.weldenia.saadlmjarred2016.Audio91942.PlaylistManager.action.SAVE",
			null, Audio91942.this, Audio91942_PlaylistManager.class);
		intent.putExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.FILENAME",
			PLAYLIST_FILENAME);
		Audio91942_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}


	/**
	 * Creates the adapter once and afterwards only swaps its playlist, then restores the saved
	 * scroll. When needsPlaylistRefresh is set and the service is stopped, or active on a
	 * different playlist, track 0 starts.
	 */
	void updateListAdapter(ListView aListView) {
		if (aListView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio91942));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
			if (settings != null) {
				int index = settings.getInt("listIndex", 0);
				int top = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			if (needsPlaylistRefresh && playlist != null && audioService != null) {
				boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isActive() && !isSamePlaylist)) {
					playTrackAt(0);
				}
				needsPlaylistRefresh = false;
			}
		}
	}


	/**
	 * With title "T" and stream title "S" the title becomes "T", two line breaks, "S"; the
	 * shoutcast block lists status, current and unique listeners, peak, max and bitrate on
	 * separate lines. Server status 0 reads offline, any other value online. A null or empty
	 * result keeps just the title. Artist, album and year are cleared in every case.
	 */
	void applyTrackInfo(AudioItem item, LoadedTrack data) {
		if (data != null && data != LoadedTrack.empty()) {
			String lineEnding = System.getProperty("line.separator");
			if (data.getStreamTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineEnding + lineEnding + data.getStreamTitle(); 
			} else {
				trackInfoTitle = item.getTitle();
			}

			StringBuilder builder;
			if (data.getServerStatus() == 0) {
				builder = new StringBuilder(
					getString(R.string.metadata_status_offline));
			} else {
				builder = new StringBuilder(
					getString(R.string.metadata_status_online));
			}

			builder.append(lineEnding);
			builder.append(getString(R.string.metadata_current_listeners,
				data.getCurrentListeners(), data.getUniqueListeners()));
			builder.append(lineEnding);
			builder.append(getString(R.string.metadata_peak_listeners,
				data.getPeakListeners()));
			builder.append(lineEnding);
			builder.append(getString(R.string.metadata_max_listeners,
				data.getMaxListeners()));
			builder.append(lineEnding);
			builder.append(getString(R.string.metadata_bitrate,
				data.getBitrate()));

			trackInfoShoutcast = builder.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}


	/**
	 * Clears the task and item first, so a save after this point no longer records a pending
	 * lookup, then posts the result to the handler to run on the UI thread.
	 */
	void showTrackInfoOnUi(AudioItem item, LoadedTrack result) {
		trackInfoTask = null;
		trackInfoItem = null;
		if (handler != null) {
			handler.post(new PlayTrackRunnable2(this, item, result));
		}
	}


	private void updateShuffleIndicator(PlayMode mode) {
		ImageView view = (ImageView)findViewById(R.id.indicator_shuffle);
		if (view != null) {
			switch (mode) {
			case SEQUENTIAL:
				view.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				view.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				view.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}

	}


	/**
	 * The local playlist is shuffled on SHUFFLE; the service's playlist is shuffled only when no
	 * local playlist exists or its order differs from the local one. The mode is committed to
	 * preferences, and a toast appears only for a non-empty message, so menu calls passing null
	 * stay silent.
	 */
	private void setPlaylistMode(PlayMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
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
			if (mode == PlayMode.SHUFFLE && (playlist == null || !servicePlaylist.hasSameOrder(playlist))) {
				servicePlaylist.shuffle();
			}
		}

		updateShuffleIndicator(mode);

		SharedPreferences settings = getSharedPreferences(APP_PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}


	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView view = (ImageView)findViewById(R.id.indicator_repeat);
		if (view != null) {
			switch (mode) {
			case OFF:
				view.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				view.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				view.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_indicator_repeat_all));
				break;
			default:
				view.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}


	/**
	 * Sets the mode on the service and the local playlist, updates the indicator and commits the
	 * mode to preferences; a null message shows no toast.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		updateRepeatIndicator(mode);

		SharedPreferences settings = getSharedPreferences(APP_PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}


	// Refreshes both the shuffle and the repeat indicators from the saved modes
	void updateIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}


	/**
	 * Reads the stored name, defaulting to OFF; a stored name that is not a RepeatMode constant
	 * makes valueOf throw IllegalArgumentException. The playlist, service and OFF fallbacks apply
	 * only when no preferences object is returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences settings = getSharedPreferences(APP_PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			mode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}

		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			} else if (audioService != null) {
				mode = audioService.getRepeatMode();
			} else {
				mode = RepeatMode.OFF;
			}
		}

		return mode;
	}


	/**
	 * Same scheme as getRepeatMode, with SEQUENTIAL as the default.
	 */
	final PlayMode getPlaylistMode() {
		PlayMode mode = null;
		SharedPreferences settings = getSharedPreferences(APP_PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			mode = PlayMode.valueOf(settings.getString("PLAYLIST_MODE", PlayMode.SEQUENTIAL.name()));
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
	 * If row 12 is first visible and scrolled 30 pixels above the top, listIndex 12 and listTop
	 * -30 are stored, which setSelectionFromTop in updateListAdapter restores.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View child = getListView().getChildAt(0);
		int top = child == null ? 0 : child.getTop();
		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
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


	/**
	 * A titled item gets its details in parentheses and, when shouldShareUri, its uri after a
	 * space; an untitled item uses its uri. The result is always wrapped in listening_to, and a
	 * null item yields it with an empty string.
	 */
	private String getDisplayTitle(AudioItem audioItem) {
		String displayTitle = "";
		if (audioItem != null) {
			displayTitle = audioItem.getTitle();
			if (displayTitle != null && displayTitle.length() > 0) {
				String artist = audioItem.getArtist();
				String year = audioItem.getYear();
				String album = audioItem.getAlbum();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				// Example: title "Live", artist "A", album "B", no year gives "Live (A, B)".
				if (hasArtist || hasYear || hasAlbum) {
					StringBuilder builder = new StringBuilder(displayTitle);
					builder.append(" (");
					if (hasArtist) {
						builder.append(artist);
						if (hasYear) {
							builder.append(", ");
							builder.append(year);
						}
						if (hasAlbum) {
							builder.append(", ");
							builder.append(album);
						}
					} else if (hasYear) {
						builder.append(year);
						if (hasAlbum) {
							builder.append(", ");
							builder.append(album);
						}
					} else if (hasAlbum) {
						builder.append(album);
					}
					builder.append(")");

					displayTitle = builder.toString();
				}

				if (audioItem.shouldShareUri()) {
					StringBuilder builder = new StringBuilder(displayTitle);
					if (displayTitle.length() > 0) {
						builder.append(" ");
					}
					builder.append(audioItem.getUri());

					displayTitle = builder.toString();
				}
			} else {
				displayTitle = audioItem.getUri();
				if (displayTitle == null || displayTitle.length() <= 0) {
					displayTitle = "";
				} else {
					displayTitle = audioItem.getUri();
				}
			}
		}

		displayTitle = getString(R.string.listening_to, displayTitle);

		return displayTitle;
	}


	/**
	 * Refuses when external storage is not mounted, when the item is a live stream, or when a
	 * ringtone is asked for on a device without telephony; otherwise SetRingtoneService gets the
	 * item, folder and type.
	 */
	private void setAsRingtone(int position, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem audioItem = null;
				if (playlist.isValidTrackIndex(position)) {
					audioItem = playlist.getItem(position);
				}

				if (audioItem != null) {
					if (audioItem.getTrackType().isLiveStream()) {
						Toast.makeText(this,
							getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
							Toast.LENGTH_LONG).show();
					} else if (!isPhone() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.weldenia.saadlmjarred2016.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.weldenia.saadlmjarred2016.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.weldenia.saadlmjarred2016.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
					Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
				getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
				Toast.LENGTH_LONG).show();
		}
	}


	/**
	 * Maps a RingtoneManager type to its label for toasts; any other type throws.
	 */
	private String getRingtoneTypeName(int type) {
		String name = null;
		switch (type) {
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return name;
	}


	/**
	 * Exactly one of play and pause ends up visible when both are found: pause only while playing
	 * and the service holds this playlist.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean showPause = playing && isPlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}

		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}


	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}


	private void setTotalTime(String text) {
		// Lazy lookup, as for the other cached views.
		if (timeTotalView == null) {
			timeTotalView = (TextView)findViewById(R.id.time_total);
		}

		if (timeTotalView != null) {
			timeTotalView.setText(text);
		}
	}


	final void setCurrentTime(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}

		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}


	final void setTrackTitle(String text) {
		// statusText is updated even when the view is missing, so onSaveInstanceState keeps the
		// latest title.
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}


	/**
	 * Zeroes the bar and the time text; the service receiver calls it on Stopped.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}

		if (seekBar != null) {
			seekBar.setProgress(0);
		}

		setCurrentTime("0:00");
	}


	void startBlinking() {
		if (progressTimer != null) {
			progressTimer.start();
		}
	}


	/**
	 * Stops the timer only once the current-time view has been looked up, and leaves that view
	 * visible.
	 */
	void stopBlinking() {
		if (progressTimer != null && timeCurrentView != null) {
			progressTimer.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * The index is a playlist index and is also used for the adapter lookup. The service gets the
	 * playlist and a play intent for that index. Clearing trackTitleView makes the next
	 * updateSeekBar refresh the title; without a binding, one is requested with the same intent.
	 */
	private void playTrackAt(int index) {
		if (playlist != null) {
			playlist.setCurrentTrackIndex(index);
		}

		final AudioItem selectedItem = (AudioItem)getListAdapter().getItem(index);
		if (selectedItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this,
				audioService.getClass());
			intent.putExtra("com.weldenia.saadlmjarred2016.extra.TRACK_INDEX", index);
			startService(intent);

			trackTitleView = null;

			if (!serviceBound) {
				serviceBindRequested = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}


	/**
	 * Hands a newly loaded playlist to the service while keeping its current track. If the service
	 * holds a different playlist, nothing changes. When the service's list is not the activity's
	 * own instance, the index is kept if its item still matches the service's current item, else
	 * found in the new list by item, then by uri. The player state is copied over.
	 */
	void updatePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				Playlist.ensureInitialized();
				if (!oldPlaylist.isSameInstance(playlist)) {
					if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}

					int index = oldPlaylist.getCurrentTrackIndex();
					if (index == -1 || !AudioItem.isSame(oldPlaylist.getItem(index),
						audioService.getCurrentItem())) {
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null) {
							index = newPlaylist.indexOf(audioItem);
							if (index == -1) {
								// Falls back to matching by uri when the item itself is not found.
								index = newPlaylist.indexOfUri(audioItem.getUri());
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


	/**
	 * A missing TelephonyManager counts as a phone.
	 */
	private boolean isPhone() {
		TelephonyManager tmgr = (TelephonyManager)getSystemService(
			Context.TELEPHONY_SERVICE);
		return (tmgr == null || tmgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}


	/**
	 * Prefers the service's now-playing text while it is prepared, skipping the no_track
	 * placeholder and adding the uri when shouldShareUri; otherwise uses the current item's
	 * display title. Empty text becomes the app name.
	 */
	private Intent createShareIntent() {
		String displayText = "";
		if (audioService != null && audioService.isPrepared()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 &&
				!title.equals(getString(R.string.no_track))) {
				displayText = getString(R.string.listening_to, title);
			}

			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.shouldShareUri()) {
				StringBuilder builder = new StringBuilder(displayText);
				if (displayText.length() > 0) {
					builder.append(" ");
				}
				builder.append(audioItem.getUri());

				displayText = builder.toString();
			}
		} else {
			if (playlist != null && playlist.getCurrentTrackIndex() != -1) {
				AudioItem audioItem = playlist.getCurrentItem();
				displayText = getDisplayTitle(audioItem);
			}
		}

		if (displayText.length() == 0) {
			displayText = getString(R.string.listening_to,
				AppUtils.getAppName(Audio91942.this, themeStyle));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, displayText);

		return intent;
	}


	/**
	 * Without the refresh item the request is remembered in progressPending for
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}


	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}

		progressPending = false;
	}


	// Helpers used by the service connections and track-info callbacks of this activity

	/**
	 * The otherwise unread autoPlayEnabled flag; the service connection hands it to setAutoPlay.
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
	static void finishServiceSetup(Audio91942 activity) {
	}


	/**
	 * With the reference gone, isCached returns false and the download and delete actions use
	 * intents.
	 */
	static void clearCacheService(Audio91942 activity) {
		activity.audioCacheService = null;
	}


	/**
	 * Called once the info dialog shows; does nothing.
	 */
	static void requestTrackLoad(Audio91942 activity, String uri) {
	}


	/**
	 * Clears the finished or cancelled lookup task.
	 */
	static void clearTrackInfoTask(Audio91942 activity) {
		activity.trackInfoTask = null;
	}


	/**
	 * Clears the pending track-info item, so onSaveInstanceState no longer records a lookup.
	 */
	static void clearPendingItem(Audio91942 activity) {
		activity.trackInfoItem = null;
	}


	/**
	 * onPrepareDialog fills the info dialog's views; nothing is left to do here.
	 */
	static void updateTrackInfoViews(Audio91942 activity) {
	}
}
