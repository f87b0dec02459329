package com.weldenia.saadlmjarred2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Audio91946's connection to AudioService. It sets the screen's connected flag, which onStop
 * reads before unbinding and playTrack before binding again.
 */
final class AudioServiceConnection2 implements ServiceConnection {

    final Audio91946 activity;

    AudioServiceConnection2(Audio91946 activity) {
        this.activity = activity;
    }

    /**
     * A service with no playlist or an empty one is given the screen's playlist. A matching service
     * playlist replaces the screen's, so both share one instance. A different one is left as it is.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.connected = true;
        activity.updateSeekBar();
        if (activity.audioService.getPlayerState() == PlayerState.Paused) {
            activity.startTimeBlinking();
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist serviceList = activity.audioService.getPlaylist();
            if (serviceList == null || serviceList.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
                activity.audioService.setAutoPlay(Audio91946.isAutoPlayEnabled());
            } else if (activity.playlist.isSamePlaylist(serviceList)) {
                activity.playlist = serviceList;
                activity.audioService.refreshPlaylist();
                activity.audioService.setAutoPlay(Audio91946.isAutoPlayEnabled());
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            // Runs after the playlist choice above, so it applies to the list now in use.
            if (activity.needsListRefresh) {
                activity.refreshList(activity.getListView());
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.connected = false;
    }
}
