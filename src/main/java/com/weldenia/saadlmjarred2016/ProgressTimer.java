package com.weldenia.saadlmjarred2016;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a runnable on the main thread every half second from start until stop; the screens blink
 * their current time with it while paused.
 */
final class ProgressTimer {
    private static final long INTERVAL_MS = 500L;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable runnable;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            runnable.run();
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    ProgressTimer(Runnable runnable) {
        this.runnable = runnable;
    }

    /** Runs the runnable now and then every half second. Starting it again restarts it. */
    void start() {
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    void stop() {
        handler.removeCallbacks(tick);
    }
}
