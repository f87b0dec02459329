/*
 * Handles the playlist manager's broadcasts for an Audio91941 screen. A loaded or expanded
 * playlist is taken from Audio91941_PlaylistManager.getCurrentPlaylist, given the repeat and
 * shuffle modes stored in preferences, made the activity's playlist, handed to the audio service
 * and shown in the list. A failed load starts an expansion, and the end of an expansion,
 * successful or reported as ERROR_EXPANDING, hides the refresh spinner. The activity registers it
 * in onStart and unregisters it in onStop.
 */
package com.weldenia.saadlmjarred2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio91941$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio91941 activity;
	
	public Audio91941$PlaylistManagerReceiver(Audio91941 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.weldenia.saadlmjarred2016.Audio91941.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so the service's playlist is compared
			// with the old one; a service without a playlist counts as the same. When true,
			// audioService is known to be non-null below.
			boolean isSamePlaylist = this.activity.audioService != null &&
					(this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
			// The modes come from preferences, so the user's current choice overrides the ones
			// stored with the loaded playlist.
			RepeatMode repeatMode = this.activity.getRepeatMode();
			PlayMode shuffleMode = this.activity.getPlaylistMode();
			Playlist playlist = Audio91941_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				this.activity.playlist = playlist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlaylistMode(shuffleMode);
				Audio91941.syncServicePlaylist(this.activity, this.activity.playlist);
				Audio91941.refreshListAdapter(this.activity, this.activity.getListView());
				Audio91941.updateModeIndicators(this.activity);
				// The loaded playlist is saved back with the modes just applied; the expanded
				// branch skips this because its expansion was requested with SAVE_AFTER_EXPANDING.
				this.activity.savePlaylist();
				if (isSamePlaylist) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.refreshPlaylist();
				}
				// A paused playback of this playlist restarts busyIndicator, as the paused state
				// broadcast does.
				this.activity.updateSeekBar();
				if (this.activity.busyIndicator != null && this.activity.audioService != null && this.activity.isPlaybackOfPlaylist() && this.activity.audioService.getPlayerState() == PlayerState.Paused)
					this.activity.busyIndicator.start();
			}
		} else if ("com.weldenia.saadlmjarred2016.Audio91941.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Nothing could be loaded, so the playlist is built from the resource arrays instead;
			// that result arrives as PLAYLIST_EXPANDED or ERROR.
			this.activity.expandPlaylist();
		} else if ("com.weldenia.saadlmjarred2016.Audio91941.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean isSamePlaylist = this.activity.audioService != null &&
					(this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
			RepeatMode repeatMode = this.activity.getRepeatMode();
			PlayMode shuffleMode = this.activity.getPlaylistMode();
			Playlist playlist = Audio91941_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				this.activity.playlist = playlist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlaylistMode(shuffleMode);
				Audio91941.syncServicePlaylist(this.activity, this.activity.playlist);
				Audio91941.refreshListAdapter(this.activity, this.activity.getListView());
				Audio91941.updateModeIndicators(this.activity);
				if (isSamePlaylist) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.refreshPlaylist();
				}
			}
			// The spinner is hidden even when the manager handed over no playlist.
			this.activity.hideExpandingProgress();
		} else if ("com.weldenia.saadlmjarred2016.Audio91941.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once the playlist is saved
		} else if ("com.weldenia.saadlmjarred2016.Audio91941.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// valueOf throws for a STATUS name that is not a PlaylistStatus constant;
				// ERROR_EXPANDING is the one status that changes the screen.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
					case ERROR_EXPANDING :
						this.activity.hideExpandingProgress();
						break;
					default :
						break;
				}
			}
		}
	}
}
