/*
 * Defines WeatherResult as an empty protobuf micro message: its encoding is always zero bytes, and
 * a parse skips over each field it reads until the input is used up.
 */
package com.google.wireless.android.uhura.proto.structured;

import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.MessageMicro;

import java.io.IOException;

public final class WeatherResultProtos {
  /**
   * Carried as a nested field by its containers. No caller reads or sets any of its fields, so it
   * declares none: every field read is skipped and nothing is written.
   */
  public static final class WeatherResult extends MessageMicro {
    public WeatherResult() {}

    @Override
    public void writeTo(CodedOutputStreamMicro output) throws IOException {
    }

    /**
     * -1 signals that no size has been computed yet; getSerializedSize replaces it with 0 on first
     * use.
     */
    private int cachedSize = -1;
    @Override
    public int getCachedSize() {
      if (cachedSize < 0) {
        getSerializedSize();
      }
      return cachedSize;
    }

    @Override
    public int getSerializedSize() {
      // Always 0, since writeTo writes nothing; caching it spares getCachedSize a second
      // computation.
      int size = 0;
      cachedSize = size;
      return size;
    }

    @Override
    public WeatherResult mergeFrom(CodedInputStreamMicro input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            // Fields are discarded one at a time; tag 0 at the end of input, or a false result
            // from this skip, ends the read.
            if (!parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
        }
      }
    }
  }
}
