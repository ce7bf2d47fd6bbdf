/*
 * Nano protobuf envelope with eleven optional message-typed members, fields 1 to 11, used as the
 * unit sent between nodes. writeTo and getSerializedSize emit or count each non-null member in
 * field order, so the two must be kept in step when a member is added. mergeFrom dispatches each
 * tag to the matching member and creates it on first sight. RpcTransport fills rpcRequest to send
 * an RPC and reads it back from incoming messages.
 */
package com.google.android.clockwork.node.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The envelope of every frame between two nodes: each frame sets one of these members. clear()
 * sets them all to null, so one instance can be reused to read frame after frame.
 */
public final class Message extends ExtendableMessageNano {
    /**
     * Field numbers follow declaration order, from connect as 1 to channelCloseResponse as 11, the
     * same numbers writeTo, getSerializedSize and mergeFrom use.
     */
    public Connect connect;
    public Heartbeat heartbeat;
    public SetDataItem setDataItem;
    public SyncStart syncStart;
    public Request rpcRequest;
    public SetAsset setAsset;
    public FetchAsset fetchAsset;
    public AckAsset ackAsset;
    public ChannelControl channelControl;
    public ChannelData channelData;
    public ChannelCloseResponse channelCloseResponse;

    /**
     * The constructor clears, so a new Message starts with every member null.
     */
    public Message() {
        clear();
    }

    /**
     * Nulling every member matters when an instance is reused: mergeFrom merges into members that
     * are already non-null, so without clear() a member from an earlier frame would carry over
     * into the next.
     */
    public Message clear() {
        this.connect = null;
        this.heartbeat = null;
        this.setDataItem = null;
        this.syncStart = null;
        this.rpcRequest = null;
        this.setAsset = null;
        this.fetchAsset = null;
        this.ackAsset = null;
        this.channelControl = null;
        this.channelData = null;
        this.channelCloseResponse = null;
        this.unknownFieldData = null;
        // -1 marks the size as unknown, so it is recomputed after the members change.
        this.cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Members are checked independently, so every non-null one is written, in field order.
        if (this.connect != null) {
            output.writeMessage(1, this.connect);
        }
        if (this.heartbeat != null) {
            output.writeMessage(2, this.heartbeat);
        }
        if (this.setDataItem != null) {
            output.writeMessage(3, this.setDataItem);
        }
        if (this.syncStart != null) {
            output.writeMessage(4, this.syncStart);
        }
        if (this.rpcRequest != null) {
            output.writeMessage(5, this.rpcRequest);
        }
        if (this.setAsset != null) {
            output.writeMessage(6, this.setAsset);
        }
        if (this.fetchAsset != null) {
            output.writeMessage(7, this.fetchAsset);
        }
        if (this.ackAsset != null) {
            output.writeMessage(8, this.ackAsset);
        }
        if (this.channelControl != null) {
            output.writeMessage(9, this.channelControl);
        }
        if (this.channelData != null) {
            output.writeMessage(10, this.channelData);
        }
        if (this.channelCloseResponse != null) {
            output.writeMessage(11, this.channelCloseResponse);
        }
        // Unknown fields kept from a read go last, after the known members.
        WireFormatNano.writeUnknownFields(this.unknownFieldData, output);
    }

    @Override
    public int getSerializedSize() {
        int size = super.getSerializedSize();
        // Each non-null member adds its tag, its length prefix and its body; an empty Heartbeat,
        // for example, adds 2 bytes: tag 18 and length 0.
        if (this.connect != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, this.connect);
        }
        if (this.heartbeat != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, this.heartbeat);
        }
        if (this.setDataItem != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(3, this.setDataItem);
        }
        if (this.syncStart != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(4, this.syncStart);
        }
        if (this.rpcRequest != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(5, this.rpcRequest);
        }
        if (this.setAsset != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(6, this.setAsset);
        }
        if (this.fetchAsset != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(7, this.fetchAsset);
        }
        if (this.ackAsset != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(8, this.ackAsset);
        }
        if (this.channelControl != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(9, this.channelControl);
        }
        if (this.channelData != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(10, this.channelData);
        }
        if (this.channelCloseResponse != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(11, this.channelCloseResponse);
        }
        // Stored so getCachedSize can supply the length prefix when this message is written inside
        // another one, without counting again.
        this.cachedSize = size;
        return size;
    }

    @Override
    public Message mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // readTag returns 0 at the end of the input, which is where a frame's read stops.
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                // All member tags are field << 3 | 2, wire type 2 for length-delimited: 10 for
                // field 1 up to 90 for field 11.
                case 10:
                    // A member already set, from earlier in this buffer or from a frame not
                    // cleared, is merged into rather than replaced.
                    if (this.connect == null) {
                        this.connect = new Connect();
                    }
                    input.readMessage(this.connect);
                    break;
                // An empty heartbeat arrives as tag 18 with length 0; readMessage still runs on a
                // new Heartbeat, so the member is non-null even with no content.
                case 18:
                    if (this.heartbeat == null) {
                        this.heartbeat = new Heartbeat();
                    }
                    input.readMessage(this.heartbeat);
                    break;
                case 26:
                    if (this.setDataItem == null) {
                        this.setDataItem = new SetDataItem();
                    }
                    input.readMessage(this.setDataItem);
                    break;
                case 34:
                    if (this.syncStart == null) {
                        this.syncStart = new SyncStart();
                    }
                    input.readMessage(this.syncStart);
                    break;
                // rpcRequest, field 5 (5 << 3 | 2 = 42), is the member
                // RpcTransport.onMessageReceived looks for.
                case 42:
                    if (this.rpcRequest == null) {
                        this.rpcRequest = new Request();
                    }
                    input.readMessage(this.rpcRequest);
                    break;
                case 50:
                    if (this.setAsset == null) {
                        this.setAsset = new SetAsset();
                    }
                    input.readMessage(this.setAsset);
                    break;
                case 58:
                    if (this.fetchAsset == null) {
                        this.fetchAsset = new FetchAsset();
                    }
                    input.readMessage(this.fetchAsset);
                    break;
                case 66:
                    if (this.ackAsset == null) {
                        this.ackAsset = new AckAsset();
                    }
                    input.readMessage(this.ackAsset);
                    break;
                case 74:
                    if (this.channelControl == null) {
                        this.channelControl = new ChannelControl();
                    }
                    input.readMessage(this.channelControl);
                    break;
                case 82:
                    if (this.channelData == null) {
                        this.channelData = new ChannelData();
                    }
                    input.readMessage(this.channelData);
                    break;
                case 90:
                    if (this.channelCloseResponse == null) {
                        this.channelCloseResponse = new ChannelCloseResponse();
                    }
                    input.readMessage(this.channelCloseResponse);
                    break;
                // Unknown tags, such as fields outside 1 to 11 or known numbers with another wire
                // type, are kept for re-writing; a false return, as for an end-group tag, ends the
                // read.
                default:
                    if (this.unknownFieldData == null) {
                        this.unknownFieldData = new ArrayList<>();
                    }
                    if (WireFormatNano.storeUnknownField(this.unknownFieldData, input, tag)) {
                        break;
                    } else {
                        return this;
                    }
            }
        }
    }
}
