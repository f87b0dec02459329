/*
 * Copies the service's playback position into an Audio91942's seek bar and time text, then reposts
 * player.progressRunnable after 1000 ms for as long as playback continues.
 */
package com.weldenia.saadlmjarred2016;

final class ProgressUpdateRunnable2
implements Runnable
{

    ProgressUpdateRunnable2(Audio91942 audio91942)
    {
        player = audio91942;
    }

    @Override
    public final void run()
    {
      if(player.audioService != null)
      {
        if(player.seekBar != null)
        {
          int position= player.audioService.getCurrentPosition();
          // A position of -1 is still written to the seek bar but displayed as "0:00" instead of
          // being formatted.
          if(position!=-1)
          {
            player.seekBar.setProgress(position);
            player.setCurrentTime(TimeFormatter.format(position));
          }else
          {
            player.seekBar.setProgress(position);
            player.setCurrentTime("0:00");
          }
          // When playback is not running the repost chain ends, and updates resume only when the
          // runnable is posted again.
          if(player.audioService.isPlaying())
            player.seekBar.postDelayed(player.progressRunnable, 1000L);
        }else
        {
          // With no seek bar it falls back to syncPlaybackState and does not repost.
          Audio91942.syncPlaybackState();
        }
      }
    }
    

    final Audio91942 player;
}
