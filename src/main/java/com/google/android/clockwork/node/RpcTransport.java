/*
 * Bridges RPCs and the message link. sendRpc wraps an app's request in a Message's rpcRequest and
 * writes it through the current MessageWriter. onMessageReceived unpacks incoming rpcRequest
 * messages into an AppKey and fans them out to every registered receiver. The writer is whatever
 * onMessageWriterChanged last supplied, so sends only go out while one is set.
 */
package com.google.android.clockwork.node;

import android.util.Log;

import com.google.android.clockwork.node.proto.Connect;
import com.google.android.clockwork.node.proto.Message;
import com.google.android.clockwork.node.proto.Request;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Puts RPCs on the link and hands the ones that arrive to every {@link RpcReceiver}.
 */
public class RpcTransport implements MessageTransport {
    private static final String TAG = "RpcTransport";

    /** RPCs go out ahead of data items and assets. */
    private static final int PRIORITY = 0;

    /**
     * Copy-on-write, so receivers can be added or removed while onMessageReceived iterates; adding
     * the same receiver twice registers it once.
     */
    private final CopyOnWriteArraySet<RpcReceiver> mRpcReceivers = new CopyOnWriteArraySet<>();

    private volatile MessageWriter mMessageWriter;

    public void addRpcReceiver(RpcReceiver receiver) {
        mRpcReceivers.add(receiver);
    }

    public void removeRpcReceiver(RpcReceiver receiver) {
        mRpcReceivers.remove(receiver);
    }

    /**
     * Queues an RPC for the peer.
     *
     * @return false if no peer is linked or the RPC could not be queued.
     */
    public boolean sendRpc(AppKey appKey, int requestId, String targetNodeId, byte[] data) {
        // Read once into a local, so a concurrent onMessageWriterChanged can't change the writer
        // between the null check and the write.
        final MessageWriter messageWriter = mMessageWriter;
        if (messageWriter == null) {
            return false;
        }
        final Message message = new Message();
        message.rpcRequest = new Request();
        message.rpcRequest.requestId = requestId;
        message.rpcRequest.packageName = appKey.packageName;
        message.rpcRequest.signatureDigest = appKey.signatureDigest;
        message.rpcRequest.targetNodeId = targetNodeId;
        message.rpcRequest.data = data;
        try {
            messageWriter.write(PRIORITY, message);
            return true;
        } catch (InterruptedException e) {
            Log.w(TAG, "interrupted while sending rpc " + requestId, e);
            // Restores the interrupt flag that catching the exception cleared, so the calling
            // thread still sees the stop request.
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            Log.w(TAG, "error while sending rpc " + requestId, e);
        }
        return false;
    }

    @Override
    public void onMessageReceived(Message message) {
        final Request request = message.rpcRequest;
        // Messages carrying other members are not RPCs and are ignored here.
        if (request == null) {
            return;
        }
        final AppKey appKey = AppKey.of(request.packageName, request.signatureDigest);
        for (RpcReceiver receiver : mRpcReceivers) {
            receiver.onRpcReceived(request.requestId, appKey, request.data);
        }
    }

    @Override
    public void onMessageWriterChanged(Connect peer, MessageWriter writer) {
        mMessageWriter = writer;
    }
}
