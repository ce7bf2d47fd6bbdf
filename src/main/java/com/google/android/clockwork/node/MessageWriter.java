/*
 * A sink that queues a message for the linked peer at a given priority.
 */
package com.google.android.clockwork.node;

import com.google.android.clockwork.node.proto.Message;

import java.io.IOException;

/**
 * Queues messages to the linked peer.
 */
public interface MessageWriter {
    void write(int priority, Message message) throws InterruptedException, IOException;
}
