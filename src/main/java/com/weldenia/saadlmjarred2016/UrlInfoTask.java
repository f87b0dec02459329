package com.weldenia.saadlmjarred2016;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads a remote audio file's tags with MediaMetadataRetriever off the main thread and hands
 * them, or TrackInfo.empty() when the file cannot be read, to the callback.
 * execute(new String[]{uri}): only the first URI is read.
 */
public final class UrlInfoTask extends AsyncTask<String, Void, TrackInfo> implements AsyncWorker {
    private MetadataCallback listener;

    public UrlInfoTask(MetadataCallback callback) {
        this.listener = callback;
    }

    @Override
    protected TrackInfo doInBackground(String... uris) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The header map form is the one that takes a network URI.
            retriever.setDataSource(uris[0], new HashMap<String, String>());
            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            if (artist == null) {
                artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
            }
            return new TrackInfoBuilder()
                    .setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .setArtist(artist)
                    .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .build();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return TrackInfo.empty();
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCancelled() {
        this.listener = null;
    }

    @Override
    protected void onPostExecute(TrackInfo trackInfo) {
        if (this.isCancelled() || this.listener == null) return;
        this.listener.onMetadataLoaded(trackInfo);
    }
}
