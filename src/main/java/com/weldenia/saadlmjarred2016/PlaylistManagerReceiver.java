/*
 * Receives the playlist manager's broadcasts for Audio91942: a loaded or expanded playlist
 * replaces the activity's playlist, takes the saved modes and goes to the service and the list,
 * while a failed load falls back to expansion.
 */
package com.weldenia.saadlmjarred2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio91942 activity;

	public PlaylistManagerReceiver(Audio91942 audio) {
		activity = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.weldenia.saadlmjarred2016.Audio91942.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Replace the current playlist
			boolean needNewPlaylist = activity.audioService != null &&
				(activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayMode playMode = activity.getPlaylistMode();
			Playlist newPlaylist = Audio91942_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playMode);
				activity.updatePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateIndicators();

				// A loaded playlist is saved again here; the expanded path skips this because the
				// expand request already set SAVE_AFTER_EXPANDING.
				activity.savePlaylist();

				if (needNewPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				activity.updateSeekBar();

				// Resumes the blinking time when this playlist's track is paused.
				if (activity.audioService != null && activity.isPlayingPlaylist() &&
					activity.audioService.getPlayerState() == PlayerState.Paused) {
					activity.startBlinking();
				}
			}
		} else if ("com.weldenia.saadlmjarred2016.Audio91942.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No stored playlist was delivered, so it is built by expansion instead.
			activity.expandPlaylist();
		} else if ("com.weldenia.saadlmjarred2016.Audio91942.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Replace the current playlist
			boolean needNewPlaylist = activity.audioService != null &&
				(activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayMode playMode = activity.getPlaylistMode();
			Playlist newPlaylist = Audio91942_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playMode);
				activity.updatePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateIndicators();

				if (needNewPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}
			// The spinner is hidden even when the manager returned no playlist.
			activity.hideRefreshProgress();
		} else if ("com.weldenia.saadlmjarred2016.Audio91942.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.weldenia.saadlmjarred2016.Audio91942.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusValue = intent.getStringExtra(
				"com.weldenia.saadlmjarred2016.PlaylistManager.extra.STATUS");
			if (statusValue != null) {
				// Only ERROR_EXPANDING has an effect, hiding the spinner; a status that is not a
				// PlaylistStatus name makes valueOf throw.
				PlaylistStatus status = PlaylistStatus.valueOf(statusValue);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
