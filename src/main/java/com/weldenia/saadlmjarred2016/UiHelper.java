package com.weldenia.saadlmjarred2016;

import android.app.Activity;

final class UiHelper {

    /**
     * Called at the end of each screen's onCreate. The screens set up their own views, so no
     * shared set-up is left to do.
     */
    static void init(Activity activity) {
    }
}
