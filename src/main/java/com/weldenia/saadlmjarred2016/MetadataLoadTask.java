/*
 * Reads tag metadata from an audio asset off the UI thread. doInBackground hands the descriptors
 * to extractMetadata, which builds a TrackInfo, and onPostExecute passes that result to the
 * callback unless the task was cancelled. Cancelling also drops the callback reference.
 */
package com.weldenia.saadlmjarred2016;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Loads track metadata using MediaMetadataRetriever.
 * Runs on a separate thread and notifies callback when complete.
 */
public final class MetadataLoadTask
extends AsyncTask
implements AsyncWorker {
    private MetadataCallback listener;

    /**
     * Extracts metadata from audio file descriptor using MediaMetadataRetriever.
     */
    private static TrackInfo extractMetadata(AssetFileDescriptor... descriptors) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // Only the first descriptor is read; a null one skips all reading and yields the empty
        // TrackInfo.
        if (descriptors[0] != null) {
            try {
                AssetFileDescriptor descriptor = descriptors[0];
                // The offset and length limit reading to the asset's own bytes inside a larger
                // file descriptor.
                retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                // The album artist is read only when the artist gives no value.
                if (artist == null) {
                    artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
                }
                String album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                String year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
                // The duration comes back as a string of milliseconds and is passed on unparsed.
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                String genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
                return new TrackInfoBuilder().setTitle(title).setAlbum(album).setArtist(artist).setYear(year).setGenre(genre).setDuration(duration).build();
            }
            catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            catch (RuntimeException e) {
                e.printStackTrace();
            }
            finally {
                // Runs after the return value is built as well as after a caught exception, so the
                // retriever is released on every path past the null check.
                try {
                    retriever.release();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return TrackInfo.empty();
    }

    public MetadataLoadTask(MetadataCallback callback) {
        this.listener = callback;
    }

    @Override
    protected final void onCancelled() {
        this.listener = null;
    }

    @Override
    protected final Object doInBackground(Object[] descriptors) {
        // The cast works only if execute was given an actual AssetFileDescriptor array; a plain
        // Object array throws ClassCastException here.
        return MetadataLoadTask.extractMetadata((AssetFileDescriptor[])descriptors);
    }

    @Override
    protected final void onPostExecute(Object result) {
        TrackInfo trackInfo = (TrackInfo)result;
        // Also returns when no callback was supplied.
        if (this.isCancelled() || this.listener == null) return;
        this.listener.onMetadataLoaded(trackInfo);
    }
}
