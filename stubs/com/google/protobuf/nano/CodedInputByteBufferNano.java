// Stand-in for the protobuf nano runtime: reads the wire format from a byte array.
package com.google.protobuf.nano;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class CodedInputByteBufferNano {
    private static final int RECURSION_LIMIT = 64;

    private final byte[] buffer;
    private final int bufferStart;
    private int bufferPos;
    /** Absolute end of what may be read now: the end of the data or of the innermost message. */
    private int currentLimit;
    private int lastTag;
    private int recursionDepth;

    private CodedInputByteBufferNano(byte[] buffer, int off, int len) {
        this.buffer = buffer;
        this.bufferStart = off;
        this.bufferPos = off;
        this.currentLimit = off + len;
    }

    public static CodedInputByteBufferNano newInstance(byte[] buf, int off, int len) {
        return new CodedInputByteBufferNano(buf, off, len);
    }

    /** Returns the next tag, or 0 at the end of the data or of the current message. */
    public int readTag() throws IOException {
        if (bufferPos == currentLimit) {
            lastTag = 0;
            return 0;
        }
        lastTag = readRawVarint32();
        if (lastTag == 0) {
            throw InvalidProtocolBufferNanoException.invalidTag();
        }
        return lastTag;
    }

    public void checkLastTagWas(int value) throws InvalidProtocolBufferNanoException {
        if (lastTag != value) {
            throw InvalidProtocolBufferNanoException.invalidEndTag();
        }
    }

    /** Skips one field whose tag was just read; returns false if it was an end-group tag. */
    public boolean skipField(int tag) throws IOException {
        switch (WireFormatNano.getTagWireType(tag)) {
            case WireFormatNano.WIRETYPE_VARINT:
                readRawVarint64();
                return true;
            case WireFormatNano.WIRETYPE_FIXED64:
                skipRawBytes(8);
                return true;
            case WireFormatNano.WIRETYPE_LENGTH_DELIMITED:
                skipRawBytes(readRawVarint32());
                return true;
            case WireFormatNano.WIRETYPE_START_GROUP:
                skipMessage();
                checkLastTagWas(WireFormatNano.makeTag(WireFormatNano.getTagFieldNumber(tag),
                        WireFormatNano.WIRETYPE_END_GROUP));
                return true;
            case WireFormatNano.WIRETYPE_END_GROUP:
                return false;
            case WireFormatNano.WIRETYPE_FIXED32:
                skipRawBytes(4);
                return true;
            default:
                throw InvalidProtocolBufferNanoException.invalidWireType();
        }
    }

    private void skipMessage() throws IOException {
        while (true) {
            int tag = readTag();
            if (tag == 0 || !skipField(tag)) {
                return;
            }
        }
    }

    public double readDouble() throws IOException {
        return Double.longBitsToDouble(readRawLittleEndian64());
    }

    public float readFloat() throws IOException {
        return Float.intBitsToFloat(readRawLittleEndian32());
    }

    public long readInt64() throws IOException {
        return readRawVarint64();
    }

    public int readInt32() throws IOException {
        return readRawVarint32();
    }

    public boolean readBool() throws IOException {
        return readRawVarint32() != 0;
    }

    public int readSInt32() throws IOException {
        int n = readRawVarint32();
        return (n >>> 1) ^ -(n & 1);
    }

    public String readString() throws IOException {
        return new String(readRawBytes(readRawVarint32()), StandardCharsets.UTF_8);
    }

    public byte[] readBytes() throws IOException {
        int size = readRawVarint32();
        return size == 0 ? WireFormatNano.EMPTY_BYTES : readRawBytes(size);
    }

    public void readMessage(MessageNano msg) throws IOException {
        int length = readRawVarint32();
        if (recursionDepth >= RECURSION_LIMIT) {
            throw InvalidProtocolBufferNanoException.recursionLimitExceeded();
        }
        int oldLimit = pushLimit(length);
        ++recursionDepth;
        msg.mergeFrom(this);
        checkLastTagWas(0);
        --recursionDepth;
        popLimit(oldLimit);
    }

    public int readRawVarint32() throws IOException {
        // A negative int32 is sent as ten bytes; the high ones are dropped.
        return (int) readRawVarint64();
    }

    private long readRawVarint64() throws IOException {
        long result = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            byte b = readRawByte();
            result |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return result;
            }
        }
        throw InvalidProtocolBufferNanoException.malformedVarint();
    }

    private int readRawLittleEndian32() throws IOException {
        int start = checkSize(4);
        bufferPos += 4;
        return (buffer[start] & 0xFF) | (buffer[start + 1] & 0xFF) << 8
                | (buffer[start + 2] & 0xFF) << 16 | (buffer[start + 3] & 0xFF) << 24;
    }

    private long readRawLittleEndian64() throws IOException {
        long low = readRawLittleEndian32() & 0xFFFFFFFFL;
        long high = readRawLittleEndian32() & 0xFFFFFFFFL;
        return low | high << 32;
    }

    private byte readRawByte() throws IOException {
        if (bufferPos == currentLimit) {
            throw InvalidProtocolBufferNanoException.truncatedMessage();
        }
        return buffer[bufferPos++];
    }

    private byte[] readRawBytes(int size) throws IOException {
        int start = checkSize(size);
        byte[] bytes = new byte[size];
        System.arraycopy(buffer, start, bytes, 0, size);
        bufferPos += size;
        return bytes;
    }

    private void skipRawBytes(int size) throws IOException {
        bufferPos = checkSize(size) + size;
    }

    /** Checks that {@code size} more bytes can be read and returns where they start. */
    private int checkSize(int size) throws InvalidProtocolBufferNanoException {
        if (size < 0) {
            throw InvalidProtocolBufferNanoException.negativeSize();
        }
        if (size > currentLimit - bufferPos) {
            throw InvalidProtocolBufferNanoException.truncatedMessage();
        }
        return bufferPos;
    }

    /** Limits reading to the next {@code byteLimit} bytes; returns the limit to restore. */
    public int pushLimit(int byteLimit) throws InvalidProtocolBufferNanoException {
        checkSize(byteLimit);
        int oldLimit = currentLimit;
        currentLimit = bufferPos + byteLimit;
        return oldLimit;
    }

    public void popLimit(int oldLimit) {
        currentLimit = oldLimit;
    }

    public int getBytesUntilLimit() {
        return currentLimit - bufferPos;
    }

    /** The read position, counted from the start of this input's data. */
    public int getPosition() {
        return bufferPos - bufferStart;
    }

    /**
     * The position is not checked in this stub; the runtime's version throws
     * IllegalArgumentException when it is negative or beyond the current read position.
     */
    public void rewindToPosition(int position) {
        bufferPos = bufferStart + position;
    }

    /** A copy of {@code length} bytes from {@code offset}, counted like getPosition(). */
    byte[] getData(int offset, int length) {
        byte[] copy = new byte[length];
        System.arraycopy(buffer, bufferStart + offset, copy, 0, length);
        return copy;
    }
}
