/*
 * Scrolls the given ScrollView to x 0 and the Audio91941's trackInfoScrollY, reading the offset at
 * run time rather than at construction.
 */
package com.weldenia.saadlmjarred2016;

import android.widget.ScrollView;

final class ScrollToBottomRunnable
implements Runnable
{

    ScrollToBottomRunnable(Audio91941 audio91941, ScrollView scrollview)
    {
        player = audio91941;
        view = scrollview;
    }

    @Override
    public final void run()
    {
        view.scrollTo(0, player.trackInfoScrollY);
    }

    final Audio91941 player;
    final ScrollView view;
}
