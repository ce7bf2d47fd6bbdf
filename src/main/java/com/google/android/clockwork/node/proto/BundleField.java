/*
 * Serializes and parses a named, typed protobuf message whose payload is a nested Value. A Value
 * can hold scalars, strings, bytes, arrays, and further BundleField or Value messages, so bundles
 * nest recursively. Both classes follow the same cycle. clear resets fields to defaults and marks
 * the size as not yet computed. getSerializedSize adds up the exact bytes writeTo will emit and
 * caches the total. writeTo emits tagged fields in field-number order, and mergeFrom reads tags
 * until end of input, appending repeated fields to what is already held. Unrecognized tags are
 * kept in unknownFieldData and written back out after the known fields.
 */
package com.google.android.clockwork.node.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.WireFormatNano;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * One bundle entry: name is field 1, the optional Value is field 2 and type is field 3.
 */
public final class BundleField extends ExtendableMessageNano {

    /**
     * Payload of one bundle entry; the wire numbers are 1 valueByteArray, 2 valueString, 3
     * valueDouble, 4 valueAssetDigest, 5 valueFloat, 6 valueLong, 7 valueInt, 8 valueByte, 9
     * valueBoolean, 10 valueBundle, 11 valueBundleArrayList, 12 valueStringArray, 13
     * valueLongArray, 14 valueBundleArray and 15 valueFloatArray. Scalars are written only when
     * they differ from their defaults, so a reader cannot tell an unset field from one set to
     * zero, false or empty.
     */
    public static final class Value extends
        ExtendableMessageNano {

        /**
         * Shared zero-length array, created on first use; volatile so a thread that sees it
         * non-null also sees the finished array.
         */
        private static volatile Value[] _emptyArray;

        public static Value[] emptyArray() {
            // lazy init using double-check locking
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    // Checked again under the lock because another thread may have created the
                    // array between the first check and taking the lock.
                    if (_emptyArray == null) {
                        _emptyArray = new Value[0];
                    }
                }
            }
            return _emptyArray;
        }

        public byte[] valueByteArray;

        public long valueAssetDigest;

        public String valueString;

        public String[] valueStringArray;

        public int valueInt;

        public long valueLong;

        public long[] valueLongArray;

        public float valueFloat;

        public float[] valueFloatArray;

        public double valueDouble;

        /**
         * Written on the wire as a zigzag-encoded sint32.
         */
        public int valueByte;

        public boolean valueBoolean;

        /**
         * Field 10; each element is a whole BundleField, which is how a bundle nests inside a
         * Value.
         */
        public BundleField[] valueBundle;

        /**
         * Fields 14 and 11 both hold Value messages and are encoded, sized and parsed the same
         * way, differing only by field number.
         */
        public Value[] valueBundleArray;

        public Value[] valueBundleArrayList;

        public Value() {
            clear();
        }

        /**
         * Points the arrays at shared empty instances instead of allocating, drops kept unknown
         * fields and sets cachedSize to -1 so the size counts as not yet computed; the constructor
         * calls this, so a new Value starts in this state.
         */
        public Value clear() {
            valueByteArray = WireFormatNano.EMPTY_BYTES;
            valueString = "";
            valueDouble = 0.0D;
            valueAssetDigest = 0L;
            valueFloat = 0.0F;
            valueLong = 0L;
            valueInt = 0;
            valueByte = 0;
            valueBoolean = false;
            valueBundle = BundleField.emptyArray();
            valueBundleArrayList = Value.emptyArray();
            valueStringArray = WireFormatNano.EMPTY_STRING_ARRAY;
            valueLongArray = WireFormatNano.EMPTY_LONG_ARRAY;
            valueBundleArray = Value.emptyArray();
            valueFloatArray = WireFormatNano.EMPTY_FLOAT_ARRAY;
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        /**
         * The skip conditions here must match those in getSerializedSize so the computed size
         * equals the bytes actually written.
         */
        @Override
        public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
            // Compares contents, so any zero-length array is skipped, not only the shared
            // EMPTY_BYTES instance.
            if (!Arrays
                .equals(this.valueByteArray, WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(1, this.valueByteArray);
            }
            // valueString must not be null here, since equals is called on it.
            if (!this.valueString.equals("")) {
                output.writeString(2, this.valueString);
            }
            // Comparing bit patterns means -0.0 and NaN are written; only positive 0.0 is treated
            // as the default and skipped.
            if (Double.doubleToLongBits(this.valueDouble) != Double
                .doubleToLongBits(0D)) {
                output.writeDouble(3, this.valueDouble);
            }
            if (this.valueAssetDigest != 0L) {
                output.writeInt64(4, this.valueAssetDigest);
            }
            // Same bit-pattern test as for the double, so -0.0f is written.
            if (Float.floatToIntBits(this.valueFloat) != Float.floatToIntBits(0F)) {
                output.writeFloat(5, this.valueFloat);
            }
            if (this.valueLong != 0L) {
                output.writeInt64(6, this.valueLong);
            }
            if (this.valueInt != 0) {
                output.writeInt32(7, this.valueInt);
            }
            if (this.valueByte != 0) {
                output.writeSInt32(8, this.valueByte);
            }
            if (this.valueBoolean) {
                output.writeBool(9, this.valueBoolean);
            }
            // Each element becomes its own tagged, length-prefixed entry; null elements are
            // skipped here and in getSerializedSize alike.
            if (this.valueBundle != null && this.valueBundle.length > 0) {
                for (int i = 0; i < this.valueBundle.length; i++) {
                    BundleField element = this.valueBundle[i];
                    if (element != null) {
                        output.writeMessage(10, element);
                    }
                }
            }
            if (this.valueBundleArrayList != null && this.valueBundleArrayList.length > 0) {
                for (int i = 0; i < this.valueBundleArrayList.length; i++) {
                    Value element = this.valueBundleArrayList[i];
                    if (element != null) {
                        output.writeMessage(11, element);
                    }
                }
            }
            // Null strings are skipped, matching the count used in getSerializedSize.
            if (this.valueStringArray != null && this.valueStringArray.length > 0) {
                for (int i = 0; i < this.valueStringArray.length; i++) {
                    String element = this.valueStringArray[i];
                    if (element != null) {
                        output.writeString(12, element);
                    }
                }
            }
            // Longs and floats are written unpacked, one tag per element, although mergeFrom also
            // accepts the packed form.
            if (this.valueLongArray != null && this.valueLongArray.length > 0) {
                for (int i = 0; i < this.valueLongArray.length; i++) {
                    output.writeInt64(13, this.valueLongArray[i]);
                }
            }
            if (this.valueBundleArray != null && this.valueBundleArray.length > 0) {
                for (int i = 0; i < this.valueBundleArray.length; i++) {
                    Value element = this.valueBundleArray[i];
                    if (element != null) {
                        output.writeMessage(14, element);
                    }
                }
            }
            if (this.valueFloatArray != null && this.valueFloatArray.length > 0) {
                for (int i = 0; i < this.valueFloatArray.length; i++) {
                    output.writeFloat(15, this.valueFloatArray[i]);
                }
            }
            // Unknown fields kept from parsing are written after all known fields.
            WireFormatNano.writeUnknownFields(unknownFieldData, output);
        }

        /**
         * Starts from the base class count and adds tag, length and payload bytes for exactly the
         * fields writeTo emits.
         */
        @Override
        public int getSerializedSize() {
            int size = super.getSerializedSize();
            if (!Arrays.equals(this.valueByteArray,
                WireFormatNano.EMPTY_BYTES)) {
                size += CodedOutputByteBufferNano
                    .computeBytesSize(1, this.valueByteArray);
            }
            if (!this.valueString.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.valueString);
            }
            if (Double.doubleToLongBits(this.valueDouble) != Double
                .doubleToLongBits(0D)) {
                size += CodedOutputByteBufferNano
                    .computeDoubleSize(3, this.valueDouble);
            }

            if (this.valueAssetDigest != 0L) {
                size += CodedOutputByteBufferNano
                    .computeInt64Size(4, this.valueAssetDigest);
            }

            if (Float.floatToIntBits(this.valueFloat) != Float.floatToIntBits(0F)) {
                size += CodedOutputByteBufferNano
                    .computeFloatSize(5, this.valueFloat);
            }

            if (this.valueLong != 0L) {
                size += CodedOutputByteBufferNano
                    .computeInt64Size(6, this.valueLong);
            }

            if (this.valueInt != 0) {
                size += CodedOutputByteBufferNano
                    .computeInt32Size(7, this.valueInt);
            }

            if (this.valueByte != 0) {
                size += CodedOutputByteBufferNano
                    .computeSInt32Size(8, this.valueByte);
            }
            if (this.valueBoolean) {
                size += CodedOutputByteBufferNano.computeBoolSize(9, this.valueBoolean);
            }

            if (this.valueBundle != null && this.valueBundle.length > 0) {
                for (int i = 0; i < this.valueBundle.length; i++) {
                    BundleField element = this.valueBundle[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano
                            .computeMessageSize(10, element);
                    }
                }
            }
            if (this.valueBundleArrayList != null && this.valueBundleArrayList.length > 0) {
                for (int i = 0; i < this.valueBundleArrayList.length; i++) {
                    Value element = this.valueBundleArrayList[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano
                            .computeMessageSize(11, element);
                    }
                }
            }
            // Field 12's tag 98 fits in one varint byte, so each non-null string costs one tag
            // byte plus its length-prefixed UTF-8 bytes; for {"ab", null} that is 1 + (1 + 2) = 4
            // bytes.
            if (this.valueStringArray != null && this.valueStringArray.length > 0) {
                int dataCount = 0;
                int dataSize = 0;
                for (int i = 0; i < this.valueStringArray.length; i++) {
                    String element = this.valueStringArray[i];
                    if (element != null) {
                        dataCount++;
                        dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
                    }
                }
                size += dataSize;
                size += 1 * dataCount;
            }
            // Each long costs one tag byte (104) plus its varint: 5 takes 1 byte and a negative
            // value takes 10, so {5, -1} adds 1 + 1 + 1 + 10 = 13.
            if (this.valueLongArray != null && this.valueLongArray.length > 0) {
                int dataSize = 0;
                for (long valueLongArrayElement : this.valueLongArray) {
                    dataSize += CodedOutputByteBufferNano
                        .computeInt64SizeNoTag(valueLongArrayElement);
                }
                size += dataSize;
                size += 1 * this.valueLongArray.length;

            }
            if (this.valueBundleArray != null && this.valueBundleArray.length > 0) {
                for (int i = 0; i < this.valueBundleArray.length; i++) {
                    Value element = this.valueBundleArray[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(14, element);
                    }
                }
            }
            // Each float is 4 fixed bytes plus a one-byte tag (125), so three floats add 3 × 4 + 3
            // = 15 bytes.
            if (this.valueFloatArray != null && this.valueFloatArray.length > 0) {
                int dataSize = 4 * this.valueFloatArray.length;
                size += dataSize;
                size += 1 * this.valueFloatArray.length;
            }
            // Stored so getCachedSize can return it without counting again.
            cachedSize = size;
            return size;
        }

        /**
         * Loops until readTag returns 0 at end of input or storeUnknownField reports an end-group
         * tag. Known tags are (field number << 3) | wire type: for example, 45 = 5 << 3 | 5 is
         * field 5 as a fixed 32-bit float. Scalars overwrite earlier values and repeated fields
         * append, so merging twice accumulates array contents.
         */
        @Override
        public Value mergeFrom(
            CodedInputByteBufferNano input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // The list is created only when the first unknown tag appears; the tag and its
                    // raw bytes are kept so writeTo can emit them again.
                    default: {
                        if (unknownFieldData == null) {
                            unknownFieldData = new ArrayList<>();
                        }
                        if (!WireFormatNano
                            .storeUnknownField(unknownFieldData,
                                input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        this.valueByteArray = input.readBytes();
                        break;
                    }
                    case 18: {
                        this.valueString = input.readString();
                        break;
                    }
                    // Tag 25 is field 3 with wire type 1, a fixed 8-byte double.
                    case 25: {
                        this.valueDouble = input.readDouble();
                        break;
                    }
                    case 32: {
                        this.valueAssetDigest = input.readInt64();
                        break;
                    }
                    case 45: {
                        this.valueFloat = input.readFloat();
                        break;
                    }
                    case 48: {
                        this.valueLong = input.readInt64();
                        break;
                    }
                    case 56: {
                        this.valueInt = input.readInt32();
                        break;
                    }
                    // Tag 64 is field 8 as a varint decoded with zigzag, so small negatives stay
                    // short: -1 arrives as 1.
                    case 64: {
                        this.valueByte = input.readSInt32();
                        break;
                    }
                    case 72: {
                        this.valueBoolean = input.readBool();
                        break;
                    }
                    // getRepeatedFieldArrayLength counts how many consecutive field-10 entries
                    // follow, starting with this one, so the array grows once, with existing
                    // elements kept in front and a null array treated as empty. With two held and
                    // three arriving, the new array has 5 slots and indexes 2 to 4 are filled.
                    case 82: {
                        int arrayLength = WireFormatNano
                            .getRepeatedFieldArrayLength(input, 82);
                        int i = this.valueBundle == null ? 0 : this.valueBundle.length;
                        BundleField newArray[] = new BundleField[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.valueBundle, 0, newArray, 0, i);
                        }
                        // Every entry but the last is followed by readTag to consume the next
                        // identical tag; the last entry's following tag is left for the outer loop
                        // to read.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new BundleField();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new BundleField();
                        input.readMessage(newArray[i]);
                        this.valueBundle = newArray;
                        break;
                    }
                    // Same append pattern for field 11, each element parsed as a new Value.
                    case 90: {
                        int arrayLength = WireFormatNano
                            .getRepeatedFieldArrayLength(input, 90);
                        int i = this.valueBundleArrayList == null
                            ? 0
                            : this.valueBundleArrayList.length;
                        Value newArray[] = new Value[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(
                                this.valueBundleArrayList, 0, newArray,
                                0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Value();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new Value();
                        input.readMessage(newArray[i]);
                        this.valueBundleArrayList = newArray;
                        break;
                    }
                    // Same append pattern; strings are read directly with no nested message.
                    case 98: {
                        int arrayLength = WireFormatNano
                            .getRepeatedFieldArrayLength(input, 98);
                        int i = this.valueStringArray == null
                            ? 0
                            : this.valueStringArray.length;
                        String newArray[] = new String[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(
                                this.valueStringArray, 0, newArray,
                                0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = input.readString();
                            input.readTag();
                        }
                        newArray[i] = input.readString();
                        this.valueStringArray = newArray;
                        break;
                    }
                    // Unpacked field 13: one varint per tag, appended like the message arrays.
                    case 104: {
                        int arrayLength = WireFormatNano
                            .getRepeatedFieldArrayLength(input, 104);
                        int i = this.valueLongArray == null ? 0 : this.valueLongArray.length;
                        long newArray[] = new long[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.valueLongArray, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = input.readInt64();
                            input.readTag();
                        }
                        newArray[i] = input.readInt64();
                        this.valueLongArray = newArray;
                        break;
                    }
                    // Tag 106 is field 13 with wire type 2; varints have no fixed width, so the
                    // payload is scanned once to count them, then rewound to startPos and read
                    // again into the enlarged array.
                    case 106: {
                        // packed form of field 13
                        int length = input.readRawVarint32();
                        // Confines reads to this payload; the returned outer limit is restored by
                        // popLimit after the values are read.
                        int limit = input.pushLimit(length);
                        int arrayLength = 0;
                        int startPos = input.getPosition();
                        while (input.getBytesUntilLimit() > 0) {
                            input.readInt64();
                            arrayLength++;
                        }
                        input.rewindToPosition(startPos);
                        int i = this.valueLongArray == null ? 0 : this.valueLongArray.length;
                        long[] newArray = new long[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.valueLongArray, 0, newArray, 0, i);
                        }
                        // No readTag inside this loop, because packed values follow one another
                        // without tags.
                        for (; i < newArray.length; i++) {
                            newArray[i] = input.readInt64();
                        }
                        this.valueLongArray = newArray;
                        input.popLimit(limit);
                        break;
                    }
                    case 114: {
                        int arrayLength = WireFormatNano
                            .getRepeatedFieldArrayLength(input, 114);
                        int i = this.valueBundleArray == null ? 0 : this.valueBundleArray.length;
                        Value newArray[] = new Value[i + arrayLength];
                        if (i != 0) {
                            System
                                .arraycopy(this.valueBundleArray, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Value();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new Value();
                        input.readMessage(newArray[i]);
                        this.valueBundleArray = newArray;
                        break;
                    }
                    case 122: {
                        // packed form of field 15
                        int length = input.readRawVarint32();
                        int limit = input.pushLimit(length);
                        // Floats are fixed 4 bytes, so the count comes from the length without a
                        // scan: a 12-byte payload gives 3 values, appended after any existing
                        // ones.
                        int arrayLength = length / 4;
                        int i = this.valueFloatArray == null ? 0 : this.valueFloatArray.length;
                        float newArray[] = new float[i + arrayLength];

                        if (i != 0) {
                            System.arraycopy(this.valueFloatArray, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length; i++) {
                            newArray[i] = input.readFloat();
                        }
                        this.valueFloatArray = newArray;
                        input.popLimit(limit);
                        break;
                    }
                    // Tag 125 is field 15 unpacked, one fixed 32-bit float per tag, as writeTo
                    // produces.
                    case 125: {
                        int arrayLength = WireFormatNano
                            .getRepeatedFieldArrayLength(input, 125);
                        int i = this.valueFloatArray == null ? 0 : this.valueFloatArray.length;
                        float newArray[] = new float[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.valueFloatArray, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = input.readFloat();
                            input.readTag();
                        }
                        newArray[i] = input.readFloat();
                        this.valueFloatArray = newArray;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Shared zero-length array, used by Value.clear as the default for valueBundle.
     */
    private static volatile BundleField[] _emptyArray;

    /**
     * Field 3; clear sets it to 1 and writeTo always writes it, even at that default.
     */
    public int type;

    /**
     * The name of this field
     */
    public String name;

    /**
     * Field 2; null means absent and nothing is written for it.
     */
    public Value value;

    public static BundleField[] emptyArray() {
        // lazy init using double-check locking
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new BundleField[0];
                }
            }
        }
        return _emptyArray;
    }

    public BundleField() {
        clear();
    }

    /**
     * Defaults are an empty name, no value and type 1; also drops unknown fields and marks the
     * size as not yet computed.
     */
    public BundleField clear() {
        name = "";
        value = null;
        type = 1;
        unknownFieldData = null;
        cachedSize = -1;
        return this;
    }

    /**
     * Unlike Value, name and type are written unconditionally, so an empty name still costs its
     * tag and a zero length byte; name must not be null.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output)
        throws java.io.IOException {
        output.writeString(1, this.name);
        if (this.value != null) {
            output.writeMessage(2, this.value);
        }
        output.writeInt32(3, this.type);
        WireFormatNano.writeUnknownFields(unknownFieldData, output);
    }

    /**
     * Mirrors writeTo: name and type are always counted, value only when present.
     */
    @Override
    public int getSerializedSize() {
        int size = super.getSerializedSize();
        size += CodedOutputByteBufferNano.computeStringSize(1, this.name);
        if (this.value != null) {
            size += CodedOutputByteBufferNano
                .computeMessageSize(2, this.value);
        }

        size += CodedOutputByteBufferNano.computeInt32Size(3, this.type);
        cachedSize = size;
        return size;
    }

    @Override
    public BundleField mergeFrom(
        CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default: {
                    if (unknownFieldData == null) {
                        unknownFieldData = new ArrayList<>();
                    }
                    if (!WireFormatNano
                        .storeUnknownField(unknownFieldData, input, tag)) {
                        return this;
                    }
                    break;
                }
                // Tag 10 here is field 1, the name, since tag numbers are per message and differ
                // from those in Value.
                case 10: {
                    this.name = input.readString();
                    break;
                }
                // A repeated field-2 entry merges into the existing Value rather than replacing
                // it, so its scalars overwrite and its arrays append.
                case 18: {
                    if (this.value == null) {
                        this.value = new Value();
                    }
                    input.readMessage(this.value);
                    break;
                }
                case 24: {
                    this.type = input.readInt32();
                    break;
                }
            }
        }
    }
}
