package com.weldenia.saadlmjarred2016;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A screen's list of tracks with its cursor, player state and modes. The items never move: a row
 * index addresses both the playlist and the adapter. Shuffling keeps its own play order, which
 * moveToNext and moveToPrevious follow.
 * <p/>
 * The list is owned by a screen (its activity class name) and plays from an asset folder; these
 * two make its identity (isSamePlaylist). getId carries them with the modes, so that a manager that
 * rebuilds the list through new PlaylistExpander(getId(), getName()) keeps them.
 */
public class Playlist {
    private final String activityClassName;
    private final String folder;
    private final String name;
    private final String title;
    private final String description;
    private final String imageUrl;
    private final List<AudioItem> items;
    /** Indexes of the items in shuffled order; null until shuffled. */
    private int[] shuffleOrder;
    private int currentTrackIndex = -1;
    private PlayerState playerState = PlayerState.Stopped;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlayMode playlistMode = PlayMode.SEQUENTIAL;

    Playlist(String activityClassName, String folder, String name, String title, String description,
             String imageUrl, List<AudioItem> items) {
        this.activityClassName = activityClassName;
        this.folder = folder;
        this.name = name;
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.items = Collections.unmodifiableList(new ArrayList<AudioItem>(items));
    }

    /**
     * True when any entry of the track-types array has the playlist type, so the list must be
     * expanded by fetching that entry.
     */
    public static boolean isExpandable(Context context, int trackTypesResId, int trackFilesResId) {
        Resources resources = context.getResources();
        String[] types = resources.getStringArray(trackTypesResId);
        String[] files = resources.getStringArray(trackFilesResId);
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (TrackType.parse(types[i]) == TrackType.PLAYLIST) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called by the screens before they compare playlists. Playlist keeps no shared state, so there
     * is nothing to prepare.
     */
    public static void ensureInitialized() {
    }

    /**
     * "playlist://" + activity class name, with the folder and the two modes as query parameters.
     * PlaylistExpander(String, String) reads them back.
     */
    public String getId() {
        Uri.Builder builder = new Uri.Builder().scheme("playlist")
            .authority(activityClassName != null ? activityClassName : "");
        if (folder != null) {
            builder.appendQueryParameter("folder", folder);
        }
        return builder.appendQueryParameter("playlistMode", playlistMode.name())
            .appendQueryParameter("repeatMode", repeatMode.name())
            .build().toString();
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /** The activity class name of the screen that built this list. */
    String getActivityClassName() {
        return activityClassName;
    }

    /** The asset folder of the asset tracks; may be null. */
    public String getFolder() {
        return folder;
    }

    /** The items in list order (unmodifiable). */
    public List<AudioItem> getItems() {
        return items;
    }

    public int size() {
        return items.size();
    }

    /** Null for an index out of range. */
    public AudioItem getItem(int index) {
        return isValidTrackIndex(index) ? items.get(index) : null;
    }

    public boolean isValidTrackIndex(int index) {
        return index >= 0 && index < items.size();
    }

    /** The URI of the item at index, or null. */
    public String getTrackUri(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.getUri() : null;
    }

    /** The index of this very item object, or -1. */
    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == item) {
                return i;
            }
        }
        return -1;
    }

    /** The index of the first item with this URI, or -1. */
    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (uri != null && uri.equals(items.get(i).getUri())) {
                return i;
            }
        }
        return -1;
    }

    /** -1 when there is no current track. */
    public int getCurrentTrackIndex() {
        return currentTrackIndex;
    }

    public void setCurrentTrackIndex(int index) {
        currentTrackIndex = index;
    }

    public boolean isCurrentTrack(int index) {
        return index != -1 && index == currentTrackIndex;
    }

    /** Null when there is no current track. */
    public AudioItem getCurrentItem() {
        return getItem(currentTrackIndex);
    }

    /** Never null; Stopped at first. */
    public PlayerState getPlayerState() {
        return playerState;
    }

    /** Null counts as Stopped. */
    public void setPlayerState(PlayerState state) {
        playerState = state != null ? state : PlayerState.Stopped;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
    }

    public PlayMode getPlaylistMode() {
        return playlistMode;
    }

    /** SHUFFLE on a list that was never shuffled shuffles it. */
    public void setPlaylistMode(PlayMode mode) {
        playlistMode = mode;
        if (mode == PlayMode.SHUFFLE && shuffleOrder == null) {
            shuffle();
        }
    }

    /** Makes a new random play order; the items stay where they are. */
    public void shuffle() {
        List<Integer> order = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++) {
            order.add(i);
        }
        Collections.shuffle(order);
        int[] shuffled = new int[order.size()];
        for (int i = 0; i < shuffled.length; i++) {
            shuffled[i] = order.get(i);
        }
        shuffleOrder = shuffled;
    }

    int[] getShuffleOrder() {
        return shuffleOrder;
    }

    void setShuffleOrder(int[] order) {
        shuffleOrder = order;
    }

    /** The item indexes in the order they play: shuffled under SHUFFLE, else list order. */
    private int[] playOrder() {
        if (playlistMode == PlayMode.SHUFFLE && shuffleOrder != null && shuffleOrder.length == items.size()) {
            return shuffleOrder;
        }
        int[] order = new int[items.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        return order;
    }

    private static int positionOf(int[] order, int index) {
        for (int i = 0; i < order.length; i++) {
            if (order[i] == index) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves the cursor to the next track in play order and returns whether it stands on a track to
     * play. From no current track it goes to the first. At a track's end (COMPLETED), ONE_TRACK
     * stays on the track, ALL_TRACKS wraps and OFF at the last track returns false. A MANUAL move
     * goes to the next track whatever the repeat mode, wrapping only under ALL_TRACKS. The cursor
     * stays where it is when false is returned.
     */
    public boolean moveToNext(NextTrigger trigger) {
        int[] order = playOrder();
        if (order.length == 0) {
            return false;
        }
        int position = positionOf(order, currentTrackIndex);
        if (position == -1) {
            currentTrackIndex = order[0];
        } else if (trigger == NextTrigger.COMPLETED && repeatMode == RepeatMode.ONE_TRACK) {
            return true;
        } else if (position + 1 < order.length) {
            currentTrackIndex = order[position + 1];
        } else if (repeatMode == RepeatMode.ALL_TRACKS) {
            currentTrackIndex = order[0];
        } else {
            return false;
        }
        return true;
    }

    /**
     * The user's move to the previous track in play order, wrapping to the last only under
     * ALL_TRACKS; from no current track it goes to the first. Returns false, with the cursor left
     * alone, at the first track otherwise.
     */
    public boolean moveToPrevious() {
        int[] order = playOrder();
        if (order.length == 0) {
            return false;
        }
        int position = positionOf(order, currentTrackIndex);
        if (position == -1) {
            currentTrackIndex = order[0];
        } else if (position > 0) {
            currentTrackIndex = order[position - 1];
        } else if (repeatMode == RepeatMode.ALL_TRACKS) {
            currentTrackIndex = order[order.length - 1];
        } else {
            return false;
        }
        return true;
    }

    /**
     * The same logical list: built for the same screen and folder, whatever its items (two loads of
     * one screen's list are the same). False for null.
     */
    public boolean isSamePlaylist(Playlist other) {
        return other != null && equal(activityClassName, other.activityClassName)
            && equal(folder, other.folder);
    }

    /** The very same object. */
    public boolean isSameInstance(Object other) {
        return this == other;
    }

    /** True when both play the same URIs in the same order (always for the same object). */
    public boolean hasSameOrder(Playlist other) {
        if (other == this) {
            return true;
        }
        if (other == null || other.size() != size()) {
            return false;
        }
        int[] order = playOrder();
        int[] otherOrder = other.playOrder();
        for (int i = 0; i < order.length; i++) {
            if (!equal(items.get(order[i]).getUri(), other.items.get(otherOrder[i]).getUri())) {
                return false;
            }
        }
        return true;
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
