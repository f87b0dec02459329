/*
 * Receives player broadcasts from AudioService for Audio91942 and updates its title, seek bar,
 * time, play and pause buttons and blinking; every broadcast is ignored unless the activity's
 * playlist is the one the service holds.
 */
package com.weldenia.saadlmjarred2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class AudioServiceReceiver extends BroadcastReceiver {
	final Audio91942 activity;

	public AudioServiceReceiver(Audio91942 audio) {
		activity = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts for another playlist are dropped, so the controls keep showing this list's
		// state.
		if (activity.isPlayingPlaylist()) {
			if ("com.weldenia.saadlmjarred2016.broadcast.STATE_CHANGED".equals(action)) {
				String playerState = intent.getStringExtra(
					"com.weldenia.saadlmjarred2016.extra.STATE");
				intent.getIntExtra(
					"com.weldenia.saadlmjarred2016.extra.PLAYER_TYPE", 0);

				// Preparing shows pause and resets the time; Stopped resets the bar and blanks the
				// title unless it already shows the no_track text; Playing re-syncs the seek bar;
				// Paused starts the time blinking.
				switch (PlayerState.valueOf(playerState)) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.stopBlinking();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.stopBlinking();
					if (activity.statusText != null &&
						!activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					activity.stopBlinking();
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.startBlinking();
					break;
				default:
					break;
				}

				// Update the list to show the latest state
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.weldenia.saadlmjarred2016.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					int seekPosition = intent.getIntExtra(
						"com.weldenia.saadlmjarred2016.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTime(TimeFormatter.format(seekPosition));
				}
			} else if ("com.weldenia.saadlmjarred2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String newText = intent.getStringExtra("com.weldenia.saadlmjarred2016.extra.NOW_PLAYING_TEXT");
				// An empty text becomes the no_track text; while the service is stopped any other
				// text is blanked unless the current title is that placeholder.
				if (newText == null || newText.length() == 0) {
					newText = activity.getString(R.string.no_track);
				} else if (activity.audioService != null &&
					activity.audioService.getPlayerState() == PlayerState.Stopped &&
					activity.statusText != null &&
					!activity.statusText.equals(activity.getString(R.string.no_track))) {
					newText = "";
				}

				activity.setTrackTitle(newText);
			} else if ("com.weldenia.saadlmjarred2016.broadcast.TRACK_CHANGED".equals(action)) {
				// Track changes need no handling here
			} else if ("com.weldenia.saadlmjarred2016.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.weldenia.saadlmjarred2016.extra.ERROR_MESSAGE");
				// An error broadcast without a message leaves the title as it is.
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
