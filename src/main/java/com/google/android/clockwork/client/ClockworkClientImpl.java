/*
 * Builds one bind helper from the context and passes it, with the app's package name, to the data,
 * RPC, asset and node managers. All four therefore share one reference-counted binding to the
 * service, and the getters just return these same instances.
 */
package com.google.android.clockwork.client;

import android.content.Context;

/**
 * Implements the high level clockwork client.
 */
class ClockworkClientImpl implements ClockworkClient {
    private final DataManager mDataManager;
    private final RpcManager mRpcManager;
    private final AssetManager mAssetManager;
    private final ClockworkServiceBindHelper mBindHelper;
    private final NodeManager mNodeManager;

    public ClockworkClientImpl(Context context) {
        String packageName = context.getPackageName();
        // The helper must exist before the managers, since each constructor takes it.
        mBindHelper = new ClockworkServiceBindHelper(context);
        mDataManager = new DataManager(packageName, mBindHelper);
        mRpcManager = new RpcManager(packageName, mBindHelper);
        mAssetManager = new AssetManager(packageName, mBindHelper);
        mNodeManager = new NodeManager(packageName, mBindHelper);
    }

    @Override
    public DataManager getDataManager() {
        return mDataManager;
    }

    @Override
    public RpcManager getRpcManager() {
        return mRpcManager;
    }

    @Override
    public NodeManager getNodeManager() {
        return mNodeManager;
    }

    @Override
    public AssetManager getAssetManager() {
        return mAssetManager;
    }
}
