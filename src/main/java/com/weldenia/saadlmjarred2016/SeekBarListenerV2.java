/*
 * Handles user drags once audioService exists: the time label follows the drag, but the service
 * seeks only while isPlayingPlaylist is true. Code-driven updates pass fromUser false and are
 * ignored.
 */
package com.weldenia.saadlmjarred2016;

import android.widget.SeekBar;

final class SeekBarListenerV2 implements SeekBar.OnSeekBarChangeListener {

    final Audio91945 activity;

    SeekBarListenerV2(Audio91945 activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingPlaylist()) {
                activity.audioService.seekTo(value);
            }
            activity.setCurrentTime(TimeFormatter.format(value));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
