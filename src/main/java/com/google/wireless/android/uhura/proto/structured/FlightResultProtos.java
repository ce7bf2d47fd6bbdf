/*
 * Holds flight status records and converts them to and from the protocol buffer wire format
 * through the MessageMicro base class. FlightResult carries a list of FlightData entries plus a
 * few top-level strings, and its writeTo, getSerializedSize and mergeFrom hand each nested entry
 * to FlightData's own encoding. In both types each optional field pairs a value with a has-flag
 * that its setter raises, and only flagged fields and list elements reach the output.
 * getSerializedSize stores its total in cachedSize, which getCachedSize reuses. mergeFrom reads
 * tags until the input ends and routes each one to a setter or adder, so parsing and building
 * share the same mutators.
 */
package com.google.wireless.android.uhura.proto.structured;

/**
 * Only a container for the two message classes; it holds no state of its own, and both nested
 * types are static, so they are created without an outer instance.
 */
public final class FlightResultProtos {
  /**
   * One flight's record: 26 optional scalar fields (numbers 1 to 21 and 23 to 27) and one repeated
   * string field, number 22. Unset strings read as "" and unset ints as 0, so callers must use the
   * has-methods to tell an absent field from a default one.
   */
  public static final class FlightData extends com.google.protobuf.micro.MessageMicro {
    // optional string airlineCode = 1;
    private java.lang.String airlineCode_ = "";
    /**
     * Presence comes from the flag, not the value: after setAirlineCode("") this returns true and
     * the empty string is still written by writeTo, while a never-set field returns false and
     * getAirlineCode gives the default "".
     */
    public boolean hasAirlineCode() { return hasAirlineCode; }
    public java.lang.String getAirlineCode() { return airlineCode_; }
    /**
     * Every setter in both types follows this shape: it raises the flag, stores the argument as
     * given with no check on it, and returns this so calls chain, as in new
     * FlightData().setAirlineCode(a).setNumber(n). A second call simply overwrites the first
     * value, which is also how mergeFrom keeps the last occurrence of a repeated singular field.
     */
    public FlightData setAirlineCode(java.lang.String value) {
      hasAirlineCode = true;
      airlineCode_ = value;
      return this;
    }
    /**
     * Starts false by Java default; setAirlineCode turns it true, and mergeFrom reaches it only
     * through that setter.
     */
    private boolean hasAirlineCode;
    
    // optional string airlineName = 2;
    private java.lang.String airlineName_ = "";
    public boolean hasAirlineName() { return hasAirlineName; }
    public java.lang.String getAirlineName() { return airlineName_; }
    public FlightData setAirlineName(java.lang.String value) {
      hasAirlineName = true;
      airlineName_ = value;
      return this;
    }
    private boolean hasAirlineName;
    
    // optional string number = 3;
    private java.lang.String number_ = "";
    public boolean hasNumber() { return hasNumber; }
    public java.lang.String getNumber() { return number_; }
    public FlightData setNumber(java.lang.String value) {
      hasNumber = true;
      number_ = value;
      return this;
    }
    private boolean hasNumber;
    
    // optional string flightStatsId = 4;
    private java.lang.String flightStatsId_ = "";
    public boolean hasFlightStatsId() { return hasFlightStatsId; }
    public java.lang.String getFlightStatsId() { return flightStatsId_; }
    public FlightData setFlightStatsId(java.lang.String value) {
      hasFlightStatsId = true;
      flightStatsId_ = value;
      return this;
    }
    private boolean hasFlightStatsId;
    
    // optional string departureAirportCode = 5;
    private java.lang.String departureAirportCode_ = "";
    public boolean hasDepartureAirportCode() { return hasDepartureAirportCode; }
    public java.lang.String getDepartureAirportCode() { return departureAirportCode_; }
    public FlightData setDepartureAirportCode(java.lang.String value) {
      hasDepartureAirportCode = true;
      departureAirportCode_ = value;
      return this;
    }
    private boolean hasDepartureAirportCode;
    
    // optional string departureAirportName = 6;
    private java.lang.String departureAirportName_ = "";
    public boolean hasDepartureAirportName() { return hasDepartureAirportName; }
    public java.lang.String getDepartureAirportName() { return departureAirportName_; }
    public FlightData setDepartureAirportName(java.lang.String value) {
      hasDepartureAirportName = true;
      departureAirportName_ = value;
      return this;
    }
    private boolean hasDepartureAirportName;
    
    // optional string departureTerminal = 7;
    private java.lang.String departureTerminal_ = "";
    public boolean hasDepartureTerminal() { return hasDepartureTerminal; }
    public java.lang.String getDepartureTerminal() { return departureTerminal_; }
    public FlightData setDepartureTerminal(java.lang.String value) {
      hasDepartureTerminal = true;
      departureTerminal_ = value;
      return this;
    }
    private boolean hasDepartureTerminal;
    
    // optional string departureGate = 8;
    private java.lang.String departureGate_ = "";
    public boolean hasDepartureGate() { return hasDepartureGate; }
    public java.lang.String getDepartureGate() { return departureGate_; }
    public FlightData setDepartureGate(java.lang.String value) {
      hasDepartureGate = true;
      departureGate_ = value;
      return this;
    }
    private boolean hasDepartureGate;
    
    // optional string departureTimeScheduled = 9;
    private java.lang.String departureTimeScheduled_ = "";
    public boolean hasDepartureTimeScheduled() { return hasDepartureTimeScheduled; }
    public java.lang.String getDepartureTimeScheduled() { return departureTimeScheduled_; }
    public FlightData setDepartureTimeScheduled(java.lang.String value) {
      hasDepartureTimeScheduled = true;
      departureTimeScheduled_ = value;
      return this;
    }
    private boolean hasDepartureTimeScheduled;
    
    // optional string departureTimeActual = 10;
    private java.lang.String departureTimeActual_ = "";
    public boolean hasDepartureTimeActual() { return hasDepartureTimeActual; }
    public java.lang.String getDepartureTimeActual() { return departureTimeActual_; }
    public FlightData setDepartureTimeActual(java.lang.String value) {
      hasDepartureTimeActual = true;
      departureTimeActual_ = value;
      return this;
    }
    private boolean hasDepartureTimeActual;
    
    // optional string departureTimeZone = 11;
    private java.lang.String departureTimeZone_ = "";
    public boolean hasDepartureTimeZone() { return hasDepartureTimeZone; }
    public java.lang.String getDepartureTimeZone() { return departureTimeZone_; }
    public FlightData setDepartureTimeZone(java.lang.String value) {
      hasDepartureTimeZone = true;
      departureTimeZone_ = value;
      return this;
    }
    private boolean hasDepartureTimeZone;
    
    // optional string arrivalAirportCode = 12;
    private java.lang.String arrivalAirportCode_ = "";
    public boolean hasArrivalAirportCode() { return hasArrivalAirportCode; }
    public java.lang.String getArrivalAirportCode() { return arrivalAirportCode_; }
    public FlightData setArrivalAirportCode(java.lang.String value) {
      hasArrivalAirportCode = true;
      arrivalAirportCode_ = value;
      return this;
    }
    private boolean hasArrivalAirportCode;
    
    // optional string arrivalAirportName = 13;
    private java.lang.String arrivalAirportName_ = "";
    public boolean hasArrivalAirportName() { return hasArrivalAirportName; }
    public java.lang.String getArrivalAirportName() { return arrivalAirportName_; }
    public FlightData setArrivalAirportName(java.lang.String value) {
      hasArrivalAirportName = true;
      arrivalAirportName_ = value;
      return this;
    }
    private boolean hasArrivalAirportName;
    
    // optional string arrivalTerminal = 14;
    private java.lang.String arrivalTerminal_ = "";
    public boolean hasArrivalTerminal() { return hasArrivalTerminal; }
    public java.lang.String getArrivalTerminal() { return arrivalTerminal_; }
    /**
     * Field 14 with wire type 2 gives tag 14 << 3 | 2 = 114, the value mergeFrom matches for this
     * setter.
     */
    public FlightData setArrivalTerminal(java.lang.String value) {
      hasArrivalTerminal = true;
      arrivalTerminal_ = value;
      return this;
    }
    private boolean hasArrivalTerminal;
    
    // optional string arrivalGate = 15;
    private java.lang.String arrivalGate_ = "";
    public boolean hasArrivalGate() { return hasArrivalGate; }
    public java.lang.String getArrivalGate() { return arrivalGate_; }
    /**
     * Field 15 is the last one whose tag fits in a single varint byte: 15 << 3 | 2 = 122, which is
     * below 128.
     */
    public FlightData setArrivalGate(java.lang.String value) {
      hasArrivalGate = true;
      arrivalGate_ = value;
      return this;
    }
    private boolean hasArrivalGate;
    
    // optional string arrivalTimeScheduled = 16;
    private java.lang.String arrivalTimeScheduled_ = "";
    public boolean hasArrivalTimeScheduled() { return hasArrivalTimeScheduled; }
    public java.lang.String getArrivalTimeScheduled() { return arrivalTimeScheduled_; }
    /**
     * From field 16 on, tags need two varint bytes: 16 << 3 | 2 = 130, which is at least 128.
     * computeStringSize(16, ...) therefore counts one byte more than the same string would cost in
     * fields 1 to 15.
     */
    public FlightData setArrivalTimeScheduled(java.lang.String value) {
      hasArrivalTimeScheduled = true;
      arrivalTimeScheduled_ = value;
      return this;
    }
    private boolean hasArrivalTimeScheduled;
    
    // optional string arrivalTimeActual = 17;
    private java.lang.String arrivalTimeActual_ = "";
    public boolean hasArrivalTimeActual() { return hasArrivalTimeActual; }
    public java.lang.String getArrivalTimeActual() { return arrivalTimeActual_; }
    public FlightData setArrivalTimeActual(java.lang.String value) {
      hasArrivalTimeActual = true;
      arrivalTimeActual_ = value;
      return this;
    }
    private boolean hasArrivalTimeActual;
    
    // optional string arrivalTimeZone = 18;
    private java.lang.String arrivalTimeZone_ = "";
    public boolean hasArrivalTimeZone() { return hasArrivalTimeZone; }
    public java.lang.String getArrivalTimeZone() { return arrivalTimeZone_; }
    public FlightData setArrivalTimeZone(java.lang.String value) {
      hasArrivalTimeZone = true;
      arrivalTimeZone_ = value;
      return this;
    }
    private boolean hasArrivalTimeZone;
    
    // optional int32 statusCode = 19;
    private int statusCode_ = 0;
    public boolean hasStatusCode() { return hasStatusCode; }
    public int getStatusCode() { return statusCode_; }
    /**
     * Unlike the string fields, the value is an int whose default is 0; setStatusCode(0) still
     * raises the flag, and writeTo then emits tag 152 (two bytes) plus a one-byte varint 0, three
     * bytes in total.
     */
    public FlightData setStatusCode(int value) {
      hasStatusCode = true;
      statusCode_ = value;
      return this;
    }
    private boolean hasStatusCode;
    
    // optional string statusCodeStr = 20;
    private java.lang.String statusCodeStr_ = "";
    public boolean hasStatusCodeStr() { return hasStatusCodeStr; }
    public java.lang.String getStatusCodeStr() { return statusCodeStr_; }
    public FlightData setStatusCodeStr(java.lang.String value) {
      hasStatusCodeStr = true;
      statusCodeStr_ = value;
      return this;
    }
    private boolean hasStatusCodeStr;
    
    // optional string foregroundImageUri = 21;
    private java.lang.String foregroundImageUri_ = "";
    public boolean hasForegroundImageUri() { return hasForegroundImageUri; }
    public java.lang.String getForegroundImageUri() { return foregroundImageUri_; }
    public FlightData setForegroundImageUri(java.lang.String value) {
      hasForegroundImageUri = true;
      foregroundImageUri_ = value;
      return this;
    }
    private boolean hasForegroundImageUri;
    
    // repeated string backgroundImageUri = 22;
    private java.util.List<java.lang.String> backgroundImageUri_ =
      java.util.Collections.emptyList();
    /**
     * Returns the field itself, not a copy. Before the first add it is the shared immutable
     * Collections.emptyList(), so adding through it throws UnsupportedOperationException;
     * afterwards it is the internal ArrayList, and changes made through it alter what writeTo
     * emits.
     */
    public java.util.List<java.lang.String> getBackgroundImageUriList() {
      return backgroundImageUri_;
    }
    /**
     * Rejects null with a NullPointerException before touching the list, so a failed call leaves
     * the list unchanged.
     */
    public FlightData addBackgroundImageUri(java.lang.String value) {
      if (value == null) {
        throw new java.lang.NullPointerException();
      }
      // The initial emptyList() cannot be modified, so the first add swaps in a private ArrayList.
      // Later adds find a non-empty list and reuse it; duplicates are kept in insertion order.
      if (backgroundImageUri_.isEmpty()) {
        backgroundImageUri_ = new java.util.ArrayList<java.lang.String>();
      }
      backgroundImageUri_.add(value);
      return this;
    }
    
    // optional string departureStatus = 24;
    private java.lang.String departureStatus_ = "";
    public boolean hasDepartureStatus() { return hasDepartureStatus; }
    public java.lang.String getDepartureStatus() { return departureStatus_; }
    public FlightData setDepartureStatus(java.lang.String value) {
      hasDepartureStatus = true;
      departureStatus_ = value;
      return this;
    }
    private boolean hasDepartureStatus;
    
    // optional string arrivalStatus = 25;
    private java.lang.String arrivalStatus_ = "";
    public boolean hasArrivalStatus() { return hasArrivalStatus; }
    public java.lang.String getArrivalStatus() { return arrivalStatus_; }
    public FlightData setArrivalStatus(java.lang.String value) {
      hasArrivalStatus = true;
      arrivalStatus_ = value;
      return this;
    }
    private boolean hasArrivalStatus;
    
    // optional int32 progress = 26;
    private int progress_ = 0;
    public boolean hasProgress() { return hasProgress; }
    public int getProgress() { return progress_; }
    /**
     * Negative values are legal, but int32 varints sign-extend them to 64 bits: setProgress(-1)
     * makes writeTo emit tag 208 (two bytes) plus ten value bytes, twelve in total, while
     * setProgress(50) costs three.
     */
    public FlightData setProgress(int value) {
      hasProgress = true;
      progress_ = value;
      return this;
    }
    private boolean hasProgress;
    
    // optional string statusStr = 23;
    private java.lang.String statusStr_ = "";
    public boolean hasStatusStr() { return hasStatusStr; }
    public java.lang.String getStatusStr() { return statusStr_; }
    /**
     * Field 23 is declared after field 26 in the class, but writeTo and getSerializedSize handle
     * it between fields 22 and 24, so the output stays in ascending field-number order.
     */
    public FlightData setStatusStr(java.lang.String value) {
      hasStatusStr = true;
      statusStr_ = value;
      return this;
    }
    private boolean hasStatusStr;
    
    // optional string delayStr = 27;
    private java.lang.String delayStr_ = "";
    public boolean hasDelayStr() { return hasDelayStr; }
    public java.lang.String getDelayStr() { return delayStr_; }
    public FlightData setDelayStr(java.lang.String value) {
      hasDelayStr = true;
      delayStr_ = value;
      return this;
    }
    private boolean hasDelayStr;
    
    /**
     * A value of -1 means no size has been computed yet. It is refreshed only when
     * getSerializedSize runs; the setters and adders leave it unchanged, so after later changes it
     * describes the fields as they were at the last size computation.
     */
    private int cachedSize = -1;
    @Override
    public int getCachedSize() {
      // A negative value can only be the initial -1, so the size is computed once on demand and
      // later calls return the stored total without walking the fields again.
      if (cachedSize < 0) {
        // Compute the size.
        getSerializedSize();
      }
      return cachedSize;
    }
    
    /**
     * Emits each flagged field as a tagged record in ascending field-number order, and the
     * repeated field as one record per element. Fields whose flag is false are skipped entirely,
     * so a fresh FlightData writes zero bytes. The byte count must equal getSerializedSize, since
     * both use the same conditions in the same order.
     */
    @Override
    public void writeTo(com.google.protobuf.micro.CodedOutputStreamMicro output)
                        throws java.io.IOException {
      if (hasAirlineCode()) {
        output.writeString(1, getAirlineCode());
      }
      if (hasAirlineName()) {
        output.writeString(2, getAirlineName());
      }
      if (hasNumber()) {
        output.writeString(3, getNumber());
      }
      if (hasFlightStatsId()) {
        output.writeString(4, getFlightStatsId());
      }
      if (hasDepartureAirportCode()) {
        output.writeString(5, getDepartureAirportCode());
      }
      if (hasDepartureAirportName()) {
        output.writeString(6, getDepartureAirportName());
      }
      if (hasDepartureTerminal()) {
        output.writeString(7, getDepartureTerminal());
      }
      if (hasDepartureGate()) {
        output.writeString(8, getDepartureGate());
      }
      if (hasDepartureTimeScheduled()) {
        output.writeString(9, getDepartureTimeScheduled());
      }
      if (hasDepartureTimeActual()) {
        output.writeString(10, getDepartureTimeActual());
      }
      if (hasDepartureTimeZone()) {
        output.writeString(11, getDepartureTimeZone());
      }
      if (hasArrivalAirportCode()) {
        output.writeString(12, getArrivalAirportCode());
      }
      if (hasArrivalAirportName()) {
        output.writeString(13, getArrivalAirportName());
      }
      if (hasArrivalTerminal()) {
        output.writeString(14, getArrivalTerminal());
      }
      if (hasArrivalGate()) {
        output.writeString(15, getArrivalGate());
      }
      if (hasArrivalTimeScheduled()) {
        output.writeString(16, getArrivalTimeScheduled());
      }
      if (hasArrivalTimeActual()) {
        output.writeString(17, getArrivalTimeActual());
      }
      if (hasArrivalTimeZone()) {
        output.writeString(18, getArrivalTimeZone());
      }
      if (hasStatusCode()) {
        output.writeInt32(19, getStatusCode());
      }
      if (hasStatusCodeStr()) {
        output.writeString(20, getStatusCodeStr());
      }
      if (hasForegroundImageUri()) {
        output.writeString(21, getForegroundImageUri());
      }
      // Each URI becomes its own field-22 record in list order; an empty list writes nothing, and
      // there is no flag for this field.
      for (java.lang.String element : getBackgroundImageUriList()) {
        output.writeString(22, element);
      }
      // Field 23 is written here rather than at its declaration point, after field 22 and before
      // field 24.
      if (hasStatusStr()) {
        output.writeString(23, getStatusStr());
      }
      if (hasDepartureStatus()) {
        output.writeString(24, getDepartureStatus());
      }
      if (hasArrivalStatus()) {
        output.writeString(25, getArrivalStatus());
      }
      if (hasProgress()) {
        output.writeInt32(26, getProgress());
      }
      if (hasDelayStr()) {
        output.writeString(27, getDelayStr());
      }
    }
    
    /**
     * Adds up, condition by condition, exactly the bytes writeTo would emit, then stores the total
     * in cachedSize. Each computeStringSize covers tag, length varint and UTF-8 bytes: airlineCode
     * "AB" alone costs 1 tag byte + 1 length byte + 2 = 4, and the same string in field 16 would
     * cost 5 because of its two-byte tag.
     */
    @Override
    public int getSerializedSize() {
      int size = 0;
      if (hasAirlineCode()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(1, getAirlineCode());
      }
      if (hasAirlineName()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(2, getAirlineName());
      }
      if (hasNumber()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(3, getNumber());
      }
      if (hasFlightStatsId()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(4, getFlightStatsId());
      }
      if (hasDepartureAirportCode()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(5, getDepartureAirportCode());
      }
      if (hasDepartureAirportName()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(6, getDepartureAirportName());
      }
      if (hasDepartureTerminal()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(7, getDepartureTerminal());
      }
      if (hasDepartureGate()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(8, getDepartureGate());
      }
      if (hasDepartureTimeScheduled()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(9, getDepartureTimeScheduled());
      }
      if (hasDepartureTimeActual()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(10, getDepartureTimeActual());
      }
      if (hasDepartureTimeZone()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(11, getDepartureTimeZone());
      }
      if (hasArrivalAirportCode()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(12, getArrivalAirportCode());
      }
      if (hasArrivalAirportName()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(13, getArrivalAirportName());
      }
      if (hasArrivalTerminal()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(14, getArrivalTerminal());
      }
      if (hasArrivalGate()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(15, getArrivalGate());
      }
      if (hasArrivalTimeScheduled()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(16, getArrivalTimeScheduled());
      }
      if (hasArrivalTimeActual()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(17, getArrivalTimeActual());
      }
      if (hasArrivalTimeZone()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(18, getArrivalTimeZone());
      }
      if (hasStatusCode()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeInt32Size(19, getStatusCode());
      }
      if (hasStatusCodeStr()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(20, getStatusCodeStr());
      }
      if (hasForegroundImageUri()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(21, getForegroundImageUri());
      }
      {
        // The repeated field is summed in two parts: the length-prefixed payloads here, and the
        // tags separately below.
        int dataSize = 0;
        // computeStringSizeNoTag counts only the length varint and the encoded bytes of each
        // element; an empty string still costs one byte for its zero length.
        for (java.lang.String element : getBackgroundImageUriList()) {
          dataSize += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeStringSizeNoTag(element);
        }
        size += dataSize;
        // Each field-22 element carries tag 22 << 3 | 2 = 178, which needs two varint bytes, hence
        // 2 per element. Three 10-character ASCII URIs give dataSize 3 × 11 = 33 plus 6 tag bytes,
        // 39 in total.
        size += 2 * getBackgroundImageUriList().size();
      }
      if (hasStatusStr()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(23, getStatusStr());
      }
      if (hasDepartureStatus()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(24, getDepartureStatus());
      }
      if (hasArrivalStatus()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(25, getArrivalStatus());
      }
      if (hasProgress()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeInt32Size(26, getProgress());
      }
      if (hasDelayStr()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(27, getDelayStr());
      }
      // Stored so getCachedSize can answer without recomputing; the returned value and the cached
      // one are always the same here.
      cachedSize = size;
      return size;
    }
    
    /**
     * Reads records until the input ends or an unrecognized record stops it, and applies each one
     * to this object through the public setters and adders. Existing values are not cleared first:
     * singular fields are overwritten by the last occurrence, and list fields keep their old
     * elements and gain new ones. A tag is field number << 3 | wire type, so each case label
     * encodes both.
     */
    @Override
    public FlightData mergeFrom(
        com.google.protobuf.micro.CodedInputStreamMicro input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          // A tag of 0 is not a valid field and is what readTag yields at the end of the input, so
          // parsing finishes and returns this.
          case 0:
            return this;
          default: {
            // Tags not listed below, including a known field number arriving with an unexpected
            // wire type, go to parseUnknownField; when it returns false, parsing stops and the
            // message is returned as read so far.
            if (!parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Field 1, wire type 2 (length-delimited): 1 << 3 | 2 = 10.
          case 10: {
            setAirlineCode(input.readString());
            break;
          }
          case 18: {
            setAirlineName(input.readString());
            break;
          }
          case 26: {
            setNumber(input.readString());
            break;
          }
          case 34: {
            setFlightStatsId(input.readString());
            break;
          }
          case 42: {
            setDepartureAirportCode(input.readString());
            break;
          }
          case 50: {
            setDepartureAirportName(input.readString());
            break;
          }
          case 58: {
            setDepartureTerminal(input.readString());
            break;
          }
          case 66: {
            setDepartureGate(input.readString());
            break;
          }
          case 74: {
            setDepartureTimeScheduled(input.readString());
            break;
          }
          case 82: {
            setDepartureTimeActual(input.readString());
            break;
          }
          case 90: {
            setDepartureTimeZone(input.readString());
            break;
          }
          case 98: {
            setArrivalAirportCode(input.readString());
            break;
          }
          case 106: {
            setArrivalAirportName(input.readString());
            break;
          }
          case 114: {
            setArrivalTerminal(input.readString());
            break;
          }
          case 122: {
            setArrivalGate(input.readString());
            break;
          }
          // Field 16: 16 << 3 | 2 = 130, the first two-byte tag in this switch.
          case 130: {
            setArrivalTimeScheduled(input.readString());
            break;
          }
          case 138: {
            setArrivalTimeActual(input.readString());
            break;
          }
          case 146: {
            setArrivalTimeZone(input.readString());
            break;
          }
          // Field 19 uses wire type 0 (varint), so the tag is 19 << 3 | 0 = 152 and the value is
          // read with readInt32 rather than readString.
          case 152: {
            setStatusCode(input.readInt32());
            break;
          }
          case 162: {
            setStatusCodeStr(input.readString());
            break;
          }
          case 170: {
            setForegroundImageUri(input.readString());
            break;
          }
          // Tag 178 is field 22; each occurrence appends one URI through addBackgroundImageUri, so
          // URIs already in the list are kept and duplicates are not merged.
          case 178: {
            addBackgroundImageUri(input.readString());
            break;
          }
          // Tag 186 = 23 << 3 | 2 is field 23; a case's position in the switch does not affect
          // matching.
          case 186: {
            setStatusStr(input.readString());
            break;
          }
          case 194: {
            setDepartureStatus(input.readString());
            break;
          }
          case 202: {
            setArrivalStatus(input.readString());
            break;
          }
          // Field 26 as a varint: 26 << 3 | 0 = 208.
          case 208: {
            setProgress(input.readInt32());
            break;
          }
          // Field 27, length-delimited: 27 << 3 | 2 = 218, the highest tag this type recognizes.
          case 218: {
            setDelayStr(input.readString());
            break;
          }
        }
      }
    }
  }
  
  /**
   * A result wrapper: a repeated list of FlightData messages in field 1 followed by five optional
   * strings in fields 2 to 6. The same field names as in FlightData carry different numbers here,
   * so tag values are not interchangeable between the two types.
   */
  public static final class FlightResult extends com.google.protobuf.micro.MessageMicro {
    // repeated FlightData flight = 1;
    private java.util.List<FlightData> flight_ =
      java.util.Collections.emptyList();
    /**
     * Like the URI list, this returns the live field: the immutable empty list before the first
     * addFlight, the internal ArrayList after it.
     */
    public java.util.List<FlightData> getFlightList() {
      return flight_;
    }
    /**
     * Null is rejected with a NullPointerException before the list is touched. The FlightData
     * object itself is stored, so changing it after adding also changes what this result
     * serializes.
     */
    public FlightResult addFlight(FlightData value) {
      if (value == null) {
        throw new java.lang.NullPointerException();
      }
      // The shared emptyList() cannot be modified, so the first addFlight replaces it with a
      // private ArrayList.
      if (flight_.isEmpty()) {
        flight_ = new java.util.ArrayList<FlightData>();
      }
      flight_.add(value);
      return this;
    }
    
    // optional string airlineCode = 2;
    private java.lang.String airlineCode_ = "";
    /**
     * Same flag rule as in FlightData: true once setAirlineCode has been called, even with "", and
     * only then is field 2 written.
     */
    public boolean hasAirlineCode() { return hasAirlineCode; }
    public java.lang.String getAirlineCode() { return airlineCode_; }
    public FlightResult setAirlineCode(java.lang.String value) {
      hasAirlineCode = true;
      airlineCode_ = value;
      return this;
    }
    private boolean hasAirlineCode;
    
    // optional string airlineName = 3;
    private java.lang.String airlineName_ = "";
    public boolean hasAirlineName() { return hasAirlineName; }
    public java.lang.String getAirlineName() { return airlineName_; }
    public FlightResult setAirlineName(java.lang.String value) {
      hasAirlineName = true;
      airlineName_ = value;
      return this;
    }
    private boolean hasAirlineName;
    
    // optional string number = 4;
    private java.lang.String number_ = "";
    public boolean hasNumber() { return hasNumber; }
    public java.lang.String getNumber() { return number_; }
    public FlightResult setNumber(java.lang.String value) {
      hasNumber = true;
      number_ = value;
      return this;
    }
    private boolean hasNumber;
    
    // optional string dateForUrl = 5;
    private java.lang.String dateForUrl_ = "";
    public boolean hasDateForUrl() { return hasDateForUrl; }
    public java.lang.String getDateForUrl() { return dateForUrl_; }
    /**
     * Field 5 with wire type 2 gives tag 42, the value mergeFrom routes here.
     */
    public FlightResult setDateForUrl(java.lang.String value) {
      hasDateForUrl = true;
      dateForUrl_ = value;
      return this;
    }
    private boolean hasDateForUrl;
    
    // optional string updateTime = 6;
    private java.lang.String updateTime_ = "";
    public boolean hasUpdateTime() { return hasUpdateTime; }
    public java.lang.String getUpdateTime() { return updateTime_; }
    public FlightResult setUpdateTime(java.lang.String value) {
      hasUpdateTime = true;
      updateTime_ = value;
      return this;
    }
    private boolean hasUpdateTime;
    
    /**
     * Sentinel -1 as in FlightData; it covers this message's bytes, including each nested entry's
     * framing, and changes only when getSerializedSize runs.
     */
    private int cachedSize = -1;
    @Override
    public int getCachedSize() {
      if (cachedSize < 0) {
        // Compute the size.
        getSerializedSize();
      }
      return cachedSize;
    }
    
    /**
     * Writes every nested FlightData first as a length-delimited field-1 record in list order,
     * then the flagged strings in fields 2 to 6. An empty list and no flags produce zero bytes.
     */
    @Override
    public void writeTo(com.google.protobuf.micro.CodedOutputStreamMicro output)
                        throws java.io.IOException {
      for (FlightData element : getFlightList()) {
        output.writeMessage(1, element);
      }
      if (hasAirlineCode()) {
        output.writeString(2, getAirlineCode());
      }
      if (hasAirlineName()) {
        output.writeString(3, getAirlineName());
      }
      if (hasNumber()) {
        output.writeString(4, getNumber());
      }
      if (hasDateForUrl()) {
        output.writeString(5, getDateForUrl());
      }
      if (hasUpdateTime()) {
        output.writeString(6, getUpdateTime());
      }
    }
    
    @Override
    public int getSerializedSize() {
      int size = 0;
      // computeMessageSize covers the one-byte tag 10, the length varint and the nested message's
      // own size. A FlightData holding only airlineCode "AB" is 4 bytes, so its entry here costs 1
      // + 1 + 4 = 6.
      for (FlightData element : getFlightList()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeMessageSize(1, element);
      }
      if (hasAirlineCode()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(2, getAirlineCode());
      }
      if (hasAirlineName()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(3, getAirlineName());
      }
      if (hasNumber()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(4, getNumber());
      }
      if (hasDateForUrl()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(5, getDateForUrl());
      }
      if (hasUpdateTime()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(6, getUpdateTime());
      }
      cachedSize = size;
      return size;
    }
    
    /**
     * Same loop as FlightData.mergeFrom: tag 0 ends it, unknown tags go to parseUnknownField, and
     * known tags feed the setters and addFlight. Existing flights stay in the list, and new ones
     * are appended after them.
     */
    @Override
    public FlightResult mergeFrom(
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
          // Tag 10 here is field 1, a nested message: a fresh FlightData per occurrence is filled
          // by readMessage from the length-delimited bytes and then appended, so three field-1
          // records yield three separate list entries.
          case 10: {
            FlightData value = new FlightData();
            input.readMessage(value);
            addFlight(value);
            break;
          }
          // Tag 18 means airlineCode (field 2) in this type but airlineName in FlightData; each
          // switch decodes only its own message's numbering.
          case 18: {
            setAirlineCode(input.readString());
            break;
          }
          case 26: {
            setAirlineName(input.readString());
            break;
          }
          case 34: {
            setNumber(input.readString());
            break;
          }
          case 42: {
            setDateForUrl(input.readString());
            break;
          }
          case 50: {
            setUpdateTime(input.readString());
            break;
          }
        }
      }
    }
  }
  
}
