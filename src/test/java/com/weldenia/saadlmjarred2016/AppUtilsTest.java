/*
 * Checks AppUtils.handleOptionsItem under Robolectric with a bare screen that builds only dialog
 * 0. The About item must be taken, answering true and leaving a showing AlertDialog, while any
 * other item must be refused, answering false with no dialog made.
 */
package com.weldenia.saadlmjarred2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.actionbarsherlock.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The options items the screens leave to AppUtils: About opens the About dialog. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    /** Builds dialog 0 as the screens' onCreateDialog does. */
    public static class Screen extends SherlockActivity {
        @Override
        protected Dialog onCreateDialog(int id) {
            // Any id other than 0 gives null, so the About dialog is the only one these tests can
            // bring up.
            return id == 0 ? AboutDialogHelper.createAboutDialog(this) : null;
        }
    }

    @Test
    public void aboutItemShowsTheAboutDialog() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        assertTrue(AppUtils.handleOptionsItem(screen, item(R.id.about)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The expected title is the about_dialog_title format filled with app_name, both read from
        // resources.
        assertEquals(screen.getString(R.string.about_dialog_title, screen.getString(R.string.app_name)),
                shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void otherItemsAreLeftToTheScreen() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        assertFalse(AppUtils.handleOptionsItem(screen, item(R.id.refresh)));
        // Robolectric clears its record of dialogs between tests, so null here means this test
        // created none.
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static MenuItem item(int id) {
        // MenuItemWrapper turns Robolectric's fake platform item into the ActionBarSherlock
        // MenuItem that handleOptionsItem takes; only the id is set.
        return new MenuItemWrapper(new RoboMenuItem(id));
    }
}
