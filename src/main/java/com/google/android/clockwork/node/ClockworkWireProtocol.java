/*
 * Frames protobuf-nano Messages on a byte stream as a 4-byte big-endian length followed by that
 * many serialized bytes. Callers own a Buffers object that sendMessage and readMessage reuse
 * across calls: a fixed 4-byte buffer for the length and a growable byte array for the body.
 * Because of that shared state, one Buffers must not be used by two threads at once. Both methods
 * return the total bytes on the wire, which is the body length plus 4.
 */
package com.google.android.clockwork.node;

import android.util.Log;

import com.google.android.clockwork.node.proto.Message;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Utility functions for encoding and decoding {@link Message}s sent between clockwork peers.
 */
final class ClockworkWireProtocol {

    private static final String TAG = "clockwork";

    /**
     * User supplied buffers used to aid in buffer pooling.  This is required now because we have
     * to read headers including length information prior to being able to allocate and read the
     * message.   These buffers can be reused.
     */
    public static class Buffers {
        /**
         * Backed by an accessible array, which writeInt writes out whole and readInt fills
         * directly.
         */
        private final ByteBuffer mLengthBuffer = ByteBuffer.allocate(4);
        /**
         * Grows on demand and never shrinks; it holds the last body read or written.
         */
        private byte[] mBytes = null;

        private Buffers() {}
    }

    public static Buffers allocateBuffers() {
        return new Buffers();
    }

    /**
     * Utility method for writing the contents of 'Integer' to 'os'.
     *
     * @throws IOException
     */
    private static void writeInt(
            final Buffers readWriteBuffers, final OutputStream os, final Integer length)
            throws IOException {
        // re-used to minimize allocations/garbage cleanup churn
        readWriteBuffers.mLengthBuffer.clear();
        // ByteBuffer's default order is big-endian, so a length of 300 goes out as 00 00 01 2C.
        readWriteBuffers.mLengthBuffer.putInt(length);
        readWriteBuffers.mLengthBuffer.flip();
        // The whole 4-byte backing array is written; the buffer's position and limit play no part
        // in this call.
        os.write(readWriteBuffers.mLengthBuffer.array());
    }

    /**
     * Utility to fetch an integer from a byte buffer.
     *
     * @throws IOException
     */
    private static int readInt(Buffers buffers, final InputStream in) throws IOException {
        // re-used to minimize allocations/garbage cleanup churn
        buffers.mLengthBuffer.clear();
        readIntoByteBuffer(in, buffers.mLengthBuffer.array(), 4);
        // The bytes were placed in the backing array directly, so the position is moved to 4
        // before flip; flipping at position 0 would give limit 0 and getInt would underflow.
        buffers.mLengthBuffer.position(4);
        buffers.mLengthBuffer.flip();
        return buffers.mLengthBuffer.getInt();
    }

    /** Reads a given number of bytes from stream & stores in byte array. */
    private static void readIntoByteBuffer(
            final InputStream in,
            final byte[] buffer,
            final int readLength) throws IOException {

        // read may return fewer bytes than asked for, so the loop resumes at pos until exactly
        // readLength bytes are in; -1 means the stream ended early.
        for (int pos = 0; pos < readLength;) {
            int rv = in.read(buffer, pos, readLength - pos);
            if (rv < 0) {
                throw new IOException("connection closed");
            }
            pos += rv;
        }
    }

    /**
     * Reads a {@link Message} in the form "4 byte length + serialized protobuf data" from a stream.
     * The 4 byte length includes only the size of the serialized protobuf data.  Note that this
     * method is blocking and will return only after reading the protobuf or throwing an exception.
     *
     * @param ins the stream to read from
     * @return the exact number of bytes read from 'ins'
     * @throws IOException
     */
    public static int readMessage(Buffers readBuffers, final InputStream ins, final Message readInto)
            throws IOException {

        final int messageLength = readInt(readBuffers, ins);
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "reading message of length " + messageLength);
        }
        // A negative header value would break the buffer allocation; zero is allowed and yields an
        // empty message.
        if (messageLength < 0) {
            throw new IOException("invalid message length " + messageLength);
        }

        // we are going to re-use bytes; make sure we have enough room
        ensureBuffersHaveSpace(readBuffers, messageLength);
        // Only the first messageLength bytes are filled and parsed; leftovers from an earlier,
        // longer message remain in the array but are ignored.
        readIntoByteBuffer(ins, readBuffers.mBytes, messageLength);
        // mergeFrom merges into readInto, so callers clear it beforehand to avoid carrying over
        // old fields.
        MessageNano.mergeFrom(readInto, readBuffers.mBytes, 0, messageLength);
        return (messageLength + 4);
    }

    private static void ensureBuffersHaveSpace(Buffers readBuffers, final int messageLength) {
        if (null == readBuffers.mBytes || messageLength > readBuffers.mBytes.length) {
            // allocate 10% more than requested to avoid triggering the reallocation case the
            // next time around
            readBuffers.mBytes = new byte[Math.round(messageLength * 1.1f)];
        }
    }

    /**
     * Writes this message in the form "4 byte length + serialized protobuf data" to a stream.  The
     * 4 byte length includes only the size of the serialized protobuf data.
     *
     * @param os stream to write to
     * @return the exact number of bytes written to 'os'
     * @throws IOException
     */
    public static int sendMessage(Buffers buffers, final OutputStream os, final Message message)
            throws IOException {

        final int messageLength = message.getSerializedSize();
        ensureBuffersHaveSpace(buffers, messageLength);
        // Serializes into the reused array rather than a new one; only its first messageLength
        // bytes are meaningful.
        MessageNano.toByteArray(message, buffers.mBytes, 0, messageLength);

        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "sending message of length " + messageLength);
        }

        // write the length and then the message data
        writeInt(buffers, os, messageLength);
        os.write(buffers.mBytes, 0, messageLength);

        return messageLength + 4;

    }

    /** Debugging only. */
    public static String dumpMessage(Message message) {
        StringBuilder sb = new StringBuilder();
        // Only the connect field is reported; any other message prints as an empty string.
        if (null != message.connect) {
            sb.append("connect");
        }
        return sb.toString();
    }
}
