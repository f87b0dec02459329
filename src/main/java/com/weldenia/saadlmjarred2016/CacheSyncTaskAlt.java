/*
 * Background task that does the same reconciliation for an Audio91942, using its audioCacheService
 * and its own isCached. It walks the playlist, resets stale completion flags, requests downloads
 * for queued items, stops leftover playing records and stamps the current item with the live
 * state. The UI-thread callback then refreshes the adapter if anything changed. The player field
 * starts null and must be set before execute.
 */
package com.weldenia.saadlmjarred2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskAlt extends AsyncTask
{

    CacheSyncTaskAlt()
    {
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
      boolean changed;
      // Either a null playlist or a null audioCacheService yields false without touching anything.
      if(player.playlist != null && player.audioCacheService != null)
      {
        // Preferences are sampled once per run, so all items see one setting.
        boolean keepActive = CachePreferences.isKeepActiveEnabled();
        boolean dequeueEnabled = CachePreferences.isDequeueEnabled();
        if(player.audioService != null)
        {
          // If the service plays another playlist, no item can take the current-item branch,
          // because samePlaylist stays false for the whole loop.
          boolean samePlaylist = player.playlist.isSamePlaylist(player.audioService.getPlaylist());
          AudioItem currentItem = samePlaylist ? player.audioService.getCurrentItem() : AudioItem.empty();
          int count = player.playlist.size();
          changed = false;
          // The loop stops early on cancellation, checked before each item.
          for(int i = 0; i < count && !isCancelled(); i++)
          {
            AudioItem audioitem = player.playlist.getItem(i);
            if(audioitem != null)
            {
              String key = audioitem.getUri();
              boolean isCurrent = audioitem.isSameAs(currentItem);
              if(player.audioCacheService.containsItem(key))
              {
                CacheItem cacheitem = player.audioCacheService.getItem(key);
                // Completion is cleared unless keep-active is on and player.isCached(key) holds.
                // For example, keep-active off with three complete records gives three resets and
                // changed true.
                if(cacheitem.isComplete() && !(keepActive && player.isCached(key)))
                {
                  player.audioCacheService.setComplete(key, false);
                  changed = true;
                }
                CacheState cachestate = cacheitem.getState();
                // With dequeue on, a QUEUED record only triggers a download for a cacheable,
                // non-asset item; changed stays as it was, and the STOPPED branch is skipped.
                if(dequeueEnabled && cachestate == CacheState.QUEUED)
                {
                  if(audioitem.isCacheable() && !audioitem.isAssetTrack())
                    player.audioCacheService.requestDownload(audioitem.getUri(), false, false);
                } else
                if((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
                {
                  // Leftover PLAYING or STREAMING records are stopped unless the item is the
                  // current one in the same playlist.
                  player.audioCacheService.setState(key, CacheState.STOPPED);
                  changed = true;
                }
              }
              // The current item gets STREAMING or PLAYING while playing, PAUSED while paused, and
              // nothing otherwise. This write does not require an existing cache record for the
              // key.
              if(samePlaylist && isCurrent)
              {
                if(player.audioService.isPlaying())
                {
                  if(player.audioService.isStreaming())
                  {
                    player.audioCacheService.setState(key, CacheState.STREAMING);
                    changed = true;
                  } else
                  {
                    player.audioCacheService.setState(key, CacheState.PLAYING);
                    changed = true;
                  }
                } else
                if(player.audioService.isPaused())
                {
                  player.audioCacheService.setState(key, CacheState.PAUSED);
                  changed = true;
                }
              }
            }
          }
        } else
        {
          // With no playback service, only complete flags are reconciled and states stay as they
          // are.
          int count = player.playlist.size();
          changed = false;
          for(int i = 0; i < count && !isCancelled(); i++)
          {
            AudioItem audioitem = player.playlist.getItem(i);
            if(audioitem != null)
            {
              String key = audioitem.getUri();
              if(player.audioCacheService.containsItem(key) && player.audioCacheService.getItem(key).isComplete() && !(keepActive && player.isCached(key)))
              {
                player.audioCacheService.setComplete(key, false);
                changed = true;
              }
            }
          }
        }
      } else
      {
        changed = false;
      }
      // The result is boxed because onPostExecute casts it back to Boolean.
      return new Boolean(changed);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        // Nothing is refreshed after cancellation, on a false result or when there is no adapter.
        if(!isCancelled() && ((Boolean)result).booleanValue())
        {
          BaseAdapter baseadapter = (BaseAdapter)player.getListAdapter();
           if(baseadapter != null)
            baseadapter.notifyDataSetChanged();
        }
    }

    Audio91942 player;
}
