/*
 * Runs playlist load, expand and save jobs on the IntentService worker thread, one queued intent
 * at a time, and reports each outcome as a broadcast. A load reads a cached file through
 * PlaylistFileStore, drops it when it is older than the allowed age, and otherwise makes it the
 * static currentPlaylist. An expand passes that playlist and four resource string arrays to
 * PlaylistExpander and makes the result current, saving it when asked. A save writes the current
 * playlist to a file. Each step stores a PlaylistStatus in a field and in SharedPreferences, which
 * the static checks read back, while cancel intents act early in onStartCommand.
 */
package com.weldenia.saadlmjarred2016;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that loads the cached playlist file, expands the current playlist
 * with the episode arrays from the resources, saves it, or cancels the running work.
 * <p/>
 * Results are sent as broadcasts: PLAYLIST_LOADED, PLAYLIST_NOT_LOADED,
 * PLAYLIST_EXPANDED, PLAYLIST_SAVED or ERROR (with the status that caused it).
 */
public class Audio91944_PlaylistManager
    extends IntentService {
    /**
     * The store for the current load or save. Each call replaces it with a new one, and
     * onStartCommand and onDestroy mark it cancelled from the main thread while the worker may
     * still be using it.
     */
    private volatile PlaylistFileStore fileStore;

    public Audio91944_PlaylistManager() {
        // IntentService gives its worker thread this name; jobs run there one intent at a time, in
        // the order they arrive.
        super(Audio91944_PlaylistManager.class.getSimpleName());
    }

    // volatile: written from onStartCommand while onHandleIntent runs on the worker thread
    private volatile PlaylistExpander expander;
    /**
     * The last status set by setStatus. broadcastError and the NOT_LOADED broadcast copy its name
     * into EXTRA_STATUS, so it has to be set before either is called.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only ever set to true, by a cancel intent in onStartCommand. Nothing here clears it, so a
     * later load or expand handled by the same service instance reports cancellation.
     */
    private volatile boolean cancelled;
    /**
     * Static, so one playlist is shared by every instance of this service in the process and
     * outlives each of them. Load and expand replace it; expand and save read it.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        // Null until a load or expand succeeds or setCurrentPlaylist is called.
        return currentPlaylist;
    }

    /**
     * Returns the playlist only when the file loads and is young enough. Otherwise it returns null
     * with status NOT_FOUND, STALE or ERROR_LOADING, or with status left at LOADING if the store
     * reports a cancel or an error without throwing.
     */
    private Playlist loadPlaylist(String filename, long maxAgePlaylistMillisecs) {
        Playlist playlist = null;
        fileStore = new PlaylistFileStore();
        if (fileStore != null) {
            try {
                // The time is taken before load, so the age counts from when loading began.
                long now = System.currentTimeMillis();
                fileStore.load(this, filename);
                if (fileStore.isCancelled() || fileStore.hasError()) {
                    // cancelled or failed: return null without changing the status
                    return null;
                }
                // if maxAgePlaylistMillisecs is 0 or negative, skip all staleness checking
                long fileAge = now - fileStore.timestamp;
                // With the default limit of 86,400,000 ms, a file stamped 90,000,000 ms before now
                // is STALE and is never read. A timestamp later than now gives a negative age,
                // which is STALE too.
                if (maxAgePlaylistMillisecs > 0 &&
                    (fileAge < 0 || fileAge > maxAgePlaylistMillisecs)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    // Only files within the age limit are parsed into a playlist.
                    playlist = fileStore.readPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            } catch (FileNotFoundException fnfe) {
                // a missing file is not logged
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                // FileNotFoundException is a subclass of IOException, so its catch must come
                // first. Any other IOException from load or readPlaylist is printed and recorded
                // as ERROR_LOADING.
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the status persisted by setStatus, so it works from any ContextWrapper and reflects
     * the last value written, even after this service instance has stopped. It gives UNKNOWN when
     * nothing has been stored yet.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs =
            context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            // valueOf throws IllegalArgumentException if the stored text is not the name of a
            // PlaylistStatus constant.
            status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Lets other code seed or replace the shared playlist that expand and save operate on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Audio91944_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Rejects a null playlist or a null or empty filename with ERROR_SAVING before any file is
     * touched. On success the status becomes SAVED and PLAYLIST_SAVED carries the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // SAVING is stored before the write, so onDestroy leaves this store running and
        // isSavingOrExpanding reports the save to other components.
        setStatus(PlaylistStatus.SAVING);
        // The new store becomes the shared field, so a cancel from onStartCommand reaches this
        // save.
        fileStore = new PlaylistFileStore(playlist);
        if (fileStore == null) {
            return;
        }
        try {
            fileStore.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_SAVED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(intent);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Sets the field first, then persists the name with commit, which stores the value before
     * returning, so getStatus elsewhere sees it once this call ends.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs =
            getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends ERROR with the current status name. Filename and playlist id are added only when
     * non-null, so receivers must allow for either extra being absent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(intent);
    }

    /**
     * These three checks read the persisted status, not live state, so they report the last status
     * written rather than whether a worker is running at this moment.
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // cancel running file work unless a save is in progress
        if (status != PlaylistStatus.SAVING && fileStore != null && (fileStore.isLoading() || fileStore.isSaving())) {
            // Marks the store cancelled directly through its state field.
            fileStore.state = FileStoreState.CANCELLED;
        }
        // The expander is cancelled only while it is running or starting; a finished one is left
        // alone.
        if (expander != null && (expander.isRunning() || expander.isStarting())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Dispatches on the intent action. A null intent, or an action that matches none of the
     * branches, does nothing.
     */
    @Override
    protected void onHandleIntent(Intent workIntent) {
        if (workIntent != null) {
            final String action = workIntent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the filename is checked, so even a rejected request
                // passes through that status.
                setStatus(PlaylistStatus.LOADING);
                String filename = workIntent.getStringExtra(EXTRA_FILENAME);
                long maxAgePlaylistMillisecs =
                    workIntent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        PLAYLIST_MAX_AGE_MILLISECS);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, maxAgePlaylistMillisecs);
                // Cancellation is checked after the load, so a playlist read before a cancel is
                // discarded rather than made current.
                if (cancelled || (fileStore != null && fileStore.isCancelled()) || (expander != null &&
                    expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                if (playlist != null) {
                    if (playlist != null) {
                        Intent intent = new Intent();
                        intent.setAction(BROADCAST_PLAYLIST_LOADED);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Only a successful load replaces the shared playlist. The broadcast
                        // carries just the filename, so receivers fetch the playlist through
                        // getCurrentPlaylist.
                        Audio91944_PlaylistManager.currentPlaylist = playlist;
                        intent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(intent);
                    }
                } else {
                    // Sent for a missing, stale or unreadable file, or one the store flagged as
                    // failed. EXTRA_STATUS says which, for example STALE.
                    Intent intent = new Intent();
                    intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(EXTRA_STATUS, status.name());
                    intent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(intent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPANDING is stored first, so isExpanding and the combined checks report the job
                // while it runs.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                if (playlist == null || playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                // id of the unexpanded playlist, reported if the expansion is cancelled or fails
                final String id = playlist.getId();
                // A missing resource id extra gives 0, which is still passed to getStringArray
                // below.
                final int filesResId = workIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = workIntent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = workIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = workIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = workIntent.getStringExtra(EXTRA_FILENAME);
                // An empty filename turns off saving, but a null one does not. With the flag set
                // and no filename, savePlaylist reports ERROR_SAVING after the expanded playlist
                // has been broadcast.
                final boolean saveAfterExpanding = !"".equals(filename) &&
                    workIntent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                Playlist playlistExpanded = null;
                // A cancel that arrived before this point skips creating the expander and reading
                // the resource arrays.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.getId());
                } else {
                    if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The new expander goes into the shared field before expanding, so a
                            // cancel from onStartCommand can reach it mid-expansion.
                            expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if (expander != null) {
                                String[] eFiles =
                                    resources.getStringArray(filesResId);
                                String[] eTitles =
                                    resources.getStringArray(titlesResId);
                                String[] eDescriptions =
                                    resources.getStringArray(descriptionsResId);
                                String[] eTrackTypes =
                                    resources.getStringArray(trackTypesResId);
                                // The expander combines the current items, title, description and
                                // image URL with the four arrays; build gives the expanded
                                // playlist. The unexpanded playlist stays current until the
                                // success branch below.
                                playlistExpanded =
                                    expander.withItems(playlist.getItems())
                                        .withTitle(playlist.getTitle())
                                        .withDescription(playlist.getDescription())
                                        .withImageUrl(playlist.getImageUrl())
                                        .expand(eFiles, eTitles, eDescriptions, eTrackTypes)
                                        .build();
                            }
                        }
                    }
                }
                // A cancel seen by the expander wins over a built result, so currentPlaylist keeps
                // the unexpanded playlist and the error carries its id.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, id);
                } else if (playlistExpanded != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    if (playlistExpanded != null) {
                        Intent intent = new Intent();
                        intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The expanded playlist becomes current before the broadcast, so a
                        // receiver calling getCurrentPlaylist gets it.
                        currentPlaylist = playlistExpanded;
                        intent.putExtra(EXTRA_PLAYLIST_ID, playlistExpanded.getId());
                        sendBroadcast(intent);
                    }
                    // The save runs in this same worker call, after the EXPANDED broadcast, and
                    // moves the status on to SAVING and then to SAVED or ERROR_SAVING.
                    if (saveAfterExpanding) {
                        savePlaylist(playlistExpanded, filename);
                    }
                } else if (!cancelled) {
                    // A cancel seen before expanding was reported above.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, id);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is current when this intent is handled, which may be the
                // result of an expand queued earlier.
                Playlist playlist = currentPlaylist;
                String filename = workIntent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel takes effect while an
     * earlier job is still running instead of waiting behind it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
                // The flag catches jobs that have not yet reached the store or expander; marking
                // the store and expander catches jobs already in progress.
                cancelled = true;
                if (fileStore != null) {
                    fileStore.state = FileStoreState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf requests that the service stop, which leads to onDestroy; the cancel
                // intent is still handed on to super.onStartCommand below.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Action names are compared exactly with the intent action in onHandleIntent and
     * onStartCommand.
     */
    private static final String ACTION_LOAD = "com.weldenia.saadlmjarred2016.Audio91944.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.weldenia.saadlmjarred2016.Audio91944.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.weldenia.saadlmjarred2016.Audio91944.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.weldenia.saadlmjarred2016.Audio91944.PlaylistManager.action.CANCEL";
    // By default, don't allow playlists older than 1 days
    static final long PLAYLIST_MAX_AGE_MILLISECS = 1 * (24 * 3600 * 1000);
    /**
     * These extra keys lack the class-specific segment that the action and broadcast names carry,
     * so they match the keys used by the other manager.
     */
    private static final String EXTRA_STATUS = "com.weldenia.saadlmjarred2016.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILENAME = "com.weldenia.saadlmjarred2016.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.weldenia.saadlmjarred2016.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.weldenia.saadlmjarred2016.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.weldenia.saadlmjarred2016.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.weldenia.saadlmjarred2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.weldenia.saadlmjarred2016.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.weldenia.saadlmjarred2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID = "com.weldenia.saadlmjarred2016.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Every broadcast here adds the default category, so a receiver's filter must list that
     * category as well as the action.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.weldenia.saadlmjarred2016.Audio91944.PlaylistManager.broadcast.PLAYLIST_LOADED";

    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.weldenia.saadlmjarred2016.Audio91944.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
        "com.weldenia.saadlmjarred2016.Audio91944.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED =
        "com.weldenia.saadlmjarred2016.Audio91944.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.weldenia.saadlmjarred2016.Audio91944.PlaylistManager.broadcast.ERROR";
    /**
     * Each manager class has its own preferences file, so a status stored by the other manager is
     * not seen by this class's getStatus.
     */
    private static final String PREFERENCES_NAME = 
        "com.weldenia.saadlmjarred2016.Audio91944.PlaylistManager";
    /**
     * The key under which setStatus stores the status name and getStatus reads it back.
     */
    private static final String PREF_STATUS = "STATUS";
}
