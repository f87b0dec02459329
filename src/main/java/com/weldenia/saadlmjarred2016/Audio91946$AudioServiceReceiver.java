/*
 * Turns the audio service's broadcasts into UI updates on an Audio91946 activity. State changes
 * set the play and pause buttons, the seek bar, the blinking time and the title; position changes
 * move the seek bar; text and error broadcasts rewrite the title line. Every branch is skipped
 * unless the activity's playlist is the one the service holds, so broadcasts about other playlists
 * leave this screen alone. The activity registers the receiver in onStart and unregisters it in
 * onStop.
 */
package com.weldenia.saadlmjarred2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio91946$AudioServiceReceiver extends BroadcastReceiver {
	final Audio91946 activity;

	public Audio91946$AudioServiceReceiver(Audio91946 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// only act when the service is playing this activity's playlist
		if (activity.isPlayingPlaylist()) {
			if ("com.weldenia.saadlmjarred2016.broadcast.STATE_CHANGED".equals(action)) {
		    	String state = intent.getStringExtra("com.weldenia.saadlmjarred2016.extra.STATE");
		    	intent.getIntExtra("com.weldenia.saadlmjarred2016.extra.PLAYER_TYPE", 0);
		    	// Preparing shows the pause button and a 0:00 position before the duration is
		    	// known. Stopped clears the bar. Playing re-reads position and duration through
		    	// updateSeekBar. Paused makes the current time blink.
		    	switch (PlayerState.valueOf(state)) {
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						activity.stopTimeBlinking();
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						break;
			
					case Stopped:
						activity.resetSeekBar();
						activity.updatePlayPauseButtons(false);
						activity.stopTimeBlinking();
						// After a stop the title is blanked, unless it already shows the no_track
						// placeholder, which stays visible.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
			
					case Playing:
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						activity.stopTimeBlinking();
						break;
			
					case Paused:
						activity.updatePlayPauseButtons(false);
						activity.startTimeBlinking();
						break;

					default:
						break;
				}
		
				// Rows are redrawn after every state change, so the adapter renders each row
				// against the new state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.weldenia.saadlmjarred2016.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					int pos = intent.getIntExtra("com.weldenia.saadlmjarred2016.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(pos);
					activity.setCurrentTime(TimeFormatter.format(pos));
				}
			}
			else if ("com.weldenia.saadlmjarred2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.weldenia.saadlmjarred2016.extra.NOW_PLAYING_TEXT");
				// An empty or missing text becomes the no_track placeholder. A real text that
				// arrives while the service is stopped is blanked instead, unless the title
				// already shows the placeholder, which matches the Stopped case above.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService != null) {
						PlayerState state = activity.audioService.getPlayerState();
						if (state == PlayerState.Stopped) {
							if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
								text = "";
							}
						}
					}
				}
				activity.setTrackTitle(text);
			}
			else if ("com.weldenia.saadlmjarred2016.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.weldenia.saadlmjarred2016.broadcast.ERROR".equals(action)) {
				String errText = intent.getStringExtra("com.weldenia.saadlmjarred2016.extra.ERROR_MESSAGE");
				if (errText != null) {
					activity.setTrackTitle(errText);
				}
			}
		}
	}
	
}
