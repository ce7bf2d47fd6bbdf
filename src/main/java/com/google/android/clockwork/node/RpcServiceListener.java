/*
 * Callback through which RpcService passes on each RPC from the peer.
 */
package com.google.android.clockwork.node;

/**
 * Hears of the RPCs that {@link RpcService} receives.
 */
public interface RpcServiceListener {
    void onRpcReceived(int requestId, AppKey appKey, byte[] data);
}
