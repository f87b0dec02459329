/*
 * Runnable that copies the service's playback position to the seek bar and the time label, and
 * posts the activity's positionUpdater again after a second while playback continues. Without a
 * seek bar it only syncs playback state.
 */
package com.weldenia.saadlmjarred2016;

/**
 * Updates the seek bar and current time display, and posts the position
 * updater again after a second while playing.
 */
final class ProgressUpdateRunnable
implements Runnable {
    final Audio91941 audio;

    ProgressUpdateRunnable(Audio91941 audio91941) {
        this.audio = audio91941;
    }

    public final void run() {
        if (this.audio.audioService == null) return;
        if (this.audio.seekBar != null) {
            int position = this.audio.audioService.getCurrentPosition();
            // A position of -1 shows 0:00 instead of a formatted negative time.
            if (position != -1) {
                this.audio.seekBar.setProgress(position);
                this.audio.setCurrentTime(Audio91941.formatTime(position));
            } else {
                this.audio.seekBar.setProgress(position);
                this.audio.setCurrentTime("0:00");
            }
            // Reposting only while playing lets the cycle stop by itself once playback pauses or
            // stops.
            if (this.audio.audioService.isPlaying()) {
                this.audio.seekBar.postDelayed(this.audio.positionUpdater, 1000L);
            }
        } else {
            Audio91941.syncPlaybackState();
        }
    }
}
