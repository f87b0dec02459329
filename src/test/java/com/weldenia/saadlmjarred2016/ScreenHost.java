package com.weldenia.saadlmjarred2016;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Runs a screen as a user opens it and as the system runs its services: the screen is chosen in
 * the launcher, AudioService is bound, and every service the app starts (the playlist manager,
 * AudioService's commands, SetRingtoneService, ...) and every AsyncTask is run, with its broadcasts
 * and results delivered, until nothing is left to do.
 */
final class ScreenHost<T extends SherlockListActivity> {
    final Application app = RuntimeEnvironment.getApplication();
    final AudioService service;
    final ActivityController<T> controller;
    /** AsyncTasks wait here until settle() runs them. */
    private final PausedExecutorService background = new PausedExecutorService();

    /** Opens the launcher's entry for the screen, with the stand-in server on port 8000. */
    ScreenHost(Class<T> screen) throws Exception {
        StubServer.ensureRunning();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // A device with its shared storage in place.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String id = screen.getSimpleName().substring(5);
        Playlist tracks = new PlaylistExpander(app).setFolder(screen.getSimpleName() + "/playlist_521695_499528_" + id)
            .setTracks(app, array(screen, "files"), array(screen, "titles"), array(screen, "descriptions"), array(screen, "types"))
            .build();
        AudioServiceTestHelper.registerTracks(app, tracks);
        service = AudioServiceTestHelper.bind(app);

        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = launcher.getListView();
        int row = java.util.Arrays.asList(MainActivity.SCREENS).indexOf(screen.getSimpleName());
        list.performItemClick(list.getChildAt(row), row, row);
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        if (opened == null || !screen.getName().equals(opened.getComponent().getClassName())) {
            throw new AssertionError("The launcher did not open " + screen.getSimpleName() + ": " + opened);
        }
        controller = Robolectric.buildActivity(screen, opened).setup();
        settle();
    }

    T activity() {
        return controller.get();
    }

    /**
     * Delivers what is due on the main looper, then runs the waiting AsyncTasks or else the next
     * started service, and delivers again, until nothing is left to run.
     */
    void settle() throws Exception {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (background.runAll() > 0) {
                continue;
            }
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                return;
            }
            run(intent);
        }
        throw new AssertionError("Services kept starting each other");
    }

    /** The options menu as ActionBarSherlock has the screen fill it: created, then prepared. */
    Menu optionsMenu() {
        MenuBuilder menu = new MenuBuilder(activity());
        activity().onCreateOptionsMenu(menu);
        activity().onPrepareOptionsMenu(menu);
        return menu;
    }

    /** Selects the item of the options menu (or of a submenu) as ActionBarSherlock does, then settles. */
    void selectOption(int id) throws Exception {
        activity().onOptionsItemSelected(optionsMenu().findItem(id));
        settle();
    }

    /**
     * Scrolls to the row and long-presses it, as a user opens its context menu, then picks the
     * entry with this title and settles. False (and the menu closed) when there is no such entry.
     */
    boolean selectContextItem(int row, int title) throws Exception {
        boolean found = pickContextItem(row, title);
        settle();
        return found;
    }

    /** As selectContextItem, but what the entry starts is left to run later. */
    boolean pickContextItem(int row, int title) {
        ListView list = activity().getListView();
        list.setSelection(row);
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(row - list.getFirstVisiblePosition()).performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter entries = menu.getListView().getAdapter();
        for (int i = 0; i < entries.getCount(); i++) {
            if (app.getString(title).equals(entries.getItem(i).toString())) {
                shadowOf(menu).clickOnItem(i);
                return true;
            }
        }
        menu.dismiss();
        return false;
    }

    /** Lets playback time pass (prepared tracks play, the progress updater runs), then settles. */
    void play(long millis) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    @SuppressWarnings("unchecked")
    private void run(Intent intent) throws Exception {
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        if (type == AudioService.class) {
            service.onStartCommand(intent, 0, 1);
        } else if (IntentService.class.isAssignableFrom(type)) {
            Robolectric.buildIntentService((Class<IntentService>) type, intent).create().handleIntent().destroy();
        } else {
            Robolectric.buildService((Class<Service>) type, intent).create().startCommand(0, 1);
        }
    }

    private static int array(Class<?> screen, String name) {
        Application app = RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(screen.getSimpleName() + "_track_" + name, "array", app.getPackageName());
    }

    /**
     * Robolectric's ShadowActivity keeps showDialog's dialogs to itself: it prepares a dialog only
     * when it creates it, and does not save it with the instance state. With this shadow
     * (@Config(shadows = ScreenHost.ManagedDialogs.class)) the activity manages them as on a device.
     */
    @Implements(Activity.class)
    public static class ManagedDialogs extends ShadowActivity {
        @RealObject
        private Activity activity;

        @Implementation
        protected boolean showDialog(int id, Bundle args) {
            return reflector(Dialogs.class, activity).showDialog(id, args);
        }

        @Implementation
        protected void showDialog(int id) {
            showDialog(id, null);
        }

        @Implementation
        protected void dismissDialog(int id) {
            reflector(Dialogs.class, activity).dismissDialog(id);
        }

        @Implementation
        protected void removeDialog(int id) {
            reflector(Dialogs.class, activity).removeDialog(id);
        }
    }

    @ForType(Activity.class)
    interface Dialogs {
        @Direct
        boolean showDialog(int id, Bundle args);

        @Direct
        void dismissDialog(int id);

        @Direct
        void removeDialog(int id);
    }
}
