/*
 * Nano protobuf message with no fields of its own, used as the heartbeat member of Message. Its
 * serialized form is only the unknown fields it kept. A fresh one therefore encodes to zero bytes,
 * and wrapped in Message field 2 it takes two bytes: a tag and a zero length.
 */
package com.google.android.clockwork.node.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Sent to keep an idle connection alive; it has no fields and the reader drops it.
 */
public final class Heartbeat extends ExtendableMessageNano {
    public Heartbeat() {
        clear();
    }

    public Heartbeat clear() {
        this.unknownFieldData = null;
        this.cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        WireFormatNano.writeUnknownFields(this.unknownFieldData, output);
    }

    @Override
    public int getSerializedSize() {
        // Only unknown fields contribute, counted by the superclass.
        int size = super.getSerializedSize();
        this.cachedSize = size;
        return size;
    }

    @Override
    public Heartbeat mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                // Every tag is unknown here, so each one is kept until the input ends or
                // storeUnknownField returns false.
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
