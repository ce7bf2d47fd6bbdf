/*
 * Nano protobuf message for the handshake: string fields 1 and 2 carry the node id and name, and
 * int64 field 3 the android id. writeTo and getSerializedSize list the same three fields in the
 * same order, so the computed size matches the bytes written. mergeFrom fills them from the input
 * and keeps unknown tags.
 */
package com.google.android.clockwork.node.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The handshake each side sends first: who it is. All three fields are always written.
 */
public final class Connect extends ExtendableMessageNano {
    public String nodeId;
    public String nodeName;
    public long nodeAndroidId;

    public Connect() {
        clear();
    }

    public Connect clear() {
        this.nodeId = "";
        this.nodeName = "";
        // The defaults, empty strings and 0, are also what a freshly read Connect holds for any
        // field the peer omitted.
        this.nodeAndroidId = 0;
        this.unknownFieldData = null;
        this.cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        output.writeString(1, this.nodeId);
        output.writeString(2, this.nodeName);
        output.writeInt64(3, this.nodeAndroidId);
        WireFormatNano.writeUnknownFields(this.unknownFieldData, output);
    }

    @Override
    public int getSerializedSize() {
        int size = super.getSerializedSize();
        size += CodedOutputByteBufferNano.computeStringSize(1, this.nodeId);
        size += CodedOutputByteBufferNano.computeStringSize(2, this.nodeName);
        size += CodedOutputByteBufferNano.computeInt64Size(3, this.nodeAndroidId);
        this.cachedSize = size;
        return size;
    }

    @Override
    public Connect mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    // readTag returns 0 at the end of the input or of the enclosing message's
                    // length, which ends the read.
                    return this;
                case 10:
                    this.nodeId = input.readString();
                    break;
                case 18:
                    this.nodeName = input.readString();
                    break;
                // Tag 24 is field 3 as a varint: 3 << 3 | 0.
                case 24:
                    this.nodeAndroidId = input.readInt64();
                    break;
                default:
                    if (this.unknownFieldData == null) {
                        this.unknownFieldData = new ArrayList<>();
                    }
                    // A false return, as for an end-group tag, stops the read and keeps the fields
                    // read so far.
                    if (WireFormatNano.storeUnknownField(this.unknownFieldData, input, tag)) {
                        break;
                    } else {
                        return this;
                    }
            }
        }
    }
}
