package com.weldenia.saadlmjarred2016;

import android.app.Activity;
import android.content.Context;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * The screens' shared action bar and options menu handling.
 */
final class AppUtils {

    /**
     * The app's label from the manifest. The theme id does not change it.
     */
    static String getAppName(Activity activity, int themeId) {
        return activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
    }

    /**
     * The theme the screens run under: the application's theme in the manifest (0: none).
     */
    static int getThemeId(Context context) {
        return context.getApplicationInfo().theme;
    }

    /**
     * Shows or hides the up arrow. A style id other than 0 (see ThemeHelper.getStyle) is applied
     * to the bar's themed context, so the views the bar inflates later take it.
     */
    static void setupActionBar(ActionBar actionBar, boolean homeAsUp, int style) {
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
        if (style != 0) {
            actionBar.getThemedContext().getTheme().applyStyle(style, true);
        }
    }

    /**
     * The bar already takes its look from the manifest's theme, which is themeId; there is no
     * other theme to apply.
     */
    static void applyTheme(Activity activity, ActionBar actionBar, int themeId) {
    }

    /**
     * Called again in onStart; as with applyTheme, the manifest's theme already styles the bar.
     */
    static void applyActionBarTheme(ActionBar actionBar, int themeId) {
    }

    /**
     * Handles the items of default_options_menu that the screen leaves: About shows the screen's
     * About dialog (dialog 0, which its onCreateDialog builds with AboutDialogHelper). Returns
     * false for an item it does not know, so the caller passes it on.
     */
    static boolean handleOptionsItem(Activity activity, MenuItem item) {
        if (item.getItemId() == R.id.about) {
            activity.showDialog(0);
            return true;
        }
        return false;
    }
}
