// Stand-in for the protobuf micro runtime: wire types and tag packing.
package com.google.protobuf.micro;

public final class WireFormatMicro {
    private WireFormatMicro() {}

    static final int WIRETYPE_VARINT = 0;
    static final int WIRETYPE_FIXED64 = 1;
    static final int WIRETYPE_LENGTH_DELIMITED = 2;
    static final int WIRETYPE_START_GROUP = 3;
    static final int WIRETYPE_END_GROUP = 4;
    static final int WIRETYPE_FIXED32 = 5;

    static final int TAG_TYPE_BITS = 3;
    static final int TAG_TYPE_MASK = (1 << TAG_TYPE_BITS) - 1;

    static int getTagWireType(int tag) {
        return tag & TAG_TYPE_MASK;
    }

    static int getTagFieldNumber(int tag) {
        return tag >>> TAG_TYPE_BITS;
    }

    static int makeTag(int fieldNumber, int wireType) {
        return (fieldNumber << TAG_TYPE_BITS) | wireType;
    }
}
