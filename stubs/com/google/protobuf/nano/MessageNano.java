// Stand-in for the protobuf nano runtime: the base class of the generated nano messages.
package com.google.protobuf.nano;

import java.io.IOException;

public abstract class MessageNano {
    /** The size from the last getSerializedSize(), or -1; writeMessage uses it as the length prefix. */
    protected int cachedSize = -1;

    public int getCachedSize() {
        if (cachedSize < 0) {
            getSerializedSize();
        }
        return cachedSize;
    }

    /** Subclasses add their own fields' sizes to this. */
    public int getSerializedSize() {
        cachedSize = 0;
        return 0;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
    }

    public abstract MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException;

    public static byte[] toByteArray(MessageNano msg) {
        byte[] result = new byte[msg.getSerializedSize()];
        toByteArray(msg, result, 0, result.length);
        return result;
    }

    /** Serializes {@code msg} into exactly {@code length} bytes of {@code data} at {@code offset}. */
    public static void toByteArray(MessageNano msg, byte[] data, int offset, int length) {
        try {
            CodedOutputByteBufferNano output = CodedOutputByteBufferNano.newInstance(data, offset, length);
            msg.writeTo(output);
            output.checkNoSpaceLeft();
        } catch (IOException e) {
            throw new RuntimeException("Serializing to a byte array threw an IOException", e);
        }
    }

    public static <T extends MessageNano> T mergeFrom(T msg, byte[] data)
            throws InvalidProtocolBufferNanoException {
        return mergeFrom(msg, data, 0, data.length);
    }

    /** Merges the message held whole in the given bytes into {@code msg}; bad or cut bytes throw. */
    public static <T extends MessageNano> T mergeFrom(T msg, byte[] data, int off, int len)
            throws InvalidProtocolBufferNanoException {
        try {
            CodedInputByteBufferNano input = CodedInputByteBufferNano.newInstance(data, off, len);
            msg.mergeFrom(input);
            input.checkLastTagWas(0);
            return msg;
        } catch (InvalidProtocolBufferNanoException e) {
            throw e;
        } catch (IOException e) {
            throw new RuntimeException("Reading from a byte array threw an IOException", e);
        }
    }
}
