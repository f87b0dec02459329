package com.weldenia.saadlmjarred2016;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds a Playlist, in one of two forms.
 * <ul>
 * <li>A screen's: new PlaylistExpander(context), then setFolder, setTracks (the four resource
 * arrays), setAutoSave, setPlaylistMode, setRepeatMode, setActivityClassName and build(). Without
 * setTracks it builds the empty shell that a playlist manager expands.</li>
 * <li>A manager's: new PlaylistExpander(shell.getId(), shell.getName()), which takes back the
 * activity class name, folder and modes that the shell's id carries, then withItems, withTitle,
 * withDescription, withImageUrl, expand(files, titles, descriptions, types) and build(), which
 * runs on the manager's worker thread and fetches each playlist entry; cancel() may come from
 * another thread.</li>
 * </ul>
 * The four arrays are parallel: entry i is files[i], titles[i], descriptions[i] and types[i].
 */
public class PlaylistExpander {
    private static final int TIMEOUT_MILLIS = 15000;

    private String activityClassName;
    private String folder;
    private String name;
    private String title;
    private String description;
    private String imageUrl;
    private PlayMode playlistMode = PlayMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private final List<AudioItem> items = new ArrayList<AudioItem>();
    private boolean tracksUnreadable;
    private String[] files;
    private String[] titles;
    private String[] descriptions;
    private String[] trackTypes;
    private volatile boolean starting = true;
    private volatile boolean running;
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    /**
     * A screen's builder.
     */
    public PlaylistExpander(Context context) {
    }

    /**
     * A manager's expander for the list with this id and name (see Playlist.getId).
     */
    public PlaylistExpander(String id, String name) {
        this.name = name;
        if (id != null) {
            Uri uri = Uri.parse(id);
            String authority = uri.getAuthority();
            activityClassName = authority != null && authority.length() > 0 ? authority : null;
            folder = uri.getQueryParameter("folder");
            String mode = uri.getQueryParameter("playlistMode");
            if (mode != null) {
                playlistMode = PlayMode.valueOf(mode);
            }
            mode = uri.getQueryParameter("repeatMode");
            if (mode != null) {
                repeatMode = RepeatMode.valueOf(mode);
            }
        }
    }

    /**
     * The asset folder; its last part names the list.
     */
    public PlaylistExpander setFolder(String folder) {
        this.folder = folder;
        this.name = folder != null ? folder.substring(folder.lastIndexOf('/') + 1) : null;
        return this;
    }

    /**
     * Adds an item for each entry of the four arrays, as they are (a playlist entry is not
     * fetched here). An array that cannot be read makes build() return null.
     */
    public PlaylistExpander setTracks(Context context, int filesResId, int titlesResId,
                                      int descriptionsResId, int trackTypesResId) {
        try {
            Resources resources = context.getResources();
            String[] files = resources.getStringArray(filesResId);
            String[] titles = resources.getStringArray(titlesResId);
            String[] descriptions = resources.getStringArray(descriptionsResId);
            String[] types = resources.getStringArray(trackTypesResId);
            int n = Math.min(Math.min(files.length, titles.length), Math.min(descriptions.length, types.length));
            for (int i = 0; i < n; i++) {
                items.add(new AudioItem(files[i], titles[i], descriptions[i], TrackType.parse(types[i]),
                    null, null, null));
            }
        } catch (Resources.NotFoundException e) {
            tracksUnreadable = true;
        }
        return this;
    }

    /**
     * AUTOMATIC, the only mode, asks nothing of the list: the manager saves it after expanding
     * and the screen when it stops.
     */
    public PlaylistExpander setAutoSave(AutoSaveMode mode) {
        return this;
    }

    public PlaylistExpander setPlaylistMode(PlayMode mode) {
        this.playlistMode = mode;
        return this;
    }

    public PlaylistExpander setRepeatMode(RepeatMode mode) {
        this.repeatMode = mode;
        return this;
    }

    /**
     * The screen that owns the list; with the folder it makes the list's identity.
     */
    public PlaylistExpander setActivityClassName(String activityClassName) {
        this.activityClassName = activityClassName;
        return this;
    }

    /**
     * The items the expanded list starts with; the expanded entries follow them.
     */
    public PlaylistExpander withItems(List<AudioItem> items) {
        if (items != null) {
            this.items.addAll(items);
        }
        return this;
    }

    public PlaylistExpander withTitle(String title) {
        this.title = title;
        return this;
    }

    public PlaylistExpander withDescription(String description) {
        this.description = description;
        return this;
    }

    public PlaylistExpander withImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    /**
     * The entries that build() adds: a plain entry as an item of its type, a playlist entry
     * (.pls or .m3u at its URL) as one stream item for each of its entries.
     */
    public PlaylistExpander expand(String[] files, String[] titles, String[] descriptions,
                                   String[] trackTypes) {
        this.files = files;
        this.titles = titles;
        this.descriptions = descriptions;
        this.trackTypes = trackTypes;
        return this;
    }

    /**
     * Returns the playlist, or null when an array could not be read, a playlist entry could not
     * be fetched, or the work was cancelled.
     */
    public Playlist build() {
        running = true;
        starting = false;
        try {
            if (tracksUnreadable) {
                return null;
            }
            List<AudioItem> all = new ArrayList<AudioItem>(items);
            if (files != null) {
                int n = Math.min(Math.min(files.length, titles.length),
                    Math.min(descriptions.length, trackTypes.length));
                for (int i = 0; i < n && !cancelled; i++) {
                    TrackType type = TrackType.parse(trackTypes[i]);
                    if (type == TrackType.PLAYLIST) {
                        all.addAll(fetchEntries(files[i], titles[i], descriptions[i]));
                    } else {
                        all.add(new AudioItem(files[i], titles[i], descriptions[i], type, null, null, null));
                    }
                }
            }
            if (cancelled) {
                return null;
            }
            Playlist playlist = new Playlist(activityClassName, folder, name, title, description, imageUrl, all);
            playlist.setRepeatMode(repeatMode);
            playlist.setPlaylistMode(playlistMode);
            return playlist;
        } catch (IOException e) {
            if (!cancelled) {
                e.printStackTrace();
            }
            return null;
        } finally {
            running = false;
        }
    }

    /**
     * Fetches a .pls or .m3u and returns its entries as stream items. An entry without a title
     * takes the playlist entry's; each takes its description.
     */
    private List<AudioItem> fetchEntries(String url, String entryTitle, String entryDescription)
        throws IOException {
        URL base = new URL(url);
        HttpURLConnection c = (HttpURLConnection) base.openConnection();
        connection = c;
        List<String> lines = new ArrayList<String>();
        try {
            if (cancelled) {
                throw new IOException("cancelled");
            }
            c.setConnectTimeout(TIMEOUT_MILLIS);
            c.setReadTimeout(TIMEOUT_MILLIS);
            int code = c.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException(url + ": HTTP " + code);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.trim().length() > 0) {
                        lines.add(line.trim());
                    }
                }
            } finally {
                reader.close();
            }
        } finally {
            connection = null;
            c.disconnect();
        }
        // uri and title of each entry, in order
        List<String[]> entries = new ArrayList<String[]>();
        if (!lines.isEmpty() && lines.get(0).equalsIgnoreCase("[playlist]")) {
            Map<Integer, String[]> numbered = new TreeMap<Integer, String[]>();
            for (String line : lines) {
                int eq = line.indexOf('=');
                String key = eq > 0 ? line.substring(0, eq).toLowerCase(Locale.US) : "";
                boolean isFile = key.matches("file\\d+");
                if (isFile || key.matches("title\\d+")) {
                    Integer number = Integer.valueOf(key.substring(isFile ? 4 : 5));
                    String[] entry = numbered.get(number);
                    if (entry == null) {
                        entry = new String[2];
                        numbered.put(number, entry);
                    }
                    entry[isFile ? 0 : 1] = line.substring(eq + 1).trim();
                }
            }
            for (String[] entry : numbered.values()) {
                if (entry[0] != null) {
                    entries.add(entry);
                }
            }
        } else {
            String pendingTitle = null;
            for (String line : lines) {
                if (line.startsWith("#EXTINF:")) {
                    int comma = line.indexOf(',');
                    pendingTitle = comma >= 0 ? line.substring(comma + 1).trim() : null;
                } else if (!line.startsWith("#")) {
                    entries.add(new String[] {line, pendingTitle});
                    pendingTitle = null;
                }
            }
        }
        List<AudioItem> result = new ArrayList<AudioItem>();
        for (String[] entry : entries) {
            String entryUri = new URL(base, entry[0]).toString();
            String itemTitle = entry[1] != null && entry[1].length() > 0 ? entry[1] : entryTitle;
            result.add(new AudioItem(entryUri, itemTitle, entryDescription, TrackType.STREAM, null, null, null));
        }
        return result;
    }

    /**
     * Stops build(): it returns null. Safe from any thread; an open fetch is disconnected.
     */
    public void cancel() {
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** True while build() works. */
    public boolean isRunning() {
        return running;
    }

    /** True from construction until build() begins. */
    public boolean isStarting() {
        return starting;
    }
}
