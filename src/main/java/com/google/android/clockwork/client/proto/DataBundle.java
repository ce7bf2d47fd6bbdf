/*
 * Encodes and decodes a nested key/value bundle in protocol buffer wire format with the protobuf
 * nano runtime. A DataBundle holds a list of Field entries, each with a name, an int type (1 when
 * unset) and an optional Value. A Value holds scalar, string, byte, list and nested-bundle slots,
 * and its nested entries reuse Field and Value, so bundles can nest to any depth. Each class
 * follows one pattern: clear resets defaults, getSerializedSize computes and caches the encoded
 * length, writeTo emits the same fields in the same order, and mergeFrom reads tags until input
 * ends, appending repeated entries to what is already held.
 */
package com.google.android.clockwork.client.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.Arrays;

public final class DataBundle extends MessageNano {
  /**
   * Repeated field 1; null slots are skipped by both writeTo and getSerializedSize, so the
   * computed size matches the bytes written.
   */
  public DataBundle.Field[] field;

  public DataBundle() {
    this.clear();
  }

  public DataBundle clear() {
    this.field = DataBundle.Field.emptyArray();
    // A cachedSize of -1 marks the length as not yet computed; any reset must clear it so a stale
    // size is not reused.
    this.cachedSize = -1;
    return this;
  }

  public void writeTo(CodedOutputByteBufferNano output) throws IOException {
    // Fields are written in array order, one length-delimited record per non-null element, each
    // with tag 1.
    if (this.field != null && this.field.length > 0) {
      for (int i = 0; i < this.field.length; ++i) {
        DataBundle.Field element = this.field[i];
        if (element != null) {
          output.writeMessage(1, element);
        }
      }
    }
  }

  public int getSerializedSize() {
    int size = super.getSerializedSize();
    if (this.field != null && this.field.length > 0) {
      for (int i = 0; i < this.field.length; ++i) {
        DataBundle.Field element = this.field[i];
        if (element != null) {
          size += CodedOutputByteBufferNano.computeMessageSize(1, element);
        }
      }
    }

    // The size is cached on the instance; changing any field after this call without recomputing
    // leaves cachedSize stale.
    this.cachedSize = size;
    return size;
  }

  public DataBundle mergeFrom(CodedInputByteBufferNano input) throws IOException {
    while (true) {
      // Tag 0 is what readTag returns at end of input, so parsing stops cleanly there.
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
        // Tag 10 is field 1 with wire type 2 (length-delimited), i.e. one Field message.
        case 10:
          // Counts how many consecutive records carry this same tag, without consuming them, so
          // the array grows once instead of once per record.
          int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
          // Existing entries are kept: merging into a bundle that already holds 2 fields, followed
          // by 3 tag-10 records, gives an array of 5 with the old 2 first.
          int i = this.field == null ? 0 : this.field.length;
          DataBundle.Field[] newArray = new DataBundle.Field[i + arrayLength];
          if (i != 0) {
            System.arraycopy(this.field, 0, newArray, 0, i);
          }

          // Every entry but the last is followed by another tag-10 record, so its tag is consumed
          // here; in the example, indices 2 and 3 read a tag after their message, index 4 does
          // not.
          for (; i < newArray.length - 1; ++i) {
            newArray[i] = new DataBundle.Field();
            input.readMessage(newArray[i]);
            input.readTag();
          }

          // The last entry is read without consuming a tag because the outer loop's readTag
          // fetches whatever follows.
          newArray[i] = new DataBundle.Field();
          input.readMessage(newArray[i]);
          this.field = newArray;
          break;
        default:
          // Unknown tags are skipped so newer senders' fields do not break parsing; a false return
          // ends the message and returns what was read so far.
          if (!WireFormatNano.parseUnknownField(input, tag)) {
            return this;
          }
      }
    }
  }

  /**
   * Starts from a freshly cleared DataBundle, so nothing is appended to earlier data.
   */
  public static DataBundle parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new DataBundle(), data);
  }

  /**
   * One named entry in a bundle; the same type also serves as the element of a Value's nested
   * bundle.
   */
  public static final class Field extends MessageNano {
    /**
     * Shared zero-length array handed out by clear so empty instances need no allocation of their
     * own.
     */
    private static volatile DataBundle.Field[] _emptyArray;
    public String name;
    public DataBundle.Field.Value value;
    public int type;

    /**
     * Double-checked lazy initialisation: the volatile field makes the published array visible to
     * other threads, and the shared library lock keeps it to a single instance.
     */
    public static DataBundle.Field[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new DataBundle.Field[0];
          }
        }
      }

      return _emptyArray;
    }

    public Field() {
      this.clear();
    }

    public DataBundle.Field clear() {
      this.name = "";
      this.value = null;
      // The default type is 1 rather than 0, and writeTo sends it even when unchanged.
      this.type = 1;
      this.cachedSize = -1;
      return this;
    }

    /**
     * name and type are written on every call, even when empty or default; only value is left out
     * when null.
     */
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      output.writeString(1, this.name);
      if (this.value != null) {
        output.writeMessage(2, this.value);
      }

      output.writeInt32(3, this.type);
    }

    /**
     * Mirrors writeTo field by field; the two must stay in step or length prefixes written by
     * enclosing messages will not match.
     */
    public int getSerializedSize() {
      int size = super.getSerializedSize();
      size += CodedOutputByteBufferNano.computeStringSize(1, this.name);
      if (this.value != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(2, this.value);
      }

      size += CodedOutputByteBufferNano.computeInt32Size(3, this.type);
      this.cachedSize = size;
      return size;
    }

    public DataBundle.Field mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          // Tags here are field number times 8 plus wire type: 10 is field 1 string, 18 field 2
          // message, 24 field 3 varint.
          case 10:
            this.name = input.readString();
            break;
          case 18:
            // A Value that is already set is merged into rather than replaced, so a second field-2
            // record updates the same instance.
            if (this.value == null) {
              this.value = new DataBundle.Field.Value();
            }

            input.readMessage(this.value);
            break;
          case 24:
            this.type = input.readInt32();
            break;
          default:
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
        }
      }
    }

    /**
     * Holds the payload of a Field; every slot is independent and writeTo emits each one that
     * differs from its default.
     */
    public static final class Value extends MessageNano {
      private static volatile DataBundle.Field.Value[] _emptyArray;
      public byte[] valueByteArray;
      public String valueString;
      public double valueDouble;
      public float valueFloat;
      public long valueLong;
      public int valueInt;
      public int valueByte;
      public boolean valueBoolean;
      /**
       * Fields of a nested bundle, encoded as repeated field 9.
       */
      public DataBundle.Field[] valueDataBundle;
      /**
       * Nested Value entries, encoded as repeated field 10.
       */
      public DataBundle.Field.Value[] valueDataBundleArrayList;
      public String[] valueStringArray;
      public long[] valueLongArray;
      public long valueAssetIndex;

      public static DataBundle.Field.Value[] emptyArray() {
        if (_emptyArray == null) {
          synchronized (InternalNano.LAZY_INIT_LOCK) {
            if (_emptyArray == null) {
              _emptyArray = new DataBundle.Field.Value[0];
            }
          }
        }

        return _emptyArray;
      }

      public Value() {
        this.clear();
      }

      /**
       * Resets each slot to the value that writeTo treats as absent, so a cleared Value serialises
       * to zero bytes.
       */
      public DataBundle.Field.Value clear() {
        this.valueByteArray = WireFormatNano.EMPTY_BYTES;
        this.valueString = "";
        this.valueDouble = 0.0D;
        this.valueFloat = 0.0F;
        this.valueLong = 0L;
        this.valueInt = 0;
        this.valueByte = 0;
        this.valueBoolean = false;
        this.valueDataBundle = DataBundle.Field.emptyArray();
        this.valueDataBundleArrayList = DataBundle.Field.Value.emptyArray();
        this.valueStringArray = WireFormatNano.EMPTY_STRING_ARRAY;
        this.valueLongArray = WireFormatNano.EMPTY_LONG_ARRAY;
        this.valueAssetIndex = 0L;
        this.cachedSize = -1;
        return this;
      }

      public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (!Arrays.equals(this.valueByteArray, WireFormatNano.EMPTY_BYTES)) {
          output.writeBytes(1, this.valueByteArray);
        }

        if (!this.valueString.equals("")) {
          output.writeString(2, this.valueString);
        }

        // Comparing raw bits rather than with != means -0.0 is written (its bits differ from 0.0),
        // while NaN is also written because its bits never equal those of 0.0.
        if (Double.doubleToLongBits(this.valueDouble) != Double.doubleToLongBits(0.0D)) {
          output.writeDouble(3, this.valueDouble);
        }

        if (Float.floatToIntBits(this.valueFloat) != Float.floatToIntBits(0.0F)) {
          output.writeFloat(4, this.valueFloat);
        }

        if (this.valueLong != 0L) {
          output.writeInt64(5, this.valueLong);
        }

        if (this.valueInt != 0) {
          output.writeInt32(6, this.valueInt);
        }

        // Written as sint32, whose zigzag encoding keeps small negatives short: -1 becomes 1 and
        // takes one byte instead of ten.
        if (this.valueByte != 0) {
          output.writeSInt32(7, this.valueByte);
        }

        if (this.valueBoolean) {
          output.writeBool(8, this.valueBoolean);
        }

        // Shared loop index for the repeated slots that follow.
        int i;
        if (this.valueDataBundle != null && this.valueDataBundle.length > 0) {
          for (i = 0; i < this.valueDataBundle.length; ++i) {
            DataBundle.Field element = this.valueDataBundle[i];
            if (element != null) {
              output.writeMessage(9, element);
            }
          }
        }

        if (this.valueDataBundleArrayList != null && this.valueDataBundleArrayList.length > 0) {
          for (i = 0; i < this.valueDataBundleArrayList.length; ++i) {
            DataBundle.Field.Value valueElement = this.valueDataBundleArrayList[i];
            if (valueElement != null) {
              output.writeMessage(10, valueElement);
            }
          }
        }

        if (this.valueStringArray != null && this.valueStringArray.length > 0) {
          for (i = 0; i < this.valueStringArray.length; ++i) {
            String stringElement = this.valueStringArray[i];
            if (stringElement != null) {
              output.writeString(11, stringElement);
            }
          }
        }

        if (this.valueLongArray != null && this.valueLongArray.length > 0) {
          for (i = 0; i < this.valueLongArray.length; ++i) {
            // Longs are written one record each with tag 12, not packed, though mergeFrom accepts
            // both forms.
            long longElement = this.valueLongArray[i];
            output.writeInt64(12, longElement);
          }
        }

        if (this.valueAssetIndex != 0L) {
          output.writeInt64(13, this.valueAssetIndex);
        }
      }

      /**
       * Adds the same fields writeTo emits, under the same default checks, and caches the total.
       */
      public int getSerializedSize() {
        int size = super.getSerializedSize();
        if (!Arrays.equals(this.valueByteArray, WireFormatNano.EMPTY_BYTES)) {
          size += CodedOutputByteBufferNano.computeBytesSize(1, this.valueByteArray);
        }

        if (!this.valueString.equals("")) {
          size += CodedOutputByteBufferNano.computeStringSize(2, this.valueString);
        }

        if (Double.doubleToLongBits(this.valueDouble) != Double.doubleToLongBits(0.0D)) {
          size += CodedOutputByteBufferNano.computeDoubleSize(3, this.valueDouble);
        }

        if (Float.floatToIntBits(this.valueFloat) != Float.floatToIntBits(0.0F)) {
          size += CodedOutputByteBufferNano.computeFloatSize(4, this.valueFloat);
        }

        if (this.valueLong != 0L) {
          size += CodedOutputByteBufferNano.computeInt64Size(5, this.valueLong);
        }

        if (this.valueInt != 0) {
          size += CodedOutputByteBufferNano.computeInt32Size(6, this.valueInt);
        }

        if (this.valueByte != 0) {
          size += CodedOutputByteBufferNano.computeSInt32Size(7, this.valueByte);
        }

        if (this.valueBoolean) {
          size += CodedOutputByteBufferNano.computeBoolSize(8, this.valueBoolean);
        }

        int i;
        if (this.valueDataBundle != null && this.valueDataBundle.length > 0) {
          for (i = 0; i < this.valueDataBundle.length; ++i) {
            DataBundle.Field element = this.valueDataBundle[i];
            if (element != null) {
              size += CodedOutputByteBufferNano.computeMessageSize(9, element);
            }
          }
        }

        if (this.valueDataBundleArrayList != null && this.valueDataBundleArrayList.length > 0) {
          for (i = 0; i < this.valueDataBundleArrayList.length; ++i) {
            DataBundle.Field.Value valueElement = this.valueDataBundleArrayList[i];
            if (valueElement != null) {
              size += CodedOutputByteBufferNano.computeMessageSize(10, valueElement);
            }
          }
        }

        // For repeated strings and longs the payload sizes are summed without tags, then one byte
        // per element is added for the tag.
        int dataSize;
        if (this.valueStringArray != null && this.valueStringArray.length > 0) {
          dataSize = 0;
          int dataCount = 0;

          for (i = 0; i < this.valueStringArray.length; ++i) {
            String stringElement = this.valueStringArray[i];
            if (stringElement != null) {
              ++dataCount;
              dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(stringElement);
            }
          }

          size += dataSize;
          // Tag 90 fits in one varint byte, so each non-null string adds exactly one tag byte;
          // null elements count for neither payload nor tag, as writeTo skips them.
          size += dataCount * 1;
        }

        if (this.valueLongArray != null && this.valueLongArray.length > 0) {
          dataSize = 0;

          for (i = 0; i < this.valueLongArray.length; ++i) {
            long longElement = this.valueLongArray[i];
            dataSize += CodedOutputByteBufferNano.computeInt64SizeNoTag(longElement);
          }

          size += dataSize;
          // A long array cannot hold nulls, so every element contributes a one-byte tag 96; a
          // negative long adds ten payload bytes.
          size += this.valueLongArray.length * 1;
        }

        if (this.valueAssetIndex != 0L) {
          size += CodedOutputByteBufferNano.computeInt64Size(13, this.valueAssetIndex);
        }

        this.cachedSize = size;
        return size;
      }

      /**
       * Decodes each slot by its tag; scalar slots take the last value seen, repeated slots append
       * to their current contents.
       */
      public DataBundle.Field.Value mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
          int tag = input.readTag();
          int arrayLength;
          switch (tag) {
            case 0:
              return this;
            case 10:
              this.valueByteArray = input.readBytes();
              break;
            case 18:
              this.valueString = input.readString();
              break;
            // Tag 25 is field 3 with wire type 1, a fixed eight-byte double.
            case 25:
              this.valueDouble = input.readDouble();
              break;
            // Tag 37 is field 4 with wire type 5, a fixed four-byte float.
            case 37:
              this.valueFloat = input.readFloat();
              break;
            case 40:
              this.valueLong = input.readInt64();
              break;
            case 48:
              this.valueInt = input.readInt32();
              break;
            // Decoded with zigzag to match the sint32 encoding used in writeTo.
            case 56:
              this.valueByte = input.readSInt32();
              break;
            case 64:
              this.valueBoolean = input.readBool();
              break;
            case 74:
              // Same append scheme as DataBundle.mergeFrom: size for existing plus consecutive
              // records, copy old entries, read all but the last with a trailing readTag.
              arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 74);
              int fieldIndex = this.valueDataBundle == null ? 0 : this.valueDataBundle.length;
              DataBundle.Field[] newFields = new DataBundle.Field[fieldIndex + arrayLength];
              if (fieldIndex != 0) {
                System.arraycopy(this.valueDataBundle, 0, newFields, 0, fieldIndex);
              }

              for (; fieldIndex < newFields.length - 1; ++fieldIndex) {
                newFields[fieldIndex] = new DataBundle.Field();
                input.readMessage(newFields[fieldIndex]);
                input.readTag();
              }

              newFields[fieldIndex] = new DataBundle.Field();
              input.readMessage(newFields[fieldIndex]);
              this.valueDataBundle = newFields;
              break;
            case 82:
              arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 82);
              int valueIndex = this.valueDataBundleArrayList == null ? 0 : this.valueDataBundleArrayList.length;
              DataBundle.Field.Value[] newValues = new DataBundle.Field.Value[valueIndex + arrayLength];
              if (valueIndex != 0) {
                System.arraycopy(this.valueDataBundleArrayList, 0, newValues, 0, valueIndex);
              }

              for (; valueIndex < newValues.length - 1; ++valueIndex) {
                newValues[valueIndex] = new DataBundle.Field.Value();
                input.readMessage(newValues[valueIndex]);
                input.readTag();
              }

              newValues[valueIndex] = new DataBundle.Field.Value();
              input.readMessage(newValues[valueIndex]);
              this.valueDataBundleArrayList = newValues;
              break;
            case 90:
              arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 90);
              int stringIndex = this.valueStringArray == null ? 0 : this.valueStringArray.length;
              String[] newStrings = new String[stringIndex + arrayLength];
              if (stringIndex != 0) {
                System.arraycopy(this.valueStringArray, 0, newStrings, 0, stringIndex);
              }

              // Strings are read straight into the array; the tag consumed after each one is the
              // next tag-90 record counted above.
              for (; stringIndex < newStrings.length - 1; ++stringIndex) {
                newStrings[stringIndex] = input.readString();
                input.readTag();
              }

              newStrings[stringIndex] = input.readString();
              this.valueStringArray = newStrings;
              break;
            case 96:
              // Tag 96 is field 12 as a plain varint, one long per record.
              arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 96);
              int longIndex = this.valueLongArray == null ? 0 : this.valueLongArray.length;
              long[] newLongs = new long[longIndex + arrayLength];
              if (longIndex != 0) {
                System.arraycopy(this.valueLongArray, 0, newLongs, 0, longIndex);
              }

              for (; longIndex < newLongs.length - 1; ++longIndex) {
                newLongs[longIndex] = input.readInt64();
                input.readTag();
              }

              newLongs[longIndex] = input.readInt64();
              this.valueLongArray = newLongs;
              break;
            case 98:
              // packed encoding of valueLongArray: count the entries first, then read them
              int length = input.readRawVarint32();
              // The limit confines reading to this field's payload; the previous limit is returned
              // so it can be restored afterwards.
              int limit = input.pushLimit(length);
              arrayLength = 0;

              int startPos;
              // Each readInt64 consumes one varint, so a three-byte payload holding 1 (one byte)
              // and 300 (two bytes) counts 2 entries.
              for (startPos = input.getPosition(); input.getBytesUntilLimit() > 0; ++arrayLength) {
                input.readInt64();
              }

              // Rewinding to the payload start lets the same bytes be read again into the
              // correctly sized array.
              input.rewindToPosition(startPos);
              int packedIndex = this.valueLongArray == null ? 0 : this.valueLongArray.length;
              long[] newPackedLongs = new long[packedIndex + arrayLength];
              if (packedIndex != 0) {
                System.arraycopy(this.valueLongArray, 0, newPackedLongs, 0, packedIndex);
              }

              // Unlike the unpacked case, no tags sit between entries here, so values are read
              // back to back until the array is full.
              while (packedIndex < newPackedLongs.length) {
                newPackedLongs[packedIndex] = input.readInt64();
                ++packedIndex;
              }

              this.valueLongArray = newPackedLongs;
              // Restores the outer limit so later fields of this Value can still be read.
              input.popLimit(limit);
              break;
            // Tag 104 is field 13 as a varint.
            case 104:
              this.valueAssetIndex = input.readInt64();
              break;
            default:
              if (!WireFormatNano.parseUnknownField(input, tag)) {
                return this;
              }
          }
        }
      }
    }
  }
}
