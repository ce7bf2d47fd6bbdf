/*
 * Holds one image result as a protobuf micro message and converts it to and from the wire format.
 * Each scalar field pairs a value with a has-flag that only its setter sets, and writeTo,
 * getSerializedSize and mergeFrom all consult those flags, so a field set to its default is still
 * written while an untouched one is skipped. Attributions form a repeated embedded message list.
 * writeTo emits fields in number order 1 to 10, getSerializedSize must count exactly those bytes,
 * and mergeFrom accepts the fields in any order.
 */
package com.google.wireless.android.uhura.proto.structured;

import com.google.protobuf.micro.ByteStringMicro;
import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.MessageMicro;
import com.google.wireless.android.uhura.proto.structured.AttributionProtos.Attribution;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ImageResultProtos {
  public static final class ImageResult extends MessageMicro {
    public String getUrl() {
      return url_;
    }
    public boolean hasUrl() { return hasUrl; }
    public ImageResult setUrl(String value) {
      hasUrl = true;
      url_ = value;
      return this;
    }
    /**
     * Set only by setUrl and never cleared, so once set the field stays in the output even if set
     * back to the empty string.
     */
    private boolean hasUrl;
    private String url_ = "";

    public ByteStringMicro getData() {
      return data_;
    }
    public boolean hasData() { return hasData; }
    public ImageResult setData(ByteStringMicro value) {
      hasData = true;
      data_ = value;
      return this;
    }
    private boolean hasData;
    private ByteStringMicro data_ = ByteStringMicro.EMPTY;

    public int getWidth() {
      return width_;
    }
    public boolean hasWidth() { return hasWidth; }
    public ImageResult setWidth(int value) {
      hasWidth = true;
      width_ = value;
      return this;
    }
    private boolean hasWidth;
    private int width_ = 0;

    public int getHeight() {
      return height_;
    }
    public boolean hasHeight() { return hasHeight; }
    public ImageResult setHeight(int value) {
      hasHeight = true;
      height_ = value;
      return this;
    }
    private boolean hasHeight;
    private int height_ = 0;

    public String getThumbUrl() {
      return thumbUrl_;
    }
    public boolean hasThumbUrl() { return hasThumbUrl; }
    public ImageResult setThumbUrl(String value) {
      hasThumbUrl = true;
      thumbUrl_ = value;
      return this;
    }
    private boolean hasThumbUrl;
    private String thumbUrl_ = "";

    public ByteStringMicro getThumbData() {
      return thumbData_;
    }
    public boolean hasThumbData() { return hasThumbData; }
    public ImageResult setThumbData(ByteStringMicro value) {
      hasThumbData = true;
      thumbData_ = value;
      return this;
    }
    private boolean hasThumbData;
    private ByteStringMicro thumbData_ = ByteStringMicro.EMPTY;

    public int getThumbWidth() {
      return thumbWidth_;
    }
    public boolean hasThumbWidth() { return hasThumbWidth; }
    public ImageResult setThumbWidth(int value) {
      hasThumbWidth = true;
      thumbWidth_ = value;
      return this;
    }
    private boolean hasThumbWidth;
    private int thumbWidth_ = 0;

    public int getThumbHeight() {
      return thumbHeight_;
    }
    public boolean hasThumbHeight() { return hasThumbHeight; }
    public ImageResult setThumbHeight(int value) {
      hasThumbHeight = true;
      thumbHeight_ = value;
      return this;
    }
    private boolean hasThumbHeight;
    private int thumbHeight_ = 0;

    /**
     * Returns the live list rather than a copy; before the first addAttribution it is the
     * immutable empty list, so callers must add through addAttribution.
     */
    public List<Attribution> getAttributionList() {
      return attribution_;
    }

    /**
     * Rejects null so writeTo never meets a null element. The field starts as the shared immutable
     * empty list, which cannot be added to, so the first add swaps in an ArrayList; after that the
     * list is non-empty and is reused.
     */
    public ImageResult addAttribution(Attribution value) {
      if (value == null) {
        throw new NullPointerException();
      }
      if (attribution_.isEmpty()) {
        attribution_ = new ArrayList<Attribution>();
      }
      attribution_.add(value);
      return this;
    }
    private List<Attribution> attribution_ = Collections.emptyList();

    public int getResultIndex() {
      return resultIndex_;
    }
    public boolean hasResultIndex() { return hasResultIndex; }
    public ImageResult setResultIndex(int value) {
      hasResultIndex = true;
      resultIndex_ = value;
      return this;
    }
    private boolean hasResultIndex;
    /**
     * Defaults to -1 rather than 0, so getResultIndex reports -1 when the field is absent; a
     * negative value that is set explicitly is encoded as a sign-extended ten-byte varint.
     */
    private int resultIndex_ = -1;

    public void writeTo(CodedOutputStreamMicro output)
        throws IOException {
      if (hasUrl()) {
        output.writeString(1, getUrl());
      }
      if (hasData()) {
        output.writeBytes(2, getData());
      }
      if (hasWidth()) {
        output.writeInt32(3, getWidth());
      }
      if (hasHeight()) {
        output.writeInt32(4, getHeight());
      }
      if (hasThumbUrl()) {
        output.writeString(5, getThumbUrl());
      }
      if (hasThumbData()) {
        output.writeBytes(6, getThumbData());
      }
      if (hasThumbWidth()) {
        output.writeInt32(7, getThumbWidth());
      }
      if (hasThumbHeight()) {
        output.writeInt32(8, getThumbHeight());
      }
      // Each attribution is written as its own length-delimited field 9 record; an empty list
      // writes nothing.
      for (Attribution element : getAttributionList()) {
        output.writeMessage(9, element);
      }
      if (hasResultIndex()) {
        output.writeInt32(10, getResultIndex());
      }
    }

    /**
     * -1 means the size has not been computed yet. Only getSerializedSize updates it, and setters
     * leave it as it is, so after changes it still holds the last computed size.
     */
    private int cachedSize = -1;
    public int getCachedSize() {
      if (cachedSize < 0) getSerializedSize();
      return cachedSize;
    }

    /**
     * Mirrors writeTo check by check so that the total equals the bytes written. For example, a
     * message with only width 300 set needs a one-byte tag plus a two-byte varint, giving 3.
     */
    public int getSerializedSize() {
      int size = 0;
      if (hasUrl()) {
        size += CodedOutputStreamMicro.computeStringSize(1, getUrl());
      }
      if (hasData()) {
        size += CodedOutputStreamMicro.computeBytesSize(2, getData());
      }
      if (hasWidth()) {
        size += CodedOutputStreamMicro.computeInt32Size(3, getWidth());
      }
      if (hasHeight()) {
        size += CodedOutputStreamMicro.computeInt32Size(4, getHeight());
      }
      if (hasThumbUrl()) {
        size += CodedOutputStreamMicro.computeStringSize(5, getThumbUrl());
      }
      if (hasThumbData()) {
        size += CodedOutputStreamMicro.computeBytesSize(6, getThumbData());
      }
      if (hasThumbWidth()) {
        size += CodedOutputStreamMicro.computeInt32Size(7, getThumbWidth());
      }
      if (hasThumbHeight()) {
        size += CodedOutputStreamMicro.computeInt32Size(8, getThumbHeight());
      }
      for (Attribution element : getAttributionList()) {
        size += CodedOutputStreamMicro.computeMessageSize(9, element);
      }
      if (hasResultIndex()) {
        size += CodedOutputStreamMicro.computeInt32Size(10, getResultIndex());
      }
      cachedSize = size;
      return size;
    }

    public ImageResult mergeFrom(CodedInputStreamMicro input)
        throws IOException {
      while (true) {
        // A tag is the field number times 8 plus the wire type, so string field 1 is 10, varint
        // field 3 is 24 and message field 9 is 74; 0 means the input is exhausted.
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          case 10: {
            // If a scalar tag repeats, the last value read wins, while fields absent from the
            // input keep their current values.
            setUrl(input.readString());
            break;
          }
          case 18: {
            setData(input.readBytes());
            break;
          }
          case 24: {
            setWidth(input.readInt32());
            break;
          }
          case 32: {
            setHeight(input.readInt32());
            break;
          }
          case 42: {
            setThumbUrl(input.readString());
            break;
          }
          case 50: {
            setThumbData(input.readBytes());
            break;
          }
          case 56: {
            setThumbWidth(input.readInt32());
            break;
          }
          case 64: {
            setThumbHeight(input.readInt32());
            break;
          }
          case 74: {
            // Each tag-74 record is read into a fresh Attribution and appended, so attributions
            // accumulate across repeated merges.
            Attribution value = new Attribution();
            input.readMessage(value);
            addAttribution(value);
            break;
          }
          case 80: {
            setResultIndex(input.readInt32());
            break;
          }
          default: {
            // Unrecognised tags go to the inherited handler; when it returns false, parsing stops
            // and the message read so far is returned.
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
