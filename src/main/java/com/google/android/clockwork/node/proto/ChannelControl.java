/*
 * Encodes and decodes a channel control message holding session id and request as int32 fields 1
 * and 2, plus sensor, package name and extra as string fields 3 to 5. clear sets request to 1 and
 * the strings to empty. writeTo always emits the two ints but skips empty strings, and
 * getSerializedSize applies the same rules so both agree on the byte count. mergeFrom overwrites
 * fields tag by tag until end of input and keeps unrecognized tags for re-writing.
 */
package com.google.android.clockwork.node.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.util.ArrayList;

public final class ChannelControl extends
        ExtendableMessageNano {

    public int sessionId;

    public int request;

    public String sensor;

    public String packageName;

    public String extra;

    public ChannelControl() {
        clear();
    }

    public ChannelControl clear() {
        sessionId = 0;
        // request defaults to 1, not 0, and is written even at that default.
        request = 1;
        sensor = "";
        packageName = "";
        extra = "";
        unknownFieldData = null;
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
        output.writeInt32(1, this.sessionId);
        output.writeInt32(2, this.request);
        // The strings must be non-null; an empty one is omitted, and a reader then keeps its own
        // empty default, so the value round-trips unchanged.
        if (!this.sensor.equals("")) {
            output.writeString(3, this.sensor);
        }
        if (!this.packageName.equals("")) {
            output.writeString(4, this.packageName);
        }
        if (!this.extra.equals("")) {
            output.writeString(5, this.extra);
        }
        WireFormatNano.writeUnknownFields(unknownFieldData, output);
    }

    @Override
    public int getSerializedSize() {
        int size = super.getSerializedSize();
        size += CodedOutputByteBufferNano.computeInt32Size(1, this.sessionId);
        size += CodedOutputByteBufferNano.computeInt32Size(2, this.request);
        if (!this.sensor.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(3, this.sensor);
        }
        if (!this.packageName.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(4, this.packageName);
        }
        if (!this.extra.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(5, this.extra);
        }
        cachedSize = size;
        return size;
    }

    @Override
    public ChannelControl mergeFrom(
            CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            int tag = input.readTag();
            // Tags are field << 3 | wire type: 8 and 16 are varints for fields 1 and 2; 26, 34 and
            // 42 are length-delimited strings for fields 3 to 5.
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
                case 16: {
                    this.request = input.readInt32();
                    break;
                }
                case 26: {
                    this.sensor = input.readString();
                    break;
                }
                case 34: {
                    this.packageName = input.readString();
                    break;
                }
                case 42: {
                    this.extra = input.readString();
                    break;
                }
            }
        }
    }
}
