/*
 * Nano protobuf message with a single int64 field 1, the asset digest. writeTo and
 * getSerializedSize both cover that field and any preserved unknown fields. mergeFrom reads tags
 * until the input ends and keeps fields it doesn't know, so they are written back out.
 */
package com.google.android.clockwork.node.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Confirms that the asset with this digest arrived. The digest is always written.
 */
public final class AckAsset extends ExtendableMessageNano {
    public long digest;

    public AckAsset() {
        clear();
    }

    public AckAsset clear() {
        this.digest = 0;
        this.unknownFieldData = null;
        // -1 marks the size as not yet computed, so the next size query recomputes it.
        this.cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        output.writeInt64(1, this.digest);
        WireFormatNano.writeUnknownFields(this.unknownFieldData, output);
    }

    @Override
    public int getSerializedSize() {
        int size = super.getSerializedSize();
        size += CodedOutputByteBufferNano.computeInt64Size(1, this.digest);
        this.cachedSize = size;
        return size;
    }

    @Override
    public AckAsset mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                // Tag 8 is field 1 with wire type 0 (varint): 1 << 3 | 0.
                case 8:
                    this.digest = input.readInt64();
                    break;
                default:
                    if (this.unknownFieldData == null) {
                        this.unknownFieldData = new ArrayList<>();
                    }
                    // Unknown tags are kept; a false return, as for an end-group tag, ends this
                    // message.
                    if (WireFormatNano.storeUnknownField(this.unknownFieldData, input, tag)) {
                        break;
                    } else {
                        return this;
                    }
            }
        }
    }
}
