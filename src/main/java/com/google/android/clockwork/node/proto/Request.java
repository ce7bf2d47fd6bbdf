/*
 * Converts one six-field message to and from protobuf nano wire bytes. clear() sets the defaults:
 * zero, empty strings and the shared empty byte array. writeTo and getSerializedSize must go
 * through the same fields, in the same order and under the same conditions, because the cached
 * size becomes the length prefix when this message is nested. mergeFrom dispatches on each key
 * until it reads 0. A repeated field takes the last value, and unknown keys are kept so they can
 * be written back out.
 */
package com.google.android.clockwork.node.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * One RPC sent to a peer node. requestId, packageName, signatureDigest and targetNodeId are always
 * written; data and sourceNodeId only when non-empty.
 */
public final class Request extends ExtendableMessageNano {
    /**
     * Field 1, always written even when zero. A negative value is sign-extended and takes ten
     * bytes.
     */
    public int requestId;
    public String packageName;
    public String signatureDigest;
    public String targetNodeId;
    public byte[] data;
    public String sourceNodeId;

    public Request() {
        clear();
    }

    /**
     * A cachedSize of -1 marks the size as not computed, and a null unknownFieldData means no
     * unknown fields are written.
     */
    public Request clear() {
        this.requestId = 0;
        this.packageName = "";
        this.signatureDigest = "";
        this.targetNodeId = "";
        this.data = WireFormatNano.EMPTY_BYTES;
        this.sourceNodeId = "";
        this.unknownFieldData = null;
        this.cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        output.writeInt32(1, this.requestId);
        output.writeString(2, this.packageName);
        output.writeString(3, this.signatureDigest);
        output.writeString(4, this.targetNodeId);
        if (!Arrays.equals(this.data, WireFormatNano.EMPTY_BYTES)) {
            output.writeBytes(5, this.data);
        }
        // sourceNodeId must not be null here; only the empty string is skipped.
        if (!this.sourceNodeId.equals("")) {
            output.writeString(6, this.sourceNodeId);
        }
        WireFormatNano.writeUnknownFields(this.unknownFieldData, output);
    }

    @Override
    public int getSerializedSize() {
        // The super call counts the unknown fields that writeTo appends last.
        int size = super.getSerializedSize();
        size += CodedOutputByteBufferNano.computeInt32Size(1, this.requestId);
        size += CodedOutputByteBufferNano.computeStringSize(2, this.packageName);
        size += CodedOutputByteBufferNano.computeStringSize(3, this.signatureDigest);
        size += CodedOutputByteBufferNano.computeStringSize(4, this.targetNodeId);
        if (!Arrays.equals(this.data, WireFormatNano.EMPTY_BYTES)) {
            size += CodedOutputByteBufferNano.computeBytesSize(5, this.data);
        }
        if (!this.sourceNodeId.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(6, this.sourceNodeId);
        }
        this.cachedSize = size;
        return size;
    }

    @Override
    public Request mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                // 8 is field 1 as a varint (1<<3|0). The string fields 2 to 4 use wire type 2,
                // which gives 18, 26 and 34.
                case 8:
                    this.requestId = input.readInt32();
                    break;
                case 18:
                    this.packageName = input.readString();
                    break;
                case 26:
                    this.signatureDigest = input.readString();
                    break;
                case 34:
                    this.targetNodeId = input.readString();
                    break;
                // 42 is field 5, length-delimited. The bytes read replace any earlier data.
                case 42:
                    this.data = input.readBytes();
                    break;
                case 50:
                    this.sourceNodeId = input.readString();
                    break;
                default:
                    if (this.unknownFieldData == null) {
                        this.unknownFieldData = new ArrayList<>();
                    }
                    // A false result ends parsing of this message, and the fields already read are
                    // kept.
                    if (WireFormatNano.storeUnknownField(this.unknownFieldData, input, tag)) {
                        break;
                    } else {
                        return this;
                    }
            }
        }
    }
}
