/*
 * Copies the service's current position into the seek bar and elapsed-time label. It then posts
 * activity.seekUpdater again after 1000 ms only while the service is playing, so updates stop on
 * pause or stop. It does nothing until audioService is set.
 */
package com.weldenia.saadlmjarred2016;

final class ProgressUpdateRunnable3 implements Runnable {

    final Audio91944 activity;

    ProgressUpdateRunnable3(Audio91944 activity) {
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
                    activity.seekBar.postDelayed(activity.seekUpdater, 1000);
                }
            } else {
                // With no seek bar there is nothing to update; syncPlaybackState does nothing.
                Audio91944.syncPlaybackState();
            }
        }
    }
}
