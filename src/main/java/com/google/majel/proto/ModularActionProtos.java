/*
 * Defines protocol buffer message classes on the micro runtime that nest into one tree:
 * ModularAction holds Argument and UserIntent lists, a UserIntent holds up to two ExecutionInfo
 * messages, an ExecutionInfo may carry an AndroidIntentExecutionInfo, and that message's package,
 * data and Extra values are ArgumentTransformation messages listing ArgumentTransformationParam
 * entries. Each class keeps a has-flag per optional field and lists for repeated fields that are
 * allocated on first add. writeTo emits the set fields in field-number order, and
 * getSerializedSize sums the same fields and stores the total in cachedSize. mergeFrom reads tags
 * until readTag returns 0 or an unknown field stops it, building child messages through the same
 * setters and adders.
 */
package com.google.majel.proto;

/**
 * Serves only as a namespace: it holds no fields, and every message type is a static nested class,
 * so instances are created without any outer instance.
 */
public final class ModularActionProtos {
  /**
   * Pairs an argument id with an int32 transformation code; both are plain varints, so an instance
   * with nothing set serializes to zero bytes.
   */
  public static final class ArgumentTransformationParam extends
      com.google.protobuf.micro.MessageMicro {
    public ArgumentTransformationParam() {}
    
    // optional int32 argument_id = 1;
    private boolean hasArgumentId;
    /**
     * Reads as 0 while unset; hasArgumentId, not this value, decides whether the field is written,
     * so an explicit setArgumentId(0) is still sent.
     */
    private int argumentId_ = 0;
    public boolean hasArgumentId() { return hasArgumentId; }
    public int getArgumentId() { return argumentId_; }
    /**
     * Setters raise the has-flag before storing and return this so calls can be chained; a later
     * call simply overwrites the earlier value.
     */
    public ArgumentTransformationParam setArgumentId(int value) {
      hasArgumentId = true;
      argumentId_ = value;
      return this;
    }
    
    // optional int32 transformation = 2;
    private boolean hasTransformation;
    private int transformation_ = 0;
    public boolean hasTransformation() { return hasTransformation; }
    public int getTransformation() { return transformation_; }
    public ArgumentTransformationParam setTransformation(int value) {
      hasTransformation = true;
      transformation_ = value;
      return this;
    }
    
    /**
     * Writes only fields whose has-flag is set, in ascending field number; unset fields produce no
     * bytes, which is how a reader tells an absent field from a zero.
     */
    public void writeTo(com.google.protobuf.micro.CodedOutputStreamMicro output)
        throws java.io.IOException {
      if (hasArgumentId()) {
        output.writeInt32(1, getArgumentId());
      }
      if (hasTransformation()) {
        output.writeInt32(2, getTransformation());
      }
    }
    
    /**
     * -1 marks a size not yet computed. Only getSerializedSize assigns it and setters leave it
     * alone, so the cached total reflects the fields as they were at the last getSerializedSize
     * call.
     */
    private int cachedSize = -1;
    public int getCachedSize() {
      if (cachedSize < 0) getSerializedSize();
      return cachedSize;
    }
    
    /**
     * Each int32 costs one tag byte plus its varint: argumentId 5 and transformation 300 give (1 +
     * 1) + (1 + 2) = 5 bytes, while any negative int32 takes a 10-byte varint.
     */
    public int getSerializedSize() {
      int size = 0;
      if (hasArgumentId()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeInt32Size(1, getArgumentId());
      }
      if (hasTransformation()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeInt32Size(2, getTransformation());
      }
      cachedSize = size;
      return size;
    }
    
    /**
     * Merges rather than resets: fields already set keep their values unless the stream carries
     * them again, and a repeated occurrence of the same scalar field overwrites the earlier one.
     */
    public ArgumentTransformationParam mergeFrom(
        com.google.protobuf.micro.CodedInputStreamMicro input)
        throws java.io.IOException {
      while (true) {
        // A tag is the field number shifted left three bits OR'd with the wire type, so 8 is field
        // 1 as a varint and 16 is field 2 as a varint; readTag yields 0 at the end of input.
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          // Any other tag, including field 1 arriving with the wrong wire type (tag 10), goes to
          // parseUnknownField; a false result ends the loop and returns the message as parsed so
          // far.
          default: {
            if (!parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          case 8: {
            setArgumentId(input.readInt32());
            break;
          }
          case 16: {
            setTransformation(input.readInt32());
            break;
          }
        }
      }
    }
  }
  
  /**
   * Combines an optional string with an ordered list of ArgumentTransformationParam entries; the
   * order of addParameter calls is the order written and read back.
   */
  public static final class ArgumentTransformation extends
      com.google.protobuf.micro.MessageMicro {
    public ArgumentTransformation() {}
    
    // optional string string_value = 1;
    private boolean hasStringValue;
    /**
     * A fresh message returns the empty string here rather than null; hasStringValue is what
     * separates an explicitly set empty string from an absent one.
     */
    private java.lang.String stringValue_ = "";
    public boolean hasStringValue() { return hasStringValue; }
    public java.lang.String getStringValue() { return stringValue_; }
    public ArgumentTransformation setStringValue(java.lang.String value) {
      hasStringValue = true;
      stringValue_ = value;
      return this;
    }
    
    // repeated ArgumentTransformationParam parameter = 2;
    private java.util.List<com.google.majel.proto.ModularActionProtos.ArgumentTransformationParam>
        parameter_ = java.util.Collections.emptyList();
    /**
     * parameter_ starts as the shared immutable Collections.emptyList(), and this returns the live
     * list itself: adding through it before the first addParameter throws
     * UnsupportedOperationException, and changes made through it afterward show up in this
     * message.
     */
    public java.util.List<com.google.majel.proto.ModularActionProtos.ArgumentTransformationParam>
        getParameterList() {
      return parameter_;
    }
    /**
     * Rejects null with NullPointerException before touching the list, then swaps the immutable
     * empty list for an ArrayList on the first add; later adds reuse that ArrayList while it is
     * non-empty.
     */
    public ArgumentTransformation addParameter(
        com.google.majel.proto.ModularActionProtos.ArgumentTransformationParam value) {
      if (value == null) {
        throw new java.lang.NullPointerException();
      }
      if (parameter_.isEmpty()) {
        parameter_ = new java.util.ArrayList<com.google.majel.proto.ModularActionProtos.ArgumentTransformationParam>();
      }
      parameter_.add(value);
      return this;
    }
    
    /**
     * Each parameter is written as its own length-delimited field 2 record, so a list of three
     * entries yields three tag-18 records in list order.
     */
    public void writeTo(com.google.protobuf.micro.CodedOutputStreamMicro output)
        throws java.io.IOException {
      if (hasStringValue()) {
        output.writeString(1, getStringValue());
      }
      for (com.google.majel.proto.ModularActionProtos.ArgumentTransformationParam element : getParameterList()) {
        output.writeMessage(2, element);
      }
    }
    
    private int cachedSize = -1;
    public int getCachedSize() {
      if (cachedSize < 0) getSerializedSize();
      return cachedSize;
    }
    
    /**
     * computeMessageSize counts the tag, the length prefix and the nested body: one parameter
     * whose body is 2 bytes adds 1 + 1 + 2 = 4 bytes on top of the string field's tag, length and
     * UTF-8 bytes.
     */
    public int getSerializedSize() {
      int size = 0;
      if (hasStringValue()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(1, getStringValue());
      }
      for (com.google.majel.proto.ModularActionProtos.ArgumentTransformationParam element : getParameterList()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeMessageSize(2, element);
      }
      cachedSize = size;
      return size;
    }
    
    /**
     * The string arrives as tag 10 and each parameter as tag 18; unlike the scalar field,
     * parameters accumulate, so merging two streams that each carry one parameter leaves two.
     */
    public ArgumentTransformation mergeFrom(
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
            setStringValue(input.readString());
            break;
          }
          case 18: {
            // A fresh ArgumentTransformationParam is filled from the length-delimited bytes and
            // then appended, so each record becomes a separate list element even when two records
            // are identical.
            com.google.majel.proto.ModularActionProtos.ArgumentTransformationParam value = new com.google.majel.proto.ModularActionProtos.ArgumentTransformationParam();
            input.readMessage(value);
            addParameter(value);
            break;
          }
        }
      }
    }
  }
  
  /**
   * Holds an action string, int32 flags, optional pkg and data ArgumentTransformation messages,
   * and a list of nested Extra entries whose list field sits after the Extra class.
   */
  public static final class AndroidIntentExecutionInfo extends
      com.google.protobuf.micro.MessageMicro {
    public AndroidIntentExecutionInfo() {}
    
    // optional string action = 1;
    private boolean hasAction;
    private java.lang.String action_ = "";
    public boolean hasAction() { return hasAction; }
    public java.lang.String getAction() { return action_; }
    public AndroidIntentExecutionInfo setAction(java.lang.String value) {
      hasAction = true;
      action_ = value;
      return this;
    }
    
    // optional int32 flags = 2;
    private boolean hasFlags;
    /**
     * Stored as a plain int32 and sent as a varint, so a value with the high bit set, which is
     * negative as an int, costs 10 bytes plus the tag.
     */
    private int flags_ = 0;
    public boolean hasFlags() { return hasFlags; }
    public int getFlags() { return flags_; }
    public AndroidIntentExecutionInfo setFlags(int value) {
      hasFlags = true;
      flags_ = value;
      return this;
    }
    
    // optional ArgumentTransformation pkg = 3;
    private boolean hasPkg;
    /**
     * Stays null until setPkg runs; getPkg returns null rather than an empty message while hasPkg
     * is false, so callers check hasPkg before dereferencing.
     */
    private com.google.majel.proto.ModularActionProtos.ArgumentTransformation pkg_ = null;
    public boolean hasPkg() { return hasPkg; }
    public com.google.majel.proto.ModularActionProtos.ArgumentTransformation getPkg() { return pkg_; }
    /**
     * Message-typed setters throw NullPointerException on null rather than clearing the field, so
     * hasPkg and pkg_ only ever change together.
     */
    public AndroidIntentExecutionInfo setPkg(com.google.majel.proto.ModularActionProtos.ArgumentTransformation value) {
      if (value == null) {
        throw new java.lang.NullPointerException();
      }
      hasPkg = true;
      pkg_ = value;
      return this;
    }
    
    // optional ArgumentTransformation data = 4;
    private boolean hasData;
    private com.google.majel.proto.ModularActionProtos.ArgumentTransformation data_ = null;
    public boolean hasData() { return hasData; }
    public com.google.majel.proto.ModularActionProtos.ArgumentTransformation getData() { return data_; }
    /**
     * Stores the caller's object by reference, so later edits to that ArgumentTransformation show
     * up in this message's output.
     */
    public AndroidIntentExecutionInfo setData(com.google.majel.proto.ModularActionProtos.ArgumentTransformation value) {
      if (value == null) {
        throw new java.lang.NullPointerException();
      }
      hasData = true;
      data_ = value;
      return this;
    }
    
    // repeated Extra extra = 5;
      public static final class Extra extends
          com.google.protobuf.micro.MessageMicro {
        /**
         * Extra holds one entry of the extras list: a name string, an int32 type that defaults to
         * 1, and an ArgumentTransformation value.
         */
        public Extra() {}
        
        // optional string name = 1;
        private boolean hasName;
        private java.lang.String name_ = "";
        public boolean hasName() { return hasName; }
        public java.lang.String getName() { return name_; }
        public Extra setName(java.lang.String value) {
          hasName = true;
          name_ = value;
          return this;
        }
        
        // optional int32 type = 2 [default = 1];
        private boolean hasType;
        /**
         * Unlike the other int fields this starts at 1: getType returns 1 while unset, yet writeTo
         * skips the field until setType is called, so an unset type read back through mergeFrom is
         * 1 with hasType false.
         */
        private int type_ = 1;
        public boolean hasType() { return hasType; }
        public int getType() { return type_; }
        public Extra setType(int value) {
          hasType = true;
          type_ = value;
          return this;
        }
        
        // optional ArgumentTransformation value = 3;
        private boolean hasValue;
        private com.google.majel.proto.ModularActionProtos.ArgumentTransformation value_ = null;
        public boolean hasValue() { return hasValue; }
        public com.google.majel.proto.ModularActionProtos.ArgumentTransformation getValue() { return value_; }
        public Extra setValue(com.google.majel.proto.ModularActionProtos.ArgumentTransformation value) {
          if (value == null) {
            throw new java.lang.NullPointerException();
          }
          hasValue = true;
          value_ = value;
          return this;
        }
        
        /**
         * Field 3 is written as a nested message, so the value's own string and parameters sit
         * inside a length prefix under tag 26.
         */
        public void writeTo(com.google.protobuf.micro.CodedOutputStreamMicro output)
            throws java.io.IOException {
          if (hasName()) {
            output.writeString(1, getName());
          }
          if (hasType()) {
            output.writeInt32(2, getType());
          }
          if (hasValue()) {
            output.writeMessage(3, getValue());
          }
        }
        
        private int cachedSize = -1;
        public int getCachedSize() {
          if (cachedSize < 0) getSerializedSize();
          return cachedSize;
        }
        
        /**
         * For name "ab", type 1 and no value the size is (1 tag + 1 length + 2 bytes) + (1 tag + 1
         * varint) = 6 bytes.
         */
        public int getSerializedSize() {
          int size = 0;
          if (hasName()) {
            size += com.google.protobuf.micro.CodedOutputStreamMicro
              .computeStringSize(1, getName());
          }
          if (hasType()) {
            size += com.google.protobuf.micro.CodedOutputStreamMicro
              .computeInt32Size(2, getType());
          }
          if (hasValue()) {
            size += com.google.protobuf.micro.CodedOutputStreamMicro
              .computeMessageSize(3, getValue());
          }
          cachedSize = size;
          return size;
        }
        
        /**
         * Tag 26 is field 3 length-delimited; a second occurrence replaces the whole value with a
         * newly parsed ArgumentTransformation instead of merging into it, so parameters from the
         * first copy are dropped.
         */
        public Extra mergeFrom(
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
                setName(input.readString());
                break;
              }
              case 16: {
                setType(input.readInt32());
                break;
              }
              case 26: {
                com.google.majel.proto.ModularActionProtos.ArgumentTransformation value = new com.google.majel.proto.ModularActionProtos.ArgumentTransformation();
                input.readMessage(value);
                setValue(value);
                break;
              }
            }
          }
        }
      }
      
      /**
       * Returns the live list; extra_ is declared below its accessors, which Java allows for
       * fields, and starts as the shared immutable empty list.
       */
      public java.util.List<Extra>
          getExtraList() {
        return extra_;
      }
      /**
       * Same pattern as addParameter: null is rejected, the first add replaces the empty list with
       * an ArrayList, and entries keep insertion order on the wire.
       */
      public AndroidIntentExecutionInfo addExtra(Extra value) {
        if (value == null) {
          throw new java.lang.NullPointerException();
        }
        if (extra_.isEmpty()) {
          extra_ = new java.util.ArrayList<Extra>();
        }
        extra_.add(value);
        return this;
      }
      private java.util.List<Extra> extra_ = java.util.Collections.emptyList();
    
    /**
     * Fields go out in order 1 to 5 with extras last; pkg and data are nested messages under tags
     * 26 and 34, and each extra goes under tag 42.
     */
    public void writeTo(com.google.protobuf.micro.CodedOutputStreamMicro output)
        throws java.io.IOException {
      if (hasAction()) {
        output.writeString(1, getAction());
      }
      if (hasFlags()) {
        output.writeInt32(2, getFlags());
      }
      if (hasPkg()) {
        output.writeMessage(3, getPkg());
      }
      if (hasData()) {
        output.writeMessage(4, getData());
      }
      for (Extra element : getExtraList()) {
        output.writeMessage(5, element);
      }
    }
    
    private int cachedSize = -1;
    public int getCachedSize() {
      if (cachedSize < 0) getSerializedSize();
      return cachedSize;
    }
    
    /**
     * Sums the same five fields writeTo emits; pkg, data and every extra each add a tag byte and a
     * length varint around their nested size.
     */
    public int getSerializedSize() {
      int size = 0;
      if (hasAction()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(1, getAction());
      }
      if (hasFlags()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeInt32Size(2, getFlags());
      }
      if (hasPkg()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeMessageSize(3, getPkg());
      }
      if (hasData()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeMessageSize(4, getData());
      }
      for (Extra element : getExtraList()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeMessageSize(5, element);
      }
      cachedSize = size;
      return size;
    }
    
    /**
     * Tags decode as field << 3 | wire type: 10 is action, 16 flags, 26 pkg, 34 data and 42 one
     * extra.
     */
    public AndroidIntentExecutionInfo mergeFrom(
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
            setAction(input.readString());
            break;
          }
          case 16: {
            setFlags(input.readInt32());
            break;
          }
          case 26: {
            // pkg and data are parsed into new objects and set, replacing any earlier
            // ArgumentTransformation, whereas extras under tag 42 are appended.
            com.google.majel.proto.ModularActionProtos.ArgumentTransformation value = new com.google.majel.proto.ModularActionProtos.ArgumentTransformation();
            input.readMessage(value);
            setPkg(value);
            break;
          }
          case 34: {
            com.google.majel.proto.ModularActionProtos.ArgumentTransformation value = new com.google.majel.proto.ModularActionProtos.ArgumentTransformation();
            input.readMessage(value);
            setData(value);
            break;
          }
          case 42: {
            Extra value = new Extra();
            input.readMessage(value);
            addExtra(value);
            break;
          }
        }
      }
    }
  }
  
  /**
   * Carries a label, an int32 icon code, two lists of int32 argument ids, and an optional
   * AndroidIntentExecutionInfo stored at field number 1000.
   */
  public static final class ExecutionInfo extends
      com.google.protobuf.micro.MessageMicro {
    public ExecutionInfo() {}
    
    // optional string label = 1;
    private boolean hasLabel;
    private java.lang.String label_ = "";
    public boolean hasLabel() { return hasLabel; }
    public java.lang.String getLabel() { return label_; }
    public ExecutionInfo setLabel(java.lang.String value) {
      hasLabel = true;
      label_ = value;
      return this;
    }
    
    // optional int32 built_in_icon = 2;
    private boolean hasBuiltInIcon;
    private int builtInIcon_ = 0;
    public boolean hasBuiltInIcon() { return hasBuiltInIcon; }
    public int getBuiltInIcon() { return builtInIcon_; }
    public ExecutionInfo setBuiltInIcon(int value) {
      hasBuiltInIcon = true;
      builtInIcon_ = value;
      return this;
    }
    
    // repeated int32 supported_argument_id = 3;
    private java.util.List<java.lang.Integer> supportedArgumentId_ =
        java.util.Collections.emptyList();
    /**
     * A boxed Integer list that addSupportedArgumentId fills with any int, duplicates included;
     * like the message lists it starts as the immutable empty list.
     */
    public java.util.List<java.lang.Integer> getSupportedArgumentIdList() {
      return supportedArgumentId_;
    }
    /**
     * No null check is needed because the int is autoboxed; the empty list is swapped for an
     * ArrayList on the first add.
     */
    public ExecutionInfo addSupportedArgumentId(int value) {
      if (supportedArgumentId_.isEmpty()) {
        supportedArgumentId_ = new java.util.ArrayList<java.lang.Integer>();
      }
      supportedArgumentId_.add(value);
      return this;
    }
    
    // repeated int32 required_argument_id = 4;
    private java.util.List<java.lang.Integer> requiredArgumentId_ =
        java.util.Collections.emptyList();
    /**
     * Kept apart from supportedArgumentId_; nothing here ties the two lists together, so an id may
     * appear in either, both or neither.
     */
    public java.util.List<java.lang.Integer> getRequiredArgumentIdList() {
      return requiredArgumentId_;
    }
    public ExecutionInfo addRequiredArgumentId(int value) {
      if (requiredArgumentId_.isEmpty()) {
        requiredArgumentId_ = new java.util.ArrayList<java.lang.Integer>();
      }
      requiredArgumentId_.add(value);
      return this;
    }
    
    // optional AndroidIntentExecutionInfo android_intent_execution_info_extension = 1000;
    private boolean hasAndroidIntentExecutionInfoExtension;
    /**
     * Field number 1000 makes the tag two bytes long: (1000 << 3) | 2 = 8002, which as a varint is
     * 0xC2 0x3E.
     */
    private com.google.majel.proto.ModularActionProtos.AndroidIntentExecutionInfo androidIntentExecutionInfoExtension_ = null;
    public boolean hasAndroidIntentExecutionInfoExtension() { return hasAndroidIntentExecutionInfoExtension; }
    public com.google.majel.proto.ModularActionProtos.AndroidIntentExecutionInfo getAndroidIntentExecutionInfoExtension() { return androidIntentExecutionInfoExtension_; }
    public ExecutionInfo setAndroidIntentExecutionInfoExtension(com.google.majel.proto.ModularActionProtos.AndroidIntentExecutionInfo value) {
      if (value == null) {
        throw new java.lang.NullPointerException();
      }
      hasAndroidIntentExecutionInfoExtension = true;
      androidIntentExecutionInfoExtension_ = value;
      return this;
    }
    
    /**
     * Repeated ids are written unpacked: each element is its own tag-24 or tag-32 varint, so three
     * supported ids produce three tag/value pairs.
     */
    public void writeTo(com.google.protobuf.micro.CodedOutputStreamMicro output)
        throws java.io.IOException {
      if (hasLabel()) {
        output.writeString(1, getLabel());
      }
      if (hasBuiltInIcon()) {
        output.writeInt32(2, getBuiltInIcon());
      }
      for (int element : getSupportedArgumentIdList()) {
        output.writeInt32(3, element);
      }
      for (int element : getRequiredArgumentIdList()) {
        output.writeInt32(4, element);
      }
      if (hasAndroidIntentExecutionInfoExtension()) {
        output.writeMessage(1000, getAndroidIntentExecutionInfoExtension());
      }
    }
    
    private int cachedSize = -1;
    public int getCachedSize() {
      if (cachedSize < 0) getSerializedSize();
      return cachedSize;
    }
    
    public int getSerializedSize() {
      int size = 0;
      if (hasLabel()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(1, getLabel());
      }
      if (hasBuiltInIcon()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeInt32Size(2, getBuiltInIcon());
      }
      {
        // Tags 24 and 32 each fit in one byte, so the tag cost is 1 per element: supported ids [5,
        // 300] give (1 + 2) data bytes plus 2 tag bytes = 5, and an empty list adds 0.
        int dataSize = 0;
        for (int element : getSupportedArgumentIdList()) {
          dataSize += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeInt32SizeNoTag(element);
        }
        size += dataSize;
        size += 1 * getSupportedArgumentIdList().size();
      }
      {
        // Same arithmetic for required ids under tag 32; a negative id counts 10 data bytes.
        int dataSize = 0;
        for (int element : getRequiredArgumentIdList()) {
          dataSize += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeInt32SizeNoTag(element);
        }
        size += dataSize;
        size += 1 * getRequiredArgumentIdList().size();
      }
      // The tag for field 1000 takes two bytes, so a nested message of 4 bytes adds 2 + 1 + 4 = 7.
      if (hasAndroidIntentExecutionInfoExtension()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeMessageSize(1000, getAndroidIntentExecutionInfoExtension());
      }
      cachedSize = size;
      return size;
    }
    
    /**
     * Tags 24 and 32 accept one varint element each; a packed run of field 3 would arrive as tag
     * 26 and go to parseUnknownField, leaving the list unchanged.
     */
    public ExecutionInfo mergeFrom(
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
            setLabel(input.readString());
            break;
          }
          case 16: {
            setBuiltInIcon(input.readInt32());
            break;
          }
          case 24: {
            addSupportedArgumentId(input.readInt32());
            break;
          }
          case 32: {
            addRequiredArgumentId(input.readInt32());
            break;
          }
          // 8002 is field 1000 with wire type 2; a repeat replaces the whole
          // AndroidIntentExecutionInfo rather than merging into it.
          case 8002: {
            com.google.majel.proto.ModularActionProtos.AndroidIntentExecutionInfo value = new com.google.majel.proto.ModularActionProtos.AndroidIntentExecutionInfo();
            input.readMessage(value);
            setAndroidIntentExecutionInfoExtension(value);
            break;
          }
        }
      }
    }
  }
  
  /**
   * Holds two independent ExecutionInfo messages, one for execute and one for edit; either, both
   * or neither may be present.
   */
  public static final class UserIntent extends
      com.google.protobuf.micro.MessageMicro {
    public UserIntent() {}
    
    // optional ExecutionInfo execute_execution_info = 1;
    private boolean hasExecuteExecutionInfo;
    private com.google.majel.proto.ModularActionProtos.ExecutionInfo executeExecutionInfo_ = null;
    public boolean hasExecuteExecutionInfo() { return hasExecuteExecutionInfo; }
    public com.google.majel.proto.ModularActionProtos.ExecutionInfo getExecuteExecutionInfo() { return executeExecutionInfo_; }
    /**
     * Stores by reference, so passing the same ExecutionInfo to both setters makes the two fields
     * share one instance and serialize identical bytes.
     */
    public UserIntent setExecuteExecutionInfo(com.google.majel.proto.ModularActionProtos.ExecutionInfo value) {
      if (value == null) {
        throw new java.lang.NullPointerException();
      }
      hasExecuteExecutionInfo = true;
      executeExecutionInfo_ = value;
      return this;
    }
    
    // optional ExecutionInfo edit_execution_info = 2;
    private boolean hasEditExecutionInfo;
    private com.google.majel.proto.ModularActionProtos.ExecutionInfo editExecutionInfo_ = null;
    public boolean hasEditExecutionInfo() { return hasEditExecutionInfo; }
    public com.google.majel.proto.ModularActionProtos.ExecutionInfo getEditExecutionInfo() { return editExecutionInfo_; }
    public UserIntent setEditExecutionInfo(com.google.majel.proto.ModularActionProtos.ExecutionInfo value) {
      if (value == null) {
        throw new java.lang.NullPointerException();
      }
      hasEditExecutionInfo = true;
      editExecutionInfo_ = value;
      return this;
    }
    
    /**
     * Execute info goes first as field 1 (tag 10) and edit info as field 2 (tag 18); nothing is
     * written for a UserIntent with neither set.
     */
    public void writeTo(com.google.protobuf.micro.CodedOutputStreamMicro output)
        throws java.io.IOException {
      if (hasExecuteExecutionInfo()) {
        output.writeMessage(1, getExecuteExecutionInfo());
      }
      if (hasEditExecutionInfo()) {
        output.writeMessage(2, getEditExecutionInfo());
      }
    }
    
    private int cachedSize = -1;
    public int getCachedSize() {
      if (cachedSize < 0) getSerializedSize();
      return cachedSize;
    }
    
    public int getSerializedSize() {
      int size = 0;
      if (hasExecuteExecutionInfo()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeMessageSize(1, getExecuteExecutionInfo());
      }
      if (hasEditExecutionInfo()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeMessageSize(2, getEditExecutionInfo());
      }
      cachedSize = size;
      return size;
    }
    
    /**
     * Each tag parses a fresh ExecutionInfo, so a stream with two field-1 records keeps only the
     * second.
     */
    public UserIntent mergeFrom(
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
            com.google.majel.proto.ModularActionProtos.ExecutionInfo value = new com.google.majel.proto.ModularActionProtos.ExecutionInfo();
            input.readMessage(value);
            setExecuteExecutionInfo(value);
            break;
          }
          case 18: {
            com.google.majel.proto.ModularActionProtos.ExecutionInfo value = new com.google.majel.proto.ModularActionProtos.ExecutionInfo();
            input.readMessage(value);
            setEditExecutionInfo(value);
            break;
          }
        }
      }
    }
  }
  
  /**
   * Wraps one ContactReference from ContactProtos as field 1, so it can sit in Argument's field
   * 1001; its bytes come from ContactReference's own serialization.
   */
  public static final class ContactReferenceArgument extends
      com.google.protobuf.micro.MessageMicro {
    public ContactReferenceArgument() {}
    
    // optional ContactReference value = 1;
    private boolean hasValue;
    private com.google.majel.proto.ContactProtos.ContactReference value_ = null;
    public boolean hasValue() { return hasValue; }
    public com.google.majel.proto.ContactProtos.ContactReference getValue() { return value_; }
    public ContactReferenceArgument setValue(com.google.majel.proto.ContactProtos.ContactReference value) {
      if (value == null) {
        throw new java.lang.NullPointerException();
      }
      hasValue = true;
      value_ = value;
      return this;
    }
    
    public void writeTo(com.google.protobuf.micro.CodedOutputStreamMicro output)
        throws java.io.IOException {
      if (hasValue()) {
        output.writeMessage(1, getValue());
      }
    }
    
    private int cachedSize = -1;
    public int getCachedSize() {
      if (cachedSize < 0) getSerializedSize();
      return cachedSize;
    }
    
    /**
     * An empty wrapper is 0 bytes; with a value it is 1 tag byte, the length varint and the nested
     * ContactReference size.
     */
    public int getSerializedSize() {
      int size = 0;
      if (hasValue()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeMessageSize(1, getValue());
      }
      cachedSize = size;
      return size;
    }
    
    public ContactReferenceArgument mergeFrom(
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
            // ContactReference is read through input.readMessage like the types in this file,
            // which requires it to be a MessageMicro as well.
            com.google.majel.proto.ContactProtos.ContactReference value = new com.google.majel.proto.ContactProtos.ContactReference();
            input.readMessage(value);
            setValue(value);
            break;
          }
        }
      }
    }
  }
  
  /**
   * Two optional strings, hint text and value, each written length-delimited; an explicitly set
   * empty string is still written because only the has-flags decide.
   */
  public static final class StringArgument extends
      com.google.protobuf.micro.MessageMicro {
    public StringArgument() {}
    
    // optional string hint_text = 1;
    private boolean hasHintText;
    private java.lang.String hintText_ = "";
    public boolean hasHintText() { return hasHintText; }
    public java.lang.String getHintText() { return hintText_; }
    public StringArgument setHintText(java.lang.String value) {
      hasHintText = true;
      hintText_ = value;
      return this;
    }
    
    // optional string value = 2;
    private boolean hasValue;
    private java.lang.String value_ = "";
    public boolean hasValue() { return hasValue; }
    public java.lang.String getValue() { return value_; }
    public StringArgument setValue(java.lang.String value) {
      hasValue = true;
      value_ = value;
      return this;
    }
    
    public void writeTo(com.google.protobuf.micro.CodedOutputStreamMicro output)
        throws java.io.IOException {
      if (hasHintText()) {
        output.writeString(1, getHintText());
      }
      if (hasValue()) {
        output.writeString(2, getValue());
      }
    }
    
    private int cachedSize = -1;
    public int getCachedSize() {
      if (cachedSize < 0) getSerializedSize();
      return cachedSize;
    }
    
    /**
     * For hintText "Name" and no value the size is 1 tag + 1 length + 4 bytes = 6;
     * computeStringSize counts UTF-8 bytes, so a non-ASCII character can take more than one byte.
     */
    public int getSerializedSize() {
      int size = 0;
      if (hasHintText()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(1, getHintText());
      }
      if (hasValue()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(2, getValue());
      }
      cachedSize = size;
      return size;
    }
    
    /**
     * Tag 10 is hint text and 18 is value; both share wire type 2, so only the field number tells
     * them apart.
     */
    public StringArgument mergeFrom(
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
            setHintText(input.readString());
            break;
          }
          case 18: {
            setValue(input.readString());
            break;
          }
        }
      }
    }
  }
  
  /**
   * Holds an int32 id and a label, plus an optional StringArgument at field 1000 and an optional
   * ContactReferenceArgument at field 1001; the two are stored independently, so nothing here
   * stops both being set at once.
   */
  public static final class Argument extends
      com.google.protobuf.micro.MessageMicro {
    public Argument() {}
    
    // optional int32 id = 1;
    private boolean hasId;
    /**
     * Just an int; no code in this file looks it up from ExecutionInfo's id lists or from
     * ArgumentTransformationParam's argumentId.
     */
    private int id_ = 0;
    public boolean hasId() { return hasId; }
    public int getId() { return id_; }
    public Argument setId(int value) {
      hasId = true;
      id_ = value;
      return this;
    }
    
    // optional string label = 2;
    private boolean hasLabel;
    private java.lang.String label_ = "";
    public boolean hasLabel() { return hasLabel; }
    public java.lang.String getLabel() { return label_; }
    public Argument setLabel(java.lang.String value) {
      hasLabel = true;
      label_ = value;
      return this;
    }
    
    // optional StringArgument string_argument_extension = 1000;
    private boolean hasStringArgumentExtension;
    private com.google.majel.proto.ModularActionProtos.StringArgument stringArgumentExtension_ = null;
    public boolean hasStringArgumentExtension() { return hasStringArgumentExtension; }
    public com.google.majel.proto.ModularActionProtos.StringArgument getStringArgumentExtension() { return stringArgumentExtension_; }
    public Argument setStringArgumentExtension(com.google.majel.proto.ModularActionProtos.StringArgument value) {
      if (value == null) {
        throw new java.lang.NullPointerException();
      }
      hasStringArgumentExtension = true;
      stringArgumentExtension_ = value;
      return this;
    }
    
    // optional ContactReferenceArgument contact_reference_argument_extension = 1001;
    private boolean hasContactReferenceArgumentExtension;
    private com.google.majel.proto.ModularActionProtos.ContactReferenceArgument contactReferenceArgumentExtension_ = null;
    public boolean hasContactReferenceArgumentExtension() { return hasContactReferenceArgumentExtension; }
    public com.google.majel.proto.ModularActionProtos.ContactReferenceArgument getContactReferenceArgumentExtension() { return contactReferenceArgumentExtension_; }
    public Argument setContactReferenceArgumentExtension(com.google.majel.proto.ModularActionProtos.ContactReferenceArgument value) {
      if (value == null) {
        throw new java.lang.NullPointerException();
      }
      hasContactReferenceArgumentExtension = true;
      contactReferenceArgumentExtension_ = value;
      return this;
    }
    
    /**
     * Fields 1000 and 1001 are written after id and label, each behind a two-byte tag.
     */
    public void writeTo(com.google.protobuf.micro.CodedOutputStreamMicro output)
        throws java.io.IOException {
      if (hasId()) {
        output.writeInt32(1, getId());
      }
      if (hasLabel()) {
        output.writeString(2, getLabel());
      }
      if (hasStringArgumentExtension()) {
        output.writeMessage(1000, getStringArgumentExtension());
      }
      if (hasContactReferenceArgumentExtension()) {
        output.writeMessage(1001, getContactReferenceArgumentExtension());
      }
    }
    
    private int cachedSize = -1;
    public int getCachedSize() {
      if (cachedSize < 0) getSerializedSize();
      return cachedSize;
    }
    
    /**
     * Id 7 with label "x" and neither extension totals (1 + 1) + (1 + 1 + 1) = 5 bytes; each
     * extension adds two tag bytes plus its length and body.
     */
    public int getSerializedSize() {
      int size = 0;
      if (hasId()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeInt32Size(1, getId());
      }
      if (hasLabel()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(2, getLabel());
      }
      if (hasStringArgumentExtension()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeMessageSize(1000, getStringArgumentExtension());
      }
      if (hasContactReferenceArgumentExtension()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeMessageSize(1001, getContactReferenceArgumentExtension());
      }
      cachedSize = size;
      return size;
    }
    
    /**
     * 8010 is (1001 << 3) | 2; id arrives as tag 8 and label as tag 18, and a second
     * StringArgument record replaces the first rather than merging with it.
     */
    public Argument mergeFrom(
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
          case 8: {
            setId(input.readInt32());
            break;
          }
          case 18: {
            setLabel(input.readString());
            break;
          }
          case 8002: {
            com.google.majel.proto.ModularActionProtos.StringArgument value = new com.google.majel.proto.ModularActionProtos.StringArgument();
            input.readMessage(value);
            setStringArgumentExtension(value);
            break;
          }
          case 8010: {
            com.google.majel.proto.ModularActionProtos.ContactReferenceArgument value = new com.google.majel.proto.ModularActionProtos.ContactReferenceArgument();
            input.readMessage(value);
            setContactReferenceArgumentExtension(value);
            break;
          }
        }
      }
    }
  }
  
  /**
   * Top of the tree: two ordered lists, arguments as field 1 and user intents as field 2, with no
   * optional fields, so an empty ModularAction serializes to zero bytes.
   */
  public static final class ModularAction extends
      com.google.protobuf.micro.MessageMicro {
    public ModularAction() {}
    
    // repeated Argument argument = 1;
    private java.util.List<com.google.majel.proto.ModularActionProtos.Argument>
        argument_ = java.util.Collections.emptyList();
    public java.util.List<com.google.majel.proto.ModularActionProtos.Argument>
        getArgumentList() {
      return argument_;
    }
    /**
     * Arguments with the same id are both kept, and the order of calls is the order on the wire.
     */
    public ModularAction addArgument(
        com.google.majel.proto.ModularActionProtos.Argument value) {
      if (value == null) {
        throw new java.lang.NullPointerException();
      }
      if (argument_.isEmpty()) {
        argument_ = new java.util.ArrayList<com.google.majel.proto.ModularActionProtos.Argument>();
      }
      argument_.add(value);
      return this;
    }
    
    // repeated UserIntent user_intent = 2;
    private java.util.List<com.google.majel.proto.ModularActionProtos.UserIntent>
        userIntent_ = java.util.Collections.emptyList();
    public java.util.List<com.google.majel.proto.ModularActionProtos.UserIntent>
        getUserIntentList() {
      return userIntent_;
    }
    public ModularAction addUserIntent(
        com.google.majel.proto.ModularActionProtos.UserIntent value) {
      if (value == null) {
        throw new java.lang.NullPointerException();
      }
      if (userIntent_.isEmpty()) {
        userIntent_ = new java.util.ArrayList<com.google.majel.proto.ModularActionProtos.UserIntent>();
      }
      userIntent_.add(value);
      return this;
    }
    
    /**
     * Every argument is written before any user intent, so additions that were interleaved come
     * back grouped by field after a round trip, with order kept within each list.
     */
    public void writeTo(com.google.protobuf.micro.CodedOutputStreamMicro output)
        throws java.io.IOException {
      for (com.google.majel.proto.ModularActionProtos.Argument element : getArgumentList()) {
        output.writeMessage(1, element);
      }
      for (com.google.majel.proto.ModularActionProtos.UserIntent element : getUserIntentList()) {
        output.writeMessage(2, element);
      }
    }
    
    private int cachedSize = -1;
    public int getCachedSize() {
      if (cachedSize < 0) getSerializedSize();
      return cachedSize;
    }
    
    /**
     * Two arguments of 5 bytes each and one user intent of 10 bytes give (1 + 1 + 5) * 2 + (1 + 1
     * + 10) = 26 bytes.
     */
    public int getSerializedSize() {
      int size = 0;
      for (com.google.majel.proto.ModularActionProtos.Argument element : getArgumentList()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeMessageSize(1, element);
      }
      for (com.google.majel.proto.ModularActionProtos.UserIntent element : getUserIntentList()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeMessageSize(2, element);
      }
      cachedSize = size;
      return size;
    }
    
    /**
     * Reading into a ModularAction that already has entries appends to both lists, so reusing one
     * instance for two parses concatenates their contents.
     */
    public ModularAction mergeFrom(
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
            // A fresh Argument is parsed for each tag-10 record and appended; tag-18 records do
            // the same for UserIntent.
            com.google.majel.proto.ModularActionProtos.Argument value = new com.google.majel.proto.ModularActionProtos.Argument();
            input.readMessage(value);
            addArgument(value);
            break;
          }
          case 18: {
            com.google.majel.proto.ModularActionProtos.UserIntent value = new com.google.majel.proto.ModularActionProtos.UserIntent();
            input.readMessage(value);
            addUserIntent(value);
            break;
          }
        }
      }
    }
  }
}
