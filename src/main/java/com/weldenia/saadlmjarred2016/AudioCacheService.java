/*
 * Keeps a map from audio URIs to local cache entries, hands downloads and saves and loads of that
 * map to other services, and turns their results into its own broadcasts. Callers use the
 * CacheStore methods, which delegate to the current map and fall back to false, empty strings,
 * CacheState.NONE or an empty item once onDestroy has cleared it. Downloads go to FileDownloader
 * as intents, and its DOWNLOADING, DOWNLOADED, CANCELLED and ERROR broadcasts come back through
 * FileDownloaderReceiver, which updates the entry and rebroadcasts. Saves and loads run through
 * AudioCacheSaver and AudioCacheLoader, with savingFile, loadingFile and pendingLoad ordering them
 * so that a different file is loaded only after the save of the current one has ended.
 */
package com.weldenia.saadlmjarred2016;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements CacheStore {

    /**
     * Each receiver is null while unregistered; onCreate registers only null ones, so a repeated
     * onCreate cannot register twice, and onDestroy sets them back to null.
     */
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;

    /**
     * Name of the file the current map came from, set only when a LOADED result is accepted; while
     * empty, requestLoad loads straight away instead of saving first.
     */
    String cacheFileName = "";
    /**
     * File to load once the running save ends; empty means nothing is waiting.
     */
    String pendingLoad = "";
    /**
     * Name of the save in flight; saveCache skips a request for this same name, and the saver
     * receiver ignores results for any other name.
     */
    String savingFile;
    /**
     * Name of the load in flight, used like savingFile: loadCache skips a repeat and the loader
     * receiver ignores results for other names.
     */
    String loadingFile;
    /**
     * Set and cleared together with savingFile and loadingFile.
     */
    boolean saving;
    boolean loading;

    /**
     * The live map; replaced by the map carried in a LOADED broadcast and set to null in
     * onDestroy, which is why each delegate below checks for null.
     */
    CacheStore cache = new AudioCacheMap();
    CacheListener listener;

    private final Handler handler = new Handler();

    /**
     * Like the other CacheStore methods below, this only forwards to the map and answers a
     * fallback once the map is gone.
     */
    @Override
    public final boolean containsItem(String uri) {
        return cache != null ? cache.containsItem(uri) : false;
    }

    @Override
    public final boolean isCached(String uri) {
        return cache != null ? cache.isCached(uri) : false;
    }

    /**
     * Returns true when the uri is cached, even when nothing else happens, e.g. a cached entry
     * whose path is empty; returns false for a null or empty uri, no map, no storage or an
     * uncached entry. When the file is on disk its removal is left to a FileCheckTask wrapping a
     * DeleteTask for this uri and path, run with the path as its argument.
     */
    public final boolean deleteItem(String uri) {
        boolean result = false;
        if (cache != null && uri != null && uri.length() > 0 && CachePreferences.isStorageAvailable()) {
            if (cache.isCached(uri)) {
                String path = cache.getPath(uri);
                if (path != null && path.length() > 0) {
                    File file = new File(path);
                    if (file.exists()) {
                        new FileCheckTask(new DeleteTask(this, uri, path)).execute(new String[]{path});
                    } else {
                        // The file is already gone, so the entry is only reset to incomplete and
                        // READY; no DELETED broadcast is sent from this branch.
                        cache.setComplete(uri, false);
                        cache.setState(uri, CacheState.READY);
                    }
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Only an entry in the DOWNLOADING state causes a cancel request; QUEUED and all other states
     * leave the download alone.
     */
    public final void cancelDownload(String uri) {
        if (cache != null && uri != null && uri.length() > 0) {
            CacheState status = cache.getStatus(uri);
            if (status != CacheState.QUEUED && status == CacheState.DOWNLOADING) {
                // Explicit intent to FileDownloader naming the download by its FROM_URI; if the
                // downloader answers with CANCELLED, FileDownloaderReceiver marks the entry
                // CANCELLED.
                Intent cancel = new Intent("com.weldenia.saadlmjarred2016.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                cancel.putExtra("com.weldenia.saadlmjarred2016.extra.FROM_URI", uri);
                startService(cancel);
            }
        }
    }

    /**
     * Returns true either when a cached file already exists (overwrite false) or when a download
     * has been queued, and false only for a null or empty uri, no map, or no storage. Example:
     * overwrite false, entry cached but its file removed from disk, so the first branch leaves
     * result false and a fresh download is queued to a newly created path.
     */
    public final boolean requestDownload(String uri, boolean overwrite, boolean autoplay) {
        boolean result = false;
        if (cache != null && uri != null && uri.length() > 0) {
            if (!overwrite && cache.isCached(uri)) {
                String path = cache.getPath(uri);
                File file = new File(path);
                if (file.exists()) {
                    // The entry is marked READY and callers are told through ALREADY_IN_CACHE,
                    // carrying the same uri, path and autoplay extras a DOWNLOADED broadcast
                    // would.
                    cache.setState(uri, CacheState.READY);
                    Intent intent = new Intent();
                    intent.setAction("com.weldenia.saadlmjarred2016.AudioCache.broadcast.ALREADY_IN_CACHE");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.weldenia.saadlmjarred2016.extra.FROM_URI", uri);
                    intent.putExtra("com.weldenia.saadlmjarred2016.extra.TO_PATH", path);
                    intent.putExtra("com.weldenia.saadlmjarred2016.extra.AUTOPLAY", autoplay);
                    sendBroadcast(intent);
                    result = true;
                }
            }
            if (!result) {
                if (CachePreferences.isStorageAvailable()) {
                    // QUEUED is set before the downloader starts, so getStatus shows the queued
                    // state and cancelDownload ignores the entry until DOWNLOADING arrives.
                    cache.setState(uri, CacheState.QUEUED);
                    File dir = new File(cache.getDirectory());
                    // mkdirs leaves an existing directory as it is, so this runs on every request.
                    dir.mkdirs();
                    // A new path is created and stored on each download, replacing any path the
                    // entry had before.
                    String filePath = cache.createPath(uri);
                    cache.setPath(uri, filePath);
                    Intent intent = new Intent(this, FileDownloader.class);
                    intent.putExtra("com.weldenia.saadlmjarred2016.extra.FROM_URI", uri);
                    intent.putExtra("com.weldenia.saadlmjarred2016.extra.TO_PATH", cache.getPath(uri));
                    intent.putExtra("com.weldenia.saadlmjarred2016.extra.ACCEPT_HEADER", "audio/*");
                    intent.putExtra("com.weldenia.saadlmjarred2016.extra.AUTOPLAY", autoplay);
                    // The downloader is always sent OVERWRITE false; the overwrite argument only
                    // decides whether the cache check above is skipped.
                    intent.putExtra("com.weldenia.saadlmjarred2016.extra.OVERWRITE", false);
                    ArrayList<String> unacceptableTypes = new ArrayList<String>();
                    unacceptableTypes.add("text/html");
                    intent.putStringArrayListExtra("com.weldenia.saadlmjarred2016.extra.UNACCEPTABLE_MIME_TYPES", unacceptableTypes);
                    startService(intent);
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Returns CacheItem.empty() instead of null once the map is gone.
     */
    @Override
    public final CacheItem getItem(String uri) {
        return cache != null ? cache.getItem(uri) : CacheItem.empty();
    }

    @Override
    public final void setComplete(String uri, boolean complete) {
        if (cache != null) {
            cache.setComplete(uri, complete);
        }
    }

    @Override
    public final void setState(String uri, CacheState state) {
        if (cache != null) {
            cache.setState(uri, state);
        }
    }

    /**
     * Returns CacheState.NONE once the map is gone, so callers can compare states without a null
     * check.
     */
    @Override
    public final CacheState getStatus(String uri) {
        return cache != null ? cache.getStatus(uri) : CacheState.NONE;
    }

    @Override
    public final void setPath(String uri, String path) {
        if (cache != null) {
            cache.setPath(uri, path);
        }
    }

    /**
     * Returns an empty string once the map is gone, never null from this fallback.
     */
    @Override
    public final String getPath(String uri) {
        return cache != null ? cache.getPath(uri) : "";
    }

    @Override
    public final String getDirectory() {
        return cache != null ? cache.getDirectory() : "";
    }

    @Override
    public final String getFileName(String uri) {
        return cache != null ? cache.getFileName(uri) : "";
    }

    @Override
    public final String createPath(String src) {
        return cache != null ? cache.createPath(src) : "";
    }

    @Override
    public final void setSize(String uri, int size) {
        if (cache != null) {
            cache.setSize(uri, size);
        }
    }

    @Override
    public final void setSizeAndState(String uri, int size, CacheState state) {
        if (cache != null) {
            cache.setSizeAndState(uri, size, state);
        }
    }

    /**
     * Stores the listener on the service only; the map keeps its own ServiceListener or
     * MapListener.
     */
    @Override
    public final void setListener(CacheListener listener) {
        this.listener = listener;
    }

    /**
     * Three cases: with no file loaded, the file is loaded at once; with a different file loaded,
     * e.g. cacheFileName "a.dat" and a request for "b.dat", pendingLoad becomes "b.dat" and
     * "a.dat" is saved, and the saver receiver starts the load when SAVED, CANCELLED or ERROR
     * arrives for "a.dat"; with the same file, any pending load is dropped and nothing is
     * reloaded. A null or empty name is ignored.
     */
    public final void requestLoad(String fileName) {
        if (fileName != null && fileName.length() > 0) {
            if (cacheFileName == null || cacheFileName.length() == 0) {
                loadCache(fileName);
            } else {
                // save the current cache first; the pending load starts once saving ends
                if (!fileName.equals(cacheFileName)) {
                    pendingLoad = fileName;
                    saveCache(cacheFileName);
                } else {
                    pendingLoad = "";
                }
            }
        }
    }

    /**
     * Skips an empty name, a missing map, or a repeat of the save already running. The map itself
     * is put in the intent through a cast, so cache must be an AudioCacheMap here. Starting a save
     * under another name replaces savingFile, so results of the earlier save no longer match and
     * are ignored.
     */
    private void saveCache(String fileName) {
        if (fileName != null && fileName.length() > 0 && cache != null && !fileName.equals(savingFile)) {
            Intent saveCache = new Intent(this, AudioCacheSaver.class);
            saveCache.putExtra("com.weldenia.saadlmjarred2016.extra.AUDIO_CACHE", (AudioCacheMap) cache);
            saveCache.putExtra("com.weldenia.saadlmjarred2016.extra.FILENAME", fileName);
            // Recorded before startService so the result broadcast can be matched against
            // savingFile.
            saving = true;
            savingFile = fileName;
            startService(saveCache);
        }
    }

    /**
     * Package-private so the saver receiver can start a pending load. Guards match saveCache. The
     * map is not replaced here; that happens only when a LOADED result for loadingFile arrives.
     */
    final void loadCache(String fileName) {
        if (fileName != null && fileName.length() > 0 && cache != null && !fileName.equals(loadingFile)) {
            Intent loadCache = new Intent(this, AudioCacheLoader.class);
            loadCache.putExtra("com.weldenia.saadlmjarred2016.extra.FILENAME", fileName);
            loading = true;
            loadingFile = fileName;
            startService(loadCache);
            // Clearing pendingLoad here keeps the saver receiver from starting this same load
            // again later.
            if (fileName.equals(pendingLoad)) {
                pendingLoad = "";
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new ServiceBinder wrapping this service.
        return new ServiceBinder(this);
    }

    @Override
    public void onCreate() {
        // start from a fresh map when there is none or only the shared default one
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap();
        }
        // A fresh map gets a ServiceListener; a loaded map is given a MapListener by the loader
        // receiver instead.
        cache.setListener(new ServiceListener(this));

        IntentFilter filter;
        if (this.downloaderReceiver == null) {
            filter = new IntentFilter("com.weldenia.saadlmjarred2016.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.weldenia.saadlmjarred2016.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.weldenia.saadlmjarred2016.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.weldenia.saadlmjarred2016.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerPrivateReceiver(downloaderReceiver, filter);
            }
        }
        if (this.saverReceiver == null) {
            filter = new IntentFilter("com.weldenia.saadlmjarred2016.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.weldenia.saadlmjarred2016.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.weldenia.saadlmjarred2016.AudioCacheSaver.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            saverReceiver = new AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerPrivateReceiver(saverReceiver, filter);
                // Save and load state is reset when the receivers are registered, so no earlier
                // file name can match a new result.
                saving = false;
                savingFile = "";
            }
        }
        if (this.loaderReceiver == null) {
            filter = new IntentFilter("com.weldenia.saadlmjarred2016.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.weldenia.saadlmjarred2016.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.weldenia.saadlmjarred2016.AudioCacheLoader.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerPrivateReceiver(loaderReceiver, filter);
                loading = false;
                loadingFile = "";
            }
        }
    }

    /**
     * On API 33 and up the receiver is registered as not exported, so broadcasts from other apps
     * are not delivered to it; older versions use the overload without flags.
     */
    private void registerPrivateReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(receiver, filter);
        }
    }

    /**
     * Unregisters the receivers and clears the in-flight state, then saves the map and drops it,
     * after which every delegate returns its fallback.
     */
    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            this.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            this.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFile = "";
        }
        if (loaderReceiver != null) {
            this.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFile = "";
        }
        // savingFile was cleared just above, so this last save is not skipped as a repeat; nothing
        // is saved if no file was ever loaded, and with the saver receiver gone its result is not
        // seen here.
        saveCache(cacheFileName);
        if (cache != null) {
            // Detached before the map is dropped so the map no longer calls back into this
            // service.
            cache.setListener(null);
        }
        cache = null;
    }

    /**
     * Dispatches on the action: START and SET_ITEM do nothing, SAVE_CACHE and LOAD_CACHE fall back
     * to a default file name when FILENAME is missing or empty, DOWNLOAD and DELETE forward their
     * extras. START_NOT_STICKY means the system does not restart the service after killing it to
     * redeliver work.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (action.equals("com.weldenia.saadlmjarred2016.AudioCache.action.START")) {
        } else if (action.equals("com.weldenia.saadlmjarred2016.AudioCache.action.SAVE_CACHE")) {
            String fileName = intent.getStringExtra("com.weldenia.saadlmjarred2016.extra.FILENAME");
            if (fileName == null || fileName.length() == 0) {
                fileName = "com.weldenia.saadlmjarred2016_cache.dat";
            }
            saveCache(fileName);
        } else if (action.equals("com.weldenia.saadlmjarred2016.AudioCache.action.LOAD_CACHE")) {
            String fileName = intent.getStringExtra("com.weldenia.saadlmjarred2016.extra.FILENAME");
            if (fileName == null || fileName.length() == 0) {
                fileName = "com.weldenia.saadlmjarred2016_cache.dat";
            }
            loadCache(fileName);
        } else if (action.equals("com.weldenia.saadlmjarred2016.AudioCache.action.SET_ITEM")) {
        } else if (action.equals("com.weldenia.saadlmjarred2016.AudioCache.action.DOWNLOAD")) {
            // A missing OVERWRITE or AUTOPLAY extra reads as false; a missing FROM_URI makes
            // requestDownload return false.
            requestDownload(intent.getStringExtra("com.weldenia.saadlmjarred2016.extra.FROM_URI"),
                    intent.getBooleanExtra("com.weldenia.saadlmjarred2016.extra.OVERWRITE", false),
                    intent.getBooleanExtra("com.weldenia.saadlmjarred2016.extra.AUTOPLAY", false));
        } else if (action.equals("com.weldenia.saadlmjarred2016.AudioCache.action.DELETE")) {
            deleteItem(intent.getStringExtra("com.weldenia.saadlmjarred2016.extra.FROM_URI"));
        }
        return Service.START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind instead of onBind when clients bind
        // again.
        return true;
    }

    /**
     * The broadcast helpers are package-private so the nested receivers can call them; each sends
     * an implicit intent with the default category.
     */
    final void broadcastDownloading(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.weldenia.saadlmjarred2016.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.weldenia.saadlmjarred2016.extra.FROM_URI", fromUri);
        intent.putExtra("com.weldenia.saadlmjarred2016.extra.TO_PATH", toPath);
        sendBroadcast(intent);
    }

    final void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {
        Intent intent = new Intent();
        intent.setAction("com.weldenia.saadlmjarred2016.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.weldenia.saadlmjarred2016.extra.FROM_URI", fromUri);
        intent.putExtra("com.weldenia.saadlmjarred2016.extra.TO_PATH", toPath);
        intent.putExtra("com.weldenia.saadlmjarred2016.extra.AUTOPLAY", autoplay);
        sendBroadcast(intent);
    }

    final void broadcastLoaded(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.weldenia.saadlmjarred2016.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.weldenia.saadlmjarred2016.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    final void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.weldenia.saadlmjarred2016.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.weldenia.saadlmjarred2016.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    final void broadcastDeleted(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.weldenia.saadlmjarred2016.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.weldenia.saadlmjarred2016.extra.FROM_URI", fromUri);
        intent.putExtra("com.weldenia.saadlmjarred2016.extra.TO_PATH", toPath);
        sendBroadcast(intent);
    }

    /**
     * The argument goes into the FILE extra; no ERROR_MESSAGE extra is set.
     */
    final void broadcastErrorFile(String file) {
        Intent intent = new Intent();
        intent.setAction("com.weldenia.saadlmjarred2016.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.weldenia.saadlmjarred2016.extra.FILE", file);
        sendBroadcast(intent);
    }

    final void broadcastErrorMessage(String file, String message) {
        Intent intent = new Intent();
        intent.setAction("com.weldenia.saadlmjarred2016.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.weldenia.saadlmjarred2016.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.weldenia.saadlmjarred2016.extra.FILE", file);
        sendBroadcast(intent);
    }

    /**
     * FILE is set to an empty string so listeners of ERROR always find that extra.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.weldenia.saadlmjarred2016.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.weldenia.saadlmjarred2016.extra.FILE", "");
        sendBroadcast(intent);
    }

    final void broadcastCancelled(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.weldenia.saadlmjarred2016.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.weldenia.saadlmjarred2016.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    /**
     * The state is sent as its enum constant name string rather than as the enum value.
     */
    final void broadcastStatus(String file, CacheState state) {
        Intent intent = new Intent();
        intent.setAction("com.weldenia.saadlmjarred2016.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.weldenia.saadlmjarred2016.extra.STATUS", state.name());
        intent.putExtra("com.weldenia.saadlmjarred2016.extra.FILE", file);
        sendBroadcast(intent);
    }

    /**
     * Every action is applied only when the uri is still in the map, so broadcasts for entries
     * that are not in the map are dropped. The actions are compared against a single action
     * string, so at most one branch runs per broadcast.
     */
    public static class FileDownloaderReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public FileDownloaderReceiver(
                AudioCacheService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.weldenia.saadlmjarred2016.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("com.weldenia.saadlmjarred2016.extra.FROM_URI");

                if (fromUri != null && fromUri.length() > 0 && this.service.cache.containsItem(fromUri)) {
                    String toPath = intent.getStringExtra("com.weldenia.saadlmjarred2016.extra.TO_PATH");
                    this.service.cache.setState(fromUri, CacheState.DOWNLOADING);
                    this.service.broadcastDownloading(fromUri, toPath);
                }
            }

            if ("com.weldenia.saadlmjarred2016.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String fromUri = intent.getStringExtra("com.weldenia.saadlmjarred2016.extra.FROM_URI");

                if (fromUri != null && fromUri.length() > 0 && this.service.cache.containsItem(fromUri)) {
                    String toPath = intent.getStringExtra("com.weldenia.saadlmjarred2016.extra.TO_PATH");
                    // The entry is marked complete before its state changes to DOWNLOADED, and the
                    // autoplay flag that requestDownload sent to the downloader is passed on to
                    // listeners.
                    this.service.cache.setComplete(fromUri, true);
                    this.service.cache.setState(fromUri, CacheState.DOWNLOADED);

                    boolean autoplay = intent.getBooleanExtra("com.weldenia.saadlmjarred2016.extra.AUTOPLAY", false);
                    this.service.broadcastDownloaded(fromUri, toPath, autoplay);
                }
            }
            else if ("com.weldenia.saadlmjarred2016.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.weldenia.saadlmjarred2016.extra.FROM_URI");

                if (fromUri != null && fromUri.length() > 0 && this.service.cache.containsItem(fromUri)) {
                    this.service.cache.setState(fromUri, CacheState.CANCELLED);
                }
            }
            else if ("com.weldenia.saadlmjarred2016.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.weldenia.saadlmjarred2016.extra.FROM_URI");

                if (fromUri != null && fromUri.length() > 0 && this.service.cache.containsItem(fromUri)) {
                    this.service.cache.setState(fromUri, CacheState.ERROR);

                    // A non-empty message is passed on through broadcastErrorFile, otherwise a
                    // bare error with an empty FILE is sent.
                    String errorMessage = intent.getStringExtra("com.weldenia.saadlmjarred2016.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        this.service.broadcastErrorFile(errorMessage);
                    }
                    else {
                        this.service.broadcastError();
                    }
                }
            }
        }
    }

    /**
     * SAVED, CANCELLED and ERROR all close the save the same way and differ only in the broadcast
     * sent: the save state is cleared and any pending load starts. A result whose FILENAME does
     * not equal savingFile is ignored.
     */
    public static class AudioCacheSaverReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public AudioCacheSaverReceiver(AudioCacheService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.weldenia.saadlmjarred2016.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String fileName = intent.getStringExtra("com.weldenia.saadlmjarred2016.extra.FILENAME");

                if (fileName != null && fileName.equals(this.service.savingFile)) {
                    this.service.broadcastSaved(fileName);
                    this.service.saving = false;
                    this.service.savingFile = "";

                    if (this.service.pendingLoad != null && this.service.pendingLoad.length() > 0) {
                        // loadCache clears pendingLoad itself when it starts; the reset after it
                        // also drops the request when loadCache skips it, e.g. when that file is
                        // already loading.
                        this.service.loadCache(this.service.pendingLoad);
                        this.service.pendingLoad = "";
                    }
                }
            }
            else if ("com.weldenia.saadlmjarred2016.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String fileName = intent.getStringExtra("com.weldenia.saadlmjarred2016.extra.FILENAME");

                if (fileName != null && fileName.equals(this.service.savingFile)) {
                    this.service.broadcastCancelled(fileName);
                    this.service.saving = false;
                    this.service.savingFile = "";

                    if (this.service.pendingLoad != null && this.service.pendingLoad.length() > 0) {
                        this.service.loadCache(this.service.pendingLoad);
                        this.service.pendingLoad = "";
                    }
                }
            }
            else if ("com.weldenia.saadlmjarred2016.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String fileName = intent.getStringExtra("com.weldenia.saadlmjarred2016.extra.FILENAME");

                if (fileName != null && fileName.equals(this.service.savingFile)) {
                    this.service.broadcastError();
                    this.service.saving = false;
                    this.service.savingFile = "";

                    if (this.service.pendingLoad != null && this.service.pendingLoad.length() > 0) {
                        this.service.loadCache(this.service.pendingLoad);
                        this.service.pendingLoad = "";
                    }
                }
            }
        }
    }

    /**
     * Only a result whose FILENAME equals loadingFile is used; CANCELLED and ERROR leave the
     * current map and cacheFileName as they were.
     */
    public static class AudioCacheLoaderReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public AudioCacheLoaderReceiver(AudioCacheService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.weldenia.saadlmjarred2016.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.weldenia.saadlmjarred2016.extra.FILENAME");

                if (fileName != null && fileName.equals(this.service.loadingFile)) {
                    // Recording the name makes the next requestLoad for another file save this map
                    // back under it first.
                    this.service.cacheFileName = fileName;
                    // The whole map is replaced by the one carried in the broadcast; the previous
                    // map is dropped without being saved.
                    this.service.cache = (AudioCacheMap) intent.getParcelableExtra("com.weldenia.saadlmjarred2016.extra.AUDIO_CACHE");

                    if (fileName.equals(this.service.pendingLoad)) {
                        this.service.pendingLoad = "";
                    }
                    this.service.cache.setListener(new MapListener(this));
                    this.service.broadcastLoaded(fileName);
                    this.service.loading = false;
                    this.service.loadingFile = "";
                }
            }
            else if ("com.weldenia.saadlmjarred2016.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String fileName = intent.getStringExtra("com.weldenia.saadlmjarred2016.extra.FILENAME");

                if (fileName != null && fileName.equals(this.service.loadingFile)) {
                    this.service.broadcastCancelled(fileName);
                    this.service.loading = false;
                    this.service.loadingFile = "";
                }
            }
            else if ("com.weldenia.saadlmjarred2016.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String fileName = intent.getStringExtra("com.weldenia.saadlmjarred2016.extra.FILENAME");

                if (fileName != null && fileName.equals(this.service.loadingFile)) {
                    this.service.broadcastError();
                    this.service.loading = false;
                    this.service.loadingFile = "";
                }
            }
        }
    }
}
