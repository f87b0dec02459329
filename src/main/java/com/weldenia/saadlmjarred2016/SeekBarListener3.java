package com.weldenia.saadlmjarred2016;

import android.widget.SeekBar;

/**
 * A drag on Audio91946's seek bar moves playback while the service plays this screen's list; the
 * time label follows the drag either way.
 */
final class SeekBarListener3 implements SeekBar.OnSeekBarChangeListener {

    final Audio91946 activity;

    SeekBarListener3(Audio91946 activity) {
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
