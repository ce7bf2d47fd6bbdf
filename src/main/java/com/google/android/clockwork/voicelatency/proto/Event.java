/*
 * Holds one timestamped voice latency event as a protocol buffer nano message with three fields,
 * source, type and time, and converts it to and from the wire format. clear sets the defaults,
 * which the constructor applies. writeTo and getSerializedSize both skip any field equal to its
 * default, so the two must stay in step. mergeFrom reads fields back by tag and keeps unrecognized
 * ones in unknownFieldData so they are written out again.
 */
package com.google.android.clockwork.voicelatency.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.ArrayList;

public final class Event extends ExtendableMessageNano {

    /**
     * Volatile so that the double-checked lock in emptyArray publishes the array fully built to
     * other threads.
     */
    private static volatile Event[] _emptyArray = null;

    /**
     * optional int32 source = 1 [default = 1];
     */
    public int source;

    /**
     * optional int32 type = 2 [default = 1];
     */
    public int type;

    /**
     * optional int64 time = 3;
     */
    public long time;

    public static Event[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                // Checked again inside the lock because another thread may have set the array
                // while this one waited.
                if (_emptyArray == null) {
                    _emptyArray = new Event[0];
                }
            }
        }
        return _emptyArray;
    }

    public Event() {
        clear();
    }

    public Event clear() {
        source = 1;
        type = 1;
        time = 0L;
        unknownFieldData = null;
        // -1 marks the size as not yet computed; getSerializedSize stores the real value here.
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.source != 1) {
            output.writeInt32(1, this.source);
        }
        if (this.type != 1) {
            output.writeInt32(2, this.type);
        }
        if (this.time != 0L) {
            output.writeInt64(3, this.time);
        }
        WireFormatNano.writeUnknownFields(this.unknownFieldData, output);
    }

    @Override
    public int getSerializedSize() {
        int size = super.getSerializedSize();
        if (this.source != 1) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.source);
        }
        if (this.type != 1) {
            size += CodedOutputByteBufferNano.computeInt32Size(2, this.type);
        }
        if (this.time != 0L) {
            size += CodedOutputByteBufferNano.computeInt64Size(3, this.time);
        }
        cachedSize = size;
        return size;
    }

    @Override
    public Event mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            // Each tag is the field number shifted left three bits plus the wire type, so 8, 16
            // and 24 are fields 1, 2 and 3 as varints, and 0 means the input has ended.
            switch (tag) {
                case 0:
                    return this;
                case 8:
                    this.source = input.readInt32();
                    break;
                case 16:
                    this.type = input.readInt32();
                    break;
                case 24:
                    this.time = input.readInt64();
                    break;
                default:
                    if (this.unknownFieldData == null) {
                        this.unknownFieldData = new ArrayList<>();
                    }
                    if (!WireFormatNano.storeUnknownField(this.unknownFieldData, input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }
}
