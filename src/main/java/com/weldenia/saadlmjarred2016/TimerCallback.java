package com.weldenia.saadlmjarred2016;

import android.view.View;

/**
 * Blinks Audio91946's current time while paused: each run shows or hides it in turn.
 */
final class TimerCallback implements Runnable {

    final Audio91946 activity;

    TimerCallback(Audio91946 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.timeCurrentView != null) {
            activity.timeCurrentView.setVisibility(activity.showTimeOnBlink ? View.VISIBLE : View.INVISIBLE);
            activity.showTimeOnBlink = !activity.showTimeOnBlink;
        }
    }
}
