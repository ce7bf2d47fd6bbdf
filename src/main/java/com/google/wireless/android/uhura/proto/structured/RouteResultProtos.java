/*
 * Holds a route answer as ten optional string fields and moves it to and from the protobuf micro
 * wire format. Each field has a presence flag that only its setter turns on. writeTo and
 * getSerializedSize walk the same fields in field-number order and include only those whose flag
 * is set, so the computed size matches the bytes written. mergeFrom reads tags until the input
 * ends and hands each known tag to the matching setter, so parsing into an object that already
 * holds values overwrites them. getCachedSize reuses the last total stored by getSerializedSize.
 */
package com.google.wireless.android.uhura.proto.structured;

public final class RouteResultProtos {
  public static final class RouteResult extends
      com.google.protobuf.micro.MessageMicro {
    public RouteResult() {}

    // string from = 1;
    private boolean hasFrom;
    /**
     * getFrom returns this empty default until a value is set. hasFrom stays false until setFrom
     * runs, and no method here sets it back to false, so a field once present stays present.
     */
    private java.lang.String from_ = "";
    public boolean hasFrom() { return hasFrom; }
    public java.lang.String getFrom() { return from_; }
    /**
     * The field counts as present even when the value is an empty string. For example, setFrom("")
     * makes writeTo emit field 1 as 2 bytes: one tag byte and one zero length byte.
     */
    public RouteResult setFrom(java.lang.String value) {
      hasFrom = true;
      from_ = value;
      return this;
    }

    // string to = 2;
    private boolean hasTo;
    private java.lang.String to_ = "";
    public boolean hasTo() { return hasTo; }
    public java.lang.String getTo() { return to_; }
    public RouteResult setTo(java.lang.String value) {
      hasTo = true;
      to_ = value;
      return this;
    }

    // string duration = 3;
    private boolean hasDuration;
    private java.lang.String duration_ = "";
    public boolean hasDuration() { return hasDuration; }
    public java.lang.String getDuration() { return duration_; }
    public RouteResult setDuration(java.lang.String value) {
      hasDuration = true;
      duration_ = value;
      return this;
    }

    // string duration_with_traffic = 10;
    private boolean hasDurationWithTraffic;
    /**
     * Field 10 is declared here next to duration but is written and sized last, because writeTo
     * and getSerializedSize go by field number, not by declaration order.
     */
    private java.lang.String durationWithTraffic_ = "";
    public boolean hasDurationWithTraffic() { return hasDurationWithTraffic; }
    public java.lang.String getDurationWithTraffic() { return durationWithTraffic_; }
    public RouteResult setDurationWithTraffic(java.lang.String value) {
      hasDurationWithTraffic = true;
      durationWithTraffic_ = value;
      return this;
    }

    // string distance = 4;
    private boolean hasDistance;
    private java.lang.String distance_ = "";
    public boolean hasDistance() { return hasDistance; }
    public java.lang.String getDistance() { return distance_; }
    public RouteResult setDistance(java.lang.String value) {
      hasDistance = true;
      distance_ = value;
      return this;
    }

    // string map_image_url = 5;
    private boolean hasMapImageUrl;
    private java.lang.String mapImageUrl_ = "";
    public boolean hasMapImageUrl() { return hasMapImageUrl; }
    public java.lang.String getMapImageUrl() { return mapImageUrl_; }
    public RouteResult setMapImageUrl(java.lang.String value) {
      hasMapImageUrl = true;
      mapImageUrl_ = value;
      return this;
    }

    // string origin_map_image_url = 8;
    private boolean hasOriginMapImageUrl;
    private java.lang.String originMapImageUrl_ = "";
    public boolean hasOriginMapImageUrl() { return hasOriginMapImageUrl; }
    public java.lang.String getOriginMapImageUrl() { return originMapImageUrl_; }
    public RouteResult setOriginMapImageUrl(java.lang.String value) {
      hasOriginMapImageUrl = true;
      originMapImageUrl_ = value;
      return this;
    }

    // string destination_map_image_url = 9;
    private boolean hasDestinationMapImageUrl;
    private java.lang.String destinationMapImageUrl_ = "";
    public boolean hasDestinationMapImageUrl() { return hasDestinationMapImageUrl; }
    public java.lang.String getDestinationMapImageUrl() { return destinationMapImageUrl_; }
    public RouteResult setDestinationMapImageUrl(java.lang.String value) {
      hasDestinationMapImageUrl = true;
      destinationMapImageUrl_ = value;
      return this;
    }

    // string maps_url = 6;
    private boolean hasMapsUrl;
    private java.lang.String mapsUrl_ = "";
    public boolean hasMapsUrl() { return hasMapsUrl; }
    public java.lang.String getMapsUrl() { return mapsUrl_; }
    public RouteResult setMapsUrl(java.lang.String value) {
      hasMapsUrl = true;
      mapsUrl_ = value;
      return this;
    }

    // string title = 7;
    private boolean hasTitle;
    private java.lang.String title_ = "";
    public boolean hasTitle() { return hasTitle; }
    public java.lang.String getTitle() { return title_; }
    public RouteResult setTitle(java.lang.String value) {
      hasTitle = true;
      title_ = value;
      return this;
    }

    /**
     * Each present field is written as a length-delimited string in ascending field number. Absent
     * fields take no bytes, so a RouteResult with no setter called writes nothing.
     */
    @Override
    public void writeTo(com.google.protobuf.micro.CodedOutputStreamMicro output)
        throws java.io.IOException {
      if (hasFrom()) {
        output.writeString(1, getFrom());
      }
      if (hasTo()) {
        output.writeString(2, getTo());
      }
      if (hasDuration()) {
        output.writeString(3, getDuration());
      }
      if (hasDistance()) {
        output.writeString(4, getDistance());
      }
      if (hasMapImageUrl()) {
        output.writeString(5, getMapImageUrl());
      }
      if (hasMapsUrl()) {
        output.writeString(6, getMapsUrl());
      }
      if (hasTitle()) {
        output.writeString(7, getTitle());
      }
      if (hasOriginMapImageUrl()) {
        output.writeString(8, getOriginMapImageUrl());
      }
      if (hasDestinationMapImageUrl()) {
        output.writeString(9, getDestinationMapImageUrl());
      }
      if (hasDurationWithTraffic()) {
        output.writeString(10, getDurationWithTraffic());
      }
    }

    /**
     * A value of -1 means the size has not been computed yet. Only getSerializedSize stores a
     * value here and the setters leave it alone, so after fields change, getSerializedSize must
     * run again before getCachedSize reflects them.
     */
    private int cachedSize = -1;
    @Override
    public int getCachedSize() {
      if (cachedSize < 0) {
        // getSerializedSize sets cachedSize
        getSerializedSize();
      }
      return cachedSize;
    }

    /**
     * For each present field, adds the tag, the length prefix and the UTF-8 bytes as the library
     * computes them. Example: with only from set to "Paris", the total is 1 tag byte + 1 length
     * byte + 5 bytes = 7.
     */
    @Override
    public int getSerializedSize() {
      int size = 0;
      if (hasFrom()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(1, getFrom());
      }
      if (hasTo()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(2, getTo());
      }
      if (hasDuration()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(3, getDuration());
      }
      if (hasDistance()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(4, getDistance());
      }
      if (hasMapImageUrl()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(5, getMapImageUrl());
      }
      if (hasMapsUrl()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(6, getMapsUrl());
      }
      if (hasTitle()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(7, getTitle());
      }
      if (hasOriginMapImageUrl()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(8, getOriginMapImageUrl());
      }
      if (hasDestinationMapImageUrl()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(9, getDestinationMapImageUrl());
      }
      if (hasDurationWithTraffic()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(10, getDurationWithTraffic());
      }
      // Storing the total is what lets getCachedSize answer later without walking the fields
      // again.
      cachedSize = size;
      return size;
    }

    /**
     * Merges rather than replaces. A field seen in the stream overwrites the current value, and a
     * field absent from the stream keeps its value. If a field occurs twice, the last occurrence
     * wins.
     */
    @Override
    public RouteResult mergeFrom(
            com.google.protobuf.micro.CodedInputStreamMicro input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          // readTag yields 0 once the input is exhausted, which ends the loop normally with the
          // fields read so far.
          case 0:
            return this;
          // Tags for fields not listed below go to parseUnknownField. When it returns false,
          // parsing stops and the object is returned as filled so far.
          default: {
            if (!parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Each tag is the field number times 8 plus wire type 2 (length-delimited). Field 1
          // gives 10, and field 10 gives 82, as in the last case.
          case 10: {
            setFrom(input.readString());
            break;
          }
          case 18: {
            setTo(input.readString());
            break;
          }
          case 26: {
            setDuration(input.readString());
            break;
          }
          case 34: {
            setDistance(input.readString());
            break;
          }
          case 42: {
            setMapImageUrl(input.readString());
            break;
          }
          case 50: {
            setMapsUrl(input.readString());
            break;
          }
          case 58: {
            setTitle(input.readString());
            break;
          }
          case 66: {
            setOriginMapImageUrl(input.readString());
            break;
          }
          case 74: {
            setDestinationMapImageUrl(input.readString());
            break;
          }
          case 82: {
            setDurationWithTraffic(input.readString());
            break;
          }
        }
      }
    }


  }


}
