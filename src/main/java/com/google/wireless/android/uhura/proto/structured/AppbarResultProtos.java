/*
 * Defines a tree of protocol buffer messages for the micro runtime. A result holds header,
 * disclaimer and type strings plus a list of items. Each item may carry an image, a metadata block
 * of text entries with a closed flag, a star score, coordinates and text fields. Every class
 * follows one pattern: a has-flag per optional field set by its setter, a list per repeated field,
 * writeTo emitting set fields in field-number order, and getSerializedSize summing the same fields
 * and caching the sum. mergeFrom reads tags until readTag returns 0 or parseUnknownField returns
 * false. A nested message is parsed by creating a fresh child, filling it through
 * input.readMessage, then attaching it with the parent's setter or add method.
 */
package com.google.wireless.android.uhura.proto.structured;

public final class AppbarResultProtos {
  /**
   * Top-level message whose only repeated field is the item list. Several field-2 entries in the
   * input are appended in order, while a string field that appears more than once keeps the last
   * value read.
   */
  public static final class AppbarResult extends
      com.google.protobuf.micro.MessageMicro {
    // optional string header = 1;
    private boolean hasHeader;
    private java.lang.String header_ = "";
    public java.lang.String getHeader() {
      return header_;
    }
    public boolean hasHeader() { return hasHeader; }
    /**
     * Sets the presence flag whatever the value, so a header set to the default is still written
     * by writeTo.
     */
    public com.google.wireless.android.uhura.proto.structured.
           AppbarResultProtos.AppbarResult setHeader(java.lang.String value) {
      hasHeader = true;
      header_ = value;
      return this;
    }

    // repeated .AppbarItem item = 2;
    private java.util.List<com.google.wireless.android.uhura.proto.structured.
                           AppbarResultProtos.AppbarItem> item_ =
          java.util.Collections.emptyList();
    /**
     * Returns the backing list itself. Until the first addItem it is the shared immutable empty
     * list, so adding through it throws UnsupportedOperationException; later, changes through it
     * change this message.
     */
    public java.util.List<com.google.wireless.android.uhura.proto.
        structured.AppbarResultProtos.AppbarItem> getItemList() {
      return item_;
    }
    public com.google.wireless.android.uhura.proto.structured.
           AppbarResultProtos.AppbarResult addItem(
        com.google.wireless.android.uhura.proto.structured.
            AppbarResultProtos.AppbarItem value) {
      // Null is refused before the list is touched, so this method cannot put a null element in
      // front of writeTo or getSerializedSize.
      if (value == null) {
        throw new NullPointerException();
      }

      // The starting list is Collections.emptyList(), which does not support add, so the first add
      // swaps in an ArrayList. A list the caller has emptied is also replaced, and any reference
      // obtained earlier from getItemList then stops tracking this message.
      if (item_.isEmpty()) {
        item_ = new java.util.ArrayList<AppbarItem>();
      }
      item_.add(value);
      return this;
    }

    // optional string disclaimer = 3;
    private boolean hasDisclaimer;
    private java.lang.String disclaimer_ = "";
    public java.lang.String getDisclaimer() {
      return disclaimer_;
    }
    public boolean hasDisclaimer() { return hasDisclaimer; }
    public com.google.wireless.android.uhura.proto.structured.
           AppbarResultProtos.AppbarResult setDisclaimer(java.lang.String value) {
      hasDisclaimer = true;
      disclaimer_ = value;
      return this;
    }

    // optional string type = 4;
    private boolean hasType;
    private java.lang.String type_ = "";
    public java.lang.String getType() {
      return type_;
    }
    public boolean hasType() { return hasType; }
    public com.google.wireless.android.uhura.proto.structured.
           AppbarResultProtos.AppbarResult setType(java.lang.String value) {
      hasType = true;
      type_ = value;
      return this;
    }

    // optional string list_type = 5;
    private boolean hasListType;
    private java.lang.String listType_ = "";
    public java.lang.String getListType() {
      return listType_;
    }
    public boolean hasListType() { return hasListType; }
    public com.google.wireless.android.uhura.proto.structured.
           AppbarResultProtos.AppbarResult setListType(java.lang.String value) {
      hasListType = true;
      listType_ = value;
      return this;
    }

    /**
     * Holds -1 until getSerializedSize runs, then that call's result. Setters and addItem leave it
     * unchanged, so it reflects the fields as they were at that call.
     */
    private int cachedSize = -1;
    @Override
    public void writeTo(com.google.protobuf.micro.CodedOutputStreamMicro output) throws java.io.IOException {
      // Writes fields in ascending number order, the same terms that getSerializedSize adds up.
      // Each item goes out as its own length-delimited field 2, once per list element.
      if (hasHeader()) {
        output.writeString(1, getHeader());
      }
      for (com.google.wireless.android.uhura.proto.structured.
              AppbarResultProtos.AppbarItem element : getItemList()) {
        output.writeMessage(2, element);
      }
      if (hasDisclaimer()) {
        output.writeString(3, getDisclaimer());
      }
      if (hasType()) {
        output.writeString(4, getType());
      }
      if (hasListType()) {
        output.writeString(5, getListType());
      }
    }

    @Override
    public int getCachedSize() {
      // Computes the size only on first use; after that it returns the stored value without
      // walking the fields again.
      if (cachedSize < 0) {
        // getSerializedSize sets cachedSize
        getSerializedSize();
      }
      return cachedSize;
    }

    @Override
    public int getSerializedSize() {
      // Example: header "Hi" costs 1 tag + 1 length + 2 = 4 bytes, and one item of 5 bytes adds 1
      // tag + 1 length + 5 = 7, for a total of 11.
      int size = 0;
      if (hasHeader()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
                   .computeStringSize(1, getHeader());
      }
      for (AppbarItem element : getItemList()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
                   .computeMessageSize(2, element);
      }
      if (hasDisclaimer()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
                   .computeStringSize(3, getDisclaimer());
      }
      if (hasType()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeStringSize(4, getType());
      }
      if (hasListType()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeStringSize(5, getListType());
      }
      cachedSize = size;
      return size;
    }

    @Override
    public AppbarResult mergeFrom(com.google.protobuf.micro.CodedInputStreamMicro input) throws java.io.IOException {
      // Loops tag by tag. Fields already read stay set when the loop returns, whether it ends at
      // input end or at a false result from parseUnknownField.
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is (1 << 3) | 2: field 1, length-delimited.
          case 10: {
            setHeader(input.readString());
            break;
          }
          // Each field-2 occurrence is read into a new AppbarItem and appended, so merging the
          // same bytes twice doubles the list.
          case 18: {
            AppbarItem value = new AppbarItem();
            input.readMessage(value);
            addItem(value);
            break;
          }
          // Tags 26, 34 and 42 are fields 3, 4 and 5 with wire type 2; a later occurrence
          // overwrites the earlier string.
          case 26: {
            setDisclaimer(input.readString());
            break;
          }
          case 34: {
            setType(input.readString());
            break;
          }
          case 42: {
            setListType(input.readString());
            break;
          }
        }
      }
    }
  }

  /**
   * Mixes string, nested-message and float fields. Message fields start null and become non-null
   * only through their setters, so check hasImage, hasMetadata or hasStarScore before using a
   * getter's result.
   */
  public static final class AppbarItem extends
      com.google.protobuf.micro.MessageMicro {
    // optional string result_url = 1;
    private boolean hasResultUrl;
    private java.lang.String resultUrl_ = "";
    public java.lang.String getResultUrl() {
      return resultUrl_;
    }
    public boolean hasResultUrl() { return hasResultUrl; }
    public com.google.wireless.android.uhura.proto.structured.
           AppbarResultProtos.AppbarItem setResultUrl(java.lang.String value) {
      hasResultUrl = true;
      resultUrl_ = value;
      return this;
    }

    // optional .AppbarImage image = 2;
    private boolean hasImage;
    /**
     * Stays null until setImage runs. Because setImage refuses null, hasImage being true goes with
     * a non-null image_.
     */
    private com.google.wireless.android.uhura.proto.structured.
            AppbarResultProtos.AppbarImage image_ = null;
    public boolean hasImage() { return hasImage; }
    public com.google.wireless.android.uhura.proto.structured.
           AppbarResultProtos.AppbarImage getImage() { return image_; }
    public com.google.wireless.android.uhura.proto.structured.
           AppbarResultProtos.AppbarItem setImage(
          com.google.wireless.android.uhura.proto.structured.
              AppbarResultProtos.AppbarImage value) {
      // The null check comes before the flag is set, so a failed call leaves hasImage and image_
      // as they were.
      if (value == null) {
        throw new NullPointerException();
      }
      hasImage = true;
      image_ = value;
      return this;
    }

    // optional string cropped_title = 3;
    private boolean hasCroppedTitle;
    private java.lang.String croppedTitle_ = "";
    public java.lang.String getCroppedTitle() {
      return croppedTitle_;
    }
    public boolean hasCroppedTitle() { return hasCroppedTitle; }
    public com.google.wireless.android.uhura.proto.structured.
           AppbarResultProtos.AppbarItem setCroppedTitle(java.lang.String value) {
      hasCroppedTitle = true;
      croppedTitle_ = value;
      return this;
    }

    // optional string full_title = 4;
    private boolean hasFullTitle;
    private java.lang.String fullTitle_ = "";
    public java.lang.String getFullTitle() {
      return fullTitle_;
    }
    public boolean hasFullTitle() { return hasFullTitle; }
    public com.google.wireless.android.uhura.proto.structured.
           AppbarResultProtos.AppbarItem setFullTitle(java.lang.String value) {
      hasFullTitle = true;
      fullTitle_ = value;
      return this;
    }

    // optional .AppbarMetadata metadata = 5;
    private boolean hasMetadata;
    private com.google.wireless.android.uhura.proto.structured.
            AppbarResultProtos.AppbarMetadata metadata_ = null;
    public boolean hasMetadata() { return hasMetadata; }
    public com.google.wireless.android.uhura.proto.structured.
           AppbarResultProtos.AppbarMetadata getMetadata() { return metadata_; }
    public com.google.wireless.android.uhura.proto.structured.
           AppbarResultProtos.AppbarItem setMetadata(
          com.google.wireless.android.uhura.proto.structured.
              AppbarResultProtos.AppbarMetadata value) {
      if (value == null) {
        throw new NullPointerException();
      }
      hasMetadata = true;
      metadata_ = value;
      return this;
    }

    // optional .AppbarStarScore star_score = 6;
    private boolean hasStarScore;
    private com.google.wireless.android.uhura.proto.structured.
            AppbarResultProtos.AppbarStarScore starScore_ = null;
    public boolean hasStarScore() { return hasStarScore; }
    public com.google.wireless.android.uhura.proto.structured.
           AppbarResultProtos.AppbarStarScore getStarScore() {
      return starScore_;
    }
    public com.google.wireless.android.uhura.proto.structured.
           AppbarResultProtos.AppbarItem setStarScore(
          com.google.wireless.android.uhura.proto.structured.
              AppbarResultProtos.AppbarStarScore value) {
      if (value == null) {
        throw new NullPointerException();
      }
      hasStarScore = true;
      starScore_ = value;
      return this;
    }

    // optional float latitude = 7;
    private boolean hasLatitude;
    /**
     * The default 0F is also a valid coordinate, so only hasLatitude tells an unset latitude from
     * 0.0.
     */
    private float latitude_ = 0F;
    public float getLatitude() {
      return latitude_;
    }
    public boolean hasLatitude() { return hasLatitude; }
    public com.google.wireless.android.uhura.proto.structured.
           AppbarResultProtos.AppbarItem setLatitude(float value) {
      hasLatitude = true;
      latitude_ = value;
      return this;
    }

    // optional float longitude = 8;
    private boolean hasLongitude;
    private float longitude_ = 0F;
    public float getLongitude() {
      return longitude_;
    }
    public boolean hasLongitude() { return hasLongitude; }
    public com.google.wireless.android.uhura.proto.structured.
           AppbarResultProtos.AppbarItem setLongitude(float value) {
      hasLongitude = true;
      longitude_ = value;
      return this;
    }

    // optional string hover_text = 9;
    private boolean hasHoverText;
    private java.lang.String hoverText_ = "";
    public java.lang.String getHoverText() {
      return hoverText_;
    }
    public boolean hasHoverText() { return hasHoverText; }
    public com.google.wireless.android.uhura.proto.
        structured.AppbarResultProtos.AppbarItem setHoverText(java.lang.String value) {
      hasHoverText = true;
      hoverText_ = value;
      return this;
    }

    /**
     * Same rule as the other messages: -1 until getSerializedSize runs, not reset by setters.
     */
    private int cachedSize = -1;
    @Override
    public void writeTo(com.google.protobuf.micro.CodedOutputStreamMicro output) throws java.io.IOException {
      // Image, metadata and star score go out as length-delimited messages under fields 2, 5 and
      // 6. Latitude and longitude go out as 4-byte fixed floats under fields 7 and 8.
      if (hasResultUrl()) {
        output.writeString(1, getResultUrl());
      }
      if (hasImage()) {
        output.writeMessage(2, getImage());
      }
      if (hasCroppedTitle()) {
        output.writeString(3, getCroppedTitle());
      }
      if (hasFullTitle()) {
        output.writeString(4, getFullTitle());
      }
      if (hasMetadata()) {
        output.writeMessage(5, getMetadata());
      }
      if (hasStarScore()) {
        output.writeMessage(6, getStarScore());
      }
      if (hasLatitude()) {
        output.writeFloat(7, getLatitude());
      }
      if (hasLongitude()) {
        output.writeFloat(8, getLongitude());
      }
      if (hasHoverText()) {
        output.writeString(9, getHoverText());
      }
    }

    @Override
    public int getCachedSize() {
      if (cachedSize < 0) {
        // getSerializedSize sets cachedSize
        getSerializedSize();
      }
      return cachedSize;
    }

    @Override
    public int getSerializedSize() {
      // Example: with only latitude 37.4 and longitude -122.1 set, each costs 1 tag byte + 4
      // bytes, so the size is 10 whatever the values.
      int size = 0;
      if (hasResultUrl()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(1, getResultUrl());
      }
      if (hasImage()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeMessageSize(2, getImage());
      }
      if (hasCroppedTitle()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(3, getCroppedTitle());
      }
      if (hasFullTitle()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(4, getFullTitle());
      }
      if (hasMetadata()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeMessageSize(5, getMetadata());
      }
      if (hasStarScore()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeMessageSize(6, getStarScore());
      }
      if (hasLatitude()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeFloatSize(7, getLatitude());
      }
      if (hasLongitude()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeFloatSize(8, getLongitude());
      }
      if (hasHoverText()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
            .computeStringSize(9, getHoverText());
      }
      cachedSize = size;
      return size;
    }

    @Override
    public AppbarItem mergeFrom(com.google.protobuf.micro.CodedInputStreamMicro input) throws java.io.IOException {
      // Message fields read here replace any earlier child rather than merging into it, unlike the
      // item list of AppbarResult, which appends.
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          case 10: {
            setResultUrl(input.readString());
            break;
          }
          // A field-2 occurrence is read into a fresh AppbarImage that replaces the image held so
          // far. Tags 42 and 50 do the same for metadata and star score.
          case 18: {
            AppbarImage value = new AppbarImage();
            input.readMessage(value);
            setImage(value);
            break;
          }
          case 26: {
            setCroppedTitle(input.readString());
            break;
          }
          case 34: {
            setFullTitle(input.readString());
            break;
          }
          case 42: {
            AppbarMetadata value = new AppbarMetadata();
            input.readMessage(value);
            setMetadata(value);
            break;
          }
          case 50: {
            AppbarStarScore value = new AppbarStarScore();
            input.readMessage(value);
            setStarScore(value);
            break;
          }
          // Tag 61 is (7 << 3) | 5: field 7 with the 32-bit fixed wire type that floats use. Tag
          // 69 is field 8 in the same way.
          case 61: {
            setLatitude(input.readFloat());
            break;
          }
          case 69: {
            setLongitude(input.readFloat());
            break;
          }
          // Tag 74 is (9 << 3) | 2: field 9, length-delimited.
          case 74: {
            setHoverText(input.readString());
            break;
          }
        }
      }
    }
  }

  // Star score and review count.
  public static final class AppbarStarScore extends
      com.google.protobuf.micro.MessageMicro {
    // optional float star_rating = 1;
    private boolean hasStarRating;
    /**
     * Defaults to 0F, so hasStarRating is what tells an unset rating from a rating of zero.
     */
    private float starRating_ = 0F;
    public float getStarRating() {
      return starRating_;
    }
    public boolean hasStarRating() { return hasStarRating; }
    public com.google.wireless.android.uhura.proto.structured.
           AppbarResultProtos.AppbarStarScore setStarRating(float value) {
      hasStarRating = true;
      starRating_ = value;
      return this;
    }

    // optional int32 num_reviews = 2;
    private boolean hasNumReviews;
    /**
     * Encoded as a varint. 150 takes 2 bytes after the tag, while any negative count takes the
     * full 10-byte varint that protobuf uses for negative int32.
     */
    private int numReviews_ = 0;
    public int getNumReviews() {
      return numReviews_;
    }
    public boolean hasNumReviews() { return hasNumReviews; }
    public com.google.wireless.android.uhura.proto.structured.
           AppbarResultProtos.AppbarStarScore setNumReviews(int value) {
      hasNumReviews = true;
      numReviews_ = value;
      return this;
    }

    // optional string reviews_url = 3;
    private boolean hasReviewsUrl;
    private java.lang.String reviewsUrl_ = "";
    public java.lang.String getReviewsUrl() {
      return reviewsUrl_;
    }
    public boolean hasReviewsUrl() { return hasReviewsUrl; }
    public com.google.wireless.android.uhura.proto.structured.
           AppbarResultProtos.AppbarStarScore setReviewsUrl(java.lang.String value) {
      hasReviewsUrl = true;
      reviewsUrl_ = value;
      return this;
    }

    private int cachedSize = -1;
    @Override
    public void writeTo(com.google.protobuf.micro.CodedOutputStreamMicro output) throws java.io.IOException {
      // Writes the rating as a fixed float, the count as a varint and the URL as length-delimited,
      // in field order.
      if (hasStarRating()) {
        output.writeFloat(1, getStarRating());
      }
      if (hasNumReviews()) {
        output.writeInt32(2, getNumReviews());
      }
      if (hasReviewsUrl()) {
        output.writeString(3, getReviewsUrl());
      }
    }

    @Override
    public int getCachedSize() {
      if (cachedSize < 0) {
        // getSerializedSize sets cachedSize
        getSerializedSize();
      }
      return cachedSize;
    }

    @Override
    public int getSerializedSize() {
      // Example: rating 4.5, 150 reviews and a 20-byte reviews URL give 5 + (1 + 2) + (1 + 1 + 20)
      // = 30 bytes.
      int size = 0;
      if (hasStarRating()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeFloatSize(1, getStarRating());
      }
      if (hasNumReviews()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeInt32Size(2, getNumReviews());
      }
      if (hasReviewsUrl()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(3, getReviewsUrl());
      }
      cachedSize = size;
      return size;
    }

    @Override
    public AppbarStarScore mergeFrom(com.google.protobuf.micro.CodedInputStreamMicro input) throws java.io.IOException {
      // Tag 13 is field 1 as a 32-bit float, 16 is field 2 as a varint, and 26 is field 3
      // length-delimited. The switch matches exact tags, so a known field number arriving with
      // another wire type goes to the default branch.
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          case 13: {
            setStarRating(input.readFloat());
            break;
          }
          case 16: {
            setNumReviews(input.readInt32());
            break;
          }
          case 26: {
            setReviewsUrl(input.readString());
            break;
          }
        }
      }
    }
  }

  /**
   * Holds an ordered list of text entries and a closed flag. Entries accumulate through
   * addMetadataItem both when built by hand and when parsed.
   */
  public static final class AppbarMetadata extends
      com.google.protobuf.micro.MessageMicro {
    // repeated .AppbarMetadataItem metadata_item = 1;
    private java.util.List<com.google.wireless.android.uhura.proto.
                           structured.AppbarResultProtos.AppbarMetadataItem> metadataItem_ =
        java.util.Collections.emptyList();
    /**
     * Returns the backing list; before the first addMetadataItem this is the immutable shared
     * empty list.
     */
    public java.util.List<com.google.wireless.android.uhura.proto.
        structured.AppbarResultProtos.AppbarMetadataItem> getMetadataItemList() {
      return metadataItem_;
    }
    public com.google.wireless.android.uhura.proto.structured.
           AppbarResultProtos.AppbarMetadata addMetadataItem(
        com.google.wireless.android.uhura.proto.structured.
            AppbarResultProtos.AppbarMetadataItem value) {
      if (value == null) {
        throw new NullPointerException();
      }

      // The immutable starting list is swapped for an ArrayList on the first add, or again
      // whenever the list is empty.
      if (metadataItem_.isEmpty()) {
        metadataItem_ = new java.util.ArrayList<AppbarMetadataItem>();
      }
      metadataItem_.add(value);
      return this;
    }
    // Whether place is closed.
    // optional bool is_closed = 2;
    private boolean hasIsClosed;
    /**
     * False is also the default, so hasIsClosed tells an unset flag from an explicit false.
     */
    private boolean isClosed_ = false;
    public boolean getIsClosed() {
      return isClosed_;
    }
    public boolean hasIsClosed() { return hasIsClosed; }
    public com.google.wireless.android.uhura.proto.structured.
           AppbarResultProtos.AppbarMetadata setIsClosed(boolean value) {
      hasIsClosed = true;
      isClosed_ = value;
      return this;
    }

    private int cachedSize = -1;
    @Override
    public void writeTo(com.google.protobuf.micro.CodedOutputStreamMicro output) throws java.io.IOException {
      // Entries are written first, each as field 1 in list order, then the flag as a varint under
      // field 2. This matches the order getSerializedSize counts them in.
      for (com.google.wireless.android.uhura.proto.structured.
              AppbarResultProtos.AppbarMetadataItem element : getMetadataItemList()) {
        output.writeMessage(1, element);
      }
      if (hasIsClosed()) {
        output.writeBool(2, getIsClosed());
      }
    }

    @Override
    public int getCachedSize() {
      if (cachedSize < 0) {
        // getSerializedSize sets cachedSize
        getSerializedSize();
      }
      return cachedSize;
    }

    @Override
    public int getSerializedSize() {
      // Example: two entries of 3 and 6 bytes plus isClosed set to true give (1 + 1 + 3) + (1 + 1
      // + 6) + (1 + 1) = 14.
      int size = 0;
      for (AppbarMetadataItem element : getMetadataItemList()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeMessageSize(1, element);
      }
      if (hasIsClosed()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeBoolSize(2, getIsClosed());
      }
      cachedSize = size;
      return size;
    }

    @Override
    public AppbarMetadata mergeFrom(com.google.protobuf.micro.CodedInputStreamMicro input) throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 builds and appends a new entry for each occurrence; tag 16 is field 2 as a
          // varint, read as a bool.
          case 10: {
            AppbarMetadataItem value = new AppbarMetadataItem();
            input.readMessage(value);
            addMetadataItem(value);
            break;
          }
          case 16: {
            setIsClosed(input.readBool());
            break;
          }
        }
      }
    }
  }

  /**
   * A text entry with a badge flag. Both fields are optional and written only when their setters
   * have run.
   */
  public static final class AppbarMetadataItem extends
      com.google.protobuf.micro.MessageMicro {
    // optional string text = 1;
    private boolean hasText;
    private java.lang.String text_ = "";
    public java.lang.String getText() {
      return text_;
    }
    public boolean hasText() { return hasText; }
    public com.google.wireless.android.uhura.proto.structured.
           AppbarResultProtos.AppbarMetadataItem setText(java.lang.String value) {
      hasText = true;
      text_ = value;
      return this;
    }

    // optional bool zagat_badge = 2;
    private boolean hasZagatBadge;
    private boolean zagatBadge_ = false;
    public boolean getZagatBadge() {
      return zagatBadge_;
    }
    public boolean hasZagatBadge() { return hasZagatBadge; }
    public com.google.wireless.android.uhura.proto.structured.
           AppbarResultProtos.AppbarMetadataItem setZagatBadge(boolean value) {
      hasZagatBadge = true;
      zagatBadge_ = value;
      return this;
    }

    private int cachedSize = -1;
    @Override
    public void writeTo(com.google.protobuf.micro.CodedOutputStreamMicro output) throws java.io.IOException {
      if (hasText()) {
        output.writeString(1, getText());
      }
      if (hasZagatBadge()) {
        output.writeBool(2, getZagatBadge());
      }
    }

    @Override
    public int getCachedSize() {
      if (cachedSize < 0) {
        // getSerializedSize sets cachedSize
        getSerializedSize();
      }
      return cachedSize;
    }

    @Override
    public int getSerializedSize() {
      // Example: text "Open" with the badge set gives (1 + 1 + 4) + (1 + 1) = 8 bytes.
      int size = 0;
      if (hasText()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(1, getText());
      }
      if (hasZagatBadge()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeBoolSize(2, getZagatBadge());
      }
      cachedSize = size;
      return size;
    }

    @Override
    public AppbarMetadataItem mergeFrom(com.google.protobuf.micro.CodedInputStreamMicro input) throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1, length-delimited; tag 16 below is field 2 as a varint.
          case 10: {
            setText(input.readString());
            break;
          }
          case 16: {
            setZagatBadge(input.readBool());
            break;
          }
        }
      }
    }
  }

  /**
   * An image reference with a URL and integer dimensions. Width and height default to 0 and each
   * has its own flag, so an unset dimension can be told from a real 0.
   */
  public static final class AppbarImage extends
      com.google.protobuf.micro.MessageMicro {
    // optional string url = 1;
    private boolean hasUrl;
    private java.lang.String url_ = "";
    public java.lang.String getUrl() {
      return url_;
    }
    public boolean hasUrl() { return hasUrl; }
    public com.google.wireless.android.uhura.proto.structured.
           AppbarResultProtos.AppbarImage setUrl(java.lang.String value) {
      hasUrl = true;
      url_ = value;
      return this;
    }

    // optional int32 width = 2;
    private boolean hasWidth;
    private int width_ = 0;
    public int getWidth() {
      return width_;
    }
    public boolean hasWidth() { return hasWidth; }
    public com.google.wireless.android.uhura.proto.structured.
           AppbarResultProtos.AppbarImage setWidth(int value) {
      hasWidth = true;
      width_ = value;
      return this;
    }

    // optional int32 height = 3;
    private boolean hasHeight;
    private int height_ = 0;
    public int getHeight() {
      return height_;
    }
    public boolean hasHeight() { return hasHeight; }
    public com.google.wireless.android.uhura.proto.structured.
           AppbarResultProtos.AppbarImage setHeight(int value) {
      hasHeight = true;
      height_ = value;
      return this;
    }

    private int cachedSize = -1;
    @Override
    public void writeTo(com.google.protobuf.micro.CodedOutputStreamMicro output) throws java.io.IOException {
      if (hasUrl()) {
        output.writeString(1, getUrl());
      }
      // Width and height are written as varints under fields 2 and 3, only when set.
      if (hasWidth()) {
        output.writeInt32(2, getWidth());
      }
      if (hasHeight()) {
        output.writeInt32(3, getHeight());
      }
    }

    @Override
    public int getCachedSize() {
      if (cachedSize < 0) {
        // getSerializedSize sets cachedSize
        getSerializedSize();
      }
      return cachedSize;
    }

    @Override
    public int getSerializedSize() {
      // Example: a 30-byte URL, width 320 and height 240 give (1 + 1 + 30) + (1 + 2) + (1 + 2) =
      // 38. Both 320 and 240 are above 127, so each needs a 2-byte varint.
      int size = 0;
      if (hasUrl()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeStringSize(1, getUrl());
      }
      if (hasWidth()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeInt32Size(2, getWidth());
      }
      if (hasHeight()) {
        size += com.google.protobuf.micro.CodedOutputStreamMicro
          .computeInt32Size(3, getHeight());
      }
      cachedSize = size;
      return size;
    }

    @Override
    public AppbarImage mergeFrom(com.google.protobuf.micro.CodedInputStreamMicro input) throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is the URL. Tags 16 and 24 below are fields 2 and 3 with the varint wire type;
          // a repeated occurrence overwrites the earlier value.
          case 10: {
            setUrl(input.readString());
            break;
          }
          case 16: {
            setWidth(input.readInt32());
            break;
          }
          case 24: {
            setHeight(input.readInt32());
            break;
          }
        }
      }
    }
  }


}
