// Stand-in for the protobuf nano runtime (old API): wire types, shared empty arrays, unknown fields, repeated runs.
package com.google.protobuf.nano;

import java.io.IOException;
import java.util.List;

public final class WireFormatNano {
    private WireFormatNano() {}

    static final int WIRETYPE_VARINT = 0;
    static final int WIRETYPE_FIXED64 = 1;
    static final int WIRETYPE_LENGTH_DELIMITED = 2;
    static final int WIRETYPE_START_GROUP = 3;
    static final int WIRETYPE_END_GROUP = 4;
    static final int WIRETYPE_FIXED32 = 5;

    static final int TAG_TYPE_BITS = 3;
    static final int TAG_TYPE_MASK = (1 << TAG_TYPE_BITS) - 1;

    public static final byte[] EMPTY_BYTES = {};
    public static final String[] EMPTY_STRING_ARRAY = {};
    public static final long[] EMPTY_LONG_ARRAY = {};
    public static final float[] EMPTY_FLOAT_ARRAY = {};

    static int getTagWireType(int tag) {
        return tag & TAG_TYPE_MASK;
    }

    static int getTagFieldNumber(int tag) {
        return tag >>> TAG_TYPE_BITS;
    }

    static int makeTag(int fieldNumber, int wireType) {
        return (fieldNumber << TAG_TYPE_BITS) | wireType;
    }

    /** Skips the field whose tag was just read; false means it was an end-group tag. */
    public static boolean parseUnknownField(CodedInputByteBufferNano input, int tag) throws IOException {
        return input.skipField(tag);
    }

    /**
     * Reads the field whose tag was just read and adds it, raw, to {@code data}; false means it
     * was an end-group tag, which ends the message.
     */
    public static boolean storeUnknownField(List<UnknownFieldData> data, CodedInputByteBufferNano input,
            int tag) throws IOException {
        int startPos = input.getPosition();
        if (!input.skipField(tag)) {
            return false;
        }
        data.add(new UnknownFieldData(tag, input.getData(startPos, input.getPosition() - startPos)));
        return true;
    }

    public static void writeUnknownFields(List<UnknownFieldData> data, CodedOutputByteBufferNano output)
            throws IOException {
        if (data == null) {
            return;
        }
        for (UnknownFieldData field : data) {
            output.writeRawVarint32(field.tag);
            output.writeRawBytes(field.bytes);
        }
    }

    static int computeWireSize(List<UnknownFieldData> data) {
        if (data == null) {
            return 0;
        }
        int size = 0;
        for (UnknownFieldData field : data) {
            size += CodedOutputByteBufferNano.computeRawVarint32Size(field.tag) + field.bytes.length;
        }
        return size;
    }

    /**
     * Counts the run of consecutive fields with {@code tag}, the one whose tag was just read
     * included, then rewinds to just after that first tag.
     */
    public static int getRepeatedFieldArrayLength(CodedInputByteBufferNano input, int tag)
            throws IOException {
        int arrayLength = 1;
        int startPos = input.getPosition();
        input.skipField(tag);
        while (input.readTag() == tag) {
            input.skipField(tag);
            arrayLength++;
        }
        input.rewindToPosition(startPos);
        return arrayLength;
    }
}
