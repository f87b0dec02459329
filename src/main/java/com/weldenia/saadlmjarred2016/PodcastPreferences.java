package com.weldenia.saadlmjarred2016;

import android.content.Context;

final class PodcastPreferences {

    /**
     * How the screens' tracks are played: STREAM, the only type the app has.
     */
    static StreamType getStreamType(Context context) {
        return StreamType.STREAM;
    }
}
