/*
 * Process-wide RPC front end: apps' sends go to the RpcTransport given to setRpcTransport. RPCs
 * that the transport hands in, with this object acting as an RpcReceiver, go on to the current
 * RpcServiceListener, or are dropped with a warning when none is set. The singleton is installed
 * once through setInstance.
 */
package com.google.android.clockwork.node;

import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends apps' RPCs to the peer and hands the RPCs that arrive to its listener.
 */
public class RpcService implements RpcReceiver {
    private static final String TAG = "RpcService";

    private static RpcService sInstance;

    private final AtomicInteger mNextRequestId = new AtomicInteger(1);
    private volatile RpcTransport mRpcTransport;
    private volatile RpcServiceListener mListener;

    public static RpcService getInstance() {
        return sInstance;
    }

    /**
     * A second call throws IllegalStateException, so the instance can't be swapped once set.
     */
    public static void setInstance(RpcService instance) {
        if (sInstance != null) {
            throw new IllegalStateException("RpcService singleton can only be set once.");
        }
        sInstance = instance;
    }

    public void setRpcTransport(RpcTransport rpcTransport) {
        mRpcTransport = rpcTransport;
    }

    public void setListener(RpcServiceListener listener) {
        mListener = listener;
    }

    public void clearListener() {
        mListener = null;
    }

    /**
     * Sends {@code data} for the app to the peer. There is one peer, so {@code targetNodeId} only
     * travels along.
     *
     * @return the request id, or -1 when no peer is linked.
     */
    public int sendRpc(AppKey appKey, String targetNodeId, byte[] data) {
        // Ids start at 1 and rise by one per call; a send that fails still uses up its id.
        int requestId = mNextRequestId.getAndIncrement();
        if (!mRpcTransport.sendRpc(appKey, requestId, targetNodeId, data)) {
            Log.w(TAG, "sendRpc: not connected, dropping request for " + appKey.packageName);
            return -1;
        }
        return requestId;
    }

    @Override
    public void onRpcReceived(int requestId, AppKey appKey, byte[] data) {
        // Read once into a local, so a clearListener() on another thread between the check and the
        // call can't leave a null.
        RpcServiceListener listener = mListener;
        if (listener != null) {
            listener.onRpcReceived(requestId, appKey, data);
        } else {
            Log.w(TAG, "onRpcReceived: no listener, dropping " + requestId);
        }
    }
}
