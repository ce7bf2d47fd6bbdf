/*
 * Defines a protobuf-nano message with one int64 field, receivedSeqId, plus any unknown fields
 * kept during parsing. Unlike the optional fields in SetDataItem, receivedSeqId is written even
 * when it is 0. getSerializedSize caches the size it computes, which has to match what writeTo
 * writes.
 */
package com.google.android.clockwork.node.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.ArrayList;

public final class SyncStart extends ExtendableMessageNano {
    public long receivedSeqId;

    public SyncStart() {
        clear();
    }

    public SyncStart clear() {
        this.receivedSeqId = 0;
        this.unknownFieldData = null;
        this.cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Written whatever its value, so a zero still costs a tag and a one-byte varint.
        output.writeInt64(1, this.receivedSeqId);
        WireFormatNano.writeUnknownFields(this.unknownFieldData, output);
    }

    @Override
    public int getSerializedSize() {
        int size = super.getSerializedSize() + CodedOutputByteBufferNano.computeInt64Size(1, this.receivedSeqId);
        this.cachedSize = size;
        return size;
    }

    @Override
    public SyncStart mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                // Tag 8 is field 1 with varint wire type (1 << 3 | 0).
                case 8:
                    this.receivedSeqId = input.readInt64();
                    break;
                default:
                    if (this.unknownFieldData == null) {
                        this.unknownFieldData = new ArrayList<>();
                    }
                    // A false result ends the parse early and returns the fields read so far.
                    if (WireFormatNano.storeUnknownField(this.unknownFieldData, input, tag)) {
                        break;
                    } else {
                        return this;
                    }
            }
        }
    }
}
