package com.google.android.clockwork.node;

import com.google.android.clockwork.data.Node;

/**
 * Connection listener for ClockworkHost. This is implemented separately from ClockworkListener
 * so users don't get unintentional calls to other events.
 *
 */
public interface ClockworkHostConnectionListener {
    /**
     * Called when a peer connects.
     *
     * @param peer the peer that connected
     */
    void onPeerConnected(Node peer);

    /**
     * Called when a peer disconnects.
     *
     * @param peer the peer that disconnected
     */
    void onPeerDisconnected(Node peer);
}
