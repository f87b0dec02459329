/*
 * Each run flips the visibility of the current-time view, and does nothing while that view is
 * null.
 */
package com.weldenia.saadlmjarred2016;

import android.view.View;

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
            // The flag is read before it is inverted, so true shows the view and leaves the flag
            // false for the next run.
            if (this.audio.showTimeOnBlink) {
                this.audio.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                this.audio.timeCurrent.setVisibility(View.INVISIBLE);
            }
            this.audio.showTimeOnBlink = !this.audio.showTimeOnBlink;
        }
    }
}
