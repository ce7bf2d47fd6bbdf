/*
 * Gives this device a node id that survives restarts: start() reads it from private preferences or
 * makes and saves a random one, and getNodeId() returns it.
 */
package com.google.android.clockwork.node;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

/**
 * This device as a node. Its id is made once, on the first start, and kept in preferences.
 */
public class PersistentClockworkNode implements ClockworkNode {
    static final String PREFS_NAME = "clockwork_node";
    private static final String KEY_NODE_ID = "node_id";

    private final Context mContext;
    private volatile String mNodeId;

    public PersistentClockworkNode(Context context) {
        mContext = context;
    }

    /**
     * Synchronized so two concurrent first starts can't each save a different id.
     */
    @Override
    public synchronized void start() {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String nodeId = prefs.getString(KEY_NODE_ID, null);
        if (nodeId == null) {
            // Hex only: the id is embedded in ':'-separated keys.
            nodeId = Long.toHexString(new SecureRandom().nextLong());
            prefs.edit().putString(KEY_NODE_ID, nodeId).commit();
        }
        mNodeId = nodeId;
    }

    @Override
    public String getNodeId() {
        // Null until start() has run.
        return mNodeId;
    }
}
