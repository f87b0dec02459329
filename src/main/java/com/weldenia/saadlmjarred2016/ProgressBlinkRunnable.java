/*
 * Each run shows or hides currentTimeView according to showTimeOnBlink, then inverts that flag, so
 * repeated posts make the time blink. With no view, the flag stays as is.
 */
package com.weldenia.saadlmjarred2016;

import android.view.View;

final class ProgressBlinkRunnable implements Runnable {

    final Audio91944 activity;

    ProgressBlinkRunnable(Audio91944 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.currentTimeView != null) {
            activity.currentTimeView.setVisibility(activity.showTimeOnBlink ? View.VISIBLE : View.INVISIBLE);
            activity.showTimeOnBlink = !activity.showTimeOnBlink;
        }
    }
}
