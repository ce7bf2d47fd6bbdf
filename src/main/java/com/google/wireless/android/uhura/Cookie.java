/*
 * Holds a name and a value as a two-field protocol buffer message for the micro runtime. Each
 * field has a presence flag set by its setter, so writeTo and getSerializedSize include only the
 * fields that were set. Parsing goes through the same setters, so a decoded message reports
 * has...() true for each field it saw.
 */
package com.google.wireless.android.uhura;

public final class Cookie {
  public static final class UhuraCookie extends com.google.protobuf.micro.MessageMicro {
    // optional string name = 1;
    private boolean hasName;
    private java.lang.String name_ = "";
    public java.lang.String getName() { return name_; }
    public boolean hasName() { return hasName; }
    public UhuraCookie setName(java.lang.String value) { hasName = true; name_ = value; return this;}
    
    // optional string value = 2;
    private boolean hasValue;
    private java.lang.String value_ = "";
    public java.lang.String getValue() { return value_; }
    public boolean hasValue() { return hasValue; }
    public UhuraCookie setValue(java.lang.String value) { hasValue = true; value_ = value;return this; }

    /**
     * A value of -1 means the size has not been computed yet. Otherwise it holds the size from the
     * latest getSerializedSize call, and the setters leave it unchanged.
     */
    private int cachedSize = -1;

    @Override
    public void writeTo(com.google.protobuf.micro.CodedOutputStreamMicro output)
        throws java.io.IOException {
      if (hasName()) {
        output.writeString(1, getName());
      }
      if (hasValue()) {
        output.writeString(2, getValue());
      }
    }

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
      // Example: name "id" and value "42" each cost 1 tag byte, 1 length byte and 2 bytes of text,
      // so the size is 8.
      int size = 0;
      if (hasName()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(1, getName());
      }
      if (hasValue()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(2, getValue());
      }
      cachedSize = size;
      return size;
    }

    @Override
    public UhuraCookie mergeFrom(
        com.google.protobuf.micro.CodedInputStreamMicro input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        // A tag is (field number << 3) | wire type. Tag 10 is field 1 and 18 is field 2, both
        // length-delimited. readTag returns 0 at the end of input.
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
          case 18: {
            setValue(input.readString());
            break;
          }
        }
      }
    }  
  }
  
  
}
