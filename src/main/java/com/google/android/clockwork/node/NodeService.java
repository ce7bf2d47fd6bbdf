/*
 * Tracks the local node and the linked peers, learning of each link change through
 * onMessageWriterChanged and forwarding it to connection listeners. One instance is published
 * through a static field that can be set only once.
 */
package com.google.android.clockwork.node;

import com.google.android.clockwork.node.proto.Connect;
import com.google.android.clockwork.node.proto.Message;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Knows the local node and the linked peers, and tells its listeners when a peer comes or goes.
 */
public class NodeService implements MessageTransport {
    private static NodeService sInstance;

    /**
     * Volatile so a node set on one thread is seen by readers on others.
     */
    private volatile ClockworkNode mLocalNode;

    /** The linked peers by node id. */
    private final Map<String, Connect> mConnectedNodes = new LinkedHashMap<>();

    private final List<ConnectionListener> mConnectionListeners = new CopyOnWriteArrayList<>();

    public static NodeService getInstance() {
        return sInstance;
    }

    public static void setInstance(NodeService instance) {
        if (sInstance != null) {
            throw new IllegalStateException("NodeService singleton can only be set once.");
        }
        sInstance = instance;
    }

    public void setLocalNode(ClockworkNode localNode) {
        mLocalNode = localNode;
    }

    public ClockworkNode getLocalNode() {
        return mLocalNode;
    }

    public List<Connect> getConnectedNodes() {
        synchronized (mConnectedNodes) {
            // A copy, so callers and the listener replay iterate without holding the lock.
            return new ArrayList<>(mConnectedNodes.values());
        }
    }

    /**
     * Adds a listener and tells it of the peers already linked, so a listener added after a link
     * came up still hears of it.
     */
    public void addConnectionListener(ConnectionListener listener) {
        mConnectionListeners.add(listener);
        for (Connect peer : getConnectedNodes()) {
            listener.onPeerConnected(peer);
        }
    }

    public void removeConnectionListener(ConnectionListener listener) {
        mConnectionListeners.remove(listener);
    }

    @Override
    public void onMessageReceived(Message message) {
        // Peers are known from the link itself; no message is for this service.
    }

    @Override
    public void onMessageWriterChanged(Connect peer, MessageWriter writer) {
        // A non-null writer means linked and null means unlinked; the map is updated under its
        // lock and listeners are called only after it is released.
        if (writer != null) {
            synchronized (mConnectedNodes) {
                mConnectedNodes.put(peer.nodeId, peer);
            }
            // Listeners run in the order they were added; the copy-on-write list lets one remove
            // itself during the call without disturbing this loop.
            for (ConnectionListener listener : mConnectionListeners) {
                listener.onPeerConnected(peer);
            }
        } else {
            synchronized (mConnectedNodes) {
                mConnectedNodes.remove(peer.nodeId);
            }
            for (ConnectionListener listener : mConnectionListeners) {
                listener.onPeerDisconnected(peer);
            }
        }
    }
}
