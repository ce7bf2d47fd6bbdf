/*
 * Holds a video result as a protocol buffer message in the micro protobuf format, with URL, title,
 * thumbnail URL, rendered thumbnail bytes and a duration in milliseconds. Each field has a
 * has-flag that its setter or mergeFrom raises. writeTo and getSerializedSize then emit only
 * flagged fields, in field-number order from 1 to 5, and must stay in step with each other.
 */
package com.google.wireless.android.uhura.proto.structured;

import com.google.protobuf.micro.ByteStringMicro;
import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.MessageMicro;

import java.io.IOException;

public final class VideoResultProtos {
  public static final class VideoResult extends MessageMicro {
    public VideoResult() {}
    public boolean hasUrl() { return hasUrl; }
    private boolean hasUrl;
    public String getUrl() { return url_; }
    public VideoResult setUrl(String value) {
      hasUrl = true;
      url_ = value;
      return this;
    }
    private String url_ = "";

    public boolean hasTitle() { return hasTitle; }
    private boolean hasTitle;
    public String getTitle() { return title_; }
    public VideoResult setTitle(String value) {
      hasTitle = true;
      title_ = value;
      return this;
    }
    private String title_ = "";

    public boolean hasThumbUrl() { return hasThumbUrl; }
    private boolean hasThumbUrl;
    public String getThumbUrl() { return thumbUrl_; }
    public VideoResult setThumbUrl(String value) {
      hasThumbUrl = true;
      thumbUrl_ = value;
      return this;
    }
    private String thumbUrl_ = "";

    public boolean hasRenderedThumbUrl() { return hasRenderedThumbUrl; }
    private boolean hasRenderedThumbUrl;
    public ByteStringMicro getRenderedThumbUrl() { return renderedThumbUrl_; }
    public VideoResult setRenderedThumbUrl(ByteStringMicro value) {
      hasRenderedThumbUrl = true;
      renderedThumbUrl_ = value;
      return this;
    }
    /**
     * Unset thumbnail bytes read as ByteStringMicro.EMPTY rather than null.
     */
    private ByteStringMicro renderedThumbUrl_ = ByteStringMicro.EMPTY;

    public boolean hasDurationMillis() { return hasDurationMillis; }
    private boolean hasDurationMillis;
    public int getDurationMillis() { return durationMillis_; }
    public VideoResult setDurationMillis(int value) {
      hasDurationMillis = true;
      durationMillis_ = value;
      return this;
    }
    /**
     * Written as a varint int32, so any negative duration takes 10 bytes on the wire.
     */
    private int durationMillis_ = 0;

    public void writeTo(CodedOutputStreamMicro output) throws IOException {
      if (hasUrl()) {
        output.writeString(1, getUrl());
      }
      if (hasTitle()) {
        output.writeString(2, getTitle());
      }
      if (hasThumbUrl()) {
        output.writeString(3, getThumbUrl());
      }
      if (hasRenderedThumbUrl()) {
        output.writeBytes(4, getRenderedThumbUrl());
      }
      if (hasDurationMillis()) {
        output.writeInt32(5, getDurationMillis());
      }
    }

    /**
     * -1 marks the size as not yet computed. Setters do not reset it, so getCachedSize reflects
     * the last getSerializedSize call.
     */
    private int cachedSize = -1;
    public int getCachedSize() {
      if (cachedSize < 0) getSerializedSize();
      return cachedSize;
    }

    /**
     * Sums the tag, length prefix and payload of each set field. For example, a duration of 1500
     * adds 1 tag byte plus 2 varint bytes (1500 < 16384), 3 in total, while -1 would add 1 + 10 =
     * 11.
     */
    public int getSerializedSize() {
      int size = 0;
      if (hasUrl()) {
        size += CodedOutputStreamMicro.computeStringSize(1, getUrl());
      }
      if (hasTitle()) {
        size += CodedOutputStreamMicro.computeStringSize(2, getTitle());
      }
      if (hasThumbUrl()) {
        size += CodedOutputStreamMicro.computeStringSize(3, getThumbUrl());
      }
      if (hasRenderedThumbUrl()) {
        size += CodedOutputStreamMicro.computeBytesSize(4, getRenderedThumbUrl());
      }
      if (hasDurationMillis()) {
        size += CodedOutputStreamMicro.computeInt32Size(5, getDurationMillis());
      }
      cachedSize = size;
      return size;
    }

    @Override
    public VideoResult mergeFrom(CodedInputStreamMicro input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          case 10: {
            setUrl(input.readString());
            break;
          }
          case 18: {
            setTitle(input.readString());
            break;
          }
          case 26: {
            setThumbUrl(input.readString());
            break;
          }
          case 34: {
            setRenderedThumbUrl(input.readBytes());
            break;
          }
          case 40: {
            setDurationMillis(input.readInt32());
            break;
          }
          default: {
            // Unknown tags are skipped through parseUnknownField. A false return ends parsing with
            // the fields read so far.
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
