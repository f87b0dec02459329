package com.weldenia.saadlmjarred2016;

/**
 * A file's tags as TrackInfoBuilder was given them. A tag the file lacks is null.
 */
public final class TrackInfo {
    private static final TrackInfo EMPTY = new TrackInfo("", "", "", "", "", "");

    final String title;
    private final String artist;
    private final String album;
    private final String year;
    final String genre;
    final String duration;

    TrackInfo(String title, String artist, String album, String year, String genre, String duration) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.genre = genre;
        this.duration = duration;
    }

    /** The one shared result for a source that could not be read; all tags are "". */
    public static TrackInfo empty() {
        return EMPTY;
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
}
