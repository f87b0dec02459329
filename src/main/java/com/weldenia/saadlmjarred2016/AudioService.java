package com.weldenia.saadlmjarred2016;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the current item of the Playlist a screen hands it (the same object, which the screen and
 * its adapter keep reading) with a MediaPlayer, and broadcasts every change to the screens'
 * receivers. The playlist's current index and player state are set before each broadcast, and the
 * playlist stays after a stop, because the receivers drop broadcasts about another list.
 * <p/>
 * Commands come as start intents with the actions of the get*Action getters; PLAY carries the
 * track index in TRACK_INDEX. The members read from AsyncTask threads (isPlaying, isStreaming,
 * isPaused, getPlaylist, getCurrentItem) read fields only.
 */
public class AudioService extends Service
        implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String ACTION = "com.weldenia.saadlmjarred2016.audio.action.";
    private static final String BROADCAST = "com.weldenia.saadlmjarred2016.broadcast.";
    private static final String EXTRA = "com.weldenia.saadlmjarred2016.extra.";

    private volatile Playlist playlist;
    /** The item loaded in the player; null while stopped. */
    private volatile AudioItem currentItem;
    /** Where the current item was opened from: its asset path or its URL. */
    private String currentSource;
    private volatile PlayerState state = PlayerState.Stopped;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private int playerType;
    private int duration = -1;
    private MediaPlayer player;
    /** The last setPlaylist found the service empty, and no setAutoPlay has answered it yet. */
    private boolean handedToEmpty;

    @Override
    public IBinder onBind(Intent intent) {
        // The same binder for the START bind and for a bind with a command intent.
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (getPlayAction().equals(action)) {
            playerType = intent.getIntExtra(EXTRA + "PLAYER_TYPE", playerType);
            play(intent.getIntExtra(EXTRA + "TRACK_INDEX", -1));
        } else if (getPauseAction().equals(action)) {
            pause();
        } else if (getStopAction().equals(action)) {
            stop();
        } else if (getNextAction().equals(action)) {
            if (playlist != null && playlist.moveToNext(NextTrigger.MANUAL)) {
                startTrack();
            }
        } else if (getPreviousAction().equals(action)) {
            if (playlist != null && playlist.moveToPrevious()) {
                startTrack();
            }
        }
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    public String getPlayAction() {
        return ACTION + "PLAY";
    }

    public String getPauseAction() {
        return ACTION + "PAUSE";
    }

    public String getStopAction() {
        return ACTION + "STOP";
    }

    public String getNextAction() {
        return ACTION + "NEXT";
    }

    public String getPreviousAction() {
        return ACTION + "PREVIOUS";
    }

    /** May be null. */
    public Playlist getPlaylist() {
        return playlist;
    }

    /** Holds this very object (null is allowed); what plays now goes on playing. */
    public void setPlaylist(Playlist playlist) {
        handedToEmpty = this.playlist == null || this.playlist.size() == 0;
        this.playlist = playlist;
    }

    /** Called after a screen handed over or changed the playlist: the list shows the service's state. */
    public void refreshPlaylist() {
        Playlist list = playlist;
        if (list != null) {
            list.setPlayerState(state);
        }
    }

    /**
     * Answers the playlist just handed over: true resumes its current track when the service was
     * empty and nothing plays ("an empty service takes our playlist and resumes"); false starts
     * nothing, so that only an explicit request does. A list the service already held is not
     * restarted, so a stop stays a stop.
     */
    public void setAutoPlay(boolean autoPlay) {
        boolean resume = autoPlay && handedToEmpty;
        handedToEmpty = false;
        if (resume && state == PlayerState.Stopped && playlist != null && playlist.getCurrentItem() != null) {
            startTrack();
        }
    }

    public PlayerState getPlayerState() {
        return state;
    }

    /** A track is loaded in the player: playing or paused. */
    public boolean isPrepared() {
        return state == PlayerState.Playing || state == PlayerState.Paused;
    }

    public boolean isStopped() {
        return state == PlayerState.Stopped;
    }

    /** Holds a track: preparing, playing or paused. */
    public boolean isActive() {
        return state != PlayerState.Stopped;
    }

    public boolean isPlaying() {
        return state == PlayerState.Playing;
    }

    public boolean isPaused() {
        return state == PlayerState.Paused;
    }

    /** The current track plays over the network (a url track or a stream). */
    public boolean isStreaming() {
        AudioItem item = currentItem;
        return item != null && !item.isAssetTrack();
    }

    /** Null while stopped. */
    public AudioItem getCurrentItem() {
        return currentItem;
    }

    /** The current track's title, or the no_track text when none is loaded. */
    public String getNowPlayingText() {
        AudioItem item = currentItem;
        return item != null ? item.getTitle() : getString(R.string.no_track);
    }

    /** Milliseconds; -1 when no track is prepared. */
    public int getCurrentPosition() {
        return isPrepared() ? player.getCurrentPosition() : -1;
    }

    /** Milliseconds; -1 when no track is prepared, and for a live stream. */
    public int getDuration() {
        return isPrepared() ? duration : -1;
    }

    /** Moves a prepared track to the position in milliseconds and broadcasts it. */
    public void seekTo(int position) {
        if (isPrepared()) {
            player.seekTo(position);
            Intent intent = broadcast("POSITION_CHANGED");
            intent.putExtra(EXTRA + "SEEK_POSITION", position);
            sendBroadcast(intent);
        }
    }

    /** The mode the playlist moves by at a track's end; the service's playlist takes it too. */
    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    /** The play order of the playlist; SEQUENTIAL without one. */
    public PlayMode getPlaylistMode() {
        Playlist list = playlist;
        return list != null ? list.getPlaylistMode() : PlayMode.SEQUENTIAL;
    }

    /**
     * Plays the track at index. PLAY of the paused track resumes it. An index that names no track
     * plays from the start of the play order.
     */
    private void play(int index) {
        Playlist list = playlist;
        if (list == null) {
            return;
        }
        if (!list.isValidTrackIndex(index)) {
            list.setCurrentTrackIndex(-1);
            if (!list.moveToNext(NextTrigger.MANUAL)) {
                return;
            }
            index = list.getCurrentTrackIndex();
        }
        list.setCurrentTrackIndex(index);
        if (state == PlayerState.Paused && sourceOf(list.getItem(index)).equals(currentSource)) {
            player.start();
            setState(PlayerState.Playing);
        } else {
            startTrack();
        }
    }

    private void pause() {
        if (state == PlayerState.Playing) {
            player.pause();
            setState(PlayerState.Paused);
        }
    }

    /** Ends playback; the playlist and its cursor stay. */
    private void stop() {
        releasePlayer();
        currentItem = null;
        currentSource = null;
        setState(PlayerState.Stopped);
        sendNowPlayingText("");
    }

    /** Loads and prepares the playlist's current item; onPrepared starts it. */
    private void startTrack() {
        releasePlayer();
        AudioItem item = playlist.getCurrentItem();
        currentItem = item;
        currentSource = sourceOf(item);
        duration = -1;
        sendBroadcast(broadcast("TRACK_CHANGED"));
        sendNowPlayingText(item.getTitle());
        setState(PlayerState.Preparing);
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (item.isAssetTrack()) {
                AssetFileDescriptor fd = getAssets().openFd(currentSource);
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
            } else {
                player.setDataSource(currentSource);
            }
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            fail();
        }
    }

    /** Asset tracks open at folder + "/" + uri, or at the uri alone when the folder is empty. */
    private String sourceOf(AudioItem item) {
        String folder = playlist.getFolder();
        if (item.isAssetTrack() && folder != null && folder.length() > 0) {
            return folder + "/" + item.getUri();
        }
        return item.getUri();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        duration = currentItem.getTrackType().isLiveStream() ? -1 : mp.getDuration();
        mp.start();
        setState(PlayerState.Playing);
    }

    /** Moves on by the repeat mode and the play order, or stops at the end. */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playlist != null && playlist.moveToNext(NextTrigger.COMPLETED)) {
            startTrack();
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail();
        return true;
    }

    /** Stops, then reports the track that could not be played; the error text follows the stop. */
    private void fail() {
        String title = currentItem.getTitle();
        stop();
        Intent intent = broadcast("ERROR");
        intent.putExtra(EXTRA + "ERROR_MESSAGE", getString(R.string.error_unable_to_play, title));
        sendBroadcast(intent);
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /** Sets the state on the service and its playlist, then broadcasts it. */
    private void setState(PlayerState newState) {
        state = newState;
        if (playlist != null) {
            playlist.setPlayerState(newState);
        }
        Intent intent = broadcast("STATE_CHANGED");
        intent.putExtra(EXTRA + "STATE", newState.name());
        intent.putExtra(EXTRA + "PLAYER_TYPE", playerType);
        sendBroadcast(intent);
    }

    private void sendNowPlayingText(String text) {
        Intent intent = broadcast("NOW_PLAYING_TEXT_CHANGED");
        intent.putExtra(EXTRA + "NOW_PLAYING_TEXT", text);
        sendBroadcast(intent);
    }

    private static Intent broadcast(String name) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST + name);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }
}
