/*
 * Sender to install through ClockworkLogger.setInstance when events should go nowhere.
 */
package com.google.android.clockwork.node.logging;

import com.google.common.logging.Cw;

/**
 * Drops every event: there is no log collection on this build.
 */
public class NoOpSender implements ClockworkLogger.Sender {
    @Override
    public void send(Cw.CwEvent event) {
    }
}
