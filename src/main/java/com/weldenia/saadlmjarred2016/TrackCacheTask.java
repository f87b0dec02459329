/*
 * Reconciles the cache service's per-item flags with the activity's playlist on a background
 * thread and reports whether anything changed. With a playback service it clears unprotected
 * completion flags, requests downloads for QUEUED items, stops stale playing or streaming entries
 * and marks the current track. Without one, it only clears completion flags. onPostExecute then
 * refreshes the list adapter when the result is true.
 */
package com.weldenia.saadlmjarred2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class TrackCacheTask extends AsyncTask {

    /**
     * Not set by any constructor; it must be assigned before execute(), since doInBackground reads
     * activity.playlist first.
     */
    Audio91944 activity;

    @Override
    protected Object doInBackground(Object[] params) {
        boolean changed = false;
        // Without a playlist or a cache service, the task reports false and touches nothing.
        if (activity.playlist != null && activity.cacheService != null) {
            boolean keepActive = CachePreferences.isKeepActiveEnabled();
            boolean fillCache = CachePreferences.isDequeueEnabled();
            if (activity.audioService != null) {
                boolean playlistContainsCurrent = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                // When the playlists differ, AudioItem.empty() takes the place of the current
                // item, and the playlistContainsCurrent checks below also keep any item from
                // counting as current.
                AudioItem currentTrack = playlistContainsCurrent ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int size = activity.playlist.size();
                // isCancelled() is checked before each item, so a cancel ends the walk early;
                // changes already made to the cache service remain.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem trackAtIndex = activity.playlist.getItem(i);
                    if (trackAtIndex != null) {
                        String url = trackAtIndex.getUri();
                        boolean isCurrentTrack = trackAtIndex.isSameAs(currentTrack);
                        // Only items the cache service already holds get the flag and stop changes
                        // here; the current-track update below runs for every non-null item.
                        if (activity.cacheService.containsItem(url)) {
                            CacheItem cacheItem = activity.cacheService.getItem(url);

                            // A complete item keeps its flag only while keepActive is on
                            // and the item is protected. Every other complete item is reset.
                            if (cacheItem.isComplete() && !(keepActive && activity.isCached(url))) {
                                activity.cacheService.setComplete(url, false);
                                changed = true;
                            }

                            CacheState currentState = cacheItem.getState();

                            // Example: with isDequeueEnabled true, a QUEUED, cacheable, non-live
                            // item gets a download request. This does not set changed, so on its
                            // own it never triggers a list refresh.
                            if (fillCache && currentState == CacheState.QUEUED) {
                                if (trackAtIndex.isCacheable() && !trackAtIndex.getTrackType().isLiveStream()) {
                                    activity.cacheService.requestDownload(trackAtIndex.getUri(), false, false);
                                }
                            } else if ((currentState == CacheState.PLAYING || currentState == CacheState.STREAMING) &&
                                    (!playlistContainsCurrent || !isCurrentTrack)) {
                                activity.cacheService.setState(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }

                        // The current track follows the service: STREAMING or PLAYING while
                        // playing, PAUSED when paused; in any other service state its entry is
                        // left alone.
                        if (playlistContainsCurrent && isCurrentTrack) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.cacheService.setState(url, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    activity.cacheService.setState(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.cacheService.setState(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no playback service nothing counts as current, so only unprotected
                // completion flags are cleared.
                int size = activity.playlist.size();
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem trackAtIndex = activity.playlist.getItem(i);
                    if (trackAtIndex != null) {
                        String url = trackAtIndex.getUri();
                        if (activity.cacheService.containsItem(url)) {
                            CacheItem cacheItem = activity.cacheService.getItem(url);
                            if (cacheItem.isComplete() && !(keepActive && activity.isCached(url))) {
                                activity.cacheService.setComplete(url, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }
        return new Boolean(changed);
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Object result) {
        boolean update = ((Boolean) result).booleanValue();
        // AsyncTask calls onCancelled instead of onPostExecute after a cancel; the adapter is
        // notified only when a flag or state actually changed.
        if (!isCancelled() && update) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
