package com.weldenia.saadlmjarred2016;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A playlist as a JSON file in the app's private files. Loading takes two steps: load reads the
 * file and its time, readPlaylist builds the Playlist, so a stale file need not be parsed. The
 * file keeps the list's owner, folder, name, title, description, image URL, modes, current track,
 * shuffle order and items; the player state is not kept (a loaded list is Stopped).
 */
public class PlaylistFileStore {
    /** Set to CANCELLED from the main thread to stop the work of the manager's worker thread. */
    public volatile FileStoreState state = FileStoreState.IDLE;
    /** The loaded file's last-modified time, in milliseconds since the epoch. */
    public long timestamp;
    private final Playlist playlist;
    private String json;

    /** A store to load with. */
    public PlaylistFileStore() {
        this(null);
    }

    /** A store that saves this playlist. */
    public PlaylistFileStore(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Reads the file and its time. Throws FileNotFoundException when there is no such file.
     */
    public void load(Context context, String name) throws IOException {
        state = FileStoreState.LOADING;
        try {
            InputStream in = context.openFileInput(name);
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1 && state != FileStoreState.CANCELLED) {
                    bytes.write(buffer, 0, n);
                }
                json = bytes.toString("UTF-8");
            } finally {
                in.close();
            }
            timestamp = context.getFileStreamPath(name).lastModified();
            finish(FileStoreState.DONE);
        } catch (IOException e) {
            finish(FileStoreState.ERROR);
            throw e;
        }
    }

    /**
     * Builds the Playlist from the loaded file; a file that is not such JSON throws IOException.
     */
    public Playlist readPlaylist(Context context) throws IOException {
        if (json == null) {
            throw new IOException("no playlist file loaded");
        }
        try {
            JSONObject object = new JSONObject(json);
            List<AudioItem> items = new ArrayList<AudioItem>();
            JSONArray array = object.getJSONArray("items");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                items.add(new AudioItem(string(item, "uri"), string(item, "title"),
                    string(item, "description"), TrackType.parse(item.getString("type")),
                    string(item, "artist"), string(item, "album"), string(item, "year")));
            }
            Playlist loaded = new Playlist(string(object, "activityClassName"), string(object, "folder"),
                string(object, "name"), string(object, "title"), string(object, "description"),
                string(object, "imageUrl"), items);
            loaded.setRepeatMode(RepeatMode.valueOf(object.getString("repeatMode")));
            JSONArray order = object.optJSONArray("shuffleOrder");
            if (order != null) {
                int[] shuffleOrder = new int[order.length()];
                for (int i = 0; i < shuffleOrder.length; i++) {
                    shuffleOrder[i] = order.getInt(i);
                }
                loaded.setShuffleOrder(shuffleOrder);
            }
            loaded.setPlaylistMode(PlayMode.valueOf(object.getString("playlistMode")));
            loaded.setCurrentTrackIndex(object.getInt("currentTrackIndex"));
            return loaded;
        } catch (JSONException | IllegalArgumentException e) {
            throw new IOException("not a playlist file", e);
        }
    }

    /**
     * Writes the playlist to the file, replacing it. A store cancelled before it writes throws
     * InterruptedIOException and leaves the file alone.
     */
    public void save(Context context, String name) throws IOException {
        state = FileStoreState.SAVING;
        try {
            byte[] bytes = toJson().toString().getBytes("UTF-8");
            if (state == FileStoreState.CANCELLED) {
                throw new InterruptedIOException("save cancelled");
            }
            OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            finish(FileStoreState.DONE);
        } catch (IOException e) {
            finish(FileStoreState.ERROR);
            throw e;
        }
    }

    private JSONObject toJson() throws IOException {
        try {
            JSONObject object = new JSONObject();
            object.put("activityClassName", playlist.getActivityClassName());
            object.put("folder", playlist.getFolder());
            object.put("name", playlist.getName());
            object.put("title", playlist.getTitle());
            object.put("description", playlist.getDescription());
            object.put("imageUrl", playlist.getImageUrl());
            object.put("playlistMode", playlist.getPlaylistMode().name());
            object.put("repeatMode", playlist.getRepeatMode().name());
            object.put("currentTrackIndex", playlist.getCurrentTrackIndex());
            int[] shuffleOrder = playlist.getShuffleOrder();
            if (shuffleOrder != null) {
                JSONArray order = new JSONArray();
                for (int index : shuffleOrder) {
                    order.put(index);
                }
                object.put("shuffleOrder", order);
            }
            JSONArray items = new JSONArray();
            for (AudioItem item : playlist.getItems()) {
                JSONObject entry = new JSONObject();
                entry.put("uri", item.getUri());
                entry.put("title", item.getTitle());
                entry.put("description", item.getDescription());
                entry.put("type", item.getTrackType().name().toLowerCase(Locale.US));
                entry.put("artist", item.getArtist());
                entry.put("album", item.getAlbum());
                entry.put("year", item.getYear());
                items.put(entry);
            }
            object.put("items", items);
            return object;
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** A missing or null value is null. */
    private static String string(JSONObject object, String key) {
        return object.isNull(key) ? null : object.optString(key);
    }

    /** A cancelled store stays cancelled. */
    private void finish(FileStoreState end) {
        if (state != FileStoreState.CANCELLED) {
            state = end;
        }
    }

    public boolean isLoading() {
        return state == FileStoreState.LOADING;
    }

    public boolean isSaving() {
        return state == FileStoreState.SAVING;
    }

    public boolean isCancelled() {
        return state == FileStoreState.CANCELLED;
    }

    public boolean hasError() {
        return state == FileStoreState.ERROR;
    }
}
