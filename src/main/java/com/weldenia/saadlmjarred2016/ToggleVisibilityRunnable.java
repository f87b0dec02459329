package com.weldenia.saadlmjarred2016;

/**
 * Toggles the current-time view between VISIBLE and INVISIBLE.
 */
final class ToggleVisibilityRunnable
implements Runnable {
    final Audio91941 audio;

    ToggleVisibilityRunnable(Audio91941 audio91941) {
        this.audio = audio91941;
    }

    public final void run() {
        if (this.audio.timeCurrent != null) {
            if (this.audio.manualToggle) {
                this.audio.timeCurrent.setVisibility(0);
            } else {
                this.audio.timeCurrent.setVisibility(4);
            }
            // Flipped after each run, so successive runs alternate. Without a view, the flag stays
            // unchanged.
            this.audio.manualToggle = !this.audio.manualToggle;
        }
    }
}
