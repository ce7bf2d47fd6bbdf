/*
 * Holds a public data result as nine optional string fields of a protobuf micro message and
 * converts it to and from the wire format. Each field has a has-flag that only its setter sets,
 * and writeTo, getSerializedSize and mergeFrom all consult those flags, so an explicitly set empty
 * string is still written while an unset field is skipped. writeTo emits fields in number order 1
 * to 9, getSerializedSize counts exactly those bytes and caches the total, and mergeFrom accepts
 * the fields in any order.
 */
package com.google.wireless.android.uhura.proto.structured;

import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.MessageMicro;

import java.io.IOException;

public final class PublicDataResultProtos {
  public static final class PublicDataResult extends MessageMicro {
    public String getSymbolBefore() {
      return symbolBefore_;
    }
    public boolean hasSymbolBefore() { return hasSymbolBefore; }
    public PublicDataResult setSymbolBefore(String value) {
      hasSymbolBefore = true;
      symbolBefore_ = value;
      return this;
    }
    /**
     * Set only by setSymbolBefore and never cleared; the other eight fields follow the same
     * pattern.
     */
    private boolean hasSymbolBefore;
    private String symbolBefore_ = "";

    /**
     * The value is kept as text; nothing here parses it or checks that it is numeric.
     */
    public String getValue() {
      return value_;
    }
    public boolean hasValue() { return hasValue; }
    public PublicDataResult setValue(String value) {
      hasValue = true;
      value_ = value;
      return this;
    }
    private boolean hasValue;
    private String value_ = "";

    public String getSymbolAfter() {
      return symbolAfter_;
    }
    public boolean hasSymbolAfter() { return hasSymbolAfter; }
    public PublicDataResult setSymbolAfter(String value) {
      hasSymbolAfter = true;
      symbolAfter_ = value;
      return this;
    }
    private boolean hasSymbolAfter;
    private String symbolAfter_ = "";

    public String getUnit() {
      return unit_;
    }
    public boolean hasUnit() { return hasUnit; }
    public PublicDataResult setUnit(String value) {
      hasUnit = true;
      unit_ = value;
      return this;
    }
    private boolean hasUnit;
    private String unit_ = "";

    public String getTime() {
      return time_;
    }
    public boolean hasTime() { return hasTime; }
    public PublicDataResult setTime(String value) {
      hasTime = true;
      time_ = value;
      return this;
    }
    private boolean hasTime;
    private String time_ = "";

    public String getSourceLabel() {
      return sourceLabel_;
    }
    public boolean hasSourceLabel() { return hasSourceLabel; }
    public PublicDataResult setSourceLabel(String value) {
      hasSourceLabel = true;
      sourceLabel_ = value;
      return this;
    }
    private boolean hasSourceLabel;
    private String sourceLabel_ = "";

    public String getSourceName() {
      return sourceName_;
    }
    public boolean hasSourceName() { return hasSourceName; }
    public PublicDataResult setSourceName(String value) {
      hasSourceName = true;
      sourceName_ = value;
      return this;
    }
    private boolean hasSourceName;
    private String sourceName_ = "";

    public String getDisclaimerUrl() {
      return disclaimerUrl_;
    }
    public boolean hasDisclaimerUrl() { return hasDisclaimerUrl; }
    public PublicDataResult setDisclaimerUrl(String value) {
      hasDisclaimerUrl = true;
      disclaimerUrl_ = value;
      return this;
    }
    private boolean hasDisclaimerUrl;
    private String disclaimerUrl_ = "";

    public String getDisclaimerText() {
      return disclaimerText_;
    }
    public boolean hasDisclaimerText() { return hasDisclaimerText; }
    public PublicDataResult setDisclaimerText(String value) {
      hasDisclaimerText = true;
      disclaimerText_ = value;
      return this;
    }
    private boolean hasDisclaimerText;
    private String disclaimerText_ = "";

    /**
     * Writes only the fields whose has-flag is set, each as a length-delimited string under its
     * own field number.
     */
    public void writeTo(CodedOutputStreamMicro output)
        throws IOException {
      if (hasSymbolBefore()) {
        output.writeString(1, getSymbolBefore());
      }
      if (hasValue()) {
        output.writeString(2, getValue());
      }
      if (hasSymbolAfter()) {
        output.writeString(3, getSymbolAfter());
      }
      if (hasUnit()) {
        output.writeString(4, getUnit());
      }
      if (hasTime()) {
        output.writeString(5, getTime());
      }
      if (hasSourceLabel()) {
        output.writeString(6, getSourceLabel());
      }
      if (hasSourceName()) {
        output.writeString(7, getSourceName());
      }
      if (hasDisclaimerUrl()) {
        output.writeString(8, getDisclaimerUrl());
      }
      if (hasDisclaimerText()) {
        output.writeString(9, getDisclaimerText());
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
     * Each set field adds one tag byte, a length varint and the UTF-8 bytes. For example, only
     * value "42" set gives 1 + 1 + 2 = 4.
     */
    public int getSerializedSize() {
      int size = 0;
      if (hasSymbolBefore()) {
        size += CodedOutputStreamMicro.computeStringSize(1, getSymbolBefore());
      }
      if (hasValue()) {
        size += CodedOutputStreamMicro.computeStringSize(2, getValue());
      }
      if (hasSymbolAfter()) {
        size += CodedOutputStreamMicro.computeStringSize(3, getSymbolAfter());
      }
      if (hasUnit()) {
        size += CodedOutputStreamMicro.computeStringSize(4, getUnit());
      }
      if (hasTime()) {
        size += CodedOutputStreamMicro.computeStringSize(5, getTime());
      }
      if (hasSourceLabel()) {
        size += CodedOutputStreamMicro.computeStringSize(6, getSourceLabel());
      }
      if (hasSourceName()) {
        size += CodedOutputStreamMicro.computeStringSize(7, getSourceName());
      }
      if (hasDisclaimerUrl()) {
        size += CodedOutputStreamMicro.computeStringSize(8, getDisclaimerUrl());
      }
      if (hasDisclaimerText()) {
        size += CodedOutputStreamMicro.computeStringSize(9, getDisclaimerText());
      }
      cachedSize = size;
      return size;
    }

    public PublicDataResult mergeFrom(CodedInputStreamMicro input)
        throws IOException {
      while (true) {
        // Every field here is a string, so each tag is the field number times 8 plus 2: 10 for
        // field 1, 18 for field 2, and so on up to 74 for field 9; 0 means the input is exhausted.
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          case 10: {
            // If a tag repeats, the last string read wins; fields missing from the input keep
            // their current values.
            setSymbolBefore(input.readString());
            break;
          }
          case 18: {
            setValue(input.readString());
            break;
          }
          case 26: {
            setSymbolAfter(input.readString());
            break;
          }
          case 34: {
            setUnit(input.readString());
            break;
          }
          case 42: {
            setTime(input.readString());
            break;
          }
          case 50: {
            setSourceLabel(input.readString());
            break;
          }
          case 58: {
            setSourceName(input.readString());
            break;
          }
          case 66: {
            setDisclaimerUrl(input.readString());
            break;
          }
          case 74: {
            setDisclaimerText(input.readString());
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
