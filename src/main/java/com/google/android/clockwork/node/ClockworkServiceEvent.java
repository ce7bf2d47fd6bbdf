/*
 * Captures one change in clockwork service state as an immutable value and later replays it onto
 * an IClockworkListenerService. Each static factory picks one of the six Type values and the
 * constructor that fills only the fields that type needs, leaving the rest null or -1. publish
 * then switches on the type and calls the single matching listener method with those fields. Any
 * RemoteException from the listener passes straight to the caller.
 */
package com.google.android.clockwork.node;

import android.os.RemoteException;

import com.google.android.clockwork.client.IClockworkListenerService;
import com.google.android.clockwork.data.DataItem;
import com.google.android.clockwork.data.Node;
import com.google.android.clockwork.node.proto.Connect;

import java.util.ArrayList;

/**
 * A representation of an event that affects the state of the clockwork service.
 */
class ClockworkServiceEvent {

    /**
     * Each constant decides which fields are filled and which listener method publish calls.
     */
    enum Type {
        ON_CLOCKWORK_READY,
        ON_DATA_ITEM_CHANGED,
        ON_DATA_ITEM_DELETED,
        ON_RPC_RECEIVED,
        PEER_CONNECTED,
        PEER_DISCONNECTED,
    }

    private final Type type;
    private final DataItem dataItem;
    /**
     * Stays -1 unless the event is ON_RPC_RECEIVED, in which case it is handed unchanged to
     * onRpcReceived together with data.
     */
    private final int requestId;
    private final byte[] data;
    /**
     * Set only for the two peer events; publish reads its nodeId and nodeName to build the Node it
     * passes on.
     */
    private final Connect peer;

    public ClockworkServiceEvent(Type eventType) {
        this.type = eventType;
        this.dataItem = null;
        this.requestId = -1;
        this.data = null;
        this.peer = null;
    }

    /*package*/ ClockworkServiceEvent(Type eventType, DataItem dataItem) {
        this.type = eventType;
        this.dataItem = dataItem;
        this.requestId = -1;
        this.data = null;
        this.peer = null;
    }

    public ClockworkServiceEvent(Type eventType, int requestId, byte[] data) {
        this.type = eventType;
        this.dataItem = null;
        this.requestId = requestId;
        this.data = data;
        this.peer = null;
    }

    public ClockworkServiceEvent(Type eventType, Connect connect) {
        this.type = eventType;
        this.dataItem = null;
        this.requestId = -1;
        this.data = null;
        this.peer = connect;
    }

    public static ClockworkServiceEvent createOnClockworkReadyEvent() {
        return new ClockworkServiceEvent(Type.ON_CLOCKWORK_READY);
    }

    public static ClockworkServiceEvent createDataItemChangedEvent(DataItem dataItem) {
        return new ClockworkServiceEvent(Type.ON_DATA_ITEM_CHANGED, dataItem);
    }

    public static ClockworkServiceEvent createDataItemDeletedEvent(DataItem dataItem) {
        return new ClockworkServiceEvent(Type.ON_DATA_ITEM_DELETED, dataItem);
    }

    public static ClockworkServiceEvent createRpcReceivedEvent(int requestId, byte[] data) {
        return new ClockworkServiceEvent(Type.ON_RPC_RECEIVED, requestId, data);
    }

    public static ClockworkServiceEvent createPeerConnectedEvent(Connect node) {
        return new ClockworkServiceEvent(Type.PEER_CONNECTED, node);
    }

    public static ClockworkServiceEvent createPeerDisconnectedEvent(Connect node) {
        return new ClockworkServiceEvent(Type.PEER_DISCONNECTED, node);
    }

    public void publish(IClockworkListenerService listenerService) throws RemoteException {
        switch (type) {
            case ON_CLOCKWORK_READY:
                // The ready callback carries no payload, so null is passed.
                listenerService.onClockworkReady(null);
                break;
            case ON_DATA_ITEM_CHANGED:
                listenerService.onDataItemChanged(dataItem);
                break;
            case ON_DATA_ITEM_DELETED:
                // Sends the item's name plus a fresh ArrayList copy of its tags rather than the
                // DataItem itself, so dataItem must be non-null for a deleted event.
                listenerService.onDataItemDeleted(
                        dataItem.getName(), new ArrayList<>(dataItem.getTags()));
                break;
            case ON_RPC_RECEIVED:
                listenerService.onRpcReceived(requestId, data);
                break;
            case PEER_CONNECTED:
                // Converts the wire-level Connect into the client-facing Node, keeping only its id
                // and name; the disconnect case below does the same.
                listenerService.onPeerConnected(new Node(peer.nodeId, peer.nodeName));
                break;
            case PEER_DISCONNECTED:
                listenerService.onPeerDisconnected(new Node(peer.nodeId, peer.nodeName));
                break;
            default:
                // Reached only if a Type constant exists without a matching case above.
                throw new IllegalStateException("Cannot publish unrecognized event");
        }
    }

    @Override
    public String toString() {
        // The class does not override hashCode, so Object's identity hash tells apart two events
        // of the same type, for example Event[12345: PEER_CONNECTED].
        return "Event[" + hashCode() + ": " + type + "]";
    }
}
