/*
 * Nano protobuf message holding a repeated AppKeyProto field 1. Each element is written as its own
 * length-delimited entry, and writeTo and getSerializedSize both skip null slots so the two agree.
 * mergeFrom appends the elements in the input to the array already present.
 */
package com.google.android.clockwork.node.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The apps allowed to read an asset.
 */
public final class Acl extends ExtendableMessageNano {
    public AppKeyProto[] appKeys;

    public Acl() {
        clear();
    }

    public Acl clear() {
        // Shared zero-length array, so a cleared Acl allocates nothing and appKeys is never null
        // after clear().
        this.appKeys = AppKeyProto.emptyArray();
        this.unknownFieldData = null;
        this.cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.appKeys != null && this.appKeys.length > 0) {
            for (AppKeyProto element : this.appKeys) {
                if (element != null) {
                    output.writeMessage(1, element);
                }
            }
        }
        WireFormatNano.writeUnknownFields(this.unknownFieldData, output);
    }

    @Override
    public int getSerializedSize() {
        int size = super.getSerializedSize();
        if (this.appKeys != null && this.appKeys.length > 0) {
            for (AppKeyProto element : this.appKeys) {
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(1, element);
                }
            }
        }
        this.cachedSize = size;
        return size;
    }

    @Override
    public Acl mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    // Counts how many tag-10 entries follow in a row, starting with the one just
                    // read, so the array grows once per run instead of once per element.
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                    int i = this.appKeys == null ? 0 : this.appKeys.length;
                    // Appends: with 2 keys already present and a run of 3, the new array has 5
                    // slots and indexes 2 to 4 are filled.
                    AppKeyProto[] newArray = new AppKeyProto[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(this.appKeys, 0, newArray, 0, i);
                    }
                    // Every element but the last is followed by its successor's tag, which is read
                    // here to move past it; the last element's following tag is left for the outer
                    // readTag.
                    while (i < newArray.length - 1) {
                        newArray[i] = new AppKeyProto();
                        input.readMessage(newArray[i]);
                        input.readTag();
                        i++;
                    }
                    newArray[i] = new AppKeyProto();
                    input.readMessage(newArray[i]);
                    this.appKeys = newArray;
                    break;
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
}
