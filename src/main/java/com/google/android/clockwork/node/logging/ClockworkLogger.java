/*
 * Holds one process-wide logger. setInstance replaces it with a new one around the given Sender,
 * and logEvent passes each event straight to that Sender on the caller's thread.
 */
package com.google.android.clockwork.node.logging;

import com.google.common.logging.Cw;

/**
 * Process-wide logger of clockwork events; a {@link Sender} decides where they go.
 */
public class ClockworkLogger {
    /** Delivers logged events. */
    public interface Sender {
        void send(Cw.CwEvent event);
    }

    private static volatile ClockworkLogger sInstance;

    private final Sender mSender;

    private ClockworkLogger(Sender sender) {
        mSender = sender;
    }

    public static void setInstance(Sender sender) {
        sInstance = new ClockworkLogger(sender);
    }

    /**
     * Returns null until setInstance has been called.
     */
    public static ClockworkLogger getInstance() {
        return sInstance;
    }

    public void logEvent(Cw.CwEvent event) {
        mSender.send(event);
    }
}
