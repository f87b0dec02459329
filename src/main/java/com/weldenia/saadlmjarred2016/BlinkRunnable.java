/*
 * Each run flips the current-time view of an Audio91942 between visible and invisible, then
 * inverts showTimeOnBlink so the next run does the opposite; when the view is null nothing
 * changes, not even the flag.
 */
package com.weldenia.saadlmjarred2016;

import android.view.View;

final class BlinkRunnable
implements Runnable
{

    BlinkRunnable(Audio91942 audio91942)
    {
        player = audio91942;
    }

    @Override
    public final void run()
    {
      if(player.timeCurrentView != null)
      {
        if(player.showTimeOnBlink)
          player.timeCurrentView.setVisibility(View.VISIBLE);
        else
          player.timeCurrentView.setVisibility(View.INVISIBLE);
        player.showTimeOnBlink = !player.showTimeOnBlink;
      }
    }

    final Audio91942 player;
}
