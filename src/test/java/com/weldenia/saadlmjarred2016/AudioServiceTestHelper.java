package com.weldenia.saadlmjarred2016;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Runs AudioService under Robolectric as a screen uses it: registers ShadowMediaPlayer media
 * info for a playlist's tracks, hands the service's binder to the app's bindService calls, and
 * runs the start intents the app sent.
 */
final class AudioServiceTestHelper {
    /** Every registered track prepares at once and plays for this many milliseconds. */
    static final int DURATION = 1000;

    private AudioServiceTestHelper() {
    }

    /**
     * Registers every track of the list. An asset is keyed as the service opens it
     * (openFd(folder/uri) gives a new FileDescriptor each time, so file descriptors are told apart
     * by their offset in the app's package); url and stream tracks by their URL.
     */
    static void registerTracks(Application app, Playlist playlist) throws IOException {
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        for (AudioItem item : playlist.getItems()) {
            ShadowMediaPlayer.addMediaInfo(dataSource(app, playlist, item), new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        }
    }

    /** The track's setDataSource throws an IOException, as for a source that cannot be read. */
    static void failTrack(Application app, Playlist playlist, int index) throws IOException {
        ShadowMediaPlayer.addException(dataSource(app, playlist, playlist.getItem(index)), new IOException("unreadable"));
    }

    static DataSource dataSource(Application app, Playlist playlist, AudioItem item) throws IOException {
        if (!item.isAssetTrack()) {
            return DataSource.toDataSource(item.getUri());
        }
        String folder = playlist.getFolder();
        String path = folder != null && folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri();
        try (AssetFileDescriptor fd = app.getAssets().openFd(path)) {
            return DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        }
    }

    /** Creates the service; from now on the app's bindService calls connect to it. */
    static AudioService bind(Application app) {
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        Intent start = new Intent("com.weldenia.saadlmjarred2016.audio.action.START", null, app, AudioService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
            service.onBind(start));
        return service;
    }

    /**
     * Runs the start intents sent to AudioService so far, in order, on the service, and returns
     * the start intents of other services that were taken off the queue on the way.
     */
    static List<Intent> runStartedServices(Application app, AudioService service) {
        List<Intent> others = new ArrayList<Intent>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (AudioService.class.getName().equals(intent.getComponent().getClassName())) {
                service.onStartCommand(intent, 0, 1);
            } else {
                others.add(intent);
            }
        }
        return others;
    }
}
