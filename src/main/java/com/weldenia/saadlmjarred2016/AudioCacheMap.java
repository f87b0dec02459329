package com.weldenia.saadlmjarred2016;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cache map: track URI to CacheItem, with the cache folder on external storage in which each
 * URI gets a file named after it. It travels as a Parcelable (to the saver, from the loader); the
 * listener does not travel with it.
 */
public final class AudioCacheMap implements CacheStore, Parcelable {
    /** The shared default map; AudioCacheService replaces it with a fresh one before use. */
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();
    private final String directory;
    private CacheListener listener;

    public AudioCacheMap() {
        directory = new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.weldenia.saadlmjarred2016/cache/audio").getPath();
    }

    private CacheItem entry(String uri) {
        CacheItem item = items.get(uri);
        if (item == null) {
            item = CacheItem.empty();
            items.put(uri, item);
        }
        return item;
    }

    @Override
    public boolean containsItem(String uri) {
        return items.containsKey(uri);
    }

    @Override
    public boolean isCached(String uri) {
        CacheItem item = items.get(uri);
        return item != null && item.complete;
    }

    @Override
    public CacheItem getItem(String uri) {
        CacheItem item = items.get(uri);
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public void setComplete(String uri, boolean complete) {
        entry(uri).complete = complete;
    }

    /** The listener hears of the change only when the state differs from the entry's. */
    @Override
    public void setState(String uri, CacheState state) {
        CacheItem item = entry(uri);
        if (item.state != state) {
            item.state = state;
            if (listener != null) {
                listener.onStateChanged(uri, state);
            }
        }
    }

    @Override
    public CacheState getStatus(String uri) {
        return getItem(uri).state;
    }

    @Override
    public void setPath(String uri, String path) {
        entry(uri).path = path;
    }

    @Override
    public String getPath(String uri) {
        return getItem(uri).path;
    }

    @Override
    public String getDirectory() {
        return directory;
    }

    /** The URI with every character other than a letter, digit, '.' or '-' turned into '_'. */
    @Override
    public String getFileName(String uri) {
        return uri.replaceAll("[^A-Za-z0-9.-]", "_");
    }

    @Override
    public String createPath(String src) {
        return new File(directory, getFileName(src)).getPath();
    }

    @Override
    public void setSize(String uri, int size) {
        entry(uri).size = size;
    }

    @Override
    public void setSizeAndState(String uri, int size, CacheState state) {
        setSize(uri, size);
        setState(uri, state);
    }

    @Override
    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            CacheItem item = e.getValue();
            out.writeString(e.getKey());
            out.writeString(item.path);
            out.writeInt(item.size);
            out.writeString(item.state.name());
            out.writeInt(item.complete ? 1 : 0);
        }
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            AudioCacheMap map = new AudioCacheMap();
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                CacheItem item = map.entry(in.readString());
                item.path = in.readString();
                item.size = in.readInt();
                item.state = CacheState.valueOf(in.readString());
                item.complete = in.readInt() != 0;
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
