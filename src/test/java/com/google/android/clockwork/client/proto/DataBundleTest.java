/*
 * Checks that DataBundle, a nano protobuf message whose field values can hold further bundles,
 * survives serialization. A three-level bundle must read back with its values and re-serialize to
 * identical bytes, and a hand-written packed long array must parse.
 */
package com.google.android.clockwork.client.proto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.protobuf.nano.MessageNano;

import org.junit.Test;

public class DataBundleTest {

  /**
   * Builds one Field; value may be null, as it is for the field named empty.
   */
  private static DataBundle.Field field(String name, int type, DataBundle.Field.Value value) {
    DataBundle.Field field = new DataBundle.Field();
    field.name = name;
    field.type = type;
    field.value = value;
    return field;
  }

  @Test
  public void nestedBundlesRoundTrip() throws Exception {
    DataBundle.Field.Value leaf = new DataBundle.Field.Value();
    leaf.valueString = "leaf";
    leaf.valueByte = -2;
    leaf.valueLongArray = new long[] {1, -300};
    DataBundle.Field.Value inner = new DataBundle.Field.Value();
    inner.valueDataBundle = new DataBundle.Field[] {field("leaf", 2, leaf)};
    inner.valueDouble = -0.0;
    DataBundle.Field.Value outer = new DataBundle.Field.Value();
    outer.valueDataBundle = new DataBundle.Field[] {field("inner", 9, inner), field("empty", 1, null)};
    DataBundle bundle = new DataBundle();
    bundle.field = new DataBundle.Field[] {field("outer", 9, outer)};
    // The buffer is sized by getSerializedSize, so toByteArray fills it exactly.
    byte[] bytes = new byte[bundle.getSerializedSize()];
    MessageNano.toByteArray(bundle, bytes, 0, bytes.length);

    DataBundle read = DataBundle.parseFrom(bytes);
    DataBundle.Field[] outerRead = read.field[0].value.valueDataBundle;
    assertEquals("empty", outerRead[1].name);
    DataBundle.Field.Value leafRead = outerRead[0].value.valueDataBundle[0].value;
    assertEquals("leaf", leafRead.valueString);
    assertEquals(-2, leafRead.valueByte);
    assertArrayEquals(new long[] {1, -300}, leafRead.valueLongArray);
    byte[] again = new byte[read.getSerializedSize()];
    MessageNano.toByteArray(read, again, 0, again.length);
    // Equal bytes after a parse and a rewrite show that nothing in the nested bundles was dropped
    // or changed on the way through.
    assertArrayEquals(bytes, again);
  }

  @Test
  public void packedLongsAreRead() throws Exception {
    // Field{name "p", value {12 packed: 1, 300}, type 1}
    byte[] bytes = {0x0A, 0x0C, 0x0A, 0x01, 'p', 0x12, 0x05, 0x62, 0x03, 0x01, (byte) 0xAC, 0x02,
        0x18, 0x01};
    // parseFrom must accept the packed form of the long array field and give back the same values.
    assertArrayEquals(new long[] {1, 300}, DataBundle.parseFrom(bytes).field[0].value.valueLongArray);
  }
}
