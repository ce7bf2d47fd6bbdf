/*
 * Defines a micro protobuf message holding one optional nested ClockworkSearchResponse as field 1.
 * setClockwork marks the field present, and writeTo and getSerializedSize emit or count it only
 * then. getSerializedSize stores its result, which getCachedSize returns, computing it first while
 * the cache is still -1. mergeFrom reads tags until end of input.
 */
package com.google.speech.s3;

import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.MessageMicro;
import com.google.wireless.clockwork.Search;

public final class Clockwork {
  public static final class ClockworkEvent extends MessageMicro {
    private boolean hasClockwork;
    /**
     * Serialization checks hasClockwork, not whether this is null.
     */
    private Search.ClockworkSearchResponse clockwork_ = null;
    /**
     * -1 means the size has not been computed yet.
     */
    private int cachedSize = -1;

    public boolean hasClockwork() {
      return hasClockwork;
    }

    public Search.ClockworkSearchResponse getClockwork() {
      return clockwork_;
    }

    public ClockworkEvent setClockwork(Search.ClockworkSearchResponse value) {
      if (value == null) {
        throw new NullPointerException();
      }
      hasClockwork = true;
      clockwork_ = value;
      return this;
    }

    @Override
    public void writeTo(CodedOutputStreamMicro output)
        throws java.io.IOException {
      if (hasClockwork()) {
        output.writeMessage(1, getClockwork());
      }
    }

    @Override
    public int getCachedSize() {
      // setClockwork does not clear this cache; getSerializedSize recomputes and refreshes it.
      if (cachedSize < 0) {
        // getSerializedSize sets cachedSize
        getSerializedSize();
      }
      return cachedSize;
    }

    @Override
    public int getSerializedSize() {
      int size = 0;
      if (hasClockwork()) {
        // The computed size covers the tag, length prefix and nested message bytes.
        size += CodedOutputStreamMicro.computeMessageSize(1, getClockwork());
      }
      cachedSize = size;
      return size;
    }

    @Override
    public ClockworkEvent mergeFrom(CodedInputStreamMicro input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          // A zero tag marks the end of the input.
          case 0:
            return this;
          default: {
            // Unknown fields are skipped; a false result, such as an end-group tag, ends parsing.
            if (!parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1 shifted left three bits (8) plus wire type 2 for a length-delimited
          // message.
          case 10: {
            Search.ClockworkSearchResponse m =
                new Search.ClockworkSearchResponse();
            input.readMessage(m);
            // A repeated field 1 replaces the earlier message rather than merging into it.
            setClockwork(m);
            break;
          }
        }
      }
    }

  }
}
