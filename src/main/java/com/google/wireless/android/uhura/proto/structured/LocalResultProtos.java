/*
 * Six message types for protocol buffer micro, describing reviews, businesses, opening hours and
 * review sites, each encoding and decoding itself through CodedOutputStreamMicro and
 * CodedInputStreamMicro. Data nests as a tree: LocalReviewsResult holds LocalReview lists,
 * LocalBusinessesResult holds LocalBusinessResult lists, and LocalBusinessResult holds Hours and
 * ReviewSite values. So writeTo, getSerializedSize and mergeFrom recurse through writeMessage,
 * computeMessageSize and readMessage. Each class follows one pattern: setters and adders record
 * values, getSerializedSize sums per-field sizes into cachedSize, writeTo emits fields in
 * ascending field number, and mergeFrom loops over tags until input ends. No class offers clear or
 * remove methods, so a field stays present once set.
 */
package com.google.wireless.android.uhura.proto.structured;

import com.google.protobuf.micro.ByteStringMicro;
import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.MessageMicro;

import java.io.IOException;
import java.util.List;

/**
 * The outer class holds no state and only groups the nested messages; they are static, so each can
 * be created without an enclosing instance.
 */
public final class LocalResultProtos {
  /**
   * Holds two separate repeated LocalReview fields, your_review as field 1 and review as field 2.
   * The list an element sits in decides the field number it is written under and read back into.
   */
  public static final class LocalReviewsResult extends
      MessageMicro {
    // repeated LocalReview your_review = 1;
    private List<LocalReview> yourReview_ =
      java.util.Collections.emptyList();
    /**
     * Returns the stored list itself, not a copy. Before any add this is the immutable list from
     * Collections.emptyList, so adding through it throws UnsupportedOperationException. After the
     * first add it is the live ArrayList, so changes made through it show up in writeTo and
     * getSerializedSize.
     */
    public List<LocalReview> getYourReviewList() {
      return yourReview_;
    }
    /**
     * Rejects null up front so the list never holds an element that writeMessage or
     * computeMessageSize would have to handle as null. Elements keep insertion order, which is
     * also their order on the wire. Returns this so calls can be chained.
     */
    public LocalReviewsResult addYourReview(LocalReview value) {
      if (value == null) {
        throw new NullPointerException();
      }
      // An empty list here is normally the shared immutable default, so a fresh ArrayList replaces
      // it before the add; later adds skip this step and append to the same ArrayList.
      if (yourReview_.isEmpty()) {
        yourReview_ = new java.util.ArrayList<>();
      }
      yourReview_.add(value);
      return this;
    }

    // repeated LocalReview review = 2;
    private List<LocalReview> review_ =
      java.util.Collections.emptyList();
    public List<LocalReview> getReviewList() {
      return review_;
    }
    /**
     * Follows the same lazy-list rule as addYourReview but feeds field 2. mergeFrom calls it once
     * per tag 18, so parsed reviews append after any already present.
     */
    public LocalReviewsResult addReview(LocalReview value) {
      if (value == null) {
        throw new NullPointerException();
      }
      if (review_.isEmpty()) {
        review_ = new java.util.ArrayList<>();
      }
      review_.add(value);
      return this;
    }

    /**
     * Writes every your_review element as field 1, then every review element as field 2, each as a
     * length-delimited nested message. Empty lists write nothing, so a fresh LocalReviewsResult
     * encodes to zero bytes.
     */
    @Override
    public void writeTo(CodedOutputStreamMicro output) throws IOException {
      for (LocalReview element : getYourReviewList()) {
        output.writeMessage(1, element);
      }
      for (LocalReview element : getReviewList()) {
        output.writeMessage(2, element);
      }
    }

    /**
     * The value -1 marks a size not yet computed. getSerializedSize overwrites it on every call,
     * but adders never reset it, so after a change getCachedSize keeps returning the old total
     * until getSerializedSize runs again.
     */
    private int cachedSize = -1;
    @Override
    public int getCachedSize() {
      // Computation happens only for the unset marker; any stored value, even one made stale by
      // later adds, is returned as is.
      if (cachedSize < 0) {
        getSerializedSize();
      }
      return cachedSize;
    }

    /**
     * Sums computeMessageSize per element, which counts the tag, the length prefix and the nested
     * message's own size, recursing into each LocalReview. For example, reviews of 20 and 30 bytes
     * give (1 + 1 + 20) + (1 + 1 + 30) = 54, since tags for fields 1 and 2 and both length
     * prefixes fit in one byte.
     */
    @Override
    public int getSerializedSize() {
      int size = 0;
      for (LocalReview element : getYourReviewList()) {
        size += CodedOutputStreamMicro.computeMessageSize(1, element);
      }
      for (LocalReview element : getReviewList()) {
        size += CodedOutputStreamMicro.computeMessageSize(2, element);
      }
      cachedSize = size;
      return size;
    }

    /**
     * Reads tags until readTag returns 0 at end of input. Each nested LocalReview is appended to
     * the list its tag selects, and existing elements are never cleared, so merging into a filled
     * message adds to it. A tag is the field number shifted left three bits, or'd with the wire
     * type: 10 is field 1 and 18 is field 2, both wire type 2 (length-delimited).
     */
    @Override
    public LocalReviewsResult mergeFrom(
        CodedInputStreamMicro input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          // Although listed first, the default arm still handles only tags missing from the labels
          // below, since Java matches case labels by value. It hands the tag to parseUnknownField
          // from MessageMicro, and a false result ends parsing, keeping what was read so far.
          default: {
            if (!parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          case 10: {
            // A new LocalReview is filled by readMessage, which reads the length prefix and then
            // the nested fields, before it joins the list.
            LocalReview value = new LocalReview();
            input.readMessage(value);
            addYourReview(value);
            break;
          }
          case 18: {
            LocalReview value = new LocalReview();
            input.readMessage(value);
            addReview(value);
            break;
          }
        }
      }
    }

  }

  /**
   * Holds five optional fields: four strings and an int32 star rating. Each value starts at empty
   * string or 0 and pairs with a has flag that only its setter raises, so presence and value are
   * tracked apart.
   */
  public static final class LocalReview extends
      MessageMicro {
    // optional string authorRealName = 1;
    private java.lang.String authorRealName_ = "";
    private boolean hasAuthorRealName;
    public java.lang.String getAuthorRealName() {
      return authorRealName_;
    }
    public boolean hasAuthorRealName() { return hasAuthorRealName; }
    /**
     * Raises the flag even when the value equals the default, so writeTo still emits field 1. The
     * value is stored without a null check, unlike the list adders.
     */
    public LocalReview setAuthorRealName(java.lang.String value) {
      hasAuthorRealName = true;
      authorRealName_ = value;
      return this;
    }

    // optional int32 starRating = 2;
    private int starRating_ = 0;
    private boolean hasStarRating;
    /**
     * With the flag unset this returns 0, the same as an explicit rating of 0; hasStarRating is
     * the only way to tell them apart.
     */
    public int getStarRating() {
      return starRating_;
    }
    public boolean hasStarRating() { return hasStarRating; }
    /**
     * Any int is kept as given, with no range check. On the wire, 0 to 127 take one varint byte
     * after the tag. A negative rating takes ten, because int32 values are sign-extended to 64
     * bits before varint encoding.
     */
    public LocalReview setStarRating(int value) {
      hasStarRating = true;
      starRating_ = value;
      return this;
    }

    // optional string publishDate = 3;
    private java.lang.String publishDate_ = "";
    private boolean hasPublishDate;
    public java.lang.String getPublishDate() {
      return publishDate_;
    }
    public boolean hasPublishDate() { return hasPublishDate; }
    public LocalReview setPublishDate(java.lang.String value) {
      hasPublishDate = true;
      publishDate_ = value;
      return this;
    }

    // optional string snippet = 4;
    private java.lang.String snippet_ = "";
    private boolean hasSnippet;
    public java.lang.String getSnippet() {
      return snippet_;
    }
    public boolean hasSnippet() { return hasSnippet; }
    public LocalReview setSnippet(java.lang.String value) {
      hasSnippet = true;
      snippet_ = value;
      return this;
    }

    // optional string full_text = 5;
    private java.lang.String fullText_ = "";
    private boolean hasFullText;
    public java.lang.String getFullText() {
      return fullText_;
    }
    public boolean hasFullText() { return hasFullText; }
    public LocalReview setFullText(java.lang.String value) {
      hasFullText = true;
      fullText_ = value;
      return this;
    }

    /**
     * Emits only fields whose has flag is set, in field order 1 to 5. An untouched LocalReview
     * writes nothing. A parsed one writes back exactly the known fields it read.
     */
    @Override
    public void writeTo(CodedOutputStreamMicro output) throws IOException {
      if (hasAuthorRealName()) {
        output.writeString(1, getAuthorRealName());
      }
      if (hasStarRating()) {
        output.writeInt32(2, getStarRating());
      }
      if (hasPublishDate()) {
        output.writeString(3, getPublishDate());
      }
      if (hasSnippet()) {
        output.writeString(4, getSnippet());
      }
      if (hasFullText()) {
        output.writeString(5, getFullText());
      }
    }

    /**
     * Same caching rule as in LocalReviewsResult: -1 until computed, and not reset by setters, so
     * set fields before sizing.
     */
    private int cachedSize = -1;
    @Override
    public int getCachedSize() {
      if (cachedSize < 0) {
        getSerializedSize();
      }
      return cachedSize;
    }

    /**
     * Mirrors writeTo condition by condition, so the two must change together or length prefixes
     * in an enclosing LocalReviewsResult go wrong. For example, a 5-character ASCII author name
     * plus rating 4 gives (1 + 1 + 5) + (1 + 1) = 9 bytes.
     */
    @Override
    public int getSerializedSize() {
      int size = 0;
      if (hasAuthorRealName()) {
        size += CodedOutputStreamMicro.computeStringSize(1, getAuthorRealName());
      }
      if (hasStarRating()) {
        size += CodedOutputStreamMicro.computeInt32Size(2, getStarRating());
      }
      if (hasPublishDate()) {
        size += CodedOutputStreamMicro.computeStringSize(3, getPublishDate());
      }
      if (hasSnippet()) {
        size += CodedOutputStreamMicro.computeStringSize(4, getSnippet());
      }
      if (hasFullText()) {
        size += CodedOutputStreamMicro.computeStringSize(5, getFullText());
      }
      cachedSize = size;
      return size;
    }

    /**
     * Each known tag overwrites its field through the setter, so if a field appears twice the last
     * value wins. Tags 10, 26, 34 and 42 are fields 1, 3, 4 and 5 as length-delimited strings, and
     * 16 is field 2 as a varint (2 << 3 | 0).
     */
    @Override
    public LocalReview mergeFrom(
        CodedInputStreamMicro input) throws IOException {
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
            setAuthorRealName(input.readString());
            break;
          }
          case 16: {
            setStarRating(input.readInt32());
            break;
          }
          case 26: {
            setPublishDate(input.readString());
            break;
          }
          case 34: {
            setSnippet(input.readString());
            break;
          }
          case 42: {
            setFullText(input.readString());
            break;
          }
        }
      }
    }

  }

  /**
   * Mixes two repeated LocalBusinessResult lists, localResult as field 1 and origin as field 4,
   * with single values: two URL strings, preview image bytes and two int32 values. Members are
   * declared out of field-number order, and writeTo restores numeric order.
   */
  public static final class LocalBusinessesResult extends
      MessageMicro {
    // repeated LocalBusinessResult localResult = 1;
    private List<LocalBusinessResult> localResult_ =
            java.util.Collections.emptyList();
    public List<LocalBusinessResult> getLocalResultList() {
      return localResult_;
    }
    /**
     * Appends to localResult with the same null rejection and lazy ArrayList swap as the other
     * adders; mergeFrom uses it for each tag 10.
     */
    public LocalBusinessesResult addLocalResult(
            LocalBusinessResult value) {
      if (value == null) {
        throw new NullPointerException();
      }
      if (localResult_.isEmpty()) {
        localResult_ = new java.util.ArrayList<>();
      }
      localResult_.add(value);
      return this;
    }

    // repeated LocalBusinessResult origin = 4;
    private List<LocalBusinessResult> origin_ =
            java.util.Collections.emptyList();
    public List<LocalBusinessResult> getOriginList() {
      return origin_;
    }
    /**
     * Origin entries share the LocalBusinessResult type with localResult but stay in their own
     * list. They are written as field 4 and parsed from tag 34.
     */
    public LocalBusinessesResult addOrigin(
            LocalBusinessResult value) {
      if (value == null) {
        throw new NullPointerException();
      }
      if (origin_.isEmpty()) {
        origin_ = new java.util.ArrayList<>();
      }
      origin_.add(value);
      return this;
    }

    // optional string preview_image_url = 2;
    private java.lang.String previewImageUrl_ = "";
    private boolean hasPreviewImageUrl;
    /**
     * Returns empty string while unset, the same as an explicit empty URL; hasPreviewImageUrl
     * tells the two apart.
     */
    public java.lang.String getPreviewImageUrl() {
      return previewImageUrl_;
    }
    public boolean hasPreviewImageUrl() { return hasPreviewImageUrl; }
    public LocalBusinessesResult setPreviewImageUrl(java.lang.String value) {
      hasPreviewImageUrl = true;
      previewImageUrl_ = value;
      return this;
    }

    // optional bytes preview_image = 7;
    private ByteStringMicro previewImage_ = ByteStringMicro.EMPTY;
    /**
     * The bytes start as ByteStringMicro.EMPTY. The flag, not the byte count, decides whether
     * field 7 is written, so an empty byte string that was set still produces a tag and a zero
     * length.
     */
    private boolean hasPreviewImage;
    public ByteStringMicro getPreviewImage() {
      return previewImage_;
    }
    public boolean hasPreviewImage() { return hasPreviewImage; }
    /**
     * Stores the given ByteStringMicro reference without a null check and replaces any earlier
     * image.
     */
    public LocalBusinessesResult setPreviewImage(ByteStringMicro value) {
      hasPreviewImage = true;
      previewImage_ = value;
      return this;
    }

    // optional string maps_url = 6;
    private java.lang.String mapsUrl_ = "";
    private boolean hasMapsUrl;
    public java.lang.String getMapsUrl() {
      return mapsUrl_;
    }
    public boolean hasMapsUrl() { return hasMapsUrl; }
    public LocalBusinessesResult setMapsUrl(java.lang.String value) {
      hasMapsUrl = true;
      mapsUrl_ = value;
      return this;
    }

    // optional int32 action_type = 3 [default = 0];
    private int actionType_ = 0;
    /**
     * The declared default is 0, which getActionType returns while the flag is unset. No set of
     * allowed values is enforced here; any int is stored and written as field 3.
     */
    private boolean hasActionType;
    public int getActionType() {
      return actionType_;
    }
    public boolean hasActionType() { return hasActionType; }
    public LocalBusinessesResult setActionType(int value) {
      hasActionType = true;
      actionType_ = value;
      return this;
    }

    // optional int32 transportation_method = 5 [default = 0];
    private int transportationMethod_ = 0;
    /**
     * Same handling as actionType but for field 5: a plain int with default 0 and a separate
     * presence flag.
     */
    private boolean hasTransportationMethod;
    public int getTransportationMethod() {
      return transportationMethod_;
    }
    public boolean hasTransportationMethod() { return hasTransportationMethod; }
    public LocalBusinessesResult setTransportationMethod(int value) {
      hasTransportationMethod = true;
      transportationMethod_ = value;
      return this;
    }

    /**
     * Interleaves lists and single fields so output follows field numbers 1 through 7: localResult
     * elements, preview URL, action type, origin elements, transportation method, maps URL, then
     * the preview image bytes.
     */
    @Override
    public void writeTo(CodedOutputStreamMicro output) throws IOException {
      for (LocalBusinessResult element : getLocalResultList()) {
        output.writeMessage(1, element);
      }
      if (hasPreviewImageUrl()) {
        output.writeString(2, getPreviewImageUrl());
      }
      if (hasActionType()) {
        output.writeInt32(3, getActionType());
      }
      for (LocalBusinessResult element : getOriginList()) {
        output.writeMessage(4, element);
      }
      if (hasTransportationMethod()) {
        output.writeInt32(5, getTransportationMethod());
      }
      if (hasMapsUrl()) {
        output.writeString(6, getMapsUrl());
      }
      if (hasPreviewImage()) {
        output.writeBytes(7, getPreviewImage());
      }
    }

    /**
     * Caches the last computed total; -1 until first computed, and not reset by any setter or
     * adder.
     */
    private int cachedSize = -1;
    @Override
    public int getCachedSize() {
      if (cachedSize < 0) {
        getSerializedSize();
      }
      return cachedSize;
    }

    /**
     * Uses the same order and conditions as writeTo. For example, one 40-byte localResult plus
     * action type 3 gives (1 + 1 + 40) + (1 + 1) = 44 bytes.
     */
    @Override
    public int getSerializedSize() {
      int size = 0;
      for (LocalBusinessResult element : getLocalResultList()) {
        size += CodedOutputStreamMicro.computeMessageSize(1, element);
      }
      if (hasPreviewImageUrl()) {
        size += CodedOutputStreamMicro
                .computeStringSize(2, getPreviewImageUrl());
      }
      if (hasActionType()) {
        size += CodedOutputStreamMicro.computeInt32Size(3, getActionType());
      }
      for (LocalBusinessResult element : getOriginList()) {
        size += CodedOutputStreamMicro.computeMessageSize(4, element);
      }
      if (hasTransportationMethod()) {
        size += CodedOutputStreamMicro
                .computeInt32Size(5, getTransportationMethod());
      }
      if (hasMapsUrl()) {
        size += CodedOutputStreamMicro
                .computeStringSize(6, getMapsUrl());
      }
      if (hasPreviewImage()) {
        size += CodedOutputStreamMicro
                .computeBytesSize(7, getPreviewImage());
      }
      cachedSize = size;
      return size;
    }

    /**
     * Tags 10 and 34 carry the two nested message lists. Tags 18 and 50 carry strings, 24 and 40
     * are varints for fields 3 and 5, and 58 is the bytes of field 7 (7 << 3 | 2). Lists append
     * across repeated tags, while single fields keep the last value read.
     */
    @Override
    public LocalBusinessesResult mergeFrom(
            CodedInputStreamMicro input) throws IOException {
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
            LocalBusinessResult value =
                new LocalBusinessResult();
            input.readMessage(value);
            addLocalResult(value);
            break;
          }
          case 18: {
            setPreviewImageUrl(input.readString());
            break;
          }
          case 24: {
            setActionType(input.readInt32());
            break;
          }
          case 34: {
            LocalBusinessResult value =
                new LocalBusinessResult();
            input.readMessage(value);
            addOrigin(value);
            break;
          }
          case 40: {
            setTransportationMethod(input.readInt32());
            break;
          }
          case 50: {
            setMapsUrl(input.readString());
            break;
          }
          case 58: {
            // readBytes returns the length-delimited payload. setPreviewImage then replaces any
            // earlier image instead of joining the two.
            setPreviewImage(input.readBytes());
            break;
          }
        }
      }
    }

  }

  /**
   * The largest message, holding strings, doubles, int32 and float values, repeated Hours,
   * ReviewSite and string lists, and one optional nested Hours. Field numbers run from 1 to 39
   * with no field 13. Declaration order differs from number order, but writeTo, getSerializedSize
   * and mergeFrom each list the fields in ascending number.
   */
  public static final class LocalBusinessResult extends
      MessageMicro {
    // optional string title = 1;
    private java.lang.String title_ = "";
    private boolean hasTitle;
    public java.lang.String getTitle() {
      return title_;
    }
    public boolean hasTitle() { return hasTitle; }
    /**
     * Like every string setter in this class, it raises the flag and stores the value without a
     * null check; the tag for field 1 is 10.
     */
    public LocalBusinessResult setTitle(java.lang.String value) {
      hasTitle = true;
      title_ = value;
      return this;
    }

    // optional string business_url = 2;
    private java.lang.String businessUrl_ = "";
    private boolean hasBusinessUrl;
    public java.lang.String getBusinessUrl() {
      return businessUrl_;
    }
    public boolean hasBusinessUrl() { return hasBusinessUrl; }
    public LocalBusinessResult setBusinessUrl(java.lang.String value) {
      hasBusinessUrl = true;
      businessUrl_ = value;
      return this;
    }

    // optional string business_domain = 3;
    private java.lang.String businessDomain_ = "";
    private boolean hasBusinessDomain;
    public java.lang.String getBusinessDomain() {
      return businessDomain_;
    }
    public boolean hasBusinessDomain() { return hasBusinessDomain; }
    public LocalBusinessResult setBusinessDomain(java.lang.String value) {
      hasBusinessDomain = true;
      businessDomain_ = value;
      return this;
    }

    // optional string place_page_url = 4;
    private java.lang.String placePageUrl_ = "";
    private boolean hasPlacePageUrl;
    public java.lang.String getPlacePageUrl() {
      return placePageUrl_;
    }
    public boolean hasPlacePageUrl() { return hasPlacePageUrl; }
    public LocalBusinessResult setPlacePageUrl(java.lang.String value) {
      hasPlacePageUrl = true;
      placePageUrl_ = value;
      return this;
    }

    // optional string maps_url = 24;
    private java.lang.String mapsUrl_ = "";
    private boolean hasMapsUrl;
    public java.lang.String getMapsUrl() {
      return mapsUrl_;
    }
    public boolean hasMapsUrl() { return hasMapsUrl; }
    public LocalBusinessResult setMapsUrl(java.lang.String value) {
      hasMapsUrl = true;
      mapsUrl_ = value;
      return this;
    }

    // optional string action_driving_url = 25;
    private java.lang.String actionDrivingUrl_ = "";
    private boolean hasActionDrivingUrl;
    public java.lang.String getActionDrivingUrl() {
      return actionDrivingUrl_;
    }
    public boolean hasActionDrivingUrl() { return hasActionDrivingUrl; }
    public LocalBusinessResult setActionDrivingUrl(java.lang.String value) {
      hasActionDrivingUrl = true;
      actionDrivingUrl_ = value;
      return this;
    }

    // optional string action_walking_url = 26;
    private java.lang.String actionWalkingUrl_ = "";
    private boolean hasActionWalkingUrl;
    public java.lang.String getActionWalkingUrl() {
      return actionWalkingUrl_;
    }
    public boolean hasActionWalkingUrl() { return hasActionWalkingUrl; }
    public LocalBusinessResult setActionWalkingUrl(java.lang.String value) {
      hasActionWalkingUrl = true;
      actionWalkingUrl_ = value;
      return this;
    }

    // optional string action_transit_url = 27;
    private java.lang.String actionTransitUrl_ = "";
    private boolean hasActionTransitUrl;
    public java.lang.String getActionTransitUrl() {
      return actionTransitUrl_;
    }
    public boolean hasActionTransitUrl() { return hasActionTransitUrl; }
    public LocalBusinessResult setActionTransitUrl(java.lang.String value) {
      hasActionTransitUrl = true;
      actionTransitUrl_ = value;
      return this;
    }

    // optional string action_biking_url = 28;
    private java.lang.String actionBikingUrl_ = "";
    private boolean hasActionBikingUrl;
    public java.lang.String getActionBikingUrl() {
      return actionBikingUrl_;
    }
    public boolean hasActionBikingUrl() { return hasActionBikingUrl; }
    public LocalBusinessResult setActionBikingUrl(java.lang.String value) {
      hasActionBikingUrl = true;
      actionBikingUrl_ = value;
      return this;
    }

    // optional string cluster_id = 23;
    private java.lang.String clusterId_ = "";
    private boolean hasClusterId;
    public java.lang.String getClusterId() {
      return clusterId_;
    }
    public boolean hasClusterId() { return hasClusterId; }
    public LocalBusinessResult setClusterId(java.lang.String value) {
      hasClusterId = true;
      clusterId_ = value;
      return this;
    }

    // optional double lat_degrees = 5;
    private double latDegrees_ = 0D;
    /**
     * Stored as a double and written with writeDouble as a fixed 8-byte value, so its size never
     * depends on the number: tag 41 (5 << 3 | 1) plus 8 bytes is 9. No range check is made on the
     * degrees.
     */
    private boolean hasLatDegrees;
    public double getLatDegrees() {
      return latDegrees_;
    }
    public boolean hasLatDegrees() { return hasLatDegrees; }
    public LocalBusinessResult setLatDegrees(double value) {
      hasLatDegrees = true;
      latDegrees_ = value;
      return this;
    }

    // optional double lng_degrees = 6;
    private double lngDegrees_ = 0D;
    /**
     * Same fixed 8-byte encoding as latDegrees under field 6, with tag 49; the two presence flags
     * are independent, so either coordinate can be present alone.
     */
    private boolean hasLngDegrees;
    public double getLngDegrees() {
      return lngDegrees_;
    }
    public boolean hasLngDegrees() { return hasLngDegrees; }
    public LocalBusinessResult setLngDegrees(double value) {
      hasLngDegrees = true;
      lngDegrees_ = value;
      return this;
    }

    // optional double lat_span_degrees = 29;
    private double latSpanDegrees_ = 0D;
    /**
     * Field 29 is above 15, so its tag 233 (29 << 3 | 1) needs two varint bytes and the encoded
     * field is 2 + 8 = 10 bytes.
     */
    private boolean hasLatSpanDegrees;
    public double getLatSpanDegrees() {
      return latSpanDegrees_;
    }
    public boolean hasLatSpanDegrees() { return hasLatSpanDegrees; }
    public LocalBusinessResult setLatSpanDegrees(double value) {
      hasLatSpanDegrees = true;
      latSpanDegrees_ = value;
      return this;
    }

    // optional double lng_span_degrees = 30;
    private double lngSpanDegrees_ = 0D;
    private boolean hasLngSpanDegrees;
    public double getLngSpanDegrees() {
      return lngSpanDegrees_;
    }
    public boolean hasLngSpanDegrees() { return hasLngSpanDegrees; }
    public LocalBusinessResult setLngSpanDegrees(double value) {
      hasLngSpanDegrees = true;
      lngSpanDegrees_ = value;
      return this;
    }

    // optional string near_location = 7;
    private java.lang.String nearLocation_ = "";
    private boolean hasNearLocation;
    public java.lang.String getNearLocation() {
      return nearLocation_;
    }
    public boolean hasNearLocation() { return hasNearLocation; }
    public LocalBusinessResult setNearLocation(java.lang.String value) {
      hasNearLocation = true;
      nearLocation_ = value;
      return this;
    }

    // optional string query = 8;
    private java.lang.String query_ = "";
    private boolean hasQuery;
    public java.lang.String getQuery() {
      return query_;
    }
    public boolean hasQuery() { return hasQuery; }
    public LocalBusinessResult setQuery(java.lang.String value) {
      hasQuery = true;
      query_ = value;
      return this;
    }

    // optional string address = 9;
    private java.lang.String address_ = "";
    private boolean hasAddress;
    public java.lang.String getAddress() {
      return address_;
    }
    public boolean hasAddress() { return hasAddress; }
    public LocalBusinessResult setAddress(java.lang.String value) {
      hasAddress = true;
      address_ = value;
      return this;
    }

    // optional string address1 = 10;
    private java.lang.String address1_ = "";
    private boolean hasAddress1;
    public java.lang.String getAddress1() {
      return address1_;
    }
    public boolean hasAddress1() { return hasAddress1; }
    public LocalBusinessResult setAddress1(java.lang.String value) {
      hasAddress1 = true;
      address1_ = value;
      return this;
    }

    // optional string address2 = 11;
    private java.lang.String address2_ = "";
    private boolean hasAddress2;
    public java.lang.String getAddress2() {
      return address2_;
    }
    public boolean hasAddress2() { return hasAddress2; }
    public LocalBusinessResult setAddress2(java.lang.String value) {
      hasAddress2 = true;
      address2_ = value;
      return this;
    }

    // optional string phone_number = 12;
    private java.lang.String phoneNumber_ = "";
    private boolean hasPhoneNumber;
    public java.lang.String getPhoneNumber() {
      return phoneNumber_;
    }
    public boolean hasPhoneNumber() { return hasPhoneNumber; }
    public LocalBusinessResult setPhoneNumber(java.lang.String value) {
      hasPhoneNumber = true;
      phoneNumber_ = value;
      return this;
    }

    // repeated Hours hours = 31;
    private List<Hours> hours_ =
            java.util.Collections.emptyList();
    /**
     * Returns the live list or the immutable empty default, the same as the other list getters.
     */
    public List<Hours> getHoursList() {
      return hours_;
    }
    /**
     * Each Hours added here becomes one field 31 entry, and its position in the list is its
     * position on the wire.
     */
    public LocalBusinessResult addHours(
            Hours value) {
      if (value == null) {
        throw new NullPointerException();
      }
      if (hours_.isEmpty()) {
        hours_ = new java.util.ArrayList<>();
      }
      hours_.add(value);
      return this;
    }

    // optional int32 current_day_index = 36;
    private int currentDayIndex_ = 0;
    /**
     * A plain int with no bound check. Nothing in this class ties it to the size of getHoursList
     * or to getTodaysHours.
     */
    private boolean hasCurrentDayIndex;
    public int getCurrentDayIndex() {
      return currentDayIndex_;
    }
    public boolean hasCurrentDayIndex() { return hasCurrentDayIndex; }
    public LocalBusinessResult setCurrentDayIndex(int value) {
      hasCurrentDayIndex = true;
      currentDayIndex_ = value;
      return this;
    }

    // optional Hours todays_hours = 37;
    private boolean hasTodaysHours;
    /**
     * Starts as null rather than an empty Hours, so getTodaysHours returns null until a value is
     * set; check hasTodaysHours first.
     */
    private Hours todaysHours_ = null;
    public boolean hasTodaysHours() { return hasTodaysHours; }
    public Hours getTodaysHours() {
      return todaysHours_;
    }
    /**
     * Unlike the string setters it rejects null, since once the flag is set writeTo and
     * getSerializedSize pass this value to writeMessage and computeMessageSize.
     */
    public LocalBusinessResult setTodaysHours(
            Hours value) {
      if (value == null) {
        throw new NullPointerException();
      }
      hasTodaysHours = true;
      todaysHours_ = value;
      return this;
    }

    // optional string authority = 14;
    private java.lang.String authority_ = "";
    private boolean hasAuthority;
    public java.lang.String getAuthority() {
      return authority_;
    }
    public boolean hasAuthority() { return hasAuthority; }
    public LocalBusinessResult setAuthority(java.lang.String value) {
      hasAuthority = true;
      authority_ = value;
      return this;
    }

    // optional string transit_station_text = 15;
    private java.lang.String transitStationText_ = "";
    private boolean hasTransitStationText;
    public java.lang.String getTransitStationText() {
      return transitStationText_;
    }
    public boolean hasTransitStationText() { return hasTransitStationText; }
    public LocalBusinessResult setTransitStationText(
            java.lang.String value) {
      hasTransitStationText = true;
      transitStationText_ = value;
      return this;
    }

    // optional string transit_station_type = 16;
    private java.lang.String transitStationType_ = "";
    private boolean hasTransitStationType;
    public java.lang.String getTransitStationType() {
      return transitStationType_;
    }
    public boolean hasTransitStationType() { return hasTransitStationType; }
    public LocalBusinessResult setTransitStationType(
            java.lang.String value) {
      hasTransitStationType = true;
      transitStationType_ = value;
      return this;
    }

    // optional string transit_station_name = 17;
    private java.lang.String transitStationName_ = "";
    private boolean hasTransitStationName;
    public java.lang.String getTransitStationName() {
      return transitStationName_;
    }
    public boolean hasTransitStationName() { return hasTransitStationName; }
    public LocalBusinessResult setTransitStationName(
            java.lang.String value) {
      hasTransitStationName = true;
      transitStationName_ = value;
      return this;
    }

    // optional string review_snippet = 18;
    private java.lang.String reviewSnippet_ = "";
    private boolean hasReviewSnippet;
    public java.lang.String getReviewSnippet() {
      return reviewSnippet_;
    }
    public boolean hasReviewSnippet() { return hasReviewSnippet; }
    public LocalBusinessResult setReviewSnippet(java.lang.String value) {
      hasReviewSnippet = true;
      reviewSnippet_ = value;
      return this;
    }

    // optional int32 num_half_stars = 19;
    private int numHalfStars_ = 0;
    /**
     * Stored and written as given under field 19, with no check that it fits any star scale.
     */
    private boolean hasNumHalfStars;
    public int getNumHalfStars() {
      return numHalfStars_;
    }
    public boolean hasNumHalfStars() { return hasNumHalfStars; }
    public LocalBusinessResult setNumHalfStars(int value) {
      hasNumHalfStars = true;
      numHalfStars_ = value;
      return this;
    }

    // optional int32 num_reviews = 20;
    private int numReviews_ = 0;
    private boolean hasNumReviews;
    public int getNumReviews() {
      return numReviews_;
    }
    public boolean hasNumReviews() { return hasNumReviews; }
    public LocalBusinessResult setNumReviews(int value) {
      hasNumReviews = true;
      numReviews_ = value;
      return this;
    }

    // optional float review_score = 34;
    private float reviewScore_ = 0F;
    /**
     * Written as a fixed 4-byte float under field 34. Its tag 277 (34 << 3 | 5) takes two bytes,
     * so the field costs 6 bytes whatever the score.
     */
    private boolean hasReviewScore;
    public float getReviewScore() {
      return reviewScore_;
    }
    public boolean hasReviewScore() { return hasReviewScore; }
    public LocalBusinessResult setReviewScore(float value) {
      hasReviewScore = true;
      reviewScore_ = value;
      return this;
    }

    // optional string google_reviews_url = 35;
    private java.lang.String googleReviewsUrl_ = "";
    private boolean hasGoogleReviewsUrl;
    public java.lang.String getGoogleReviewsUrl() {
      return googleReviewsUrl_;
    }
    public boolean hasGoogleReviewsUrl() { return hasGoogleReviewsUrl; }
    public LocalBusinessResult setGoogleReviewsUrl(
            java.lang.String value) {
      hasGoogleReviewsUrl = true;
      googleReviewsUrl_ = value;
      return this;
    }

    // optional string reviews_text = 21;
    private java.lang.String reviewsText_ = "";
    private boolean hasReviewsText;
    public java.lang.String getReviewsText() {
      return reviewsText_;
    }
    public boolean hasReviewsText() { return hasReviewsText; }
    public LocalBusinessResult setReviewsText(java.lang.String value) {
      hasReviewsText = true;
      reviewsText_ = value;
      return this;
    }

    // repeated ReviewSite review_site = 22;
    private List<ReviewSite> reviewSite_ =
            java.util.Collections.emptyList();
    public List<ReviewSite> getReviewSiteList() {
      return reviewSite_;
    }
    /**
     * Appends review sites in order under field 22, rejecting null like the other adders.
     */
    public LocalBusinessResult addReviewSite(
            ReviewSite value) {
      if (value == null) {
        throw new NullPointerException();
      }
      if (reviewSite_.isEmpty()) {
        reviewSite_ = new java.util.ArrayList<>();
      }
      reviewSite_.add(value);
      return this;
    }

    // repeated string place_photo = 32;
    private List<java.lang.String> placePhoto_ =
            java.util.Collections.emptyList();
    public List<java.lang.String> getPlacePhotoList() {
      return placePhoto_;
    }
    /**
     * Builds the repeated place_photo list, unlike the single interior and exterior photo strings;
     * null is rejected and order is kept.
     */
    public LocalBusinessResult addPlacePhoto(java.lang.String value) {
      if (value == null) {
        throw new NullPointerException();
      }
      if (placePhoto_.isEmpty()) {
        placePhoto_ = new java.util.ArrayList<>();
      }
      placePhoto_.add(value);
      return this;
    }

    // optional string interior_photo = 38;
    private java.lang.String interiorPhoto_ = "";
    private boolean hasInteriorPhoto;
    public java.lang.String getInteriorPhoto() {
      return interiorPhoto_;
    }
    public boolean hasInteriorPhoto() { return hasInteriorPhoto; }
    public LocalBusinessResult setInteriorPhoto(java.lang.String value) {
      hasInteriorPhoto = true;
      interiorPhoto_ = value;
      return this;
    }

    // optional string exterior_photo = 39;
    private java.lang.String exteriorPhoto_ = "";
    private boolean hasExteriorPhoto;
    public java.lang.String getExteriorPhoto() {
      return exteriorPhoto_;
    }
    public boolean hasExteriorPhoto() { return hasExteriorPhoto; }
    public LocalBusinessResult setExteriorPhoto(java.lang.String value) {
      hasExteriorPhoto = true;
      exteriorPhoto_ = value;
      return this;
    }

    // optional string map_image = 33;
    private java.lang.String mapImage_ = "";
    private boolean hasMapImage;
    public java.lang.String getMapImage() {
      return mapImage_;
    }
    public boolean hasMapImage() { return hasMapImage; }
    public LocalBusinessResult setMapImage(java.lang.String value) {
      hasMapImage = true;
      mapImage_ = value;
      return this;
    }

    /**
     * Emits set fields and list elements in ascending field number from 1 to 39, skipping 13.
     * Repeated place_photo strings go out one tag per element, not packed.
     */
    @Override
    public void writeTo(CodedOutputStreamMicro output) throws IOException {
      if (hasTitle()) {
        output.writeString(1, getTitle());
      }
      if (hasBusinessUrl()) {
        output.writeString(2, getBusinessUrl());
      }
      if (hasBusinessDomain()) {
        output.writeString(3, getBusinessDomain());
      }
      if (hasPlacePageUrl()) {
        output.writeString(4, getPlacePageUrl());
      }
      if (hasLatDegrees()) {
        output.writeDouble(5, getLatDegrees());
      }
      if (hasLngDegrees()) {
        output.writeDouble(6, getLngDegrees());
      }
      if (hasNearLocation()) {
        output.writeString(7, getNearLocation());
      }
      if (hasQuery()) {
        output.writeString(8, getQuery());
      }
      if (hasAddress()) {
        output.writeString(9, getAddress());
      }
      if (hasAddress1()) {
        output.writeString(10, getAddress1());
      }
      if (hasAddress2()) {
        output.writeString(11, getAddress2());
      }
      if (hasPhoneNumber()) {
        output.writeString(12, getPhoneNumber());
      }
      if (hasAuthority()) {
        output.writeString(14, getAuthority());
      }
      if (hasTransitStationText()) {
        output.writeString(15, getTransitStationText());
      }
      if (hasTransitStationType()) {
        output.writeString(16, getTransitStationType());
      }
      if (hasTransitStationName()) {
        output.writeString(17, getTransitStationName());
      }
      if (hasReviewSnippet()) {
        output.writeString(18, getReviewSnippet());
      }
      if (hasNumHalfStars()) {
        output.writeInt32(19, getNumHalfStars());
      }
      if (hasNumReviews()) {
        output.writeInt32(20, getNumReviews());
      }
      if (hasReviewsText()) {
        output.writeString(21, getReviewsText());
      }
      for (ReviewSite element : getReviewSiteList()) {
        output.writeMessage(22, element);
      }
      if (hasClusterId()) {
        output.writeString(23, getClusterId());
      }
      if (hasMapsUrl()) {
        output.writeString(24, getMapsUrl());
      }
      if (hasActionDrivingUrl()) {
        output.writeString(25, getActionDrivingUrl());
      }
      if (hasActionWalkingUrl()) {
        output.writeString(26, getActionWalkingUrl());
      }
      if (hasActionTransitUrl()) {
        output.writeString(27, getActionTransitUrl());
      }
      if (hasActionBikingUrl()) {
        output.writeString(28, getActionBikingUrl());
      }
      if (hasLatSpanDegrees()) {
        output.writeDouble(29, getLatSpanDegrees());
      }
      if (hasLngSpanDegrees()) {
        output.writeDouble(30, getLngSpanDegrees());
      }
      for (Hours element : getHoursList()) {
        output.writeMessage(31, element);
      }
      for (java.lang.String element : getPlacePhotoList()) {
        output.writeString(32, element);
      }
      if (hasMapImage()) {
        output.writeString(33, getMapImage());
      }
      if (hasReviewScore()) {
        output.writeFloat(34, getReviewScore());
      }
      if (hasGoogleReviewsUrl()) {
        output.writeString(35, getGoogleReviewsUrl());
      }
      if (hasCurrentDayIndex()) {
        output.writeInt32(36, getCurrentDayIndex());
      }
      if (hasTodaysHours()) {
        output.writeMessage(37, getTodaysHours());
      }
      if (hasInteriorPhoto()) {
        output.writeString(38, getInteriorPhoto());
      }
      if (hasExteriorPhoto()) {
        output.writeString(39, getExteriorPhoto());
      }
    }

    /**
     * Caches the last total from getSerializedSize. A nested LocalBusinessResult inside
     * LocalBusinessesResult is sized through computeMessageSize, which recomputes rather than
     * reading this cache.
     */
    private int cachedSize = -1;
    @Override
    public int getCachedSize() {
      if (cachedSize < 0) {
        getSerializedSize();
      }
      return cachedSize;
    }

    /**
     * Must stay in step with writeTo. Every added or removed field needs the same presence test
     * here, or enclosing length prefixes will not match the bytes written.
     */
    @Override
    public int getSerializedSize() {
      int size = 0;
      if (hasTitle()) {
        size += CodedOutputStreamMicro.computeStringSize(1, getTitle());
      }
      if (hasBusinessUrl()) {
        size += CodedOutputStreamMicro
                .computeStringSize(2, getBusinessUrl());
      }
      if (hasBusinessDomain()) {
        size += CodedOutputStreamMicro
                .computeStringSize(3, getBusinessDomain());
      }
      if (hasPlacePageUrl()) {
        size += CodedOutputStreamMicro
                .computeStringSize(4, getPlacePageUrl());
      }
      if (hasLatDegrees()) {
        size += CodedOutputStreamMicro
                .computeDoubleSize(5, getLatDegrees());
      }
      if (hasLngDegrees()) {
        size += CodedOutputStreamMicro
                .computeDoubleSize(6, getLngDegrees());
      }
      if (hasNearLocation()) {
        size += CodedOutputStreamMicro
                .computeStringSize(7, getNearLocation());
      }
      if (hasQuery()) {
        size += CodedOutputStreamMicro.computeStringSize(8, getQuery());
      }
      if (hasAddress()) {
        size += CodedOutputStreamMicro.computeStringSize(9, getAddress());
      }
      if (hasAddress1()) {
        size += CodedOutputStreamMicro.computeStringSize(10, getAddress1());
      }
      if (hasAddress2()) {
        size += CodedOutputStreamMicro.computeStringSize(11, getAddress2());
      }
      if (hasPhoneNumber()) {
        size += CodedOutputStreamMicro
                .computeStringSize(12, getPhoneNumber());
      }
      if (hasAuthority()) {
        size += CodedOutputStreamMicro.computeStringSize(14, getAuthority());
      }
      if (hasTransitStationText()) {
        size += CodedOutputStreamMicro
                .computeStringSize(15, getTransitStationText());
      }
      if (hasTransitStationType()) {
        size += CodedOutputStreamMicro
                .computeStringSize(16, getTransitStationType());
      }
      if (hasTransitStationName()) {
        size += CodedOutputStreamMicro
                .computeStringSize(17, getTransitStationName());
      }
      if (hasReviewSnippet()) {
        size += CodedOutputStreamMicro
                .computeStringSize(18, getReviewSnippet());
      }
      if (hasNumHalfStars()) {
        size += CodedOutputStreamMicro
                .computeInt32Size(19, getNumHalfStars());
      }
      if (hasNumReviews()) {
        size += CodedOutputStreamMicro
                .computeInt32Size(20, getNumReviews());
      }
      if (hasReviewsText()) {
        size += CodedOutputStreamMicro
                .computeStringSize(21, getReviewsText());
      }
      for (ReviewSite element : getReviewSiteList()) {
        size += CodedOutputStreamMicro.computeMessageSize(22, element);
      }
      if (hasClusterId()) {
        size += CodedOutputStreamMicro
                .computeStringSize(23, getClusterId());
      }
      if (hasMapsUrl()) {
        size += CodedOutputStreamMicro.computeStringSize(24, getMapsUrl());
      }
      if (hasActionDrivingUrl()) {
        size += CodedOutputStreamMicro
                .computeStringSize(25, getActionDrivingUrl());
      }
      if (hasActionWalkingUrl()) {
        size += CodedOutputStreamMicro
                .computeStringSize(26, getActionWalkingUrl());
      }
      if (hasActionTransitUrl()) {
        size += CodedOutputStreamMicro
                .computeStringSize(27, getActionTransitUrl());
      }
      if (hasActionBikingUrl()) {
        size += CodedOutputStreamMicro
                .computeStringSize(28, getActionBikingUrl());
      }
      if (hasLatSpanDegrees()) {
        size += CodedOutputStreamMicro
                .computeDoubleSize(29, getLatSpanDegrees());
      }
      if (hasLngSpanDegrees()) {
        size += CodedOutputStreamMicro
                .computeDoubleSize(30, getLngSpanDegrees());
      }
      for (Hours element : getHoursList()) {
        size += CodedOutputStreamMicro.computeMessageSize(31, element);
      }
      {
        // For repeated strings, the length-prefixed bodies are summed first and the tag cost is
        // added after. Field 32's tag 258 (32 << 3 | 2) needs two varint bytes. So three photos of
        // 10 ASCII characters each give 3 × (1 + 10) + 2 × 3 = 39.
        int dataSize = 0;
        for (java.lang.String element : getPlacePhotoList()) {
          dataSize += CodedOutputStreamMicro
                  .computeStringSizeNoTag(element);
        }
        size += dataSize;
        // The factor 2 holds because two-byte tags cover field numbers 16 through 2047; a field
        // number outside that range would need a different factor.
        size += 2 * getPlacePhotoList().size();
      }
      if (hasMapImage()) {
        size += CodedOutputStreamMicro
                .computeStringSize(33, getMapImage());
      }
      if (hasReviewScore()) {
        size += CodedOutputStreamMicro
                .computeFloatSize(34, getReviewScore());
      }
      if (hasGoogleReviewsUrl()) {
        size += CodedOutputStreamMicro
                .computeStringSize(35, getGoogleReviewsUrl());
      }
      if (hasCurrentDayIndex()) {
        size += CodedOutputStreamMicro
                .computeInt32Size(36, getCurrentDayIndex());
      }
      if (hasTodaysHours()) {
        size += CodedOutputStreamMicro
                .computeMessageSize(37, getTodaysHours());
      }
      if (hasInteriorPhoto()) {
        size += CodedOutputStreamMicro
                .computeStringSize(38, getInteriorPhoto());
      }
      if (hasExteriorPhoto()) {
        size += CodedOutputStreamMicro
                .computeStringSize(39, getExteriorPhoto());
      }
      cachedSize = size;
      return size;
    }

    /**
     * readTag returns each tag as one int, one byte for fields 1 to 15 and two above. The cases
     * cover all 38 field numbers. Doubles use wire type 1 (41, 49, 233, 241), the float wire type
     * 5 (277), varints wire type 0 (152, 160, 288), and all other tags wire type 2.
     */
    @Override
    public LocalBusinessResult mergeFrom(
            CodedInputStreamMicro input) throws IOException {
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
            setTitle(input.readString());
            break;
          }
          case 18: {
            setBusinessUrl(input.readString());
            break;
          }
          case 26: {
            setBusinessDomain(input.readString());
            break;
          }
          case 34: {
            setPlacePageUrl(input.readString());
            break;
          }
          case 41: {
            setLatDegrees(input.readDouble());
            break;
          }
          case 49: {
            setLngDegrees(input.readDouble());
            break;
          }
          case 58: {
            setNearLocation(input.readString());
            break;
          }
          case 66: {
            setQuery(input.readString());
            break;
          }
          case 74: {
            setAddress(input.readString());
            break;
          }
          case 82: {
            setAddress1(input.readString());
            break;
          }
          case 90: {
            setAddress2(input.readString());
            break;
          }
          case 98: {
            setPhoneNumber(input.readString());
            break;
          }
          case 114: {
            setAuthority(input.readString());
            break;
          }
          case 122: {
            setTransitStationText(input.readString());
            break;
          }
          case 130: {
            setTransitStationType(input.readString());
            break;
          }
          case 138: {
            setTransitStationName(input.readString());
            break;
          }
          case 146: {
            setReviewSnippet(input.readString());
            break;
          }
          case 152: {
            setNumHalfStars(input.readInt32());
            break;
          }
          case 160: {
            setNumReviews(input.readInt32());
            break;
          }
          case 170: {
            setReviewsText(input.readString());
            break;
          }
          // Each tag 178 (22 << 3 | 2) yields a new ReviewSite appended to the list, so repeated
          // occurrences add up instead of replacing each other.
          case 178: {
            ReviewSite value =
                new ReviewSite();
            input.readMessage(value);
            addReviewSite(value);
            break;
          }
          case 186: {
            setClusterId(input.readString());
            break;
          }
          case 194: {
            setMapsUrl(input.readString());
            break;
          }
          case 202: {
            setActionDrivingUrl(input.readString());
            break;
          }
          case 210: {
            setActionWalkingUrl(input.readString());
            break;
          }
          case 218: {
            setActionTransitUrl(input.readString());
            break;
          }
          case 226: {
            setActionBikingUrl(input.readString());
            break;
          }
          case 233: {
            setLatSpanDegrees(input.readDouble());
            break;
          }
          case 241: {
            setLngSpanDegrees(input.readDouble());
            break;
          }
          // Each tag 250 (31 << 3 | 2) parses one more Hours into the hours list, keeping wire
          // order.
          case 250: {
            Hours value =
                new Hours();
            input.readMessage(value);
            addHours(value);
            break;
          }
          // Each occurrence of tag 258 appends one photo string in wire order, so the list grows
          // with every entry read.
          case 258: {
            addPlacePhoto(input.readString());
            break;
          }
          case 266: {
            setMapImage(input.readString());
            break;
          }
          case 277: {
            setReviewScore(input.readFloat());
            break;
          }
          case 282: {
            setGoogleReviewsUrl(input.readString());
            break;
          }
          case 288: {
            setCurrentDayIndex(input.readInt32());
            break;
          }
          // Replaces any earlier todays_hours with a newly parsed Hours instead of merging into
          // it, so if tag 298 appears twice only the second message's day and intervals remain.
          case 298: {
            Hours value =
                new Hours();
            input.readMessage(value);
            setTodaysHours(value);
            break;
          }
          case 306: {
            setInteriorPhoto(input.readString());
            break;
          }
          case 314: {
            setExteriorPhoto(input.readString());
            break;
          }
        }
      }
    }

  }

  /**
   * Holds an optional day string and a repeated interval string list. LocalBusinessResult uses it
   * both as list elements (field 31) and as a single value (field 37).
   */
  public static final class Hours extends
      MessageMicro {
    // optional string day = 1;
    private java.lang.String day_ = "";
    private boolean hasDay;
    public java.lang.String getDay() {
      return day_;
    }
    public boolean hasDay() { return hasDay; }
    /**
     * Stores the day as given, with no format check and no null check; the flag makes writeTo emit
     * field 1.
     */
    public Hours setDay(java.lang.String value) {
      hasDay = true;
      day_ = value;
      return this;
    }

    // repeated string interval = 2;
    private List<java.lang.String> interval_ =
      java.util.Collections.emptyList();
    public List<java.lang.String> getIntervalList() {
      return interval_;
    }
    /**
     * Appends one interval string in order, rejecting null; the first call swaps the immutable
     * empty default for an ArrayList.
     */
    public Hours addInterval(java.lang.String value) {
      if (value == null) {
        throw new NullPointerException();
      }
      if (interval_.isEmpty()) {
        interval_ = new java.util.ArrayList<>();
      }
      interval_.add(value);
      return this;
    }

    /**
     * Writes the day first, then each interval as its own field 2 entry, so interval order on the
     * wire follows list order.
     */
    @Override
    public void writeTo(CodedOutputStreamMicro output) throws IOException {
      if (hasDay()) {
        output.writeString(1, getDay());
      }
      for (java.lang.String element : getIntervalList()) {
        output.writeString(2, element);
      }
    }

    /**
     * Same caching rule as the other messages: -1 until computed, refreshed only by
     * getSerializedSize.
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
      int size = 0;
      if (hasDay()) {
        size += CodedOutputStreamMicro.computeStringSize(1, getDay());
      }
      {
        // Interval bodies are sized without tags first, then one byte per element is added, since
        // field 2's tag 18 fits in a single varint byte. For example, intervals of 9 and 11 ASCII
        // characters give (1 + 9) + (1 + 11) + 2 = 24.
        int dataSize = 0;
        for (java.lang.String element : getIntervalList()) {
          dataSize += CodedOutputStreamMicro
              .computeStringSizeNoTag(element);
        }
        size += dataSize;
        size += 1 * getIntervalList().size();
      }
      cachedSize = size;
      return size;
    }

    /**
     * Tag 10 overwrites day, so the last one wins, while each tag 18 appends an interval; merging
     * into a filled Hours keeps its earlier intervals.
     */
    @Override
    public Hours mergeFrom(
        CodedInputStreamMicro input) throws IOException {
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
            setDay(input.readString());
            break;
          }
          case 18: {
            addInterval(input.readString());
            break;
          }
        }
      }
    }

  }

  /**
   * Holds optional name and url strings and an int32 review count. In this file it appears only as
   * elements of LocalBusinessResult's review_site list.
   */
  public static final class ReviewSite extends
      MessageMicro {
    // optional string name = 1;
    private java.lang.String name_ = "";
    private boolean hasName;
    public java.lang.String getName() {
      return name_;
    }
    public boolean hasName() { return hasName; }
    public ReviewSite setName(java.lang.String value) {
      hasName = true;
      name_ = value;
      return this;
    }

    // optional string url = 2;
    private java.lang.String url_ = "";
    private boolean hasUrl;
    public java.lang.String getUrl() {
      return url_;
    }
    public boolean hasUrl() { return hasUrl; }
    public ReviewSite setUrl(java.lang.String value) {
      hasUrl = true;
      url_ = value;
      return this;
    }

    // optional int32 review_count = 3;
    private int reviewCount_ = 0;
    private boolean hasReviewCount;
    public int getReviewCount() {
      return reviewCount_;
    }
    public boolean hasReviewCount() { return hasReviewCount; }
    /**
     * No check for negative counts; a negative value is encoded as ten varint bytes after the tag.
     */
    public ReviewSite setReviewCount(int value) {
      hasReviewCount = true;
      reviewCount_ = value;
      return this;
    }

    @Override
    public void writeTo(CodedOutputStreamMicro output) throws IOException {
      if (hasName()) {
        output.writeString(1, getName());
      }
      if (hasUrl()) {
        output.writeString(2, getUrl());
      }
      if (hasReviewCount()) {
        output.writeInt32(3, getReviewCount());
      }
    }

    private int cachedSize = -1;
    @Override
    public int getCachedSize() {
      if (cachedSize < 0) {
        getSerializedSize();
      }
      return cachedSize;
    }

    /**
     * For example, a 4-character ASCII name, a 20-character ASCII url and count 12 give (1 + 1 +
     * 4) + (1 + 1 + 20) + (1 + 1) = 30 bytes.
     */
    @Override
    public int getSerializedSize() {
      int size = 0;
      if (hasName()) {
        size += CodedOutputStreamMicro.computeStringSize(1, getName());
      }
      if (hasUrl()) {
        size += CodedOutputStreamMicro.computeStringSize(2, getUrl());
      }
      if (hasReviewCount()) {
        size += CodedOutputStreamMicro
            .computeInt32Size(3, getReviewCount());
      }
      cachedSize = size;
      return size;
    }

    /**
     * Tags 10 and 18 set the two strings and tag 24 (3 << 3 | 0) sets the count. Each overwrites
     * any earlier value, and unknown tags go to parseUnknownField.
     */
    @Override
    public ReviewSite mergeFrom(
        CodedInputStreamMicro input) throws IOException {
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
            setName(input.readString());
            break;
          }
          case 18: {
            setUrl(input.readString());
            break;
          }
          case 24: {
            setReviewCount(input.readInt32());
            break;
          }
        }
      }
    }

  }

}
