/*
 * Ties the activity to the playback service. On connect it stores the service, refreshes the seek
 * bar and playback state, and reconciles the playlists held by the activity and the service before
 * finishing setup; on disconnect it only clears serviceBound.
 */
package com.weldenia.saadlmjarred2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection
implements ServiceConnection {
    final Audio91941 audio;

    AudioServiceConnection(Audio91941 audio91941) {
        this.audio = audio91941;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast assumes a ServiceBinder from this process; any other binder type throws
        // ClassCastException.
        this.audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.audio.serviceBound = true;
        this.audio.updateSeekBar();
        Audio91941.syncPlaybackState();
        // A service that is already paused when the connection arrives starts the busy indicator.
        if (this.audio.audioService.getPlayerState() == PlayerState.Paused) {
            Audio91941.startBusyIndicator(this.audio);
        }
        // If the service already holds a non-empty playlist that matches, the activity adopts it
        // and updates the adapter. If the service holds none, it takes the activity's playlist.
        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist playlist = this.audio.audioService.getPlaylist();
            // An empty service playlist is treated like a missing one, so the activity's playlist
            // replaces it.
            if (playlist != null && playlist.size() != 0) {
                // When both playlists are non-empty but differ, neither side changes and autoplay
                // is not pushed to the service.
                if (this.audio.playlist.isSamePlaylist(playlist)) {
                    this.audio.playlist = playlist;
                    this.audio.audioService.refreshPlaylist();
                    this.audio.audioService.setAutoPlay(Audio91941.isAutoPlayEnabled());
                    Audio91941.isAutoPlayEnabled();
                    PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            } else {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refreshPlaylist();
                this.audio.audioService.setAutoPlay(Audio91941.isAutoPlayEnabled());
            }
            Audio91941.isAutoPlayEnabled();
            // The list adapter is rebuilt only when needsListRefresh is set.
            if (this.audio.needsListRefresh) {
                Audio91941.refreshListAdapter(this.audio, this.audio.getListView());
            }
        }
        // Runs on every connect, even when the activity holds no playlist.
        Audio91941.finishServiceSetup(this.audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.audio.serviceBound = false;
    }
}
