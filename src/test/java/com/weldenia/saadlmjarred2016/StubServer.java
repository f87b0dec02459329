package com.weldenia.saadlmjarred2016;

import java.net.BindException;

/**
 * Starts stubs/server/StreamServer on port 8000, where the track arrays point, once per test run.
 * A server that already listens there (one started by hand) is used as it is.
 */
final class StubServer {
    private static boolean started;

    static synchronized void ensureRunning() throws Exception {
        if (started) {
            return;
        }
        try {
            Class.forName("StreamServer").getMethod("start", int.class).invoke(null, 8000);
        } catch (java.lang.reflect.InvocationTargetException e) {
            if (!(e.getCause() instanceof BindException)) {
                throw e;
            }
        }
        started = true;
    }
}
