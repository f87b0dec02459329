/*
 * Sends seek-bar drags by the user to the playback service and mirrors the dragged position in the
 * time label.
 */
package com.weldenia.saadlmjarred2016;

import android.widget.SeekBar;

final class SeekBarListener
implements SeekBar.OnSeekBarChangeListener {
    final Audio91941 audio;

    SeekBarListener(Audio91941 audio91941) {
        this.audio = audio91941;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Ignores changes made by code, such as the periodic progress update, so they are not fed
        // back as seeks.
        if (!fromUser || this.audio.audioService == null) return;
        if (this.audio.isPlaybackOfPlaylist()) {
            this.audio.audioService.seekTo(progress);
        }
        // The label follows the drag even when no seek is sent.
        this.audio.setCurrentTime(Audio91941.formatTime(progress));
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
