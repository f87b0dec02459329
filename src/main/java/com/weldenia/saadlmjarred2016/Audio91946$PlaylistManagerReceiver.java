/*
 * Applies the playlist manager's results to an Audio91946 activity. A loaded or expanded playlist
 * replaces the activity's playlist, keeps the repeat and shuffle modes stored in preferences, is
 * handed to the audio service, and refreshes the list and the mode indicators. A failed load
 * starts an expansion instead. A finished expansion, or an ERROR_EXPANDING status, hides the
 * refresh spinner.
 */
package com.weldenia.saadlmjarred2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio91946$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio91946 activity;

	public Audio91946$PlaylistManagerReceiver(Audio91946 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.weldenia.saadlmjarred2016.Audio91946.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This is computed before activity.playlist is replaced because it compares the
			// service's playlist with the old one. It is true when the service has no playlist or
			// holds the same one, and false when it plays another one or is unbound.
			boolean usingService = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			
			// preserve repeat and shuffle modes
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayMode playlistMode = activity.getPlaylistMode();
			
			// A null result from the manager leaves the old playlist and the screen untouched.
			Playlist list = Audio91946_PlaylistManager.getCurrentPlaylist();
			if (list != null) {
				activity.playlist = list;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateModeIndicators();
				// Only the loaded branch writes the playlist back; the expanded branch relies on
				// the SAVE_AFTER_EXPANDING flag that expandPlaylist sends.
				activity.savePlaylist();
				
				if (usingService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				
				activity.updateSeekBar();
				// A track left paused on this playlist gets its time blinking again, since
				// updateSeekBar does not start the blinking.
				if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getPlayerState() == PlayerState.Paused) {
					activity.startTimeBlinking();
				}
			}
		}
    	else if ("com.weldenia.saadlmjarred2016.Audio91946.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
    		// No saved playlist could be used, so the activity asks the manager to expand a new
    		// one from its resource arrays.
    		activity.expandPlaylist();
    	}
    	else if ("com.weldenia.saadlmjarred2016.Audio91946.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
    		boolean usingService = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayMode playlistMode = activity.getPlaylistMode();
			
			Playlist list = Audio91946_PlaylistManager.getCurrentPlaylist();
			if (list != null) {
				activity.playlist = list;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateModeIndicators();
				
				if (usingService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}
			// The spinner started by expandPlaylist is hidden even when no playlist came back.
			activity.hideProgressIndicator();
		}
		else if ("com.weldenia.saadlmjarred2016.Audio91946.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
    	}
    	else if ("com.weldenia.saadlmjarred2016.Audio91946.PlaylistManager.broadcast.ERROR".equals(action)) {
    		String statusString = intent.getStringExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.STATUS");
    		if (statusString != null) {
				// Only ERROR_EXPANDING clears the spinner; other statuses leave the UI as it is.
				switch (PlaylistStatus.valueOf(statusString)) {
					case ERROR_EXPANDING:
			    		activity.hideProgressIndicator();
						break;
					default:
						break;
				}

    		}
    	}
	}
	
}
