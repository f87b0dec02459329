/*
 * Turns the audio service's broadcasts into updates of an Audio91941 screen: play state, seek
 * position, title text and errors. The activity creates it in onStart with itself as target,
 * registers it for five actions and unregisters it in onStop. It writes the activity's
 * package-private fields such as seekBar, timeCurrent and statusText, and calls its helpers
 * directly. A receiver registered without a handler is called on the main thread, which is where
 * these view updates belong.
 */
package com.weldenia.saadlmjarred2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio91941$AudioServiceReceiver extends BroadcastReceiver {
	final Audio91941 activity;
	
	public Audio91941$AudioServiceReceiver(Audio91941 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Filter out broadcasts from other Activities that are using the
		// AudioService
		if (this.activity.isPlaybackOfPlaylist()) {
			if ("com.weldenia.saadlmjarred2016.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.weldenia.saadlmjarred2016.extra.STATE");
				intent.getIntExtra("com.weldenia.saadlmjarred2016.extra.PLAYER_TYPE", 0);
				// valueOf throws if the STATE extra is missing or is not a PlayerState name; the
				// state chosen here decides which controls change.
				switch (PlayerState.valueOf(stateName)) {
					case Playing :
						// updateSeekBar reloads duration and position from the service and, while
						// it plays, schedules the next position update.
						this.activity.updateSeekBar();
						Audio91941.setPlayingState(this.activity, true);
						if (this.activity.busyIndicator != null && this.activity.timeCurrent != null) {
							this.activity.busyIndicator.stop();
							this.activity.timeCurrent.setVisibility(View.VISIBLE);
						}
						break;
					// Paused starts busyIndicator; the Playing, Preparing and Stopped cases stop
					// it again and make timeCurrent visible.
					case Paused :
						Audio91941.setPlayingState(this.activity, false);
						if (this.activity.busyIndicator != null) {
							this.activity.busyIndicator.start();
						}
						break;
					case Preparing :
						// A new track is being prepared, so the title comes from the service and
						// the seek bar and time restart at zero before any position broadcast
						// arrives.
						if (this.activity.audioService != null)
							this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
						Audio91941.setPlayingState(this.activity, true);
						if (this.activity.busyIndicator != null && this.activity.timeCurrent != null) {
							this.activity.busyIndicator.stop();
							this.activity.timeCurrent.setVisibility(View.VISIBLE);
						}
						if (this.activity.seekBar != null)
							this.activity.seekBar.setProgress(0);
						this.activity.setCurrentTime("0:00");
						break;
					case Stopped :
						// onStop sets seekBar to null, so it is looked up again before being
						// reset.
						if (this.activity.seekBar == null)
							this.activity.seekBar = (SeekBar)this.activity.findViewById(R.id.seekbar);
						if (this.activity.seekBar != null)
							this.activity.seekBar.setProgress(0);
						this.activity.setCurrentTime("0:00");
						Audio91941.setPlayingState(this.activity, false);
						if (this.activity.busyIndicator != null && this.activity.timeCurrent != null) {
							this.activity.busyIndicator.stop();
							this.activity.timeCurrent.setVisibility(View.VISIBLE);
						}
						// The title is cleared unless it already shows the no_track text; for
						// example statusText "Song A" becomes "", while the no_track text stays.
						if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
							this.activity.setTrackTitle("");
						}
						break;
					default :
						break;
				}
				// The rows are redrawn after each state change handled above, so the list can
				// reflect the new player state.
				BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else if ("com.weldenia.saadlmjarred2016.broadcast.POSITION_CHANGED".equals(action)) {
				// Position broadcasts are ignored while no seek bar is cached, for instance after
				// onStop.
				if (this.activity.seekBar != null) {
					int position = intent.getIntExtra("com.weldenia.saadlmjarred2016.extra.SEEK_POSITION", 0);
					this.activity.seekBar.setProgress(position);
					this.activity.setCurrentTime(Audio91941.formatTime(position));
				}
			} else if ("com.weldenia.saadlmjarred2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String broadcastText = intent.getStringExtra("com.weldenia.saadlmjarred2016.extra.NOW_PLAYING_TEXT");
				String titleText = "";
				// Empty or missing text shows no_track. Otherwise the text is used unless the
				// service is stopped while a real title is showing; then titleText stays "" and
				// the title is cleared. For example, stopped with statusText "Song A" gives "".
				if (broadcastText == null || broadcastText.length() == 0) {
					titleText = this.activity.getString(R.string.no_track);
				} else if (this.activity.audioService == null || this.activity.audioService.getPlayerState() != PlayerState.Stopped
						|| this.activity.statusText == null
						|| this.activity.statusText.equals(this.activity.getString(R.string.no_track)))
					titleText = broadcastText;
				this.activity.setTrackTitle(titleText);
			} else if ("com.weldenia.saadlmjarred2016.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do when the track changes
			} else if ("com.weldenia.saadlmjarred2016.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.weldenia.saadlmjarred2016.extra.ERROR_MESSAGE");
				// A missing message leaves the title unchanged.
				if (errorMessage != null)
					this.activity.setTrackTitle(errorMessage);
			}
		}
	}
}
