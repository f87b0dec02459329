/*
 * Scrolls the given ScrollView to x 0 and activity.trackInfoScrollY, read when the runnable runs
 * rather than when it is built.
 */
package com.weldenia.saadlmjarred2016;

import android.widget.ScrollView;

final class ScrollToOffsetRunnable implements Runnable {

    final Audio91944 activity;
    final ScrollView scrollView;

    ScrollToOffsetRunnable(Audio91944 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
