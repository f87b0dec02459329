package com.weldenia.saadlmjarred2016;

import android.content.Context;

final class ThemeHelper {

    /**
     * The id of the app's style resource with this name, or 0 when the app has none.
     */
    int getStyle(Context context, String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }
}
