/*
 * Holds a showtime search result as four protocol buffer message classes on the micro runtime.
 * ShowtimeResult is the root: it holds an optional message string, repeated MovieEntry and
 * TheaterEntry records, and two optional UrlEntry links. Each TheaterEntry in turn holds an
 * optional UrlEntry map link and repeated UrlEntry showtimes. Optional fields keep a separate
 * presence flag, so a field set to its default still counts as present and is written. Every class
 * uses the same trio of methods: getSerializedSize totals and caches the encoded size, writeTo
 * emits present fields in field-number order, and mergeFrom reads tags until end of input and
 * routes each one to a setter or adder.
 */
package com.google.wireless.android.uhura.proto.structured;

import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.MessageMicro;

/**
 * Acts only as a namespace: it has no state or methods of its own. Each message type is a static
 * nested class, so instances need no outer object.
 */
public final class ShowtimeResultProtos {

  /**
   * A flat record of one movie with fourteen optional strings and two optional int32 values,
   * numbered 1 to 17 with no field 11. A tag for field 11 arriving on the wire therefore has no
   * case in mergeFrom and goes to its default branch.
   */
  public static final class MovieEntry extends MessageMicro {
    /**
     * Every field starts absent: strings read as empty and ints as zero until a setter or
     * mergeFrom assigns them.
     */
    public MovieEntry() {}

    // optional string movie_title = 1;
    private boolean hasMovieTitle;
    /**
     * Value and presence are kept apart. getMovieTitle returns this empty default even while
     * hasMovieTitle is false, so a caller that must tell unset from set-to-empty has to ask
     * hasMovieTitle.
     */
    private java.lang.String movieTitle_ = "";

    public boolean hasMovieTitle() {
      return hasMovieTitle;
    }

    public java.lang.String getMovieTitle() {
      return movieTitle_;
    }

    /**
     * Raises the flag together with the value, so even an empty string is written by writeTo from
     * then on. No method in this class lowers the flag again, and the cached size is not refreshed
     * here.
     */
    public MovieEntry setMovieTitle(java.lang.String value) {
      hasMovieTitle = true;
      movieTitle_ = value;
      return this;
    }

    // optional string movie_title_short = 2;
    private boolean hasMovieTitleShort;
    private java.lang.String movieTitleShort_ = "";

    public boolean hasMovieTitleShort() {
      return hasMovieTitleShort;
    }

    public java.lang.String getMovieTitleShort() {
      return movieTitleShort_;
    }

    public MovieEntry setMovieTitleShort(java.lang.String value) {
      hasMovieTitleShort = true;
      movieTitleShort_ = value;
      return this;
    }

    // optional string movie_title_plain = 3;
    private boolean hasMovieTitlePlain;
    private java.lang.String movieTitlePlain_ = "";

    public boolean hasMovieTitlePlain() {
      return hasMovieTitlePlain;
    }

    public java.lang.String getMovieTitlePlain() {
      return movieTitlePlain_;
    }

    public MovieEntry setMovieTitlePlain(java.lang.String value) {
      hasMovieTitlePlain = true;
      movieTitlePlain_ = value;
      return this;
    }

    // optional string movie_id = 4;
    private boolean hasMovieId;
    private java.lang.String movieId_ = "";

    public boolean hasMovieId() {
      return hasMovieId;
    }

    public java.lang.String getMovieId() {
      return movieId_;
    }

    public MovieEntry setMovieId(java.lang.String value) {
      hasMovieId = true;
      movieId_ = value;
      return this;
    }

    // optional string poster_url = 5;
    private boolean hasPosterUrl;
    private java.lang.String posterUrl_ = "";

    public boolean hasPosterUrl() {
      return hasPosterUrl;
    }

    public java.lang.String getPosterUrl() {
      return posterUrl_;
    }

    public MovieEntry setPosterUrl(java.lang.String value) {
      hasPosterUrl = true;
      posterUrl_ = value;
      return this;
    }

    // optional string trailer_url = 6;
    private boolean hasTrailerUrl;
    private java.lang.String trailerUrl_ = "";

    public boolean hasTrailerUrl() {
      return hasTrailerUrl;
    }

    public java.lang.String getTrailerUrl() {
      return trailerUrl_;
    }

    public MovieEntry setTrailerUrl(java.lang.String value) {
      hasTrailerUrl = true;
      trailerUrl_ = value;
      return this;
    }

    // optional string youtube_trailer_id = 7;
    private boolean hasYoutubeTrailerId;
    private java.lang.String youtubeTrailerId_ = "";

    public boolean hasYoutubeTrailerId() {
      return hasYoutubeTrailerId;
    }

    public java.lang.String getYoutubeTrailerId() {
      return youtubeTrailerId_;
    }

    public MovieEntry setYoutubeTrailerId(java.lang.String value) {
      hasYoutubeTrailerId = true;
      youtubeTrailerId_ = value;
      return this;
    }

    // optional int32 num_reviews = 8;
    private boolean hasNumReviews;
    /**
     * A present zero still costs bytes: computeInt32Size counts one tag byte plus one varint byte.
     * Under the protobuf int32 rules, a negative value is sign-extended and encoded as a ten-byte
     * varint.
     */
    private int numReviews_ = 0;

    public boolean hasNumReviews() {
      return hasNumReviews;
    }

    public int getNumReviews() {
      return numReviews_;
    }

    public MovieEntry setNumReviews(int value) {
      hasNumReviews = true;
      numReviews_ = value;
      return this;
    }

    // optional int32 num_half_stars = 9;
    private boolean hasNumHalfStars;
    /**
     * Read and written like num_reviews, but under field 9, whose tag is 9 << 3 | 0 = 72.
     */
    private int numHalfStars_ = 0;

    public boolean hasNumHalfStars() {
      return hasNumHalfStars;
    }

    public int getNumHalfStars() {
      return numHalfStars_;
    }

    public MovieEntry setNumHalfStars(int value) {
      hasNumHalfStars = true;
      numHalfStars_ = value;
      return this;
    }

    // optional string duration = 10;
    private boolean hasDuration;
    /**
     * Stored as free text, so no unit or format is checked anywhere in this class.
     */
    private java.lang.String duration_ = "";

    public boolean hasDuration() {
      return hasDuration;
    }

    public java.lang.String getDuration() {
      return duration_;
    }

    public MovieEntry setDuration(java.lang.String value) {
      hasDuration = true;
      duration_ = value;
      return this;
    }

    // optional string rating = 12;
    private boolean hasRating;
    /**
     * Numbered 12 because 11 is unused. Its tag is 12 << 3 | 2 = 98, which is why the tags in
     * mergeFrom jump from 82 to 98.
     */
    private java.lang.String rating_ = "";

    public boolean hasRating() {
      return hasRating;
    }

    public java.lang.String getRating() {
      return rating_;
    }

    public MovieEntry setRating(java.lang.String value) {
      hasRating = true;
      rating_ = value;
      return this;
    }

    // optional string genre = 13;
    private boolean hasGenre;
    private java.lang.String genre_ = "";

    public boolean hasGenre() {
      return hasGenre;
    }

    public java.lang.String getGenre() {
      return genre_;
    }

    public MovieEntry setGenre(java.lang.String value) {
      hasGenre = true;
      genre_ = value;
      return this;
    }

    // optional string synopsis = 14;
    private boolean hasSynopsis;
    private java.lang.String synopsis_ = "";

    public boolean hasSynopsis() {
      return hasSynopsis;
    }

    public java.lang.String getSynopsis() {
      return synopsis_;
    }

    public MovieEntry setSynopsis(java.lang.String value) {
      hasSynopsis = true;
      synopsis_ = value;
      return this;
    }

    // optional string language = 15;
    private boolean hasLanguage;
    private java.lang.String language_ = "";

    public boolean hasLanguage() {
      return hasLanguage;
    }

    public java.lang.String getLanguage() {
      return language_;
    }

    public MovieEntry setLanguage(java.lang.String value) {
      hasLanguage = true;
      language_ = value;
      return this;
    }

    // optional string reviews_url = 16;
    private boolean hasReviewsUrl;
    private java.lang.String reviewsUrl_ = "";

    public boolean hasReviewsUrl() {
      return hasReviewsUrl;
    }

    public java.lang.String getReviewsUrl() {
      return reviewsUrl_;
    }

    public MovieEntry setReviewsUrl(java.lang.String value) {
      hasReviewsUrl = true;
      reviewsUrl_ = value;
      return this;
    }

    // optional string target_url = 17;
    private boolean hasTargetUrl;
    private java.lang.String targetUrl_ = "";

    public boolean hasTargetUrl() {
      return hasTargetUrl;
    }

    public java.lang.String getTargetUrl() {
      return targetUrl_;
    }

    public MovieEntry setTargetUrl(java.lang.String value) {
      hasTargetUrl = true;
      targetUrl_ = value;
      return this;
    }

    /**
     * -1 means the size has never been computed; any real size is zero or more, so the sign alone
     * triggers the first computation. Setters do not reset this value, so after a change it stays
     * stale until getSerializedSize runs again.
     */
    private int cachedSize = -1;
    /**
     * Computes the size only on first use. Later calls return the stored number unchanged, even if
     * fields were set in between.
     */
    public int getCachedSize() {
      if (cachedSize < 0) {
        getSerializedSize();
      }
      return cachedSize;
    }

    /**
     * Emits only present fields, in ascending field number, under exactly the conditions
     * getSerializedSize counts them. A field added to one of the two methods must be added to the
     * other, or the cached size will not match the bytes written.
     */
    public void writeTo(CodedOutputStreamMicro output) throws java.io.IOException {
      if (hasMovieTitle()) { output.writeString(1, getMovieTitle()); }
      if (hasMovieTitleShort()) { output.writeString(2, getMovieTitleShort()); }
      if (hasMovieTitlePlain()) { output.writeString(3, getMovieTitlePlain()); }
      if (hasMovieId()) { output.writeString(4, getMovieId()); }
      if (hasPosterUrl()) { output.writeString(5, getPosterUrl()); }
      if (hasTrailerUrl()) { output.writeString(6, getTrailerUrl()); }
      if (hasYoutubeTrailerId()) { output.writeString(7, getYoutubeTrailerId()); }
      if (hasNumReviews()) { output.writeInt32(8, getNumReviews()); }
      if (hasNumHalfStars()) { output.writeInt32(9, getNumHalfStars()); }
      if (hasDuration()) { output.writeString(10, getDuration()); }
      if (hasRating()) { output.writeString(12, getRating()); }
      if (hasGenre()) { output.writeString(13, getGenre()); }
      if (hasSynopsis()) { output.writeString(14, getSynopsis()); }
      if (hasLanguage()) { output.writeString(15, getLanguage()); }
      if (hasReviewsUrl()) { output.writeString(16, getReviewsUrl()); }
      if (hasTargetUrl()) { output.writeString(17, getTargetUrl()); }
    }

    /**
     * Recomputes from scratch on every call by summing, for each present field, its tag plus its
     * encoded value, then stores the total for getCachedSize. For example, with only movie_title
     * set to "Up", the total is 1 tag byte + 1 length byte + 2 content bytes = 4.
     */
    public int getSerializedSize() {
      int size = 0;
      if (hasMovieTitle()) {
        size += CodedOutputStreamMicro.computeStringSize(1, getMovieTitle());
      }
      if (hasMovieTitleShort()) {
        size += CodedOutputStreamMicro.computeStringSize(2, getMovieTitleShort());
      }
      if (hasMovieTitlePlain()) {
        size += CodedOutputStreamMicro.computeStringSize(3, getMovieTitlePlain());
      }
      if (hasMovieId()) {
        size += CodedOutputStreamMicro.computeStringSize(4, getMovieId());
      }
      if (hasPosterUrl()) {
        size += CodedOutputStreamMicro.computeStringSize(5, getPosterUrl());
      }
      if (hasTrailerUrl()) {
        size += CodedOutputStreamMicro.computeStringSize(6, getTrailerUrl());
      }
      if (hasYoutubeTrailerId()) {
        size += CodedOutputStreamMicro.computeStringSize(7, getYoutubeTrailerId());
      }
      if (hasNumReviews()) {
        size += CodedOutputStreamMicro.computeInt32Size(8, getNumReviews());
      }
      if (hasNumHalfStars()) {
        size += CodedOutputStreamMicro.computeInt32Size(9, getNumHalfStars());
      }
      if (hasDuration()) {
        size += CodedOutputStreamMicro.computeStringSize(10, getDuration());
      }
      if (hasRating()) {
        size += CodedOutputStreamMicro.computeStringSize(12, getRating());
      }
      if (hasGenre()) {
        size += CodedOutputStreamMicro.computeStringSize(13, getGenre());
      }
      if (hasSynopsis()) {
        size += CodedOutputStreamMicro.computeStringSize(14, getSynopsis());
      }
      if (hasLanguage()) {
        size += CodedOutputStreamMicro.computeStringSize(15, getLanguage());
      }
      if (hasReviewsUrl()) {
        size += CodedOutputStreamMicro.computeStringSize(16, getReviewsUrl());
      }
      if (hasTargetUrl()) {
        size += CodedOutputStreamMicro.computeStringSize(17, getTargetUrl());
      }
      cachedSize = size;
      return size;
    }

    /**
     * Reads tag after tag into this object without clearing it first. Earlier values are kept
     * unless overwritten, so a title that appears twice leaves the second one. Each case constant
     * is the protobuf tag, field number << 3 | wire type: field 1 as a length-delimited string
     * gives 1 << 3 | 2 = 10, and field 8 as a varint gives 8 << 3 | 0 = 64.
     */
    public MovieEntry mergeFrom(CodedInputStreamMicro input) throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          // readTag yields zero at end of input, which ends the loop normally.
          case 0:
            return this;
          // Any tag without its own case goes to parseUnknownField, including a known field number
          // arriving with a different wire type. A false result stops parsing and returns what has
          // been read so far. Java matches case labels by value, so placing default first changes
          // nothing.
          default: {
            if (!parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          case 10: {
            setMovieTitle(input.readString());
            break;
          }
          case 18: {
            setMovieTitleShort(input.readString());
            break;
          }
          case 26: {
            setMovieTitlePlain(input.readString());
            break;
          }
          case 34: {
            setMovieId(input.readString());
            break;
          }
          case 42: {
            setPosterUrl(input.readString());
            break;
          }
          case 50: {
            setTrailerUrl(input.readString());
            break;
          }
          case 58: {
            setYoutubeTrailerId(input.readString());
            break;
          }
          case 64: {
            setNumReviews(input.readInt32());
            break;
          }
          case 72: {
            setNumHalfStars(input.readInt32());
            break;
          }
          case 82: {
            setDuration(input.readString());
            break;
          }
          case 98: {
            setRating(input.readString());
            break;
          }
          case 106: {
            setGenre(input.readString());
            break;
          }
          case 114: {
            setSynopsis(input.readString());
            break;
          }
          case 122: {
            setLanguage(input.readString());
            break;
          }
          // Field numbers from 16 up need a two-byte tag varint, because 16 << 3 | 2 = 130 exceeds
          // the one-byte limit of 127.
          case 130: {
            setReviewsUrl(input.readString());
            break;
          }
          case 138: {
            setTargetUrl(input.readString());
            break;
          }
        }
      }
    }
  }

  /**
   * One theater, with fields 1 to 9: seven optional strings, an optional nested UrlEntry map link
   * and a repeated list of UrlEntry showtimes.
   */
  public static final class TheaterEntry extends MessageMicro {
    public TheaterEntry() {}

    // optional string name = 1;
    private boolean hasName;
    private java.lang.String name_ = "";

    public boolean hasName() {
      return hasName;
    }

    public java.lang.String getName() {
      return name_;
    }

    public TheaterEntry setName(java.lang.String value) {
      hasName = true;
      name_ = value;
      return this;
    }

    // optional string id = 2;
    private boolean hasId;
    private java.lang.String id_ = "";

    public boolean hasId() {
      return hasId;
    }

    public java.lang.String getId() {
      return id_;
    }

    public TheaterEntry setId(java.lang.String value) {
      hasId = true;
      id_ = value;
      return this;
    }

    // optional string theater_link = 3;
    private boolean hasTheaterLink;
    private java.lang.String theaterLink_ = "";

    public boolean hasTheaterLink() {
      return hasTheaterLink;
    }

    public java.lang.String getTheaterLink() {
      return theaterLink_;
    }

    public TheaterEntry setTheaterLink(java.lang.String value) {
      hasTheaterLink = true;
      theaterLink_ = value;
      return this;
    }

    // optional string phone_number = 4;
    private boolean hasPhoneNumber;
    private java.lang.String phoneNumber_ = "";

    public boolean hasPhoneNumber() {
      return hasPhoneNumber;
    }

    public java.lang.String getPhoneNumber() {
      return phoneNumber_;
    }

    public TheaterEntry setPhoneNumber(java.lang.String value) {
      hasPhoneNumber = true;
      phoneNumber_ = value;
      return this;
    }

    // optional string address = 5;
    private boolean hasAddress;
    private java.lang.String address_ = "";

    public boolean hasAddress() {
      return hasAddress;
    }

    public java.lang.String getAddress() {
      return address_;
    }

    public TheaterEntry setAddress(java.lang.String value) {
      hasAddress = true;
      address_ = value;
      return this;
    }

    // optional string map = 6;
    private boolean hasMap;
    private java.lang.String map_ = "";

    public boolean hasMap() {
      return hasMap;
    }

    public java.lang.String getMap() {
      return map_;
    }

    public TheaterEntry setMap(java.lang.String value) {
      hasMap = true;
      map_ = value;
      return this;
    }

    // optional UrlEntry theater_map = 7;
    private boolean hasTheaterMap;
    /**
     * Unlike the string fields, this starts as null, so getTheaterMap returns null until a value
     * is set. Check hasTheaterMap before using it.
     */
    private com.google.wireless.android.uhura.proto.structured.ShowtimeResultProtos.UrlEntry theaterMap_ = null;

    public boolean hasTheaterMap() {
      return hasTheaterMap;
    }

    public com.google.wireless.android.uhura.proto.structured.ShowtimeResultProtos.UrlEntry getTheaterMap() {
      return theaterMap_;
    }

    /**
     * Rejects null with NullPointerException before touching the flag, so a failed call leaves the
     * previous value and flag as they were. The argument is stored by reference, so later edits to
     * that object show up in this entry.
     */
    public TheaterEntry setTheaterMap(com.google.wireless.android.uhura.proto.structured.ShowtimeResultProtos.UrlEntry value) {
      if (value == null) {
        throw new NullPointerException();
      }
      hasTheaterMap = true;
      theaterMap_ = value;
      return this;
    }

    // repeated UrlEntry showtime = 8;
    private java.util.List<com.google.wireless.android.uhura.proto.structured.ShowtimeResultProtos.UrlEntry> showtime_ =
      java.util.Collections.emptyList();

    /**
     * Returns the live list. Before the first addShowtime it is the shared immutable empty list,
     * and adding to it directly throws UnsupportedOperationException. After that it is the
     * ArrayList this entry holds, so a caller changing it changes this entry.
     */
    public java.util.List<com.google.wireless.android.uhura.proto.structured.ShowtimeResultProtos.UrlEntry> getShowtimeList() {
      return showtime_;
    }

    /**
     * On the first add, swaps the immutable empty list for a fresh ArrayList, since the shared
     * empty list cannot take elements. The isEmpty test also fires if a caller emptied the list
     * through getShowtimeList; a new list then replaces it, which loses nothing. Null is rejected
     * before any change is made.
     */
    public TheaterEntry addShowtime(com.google.wireless.android.uhura.proto.structured.ShowtimeResultProtos.UrlEntry value) {
      if (value == null) {
        throw new NullPointerException();
      }
      if (showtime_.isEmpty()) {
        showtime_ = new java.util.ArrayList<com.google.wireless.android.uhura.proto.structured.ShowtimeResultProtos.UrlEntry>();
      }
      showtime_.add(value);
      return this;
    }

    // optional string target_url = 9;
    private boolean hasTargetUrl;
    /**
     * Field 9 is written after the showtime list in writeTo, matching its field number.
     */
    private java.lang.String targetUrl_ = "";

    public boolean hasTargetUrl() {
      return hasTargetUrl;
    }

    public java.lang.String getTargetUrl() {
      return targetUrl_;
    }

    public TheaterEntry setTargetUrl(java.lang.String value) {
      hasTargetUrl = true;
      targetUrl_ = value;
      return this;
    }

    private int cachedSize = -1;
    public int getCachedSize() {
      if (cachedSize < 0) {
        getSerializedSize();
      }
      return cachedSize;
    }

    /**
     * Each showtime goes out as its own field-8 record in list order, so element order survives a
     * round trip through mergeFrom.
     */
    public void writeTo(CodedOutputStreamMicro output) throws java.io.IOException {
      if (hasName()) { output.writeString(1, getName()); }
      if (hasId()) { output.writeString(2, getId()); }
      if (hasTheaterLink()) { output.writeString(3, getTheaterLink()); }
      if (hasPhoneNumber()) { output.writeString(4, getPhoneNumber()); }
      if (hasAddress()) { output.writeString(5, getAddress()); }
      if (hasMap()) { output.writeString(6, getMap()); }
      if (hasTheaterMap()) { output.writeMessage(7, getTheaterMap()); }
      for (com.google.wireless.android.uhura.proto.structured.ShowtimeResultProtos.UrlEntry element : getShowtimeList()) {
        output.writeMessage(8, element);
      }
      if (hasTargetUrl()) { output.writeString(9, getTargetUrl()); }
    }

    /**
     * Nested messages are counted through computeMessageSize, which covers the tag, the length
     * prefix and the nested body. A list of three showtimes adds three such terms.
     */
    public int getSerializedSize() {
      int size = 0;
      if (hasName()) {
        size += CodedOutputStreamMicro.computeStringSize(1, getName());
      }
      if (hasId()) {
        size += CodedOutputStreamMicro.computeStringSize(2, getId());
      }
      if (hasTheaterLink()) {
        size += CodedOutputStreamMicro.computeStringSize(3, getTheaterLink());
      }
      if (hasPhoneNumber()) {
        size += CodedOutputStreamMicro.computeStringSize(4, getPhoneNumber());
      }
      if (hasAddress()) {
        size += CodedOutputStreamMicro.computeStringSize(5, getAddress());
      }
      if (hasMap()) {
        size += CodedOutputStreamMicro.computeStringSize(6, getMap());
      }
      if (hasTheaterMap()) {
        size += CodedOutputStreamMicro.computeMessageSize(7, getTheaterMap());
      }
      for (com.google.wireless.android.uhura.proto.structured.ShowtimeResultProtos.UrlEntry element : getShowtimeList()) {
        size += CodedOutputStreamMicro.computeMessageSize(8, element);
      }
      if (hasTargetUrl()) {
        size += CodedOutputStreamMicro.computeStringSize(9, getTargetUrl());
      }
      cachedSize = size;
      return size;
    }

    /**
     * Nested fields are parsed by building a fresh UrlEntry, letting readMessage fill it from the
     * length-delimited bytes, then storing it. For tag 58 (field 7), a second occurrence replaces
     * the first map link rather than merging into it; for tag 66 (field 8), every occurrence
     * appends one showtime.
     */
    public TheaterEntry mergeFrom(CodedInputStreamMicro input) throws java.io.IOException {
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
            setId(input.readString());
            break;
          }
          case 26: {
            setTheaterLink(input.readString());
            break;
          }
          case 34: {
            setPhoneNumber(input.readString());
            break;
          }
          case 42: {
            setAddress(input.readString());
            break;
          }
          case 50: {
            setMap(input.readString());
            break;
          }
          case 58: {
            com.google.wireless.android.uhura.proto.structured.ShowtimeResultProtos.UrlEntry value = new com.google.wireless.android.uhura.proto.structured.ShowtimeResultProtos.UrlEntry();
            input.readMessage(value);
            setTheaterMap(value);
            break;
          }
          case 66: {
            com.google.wireless.android.uhura.proto.structured.ShowtimeResultProtos.UrlEntry value = new com.google.wireless.android.uhura.proto.structured.ShowtimeResultProtos.UrlEntry();
            input.readMessage(value);
            addShowtime(value);
            break;
          }
          case 74: {
            setTargetUrl(input.readString());
            break;
          }
        }
      }
    }
  }

  /**
   * A pair of optional strings, a display name and a URL. It serves as the theater map link, as
   * each showtime, and as both of the "more" links in ShowtimeResult.
   */
  public static final class UrlEntry extends MessageMicro {
    public UrlEntry() {}

    // optional string display_name = 1;
    private boolean hasDisplayName;
    private java.lang.String displayName_ = "";

    public boolean hasDisplayName() {
      return hasDisplayName;
    }

    public java.lang.String getDisplayName() {
      return displayName_;
    }

    public UrlEntry setDisplayName(java.lang.String value) {
      hasDisplayName = true;
      displayName_ = value;
      return this;
    }

    // optional string url = 2;
    private boolean hasUrl;
    private java.lang.String url_ = "";

    public boolean hasUrl() {
      return hasUrl;
    }

    public java.lang.String getUrl() {
      return url_;
    }

    public UrlEntry setUrl(java.lang.String value) {
      hasUrl = true;
      url_ = value;
      return this;
    }

    private int cachedSize = -1;
    public int getCachedSize() {
      if (cachedSize < 0) {
        getSerializedSize();
      }
      return cachedSize;
    }

    /**
     * With neither field set, this writes nothing and getSerializedSize returns 0. Nested in a
     * parent, it still takes 2 bytes there: a one-byte tag plus a zero length prefix.
     */
    public void writeTo(CodedOutputStreamMicro output) throws java.io.IOException {
      if (hasDisplayName()) { output.writeString(1, getDisplayName()); }
      if (hasUrl()) { output.writeString(2, getUrl()); }
    }

    public int getSerializedSize() {
      int size = 0;
      if (hasDisplayName()) {
        size += CodedOutputStreamMicro.computeStringSize(1, getDisplayName());
      }
      if (hasUrl()) {
        size += CodedOutputStreamMicro.computeStringSize(2, getUrl());
      }
      cachedSize = size;
      return size;
    }

    /**
     * Tags 10 and 18 are fields 1 and 2 as length-delimited strings (1 << 3 | 2 and 2 << 3 | 2).
     */
    public UrlEntry mergeFrom(CodedInputStreamMicro input) throws java.io.IOException {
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
            setDisplayName(input.readString());
            break;
          }
          case 18: {
            setUrl(input.readString());
            break;
          }
        }
      }
    }
  }

  /**
   * The root message of a result: an optional location message, repeated movies and theaters, and
   * optional UrlEntry links for more movies and more theaters. Its fields are numbered 1, 2, 3, 5
   * and 6; number 4 has no field here.
   */
  public static final class ShowtimeResult extends MessageMicro {
    public ShowtimeResult() {}

    // optional string movie_location_message = 1;
    private boolean hasMovieLocationMessage;
    private java.lang.String movieLocationMessage_ = "";

    public boolean hasMovieLocationMessage() {
      return hasMovieLocationMessage;
    }

    public java.lang.String getMovieLocationMessage() {
      return movieLocationMessage_;
    }

    public ShowtimeResult setMovieLocationMessage(java.lang.String value) {
      hasMovieLocationMessage = true;
      movieLocationMessage_ = value;
      return this;
    }

    // repeated MovieEntry movie_entry = 2;
    private java.util.List<com.google.wireless.android.uhura.proto.structured.ShowtimeResultProtos.MovieEntry> movieEntry_ =
      java.util.Collections.emptyList();

    /**
     * Follows the same rules as TheaterEntry.getShowtimeList: the list is the immutable empty list
     * until the first addMovieEntry, and the live owned list after that.
     */
    public java.util.List<com.google.wireless.android.uhura.proto.structured.ShowtimeResultProtos.MovieEntry> getMovieEntryList() {
      return movieEntry_;
    }

    /**
     * Null is rejected before the list is created, so a failed call leaves the entry unchanged.
     */
    public ShowtimeResult addMovieEntry(com.google.wireless.android.uhura.proto.structured.ShowtimeResultProtos.MovieEntry value) {
      if (value == null) {
        throw new NullPointerException();
      }
      if (movieEntry_.isEmpty()) {
        movieEntry_ = new java.util.ArrayList<com.google.wireless.android.uhura.proto.structured.ShowtimeResultProtos.MovieEntry>();
      }
      movieEntry_.add(value);
      return this;
    }

    // optional UrlEntry more_movies_link = 3;
    private boolean hasMoreMoviesLink;
    /**
     * Starts as null rather than an empty UrlEntry, so getMoreMoviesLink returns null while
     * hasMoreMoviesLink is false.
     */
    private com.google.wireless.android.uhura.proto.structured.ShowtimeResultProtos.UrlEntry moreMoviesLink_ = null;

    public boolean hasMoreMoviesLink() {
      return hasMoreMoviesLink;
    }

    public com.google.wireless.android.uhura.proto.structured.ShowtimeResultProtos.UrlEntry getMoreMoviesLink() {
      return moreMoviesLink_;
    }

    public ShowtimeResult setMoreMoviesLink(com.google.wireless.android.uhura.proto.structured.ShowtimeResultProtos.UrlEntry value) {
      if (value == null) {
        throw new NullPointerException();
      }
      hasMoreMoviesLink = true;
      moreMoviesLink_ = value;
      return this;
    }

    // repeated TheaterEntry theater_entry = 6;
    private java.util.List<com.google.wireless.android.uhura.proto.structured.ShowtimeResultProtos.TheaterEntry> theaterEntry_ =
      java.util.Collections.emptyList();

    public java.util.List<com.google.wireless.android.uhura.proto.structured.ShowtimeResultProtos.TheaterEntry> getTheaterEntryList() {
      return theaterEntry_;
    }

    public ShowtimeResult addTheaterEntry(com.google.wireless.android.uhura.proto.structured.ShowtimeResultProtos.TheaterEntry value) {
      if (value == null) {
        throw new NullPointerException();
      }
      if (theaterEntry_.isEmpty()) {
        theaterEntry_ = new java.util.ArrayList<com.google.wireless.android.uhura.proto.structured.ShowtimeResultProtos.TheaterEntry>();
      }
      theaterEntry_.add(value);
      return this;
    }

    // optional UrlEntry more_theaters_link = 5;
    private boolean hasMoreTheatersLink;
    /**
     * Declared after theater_entry but numbered 5, so it is written and sized before the theater
     * list.
     */
    private com.google.wireless.android.uhura.proto.structured.ShowtimeResultProtos.UrlEntry moreTheatersLink_ = null;

    public boolean hasMoreTheatersLink() {
      return hasMoreTheatersLink;
    }

    public com.google.wireless.android.uhura.proto.structured.ShowtimeResultProtos.UrlEntry getMoreTheatersLink() {
      return moreTheatersLink_;
    }

    public ShowtimeResult setMoreTheatersLink(com.google.wireless.android.uhura.proto.structured.ShowtimeResultProtos.UrlEntry value) {
      if (value == null) {
        throw new NullPointerException();
      }
      hasMoreTheatersLink = true;
      moreTheatersLink_ = value;
      return this;
    }

    private int cachedSize = -1;
    public int getCachedSize() {
      if (cachedSize < 0) {
        getSerializedSize();
      }
      return cachedSize;
    }

    /**
     * Writes in field-number order (1, 2, 3, 5, 6), not in declaration order, so the more-theaters
     * link precedes the theater entries in the output.
     */
    public void writeTo(CodedOutputStreamMicro output) throws java.io.IOException {
      if (hasMovieLocationMessage()) { output.writeString(1, getMovieLocationMessage()); }
      for (com.google.wireless.android.uhura.proto.structured.ShowtimeResultProtos.MovieEntry element : getMovieEntryList()) {
        output.writeMessage(2, element);
      }
      if (hasMoreMoviesLink()) { output.writeMessage(3, getMoreMoviesLink()); }
      if (hasMoreTheatersLink()) { output.writeMessage(5, getMoreTheatersLink()); }
      for (com.google.wireless.android.uhura.proto.structured.ShowtimeResultProtos.TheaterEntry element : getTheaterEntryList()) {
        output.writeMessage(6, element);
      }
    }

    /**
     * Each child's encoded size enters the total through computeMessageSize, so one call covers
     * the movies, the theaters with their nested showtimes and map links, and both links.
     */
    public int getSerializedSize() {
      int size = 0;
      if (hasMovieLocationMessage()) {
        size += CodedOutputStreamMicro.computeStringSize(1, getMovieLocationMessage());
      }
      for (com.google.wireless.android.uhura.proto.structured.ShowtimeResultProtos.MovieEntry element : getMovieEntryList()) {
        size += CodedOutputStreamMicro.computeMessageSize(2, element);
      }
      if (hasMoreMoviesLink()) {
        size += CodedOutputStreamMicro.computeMessageSize(3, getMoreMoviesLink());
      }
      if (hasMoreTheatersLink()) {
        size += CodedOutputStreamMicro.computeMessageSize(5, getMoreTheatersLink());
      }
      for (com.google.wireless.android.uhura.proto.structured.ShowtimeResultProtos.TheaterEntry element : getTheaterEntryList()) {
        size += CodedOutputStreamMicro.computeMessageSize(6, element);
      }
      cachedSize = size;
      return size;
    }

    /**
     * Movie and theater records (tags 18 and 50) append in arrival order. The two link fields
     * (tags 26 and 42) keep only the last occurrence, since each new UrlEntry replaces the stored
     * one.
     */
    public ShowtimeResult mergeFrom(CodedInputStreamMicro input) throws java.io.IOException {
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
            setMovieLocationMessage(input.readString());
            break;
          }
          case 18: {
            com.google.wireless.android.uhura.proto.structured.ShowtimeResultProtos.MovieEntry value = new com.google.wireless.android.uhura.proto.structured.ShowtimeResultProtos.MovieEntry();
            input.readMessage(value);
            addMovieEntry(value);
            break;
          }
          case 26: {
            com.google.wireless.android.uhura.proto.structured.ShowtimeResultProtos.UrlEntry value = new com.google.wireless.android.uhura.proto.structured.ShowtimeResultProtos.UrlEntry();
            input.readMessage(value);
            setMoreMoviesLink(value);
            break;
          }
          // Tag 42 is field 5 (5 << 3 | 2). No case handles field 4, so its tags fall to the
          // default branch.
          case 42: {
            com.google.wireless.android.uhura.proto.structured.ShowtimeResultProtos.UrlEntry value = new com.google.wireless.android.uhura.proto.structured.ShowtimeResultProtos.UrlEntry();
            input.readMessage(value);
            setMoreTheatersLink(value);
            break;
          }
          case 50: {
            com.google.wireless.android.uhura.proto.structured.ShowtimeResultProtos.TheaterEntry value = new com.google.wireless.android.uhura.proto.structured.ShowtimeResultProtos.TheaterEntry();
            input.readMessage(value);
            addTheaterEntry(value);
            break;
          }
        }
      }
    }
  }

}
