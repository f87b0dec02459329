package com.weldenia.saadlmjarred2016;

import java.util.Locale;

final class TimeFormatter {

    /**
     * A playback position in milliseconds as the screens show it beside their "0:00": m:ss under
     * an hour (0:07, 12:05), h:mm:ss from an hour on (1:02:03).
     */
    static String format(int milliseconds) {
        int seconds = milliseconds / 1000;
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        seconds %= 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
