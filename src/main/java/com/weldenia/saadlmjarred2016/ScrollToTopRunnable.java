package com.weldenia.saadlmjarred2016;

import android.widget.ScrollView;

/**
 * Scrolls the info dialog back to its saved offset trackInfoScrollY (0 for a new dialog).
 */
final class ScrollToTopRunnable implements Runnable {

    final Audio91945 activity;
    final ScrollView scrollView;

    ScrollToTopRunnable(Audio91945 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
