/*
 * Handles playlist requests as background work through an IntentService, where each LOAD, EXPAND,
 * SAVE or CANCEL intent selects one branch of onHandleIntent. Loading goes through a
 * PlaylistFileStore and an age limit, expansion through a PlaylistExpander fed by four
 * string-array resources, and saving through a fresh store that wraps the current playlist. The
 * result of a successful load or expansion goes into a static field that later EXPAND and SAVE
 * requests read, so those requests report an error status while it is null. Every step writes a
 * PlaylistStatus to this class's private preferences file and sends a broadcast with the outcome.
 * CANCEL is acted on in onStartCommand, which sets flags that the worker thread checks between
 * steps.
 */
package com.weldenia.saadlmjarred2016;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio91946_PlaylistManager extends IntentService {
    /**
     * Current store for a load or save, held in a field so that a CANCEL on the main thread can
     * mark it cancelled while the worker thread is using it; volatile makes the reference visible
     * across threads.
     */
    private volatile PlaylistFileStore store;
    /**
     * Expander from the most recent EXPAND; it is only replaced by another EXPAND, so LOAD checks
     * can see it after its request has ended.
     */
    private volatile PlaylistExpander expander;
    /**
     * Set only in onStartCommand on CANCEL and not reset anywhere in this class, so it stays true
     * for this instance from then on.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status; broadcasts read it, and setStatus keeps the persisted
     * copy in step.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Shared by all instances in the process and kept after the service stops; the static getter
     * and setter give other code in the package the same playlist.
     */
    private static Playlist currentPlaylist;

    public Audio91946_PlaylistManager() {
        super("Audio91946_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns null unless the file exists, is not stale and is within allowedStaleness. Status
     * ends as FRESH, STALE, NOT_FOUND or ERROR_LOADING, or stays as it was when the store reports
     * itself cancelled or in error.
     */
    private Playlist loadPlaylist(String filename, long allowedStaleness) {
        long now;
        Playlist playlist = null;

        store = new PlaylistFileStore();

        if (store != null) {
            try {
                // Now is read before load runs, so the time taken to read the file is not added to
                // its age.
                now = System.currentTimeMillis();
                store.load(this, filename);
                if (!store.isCancelled() && !store.hasError()) {
                    long age = now - store.timestamp;
                    // When the limit is zero or less, the age check is skipped and any file that
                    // loaded without error is read.
                    if (allowedStaleness > 0) {
                        // A negative age means a timestamp in the future and counts as stale.
                        // With the default limit of 86400000 ms, a file written 25 hours ago has
                        // age 90000000 and is rejected.
                        if (age < 0 || age > allowedStaleness) {
                            setStatus(PlaylistStatus.STALE);
                        } else {
                            playlist = store.readPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                        }
                    } else {
                        playlist = store.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // Must come before the IOException catch because FileNotFoundException is its
                // subclass; if both were handled together, a missing file would turn into
                // ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the status persisted under STATUS, so callers can ask without a running service. It
     * returns UNKNOWN when nothing is stored yet, and valueOf throws IllegalArgumentException if
     * the stored text is not a PlaylistStatus constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus newStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sp =
                context.getSharedPreferences("com.weldenia.saadlmjarred2016.Audio91946.PlaylistManager", MODE_PRIVATE);
        if (sp != null) {
            if (sp.contains("STATUS"))
                newStatus = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return newStatus;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String filename){
        // A SAVE sent while no playlist is current gives a null playlist here; a null or empty
        // filename is refused before any store is made.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            // ERROR_SAVING was set just above, so the broadcast carries it; a null filename is not
            // added.
            broadcastError(filename, null);
        } else {
            // Repeated because an EXPAND that saves arrives here with status EXPANDED.
            setStatus(PlaylistStatus.SAVING);

            // Replacing the field with a store that wraps this playlist lets a CANCEL during the
            // save reach the right store.
            store = new PlaylistFileStore(playlist);

            if (store != null) {
                try {
                    store.save(this, filename);
                    // Reached only if save returned without throwing; any IOException skips to
                    // ERROR_SAVING.
                    setStatus(PlaylistStatus.SAVED);
                    Intent intent = new Intent();
                    intent.setAction("com.weldenia.saadlmjarred2016.Audio91946.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(intent);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Stores the status in the field and its name in preferences. commit writes before returning,
     * so the value is persisted before any broadcast that follows it.
     */
    private void setStatus(PlaylistStatus newVal) {
        status = newVal;
        SharedPreferences sp =
                getSharedPreferences("com.weldenia.saadlmjarred2016.Audio91946.PlaylistManager", MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor e = sp.edit();
            if (e != null) {
                e.putString("STATUS", newVal.name());
                e.commit();
            }
        }
    }

    /**
     * Call only after setStatus, since the broadcast takes the current status name; null filename
     * and id are omitted.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.weldenia.saadlmjarred2016.Audio91946.PlaylistManager.broadcast.ERROR");
        // A receiver's intent filter must include every category on the broadcast, so listeners
        // need the default category in their filters.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
            intent.putExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null)
            intent.putExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(intent);
    }

    /**
     * Like the two checks below, this reads the persisted status, not the field, so it reflects
     * the last status written by any instance; after an EXPANDED or SAVED outcome all three return
     * false.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // With status SAVING the store is not touched, so stopping the service does not mark a
        // running save cancelled; in any other status a store that is loading or saving is marked
        // cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (store != null && (store.isLoading() || store.isSaving()))
                store.state = FileStoreState.CANCELLED;
        }
        // A starting or running expander is cancelled so the worker's check after expansion can
        // report CANCELLED_EXPANDING.
        if (expander != null && (expander.isRunning() || expander.isStarting())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.weldenia.saadlmjarred2016.Audio91946.PlaylistManager.action.LOAD".equals(action)) {
                // Written before the file is opened, so isLoadingOrExpanding is true for the whole
                // load.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.FILENAME");
                // Default limit of 86400000 ms, 24 hours, when the extra is absent.
                long allowedStaleness =
                        intent.getLongExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                86400000L);

                // A missing or empty filename skips loading and ends with ERROR_LOADING.
                if (filename != null && !"".equals(filename)) {

                    Playlist playlist = loadPlaylist(filename, allowedStaleness);
                    // A cancelled store is reported as CANCELLED_LOADING; a missing file is
                    // NOT_FOUND and gives PLAYLIST_NOT_LOADED. A cancelled expander left over from
                    // an earlier EXPAND also counts.
                    if (cancelled || store != null && store.isCancelled() ||
                            expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist == null) {
                            Intent notLoadedIntent = new Intent();
                            notLoadedIntent.setAction("com.weldenia.saadlmjarred2016.Audio91946.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status sent explains the null result: STALE, NOT_FOUND or
                            // ERROR_LOADING, or still LOADING when the store reported an error
                            // without throwing.
                            notLoadedIntent.putExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.STATUS", status.name());
                            notLoadedIntent.putExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(notLoadedIntent);
                        } else {
                // Broadcast playlist successfully loaded.
                            if (playlist != null) {
                                Intent loadedIntent = new Intent();
                                loadedIntent.setAction("com.weldenia.saadlmjarred2016.Audio91946.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // Set before the broadcast so a receiver calling
                                // getCurrentPlaylist gets the playlist just loaded.
                                setCurrentPlaylist(playlist);

                                loadedIntent.putExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(loadedIntent);
                            }
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.weldenia.saadlmjarred2016.Audio91946.PlaylistManager.action.EXPAND".equals(action)) {
        // Update the state accordingly.
                setStatus(PlaylistStatus.EXPANDING);
                // With no current playlist the request ends at once with ERROR_EXPANDING and an
                // error broadcast without a playlist id.
                Playlist currentPlaylist = Audio91946_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist != null) {
                    String playlistId = currentPlaylist.getId();

        // Retrieve extras from intent that guide the expansion process.
                    int resIdOfFiles =
                            intent.getIntExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.FILES_RES_ID", 0);
                    int resIdOfTitles =
                            intent.getIntExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int resIdOfDescriptions =
                            intent.getIntExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int resIdOfTrackTypes =
                            intent.getIntExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    String filename =
                            intent.getStringExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.FILENAME");

                    // Only an empty filename disables saving. For a null filename "".equals(null)
                    // is false, so the flag is still read; if it is true, savePlaylist later
                    // reports ERROR_SAVING for the missing name.
                    boolean saveAfterExpanding =
                            !"".equals(filename)
                                ?
                                intent.getBooleanExtra(
                                    "com.weldenia.saadlmjarred2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)
                                :
                            false;

        // Let's get down to some work – unless we've been interrupted.
                    Playlist playlist;
                    // A cancel that arrived before this request began ends it before an expander
                    // is created.
                    if (cancelled) {
            // We were interrupted, inform any listening activity.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        playlist = null;
                    } else {
            // We're not yet interrupted. If the current playlist is not null…
                        if (currentPlaylist != null) {
            // …get a reference to our app's resources…
                            Resources r = getResources();
                            if (r != null) {
            // …instantiate the playlist expander…
                                expander = new PlaylistExpander(currentPlaylist.getId(),
                                        currentPlaylist.getName()
                                );
                                if (expander != null) {
            // …get the expansion data…
                                    String[] files = r.getStringArray(resIdOfFiles);
                                    String[] titles = r.getStringArray(resIdOfTitles);
                                    String[] descriptions = r.getStringArray(resIdOfDescriptions);
                                    String[] trackTypes = r.getStringArray(resIdOfTrackTypes);
            // …and then carry out the expansion based on this data.
                                    playlist = expander.withItems(currentPlaylist.getItems())
                                            .withTitle(currentPlaylist.getTitle())
                                            .withDescription(currentPlaylist.getDescription())
                                            .withImageUrl(currentPlaylist.getImageUrl())
                                            .expand(files, titles, descriptions, trackTypes)
                                            .build();
                                } else {
                                    playlist = null;
                                }
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    }
                    // The expander's cancel is checked before the result, so an expansion
                    // cancelled midway reports CANCELLED_EXPANDING and its playlist is discarded,
                    // leaving the static playlist unchanged.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {

                        setStatus(PlaylistStatus.EXPANDED);

            // Broadcast playlist successfully expanded.
                        if (playlist != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(
                                    "com.weldenia.saadlmjarred2016.Audio91946.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                            );
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Stored before broadcasting, so a later SAVE or EXPAND works on the
                            // expanded playlist.
                            setCurrentPlaylist(playlist);

                            expandedIntent.putExtra("com.weldenia.saadlmjarred2016.PlaylistManager.extra.PLAYLIST_ID",
                                    playlist.getId());
                            sendBroadcast(expandedIntent);
                        }

                        // Runs after the EXPANDED broadcast on the same thread, so listeners hear
                        // PLAYLIST_EXPANDED before PLAYLIST_SAVED or the save error.
                        if (saveAfterExpanding)
                            savePlaylist(playlist, filename);

                    } else if (!cancelled) {
                        // A cancel seen before expanding was reported above.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);

                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.weldenia.saadlmjarred2016.Audio91946.PlaylistManager.action.SAVE".equals(action)) {

                // savePlaylist sets SAVING again once its checks pass, or ERROR_SAVING if they
                // fail.
                setStatus(PlaylistStatus.SAVING);

                String filename = intent.getStringExtra(
                        "com.weldenia.saadlmjarred2016.PlaylistManager.extra.FILENAME");
                // Uses the playlist current when this intent is dequeued, which may come from a
                // LOAD or EXPAND queued earlier.
                savePlaylist(getCurrentPlaylist(), filename);

            } else if ("com.weldenia.saadlmjarred2016.Audio91946.PlaylistManager.action.CANCEL".equals(action)) {

        // Do nothing here; this is handled by onStartCommand(intent, flags, startId)

            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            String action = intent.getAction();
            // Handled here because onStartCommand runs on the main thread as each request arrives,
            // while onHandleIntent would reach this intent only after the current one ends.
            if ("com.weldenia.saadlmjarred2016.Audio91946.PlaylistManager.action.CANCEL".equals(action)) {
                // volatile, so the worker thread sees the cancel at its next check of the flag.
                cancelled = true;
                if (store != null)
                    store.state = FileStoreState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                // Requests that the service stop; onDestroy then cancels any store or expander
                // still working.
                stopSelf();
            }

        }

        // The CANCEL intent is still queued by the superclass like any other, and onHandleIntent
        // does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
