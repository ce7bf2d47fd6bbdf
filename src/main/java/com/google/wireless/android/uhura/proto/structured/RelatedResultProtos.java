/*
 * Holds an ordered list of related search terms as a repeated string field 1 of a protobuf micro
 * message, with writing, size computation and parsing that all walk the same list.
 */
package com.google.wireless.android.uhura.proto.structured;

import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.MessageMicro;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RelatedResultProtos {
  public static final class RelatedSearchesResult extends MessageMicro {
    public List<String> getRelatedTermList() {
      return relatedTerm_;
    }

    /**
     * Rejects null; the first add replaces the immutable empty list with an ArrayList, and later
     * adds append to it.
     */
    public RelatedSearchesResult addRelatedTerm(String value) {
      if (value == null) {
        throw new NullPointerException();
      }
      if (relatedTerm_.isEmpty()) {
        relatedTerm_ = new ArrayList<String>();
      }
      relatedTerm_.add(value);
      return this;
    }
    private List<String> relatedTerm_ = Collections.emptyList();

    public void writeTo(CodedOutputStreamMicro output)
        throws IOException {
      for (String element : getRelatedTermList()) {
        output.writeString(1, element);
      }
    }

    private int cachedSize = -1;
    public int getCachedSize() {
      if (cachedSize < 0) getSerializedSize();
      return cachedSize;
    }

    /**
     * Each term costs one tag byte plus its length-prefixed UTF-8 bytes. For example, terms "ab"
     * and "c" give data sizes 3 and 2, plus 2 tag bytes, for a total of 7.
     */
    public int getSerializedSize() {
      int size = 0;
      { int dataSize = 0;
        for (String element : getRelatedTermList()) {
          dataSize += CodedOutputStreamMicro
            .computeStringSizeNoTag(element);
        }
        size += dataSize;
          size += 1 * getRelatedTermList().size();
      }
      cachedSize = size;
      return size;
    }

    public RelatedSearchesResult mergeFrom(CodedInputStreamMicro input)
        throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          case 10: {
            // Each tag-10 record appends one term, so terms accumulate across merges in the order
            // they are read.
            addRelatedTerm(input.readString());
            break;
          }
          default: {
            if (!parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
        }
      }
    }

  }

}
