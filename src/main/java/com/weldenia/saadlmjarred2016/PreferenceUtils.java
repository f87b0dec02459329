package com.weldenia.saadlmjarred2016;

final class PreferenceUtils {

    /**
     * False: the app sends no analytics (the About dialog hides its analytics notice).
     */
    static boolean isAnalyticsEnabled() {
        return false;
    }
}
