/*
 * Plain JUnit checks on the nano protobuf classes, with no Android runtime needed. A SetDataItem
 * message with tags, raw bytes and an asset field must parse back to the same values and
 * reserialize to identical bytes, and clear() must drop the field. Fields unknown to the reading
 * type must be kept and written back, and a truncated buffer must be rejected.
 */
package com.google.android.clockwork.node.proto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import org.junit.Test;

import java.util.Arrays;

public class MessageTest {

    /**
     * The array is sized to getSerializedSize, so toByteArray fills it exactly, with no slack
     * bytes to disturb the comparisons.
     */
    private static byte[] toBytes(MessageNano message) {
        byte[] bytes = new byte[message.getSerializedSize()];
        MessageNano.toByteArray(message, bytes, 0, bytes.length);
        return bytes;
    }

    private static Message setDataItemMessage() {
        BundleField asset = new BundleField();
        asset.name = "photo";
        asset.type = 4;
        asset.value = new BundleField.Value();
        // The top bit is set, so the round trip covers a negative long.
        asset.value.valueAssetDigest = 0x8877665544332211L;
        Message message = new Message();
        message.setDataItem = new SetDataItem();
        message.setDataItem.packageName = "com.example.app";
        message.setDataItem.dataItemName = "/photos/1";
        message.setDataItem.tags = new String[] {"a", "b"};
        // 0xFF checks that a byte above 127 passes through unchanged.
        message.setDataItem.data = new byte[] {0, 1, (byte) 0xFF};
        message.setDataItem.seqId = 42;
        message.setDataItem.sourceNodeId = "node-1";
        message.setDataItem.assets = new BundleField[] {asset};
        message.setDataItem.signatureDigest = "sig";
        return message;
    }

    @Test
    public void setDataItemWithAssetsRoundTrips() throws Exception {
        byte[] bytes = toBytes(setDataItemMessage());

        Message read = MessageNano.mergeFrom(new Message(), bytes);
        SetDataItem item = read.setDataItem;
        assertArrayEquals(new String[] {"a", "b"}, item.tags);
        assertArrayEquals(new byte[] {0, 1, (byte) 0xFF}, item.data);
        assertEquals(42, item.seqId);
        assertEquals("node-1", item.sourceNodeId);
        assertEquals("photo", item.assets[0].name);
        assertEquals(0x8877665544332211L, item.assets[0].value.valueAssetDigest);
        // Byte-for-byte equality shows that no field was lost or reordered on the way through.
        assertArrayEquals(bytes, toBytes(read));

        read.clear();
        assertNull(read.setDataItem);
    }

    @Test
    public void unknownFieldsAreKeptAndWrittenBack() throws Exception {
        ChannelControl control = new ChannelControl();
        control.sessionId = 7;
        control.request = 2;
        control.sensor = "accel";
        control.extra = "x";
        byte[] bytes = toBytes(control);

        // ChannelCloseResponse knows only field 1, the session id.
        ChannelCloseResponse read = MessageNano.mergeFrom(new ChannelCloseResponse(), bytes);
        assertEquals(7, read.sessionId);
        // Equal bytes show that the fields this type does not know were kept and written back.
        assertArrayEquals(bytes, toBytes(read));
    }

    @Test
    public void truncatedInputIsRejected() {
        byte[] bytes = toBytes(setDataItemMessage());
        // Dropping the last two bytes makes parsing run out of input partway through a field.
        byte[] truncated = Arrays.copyOf(bytes, bytes.length - 2);
        assertThrows(InvalidProtocolBufferNanoException.class,
                () -> MessageNano.mergeFrom(new Message(), truncated));
    }
}
