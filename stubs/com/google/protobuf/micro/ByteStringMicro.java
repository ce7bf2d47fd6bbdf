// Stand-in for the protobuf micro runtime: an immutable run of bytes for `bytes` fields.
package com.google.protobuf.micro;

public final class ByteStringMicro {
    public static final ByteStringMicro EMPTY = new ByteStringMicro(new byte[0]);

    private final byte[] bytes;

    private ByteStringMicro(byte[] bytes) {
        this.bytes = bytes;
    }

    static ByteStringMicro wrap(byte[] bytes) {
        return bytes.length == 0 ? EMPTY : new ByteStringMicro(bytes);
    }

    int size() {
        return bytes.length;
    }

    byte[] bytes() {
        return bytes;
    }
}
