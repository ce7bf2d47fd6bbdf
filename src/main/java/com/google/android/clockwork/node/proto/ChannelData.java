/*
 * Encodes and decodes a channel data message carrying an int32 session id (field 1) and a byte
 * payload (field 2), both always written. clear resets them to 0 and the shared empty byte array.
 * getSerializedSize computes and caches the exact byte count, writeTo emits both fields and then
 * any unknown ones, and mergeFrom reads tags until end of input.
 */
package com.google.android.clockwork.node.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.util.ArrayList;

public final class ChannelData extends
        ExtendableMessageNano {

    public int sessionId;

    public byte[] data;

    public ChannelData() {
        clear();
    }

    public ChannelData clear() {
        sessionId = 0;
        data = WireFormatNano.EMPTY_BYTES;
        unknownFieldData = null;
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
        output.writeInt32(1, this.sessionId);
        // An empty payload is still written as tag 18 plus a zero length, 2 bytes in all; data
        // must not be null.
        output.writeBytes(2, this.data);
        WireFormatNano.writeUnknownFields(unknownFieldData, output);
    }

    @Override
    public int getSerializedSize() {
        int size = super.getSerializedSize();
        size += CodedOutputByteBufferNano.computeInt32Size(1, this.sessionId);
        size += CodedOutputByteBufferNano.computeBytesSize(2, this.data);
        cachedSize = size;
        return size;
    }

    @Override
    public ChannelData mergeFrom(
            CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default: {
                    if (unknownFieldData == null) {
                        unknownFieldData = new ArrayList<>();
                    }
                    if (!WireFormatNano
                            .storeUnknownField(unknownFieldData, input, tag)) {
                        return this;
                    }
                    break;
                }
                case 8: {
                    this.sessionId = input.readInt32();
                    break;
                }
                // Tag 18 is field 2, length-delimited; each occurrence replaces the previous
                // payload instead of appending.
                case 18: {
                    this.data = input.readBytes();
                    break;
                }
            }
        }
    }
}
