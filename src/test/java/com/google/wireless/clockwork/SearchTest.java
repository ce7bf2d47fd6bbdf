/*
 * Checks that a search response with a status, a structured result and a fallback rendering
 * survives writing and reading the micro protobuf encoding. Every field read back must equal what
 * was set, including a negative status, a float, non-ASCII text and an empty string in a repeated
 * field, and re-encoding must give the same bytes. A copy missing its last byte must fail to
 * parse.
 */
package com.google.wireless.clockwork;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.micro.InvalidProtocolBufferMicroException;
import com.google.wireless.android.uhura.proto.structured.StructuredResultProtos.StructuredResult;
import com.google.wireless.android.uhura.proto.structured.TextResultProtos.TextResult;
import com.google.wireless.android.uhura.proto.structured.WeatherResultProtos.WeatherResult;

import org.junit.Test;

import java.util.Arrays;

public class SearchTest {

  @Test
  public void searchResponseRoundTrips() throws Exception {
    Search.ClockworkSearchResponse response = new Search.ClockworkSearchResponse()
        .setStatus(-1)
        .setStructuredResult(new StructuredResult()
            .setConfidence(0.75f)
            .setTextResult(new TextResult().setDisplay("21 °C"))
            .setWeatherResult(new WeatherResult()))
        .setFallbackRendering(new ClockworkResponse.FallbackRendering()
            .setTemplate(3).addValue("Zürich").addValue(""));
    byte[] bytes = response.toByteArray();

    Search.ClockworkSearchResponse read = new Search.ClockworkSearchResponse();
    read.mergeFrom(bytes);
    assertEquals(-1, read.getStatus());
    assertEquals(0.75f, read.getStructuredResult().getConfidence(), 0f);
    assertEquals("21 °C", read.getStructuredResult().getTextResult().getDisplay());
    // An empty WeatherResult must still count as present after the round trip.
    assertTrue(read.getStructuredResult().hasWeatherResult());
    assertEquals(3, read.getFallbackRendering().getTemplate());
    assertEquals(Arrays.asList("Zürich", ""), read.getFallbackRendering().getValueList());
    // Byte-for-byte equality shows that field order and encoding stay the same across a read and a
    // write.
    assertArrayEquals(bytes, read.toByteArray());

    // Dropping the last byte cuts the final field short, so mergeFrom must throw instead of
    // returning a partial message.
    byte[] truncated = Arrays.copyOf(bytes, bytes.length - 1);
    assertThrows(InvalidProtocolBufferMicroException.class,
        () -> new Search.ClockworkSearchResponse().mergeFrom(truncated));
  }
}
