package com.google.android.clockwork.client;

import com.google.android.clockwork.data.DataItem;
import com.google.android.clockwork.data.Node;

import java.util.Set;

/**
 * Callback for events that are received
 */
public interface ClockworkListener {

    /**
     * Called once when service is connected
     */
    public void onClockworkReady();

    /**
     * Called when a data item is modified
     * @param item data item which is changed
     */
    public void onDataItemChanged(DataItem item);

    /**
     * Called when a data item is deleted
     * @param uriPattern Deleted URI pattern
     * @param tags Tags that were attached to the deleted items.
     */
    public void onDataItemDeleted(String uriPattern, Set<String> tags);

    /**
     * Called when a payload is received
     * @param id transaction id that can be used to send response
     * @param payload payload that was sent
     */
    public void onRpcReceived(int id, byte[] payload);

    /**
     * Called when a remote peer is connected
     */
    public void onPeerConnected(Node peer);

    /**
     * Called when a remote peer is disconnected
     */
    public void onPeerDisconnected(Node peer);
}
