/*
 * Callback for RPCs from the peer, with request id, sending app and payload.
 */
package com.google.android.clockwork.node;

/**
 * Receives the RPCs that arrive from the peer.
 */
public interface RpcReceiver {
    void onRpcReceived(int requestId, AppKey appKey, byte[] data);
}
