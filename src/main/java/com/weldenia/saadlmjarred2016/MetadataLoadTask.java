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
        // Only the first descriptor is read. A null one goes straight to TrackInfo.empty().
        if (descriptors[0] != null) {
            try {
                AssetFileDescriptor descriptor = descriptors[0];
                // Offset and length limit reading to this asset's slice of the underlying file.
                retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                String title = retriever.extractMetadata(7);
                String artist = retriever.extractMetadata(2);
                // Key 13 is read only when key 2 gives no value.
                if (artist == null) {
                    artist = retriever.extractMetadata(13);
                }
                String album = retriever.extractMetadata(1);
                String year = retriever.extractMetadata(8);
                String duration = retriever.extractMetadata(9);
                String genre = retriever.extractMetadata(6);
                return new TrackInfoBuilder().setTitle(title).setAlbum(album).setArtist(artist).setYear(year).setGenre(genre).setDuration(duration).build();
            }
            catch (IllegalArgumentException illegalArgumentException) {
                illegalArgumentException.printStackTrace();
            }
            catch (RuntimeException runtimeException) {
                runtimeException.printStackTrace();
            }
            finally {
                // Runs after the return and after either caught exception, so every path through
                // the try releases the retriever.
                try {
                    retriever.release();
                }
                catch (IOException iOException) {
                    iOException.printStackTrace();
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
        // Dropping the listener stops a cancelled task from calling back.
        this.listener = null;
    }

    @Override
    protected final Object doInBackground(Object[] objectArray) {
        return MetadataLoadTask.extractMetadata((AssetFileDescriptor[])objectArray);
    }

    @Override
    protected final void onPostExecute(Object object) {
        TrackInfo trackInfo = (TrackInfo)object;
        // Runs on the main thread. Both checks are needed so no callback arrives after cancel.
        if (this.isCancelled() || this.listener == null) return;
        this.listener.onMetadataLoaded(trackInfo);
    }
}
