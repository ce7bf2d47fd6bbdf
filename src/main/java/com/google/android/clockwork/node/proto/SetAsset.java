/*
 * Converts a three-field asset message to and from protobuf nano wire bytes: a digest, optional
 * bytes and an optional nested Acl message. writeTo and getSerializedSize test the same
 * conditions, so the cached size matches the bytes written. mergeFrom reads keys until it reaches
 * 0, and any unknown field it meets is kept for writing back.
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
 * Pushes an asset, or with empty data only its permissions. digest is always written; data only
 * when non-empty and acl only when non-null.
 */
public final class SetAsset extends ExtendableMessageNano {
    public long digest;
    public byte[] data;
    /**
     * Null means the field is absent. mergeFrom creates an Acl only when field 3 appears.
     */
    public Acl acl;

    public SetAsset() {
        clear();
    }

    public SetAsset clear() {
        this.digest = 0;
        this.data = WireFormatNano.EMPTY_BYTES;
        this.acl = null;
        this.unknownFieldData = null;
        this.cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Field 1 is written even when the digest is 0.
        output.writeInt64(1, this.digest);
        if (!Arrays.equals(this.data, WireFormatNano.EMPTY_BYTES)) {
            output.writeBytes(2, this.data);
        }
        if (this.acl != null) {
            output.writeMessage(3, this.acl);
        }
        WireFormatNano.writeUnknownFields(this.unknownFieldData, output);
    }

    @Override
    public int getSerializedSize() {
        int size = super.getSerializedSize();
        size += CodedOutputByteBufferNano.computeInt64Size(1, this.digest);
        if (!Arrays.equals(this.data, WireFormatNano.EMPTY_BYTES)) {
            size += CodedOutputByteBufferNano.computeBytesSize(2, this.data);
        }
        if (this.acl != null) {
            // The count includes the key, the length prefix and the Acl's own serialized size.
            size += CodedOutputByteBufferNano.computeMessageSize(3, this.acl);
        }
        this.cachedSize = size;
        return size;
    }

    @Override
    public SetAsset mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 8:
                    this.digest = input.readInt64();
                    break;
                case 18:
                    this.data = input.readBytes();
                    break;
                case 26:
                    // When field 3 occurs a second time, it is merged into the existing Acl
                    // instead of replacing it, so the two sets of fields combine.
                    if (this.acl == null) {
                        this.acl = new Acl();
                    }
                    input.readMessage(this.acl);
                    break;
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
