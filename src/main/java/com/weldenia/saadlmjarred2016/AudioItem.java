package com.weldenia.saadlmjarred2016;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. The URI is an asset file name (opened in the playlist's folder) or a
 * remote URL, and is the key of the track in the cache. Parcelable, as it is kept in Bundles and
 * sent to SetRingtoneService.
 */
public class AudioItem implements Parcelable {
    private static final AudioItem EMPTY = new AudioItem(null, null, null, null, null, null, null);

    private final String uri;
    private final String title;
    private final String description;
    private final TrackType trackType;
    private final String artist;
    private final String album;
    private final String year;

    public AudioItem(String uri, String title, String description, TrackType trackType,
                     String artist, String album, String year) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.trackType = trackType;
        this.artist = artist;
        this.album = album;
        this.year = year;
    }

    /**
     * The item that matches no track (it has no URI), used where no row may count as current.
     */
    public static AudioItem empty() {
        return EMPTY;
    }

    /**
     * Null-safe: two nulls are the same, a null and an item are not.
     */
    public static boolean isSame(AudioItem a, AudioItem b) {
        return a == b || (a != null && a.isSameAs(b));
    }

    /**
     * The same object, or a track of the same type at the same URI.
     */
    public boolean isSameAs(AudioItem other) {
        return this == other || (other != null && uri != null && uri.equals(other.uri)
            && trackType == other.trackType);
    }

    public String getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public TrackType getTrackType() {
        return trackType;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }

    public boolean isAssetTrack() {
        return trackType == TrackType.ASSET;
    }

    /**
     * A remote audio file, which can be downloaded into the cache.
     */
    public boolean isCacheable() {
        return trackType == TrackType.URL;
    }

    /**
     * Whether a share names the URI too: a remote URI means something to the receiver, an asset's
     * file name does not.
     */
    public boolean shouldShareUri() {
        return !isAssetTrack();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(trackType != null ? trackType.name() : null);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(year);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            String uri = in.readString();
            String title = in.readString();
            String description = in.readString();
            String type = in.readString();
            return new AudioItem(uri, title, description, type != null ? TrackType.valueOf(type) : null,
                in.readString(), in.readString(), in.readString());
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
