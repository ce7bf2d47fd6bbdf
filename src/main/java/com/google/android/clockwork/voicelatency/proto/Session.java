/*
 * Holds a voice latency session, an int64 id and a repeated list of Event messages, as a protocol
 * buffer nano message and converts it to and from the wire format. writeTo and getSerializedSize
 * each emit the id only when it is nonzero, and they emit each non-null event as a nested message
 * under field 2. mergeFrom appends incoming events to any events already held rather than
 * replacing them.
 */
package com.google.android.clockwork.voicelatency.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A voice latency session.
 */
public final class Session extends ExtendableMessageNano {

    /**
     * The ID of this voice latency session.
     *
     * optional int64 id = 1;
     */
    public long id;

    /**
     * repeated Event event = 2;
     */
    public Event[] event;

    public Session() {
        clear();
    }

    public Session clear() {
        id = 0L;
        // Uses the single empty array cached by Event.emptyArray instead of null, so a cleared
        // session has zero events without a new allocation.
        event = Event.emptyArray();
        unknownFieldData = null;
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.id != 0L) {
            output.writeInt64(1, this.id);
        }
        if (this.event != null && this.event.length > 0) {
            for (int i = 0; i < this.event.length; i++) {
                Event element = this.event[i];
                if (element != null) {
                    output.writeMessage(2, element);
                }
            }
        }
        WireFormatNano.writeUnknownFields(this.unknownFieldData, output);
    }

    @Override
    public int getSerializedSize() {
        int size = super.getSerializedSize();
        if (this.id != 0L) {
            size += CodedOutputByteBufferNano.computeInt64Size(1, this.id);
        }
        if (this.event != null && this.event.length > 0) {
            for (int i = 0; i < this.event.length; i++) {
                Event element = this.event[i];
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(2, element);
                }
            }
        }
        cachedSize = size;
        return size;
    }

    @Override
    public Session mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 8:
                    this.id = input.readInt64();
                    break;
                case 18:
                    // Counts how many field-2 tags follow in a row, so the array grows once for
                    // the whole run.
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
                    int i = this.event == null ? 0 : this.event.length;
                    Event[] newArray = new Event[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(this.event, 0, newArray, 0, i);
                    }
                    // Every message but the last is followed by a readTag that consumes the next
                    // field-2 tag. The last message leaves the tag after it to the outer loop.
                    // With 1 event held and 3 incoming, the array has 4 slots: slots 1 and 2 are
                    // read here and slot 3 is read below.
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = new Event();
                        input.readMessage(newArray[i]);
                        input.readTag();
                    }
                    newArray[i] = new Event();
                    input.readMessage(newArray[i]);
                    this.event = newArray;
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
