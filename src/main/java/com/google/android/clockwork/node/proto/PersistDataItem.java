/*
 * Converts this message to and from protobuf nano wire bytes. clear() sets every field to its
 * default, and the constructor calls it. writeTo emits the fields in field-number order, and
 * getSerializedSize counts the same bytes and caches the total in cachedSize. mergeFrom reads keys
 * until the end of input: single fields take the last value read, while repeated fields are
 * appended to what is already there. parseFrom runs mergeFrom on a fresh instance, so any field
 * not in the bytes keeps its default.
 */
package com.google.android.clockwork.node.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A data item as this node stores it, with the fields and numbers of SetDataItem. Fields 1, 2 and
 * 9 are always written, even when empty; every other field is written only when it differs from
 * its default.
 */
public final class PersistDataItem extends ExtendableMessageNano {
    /**
     * Repeated field 8. Null elements are skipped when writing and sizing, and each merge appends
     * the assets it reads.
     */
    public BundleField[] assets;
    public byte[] data;
    public String dataItemName;
    public boolean deleted;
    public String packageName;
    /**
     * Field 5, written as an int64 varint only when non-zero. A negative value takes ten bytes.
     */
    public long seqId;
    public String signatureDigest;
    public String sourceNodeId;
    /**
     * Repeated field 3. Null elements are skipped when writing and sizing, and each merge appends
     * the tags it reads.
     */
    public String[] tags;

    public PersistDataItem() {
        clear();
    }

    /**
     * Restores the state a new instance has. Dropping unknownFieldData means no unknown fields are
     * written back, and a cachedSize of -1 marks the size as not yet computed.
     */
    public PersistDataItem clear() {
        this.packageName = "";
        this.signatureDigest = "";
        this.dataItemName = "";
        this.tags = WireFormatNano.EMPTY_STRING_ARRAY;
        this.data = WireFormatNano.EMPTY_BYTES;
        this.seqId = 0;
        this.deleted = false;
        this.sourceNodeId = "";
        this.assets = BundleField.emptyArray();
        this.unknownFieldData = null;
        this.cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // getSerializedSize must mirror this method field by field, because the size it caches
        // becomes the length prefix when this message is nested.
        output.writeString(1, this.packageName);
        output.writeString(2, this.dataItemName);
        // A null tags array is treated the same as an empty one.
        if (this.tags != null && this.tags.length > 0) {
            for (String element : this.tags) {
                if (element != null) {
                    output.writeString(3, element);
                }
            }
        }
        // This compares contents, not references, so any zero-length array is skipped, not only
        // the shared empty constant.
        if (!Arrays.equals(this.data, WireFormatNano.EMPTY_BYTES)) {
            output.writeBytes(4, this.data);
        }
        if (this.seqId != 0) {
            output.writeInt64(5, this.seqId);
        }
        if (this.deleted) {
            output.writeBool(6, this.deleted);
        }
        // sourceNodeId must be non-null here; a null value throws instead of being skipped.
        if (!this.sourceNodeId.equals("")) {
            output.writeString(7, this.sourceNodeId);
        }
        if (this.assets != null && this.assets.length > 0) {
            for (BundleField element : this.assets) {
                if (element != null) {
                    output.writeMessage(8, element);
                }
            }
        }
        // Written after the assets, which keeps the output in field-number order.
        output.writeString(9, this.signatureDigest);
        // Unknown fields follow the known ones, in the order mergeFrom stored them.
        WireFormatNano.writeUnknownFields(this.unknownFieldData, output);
    }

    @Override
    public int getSerializedSize() {
        // This must count exactly the fields that writeTo emits, or nested length prefixes will
        // disagree with the bytes written.
        int size = super.getSerializedSize() + CodedOutputByteBufferNano.computeStringSize(1, this.packageName) + CodedOutputByteBufferNano.computeStringSize(2, this.dataItemName);
        if (this.tags != null && this.tags.length > 0) {
            int dataCount = 0;
            int dataSize = 0;
            for (String element : this.tags) {
                if (element != null) {
                    dataCount++;
                    dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
                }
            }
            // Each tag element carries a one-byte key: field 3, length-delimited, is key 26, which
            // fits in one varint byte.
            size = dataSize + size + dataCount * 1;
        }
        if (!Arrays.equals(this.data, WireFormatNano.EMPTY_BYTES)) {
            size += CodedOutputByteBufferNano.computeBytesSize(4, this.data);
        }
        if (this.seqId != 0) {
            size += CodedOutputByteBufferNano.computeInt64Size(5, this.seqId);
        }
        if (this.deleted) {
            size += CodedOutputByteBufferNano.computeBoolSize(6, this.deleted);
        }
        if (!this.sourceNodeId.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(7, this.sourceNodeId);
        }
        if (this.assets != null && this.assets.length > 0) {
            for (BundleField element : this.assets) {
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(8, element);
                }
            }
        }
        size += CodedOutputByteBufferNano.computeStringSize(9, this.signatureDigest);
        this.cachedSize = size;
        return size;
    }

    @Override
    public PersistDataItem mergeFrom(CodedInputByteBufferNano input) throws IOException {
        // Each readTag returns a key, which is the field number shifted left three bits, ORed with
        // the wire type.
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                // Key 0 means the input is used up, and it ends the message.
                case 0:
                    return this;
                // 10 is field 1 with wire type 2 (length-delimited): 1<<3|2.
                case 10:
                    this.packageName = input.readString();
                    break;
                case 18:
                    this.dataItemName = input.readString();
                    break;
                case 26:
                    // The first key of the run has already been read. The count covers consecutive
                    // entries with the same key, and they are appended to any existing tags, so a
                    // repeated merge concatenates.
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                    // i starts after the tags already held, so the new ones are written behind
                    // them.
                    int i = this.tags == null ? 0 : this.tags.length;
                    String[] newArray = new String[arrayLength + i];
                    if (i != 0) {
                        System.arraycopy(this.tags, 0, newArray, 0, i);
                    }
                    // The key between elements is consumed here. After the last element no key is
                    // read, so the outer readTag sees the next field.
                    while (i < newArray.length - 1) {
                        newArray[i] = input.readString();
                        input.readTag();
                        i++;
                    }
                    // The last element of the run is read outside the loop, so no key after it is
                    // consumed.
                    newArray[i] = input.readString();
                    this.tags = newArray;
                    break;
                case 34:
                    // The bytes are replaced, not appended. For a scalar field, a later occurrence
                    // in the input wins.
                    this.data = input.readBytes();
                    break;
                // 40 is field 5 with wire type 0 (varint).
                case 40:
                    this.seqId = input.readInt64();
                    break;
                case 48:
                    this.deleted = input.readBool();
                    break;
                case 58:
                    this.sourceNodeId = input.readString();
                    break;
                case 66:
                    // Asset messages are read the same way tags are. Each element gets a new
                    // BundleField, and readMessage reads its length prefix and merges exactly that
                    // many bytes into it.
                    int assetCount = WireFormatNano.getRepeatedFieldArrayLength(input, 66);
                    int assetIndex = this.assets == null ? 0 : this.assets.length;
                    BundleField[] newAssets = new BundleField[assetCount + assetIndex];
                    if (assetIndex != 0) {
                        System.arraycopy(this.assets, 0, newAssets, 0, assetIndex);
                    }
                    while (assetIndex < newAssets.length - 1) {
                        newAssets[assetIndex] = new BundleField();
                        input.readMessage(newAssets[assetIndex]);
                        input.readTag();
                        assetIndex++;
                    }
                    newAssets[assetIndex] = new BundleField();
                    input.readMessage(newAssets[assetIndex]);
                    this.assets = newAssets;
                    break;
                case 74:
                    this.signatureDigest = input.readString();
                    break;
                // Unknown fields are kept and written back out by writeTo. A false result from
                // storeUnknownField ends parsing of this message.
                default:
                    if (this.unknownFieldData == null) {
                        this.unknownFieldData = new ArrayList<>();
                    }
                    if (WireFormatNano.storeUnknownField(this.unknownFieldData, input, tag)) {
                        break;
                    } else {
                        return this;
                    }
            }
        }
    }

    /**
     * Throws InvalidProtocolBufferNanoException on malformed bytes.
     */
    public static PersistDataItem parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        // A new instance is used, so nothing from an earlier message carries over.
        return MessageNano.mergeFrom(new PersistDataItem(), data);
    }
}
