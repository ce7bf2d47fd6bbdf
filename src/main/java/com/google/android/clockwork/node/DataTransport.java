/*
 * Sends and applies data item writes over the peer link. onMessageWriterChanged records the peer
 * and opens a sync with SyncStart. onMessageReceived either answers a SyncStart through
 * sendLocalItemsAfter, or applies an incoming SetDataItem and raises the stored counter for its
 * source node. onDataItemChanged, registered as a DataService listener, stamps local writes and
 * sends them. setClockworkNode and setDataItemService must both be called before any message or
 * change arrives, because every path uses them.
 */
package com.google.android.clockwork.node;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.clockwork.node.proto.Connect;
import com.google.android.clockwork.node.proto.Message;
import com.google.android.clockwork.node.proto.SetDataItem;
import com.google.android.clockwork.node.proto.SyncStart;
import com.google.android.clockwork.util.Dumpable;
import com.google.android.clockwork.util.IndentingPrintWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps the data items of this node and its peer in step. Every item carries the id of the node
 * that last wrote it and that node's sequence number for the write. On connect each side sends
 * {@link SyncStart} with the highest sequence number it has received from the other (kept in the
 * node's preferences, as the items holding it may since have been overwritten); the other answers
 * with its own newer writes. After that, each local write goes out as it happens. Items that
 * came from the network are never sent back.
 */
public class DataTransport implements MessageTransport, DataItemListener, Dumpable {
    private static final String TAG = "DataTransport";

    /** Data items go out after RPCs and before assets. */
    private static final int PRIORITY = 1;
    /** Followed by a peer's node id: the highest sequence number received from that peer. */
    private static final String KEY_RECEIVED_SEQ_ID = "received_seq_id:";

    private ClockworkNode mClockworkNode;
    private DataService mDataService;

    /**
     * Volatile because it is set on connection changes and read from data item callbacks. It is
     * null while no peer is connected, and readers copy it to a local before use.
     */
    private volatile MessageWriter mMessageWriter;
    private volatile Connect mPeer;

    /** Guards mLastSeqId. */
    private final Object mSeqIdLock = new Object();
    /** The last sequence number given to a local write; -1 until read from the stored items. */
    private long mLastSeqId = -1;

    private final SharedPreferences mPrefs;

    public DataTransport(Context context) {
        mPrefs = context.getSharedPreferences(PersistentClockworkNode.PREFS_NAME,
                Context.MODE_PRIVATE);
    }

    public void setClockworkNode(ClockworkNode clockworkNode) {
        mClockworkNode = clockworkNode;
    }

    public void setDataItemService(DataService dataService) {
        mDataService = dataService;
        dataService.addDataItemListener(this);
    }

    @Override
    public void onMessageWriterChanged(Connect peer, MessageWriter writer) {
        // A null writer means the link went down, so the peer is cleared too.
        mPeer = writer == null ? null : peer;
        mMessageWriter = writer;
        if (writer == null) {
            return;
        }
        final SyncStart syncStart = new SyncStart();
        // A peer never heard from reads as 0, which asks for all of its writes.
        syncStart.receivedSeqId = mPrefs.getLong(KEY_RECEIVED_SEQ_ID + peer.nodeId, 0);
        final Message message = new Message();
        message.syncStart = syncStart;
        sendMessage(writer, message);
    }

    @Override
    public void onMessageReceived(Message message) {
        if (message.syncStart != null) {
            sendLocalItemsAfter(message.syncStart.receivedSeqId);
        } else if (message.setDataItem != null && !isKnown(message.setDataItem)) {
            final SetDataItem setDataItem = message.setDataItem;
            mDataService.setDataItemFromTransport(
                    AppKey.of(setDataItem.packageName, setDataItem.signatureDigest),
                    DataItemUtils.newDataItemFromSetDataItem(setDataItem),
                    true, setDataItem.sourceNodeId, setDataItem.seqId, setDataItem.deleted);
            final String key = KEY_RECEIVED_SEQ_ID + setDataItem.sourceNodeId;
            // The counter only rises: writes can arrive out of order across a live send and a
            // sync. For example, seq 9 then seq 8 leaves 9 stored.
            if (setDataItem.seqId > mPrefs.getLong(key, 0)) {
                // apply writes asynchronously; the value is read back from mPrefs at the next
                // connect.
                mPrefs.edit().putLong(key, setDataItem.seqId).apply();
            }
        }
    }

    /**
     * Whether this node already holds this write: a live write and a sync can send the same one.
     */
    private boolean isKnown(SetDataItem setDataItem) {
        final AppKey appKey = AppKey.of(setDataItem.packageName, setDataItem.signatureDigest);
        for (DataItemRecord record : mDataService.getDataItemRecords()) {
            if (record.appKey.equals(appKey)
                    && record.dataItem.getName().equals(setDataItem.dataItemName)) {
                // The first record with the same app and name decides. The write counts as known
                // only if that record came from the same node with an equal or newer sequence
                // number, so a write from another node is always applied.
                return setDataItem.sourceNodeId.equals(record.sourceNodeId)
                        && setDataItem.seqId <= record.seqId;
            }
        }
        return false;
    }

    /**
     * Stamps each local write (sets and deletes) with this node's id and the next sequence
     * number, then sends it to the peer.
     */
    @Override
    public void onDataItemChanged(DataItemRecord record, boolean fromNetwork) {
        if (fromNetwork) {
            return;
        }
        // Stamping under the lock keeps sequence numbers unique and rising when writes come from
        // several threads.
        synchronized (mSeqIdLock) {
            record.sourceNodeId = mClockworkNode.getNodeId();
            record.seqId = nextSeqIdLocked();
        }
        // Read once, so a disconnect between the check and the send cannot make it null.
        final MessageWriter writer = mMessageWriter;
        if (writer != null) {
            final Message message = new Message();
            message.setDataItem = DataItemUtils.newSetDataItemFromDataItem(record);
            sendMessage(writer, message);
        }
    }

    private long nextSeqIdLocked() {
        // Filled lazily from the stored items, so numbering carries on after a restart. If this
        // node's items hold 3 and 7, the next write gets 8.
        if (mLastSeqId < 0) {
            mLastSeqId = maxSeqIdFrom(mClockworkNode.getNodeId());
        }
        return ++mLastSeqId;
    }

    /** The highest sequence number among the stored items last written by {@code nodeId}. */
    private long maxSeqIdFrom(String nodeId) {
        // Starts at 0, so a node with no items of its own begins numbering at 1.
        long max = 0;
        for (DataItemRecord record : mDataService.getDataItemRecords()) {
            if (nodeId.equals(record.sourceNodeId) && record.seqId > max) {
                max = record.seqId;
            }
        }
        return max;
    }

    /** Sends, in write order, the local writes that the peer has not had yet. */
    private void sendLocalItemsAfter(long receivedSeqId) {
        final MessageWriter writer = mMessageWriter;
        if (writer == null) {
            return;
        }
        final String localNodeId = mClockworkNode.getNodeId();
        final List<DataItemRecord> newer = new ArrayList<>();
        for (DataItemRecord record : mDataService.getDataItemRecords()) {
            // Only this node's own writes go out; items written by the peer are left for the peer
            // to send.
            if (localNodeId.equals(record.sourceNodeId) && record.seqId > receivedSeqId) {
                newer.add(record);
            }
        }
        // Ascending seqId, so the peer's stored counter climbs in step and a sync cut short
        // resumes from the last write received.
        Collections.sort(newer, new Comparator<DataItemRecord>() {
            @Override
            public int compare(DataItemRecord lhs, DataItemRecord rhs) {
                return Long.compare(lhs.seqId, rhs.seqId);
            }
        });
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "sync: sending " + newer.size() + " item(s) after " + receivedSeqId);
        }
        for (DataItemRecord record : newer) {
            final Message message = new Message();
            message.setDataItem = DataItemUtils.newSetDataItemFromDataItem(record);
            sendMessage(writer, message);
        }
    }

    private void sendMessage(MessageWriter writer, Message message) {
        try {
            writer.write(PRIORITY, message);
        } catch (InterruptedException e) {
            Log.w(TAG, "interrupted while writing message", e);
            // Sets the interrupt flag again, because catching InterruptedException cleared it.
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            // Write failures are only logged. The sync at the next connect resends this node's
            // writes that lie above the peer's stored counter.
            Log.w(TAG, "error while writing message", e);
        }
    }

    @Override
    public void dumpState(IndentingPrintWriter ipw, boolean verbose) {
        final Connect peer = mPeer;
        ipw.println("peer: " + (peer == null ? "none" : peer.nodeId));
        synchronized (mSeqIdLock) {
            ipw.println("last local seqId: " + mLastSeqId);
        }
    }
}
