package com.google.android.clockwork.node;

import com.google.android.clockwork.node.proto.Connect;
import com.google.android.clockwork.node.proto.Message;

/**
 * A part of the node that talks to the peer through {@link ClockworkTransport}.
 */
public interface MessageTransport {
    /** A message arrived from the peer. The message object is reused after this returns. */
    void onMessageReceived(Message message);

    /** A peer was linked ({@code writer} set) or unlinked ({@code writer} null). */
    void onMessageWriterChanged(Connect peer, MessageWriter writer);
}
