package com.weldenia.saadlmjarred2016;

/**
 * Moves Audio91946's seek bar and current time to the service's position, and posts itself again
 * after a second while playing.
 */
final class ProgressRunnable implements Runnable {

    final Audio91946 activity;

    ProgressRunnable(Audio91946 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.audioService != null && activity.seekBar != null) {
            int progress = activity.audioService.getCurrentPosition();
            activity.seekBar.setProgress(progress);
            activity.setCurrentTime(progress != -1 ? TimeFormatter.format(progress) : "0:00");
            if (activity.audioService.isPlaying()) {
                activity.seekBar.postDelayed(activity.progressUpdater, 1000);
            }
        }
    }
}
