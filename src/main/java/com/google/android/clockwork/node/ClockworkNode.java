package com.google.android.clockwork.node;

/**
 * a common interface for a node.
 */
public interface ClockworkNode {

    /**
     * start the clockwork service on this node.
     */
    void start();

    /**
     * Returns the id that identifies this node.
     */
    String getNodeId();
}
