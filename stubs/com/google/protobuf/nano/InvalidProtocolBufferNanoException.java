// Stand-in for the protobuf nano runtime: the error thrown when bytes are not a valid message.
package com.google.protobuf.nano;

import java.io.IOException;

public class InvalidProtocolBufferNanoException extends IOException {
    public InvalidProtocolBufferNanoException(String description) {
        super(description);
    }

    /**
     * The texts of truncatedMessage, negativeSize, malformedVarint and recursionLimitExceeded are
     * shorter than the runtime's, which go on to hint at the likely cause.
     */
    static InvalidProtocolBufferNanoException truncatedMessage() {
        return new InvalidProtocolBufferNanoException(
                "While parsing a protocol message, the input ended unexpectedly in the middle of a field.");
    }

    static InvalidProtocolBufferNanoException negativeSize() {
        return new InvalidProtocolBufferNanoException("Encountered an embedded string or message with a negative size.");
    }

    static InvalidProtocolBufferNanoException malformedVarint() {
        return new InvalidProtocolBufferNanoException("Encountered a malformed varint.");
    }

    static InvalidProtocolBufferNanoException invalidTag() {
        return new InvalidProtocolBufferNanoException("Protocol message contained an invalid tag (zero).");
    }

    static InvalidProtocolBufferNanoException invalidEndTag() {
        return new InvalidProtocolBufferNanoException("Protocol message end-group tag did not match expected tag.");
    }

    static InvalidProtocolBufferNanoException invalidWireType() {
        return new InvalidProtocolBufferNanoException("Protocol message tag had invalid wire type.");
    }

    static InvalidProtocolBufferNanoException recursionLimitExceeded() {
        return new InvalidProtocolBufferNanoException("Protocol message had too many levels of nesting.");
    }
}
