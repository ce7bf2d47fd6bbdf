/*
 * Defines a protobuf-micro message with an optional int32 status (field 1) and two optional nested
 * messages, a StructuredResult (field 2) and a FallbackRendering (field 3), and converts it to and
 * from the wire format. Each setter stores its value and raises a has-flag; writeTo and
 * getSerializedSize emit or measure only flagged fields, in field-number order. mergeFrom reads
 * tags until the end of input and builds a fresh nested message for each embedded field.
 * getCachedSize returns the size stored by the last getSerializedSize call, computing it first if
 * none has been stored.
 */
package com.google.wireless.clockwork;

import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.MessageMicro;

import java.io.IOException;

public final class Search {
  public static final class ClockworkSearchResponse extends
      MessageMicro {
    public ClockworkSearchResponse() {}
    private boolean hasStatus;
    private int status_ = 0;
    public boolean hasStatus() { return hasStatus; }
    public int getStatus() { return status_; }
    public ClockworkSearchResponse setStatus(int value) {
      hasStatus = true;
      status_ = value;
      return this;
    }
    
    private boolean hasStructuredResult;
    /**
     * Null until set; writeTo and getSerializedSize consult hasStructuredResult rather than
     * checking for null.
     */
    private com.google.wireless.android.uhura.proto.structured.StructuredResultProtos.StructuredResult structuredResult_ = null;
    public boolean hasStructuredResult() { return hasStructuredResult; }
    public com.google.wireless.android.uhura.proto.structured.StructuredResultProtos.StructuredResult getStructuredResult() { return structuredResult_; }
    public ClockworkSearchResponse setStructuredResult(com.google.wireless.android.uhura.proto.structured.StructuredResultProtos.StructuredResult value) {
      // Rejecting null keeps a raised has-flag paired with a non-null message, which writeMessage
      // and computeMessageSize then receive.
      if (value == null) {
        throw new NullPointerException();
      }
      hasStructuredResult = true;
      structuredResult_ = value;
      return this;
    }
    
    private boolean hasFallbackRendering;
    private com.google.wireless.clockwork.ClockworkResponse.FallbackRendering fallbackRendering_ = null;
    public boolean hasFallbackRendering() { return hasFallbackRendering; }
    public com.google.wireless.clockwork.ClockworkResponse.FallbackRendering getFallbackRendering() { return fallbackRendering_; }
    public ClockworkSearchResponse setFallbackRendering(com.google.wireless.clockwork.ClockworkResponse.FallbackRendering value) {
      if (value == null) {
        throw new NullPointerException();
      }
      hasFallbackRendering = true;
      fallbackRendering_ = value;
      return this;
    }

    @Override
    public void writeTo(CodedOutputStreamMicro output) throws IOException {
      if (hasStatus()) {
        output.writeInt32(1, getStatus());
      }
      if (hasStructuredResult()) {
        output.writeMessage(2, getStructuredResult());
      }
      if (hasFallbackRendering()) {
        output.writeMessage(3, getFallbackRendering());
      }
    }

    /**
     * -1 marks the size as not yet computed.
     */
    private int cachedSize = -1;
    @Override
    public int getCachedSize() {
      if (cachedSize < 0) {
        getSerializedSize();
      }
      return cachedSize; }

    @Override
    public int getSerializedSize() {
      int size = 0;
      if (hasStatus()) {
        size += CodedOutputStreamMicro.computeInt32Size(1, getStatus());
      }
      if (hasStructuredResult()) {
        // computeMessageSize counts the tag, the length prefix and the nested message's own
        // serialized size.
        size += CodedOutputStreamMicro.computeMessageSize(2, getStructuredResult());
      }
      if (hasFallbackRendering()) {
        size += CodedOutputStreamMicro.computeMessageSize(3, getFallbackRendering());
      }
      cachedSize = size;
      return size;
    }

    @Override
    public ClockworkSearchResponse mergeFrom(CodedInputStreamMicro input)
            throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            // A false result from parseUnknownField ends the merge early and returns what has been
            // read so far.
            if (!parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 8 is (1 << 3) | 0, field 1 as a varint.
          case 8: {
            
            setStatus(input.readInt32());
            break;
          }
          case 18: {
            
            // A new message is filled from the length-delimited bytes, so a repeated field 2
            // replaces the earlier StructuredResult instead of merging into it.
            com.google.wireless.android.uhura.proto.structured.StructuredResultProtos.StructuredResult value = new com.google.wireless.android.uhura.proto.structured.StructuredResultProtos.StructuredResult();
            input.readMessage(value);
            setStructuredResult(value);
            break;
          }
          // Tag 26 is (3 << 3) | 2, field 3, length-delimited.
          case 26: {
            
            // The payload is parsed into a fresh FallbackRendering, so its template and values
            // come from this occurrence alone.
            com.google.wireless.clockwork.ClockworkResponse.FallbackRendering value = new com.google.wireless.clockwork.ClockworkResponse.FallbackRendering();
            input.readMessage(value);
            setFallbackRendering(value);
            break;
          }
        }
      }
    }
    
    
  }
  
}
