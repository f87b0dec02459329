/*
 * When the user moves the seek bar of an Audio91942, this seeks playback and shows the new
 * position as the current time. Changes made from code, or made while no service is bound, are
 * ignored.
 */
package com.weldenia.saadlmjarred2016;

import android.widget.SeekBar;

final class ProgressSeekListener
implements android.widget.SeekBar.OnSeekBarChangeListener
{

    ProgressSeekListener(Audio91942 audio91942)
    {
        player = audio91942;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
    {
    	if(!fromUser||player.audioService==null)
    		return;

      // The seek happens only while the player's playlist is playing, but the time text is updated
      // in every case.
      if(player.isPlayingPlaylist()) {
    	  player.audioService.seekTo(progress);
      }
      player.setCurrentTime(TimeFormatter.format(progress));         
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    final Audio91942 player;
}
