package com.google.android.clockwork.client;

import android.content.ComponentName;

/**
 * Interface to Clockwork.
 */
public interface ClockworkClient {
    /**
     * Target of the bind helper. The service lives in a separate package, so binding fails if it
     * is not installed.
     */
    public static final ComponentName CLOCKWORK_COMPONENT =
            new ComponentName("com.google.android.wearablepreview.app",
                    "com.google.android.clockwork.node.ClockworkService");

    /**
     * Provides interactions with data items
     */
    public DataManager getDataManager();

    /**
     * Provides interactions with RPC to peers
     */
    public RpcManager getRpcManager();

    /**
     * Provides interactions with the nodes
     */
    public NodeManager getNodeManager();

    /**
     * Provides interactions with the assets
     */
    public AssetManager getAssetManager();
}
