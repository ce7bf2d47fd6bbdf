// Stand-in for the protobuf nano runtime: one field a message did not know, kept as its tag and raw bytes.
package com.google.protobuf.nano;

public final class UnknownFieldData {
    final int tag;
    /** The field's bytes after its tag, exactly as read. */
    final byte[] bytes;

    UnknownFieldData(int tag, byte[] bytes) {
        this.tag = tag;
        this.bytes = bytes;
    }
}
