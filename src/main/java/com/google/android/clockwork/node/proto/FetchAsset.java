/*
 * Nano protobuf message asking the peer for an asset: strings 1 and 2 name the requesting app,
 * int64 3 is the asset digest, and bool 4 asks only for the permission check. All four are written
 * every time. mergeFrom fills each from the last occurrence of its tag and keeps unknown tags for
 * re-writing.
 */
package com.google.android.clockwork.node.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Asks the peer for an asset, or with permissionCheck only for its permissions. All fields are
 * always written.
 */
public final class FetchAsset extends ExtendableMessageNano {
    public String packageName;
    public String signatureDigest;
    public long digest;
    public boolean permissionCheck;

    public FetchAsset() {
        clear();
    }

    public FetchAsset clear() {
        this.packageName = "";
        this.signatureDigest = "";
        this.digest = 0;
        // Because the default is false, a FetchAsset whose bool field is absent from the input is
        // read as a request for the asset itself.
        this.permissionCheck = false;
        this.unknownFieldData = null;
        this.cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        output.writeString(1, this.packageName);
        output.writeString(2, this.signatureDigest);
        output.writeInt64(3, this.digest);
        output.writeBool(4, this.permissionCheck);
        WireFormatNano.writeUnknownFields(this.unknownFieldData, output);
    }

    @Override
    public int getSerializedSize() {
        int size = super.getSerializedSize();
        size += CodedOutputByteBufferNano.computeStringSize(1, this.packageName);
        size += CodedOutputByteBufferNano.computeStringSize(2, this.signatureDigest);
        size += CodedOutputByteBufferNano.computeInt64Size(3, this.digest);
        // A bool costs one tag byte plus one value byte, so field 4 always adds 2.
        size += CodedOutputByteBufferNano.computeBoolSize(4, this.permissionCheck);
        this.cachedSize = size;
        return size;
    }

    @Override
    public FetchAsset mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    this.packageName = input.readString();
                    break;
                case 18:
                    this.signatureDigest = input.readString();
                    break;
                // Tags 24 and 32 are fields 3 and 4 as varints: 3 << 3 | 0 and 4 << 3 | 0.
                case 24:
                    this.digest = input.readInt64();
                    break;
                case 32:
                    this.permissionCheck = input.readBool();
                    break;
                default:
                    if (this.unknownFieldData == null) {
                        this.unknownFieldData = new ArrayList<>();
                    }
                    // Unknown tags are stored so writeTo can emit them again; false, as for an
                    // end-group tag, ends the read.
                    if (WireFormatNano.storeUnknownField(this.unknownFieldData, input, tag)) {
                        break;
                    } else {
                        return this;
                    }
            }
        }
    }
}
