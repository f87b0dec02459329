/*
 * Updates an Audio91945 activity's player controls from the audio service's broadcasts: player
 * state changes, playback position, now-playing text and error messages. The activity creates and
 * registers it in onStart and unregisters it in onStop, so updates arrive only while the activity
 * is started. It writes directly into the activity's package-visible fields and helpers, such as
 * seekBar, progressIndicator, currentTimeView, setTrackTitle, setCurrentTime and
 * updatePlayPauseButtons. It null-checks the cached views because onStop clears some of them.
 */
package com.weldenia.saadlmjarred2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

    public class Audio91945$AudioServiceReceiver extends BroadcastReceiver {

        /**
         * Set once in the constructor; each broadcast reads and writes this activity's fields.
         */
        final Audio91945 activity;

        public Audio91945$AudioServiceReceiver(Audio91945 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // This condition covers the whole if/else chain below, including POSITION_CHANGED and
            // ERROR. Broadcasts are handled only while the activity's playlist is the one the
            // bound service holds; with no service bound, or another playlist in the service,
            // every broadcast is dropped.
            if (activity.isPlayingPlaylist())
            if ("com.weldenia.saadlmjarred2016.broadcast.STATE_CHANGED".equals(action)) {

                final String state = intent.getStringExtra("com.weldenia.saadlmjarred2016.extra.STATE");


                // The STATE extra must hold the exact name of a PlayerState constant; Enum.valueOf
                // throws for a null or unknown name.
                final PlayerState playerState = PlayerState.valueOf(state);
                switch (playerState) {
                    // A new track is loading: take its title from the service, show the pause
                    // button, stop the progress indicator, and reset the seek bar and elapsed time
                    // to zero.
                    case Preparing: {
                        if (null != activity.audioService) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        if (null != activity.progressIndicator && null != activity.currentTimeView) {
                            activity.progressIndicator.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (null != activity.seekBar) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                    }
                    break;
                    case Stopped: {
                        // onStop nulls seekBar, so a Stopped broadcast arriving before
                        // updateSeekBar has run again looks the bar up in the layout first.
                        if (null == activity.seekBar) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (null != activity.seekBar) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (null != activity.progressIndicator && null != activity.currentTimeView) {
                            activity.progressIndicator.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // Blanks the title unless it already shows the no_track text. For example,
                        // a title "Song A" becomes "" while the no_track text stays. A blank title
                        // is not the no_track text, so later Stopped broadcasts keep it blank.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                    }
                    break;
                    case Playing: {
                        // updateSeekBar resets the bar's max, position and listener, and schedules
                        // the progress updater while audio plays.
                        activity.updateSeekBar();
                        activity.updatePlayPauseButtons(true);
                        if (null != activity.progressIndicator && null != activity.currentTimeView) {
                            activity.progressIndicator.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                    case Paused: {
                        activity.updatePlayPauseButtons(false);
                        // Only Paused starts progressIndicator; the other handled states stop it
                        // whenever currentTimeView exists.
                        if (null != activity.progressIndicator) {
                            activity.progressIndicator.start();
                        }
                    }
                    break;
                    default:
                        break;
                }
                // Redraws the list after every state broadcast so the rows are rebuilt against the
                // new state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.weldenia.saadlmjarred2016.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates are dropped while seekBar is null, for example between onStop
                // and the next updateSeekBar; a missing extra reads as 0.
                if (null != activity.seekBar) {
                    final int position = intent.getIntExtra("com.weldenia.saadlmjarred2016.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                }

            } else if ("com.weldenia.saadlmjarred2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.weldenia.saadlmjarred2016.extra.NOW_PLAYING_TEXT");
                // Null or empty text shows the no_track string. Non-empty text becomes a blank
                // title when the service is stopped and the title currently shows something other
                // than no_track, matching the Stopped case.
                if (null == nowPlayingText || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                } else if (activity.audioService != null && activity.audioService.getPlayerState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    nowPlayingText = "";
                }

                activity.setTrackTitle(nowPlayingText);

            } else if ("com.weldenia.saadlmjarred2016.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.weldenia.saadlmjarred2016.broadcast.ERROR".equals(action)) {
                final String msg = intent.getStringExtra("com.weldenia.saadlmjarred2016.extra.ERROR_MESSAGE");
                // An error broadcast without a message leaves the title unchanged.
                if (null != msg) {
                    activity.setTrackTitle(msg);
                }

            }

        }
}
