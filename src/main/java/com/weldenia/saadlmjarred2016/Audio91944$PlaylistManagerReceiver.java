/*
 * Reacts to the playlist manager's broadcasts for the owning Audio91944 screen. A loaded or
 * expanded playlist is read from Audio91944_PlaylistManager's static current playlist, given the
 * stored repeat and play modes, and pushed into the list, the mode indicators and, when
 * compatible, the playback service. A failed load falls back to an expansion request. A finished
 * expansion, or an expansion error, hides the refresh spinner.
 */
package com.weldenia.saadlmjarred2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This is a PlaylistManager BroadcastReceiver.
 */
public class Audio91944$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio91944 activity;

    public Audio91944$PlaylistManagerReceiver(Audio91944 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean validPlaylist = false;
        // validPlaylist starts false for each broadcast, so the service is switched only when one
        // of the branches below sets it.
        if ("com.weldenia.saadlmjarred2016.Audio91944.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            if (activity.audioService != null) {
                // The test runs against the screen's old playlist before it is replaced below. The
                // service is switched only if it had no playlist or was already playing this one.
                if (activity.audioService.getPlaylist() == null ||
                        activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                    validPlaylist = true;
                }
            }
            // The modes are read before the playlist is swapped, because getRepeatMode and
            // getPlaylistMode can fall back on the activity's current playlist.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayMode playlistMode = activity.getPlaylistMode();
            // The manager publishes its result through this static accessor rather than through
            // the intent. A null result leaves the screen unchanged.
            Playlist playlist = Audio91944_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.applyPlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                activity.updateModeIndicators();
                // Only the load path saves here. The expand path relies on the
                // SAVE_AFTER_EXPANDING extra that expandPlaylist sends.
                activity.savePlaylist();
                if (validPlaylist) {
                    // validPlaylist is true only if audioService was non-null when it was checked.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                activity.updateSeekBar();
                if (activity.audioService != null) {
                    if (activity.isPlayingPlaylist()) {
                        // If this playlist is playing but paused, the clock blink is restarted on
                        // the rebuilt screen.
                        if (activity.audioService.getPlayerState() == PlayerState.Paused) {
                            activity.startTimeBlinking();
                        }
                    }
                }
            }
        } else if ("com.weldenia.saadlmjarred2016.Audio91944.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // A load that found nothing usable is followed by a fresh expansion request.
            activity.expandPlaylist();
        } else if ("com.weldenia.saadlmjarred2016.Audio91944.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            if (activity.audioService != null) {
                if (activity.audioService.getPlaylist() == null ||
                        activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                    validPlaylist = true;
                }
            }
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayMode playlistMode = activity.getPlaylistMode();
            // This is the same update as the load branch, except that it does not save or touch
            // the seek bar.
            Playlist playlist = Audio91944_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.applyPlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                activity.updateModeIndicators();
                if (validPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }
            // The spinner is hidden even when no playlist came back.
            activity.hideRefreshProgress();
        } else if ("com.weldenia.saadlmjarred2016.Audio91944.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
        } else if ("com.weldenia.saadlmjarred2016.Audio91944.PlaylistManager.broadcast.ERROR".equals(action)) {
            String value = intent.getStringExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.STATUS");
            if (value != null) {
                // An unknown status name makes valueOf throw. Statuses other than ERROR_EXPANDING
                // are matched but ignored.
                PlaylistStatus statusCode = PlaylistStatus.valueOf(value);
                switch (statusCode) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                }
            }
        }
    }
}
