/*
 * Scrolls the given ScrollView to x 0 and the Audio91942's trackInfoScrollY; the offset is read
 * when run, not when the runnable is created.
 */
package com.weldenia.saadlmjarred2016;

import android.widget.ScrollView;

final class ScrollToBottomRunnableAlt
implements Runnable
{

    ScrollToBottomRunnableAlt(Audio91942 audio91942, ScrollView scrollview)
    {
        player = audio91942;
        view = scrollview;
    }

    @Override
    public final void run()
    {
        view.scrollTo(0, player.trackInfoScrollY);
    }

    final Audio91942 player;
    final ScrollView view;
}
