/*
 * Carries a text answer in the protobuf micro format. It holds display and spoken strings,
 * optional raw audio bytes, language, disclaimer and answer fields, plus two repeated fields: a
 * list of AttributionProtos.Attribution messages and a list of answer value strings. Singular
 * fields have a presence flag set by their setter. Repeated fields start as a shared empty list
 * and switch to an ArrayList on the first add. writeTo and getSerializedSize walk the same fields
 * in field-number order so the sizes agree, and mergeFrom overwrites singular fields while
 * appending to both lists.
 */
package com.google.wireless.android.uhura.proto.structured;

public final class TextResultProtos {
  public static final class TextResult extends
      com.google.protobuf.micro.MessageMicro {
    public TextResult() {}

    // string display = 1;
    private boolean hasDisplay;
    private java.lang.String display_ = "";
    public boolean hasDisplay() { return hasDisplay; }
    public java.lang.String getDisplay() { return display_; }
    public TextResult setDisplay(java.lang.String value) {
      hasDisplay = true;
      display_ = value;
      return this;
    }

    // string display_description = 6;
    private boolean hasDisplayDescription;
    private java.lang.String displayDescription_ = "";
    public boolean hasDisplayDescription() { return hasDisplayDescription; }
    public java.lang.String getDisplayDescription() { return displayDescription_; }
    public TextResult setDisplayDescription(java.lang.String value) {
      hasDisplayDescription = true;
      displayDescription_ = value;
      return this;
    }

    // string vocalized = 2;
    private boolean hasVocalized;
    private java.lang.String vocalized_ = "";
    public boolean hasVocalized() { return hasVocalized; }
    public java.lang.String getVocalized() { return vocalized_; }
    public TextResult setVocalized(java.lang.String value) {
      hasVocalized = true;
      vocalized_ = value;
      return this;
    }

    // bytes vocalized_audio = 5;
    private boolean hasVocalizedAudio;
    /**
     * The only bytes field. It defaults to the library's empty ByteStringMicro rather than a
     * string, is written and sized with the bytes variants, and is parsed with readBytes, so its
     * payload is never decoded as text.
     */
    private com.google.protobuf.micro.ByteStringMicro vocalizedAudio_ =
      com.google.protobuf.micro.ByteStringMicro.EMPTY;
    public boolean hasVocalizedAudio() { return hasVocalizedAudio; }
    public com.google.protobuf.micro.ByteStringMicro getVocalizedAudio() { return vocalizedAudio_; }
    public TextResult setVocalizedAudio(com.google.protobuf.micro.ByteStringMicro value) {
      hasVocalizedAudio = true;
      vocalizedAudio_ = value;
      return this;
    }

    // string language = 4;
    private boolean hasLanguage;
    private java.lang.String language_ = "";
    public boolean hasLanguage() { return hasLanguage; }
    public java.lang.String getLanguage() { return language_; }
    public TextResult setLanguage(java.lang.String value) {
      hasLanguage = true;
      language_ = value;
      return this;
    }

    // string disclaimer_text = 7;
    private boolean hasDisclaimerText;
    private java.lang.String disclaimerText_ = "";
    public boolean hasDisclaimerText() { return hasDisclaimerText; }
    public java.lang.String getDisclaimerText() { return disclaimerText_; }
    public TextResult setDisclaimerText(java.lang.String value) {
      hasDisclaimerText = true;
      disclaimerText_ = value;
      return this;
    }

    // string disclaimer_url = 8;
    private boolean hasDisclaimerUrl;
    private java.lang.String disclaimerUrl_ = "";
    public boolean hasDisclaimerUrl() { return hasDisclaimerUrl; }
    public java.lang.String getDisclaimerUrl() { return disclaimerUrl_; }
    public TextResult setDisclaimerUrl(java.lang.String value) {
      hasDisclaimerUrl = true;
      disclaimerUrl_ = value;
      return this;
    }

    // repeated Attribution attribution = 3;
    private java.util.List<AttributionProtos.Attribution> attribution_ =
      java.util.Collections.emptyList();
    /**
     * Returns the live list. Before any addAttribution it is the shared immutable empty list, so
     * additions must go through addAttribution.
     */
    public java.util.List<AttributionProtos.Attribution> getAttributionList() {
      return attribution_;
    }
    /**
     * Rejects null before touching the list, then replaces the shared empty list with a private
     * ArrayList on the first add. Later adds append in order.
     */
    public TextResult addAttribution(AttributionProtos.Attribution value) {
      if (value == null) {
        throw new NullPointerException();
      }
      if (attribution_.isEmpty()) {
        attribution_ = new java.util.ArrayList<AttributionProtos.Attribution>();
      }
      attribution_.add(value);
      return this;
    }

    // string answer_entity = 9;
    private boolean hasAnswerEntity;
    private java.lang.String answerEntity_ = "";
    public boolean hasAnswerEntity() { return hasAnswerEntity; }
    public java.lang.String getAnswerEntity() { return answerEntity_; }
    public TextResult setAnswerEntity(java.lang.String value) {
      hasAnswerEntity = true;
      answerEntity_ = value;
      return this;
    }

    // string answer_attribute = 10;
    private boolean hasAnswerAttribute;
    private java.lang.String answerAttribute_ = "";
    public boolean hasAnswerAttribute() { return hasAnswerAttribute; }
    public java.lang.String getAnswerAttribute() { return answerAttribute_; }
    public TextResult setAnswerAttribute(java.lang.String value) {
      hasAnswerAttribute = true;
      answerAttribute_ = value;
      return this;
    }

    // repeated string answer_value = 11;
    private java.util.List<java.lang.String> answerValue_ =
      java.util.Collections.emptyList();
    /**
     * Also the live list, with the same empty-list rule as the attributions.
     */
    public java.util.List<java.lang.String> getAnswerValueList() {
      return answerValue_;
    }
    /**
     * A null value throws before the list changes. Duplicates are kept, and each one is written as
     * its own field 11 entry.
     */
    public TextResult addAnswerValue(java.lang.String value) {
      if (value == null) {
        throw new NullPointerException();
      }
      if (answerValue_.isEmpty()) {
        answerValue_ = new java.util.ArrayList<java.lang.String>();
      }
      answerValue_.add(value);
      return this;
    }

    /**
     * Repeated fields take their place in field-number order. Each attribution is written as a
     * field 3 message between fields 2 and 4, and each answer value becomes its own field 11
     * string at the end. Empty lists write nothing.
     */
    @Override
    public void writeTo(com.google.protobuf.micro.CodedOutputStreamMicro output)
        throws java.io.IOException {
      if (hasDisplay()) {
        output.writeString(1, getDisplay());
      }
      if (hasVocalized()) {
        output.writeString(2, getVocalized());
      }
      for (AttributionProtos.Attribution element : getAttributionList()) {
        output.writeMessage(3, element);
      }
      if (hasLanguage()) {
        output.writeString(4, getLanguage());
      }
      if (hasVocalizedAudio()) {
        output.writeBytes(5, getVocalizedAudio());
      }
      if (hasDisplayDescription()) {
        output.writeString(6, getDisplayDescription());
      }
      if (hasDisclaimerText()) {
        output.writeString(7, getDisclaimerText());
      }
      if (hasDisclaimerUrl()) {
        output.writeString(8, getDisclaimerUrl());
      }
      if (hasAnswerEntity()) {
        output.writeString(9, getAnswerEntity());
      }
      if (hasAnswerAttribute()) {
        output.writeString(10, getAnswerAttribute());
      }
      for (java.lang.String element : getAnswerValueList()) {
        output.writeString(11, element);
      }
    }

    /**
     * -1 means not yet computed. The setters and add methods do not reset it, so getSerializedSize
     * must run again after any change.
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
     * Sums the same fields writeTo emits, using the string, message and bytes size helpers that
     * match each field's write call.
     */
    @Override
    public int getSerializedSize() {
      int size = 0;
      if (hasDisplay()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(1, getDisplay());
      }
      if (hasVocalized()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(2, getVocalized());
      }
      for (AttributionProtos.Attribution element : getAttributionList()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeMessageSize(3, element);
      }
      if (hasLanguage()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(4, getLanguage());
      }
      if (hasVocalizedAudio()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeBytesSize(5, getVocalizedAudio());
      }
      if (hasDisplayDescription()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(6, getDisplayDescription());
      }
      if (hasDisclaimerText()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(7, getDisclaimerText());
      }
      if (hasDisclaimerUrl()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(8, getDisclaimerUrl());
      }
      if (hasAnswerEntity()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(9, getAnswerEntity());
      }
      if (hasAnswerAttribute()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(10, getAnswerAttribute());
      }
      {
        // Repeated strings are sized in two parts. computeStringSizeNoTag gives each element's
        // length prefix plus bytes, and then one tag byte per element is added, because tag 90
        // fits in a single varint byte.
        int dataSize = 0;
        for (java.lang.String element : getAnswerValueList()) {
          dataSize += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeStringSizeNoTag(element);
        }
        size += dataSize;
        // Example: the values "ab" and "c" give a dataSize of 3 + 2 = 5, plus 2 tag bytes, for 7
        // bytes in all. An empty list adds 0.
        size += 1 * getAnswerValueList().size();
      }
      cachedSize = size;
      return size;
    }

    /**
     * Singular tags overwrite and repeated tags append. Parsing into a TextResult that already has
     * attributions or answer values adds to those lists rather than replacing them.
     */
    @Override
    public TextResult mergeFrom(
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
            setDisplay(input.readString());
            break;
          }
          case 18: {
            setVocalized(input.readString());
            break;
          }
          // Each field 3 occurrence is parsed by readMessage into a fresh Attribution, which is
          // then appended, so every occurrence stays a separate element.
          case 26: {
            AttributionProtos.Attribution value = new AttributionProtos.Attribution();
            input.readMessage(value);
            addAttribution(value);
            break;
          }
          case 34: {
            setLanguage(input.readString());
            break;
          }
          // Tag 42 is field 5 with wire type 2. Its payload is taken as raw bytes through
          // readBytes.
          case 42: {
            setVocalizedAudio(input.readBytes());
            break;
          }
          case 50: {
            setDisplayDescription(input.readString());
            break;
          }
          case 58: {
            setDisclaimerText(input.readString());
            break;
          }
          case 66: {
            setDisclaimerUrl(input.readString());
            break;
          }
          case 74: {
            setAnswerEntity(input.readString());
            break;
          }
          case 82: {
            setAnswerAttribute(input.readString());
            break;
          }
          // Tag 90 is field 11. Each occurrence appends one string, so the list keeps wire order
          // and duplicates.
          case 90: {
            addAnswerValue(input.readString());
            break;
          }
        }
      }
    }


  }


}
