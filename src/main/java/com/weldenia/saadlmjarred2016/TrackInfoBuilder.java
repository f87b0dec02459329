/*
 * Collects a track's six tags through chained setters, each of which returns this builder. A tag
 * that is never set stays null, which TrackInfo reads as a tag the file lacks; setting a tag twice
 * keeps the last value.
 */
package com.weldenia.saadlmjarred2016;

public final class TrackInfoBuilder {
    private String title;
    private String artist;
    private String album;
    private String year;
    private String genre;
    private String duration;

    public TrackInfoBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public TrackInfoBuilder setArtist(String artist) {
        this.artist = artist;
        return this;
    }

    public TrackInfoBuilder setAlbum(String album) {
        this.album = album;
        return this;
    }

    public TrackInfoBuilder setYear(String year) {
        this.year = year;
        return this;
    }

    public TrackInfoBuilder setGenre(String genre) {
        this.genre = genre;
        return this;
    }

    public TrackInfoBuilder setDuration(String duration) {
        this.duration = duration;
        return this;
    }

    /**
     * Each call makes a new TrackInfo from the current fields, so later setters do not change an
     * earlier result.
     */
    public TrackInfo build() {
        return new TrackInfo(title, artist, album, year, genre, duration);
    }
}
