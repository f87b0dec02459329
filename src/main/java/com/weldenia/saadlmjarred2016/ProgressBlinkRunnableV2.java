/*
 * Toggles currentTimeView, visible when showTimeOnBlink is true and invisible otherwise, flipping
 * the flag after each run so runs alternate. Nothing changes while the view is null.
 */
package com.weldenia.saadlmjarred2016;

import android.view.View;

final class ProgressBlinkRunnableV2 implements Runnable {

    final Audio91945 activity;

    ProgressBlinkRunnableV2(Audio91945 activity) {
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
