/*
 * Defines two micro-format message classes: SnippetsResult, which wraps a repeated list of
 * SnippetResult entries, and SnippetResult, whose entries each hold four optional strings.
 * Encoding nests them. SnippetsResult.writeTo writes each entry as a length-delimited field 1
 * message, and its mergeFrom builds a fresh SnippetResult for each occurrence, fills it through
 * readMessage and appends it. Each class keeps its encoded size in cachedSize, which
 * getSerializedSize fills and getCachedSize reads.
 */
package com.google.wireless.android.uhura.proto.structured;

public final class SnippetResultProtos {
  public static final class SnippetsResult extends
      com.google.protobuf.micro.MessageMicro {
    public SnippetsResult() {}

    // repeated SnippetResult result = 1;
    private java.util.List<SnippetResult> result_ =
      java.util.Collections.emptyList();
    /**
     * Returns the live list, not a copy. While no element has been added, it is the shared
     * immutable Collections.emptyList(), so adding through the returned list fails; new elements
     * must go through addResult.
     */
    public java.util.List<SnippetResult> getResultList() {
      return result_;
    }
    /**
     * Throws NullPointerException before touching the list. On the first add, it swaps the shared
     * empty list for a private ArrayList. Elements keep insertion order, which is the order
     * writeTo emits them.
     */
    public SnippetsResult addResult(SnippetResult value) {
      if (value == null) {
        throw new NullPointerException();
      }
      if (result_.isEmpty()) {
        result_ = new java.util.ArrayList<SnippetResult>();
      }
      result_.add(value);
      return this;
    }

    /**
     * Writes one field 1 entry per element, so an empty list writes nothing and the wire order
     * matches the list order.
     */
    @Override
    public void writeTo(com.google.protobuf.micro.CodedOutputStreamMicro output)
        throws java.io.IOException {
      for (SnippetResult element : getResultList()) {
        output.writeMessage(1, element);
      }
    }

    /**
     * -1 means not yet computed. It is refreshed only when getSerializedSize runs, not when
     * entries are added.
     */
    private int cachedSize = -1;
    @Override
    public int getCachedSize() {
      if (cachedSize < 0) {
        // getSerializedSize sets cachedSize
        getSerializedSize();
      }
      return cachedSize;
    }

    /**
     * Each element adds its own tag, length prefix and nested body through computeMessageSize. An
     * empty list therefore sizes to 0.
     */
    @Override
    public int getSerializedSize() {
      int size = 0;
      for (SnippetResult element : getResultList()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeMessageSize(1, element);
      }
      cachedSize = size;
      return size;
    }

    @Override
    public SnippetsResult mergeFrom(
            com.google.protobuf.micro.CodedInputStreamMicro input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // A new SnippetResult is made for every occurrence, so repeated field 1 entries become
          // separate list elements instead of merging into one.
          case 10: {
            SnippetResult value = new SnippetResult();
            input.readMessage(value);
            addResult(value);
            break;
          }
        }
      }
    }


  }

  /**
   * One snippet entry with url, domain, title and snippet text, each an optional string whose
   * presence flag only its setter turns on.
   */
  public static final class SnippetResult extends
      com.google.protobuf.micro.MessageMicro {
    public SnippetResult() {}

    // string url = 1;
    private boolean hasUrl;
    private java.lang.String url_ = "";
    public boolean hasUrl() { return hasUrl; }
    public java.lang.String getUrl() { return url_; }
    /**
     * As with the other setters, an empty string still counts as set and is written as a 2-byte
     * field.
     */
    public SnippetResult setUrl(java.lang.String value) {
      hasUrl = true;
      url_ = value;
      return this;
    }

    // string domain = 2;
    private boolean hasDomain;
    private java.lang.String domain_ = "";
    public boolean hasDomain() { return hasDomain; }
    public java.lang.String getDomain() { return domain_; }
    public SnippetResult setDomain(java.lang.String value) {
      hasDomain = true;
      domain_ = value;
      return this;
    }

    // string title = 3;
    private boolean hasTitle;
    private java.lang.String title_ = "";
    public boolean hasTitle() { return hasTitle; }
    public java.lang.String getTitle() { return title_; }
    public SnippetResult setTitle(java.lang.String value) {
      hasTitle = true;
      title_ = value;
      return this;
    }

    // string snippet = 4;
    private boolean hasSnippet;
    private java.lang.String snippet_ = "";
    public boolean hasSnippet() { return hasSnippet; }
    public java.lang.String getSnippet() { return snippet_; }
    public SnippetResult setSnippet(java.lang.String value) {
      hasSnippet = true;
      snippet_ = value;
      return this;
    }

    /**
     * Fields go out in order 1 to 4, skipping any whose flag is unset.
     */
    @Override
    public void writeTo(com.google.protobuf.micro.CodedOutputStreamMicro output)
        throws java.io.IOException {
      if (hasUrl()) {
        output.writeString(1, getUrl());
      }
      if (hasDomain()) {
        output.writeString(2, getDomain());
      }
      if (hasTitle()) {
        output.writeString(3, getTitle());
      }
      if (hasSnippet()) {
        output.writeString(4, getSnippet());
      }
    }

    private int cachedSize = -1;
    @Override
    public int getCachedSize() {
      if (cachedSize < 0) {
        // getSerializedSize sets cachedSize
        getSerializedSize();
      }
      return cachedSize;
    }

    @Override
    public int getSerializedSize() {
      int size = 0;
      if (hasUrl()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(1, getUrl());
      }
      if (hasDomain()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(2, getDomain());
      }
      if (hasTitle()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(3, getTitle());
      }
      if (hasSnippet()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(4, getSnippet());
      }
      cachedSize = size;
      return size;
    }

    /**
     * A repeated tag overwrites the earlier value. Tags other than 10, 18, 26 and 34 go to
     * parseUnknownField, and a false result from it ends the parse.
     */
    @Override
    public SnippetResult mergeFrom(
            com.google.protobuf.micro.CodedInputStreamMicro input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          case 10: {
            setUrl(input.readString());
            break;
          }
          case 18: {
            setDomain(input.readString());
            break;
          }
          case 26: {
            setTitle(input.readString());
            break;
          }
          case 34: {
            setSnippet(input.readString());
            break;
          }
        }
      }
    }


  }


}
