/*
 * Nano protobuf message for an app's identity: string field 1 is the package name and string field
 * 2 the signature digest. Both are written on every call, even when empty. mergeFrom overwrites
 * each one with the last value read for its tag and keeps unknown fields for re-writing.
 */
package com.google.android.clockwork.node.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.ArrayList;

/**
 * One app: its package name and signature digest, both always written.
 */
public final class AppKeyProto extends ExtendableMessageNano {
    private static volatile AppKeyProto[] _emptyArray;

    /**
     * Returns one shared zero-length array, used as the empty value of repeated AppKeyProto fields
     * such as Acl.appKeys.
     */
    public static AppKeyProto[] emptyArray() {
        // lazy init using double-check locking
        if (_emptyArray == null) {
            // The second null check under the lock keeps two racing threads from each publishing
            // their own array; volatile makes the published one visible.
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new AppKeyProto[0];
                }
            }
        }
        return _emptyArray;
    }

    public String packageName;
    public String signatureDigest;

    public AppKeyProto() {
        clear();
    }

    public AppKeyProto clear() {
        // Empty strings rather than null, so writeTo and getSerializedSize always have a string to
        // encode.
        this.packageName = "";
        this.signatureDigest = "";
        this.unknownFieldData = null;
        this.cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        output.writeString(1, this.packageName);
        output.writeString(2, this.signatureDigest);
        WireFormatNano.writeUnknownFields(this.unknownFieldData, output);
    }

    @Override
    public int getSerializedSize() {
        int size = super.getSerializedSize();
        size += CodedOutputByteBufferNano.computeStringSize(1, this.packageName);
        size += CodedOutputByteBufferNano.computeStringSize(2, this.signatureDigest);
        this.cachedSize = size;
        return size;
    }

    @Override
    public AppKeyProto mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                // Tags 10 and 18 are fields 1 and 2 with wire type 2 (length-delimited): 1 << 3 |
                // 2 and 2 << 3 | 2.
                case 10:
                    this.packageName = input.readString();
                    break;
                case 18:
                    this.signatureDigest = input.readString();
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
