/*
 * Plays a playlist built from string-array resources through a bound AudioService and shows it as
 * a list with play, pause, previous, next, shuffle and repeat controls. Commands go to the service
 * as started intents; its state comes back as broadcasts that Audio91941$AudioServiceReceiver
 * writes into this activity's package-private fields. Expandable playlists are loaded, expanded
 * and saved by Audio91941_PlaylistManager, with the Playlist object placed in its static
 * current-playlist slot before save and expand requests and results returning to
 * Audio91941$PlaylistManagerReceiver. Receivers and the service binding are set up in onStart and
 * released in onStop, while shuffle and repeat modes persist in shared preferences. Long-pressing
 * a row offers ringtone, share and track info actions, the last loaded by background tasks behind
 * managed dialogs.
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
 * Audio Player Activity
 */
public class Audio91941 extends SherlockListActivity implements View.OnClickListener {
	
	/**
	 * List scroll state taken in onSaveInstanceState or onRestoreInstanceState; onResume applies
	 * it once and sets it back to null.
	 */
	private Parcelable listState;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private boolean alarmEnabled = true;
	/**
	 * Non-null exactly while registered: onStart creates and registers it only when null, and
	 * onStop unregisters it and resets it to null, so a second onStart cannot register it twice.
	 */
	private Audio91941$AudioServiceReceiver audioServiceReceiver;

	/**
	 * The playlist is not put into the intent. It is handed over through setCurrentPlaylist first,
	 * so the service must be started after that call.
	 */
	final void savePlaylist() {
		final Intent intent = new Intent("com.weldenia.saadlmjarred2016.Audio91941.PlaylistManager.action.SAVE", null, this, Audio91941_PlaylistManager.class);
		// Same file name that loadPlaylist and expandPlaylist pass to the manager.
		intent.putExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.FILENAME", "Audio91941_playlist.json");
		Audio91941_PlaylistManager.setCurrentPlaylist(this.playlist);
		this.startService(intent);
	}

	/**
	 * A null value never counts as new. Otherwise a value is new when it differs from lastBad7Html,
	 * which survives recreation through the saved instance state.
	 */
	private boolean differsFromLastBad7Html(String uri) {
		// With lastBad7Html null, any non-null uri counts as new; with lastBad7Html equal to uri,
		// the result is false.
		return uri != null && !uri.equals(this.lastBad7Html);
	}

	int trackInfoScrollY;
	/**
	 * Texts for the track info dialog, written by applyTrackInfo, read by onPrepareDialog and kept
	 * across recreation in the saved instance state; trackInfoScrollY is the dialog's scroll
	 * offset saved with them.
	 */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
	/**
	 * onPrepareDialog fills the info dialog's views only while this is set; it is saved as
	 * ShowingTrackInfo.
	 */
	boolean showingTrackInfo;
	/**
	 * Item whose info is being requested. The context menu sets it, updateTrackInfo,
	 * clearPendingItem and onDestroy reset it, and onSaveInstanceState keeps it as
	 * GettingTrackInfo so onCreate can tell a request was running.
	 */
	AudioItem pendingItem;
	/**
	 * Restored from saved state and compared by differsFromLastBad7Html; being volatile, a write
	 * from another thread is seen by the UI thread without locking.
	 */
	volatile String lastBad7Html;
	/**
	 * Decided in onCreate by Playlist.isExpandable; it makes onStop save the playlist and
	 * onRestart reload or expand it.
	 */
	private boolean playlistExpandable;
	/**
	 * Keeps the refresh item in the options menu; saved as NeedRefreshAction.
	 */
	private boolean needRefreshAction;
	/**
	 * When set, the next updateListAdapter that finds a playlist and a service may start track 0
	 * and then clears it; onCreate resets it to false.
	 */
	boolean needsListRefresh;
	
	/**
	 * Selects position in this playlist, hands the playlist to the service with autoplay off and
	 * then asks it to play TRACK_INDEX position. Clearing trackTitleView makes the next
	 * updateSeekBar take the title from the service. Without a binding the same intent is also
	 * bound, with bindRequested set so onStart does not bind again and onStop unbinds; when
	 * already bound the seek bar is refreshed at once.
	 */
	private void playTrack(int position) {
		if (this.playlist != null)
			this.playlist.setCurrentTrackIndex(position);
		AudioItem item = (AudioItem)this.getListAdapter().getItem(position);
		if (item != null && this.audioService != null) {
			this.audioService.setPlaylist(this.playlist);
			this.audioService.refreshPlaylist();
			this.audioService.setAutoPlay(false);
			Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
			intent.putExtra("com.weldenia.saadlmjarred2016.extra.TRACK_INDEX", position);
			startService(intent);
			trackTitleView = null;
			if (!this.serviceBound) {
				this.bindRequested = true;
				this.bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				this.updateSeekBar();
			}
		}
	}
	
	/**
	 * One Toast is reused, so a new message replaces the text of the one on screen instead of
	 * creating another; null or empty text is not shown.
	 */
	private Toast toast = null;

	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Read from PodcastPreferences.getStreamType in each onStart.
	 */
	private StreamType playerType = StreamType.STREAM;
	/**
	 * These flags, with alarmEnabled, gate the row context menu entries, and onContextItemSelected
	 * checks them again before acting; shareMenuEnabled decides whether the action bar keeps its
	 * share item.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

	/**
	 * Maps the three RingtoneManager types offered by the context menu to their display names; any
	 * other value throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				return this.getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION:
				return this.getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM:
				return this.getString(R.string.alarm_sound);
			default :
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
	}

	/**
	 * Only a TelephonyManager reporting PHONE_TYPE_NONE gives false; a missing TelephonyManager
	 * counts as having a radio. On a device without telephony the ringtone entry is left out of
	 * the context menu and setAsRingtone refuses TYPE_RINGTONE.
	 */
	private boolean hasPhoneRadio() {
		TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
			return false;
		else
			return true;
	}

	/**
	 * Checks run in order: mounted external storage, a playlist, a valid index, not a live stream,
	 * and a phone radio for TYPE_RINGTONE; the first that fails shows a long toast. Otherwise
	 * SetRingtoneService is started with the item, the playlist folder and the type, and its
	 * result broadcasts go to Audio91941$SetRingtoneReceiver.
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		String storageState = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(storageState)) {
			String error = this.getString(R.string.unable_to_set_no_external_storage, this.getRingtoneTypeName(ringtoneType));
			Toast.makeText(this, error, Toast.LENGTH_LONG).show();
		} else if (this.playlist != null) {
			AudioItem item = this.playlist.isValidTrackIndex(position) ? this.playlist.getItem(position) : null;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					String error = this.getString(R.string.unable_to_set_live_stream, this.getRingtoneTypeName(ringtoneType));
					Toast.makeText(this, error, Toast.LENGTH_LONG).show();
				} else if (!this.hasPhoneRadio() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.weldenia.saadlmjarred2016.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.weldenia.saadlmjarred2016.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
					intent.putExtra("com.weldenia.saadlmjarred2016.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
					this.startService(intent);
				}
			} else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Set true in onRetainNonConfigurationInstance and back to false in each onPause.
	 */
	private boolean retainingConfig;
	AudioService audioService;
	AudioCacheService cacheService;
	/**
	 * Records a spinner request made before the refresh menu item exists; onCreateOptionsMenu
	 * replays it, and it is saved as StartProgressWhenActionReady.
	 */
	private boolean progressPending;
	/**
	 * Last text passed to setTrackTitle; the service receiver compares it with the no_track
	 * string, and it is saved as StatusText.
	 */
	String statusText;
	/**
	 * Offset between list rows and playlist indices: row position plus listOffset is the track
	 * index, and goto_current_track subtracts it again.
	 */
	private int listOffset;
	/**
	 * onStart binds only while both flags are false and playTrack whenever serviceBound is false;
	 * onStop unbinds when either is set and resets both.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;

	/**
	 * Asks the manager to load the saved playlist file, passing maxAgeMillis on; the answer
	 * arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter makes the receiver expand
	 * the playlist from resources.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		final Intent intent = new Intent("com.weldenia.saadlmjarred2016.Audio91941.PlaylistManager.action.LOAD", null, this, Audio91941_PlaylistManager.class);
		intent.putExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.FILENAME", "Audio91941_playlist.json");
		intent.putExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		this.startService(intent);
	}
	
	/**
	 * Creates the PlaylistAdapter on first use and otherwise swaps in the current playlist, then
	 * scrolls to the listIndex and listTop that saveListPosition stored. The listView argument
	 * guards against null; the scrolling itself uses getListView.
	 */
	private void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (this.getListAdapter() == null) {
				this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio91941));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(this.playlist);
			}
			SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				this.getListView().setSelectionFromTop(index, top);
			}
			// With needsListRefresh set, track 0 starts when the service is stopped or active on
			// another playlist; the service active on this playlist leaves playback alone. The
			// flag is cleared either way, but only once a playlist and the service both exist.
			if (this.needsListRefresh && this.playlist != null && this.audioService != null) {
				boolean isPlayingThis = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
				if (this.audioService.isStopped() || (this.audioService.isActive() && !isPlayingThis))
					this.playTrack(0);
				this.needsListRefresh = false;
			}
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the shuffle-off icon.
	 */
	private void updateShuffleIndicator(PlayMode playlistMode) {
		ImageView indicator = (ImageView)this.findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (playlistMode) {
				case SEQUENTIAL :
					indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE :
					indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default :
					indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
			}
		}
	}

	/**
	 * The activity's playlist is switched and shuffled first, so the service's playlist can be
	 * compared with it: when both already share the same order the service's playlist is not
	 * shuffled again, and with no activity playlist it is shuffled. The mode is then shown, stored
	 * in preferences and announced when msg is non-empty.
	 */
	private void setShuffleMode(PlayMode playlistMode, String msg) {
		if (this.playlist != null) {
			this.playlist.setPlaylistMode(playlistMode);
			if (playlistMode == PlayMode.SHUFFLE)
				this.playlist.shuffle();
		}
		Playlist audioPlaylist = null;
		if (this.audioService != null)
			audioPlaylist = this.audioService.getPlaylist();
		if (audioPlaylist != null) {
			audioPlaylist.setPlaylistMode(playlistMode);
			if (playlistMode == PlayMode.SHUFFLE) {
				boolean hasSameOrder = this.playlist != null ? audioPlaylist.hasSameOrder(this.playlist) : false;
				if (!hasSameOrder)
					audioPlaylist.shuffle();
			}
		}
		this.updateShuffleIndicator(playlistMode);
		// Same preferences file and key that getPlaylistMode reads; commit writes synchronously,
		// so the next read sees the new mode.
		SharedPreferences prefs = getSharedPreferences("com.weldenia.saadlmjarred2016.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		if (msg != null && msg.length() > 0)
			showToast(msg);
	}
	
	/**
	 * Any mode outside the three known ones shows the repeat-off icon.
	 */
	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView indicator = (ImageView)this.findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (repeatMode) {
				case OFF :
					indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK :
					indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS :
					indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default :
					indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}
	
	/**
	 * Applies the mode to the service and to this playlist, then updates the icon, stores
	 * REPEAT_MODE for getRepeatMode and shows msg when it is non-empty.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String msg) {
		if (this.audioService != null)
			this.audioService.setRepeatMode(repeatMode);
		if (this.playlist != null)
			this.playlist.setRepeatMode(repeatMode);
		this.updateRepeatIndicator(repeatMode);
		SharedPreferences prefs = getSharedPreferences("com.weldenia.saadlmjarred2016.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (msg != null && msg.length() > 0)
			showToast(msg);
	}

	/**
	 * RepeatMode.valueOf either returns a constant or throws for a stored name that is not one, so
	 * the fallback below runs only when getSharedPreferences returns null. With nothing stored,
	 * the default name gives OFF.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.weldenia.saadlmjarred2016.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		if (repeatMode == null) {
			if (this.playlist != null)
				repeatMode = this.playlist.getRepeatMode();
			else if (this.audioService != null)
				repeatMode = this.audioService.getRepeatMode();
			else
				repeatMode = RepeatMode.OFF;
		}
		return repeatMode;
	}

	/**
	 * Works like getRepeatMode: the stored PLAYLIST_MODE, SEQUENTIAL when nothing is stored, and
	 * the playlist or service mode only when no preferences object exists.
	 */
	final PlayMode getPlaylistMode() {
		PlayMode playlistMode = null;
		SharedPreferences prefs = getSharedPreferences("com.weldenia.saadlmjarred2016.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
			playlistMode = PlayMode.valueOf(prefs.getString("PLAYLIST_MODE", PlayMode.SEQUENTIAL.name()));
		if (playlistMode == null) {
			if (this.playlist != null)
				playlistMode = this.playlist.getPlaylistMode();
			else if (this.audioService != null)
				playlistMode = this.audioService.getPlaylistMode();
			else
				playlistMode = PlayMode.SEQUENTIAL;
		}
		return playlistMode;
	}
	
	/**
	 * View with details for the current track, shown by the track info dialog.
	 */
	private View trackInfoView;

	/**
	 * Pause shows only when isPlaying is true and the service plays this playlist; otherwise play
	 * shows. For example, the service playing another screen's playlist leaves play visible here.
	 * The buttons are looked up on first need.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		boolean isMyPlaylist = isPlaying && this.isPlaybackOfPlaylist();
		if (this.playButton == null)
			this.playButton = (ImageButton)this.findViewById(R.id.play);
		if (this.playButton != null) {
			if (isMyPlaylist) {
				this.playButton.setVisibility(View.GONE);
			} else {
				this.playButton.setVisibility(View.VISIBLE);
			}
		}
		if (this.pauseButton == null)
			this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
		if (this.pauseButton != null) {
			if (isMyPlaylist) {
				this.pauseButton.setVisibility(View.VISIBLE);
			} else {
				this.pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds "title (artist, album, year)" from the parts present, e.g. title Song, artist A and
	 * year 1999 give "Song (A, 1999)"; with none of the three the title stands alone. The URI is
	 * appended after a space when shouldShareUri is set, and stands alone when there is no title.
	 * The result is formatted into the listening_to string, with "" for a null item.
	 */
	private String buildTrackLabel(AudioItem item) {
		String itemTitle = "";
		if (item != null) {
			// Track title
			itemTitle = item.getTitle();
			if (itemTitle != null && itemTitle.length() > 0) {
				// Artist, album, and year
				String itemArtist = item.getArtist();
				String itemAlbum = item.getAlbum();
				String itemYear = item.getYear();
				boolean hasArtist = itemArtist != null && itemArtist.length() > 0;
				boolean hasAlbum = itemAlbum != null && itemAlbum.length() > 0;
				boolean hasYear = itemYear != null && itemYear.length() > 0;
				// If any of the three are present, display appropriate
				// values
				if (hasArtist || hasAlbum || hasYear) {
					itemTitle += " (";
					if (hasArtist) {
						itemTitle += itemArtist;
						if (hasAlbum)
							itemTitle += ", " + itemAlbum;
						if (hasYear)
							itemTitle += ", " + itemYear;
					} else if (hasAlbum) {
						itemTitle += itemAlbum;
						if (hasYear)
							itemTitle += ", " + itemYear;
					} else if (hasYear) {
						itemTitle += itemYear;
					}
					itemTitle += ")";
				}
				if (item.shouldShareUri()) {
					if (itemTitle.length() > 0)
						itemTitle += " ";
					itemTitle += item.getUri();
				}
			} else {
				itemTitle = (item.getUri() != null && item.getUri().length() > 0) ? item.getUri() : "";
			}
		}
		return this.getString(R.string.listening_to, itemTitle);
	}

	/**
	 * The running track info task; onDestroy cancels it, and it is set to null when a request
	 * ends.
	 */
	AsyncWorker infoLoadTask;
	/**
	 * Cancelled and dropped in onStop.
	 */
	private CacheSyncTask cacheSyncTask;
	/**
	 * The options menu's refresh item, or null before the menu exists or when the item was
	 * removed.
	 */
	private MenuItem refreshItem;
	
	/**
	 * The seek bar is looked up on each call because onStop sets it to null, and it is enabled
	 * only while the service plays this playlist. When prepared, max is the duration and progress
	 * the current position, a position or duration of -1 showing 0:00. positionUpdater is posted
	 * one second ahead only while playing, and the change listener and play/pause buttons are
	 * reset on each call.
	 */
	final void updateSeekBar() {
		this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
		if (this.seekBar != null) {
			if (this.audioService != null && this.isPlaybackOfPlaylist()) {
				this.seekBar.setEnabled(true);
				if (this.audioService.isPrepared()) {
					this.seekBar.setMax(this.audioService.getDuration());
					// A null trackTitleView, as after playTrack or onStop, means the title is
					// reloaded from the service.
					if (this.trackTitleView == null)
						this.setTrackTitle(this.audioService.getNowPlayingText());
					int position = this.audioService.getCurrentPosition();
					if (position != -1) {
						this.seekBar.setProgress(position);
						this.setCurrentTime(TimeFormatter.format(position));
					} else {
						this.seekBar.setProgress(0);
						this.setCurrentTime("0:00");
					}
					int duration = this.audioService.getDuration();
					if (duration != -1)
						this.setTotalTime(TimeFormatter.format(duration));
					else
						this.setTotalTime("0:00");
					if (this.audioService.isPlaying()) {
						this.seekBar.postDelayed(this.positionUpdater, 1000L);
					}
				} else {
					this.seekBar.setProgress(0);
				}
				this.seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
				this.updatePlayPauseButtons(this.audioService.isPlaying());
			} else {
				this.seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * This screen's playlist; the manager receiver replaces it after a load or expansion, and
	 * isPlaybackOfPlaylist compares it with the service's.
	 */
	Playlist playlist;
	/**
	 * Created with the activity on the main thread, so the runnables posted to it run there.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * Display rotation recorded at the end of onCreate; -1 until then.
	 */
	private int lastRotation = -1;

	/**
	 * Also resets progressPending, so a later rebuild of the options menu does not bring the
	 * spinner back.
	 */
	final void hideExpandingProgress() {
		if (this.refreshItem != null) {
			this.refreshItem.setActionView(null);
		}
		this.progressPending = false;
	}

	/**
	 * Builds a Playlist with the folder and current modes, places it in the manager's current slot
	 * and asks the manager to expand it from the four resource arrays with SAVE_AFTER_EXPANDING
	 * set. The spinner shows, or is deferred until the menu exists, and the answer comes back as
	 * PLAYLIST_EXPANDED or ERROR. If build returns null, a toast is shown and the list is
	 * refreshed with the existing playlist.
	 */
	final void expandPlaylist() {
		final Intent intent = new Intent("com.weldenia.saadlmjarred2016.Audio91941.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio91941_PlaylistManager.class);
		String destFolder = "Audio91941/playlist_521695_499528_91941";
		RepeatMode repeatMode = this.getRepeatMode();
		PlayMode shuffleMode = this.getPlaylistMode();
		Playlist playlist = new PlaylistExpander(this).
				setFolder(destFolder).
				setAutoSave(AutoSaveMode.AUTOMATIC).
				setPlaylistMode(shuffleMode).
				setRepeatMode(repeatMode).
				setActivityClassName(this.getClass().getName()).
				build();
		if (playlist != null) {
			// Set before startService, since the intent carries only resource ids and the file
			// name.
			Audio91941_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.FILES_RES_ID", R.array.Audio91941_track_files);
			intent.putExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio91941_track_titles);
			intent.putExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio91941_track_descriptions);
			intent.putExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio91941_track_types);
			intent.putExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.FILENAME", "Audio91941_playlist.json");
			intent.putExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			this.startService(intent);
			this.showExpandingProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			this.updateListAdapter(this.getListView());
		}
	}

	boolean cacheServiceBound;
	boolean showTimeOnBlink = false;

	/**
	 * Builds the menu from two resources. The share provider's intent is created now, so it
	 * describes the track current at menu creation. The refresh item stays only with
	 * needRefreshAction, and a spinner deferred by showExpandingProgress is shown as soon as the
	 * item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (this.shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(this.createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// Only expandable playlists can be refreshed
		if (this.needRefreshAction) {
			this.refreshItem = menu.findItem(R.id.refresh);
			if (this.progressPending)
				this.showExpandingProgress();
		} else {
			this.refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * False when the service is not connected or this screen has no playlist.
	 */
	final boolean isPlaybackOfPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Returns whether the id was consumed. The shuffle cases leave handled false, so
	 * onOptionsItemSelected also passes those items on to AppUtils and the superclass; the repeat
	 * cases count as handled only with a playlist. goto_current_track turns a track index into a
	 * row by subtracting listOffset.
	 */
	private boolean handleMenuAction(int itemId) {
		boolean handled = false;
		switch (itemId) {
			case R.id.goto_current_track :
				if (this.playlist != null && this.playlist.getCurrentTrackIndex() >= 0) {
					this.getListView().setSelection(this.playlist.getCurrentTrackIndex() - this.listOffset);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				handled = true;
				break;
			case R.id.shuffle_mode_on :
				this.setShuffleMode(PlayMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off :
				this.setShuffleMode(PlayMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off :
				if (this.playlist != null) {
					this.setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single :
				if (this.playlist != null) {
					this.setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all :
				if (this.playlist != null) {
					this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.refresh :
				// Remember the list position, then expand the playlist again
				this.saveListPosition();
				this.expandPlaylist();
				handled = true;
				break;
			case R.id.share :
				this.startActivity(createShareIntent());
				handled = true;
				break;
			case R.id.stop :
				if (this.audioService != null) {
					Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
		}
		return handled;
	}

	/**
	 * The text falls back in three steps: the service's now-playing text when it is prepared and
	 * not no_track, plus the URI when shouldShareUri; else the label of this playlist's current
	 * track; else listening_to with the app name. For example, an unprepared service and current
	 * index -1 give the app-name text.
	 */
	private Intent createShareIntent() {
		String itemTitle = "";
		if (this.audioService != null && this.audioService.isPrepared()) {
			String trackTitle = this.audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(this.getString(R.string.no_track)))
				itemTitle = this.getString(R.string.listening_to, trackTitle);
			AudioItem item = this.audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (itemTitle.length() > 0)
					itemTitle += " ";
				itemTitle += item.getUri();
			}
		} else if (this.playlist != null && this.playlist.getCurrentTrackIndex() != -1) {
			itemTitle = this.buildTrackLabel(this.playlist.getCurrentItem());
		}
		if (itemTitle.length() == 0)
			itemTitle = this.getString(R.string.listening_to, AppUtils.getAppName(this, this.themeId));
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, itemTitle);
		return intent;
	}

	/**
	 * Without a refresh item the request is kept in progressPending for onCreateOptionsMenu to
	 * replay.
	 */
	private void showExpandingProgress() {
		if (this.refreshItem != null) {
			this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.progressPending = false;
		} else {
			this.progressPending = true;
		}
	}

	/**
	 * Tries this screen's actions first, then AppUtils, then the superclass, stopping at the first
	 * that handles the item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = this.handleMenuAction(item.getItemId());
		if (!handled)
			handled = AppUtils.handleOptionsItem(this, item);
		if (!handled)
			handled = super.onOptionsItemSelected(item);
		return handled;
	}
	
	/**
	 * statusText is stored even when the view is missing, so it can be saved and restored; the
	 * view is looked up on first need.
	 */
	final void setTrackTitle(String text) {
		this.statusText = text;
		if (this.trackTitleView == null)
			this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
		if (this.trackTitleView != null)
			this.trackTitleView.setText(text);
	}

	/**
	 * The same connection objects live as long as the activity, so unbindService receives the
	 * instance bindService was given.
	 */
	private ServiceConnection audioServiceConnection = new AudioServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new AudioCacheServiceConnection(this);

	/**
	 * Ends an info request: the task and pending item are dropped before PlayTrackRunnable is
	 * posted to the UI thread.
	 */
	private void updateTrackInfo(AudioItem item, LoadedTrack loadedTrack) {
		this.infoLoadTask = null;
		this.pendingItem = null;
		if (this.uiHandler != null)
			this.uiHandler.post(new PlayTrackRunnable(this, item, loadedTrack));
	}

	/**
	 * When the service plays this playlist it is told to go back; otherwise only this playlist's
	 * selection moves and the rows redraw, with no playback.
	 */
	private void playPreviousTrack() {
		if (this.isPlaybackOfPlaylist()) {
			startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
		} else if (this.playlist != null) {
			this.playlist.moveToPrevious();
			BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		} else {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Same as playPreviousTrack, moving forward with NextTrigger.MANUAL.
	 */
	private void playNextTrack() {
		if (this.isPlaybackOfPlaylist()) {
			startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
		} else if (this.playlist != null) {
			this.playlist.moveToNext(NextTrigger.MANUAL);
			BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		} else {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * -1 until onCreate resolves the theme through AppUtils.getThemeId; used for the action bar
	 * theme and the app name in share texts.
	 */
	int themeId = -1;

	/** Receivers for messages from the various services */
	private Audio91941$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * Both receivers are created and registered in onStart and unregistered and reset to null in
	 * onStop.
	 */
	private Audio91941$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Inflates the layout and music controls, wires the buttons and theme, and restores the saved
	 * fields. The playlist then comes one of three ways: a load request for an expandable
	 * playlist, a direct build from the resource arrays, or, when the manager is already loading
	 * or expanding, the broadcast of that pending request. The receiver that takes these results
	 * is registered in onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		this.setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// View.NO_ID leaves the inflated layout its own id, and
			// findViewById(R.id.play) and the others still find it.
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				// The inflated title gets a fixed color; parseColor throws
				// IllegalArgumentException for a string it cannot parse, and that is ignored.
				TextView view = (TextView)inflated.findViewById(R.id.track_title);
				if (view != null)
					try {
						view.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {}
			}
		}
		// Create the play button events
		if (this.playButton == null)
			this.playButton = (ImageButton)this.findViewById(R.id.play);
		if (this.playButton != null)
			this.playButton.setOnClickListener(this);
		if (this.pauseButton == null)
			this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
		if (this.pauseButton != null)
			this.pauseButton.setOnClickListener(this);
		ImageButton button = (ImageButton)this.findViewById(R.id.prev);
		if (button != null)
			button.setOnClickListener(this);
		button = (ImageButton)this.findViewById(R.id.next);
		if (button != null)
			button.setOnClickListener(this);
		
		View view = findViewById(R.id.indicator_shuffle_box);
		if (view != null)
			view.setOnClickListener(this);
		view = findViewById(R.id.indicator_repeat_box);
		if (view != null)
			view.setOnClickListener(this);

		if (this.themeId == -1) {
			this.themeId = AppUtils.getThemeId(this);
		}
		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			AppUtils.setupActionBar(actionBar, false, sThemeHelper.getStyle(this, "classic"));
			AppUtils.applyTheme(this, actionBar, this.themeId);
		}

		final ListView listView = this.getListView();
		this.registerForContextMenu(listView);
		this.backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (this.backgroundImage != null)
			ImageLoader.loadBackground(this.backgroundImage, this.getResources(), R.drawable.audio91941_background_image);

		boolean isActiveState;
		if (savedInstanceState == null) {
			isActiveState = false;
		} else {
			this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			this.lastBad7Html = savedInstanceState.getString("LastBad7Html");

			this.pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// True when an info request or the info dialog was open at save time.
			isActiveState = this.pendingItem != null || this.showingTrackInfo;
			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			this.statusText = savedInstanceState.getString("StatusText");
			if (this.statusText != null)
				setTrackTitle(this.statusText);
			this.progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		this.needsListRefresh = false;
		// A manager request already under way is left to finish; otherwise expandable playlists
		// are loaded and fixed ones built right here.
		if (!Audio91941_PlaylistManager.isLoadingOrExpanding(this)) {
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio91941_track_types, R.array.Audio91941_track_files);
			if (this.playlistExpandable) {
				this.needRefreshAction = true;
				// The 24 h maximum age is used on a fresh start. 0 is used when restoring an active
				// track info state.
				long maxAgeMillis = !this.showingTrackInfo && !isActiveState ? Audio91941_PlaylistManager.PLAYLIST_MAX_AGE_MILLISECS : 0L;
				this.loadPlaylist(maxAgeMillis);
			} else {
				playlist = new PlaylistExpander(this).
						setFolder("Audio91941/playlist_521695_499528_91941").
						setTracks(this, R.array.Audio91941_track_files, R.array.Audio91941_track_titles, R.array.Audio91941_track_descriptions, R.array.Audio91941_track_types).
						setAutoSave(AutoSaveMode.AUTOMATIC).
						setPlaylistMode(getPlaylistMode()).
						setRepeatMode(getRepeatMode()).
						setActivityClassName(this.getClass().getName()).
						build();

				// The built playlist is shown at once, without waiting for a broadcast.
				updateListAdapter(listView);
			}
		} else {
			// Fresh start with the manager busy: expandability is worked out here, since there is
			// no saved value to restore.
			if (savedInstanceState == null) {
				this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio91941_track_types, R.array.Audio91941_track_files);
				this.needRefreshAction = this.playlistExpandable;
			}
			// A running expansion shows the spinner now, or once the menu exists.
			if (Audio91941_PlaylistManager.isExpanding(this)) {
				this.showExpandingProgress();
			}
		}
		
		// Make these buttons always control the music volume, regardless of whether a call is active. 
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.attach(this, (LinearLayout) findViewById(R.id.contentLayout));
		UiHelper.init(this);
		// Save the initial orientation
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			this.lastRotation = display.getRotation();
	}
	
	/**
	 * Returned by isAutoPlayEnabled; being static, it is shared by every instance.
	 */
	private static boolean sAutoPlayEnabled = true;
	/**
	 * Supplies the action bar style for the "classic" name in onCreate.
	 */
	private static ThemeHelper sThemeHelper = new ThemeHelper();

	/**
	 * Entries carry the row position as item id, and onContextItemSelected adds listOffset back.
	 * Only rows with a valid track index get entries: the header is the track title, or a generic
	 * title when the item is null, and the ringtone entry needs ringtoneEnabled and a phone radio.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = info.position + this.listOffset;
		if (this.playlist != null && this.playlist.isValidTrackIndex(position)) {
			AudioItem item = this.playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(TRACK_INFO_MENU_GROUP, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (this.ringtoneEnabled && this.hasPhoneRadio())
				menu.add(SET_RINGTONE_MENU_GROUP, info.position, 0, R.string.audio_context_menu_ringtone);
			if (this.notificationEnabled)
				menu.add(SET_NOTIFICATION_SOUND_MENU_GROUP, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (this.alarmEnabled)
				menu.add(SET_ALARM_SOUND_MENU_GROUP, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (this.shareEnabled)
				menu.add(SHARE_MENU_GROUP, info.position, 0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * The item id is the row position; listOffset turns it into a track index. Each group checks
	 * its flag or the playlist again before acting. Unknown groups return the superclass result at
	 * once, without marking the item handled.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		int itemId = item.getItemId();
		if (itemId != AdapterView.INVALID_POSITION) {
			itemId += this.listOffset;
			switch (item.getGroupId()) {
				case SET_RINGTONE_MENU_GROUP:
					if (this.ringtoneEnabled)
						this.setAsRingtone(itemId, RingtoneManager.TYPE_RINGTONE);
					break;
				case SET_NOTIFICATION_SOUND_MENU_GROUP:
					if (this.notificationEnabled)
						this.setAsRingtone(itemId, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case SET_ALARM_SOUND_MENU_GROUP:
					if (this.alarmEnabled)
						this.setAsRingtone(itemId, RingtoneManager.TYPE_ALARM);
					break;
				case SHARE_MENU_GROUP:
					if (this.shareEnabled) {
						Intent shareIntent = null;
						if (this.playlist != null) {
							AudioItem audioItem = this.playlist.getItem(itemId);
							if (audioItem != null) {
								String itemTitle = this.buildTrackLabel(audioItem);
								if (itemTitle.length() == 0) {
									itemTitle = this.getString(R.string.listening_to, AppUtils.getAppName(this, this.themeId));
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, itemTitle);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null)
							this.startActivity(shareIntent);
					}
					break;
				case TRACK_INFO_MENU_GROUP:
					if (this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(itemId);
						if (audioItem != null) {
							audioItem.getTrackType().isLiveStream();
							this.pendingItem = audioItem;
							this.showDialog(REQUEST_TRACK_INFO_DIALOG);
						}
					}
					break;
				// Cache and download both call the cache service directly when it is connected,
				// else start it with a DOWNLOAD intent; they differ only in autoplay, true for
				// cache and false for download.
				case CACHE_MENU_GROUP:
					if (this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(itemId);
						// Live streams can't be cached
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
							if (this.cacheService != null) {
								this.cacheService.requestDownload(audioItem.getUri(), false, true);
								break;
							}
							Intent intent = new Intent("com.weldenia.saadlmjarred2016.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.weldenia.saadlmjarred2016.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.weldenia.saadlmjarred2016.extra.AUTOPLAY", true);
							this.startService(intent);
						}
					}
					break;
				case DOWNLOAD_MENU_GROUP:
					if (this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(itemId);
						// Live streams can't be cached
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
							if (this.cacheService != null) {
								this.cacheService.requestDownload(audioItem.getUri(), false, false);
								break;
							}
							Intent intent = new Intent("com.weldenia.saadlmjarred2016.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.weldenia.saadlmjarred2016.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.weldenia.saadlmjarred2016.extra.AUTOPLAY", false);
							this.startService(intent);
						}
					}
					break;
				case CANCEL_DOWNLOAD_MENU_GROUP:
					if (this.playlist != null && this.cacheService != null) {
						AudioItem audioItem = this.playlist.getItem(itemId);
						if (audioItem != null)
							this.cacheService.cancelDownload(audioItem.getUri());
					}
					break;
				case LISTEN_MENU_GROUP :
					this.playTrack(itemId);
					break;
				case PLAY_MENU_GROUP :
					this.playTrack(itemId);
					break;
				// Pause, stop and restart act on the service only when it plays this playlist and
				// the row is its current track.
				case PAUSE_MENU_GROUP:
					if (this.audioService != null && this.playlist != null) {
						boolean isMyPlaylistPlaying = this.isPlaybackOfPlaylist() && this.playlist.isCurrentTrack(itemId);
						if (isMyPlaylistPlaying) {
							this.audioService.refreshPlaylist();
							this.audioService.setAutoPlay(false);
							startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
						}
					}
					break;
				case STOP_MENU_GROUP:
					if (this.audioService != null && this.playlist != null) {
						boolean isMyPlaylistPlaying = this.isPlaybackOfPlaylist() && this.playlist.isCurrentTrack(itemId);
						if (isMyPlaylistPlaying) {
							this.audioService.refreshPlaylist();
							this.audioService.setAutoPlay(false);
							startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
						}
					}
					break;
				// Restart seeks to 0 for that current track; the stored size for the track's URI
				// is set to 0 whenever the cache service is connected, and the rows redraw when
				// either step ran.
				case RESTART_MENU_GROUP:
					if (this.audioService != null && this.playlist != null) {
						boolean dirtyFlag;
						boolean isMyPlaylistPlaying = this.isPlaybackOfPlaylist() && this.playlist.isCurrentTrack(itemId);
						if (isMyPlaylistPlaying) {
							this.audioService.refreshPlaylist();
							this.audioService.setAutoPlay(false);
							this.audioService.seekTo(0);
							if (this.cacheService != null)
								this.cacheService.setSize(this.playlist.getTrackUri(itemId), 0);
							dirtyFlag = true;
						} else if (this.cacheService != null) {
							this.cacheService.setSize(this.playlist.getTrackUri(itemId), 0);
							dirtyFlag = true;
						} else {
							dirtyFlag = false;
						}
						if (dirtyFlag) {
							BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					}
					break;
				// Deletion uses the connected cache service, else a DELETE intent that starts it.
				case DELETE_MENU_GROUP:
					if (this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(itemId);
						if (audioItem != null) {
							if (this.cacheService != null) {
								this.cacheService.deleteItem(audioItem.getUri());
								break;
							}
							Intent intent = new Intent("com.weldenia.saadlmjarred2016.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.weldenia.saadlmjarred2016.extra.FROM_URI", audioItem.getUri());
							this.startService(intent);
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Play sends the current track index, or 0 without a playlist. Shuffle toggles between
	 * SEQUENTIAL and SHUFFLE; repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each
	 * change announced with a toast.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			PlayMode shuffleMode;
			RepeatMode repeatMode;
			switch (view.getId()) {
				case R.id.play :
					if (this.audioService != null) {
						this.audioService.setPlaylist(this.playlist);
						this.audioService.refreshPlaylist();
						Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
						intent.putExtra("com.weldenia.saadlmjarred2016.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentTrackIndex() : 0);
						intent.putExtra("com.weldenia.saadlmjarred2016.extra.PLAYER_TYPE", 0);
						startService(intent);
					}
					break;
				case R.id.pause :
					if (this.audioService != null) {
						Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
						startService(intent);
					}
					break;
				case R.id.stop :
					if (this.audioService != null) {
						Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
						startService(intent);
					}
					break;
				case R.id.prev :
					this.playPreviousTrack();
					break;
				case R.id.next :
					this.playNextTrack();
					break;
				case R.id.indicator_shuffle_box :
					shuffleMode = this.getPlaylistMode();
					String msg;
					if (shuffleMode == PlayMode.SEQUENTIAL) {
						shuffleMode = PlayMode.SHUFFLE;
						msg = this.getString(R.string.audio_shuffle_is_on);
					} else {
						shuffleMode = PlayMode.SEQUENTIAL;
						msg = this.getString(R.string.audio_shuffle_is_off);
					}
					this.setShuffleMode(shuffleMode, msg);
					break;
				case R.id.indicator_repeat_box :
					repeatMode = this.getRepeatMode();
					switch (repeatMode) {
						case OFF :
							repeatMode = RepeatMode.ONE_TRACK;
							this.setRepeatMode(repeatMode, this.getString(R.string.repeating_current_song));
							break;
						case ONE_TRACK :
							repeatMode = RepeatMode.ALL_TRACKS;
							this.setRepeatMode(repeatMode, this.getString(R.string.repeating_all_songs));
							break;
						case ALL_TRACKS :
							repeatMode = RepeatMode.OFF;
							this.setRepeatMode(repeatMode, this.getString(R.string.repeat_is_off));
							break;
						default :
							break;
					}
					break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Cancels the info task, drops the service reference and releases the background image's
	 * drawables.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		if (this.infoLoadTask != null) {
			this.infoLoadTask.cancel(true);
			this.infoLoadTask = null;
		}
		this.pendingItem = null;
		this.audioService = null;
		if (this.backgroundImage != null) {
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}

	/**
	 * Stores the first visible row and its top offset, e.g. row 5 scrolled 20 pixels up gives
	 * listIndex 5 and listTop -20, which updateListAdapter restores. With a playlist, its player
	 * state and current track are stored too. These activity-private preferences are separate from
	 * the named file holding the modes.
	 */
	private void saveListPosition() {
		// Remember where the list is scrolled to
		int pos = this.getListView().getFirstVisiblePosition();
		View view = this.getListView().getChildAt(0);
		int top = view == null ? 0 : view.getTop();
		SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", pos);
				editor.putInt("listTop", top);
				if (this.playlist != null) {
					editor.putString("playerState", this.playlist.getPlayerState().name());
					editor.putInt("currentTrack", this.playlist.getCurrentTrackIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Started by the receivers for a paused playback and stopped when playback runs, prepares or
	 * stops.
	 */
	ProgressTimer busyIndicator = new ProgressTimer(new ToggleVisibilityRunnable(this));

	/**
	 * Row position plus listOffset gives the track index; negative indices are skipped.
	 */
	@Override
	protected void onListItemClick(ListView listView, View selectedView, int position, long id) {
		int trackIndex = this.listOffset + position;
		if (trackIndex >= 0)
			this.playTrack(trackIndex);
		super.onListItemClick(listView, selectedView, position, id);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// The list position is stored each time the screen leaves the foreground.
		this.saveListPosition();
		this.retainingConfig = false;
	}

	/**
	 * Keys match those onCreate reads back; the dialog scroll offset is read from the live view
	 * only while the info dialog is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		this.listState = this.getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", this.listState);

		if (this.pendingItem != null)
			savedInstanceState.putParcelable("GettingTrackInfo", this.pendingItem);
		savedInstanceState.putString("LastBad7Html", this.lastBad7Html);
		savedInstanceState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		if (this.showingTrackInfo && this.trackInfoView != null) {
			View view = this.trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				this.trackInfoScrollY = view.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", this.trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", this.trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", this.trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", this.trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", this.progressPending);
		savedInstanceState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		savedInstanceState.putString("StatusText", this.statusText);
	}

	/**
	 * Binds the service only when no binding exists or is pending, registers each receiver once
	 * with CATEGORY_DEFAULT, and refreshes the seek bar for a service that is already connected.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		AppUtils.applyActionBarTheme(this.getSupportActionBar(), this.themeId);
		this.playerType = PodcastPreferences.getStreamType(this);
		if (!this.serviceBound && !this.bindRequested) {
			this.bindRequested = true;
			Intent intent = new Intent("com.weldenia.saadlmjarred2016.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.weldenia.saadlmjarred2016.extra.PLAYER_TYPE", 0);
			this.bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (this.audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.weldenia.saadlmjarred2016.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.weldenia.saadlmjarred2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.weldenia.saadlmjarred2016.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.weldenia.saadlmjarred2016.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.weldenia.saadlmjarred2016.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioServiceReceiver = new Audio91941$AudioServiceReceiver(this);
			if (this.audioServiceReceiver != null)
				this.registerReceiver(this.audioServiceReceiver, intentFilter);
		}
		if (this.setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.weldenia.saadlmjarred2016.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.weldenia.saadlmjarred2016.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.setRingtoneReceiver = new Audio91941$SetRingtoneReceiver(this);
			if (this.setRingtoneReceiver != null)
				this.registerReceiver(this.setRingtoneReceiver, intentFilter);
		}
		if (this.playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.weldenia.saadlmjarred2016.Audio91941.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.weldenia.saadlmjarred2016.Audio91941.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.weldenia.saadlmjarred2016.Audio91941.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.weldenia.saadlmjarred2016.Audio91941.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.weldenia.saadlmjarred2016.Audio91941.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlistManagerReceiver = new Audio91941$PlaylistManagerReceiver(this);
			if (this.playlistManagerReceiver != null)
				this.registerReceiver(this.playlistManagerReceiver, intentFilter);
		}
		this.updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved on leaving unless the manager is already saving or
		// expanding it (an expansion saves it too).
		if (this.playlistExpandable && !Audio91941_PlaylistManager.isSavingOrExpanding(this)) {
			this.savePlaylist();
		}
		// The cache sync task does not outlive the screen's visible period.
		if (this.cacheSyncTask != null) {
			this.cacheSyncTask.cancel(true);
			this.cacheSyncTask = null;
		}
		// A bind still pending is let go too, so no binding outlives the screen.
		if (this.serviceBound || this.bindRequested) {
			this.unbindService(this.audioServiceConnection);
			this.serviceBound = false;
			this.bindRequested = false;
		}
		if (this.audioServiceReceiver != null) {
			this.unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}
		if (this.setRingtoneReceiver != null) {
			this.unregisterReceiver(this.setRingtoneReceiver);
			this.setRingtoneReceiver = null;
		}
		if (this.playlistManagerReceiver != null) {
			this.unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}
		// Cached views are dropped; the next lookups find them again.
		this.trackTitleView = null;
		this.seekBar = null;
		// Also clears progressPending, so no spinner request survives the stop.
		this.hideExpandingProgress();
		ActivityTracker.onStop(this);
	}
	
	/**
	 * Ids of the managed dialogs built in onCreateDialog.
	 */
	private final static int ABOUT_DIALOG = 0;
	final static int TRACK_INFO_DIALOG = 2;
	final static int REQUEST_TRACK_INFO_DIALOG = 3;
	
	/**
	 * The track info view is inflated here and kept in trackInfoView for onPrepareDialog and
	 * onSaveInstanceState. Cancelling the progress dialog goes to CancelTaskListener.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case ABOUT_DIALOG :
				dialog = AboutDialogHelper.createAboutDialog(this);
				break;
			case TRACK_INFO_DIALOG :
				this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(this.trackInfoView)
						.setPositiveButton(android.R.string.ok, new ResetOnClickListener(this))
						.setOnCancelListener(new CancelResetListener(this))
						.create();
				break;
			case REQUEST_TRACK_INFO_DIALOG :
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(this.getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelTaskListener(this));
				break;
			default :
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Android calls this before each showing of a managed dialog. For TRACK_INFO_DIALOG the title
	 * falls back to track_has_no_title, and artist, album, year, stream status and description
	 * each show heading, line and text only when non-empty. For REQUEST_TRACK_INFO_DIALOG it
	 * starts the info request for pendingItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == TRACK_INFO_DIALOG) {
			if (this.showingTrackInfo && this.trackInfoView != null) {
				TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0)
						titleText.setText(this.trackInfoTitle);
					else
						titleText.setText(this.getString(R.string.track_has_no_title));
				}

				View headerView = this.trackInfoView.findViewById(R.id.artist_heading);
				View lineView = this.trackInfoView.findViewById(R.id.artist_line);
				TextView textView = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
				if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
					if (headerView != null) headerView.setVisibility(View.VISIBLE);
					if (lineView != null) lineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(this.trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headerView != null) headerView.setVisibility(View.GONE);
					if (lineView != null) lineView.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}

				headerView = this.trackInfoView.findViewById(R.id.album_heading);
				lineView = this.trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)this.trackInfoView.findViewById(R.id.album_text);
				if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
					if (headerView != null) headerView.setVisibility(View.VISIBLE);
					if (lineView != null) lineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(this.trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headerView != null) headerView.setVisibility(View.GONE);
					if (lineView != null) lineView.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}

				headerView = this.trackInfoView.findViewById(R.id.year_heading);
				lineView = this.trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)this.trackInfoView.findViewById(R.id.year_text);
				if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
					if (headerView != null) headerView.setVisibility(View.VISIBLE);
					if (lineView != null) lineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(this.trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headerView != null) headerView.setVisibility(View.GONE);
					if (lineView != null) lineView.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}

				headerView = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = this.trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
				if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
					if (headerView != null) headerView.setVisibility(View.VISIBLE);
					if (lineView != null) lineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(this.trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headerView != null) headerView.setVisibility(View.GONE);
					if (lineView != null) lineView.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}

				headerView = this.trackInfoView.findViewById(R.id.description_heading);
				lineView = this.trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)this.trackInfoView.findViewById(R.id.description_text);
				if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
					if (headerView != null) headerView.setVisibility(View.VISIBLE);
					if (lineView != null) lineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(this.trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						// The scroll is posted, so it runs after the current pass has set the new
						// text.
						ScrollView view = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
						if (view != null)
							view.post(new ScrollToBottomRunnable(this, view));
					}
				} else {
					if (headerView != null) headerView.setVisibility(View.GONE);
					if (lineView != null) lineView.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
			}
		} else if (id == REQUEST_TRACK_INFO_DIALOG) {
			final AudioItem item = this.pendingItem;
			if (item != null) {
				// Live streams are queried by URL with TrackLoadTask, asset tracks read metadata
				// from the asset file, and other tracks use UrlInfoTask; each task is stored in
				// infoLoadTask.
				if (item.getTrackType().isLiveStream()) {
					// A live stream is fetched again only when its URI differs from lastBad7Html.
					// Otherwise an empty result is shown straight away.
					if (this.differsFromLastBad7Html(item.getUri())) {
						this.pendingItem = item;
						TrackLoadListener listener = new TrackLoadListener(this, item);
						TrackLoadTask task = new TrackLoadTask(listener);
						this.infoLoadTask = task;
						task.execute(new String[]{item.getUri()});
					} else {
						updateTrackInfo(item, LoadedTrack.empty());
					}
				} else {
					this.pendingItem = item;
					TrackInfoCallback callback = new TrackInfoCallback(this, item);
					if (item.isAssetTrack()) {
						MetadataLoadTask task = new MetadataLoadTask(callback);
						this.infoLoadTask = task;
						try {
							String fileName = item.getUri();
							// A restored request runs before the playlist arrives, so the folder
							// the playlist is built with stands in for it.
							String folder = this.playlist != null ? this.playlist.getFolder() : "Audio91941/playlist_521695_499528_91941";
							// For example, folder F and URI a.mp3 give F/a.mp3; a null or empty
							// folder leaves the URI alone.
							String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
							task.execute(new AssetFileDescriptor[]{this.getAssets().openFd(path)});
						} catch (IOException e) {
							e.printStackTrace();
							this.infoLoadTask = null;
							this.pendingItem = null;
							if (this.uiHandler != null)
								this.uiHandler.post(new ShowTrackInfoRunnable(this, item));
						}
					} else {
						UrlInfoTask task = new UrlInfoTask(callback);
						this.infoLoadTask = task;
						task.execute(new String[]{item.getUri()});
					}
				}
			} else if (this.uiHandler != null) {
				this.uiHandler.post(new TrackInfoErrorRunnable(this));
			}
		}
	}

	/**
	 * Checks the submenu entries that match the modes stored in preferences; a repeat mode outside
	 * the three known ones checks repeat_mode_off.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeItem != null) {
			SubMenu shuffleModeMenu = shuffleModeItem.getSubMenu();
			if (shuffleModeMenu != null) {
				PlayMode shuffleMode = this.getPlaylistMode();
				MenuItem item = shuffleModeMenu.findItem(shuffleMode == PlayMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (item != null)
					item.setChecked(true);
			}
		}
		
    	MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
    	if (repeatModeItem != null) {
    		SubMenu repeatModeMenu = repeatModeItem.getSubMenu();
    		if (repeatModeMenu != null) {
    			RepeatMode repeatMode = this.getRepeatMode();
    			int id = R.id.repeat_mode_off;
    			switch (repeatMode) {
    				case OFF :
    					id = R.id.repeat_mode_off;
    					break;
    				case ONE_TRACK :
    					id = R.id.repeat_mode_single;
    					break;
    				case ALL_TRACKS :
    					id = R.id.repeat_mode_all;
    					break;
    				default :
    					id = R.id.repeat_mode_off;
    			}
    			MenuItem item = repeatModeMenu.findItem(id);
    			if (item != null)
    				item.setChecked(true);
    		}
    	}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * listState is applied once after a restore and then cleared.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (this.listState != null) {
			this.getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}
		ActivityTracker.onResume(this);
	}

	/**
	 * Coming back from stopped, an expandable playlist follows the manager's status: EXPANDED
	 * expands again, SAVED reloads with PLAYLIST_MAX_AGE_MILLISECS, and other statuses do nothing.
	 * ActivityTracker.reset runs first.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (this.playlistExpandable) {
			ActivityTracker.reset();
			PlaylistStatus status = Audio91941_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				this.expandPlaylist();
			else if (status == PlaylistStatus.SAVED) {
				this.loadPlaylist(Audio91941_PlaylistManager.PLAYLIST_MAX_AGE_MILLISECS);
			}
		}
	}

	/**
	 * Marks a configuration change; onPause clears the mark.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		this.retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restore the list position
		this.listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onUserLeaveHint() {
	}

	// Context menu groups
	private final static int SET_RINGTONE_MENU_GROUP = 1;
	/**
	 * Group ids of the row context menu; onCreateContextMenu adds items with them and
	 * onContextItemSelected switches on them, so the values must differ.
	 */
	private final static int SET_NOTIFICATION_SOUND_MENU_GROUP = 2;
	private final static int SET_ALARM_SOUND_MENU_GROUP = 3;
	private final static int SHARE_MENU_GROUP = 4;
	private final static int TRACK_INFO_MENU_GROUP = 6;
	private final static int CACHE_MENU_GROUP = 11;
	private final static int DOWNLOAD_MENU_GROUP = 12;
	private final static int CANCEL_DOWNLOAD_MENU_GROUP = 13;
	private final static int LISTEN_MENU_GROUP = 14;
	private final static int PLAY_MENU_GROUP = 15;
	private final static int PAUSE_MENU_GROUP = 16;
	private final static int STOP_MENU_GROUP = 17;
	private final static int RESTART_MENU_GROUP = 18;
	private final static int DELETE_MENU_GROUP = 19;

	/**
	 * Views cached by lookups on first need; onStop resets seekBar and trackTitleView so they are
	 * found again.
	 */
	SeekBar seekBar;
	TextView timeCurrent;
	private TextView timeTotal;
	private TextView trackTitleView;
	private ImageView backgroundImage;

	// Time adapters
	private void setTotalTime(String time) {
		if (this.timeTotal == null)
			this.timeTotal = (TextView)this.findViewById(R.id.time_total);
		if (this.timeTotal != null)
			this.timeTotal.setText(time);
	}
	
	final void setCurrentTime(String time) {
		if (this.timeCurrent == null)
			this.timeCurrent = (TextView)this.findViewById(R.id.time_current);
		if (this.timeCurrent != null)
			this.timeCurrent.setText(time);
	}
	
	/**
	 * Posted on the seek bar by updateSeekBar one second ahead while the service plays.
	 */
	Runnable positionUpdater = new ProgressUpdateRunnable(this);

	// Helpers used by the receivers and callbacks of this activity

	static String formatTime(int position) {
		return TimeFormatter.format(position);
	}

	static void refreshListAdapter(Audio91941 activity, ListView listView) {
		activity.updateListAdapter(listView);
	}

	/**
	 * Fills the dialog texts. A loaded track other than the LoadedTrack.empty() instance, compared
	 * by reference, adds its stream title under the item title, e.g. "Radio", a blank line, then
	 * "Live", and status lines: online when getServerStatus is non-zero, then listeners, peak,
	 * maximum and bitrate. Otherwise the status text is "". Artist, album and year are cleared, so
	 * those sections hide.
	 */
	static void applyTrackInfo(Audio91941 activity, AudioItem item, LoadedTrack loadedTrack) {
		if (loadedTrack != null && loadedTrack != LoadedTrack.empty()) {
			String separator = System.getProperty("line.separator");
			if (loadedTrack.getStreamTitle().length() > 0)
				activity.trackInfoTitle = item.getTitle() + separator + separator + loadedTrack.getStreamTitle();
			else
				activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = new StringBuilder()
					.append(loadedTrack.getServerStatus() != 0
							? activity.getString(R.string.metadata_status_online)
							: activity.getString(R.string.metadata_status_offline))
					.append(separator)
					.append(activity.getString(R.string.metadata_current_listeners,
							Integer.valueOf(loadedTrack.getCurrentListeners()), Integer.valueOf(loadedTrack.getUniqueListeners())))
					.append(separator)
					.append(activity.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(loadedTrack.getPeakListeners())))
					.append(separator)
					.append(activity.getString(R.string.metadata_max_listeners,
							Integer.valueOf(loadedTrack.getMaxListeners())))
					.append(separator)
					.append(activity.getString(R.string.metadata_bitrate,
							Integer.valueOf(loadedTrack.getBitrate())))
					.toString();
		} else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
	}

	/**
	 * True only with a connected cache service, a non-empty URI and an existing file at the cache
	 * path for it.
	 */
	static boolean isCached(Audio91941 activity, String uri) {
		return activity.cacheService != null && uri != null && uri.length() > 0
				&& new File(activity.cacheService.getPath(uri)).exists();
	}

	static void postTrackInfo(Audio91941 activity, AudioItem item, LoadedTrack loadedTrack) {
		activity.updateTrackInfo(item, loadedTrack);
	}

	/**
	 * Hands the given playlist to the service, keeping the current track when
	 * the service already plays an equal playlist.
	 */
	static void syncServicePlaylist(Audio91941 activity, Playlist playlist) {
		if (activity.audioService != null && playlist != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.ensureInitialized();
				// When the service's playlist is the activity's own object, its index is kept as
				// is; otherwise a service playlist that is not the same as the new one stops here
				// without a handover.
				if (!servicePlaylist.isSameInstance(activity.playlist)) {
					if (!servicePlaylist.isSamePlaylist(playlist))
						return;
					// The position of the current track may have changed
					int position = servicePlaylist.getCurrentTrackIndex();
					// For example, index 3 still holding the service's current item is kept;
					// otherwise the item is searched in the new playlist, first as an item and
					// then by URI, -1 meaning not found.
					if (position == -1 || !AudioItem.isSame(servicePlaylist.getItem(position), activity.audioService.getCurrentItem())) {
						AudioItem item = activity.audioService.getCurrentItem();
						if (item != null) {
							position = playlist.indexOf(item);
							if (position == -1)
								position = playlist.indexOfUri(item.getUri());
						} else {
							position = -1;
						}
					}
					// An invalid index such as -1 leaves the new playlist's current track
					// unchanged.
					if (playlist.isValidTrackIndex(position))
						playlist.setCurrentTrackIndex(position);
				}
				// The new playlist takes the service's player state; a service without a playlist
				// simply receives the new one.
				playlist.setPlayerState(activity.audioService.getPlayerState());
			}
			activity.audioService.setPlaylist(playlist);
			activity.audioService.refreshPlaylist();
		}
	}

	static void setPlayingState(Audio91941 activity, boolean isPlaying) {
		activity.updatePlayPauseButtons(isPlaying);
	}

	static boolean differsFromLastBad7Html(Audio91941 activity, String uri) {
		return activity.differsFromLastBad7Html(uri);
	}

	/**
	 * Same steps the service receiver performs inline for the playing, preparing and stopped
	 * states.
	 */
	static void showCurrentTime(Audio91941 activity) {
		if (activity.busyIndicator != null && activity.timeCurrent != null) {
			activity.busyIndicator.stop();
			activity.timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Looks up a missing seek bar before resetting it and the time to zero.
	 */
	static void resetSeekBar(Audio91941 activity) {
		if (activity.seekBar == null)
			activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
		if (activity.seekBar != null)
			activity.seekBar.setProgress(0);
		activity.setCurrentTime("0:00");
	}

	static void startBusyIndicator(Audio91941 activity) {
		if (activity.busyIndicator != null)
			activity.busyIndicator.start();
	}

	static void updateModeIndicators(Audio91941 activity) {
		// Reads both modes from preferences and updates the two icons.
		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	static void playFirstTrack(Audio91941 activity) {
		activity.playTrack(0);
	}

	/**
	 * Whether AudioService may start the current track of a list it is handed
	 * (AudioService.setAutoPlay).
	 */
	static boolean isAutoPlayEnabled() {
		return sAutoPlayEnabled;
	}

	/** The connection and the position updater call it; it does nothing. */
	static void syncPlaybackState() {
	}

	/** Runs on every connect; does nothing. */
	static void finishServiceSetup(Audio91941 activity) {
	}

	/**
	 * Drops the cache service reference; cache actions then go through intents instead.
	 */
	static void clearCacheService(Audio91941 activity) {
		activity.cacheService = null;
	}

	/** Called once the info dialog shows a stream's status; does nothing. */
	static void requestTrackLoad(Audio91941 activity, String uri) {
	}

	/** The info request has ended: its task is dropped. */
	static void clearTrackInfoTask(Audio91941 activity) {
		activity.infoLoadTask = null;
	}

	/** The info request has ended: its item is dropped (the refresh spinner stays). */
	static void clearPendingItem(Audio91941 activity) {
		activity.pendingItem = null;
	}

	/** onPrepareDialog fills the info dialog's views; nothing is left to do here. */
	static void updateTrackInfoViews(Audio91941 activity) {
	}
}
