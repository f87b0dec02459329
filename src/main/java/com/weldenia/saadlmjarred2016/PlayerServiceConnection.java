/*
 * Links an Audio91942 to the AudioService. On connect it stores the service, refreshes the seek
 * bar and playback state, starts blinking when paused, reconciles playlists and finally completes
 * setup through Audio91942. If the service already holds a non-empty playlist that matches the
 * activity's, the service copy replaces the activity's and is handed to the adapter. If the
 * service's playlist is null or empty, the activity's playlist is given to the service instead.
 * Disconnect only lowers serviceBound.
 */
package com.weldenia.saadlmjarred2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection
implements ServiceConnection
{

    PlayerServiceConnection(Audio91942 audio91942)
    {
        player = audio91942;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
      player.audioService = (AudioService)((ServiceBinder)ibinder).getService();
      player.serviceBound = true;
      player.updateSeekBar();
      Audio91942.syncPlaybackState();
      // Only the Paused state starts the blinking time display.
      if(player.audioService.getPlayerState() == PlayerState.Paused)
      {
      	player.startBlinking();
      }
      
      if(player.playlist != null && player.audioService != null)
      {
        Playlist playlist = player.audioService.getPlaylist();
        if(playlist != null && playlist.size() != 0)
        {
        	// A non-empty playlist in the service that differs from the activity's is left alone
        	// on both sides.
        	if(player.playlist.isSamePlaylist(playlist))
        	{
        		player.playlist = playlist;
        		player.audioService.refreshPlaylist();
        		player.audioService.setAutoPlay(Audio91942.isAutoPlayEnabled());
        		Audio91942.isAutoPlayEnabled();
        		PlaylistAdapter playlistadapter = (PlaylistAdapter)player.getListAdapter();
        		if(playlistadapter != null)
        			playlistadapter.setPlaylist(playlist);
        	}
        } else
        {
          player.audioService.setPlaylist(player.playlist);
          player.audioService.refreshPlaylist();
          player.audioService.setAutoPlay(Audio91942.isAutoPlayEnabled());
        }
        Audio91942.isAutoPlayEnabled();
        // The adapter rebuild runs after either branch whenever needsPlaylistRefresh is set.
        if(player.needsPlaylistRefresh)
        {
          player.updateListAdapter(player.getListView());
        }
      }
      // Setup finishes even when the activity has no playlist.
      Audio91942.finishServiceSetup(player);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        player.serviceBound = false;
    }

    final Audio91942 player;
}
