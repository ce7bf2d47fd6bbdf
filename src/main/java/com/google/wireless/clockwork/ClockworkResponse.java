/*
 * Holds a protobuf-micro message with an optional int32 field 1 and a repeated string field 2, and
 * converts it to and from the wire format. The setters record state that writeTo,
 * getSerializedSize and mergeFrom read back, and getCachedSize reuses the last size stored by
 * getSerializedSize.
 */
package com.google.wireless.clockwork;

import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.MessageMicro;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ClockworkResponse {
  public static final class FallbackRendering extends
      MessageMicro {
    public FallbackRendering() {}
    /**
     * Marks field 1 as set, so writeTo emits it even when the stored value is 0.
     */
    private boolean hasTemplate;
    private int template_ = 0;
    public boolean hasTemplate() { return hasTemplate; }
    public int getTemplate() { return template_; }
    public FallbackRendering setTemplate(int value) {
      hasTemplate = true;
      template_ = value;
      return this;
    }
    
    /**
     * Starts as the shared immutable empty list; addValue swaps in a new ArrayList whenever the
     * list is empty before adding.
     */
    private List<String> value_ = Collections.emptyList();
    public List<String> getValueList() { return value_; }
    public FallbackRendering addValue(String value) {
      if (value == null) {
        throw new NullPointerException();
      }
      if (value_.isEmpty()) {
        value_ = new ArrayList<String>();
      }
      value_.add(value);
      return this;
    }

    @Override
    public void writeTo(CodedOutputStreamMicro output) throws IOException {
      if (hasTemplate()) {
        output.writeInt32(1, getTemplate());
      }
      for (String element:getValueList()) {
        output.writeString(2, element);
      }
    }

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
      if (hasTemplate()) {
        size += CodedOutputStreamMicro.computeInt32Size(1, getTemplate());
      }
      {
        int dataSize = 0;
        for (String element : getValueList()) {
          dataSize += CodedOutputStreamMicro
            .computeStringSizeNoTag(element);
        }
        size += dataSize;
        // Field 2's tag fits in one byte, so each string adds one tag byte: for "ab" and "c" that
        // is 3 + 2 data bytes plus 2 tag bytes, 7 in all.
        size += 1 * getValueList().size();
      }
      cachedSize = size;
      return size;
    }

    @Override
    public FallbackRendering mergeFrom(CodedInputStreamMicro input)
            throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          // A tag of 0 means the input is exhausted.
          case 0:
            return this;
          default: {
            if (!parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 8 is (1 << 3) | 0, field 1 as a varint; a later occurrence overwrites the earlier
          // template.
          case 8: {
            
            setTemplate(input.readInt32());
            break;
          }
          // Tag 18 is field 2, length-delimited; each occurrence appends, so merging twice
          // accumulates values.
          case 18: {
            
            addValue(input.readString());
            break;
          }
        }
      }
    }
    
    
  }
  
}
