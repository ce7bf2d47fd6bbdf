package com.google.android.clockwork.node;

import com.google.android.clockwork.node.proto.Connect;

/** An event listener for node (un)connection events. */
public interface ConnectionListener {

    /** A peer connected. */
    public void onPeerConnected(Connect peer);

    /** A peer disconnected. */
    public void onPeerDisconnected(Connect peer);
}
