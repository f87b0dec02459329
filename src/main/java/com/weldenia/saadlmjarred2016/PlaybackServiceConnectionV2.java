/*
 * Connects Audio91945 to the bound AudioService. On connect it stores the service, sets isBound,
 * updates the seek bar and starts progressIndicator when playback is paused. It then reconciles
 * the two playlists, rebuilds the list if listSyncPending is set, and ends with
 * finishServiceSetup. On disconnect only isBound is cleared.
 */
package com.weldenia.saadlmjarred2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionV2 implements ServiceConnection {

    final Audio91945 activity;

    PlaybackServiceConnectionV2(Audio91945 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.isBound = true;
        activity.updateSeekBar();
        Audio91945.syncPlaybackState();
        if (activity.audioService.getPlayerState() == PlayerState.Paused) {
            activity.progressIndicator.start();
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist serviceList = activity.audioService.getPlaylist();
            // An empty or missing service playlist is replaced by the activity's, which is then
            // refreshed, with auto-play taken from the activity's setting.
            if (serviceList == null || serviceList.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
                activity.audioService.setAutoPlay(Audio91945.isAutoPlayEnabled());
            } else if (activity.playlist.isSamePlaylist(serviceList)) {
                activity.playlist = serviceList;
                activity.audioService.refreshPlaylist();
                activity.audioService.setAutoPlay(Audio91945.isAutoPlayEnabled());
                Audio91945.isAutoPlayEnabled();
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            Audio91945.isAutoPlayEnabled();
            // Checked only when the activity has a playlist.
            if (activity.listSyncPending) {
                activity.refreshList(activity.getListView());
            }
        }
        Audio91945.finishServiceSetup(activity);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.isBound = false;
    }
}
