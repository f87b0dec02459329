/*
 * Applies the results of Audio91945_PlaylistManager to an Audio91945 activity. When a playlist is
 * loaded or expanded, it reads the new Playlist from the manager's static getCurrentPlaylist and
 * carries over the saved repeat and shuffle modes. It then installs the playlist as the activity's
 * own, hands it to the audio service, and redraws the list and indicators. A failed load falls
 * back to expandPlaylist, and the expand outcomes end the refresh spinner. The activity registers
 * it in onStart and unregisters it in onStop.
 */
package com.weldenia.saadlmjarred2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio91945$PlaylistManagerReceiver extends BroadcastReceiver {

        final Audio91945 activity;

        /**
         * Create a receiver for internal use.
         * @param activity  invoking activity
         */
        public Audio91945$PlaylistManagerReceiver(Audio91945 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.weldenia.saadlmjarred2016.Audio91945.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

                // Computed before activity.playlist is replaced, so it compares the service's
                // playlist with the old one. It is true when a service is bound and either holds
                // no playlist or holds the playlist the activity was showing; only then is the new
                // copy pushed to the service below.
                boolean serviceUpdate = activity.audioService != null && (null == activity.audioService.getPlaylist() || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) ? true : false;

                // getRepeatMode and getPlaylistMode read the saved preferences, so the user's
                // modes replace whatever modes the loaded playlist carries.
                RepeatMode prevMode = activity.getRepeatMode();
                PlayMode playlistMode = activity.getPlaylistMode();

                Playlist result = Audio91945_PlaylistManager.getCurrentPlaylist();
                // A null result leaves the current playlist, list and service untouched.
                if (null != result) {
                    activity.playlist = result;
                    activity.playlist.setRepeatMode(prevMode);
                    activity.playlist.setPlaylistMode(playlistMode);
                    activity.syncServicePlaylist(activity.playlist);
                    activity.refreshList(activity.getListView());
                    activity.updateShuffleIndicator(activity.getPlaylistMode());
                    activity.updateRepeatIndicator(activity.getRepeatMode());
                    // Only the load path saves here; expandPlaylist instead passes the manager a
                    // SAVE_AFTER_EXPANDING extra.
                    activity.savePlaylist();
                    if (serviceUpdate) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refreshPlaylist();
                    }
                    activity.updateSeekBar();

                    // When the service is paused on this playlist, progressIndicator is started as
                    // the Paused broadcast would start it.
                    if (null != activity.audioService && (activity.isPlayingPlaylist() && (activity.audioService.getPlayerState() == PlayerState.Paused))) {
                        if (null != activity.progressIndicator) {
                            activity.progressIndicator.start();
                        }
                    }
                }


            } else if ("com.weldenia.saadlmjarred2016.Audio91945.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

                // A load that produced nothing falls back to building the playlist afresh through
                // the manager.
                activity.expandPlaylist();
            } else if ("com.weldenia.saadlmjarred2016.Audio91945.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            } else if ("com.weldenia.saadlmjarred2016.Audio91945.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

                boolean serviceUpdate = activity.audioService != null && (null == activity.audioService.getPlaylist() || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) ? true : false;

                RepeatMode prevMode = activity.getRepeatMode();
                PlayMode playlistMode = activity.getPlaylistMode();

                Playlist result = Audio91945_PlaylistManager.getCurrentPlaylist();
                if (null != result) {
                    activity.playlist = result;
                    activity.playlist.setRepeatMode(prevMode);
                    activity.playlist.setPlaylistMode(playlistMode);

                    activity.syncServicePlaylist(activity.playlist);
                    activity.refreshList(activity.getListView());
                    activity.updateShuffleIndicator(activity.getPlaylistMode());
                    activity.updateRepeatIndicator(activity.getRepeatMode());
                    if (serviceUpdate) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refreshPlaylist();
                    }


                }
                // Runs even when the manager returned no playlist, so every PLAYLIST_EXPANDED
                // broadcast ends the spinner.
                activity.hideRefreshProgress();

            } else if ("com.weldenia.saadlmjarred2016.Audio91945.PlaylistManager.broadcast.ERROR".equals(action)) {

                String statusStr = intent.getStringExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.STATUS");
                if (statusStr != null) {
                    // The STATUS extra must be the exact name of a PlaylistStatus constant. Only
                    // ERROR_EXPANDING hides the spinner; other statuses leave the display as it
                    // is.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
                    switch (status) {


                        case ERROR_EXPANDING:
                            activity.hideRefreshProgress();
                            break;

                        default:
                            break;


                    }
                }
            }

        }

    }
