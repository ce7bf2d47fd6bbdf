/*
 * Encodes and decodes a protobuf message with a single int32 session id as field 1. clear sets
 * defaults, getSerializedSize computes and caches the byte count, writeTo emits the field and any
 * kept unknown fields, and mergeFrom reads tags until end of input.
 */
package com.google.android.clockwork.node.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.util.ArrayList;

public final class ChannelCloseResponse extends
        ExtendableMessageNano {

    public int sessionId;

    public ChannelCloseResponse() {
        clear();
    }

    public ChannelCloseResponse clear() {
        sessionId = 0;
        unknownFieldData = null;
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
        // Written even when 0; a negative id is sign-extended to a 10-byte varint, so -1 takes 11
        // bytes with its tag.
        output.writeInt32(1, this.sessionId);
        WireFormatNano.writeUnknownFields(unknownFieldData, output);
    }

    @Override
    public int getSerializedSize() {
        int size = super.getSerializedSize();
        size += CodedOutputByteBufferNano.computeInt32Size(1, this.sessionId);
        cachedSize = size;
        return size;
    }

    @Override
    public ChannelCloseResponse mergeFrom(
            CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                // Any tag other than 8, field 1 as a varint, is kept as an unknown field so it
                // survives a later write.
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
            }
        }
    }
}
