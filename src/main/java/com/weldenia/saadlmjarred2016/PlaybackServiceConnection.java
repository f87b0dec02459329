/*
 * Ties Audio91944 to the bound AudioService. On connect it stores the service, sets serviceBound,
 * refreshes the seek bar and starts the time blink when playback is paused. It then reconciles
 * playlists, refreshes the list if needsRefresh is set, and calls finishServiceSetup last.
 * Disconnect only clears serviceBound.
 */
package com.weldenia.saadlmjarred2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {

    final Audio91944 activity;

    PlaybackServiceConnection(Audio91944 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        Audio91944.syncPlaybackState();
        if (activity.audioService.getPlayerState() == PlayerState.Paused) {
            activity.startTimeBlinking();
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist serviceList = activity.audioService.getPlaylist();
            // A null or zero-size service playlist counts as empty, so the service takes the
            // activity's list and auto-play setting.
            if (serviceList == null || serviceList.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
                activity.audioService.setAutoPlay(Audio91944.isAutoPlayEnabled());
            } else if (activity.playlist.isSamePlaylist(serviceList)) {
                activity.playlist = serviceList;
                activity.audioService.refreshPlaylist();
                activity.audioService.setAutoPlay(Audio91944.isAutoPlayEnabled());
                Audio91944.isAutoPlayEnabled();
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            Audio91944.isAutoPlayEnabled();
            // Reached only when the activity has a playlist.
            if (activity.needsRefresh) {
                activity.refreshList(activity.getListView());
            }
        }
        Audio91944.finishServiceSetup(activity);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }
}
