/*
 * Updates the seek bar and time label from the service's position. While the service still plays,
 * it reposts activity.progressUpdater one second later, so the loop ends when playback does.
 * Nothing runs before audioService is set.
 */
package com.weldenia.saadlmjarred2016;

final class ProgressUpdateRunnableV2 implements Runnable {

    final Audio91945 activity;

    ProgressUpdateRunnableV2(Audio91945 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int progress = activity.audioService.getCurrentPosition();
                if (progress != -1) {
                    activity.seekBar.setProgress(progress);
                    activity.setCurrentTime(TimeFormatter.format(progress));
                } else {
                    activity.seekBar.setProgress(progress);
                    activity.setCurrentTime("0:00");
                }
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000);
                }
            } else {
                Audio91945.syncPlaybackState();
            }
        }
    }
}
