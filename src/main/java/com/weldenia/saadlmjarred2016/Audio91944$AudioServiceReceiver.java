/*
 * Mirrors AudioService broadcasts onto the owning Audio91944 screen. State changes switch the play
 * and pause buttons, the blinking clock and the seek bar. Position updates move the seek bar and
 * clock, and now-playing text and error messages go to the track title. Every broadcast is dropped
 * unless the activity's playlist is the one the service is playing, so playback of another
 * playlist never touches this screen. The activity registers the receiver in onStart and
 * unregisters it in onStop, and every effect is a call back into package-visible activity members.
 */
package com.weldenia.saadlmjarred2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Updates the player controls from AudioService broadcasts.
 */
public class Audio91944$AudioServiceReceiver extends BroadcastReceiver {

    final Audio91944 activity;

    public Audio91944$AudioServiceReceiver(Audio91944 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isPlayingPlaylist is false when the service is not bound, the screen has no playlist, or
        // the service holds a different playlist.
        if (!activity.isPlayingPlaylist()) {
            /* Don't do anything */
            return;
        }
        if ("com.weldenia.saadlmjarred2016.broadcast.STATE_CHANGED".equals(action)) {
            String text = intent.getStringExtra("com.weldenia.saadlmjarred2016.extra.STATE");
            // Enum.valueOf throws NullPointerException if the STATE extra is missing and
            // IllegalArgumentException for a name PlayerState does not have.
            switch (PlayerState.valueOf(text)) {
                // A new track is being prepared: the title comes from the service, pause is shown,
                // and the clock and bar restart at 0:00 without blinking.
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
                case Playing:
                    activity.updateSeekBar();
                    activity.updatePlayPauseButtons(true);
                    activity.stopTimeBlinking();
                    break;
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    // Only Paused makes the clock blink; every other state stops the blinking.
                    activity.startTimeBlinking();
                    break;
                case Stopped:
                    activity.resetSeekBar();
                    activity.updatePlayPauseButtons(false);
                    activity.stopTimeBlinking();
                    // The title is blanked only when it currently shows real text. An unset title
                    // or one already showing the no_track string is left as it is.
                    if (activity.statusText == null ||
                            activity.statusText.equals(activity.getString(R.string.no_track))) {
                    } else {
                        activity.setTrackTitle("");
                    }
                    break;
                default:
                    break;
            }
            // The list rows are redrawn after every state change, whatever the state was.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.weldenia.saadlmjarred2016.broadcast.POSITION_CHANGED".equals(action)) {
            if (activity.seekBar != null) {
                // A missing extra reads as 0, which puts the bar at the start and the clock at
                // 0:00.
                int pos = intent.getIntExtra("com.weldenia.saadlmjarred2016.extra.SEEK_POSITION", 0);
                activity.seekBar.setProgress(pos);
                activity.setCurrentTime(TimeFormatter.format(pos));
            }
        } else if ("com.weldenia.saadlmjarred2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String text = intent.getStringExtra("com.weldenia.saadlmjarred2016.extra.NOW_PLAYING_TEXT");
            // Empty or missing text shows the no_track string. Nonempty text is replaced by an
            // empty title only while the service is stopped and the title shows something other
            // than no_track.
            if (text == null || text.length() == 0) {
                text = activity.getString(R.string.no_track);
            } else {
                if (activity.audioService != null) {
                    if (activity.audioService.getPlayerState() == PlayerState.Stopped) {
                        if (activity.statusText == null ||
                                activity.statusText.equals(activity.getString(R.string.no_track))) {
                        } else {
                            text = "";
                        }
                    }
                }
            }
            activity.setTrackTitle(text);
        } else if ("com.weldenia.saadlmjarred2016.broadcast.TRACK_CHANGED".equals(action)) {
            // Track changes need no update here.
        } else if ("com.weldenia.saadlmjarred2016.broadcast.ERROR".equals(action)) {
            // An error without a message leaves the title unchanged.
            String text = intent.getStringExtra("com.weldenia.saadlmjarred2016.extra.ERROR_MESSAGE");
            if (text != null) {
                activity.setTrackTitle(text);
            }
        }
    }
}
