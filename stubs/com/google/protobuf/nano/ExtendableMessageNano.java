// Stand-in for the protobuf nano runtime (old API): a message that keeps the fields it does not know.
package com.google.protobuf.nano;

import java.util.List;

public abstract class ExtendableMessageNano extends MessageNano {
    /** Unknown fields in the order read; null when there are none. writeTo writes them back. */
    protected List<UnknownFieldData> unknownFieldData;

    /** The size of the kept unknown fields; subclasses add their own fields to it. */
    @Override
    public int getSerializedSize() {
        int size = WireFormatNano.computeWireSize(unknownFieldData);
        cachedSize = size;
        return size;
    }
}
