// Stand-in for the protobuf micro runtime: the error thrown when bytes are not a valid message.
package com.google.protobuf.micro;

import java.io.IOException;

public class InvalidProtocolBufferMicroException extends IOException {
    public InvalidProtocolBufferMicroException(String description) {
        super(description);
    }

    static InvalidProtocolBufferMicroException truncatedMessage() {
        return new InvalidProtocolBufferMicroException(
                "While parsing a protocol message, the input ended unexpectedly in the middle of a field.");
    }

    static InvalidProtocolBufferMicroException negativeSize() {
        return new InvalidProtocolBufferMicroException("Encountered an embedded string or message with a negative size.");
    }

    static InvalidProtocolBufferMicroException malformedVarint() {
        return new InvalidProtocolBufferMicroException("Encountered a malformed varint.");
    }

    static InvalidProtocolBufferMicroException invalidTag() {
        return new InvalidProtocolBufferMicroException("Protocol message contained an invalid tag (zero).");
    }

    static InvalidProtocolBufferMicroException invalidEndTag() {
        return new InvalidProtocolBufferMicroException("Protocol message end-group tag did not match expected tag.");
    }

    static InvalidProtocolBufferMicroException invalidWireType() {
        return new InvalidProtocolBufferMicroException("Protocol message tag had invalid wire type.");
    }

    static InvalidProtocolBufferMicroException recursionLimitExceeded() {
        return new InvalidProtocolBufferMicroException("Protocol message had too many levels of nesting.");
    }
}
