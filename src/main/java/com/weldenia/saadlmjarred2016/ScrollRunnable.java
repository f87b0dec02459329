package com.weldenia.saadlmjarred2016;

import android.widget.ScrollView;

/**
 * Restores the saved vertical offset of Audio91946's info dialog.
 */
final class ScrollRunnable implements Runnable {

    final Audio91946 activity;
    final ScrollView view;

    ScrollRunnable(Audio91946 activity, ScrollView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void run() {
        view.scrollTo(0, activity.trackInfoScrollY);
    }
}
