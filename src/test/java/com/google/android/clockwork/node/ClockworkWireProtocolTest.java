/*
 * Checks the framing that ClockworkWireProtocol puts around a protobuf Message. A Connect message
 * is written to a byte stream, and the return value and the length field are checked against the
 * bytes produced. The same Buffers are then reused to read the frame back.
 */
package com.google.android.clockwork.node;

import static org.junit.Assert.assertEquals;

import com.google.android.clockwork.node.proto.Connect;
import com.google.android.clockwork.node.proto.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ClockworkWireProtocolTest {

    @Test
    public void frameCarriesBigEndianLengthThenMessage() throws Exception {
        Message sent = new Message();
        sent.connect = new Connect();
        sent.connect.nodeId = "watch";
        // A negative id checks that signed values survive encoding and decoding.
        sent.connect.nodeAndroidId = -5;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ClockworkWireProtocol.Buffers buffers = ClockworkWireProtocol.allocateBuffers();
        int written = ClockworkWireProtocol.sendMessage(buffers, out, sent);
        byte[] frame = out.toByteArray();
        assertEquals(frame.length, written);
        // Bytes 2 and 3 of the four-byte header hold the payload length, high byte first; a
        // 20-byte frame, for example, must read 16 there.
        assertEquals(frame.length - 4, (frame[2] & 0xFF) << 8 | (frame[3] & 0xFF));

        Message read = new Message();
        ClockworkWireProtocol.readMessage(buffers, new ByteArrayInputStream(frame), read);
        assertEquals("watch", read.connect.nodeId);
        assertEquals(-5, read.connect.nodeAndroidId);
    }
}
