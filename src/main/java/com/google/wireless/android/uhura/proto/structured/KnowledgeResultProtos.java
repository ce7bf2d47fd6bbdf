/*
 * Protocol buffer message classes on the micro runtime describe knowledge results: a list of
 * compact cards, and a full result carrying text, an attribution, facts, rosters and several lists
 * of refinement items. Each class keeps a value plus a presence flag per singular field and a list
 * per repeated field, filled by setters and add methods. writeTo emits only present fields in
 * ascending field-number order. getSerializedSize sums the same fields and caches the total.
 * mergeFrom reads tags until end of input, routing known tags to the setters or add methods and
 * any other tag to parseUnknownField.
 */
package com.google.wireless.android.uhura.proto.structured;

import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.MessageMicro;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds no state of its own; it only scopes the nested message classes under one outer name, and
 * each nested class is static, so it can be built without an outer instance.
 */
public final class KnowledgeResultProtos {
  /**
   * Wraps a single repeated field of MiniKnowledgeCard messages under field number 1; it has no
   * singular fields, so an instance with no cards serializes to zero bytes.
   */
  public static final class MiniKnowledgeResult extends MessageMicro {
    
    // repeated MiniKnowledgeCard mini_card = 1;
    private List<MiniKnowledgeCard> miniCard_ = Collections.emptyList();
    /**
     * Returns the live backing list rather than a copy. Until the first addMiniCard it is the
     * shared immutable empty list, so callers must add through addMiniCard, not through the
     * returned list.
     */
    public List<MiniKnowledgeCard> getMiniCardList() {
      return miniCard_;
    }
    
    /**
     * Rejects null before touching the list so a later writeTo never meets a null element; returns
     * this so calls can be chained.
     */
    public MiniKnowledgeResult addMiniCard(MiniKnowledgeCard value) {
      if (value == null) {
        throw new NullPointerException();
      }
      // The field starts as the immutable Collections.emptyList(), which throws on add, so the
      // first add swaps in a private ArrayList. An ArrayList that happens to be empty also matches
      // and is replaced, which loses nothing.
      if (miniCard_.isEmpty()) {
        miniCard_ = new ArrayList<MiniKnowledgeCard>();
      }
      miniCard_.add(value);
      return this;
    }
    
    /**
     * Writes each card as a length-delimited field 1 in list order, so readers see the cards in
     * the order they were added or parsed.
     */
    public final void writeTo(CodedOutputStreamMicro output) throws IOException {
      for (MiniKnowledgeCard element : getMiniCardList()) {
        output.writeMessage(1, element);
      }
    }
    
    /**
     * -1 means the size has never been computed; any computed size is zero or more, so the sign
     * alone tells the two states apart.
     */
    private int cachedSize = -1;
    /**
     * Computes the size only on first use and then returns the stored value. Setters and add
     * methods do not reset cachedSize, so after changing the message call getSerializedSize to
     * refresh it.
     */
    public int getCachedSize() {
      if (cachedSize < 0) {
        getSerializedSize();
      }
      return cachedSize;
    }
    
    /**
     * Always recomputes from the current cards and overwrites cachedSize. Each card adds its tag
     * byte, a length prefix and its own serialized size; for example a card whose body is 20 bytes
     * costs 1 + 1 + 20 = 22 bytes.
     */
    public int getSerializedSize() {
      int size = 0;
      for (MiniKnowledgeCard element : getMiniCardList()) {
        size += CodedOutputStreamMicro.computeMessageSize(1, element);
      }
      cachedSize = size;
      return size;
    }
    
    /**
     * Merges into the existing instance rather than clearing it, so cards already present stay and
     * parsed cards are appended after them. Loops until end of input or until parseUnknownField
     * declines a tag.
     */
    public MiniKnowledgeResult mergeFrom(
        CodedInputStreamMicro input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          // readTag yields 0 at end of input, which ends this message.
          case 0:
            return this;
          // Unknown tags are skipped by parseUnknownField; a false result ends parsing of this
          // message. Java switch matching does not depend on where default is placed, so the
          // explicit cases below are still matched first.
          default: {
            if (!parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1 shifted left three bits with wire type 2 (length-delimited): (1 <<
          // 3) | 2 = 10. A fresh card is filled from the nested bytes and appended.
          case 10: {
            MiniKnowledgeCard value = new MiniKnowledgeCard();
            input.readMessage(value);
            addMiniCard(value);
            break;
          }
        }
      }
    }
  }
  
  /**
   * Six optional string fields, numbered 1 to 6, each tracked by a presence flag so an explicitly
   * set empty string is still written while an unset one is not.
   */
  public static final class MiniKnowledgeCard extends MessageMicro {
    
    // string entity_id = 1;
    private boolean hasEntityId;
    /**
     * Defaults to the empty string so getEntityId returns "" for an unset field; hasEntityId is
     * what tells unset apart from set-to-empty.
     */
    private String entityId_ = "";
    public boolean hasEntityId() { return hasEntityId; }
    public String getEntityId() { return entityId_; }
    /**
     * Marks the field present whatever the value, so writeTo emits it from then on; no method here
     * clears the flag again.
     */
    public MiniKnowledgeCard setEntityId(String value) {
      hasEntityId = true;
      entityId_ = value;
      return this;
    }
    
    // string query = 2;
    private boolean hasQuery;
    private String query_ = "";
    public boolean hasQuery() { return hasQuery; }
    public String getQuery() { return query_; }
    public MiniKnowledgeCard setQuery(String value) {
      hasQuery = true;
      query_ = value;
      return this;
    }
    
    // string target_url = 3;
    private boolean hasTargetUrl;
    private String targetUrl_ = "";
    public boolean hasTargetUrl() { return hasTargetUrl; }
    public String getTargetUrl() { return targetUrl_; }
    public MiniKnowledgeCard setTargetUrl(String value) {
      hasTargetUrl = true;
      targetUrl_ = value;
      return this;
    }
    
    // string title = 4;
    private boolean hasTitle;
    private String title_ = "";
    public boolean hasTitle() { return hasTitle; }
    public String getTitle() { return title_; }
    public MiniKnowledgeCard setTitle(String value) {
      hasTitle = true;
      title_ = value;
      return this;
    }
    
    // string subtitle = 5;
    private boolean hasSubtitle;
    private String subtitle_ = "";
    public boolean hasSubtitle() { return hasSubtitle; }
    public String getSubtitle() { return subtitle_; }
    public MiniKnowledgeCard setSubtitle(String value) {
      hasSubtitle = true;
      subtitle_ = value;
      return this;
    }
    
    // string thumbnail_url = 6;
    private boolean hasThumbnailUrl;
    private String thumbnailUrl_ = "";
    public boolean hasThumbnailUrl() { return hasThumbnailUrl; }
    public String getThumbnailUrl() { return thumbnailUrl_; }
    public MiniKnowledgeCard setThumbnailUrl(String value) {
      hasThumbnailUrl = true;
      thumbnailUrl_ = value;
      return this;
    }
    
    /**
     * Emits only fields whose flag is set, in field-number order 1 to 6; getSerializedSize checks
     * the same flags so the cached size matches the bytes written.
     */
    public final void writeTo(CodedOutputStreamMicro output) throws IOException {
      if (hasEntityId()) {
        output.writeString(1, getEntityId());
      }
      if (hasQuery()) {
        output.writeString(2, getQuery());
      }
      if (hasTargetUrl()) {
        output.writeString(3, getTargetUrl());
      }
      if (hasTitle()) {
        output.writeString(4, getTitle());
      }
      if (hasSubtitle()) {
        output.writeString(5, getSubtitle());
      }
      if (hasThumbnailUrl()) {
        output.writeString(6, getThumbnailUrl());
      }
    }
    
    private int cachedSize = -1;
    /**
     * Lazy like the other getCachedSize methods: a card is sized once and the value is reused
     * until getSerializedSize runs again.
     */
    public int getCachedSize() {
      if (cachedSize < 0) {
        getSerializedSize();
      }
      return cachedSize;
    }
    
    /**
     * Each present string costs a tag byte, a length varint and its UTF-8 bytes; for example a
     * title of "Paris" adds 1 + 1 + 5 = 7 bytes, and an untouched card sizes to 0.
     */
    public int getSerializedSize() {
      int size = 0;
      if (hasEntityId()) {
        size += CodedOutputStreamMicro.computeStringSize(1, getEntityId());
      }
      if (hasQuery()) {
        size += CodedOutputStreamMicro.computeStringSize(2, getQuery());
      }
      if (hasTargetUrl()) {
        size += CodedOutputStreamMicro.computeStringSize(3, getTargetUrl());
      }
      if (hasTitle()) {
        size += CodedOutputStreamMicro.computeStringSize(4, getTitle());
      }
      if (hasSubtitle()) {
        size += CodedOutputStreamMicro.computeStringSize(5, getSubtitle());
      }
      if (hasThumbnailUrl()) {
        size += CodedOutputStreamMicro.computeStringSize(6, getThumbnailUrl());
      }
      cachedSize = size;
      return size;
    }
    
    /**
     * A repeated occurrence of the same field overwrites the earlier one, since each case calls
     * the setter; fields absent from the input keep their current values and flags.
     */
    public MiniKnowledgeCard mergeFrom(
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
          // String tags follow (field << 3) | 2: fields 1 through 6 give 10, 18, 26, 34, 42 and
          // 50.
          case 10: {
            setEntityId(input.readString());
            break;
          }
          case 18: {
            setQuery(input.readString());
            break;
          }
          case 26: {
            setTargetUrl(input.readString());
            break;
          }
          case 34: {
            setTitle(input.readString());
            break;
          }
          case 42: {
            setSubtitle(input.readString());
            break;
          }
          case 50: {
            setThumbnailUrl(input.readString());
            break;
          }
        }
      }
    }
  }
  
  /**
   * The full result: five optional strings, one optional nested Attribution, and six repeated
   * lists of Fact, Roster and Refinements messages. Field numbers are not in declaration order
   * (subtitle is 7, description is 2); writeTo, getSerializedSize and mergeFrom all key off the
   * numbers, not the layout.
   */
  public static final class KnowledgeResult extends MessageMicro {
    
    // string title = 1;
    private boolean hasTitle;
    private String title_ = "";
    public boolean hasTitle() { return hasTitle; }
    public String getTitle() { return title_; }
    /**
     * Title is field 1 here, while MiniKnowledgeCard keeps its title at field 4; field numbers are
     * local to each message.
     */
    public KnowledgeResult setTitle(String value) {
      hasTitle = true;
      title_ = value;
      return this;
    }
    
    // string subtitle = 7;
    private boolean hasSubtitle;
    private String subtitle_ = "";
    public boolean hasSubtitle() { return hasSubtitle; }
    public String getSubtitle() { return subtitle_; }
    public KnowledgeResult setSubtitle(String value) {
      hasSubtitle = true;
      subtitle_ = value;
      return this;
    }
    
    // string entity_title = 8;
    private boolean hasEntityTitle;
    private String entityTitle_ = "";
    public boolean hasEntityTitle() { return hasEntityTitle; }
    public String getEntityTitle() { return entityTitle_; }
    public KnowledgeResult setEntityTitle(String value) {
      hasEntityTitle = true;
      entityTitle_ = value;
      return this;
    }
    
    // string tab_title = 9;
    private boolean hasTabTitle;
    private String tabTitle_ = "";
    public boolean hasTabTitle() { return hasTabTitle; }
    public String getTabTitle() { return tabTitle_; }
    public KnowledgeResult setTabTitle(String value) {
      hasTabTitle = true;
      tabTitle_ = value;
      return this;
    }
    
    // string description = 2;
    private boolean hasDescription;
    private String description_ = "";
    public boolean hasDescription() { return hasDescription; }
    public String getDescription() { return description_; }
    public KnowledgeResult setDescription(String value) {
      hasDescription = true;
      description_ = value;
      return this;
    }
    
    // Attribution description_attribution = 3;
    private boolean hasDescriptionAttribution;
    /**
     * Null while unset; check hasDescriptionAttribution before using the getter, since it returns
     * null until a value is set or parsed.
     */
    private AttributionProtos.Attribution descriptionAttribution_ = null;
    public boolean hasDescriptionAttribution() { return hasDescriptionAttribution; }
    public AttributionProtos.Attribution getDescriptionAttribution() { return descriptionAttribution_; }
    /**
     * Rejecting null keeps the invariant that the presence flag implies a non-null message for
     * writeTo and getSerializedSize.
     */
    public KnowledgeResult setDescriptionAttribution(AttributionProtos.Attribution value) {
      if (value == null) {
        throw new NullPointerException();
      }
      hasDescriptionAttribution = true;
      descriptionAttribution_ = value;
      return this;
    }
    
    // repeated Fact fact = 4;
    private List<Fact> fact_ = Collections.emptyList();
    /**
     * Live list, immutable and empty until the first addFact; the same holds for every repeated
     * getter in this class.
     */
    public List<Fact> getFactList() {
      return fact_;
    }
    
    /**
     * Same pattern as the other add methods: null is refused, the shared empty list is swapped for
     * an ArrayList on first use, and this is returned for chaining.
     */
    public KnowledgeResult addFact(Fact value) {
      if (value == null) {
        throw new NullPointerException();
      }
      if (fact_.isEmpty()) {
        fact_ = new ArrayList<Fact>();
      }
      fact_.add(value);
      return this;
    }
    
    // repeated Refinements also_search = 5;
    private List<Refinements> alsoSearch_ = Collections.emptyList();
    public List<Refinements> getAlsoSearchList() {
      return alsoSearch_;
    }
    
    /**
     * Appends to field 5; points_of_interest, cast and structures hold the same Refinements type
     * but in separate lists under field numbers 10, 11 and 12, so each must go through its own add
     * method.
     */
    public KnowledgeResult addAlsoSearch(Refinements value) {
      if (value == null) {
        throw new NullPointerException();
      }
      if (alsoSearch_.isEmpty()) {
        alsoSearch_ = new ArrayList<Refinements>();
      }
      alsoSearch_.add(value);
      return this;
    }
    
    // repeated Refinements points_of_interest = 10;
    private List<Refinements> pointsOfInterest_ = Collections.emptyList();
    public List<Refinements> getPointsOfInterestList() {
      return pointsOfInterest_;
    }
    
    public KnowledgeResult addPointsOfInterest(Refinements value) {
      if (value == null) {
        throw new NullPointerException();
      }
      if (pointsOfInterest_.isEmpty()) {
        pointsOfInterest_ = new ArrayList<Refinements>();
      }
      pointsOfInterest_.add(value);
      return this;
    }
    
    // repeated Roster roster = 6;
    private List<Roster> roster_ = Collections.emptyList();
    public List<Roster> getRosterList() {
      return roster_;
    }
    
    /**
     * Appends a Roster to field 6, the only repeated field of that type.
     */
    public KnowledgeResult addRoster(Roster value) {
      if (value == null) {
        throw new NullPointerException();
      }
      if (roster_.isEmpty()) {
        roster_ = new ArrayList<Roster>();
      }
      roster_.add(value);
      return this;
    }
    
    // repeated Refinements cast = 11;
    private List<Refinements> cast_ = Collections.emptyList();
    public List<Refinements> getCastList() {
      return cast_;
    }
    
    public KnowledgeResult addCast(Refinements value) {
      if (value == null) {
        throw new NullPointerException();
      }
      if (cast_.isEmpty()) {
        cast_ = new ArrayList<Refinements>();
      }
      cast_.add(value);
      return this;
    }
    
    // repeated Refinements structures = 12;
    private List<Refinements> structures_ = Collections.emptyList();
    public List<Refinements> getStructuresList() {
      return structures_;
    }
    
    public KnowledgeResult addStructures(Refinements value) {
      if (value == null) {
        throw new NullPointerException();
      }
      if (structures_.isEmpty()) {
        structures_ = new ArrayList<Refinements>();
      }
      structures_.add(value);
      return this;
    }
    
    /**
     * Writes in ascending field number, 1 through 12, interleaving singular and repeated fields
     * rather than following declaration order; each repeated list writes one length-delimited
     * entry per element.
     */
    public final void writeTo(CodedOutputStreamMicro output) throws IOException {
      if (hasTitle()) {
        output.writeString(1, getTitle());
      }
      if (hasDescription()) {
        output.writeString(2, getDescription());
      }
      // The attribution is written as a nested message only when set, so the null default is never
      // passed to writeMessage.
      if (hasDescriptionAttribution()) {
        output.writeMessage(3, getDescriptionAttribution());
      }
      for (Fact element : getFactList()) {
        output.writeMessage(4, element);
      }
      for (Refinements element : getAlsoSearchList()) {
        output.writeMessage(5, element);
      }
      for (Roster element : getRosterList()) {
        output.writeMessage(6, element);
      }
      if (hasSubtitle()) {
        output.writeString(7, getSubtitle());
      }
      if (hasEntityTitle()) {
        output.writeString(8, getEntityTitle());
      }
      if (hasTabTitle()) {
        output.writeString(9, getTabTitle());
      }
      for (Refinements element : getPointsOfInterestList()) {
        output.writeMessage(10, element);
      }
      for (Refinements element : getCastList()) {
        output.writeMessage(11, element);
      }
      for (Refinements element : getStructuresList()) {
        output.writeMessage(12, element);
      }
    }
    
    /**
     * Same -1 sentinel as the other classes; it covers only this message, while the Fact, Roster
     * and Refinements instances keep their own cachedSize.
     */
    private int cachedSize = -1;
    public int getCachedSize() {
      if (cachedSize < 0) {
        getSerializedSize();
      }
      return cachedSize;
    }
    
    /**
     * Must test the same flags and lists as writeTo, field for field, or the cached size will
     * disagree with the bytes written. For example, a result with only the title "Rome" and one
     * Fact whose body is 10 bytes sizes to (1 + 1 + 4) + (1 + 1 + 10) = 18.
     */
    public int getSerializedSize() {
      int size = 0;
      if (hasTitle()) {
        size += CodedOutputStreamMicro.computeStringSize(1, getTitle());
      }
      if (hasDescription()) {
        size += CodedOutputStreamMicro.computeStringSize(2, getDescription());
      }
      if (hasDescriptionAttribution()) {
        size += CodedOutputStreamMicro.computeMessageSize(3, getDescriptionAttribution());
      }
      for (Fact element : getFactList()) {
        size += CodedOutputStreamMicro.computeMessageSize(4, element);
      }
      for (Refinements element : getAlsoSearchList()) {
        size += CodedOutputStreamMicro.computeMessageSize(5, element);
      }
      for (Roster element : getRosterList()) {
        size += CodedOutputStreamMicro.computeMessageSize(6, element);
      }
      if (hasSubtitle()) {
        size += CodedOutputStreamMicro.computeStringSize(7, getSubtitle());
      }
      if (hasEntityTitle()) {
        size += CodedOutputStreamMicro.computeStringSize(8, getEntityTitle());
      }
      if (hasTabTitle()) {
        size += CodedOutputStreamMicro.computeStringSize(9, getTabTitle());
      }
      for (Refinements element : getPointsOfInterestList()) {
        size += CodedOutputStreamMicro.computeMessageSize(10, element);
      }
      for (Refinements element : getCastList()) {
        size += CodedOutputStreamMicro.computeMessageSize(11, element);
      }
      for (Refinements element : getStructuresList()) {
        size += CodedOutputStreamMicro.computeMessageSize(12, element);
      }
      cachedSize = size;
      return size;
    }
    
    /**
     * Singular strings and the attribution take the last value seen; each repeated field appends
     * one new element per occurrence of its tag, after any elements already present.
     */
    public KnowledgeResult mergeFrom(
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
            setDescription(input.readString());
            break;
          }
          // Each occurrence builds a new Attribution and replaces the previous one instead of
          // merging into it.
          case 26: {
            AttributionProtos.Attribution value = new AttributionProtos.Attribution();
            input.readMessage(value);
            setDescriptionAttribution(value);
            break;
          }
          // Tags for fields 4, 5 and 6 are 34, 42 and 50; each reads a fresh nested message and
          // appends it to its list.
          case 34: {
            Fact value = new Fact();
            input.readMessage(value);
            addFact(value);
            break;
          }
          case 42: {
            Refinements value = new Refinements();
            input.readMessage(value);
            addAlsoSearch(value);
            break;
          }
          case 50: {
            Roster value = new Roster();
            input.readMessage(value);
            addRoster(value);
            break;
          }
          // Tags 58, 66 and 74 are strings for fields 7, 8 and 9: (7 << 3) | 2 = 58.
          case 58: {
            setSubtitle(input.readString());
            break;
          }
          case 66: {
            setEntityTitle(input.readString());
            break;
          }
          case 74: {
            setTabTitle(input.readString());
            break;
          }
          // Tags 82, 90 and 98 are fields 10, 11 and 12; all three hold Refinements, so only the
          // tag decides which list receives the element.
          case 82: {
            Refinements value = new Refinements();
            input.readMessage(value);
            addPointsOfInterest(value);
            break;
          }
          case 90: {
            Refinements value = new Refinements();
            input.readMessage(value);
            addCast(value);
            break;
          }
          case 98: {
            Refinements value = new Refinements();
            input.readMessage(value);
            addStructures(value);
            break;
          }
        }
      }
    }
  }
  
  /**
   * A roster entry with three optional strings; the number is kept as a string, so its text is
   * stored and written exactly as given.
   */
  public static final class Roster extends MessageMicro {
    
    // string player = 1;
    private boolean hasPlayer;
    private String player_ = "";
    public boolean hasPlayer() { return hasPlayer; }
    public String getPlayer() { return player_; }
    public Roster setPlayer(String value) {
      hasPlayer = true;
      player_ = value;
      return this;
    }
    
    // string num = 2;
    private boolean hasNum;
    private String num_ = "";
    public boolean hasNum() { return hasNum; }
    public String getNum() { return num_; }
    public Roster setNum(String value) {
      hasNum = true;
      num_ = value;
      return this;
    }
    
    // string position = 3;
    private boolean hasPosition;
    private String position_ = "";
    public boolean hasPosition() { return hasPosition; }
    public String getPosition() { return position_; }
    public Roster setPosition(String value) {
      hasPosition = true;
      position_ = value;
      return this;
    }
    
    /**
     * Writes player, num and position as fields 1, 2 and 3, each only when its flag is set.
     */
    public final void writeTo(CodedOutputStreamMicro output) throws IOException {
      if (hasPlayer()) {
        output.writeString(1, getPlayer());
      }
      if (hasNum()) {
        output.writeString(2, getNum());
      }
      if (hasPosition()) {
        output.writeString(3, getPosition());
      }
    }
    
    private int cachedSize = -1;
    public int getCachedSize() {
      if (cachedSize < 0) {
        getSerializedSize();
      }
      return cachedSize;
    }
    
    /**
     * Sums the same three fields writeTo emits; a roster with only the position "Forward" sizes to
     * 1 + 1 + 7 = 9.
     */
    public int getSerializedSize() {
      int size = 0;
      if (hasPlayer()) {
        size += CodedOutputStreamMicro.computeStringSize(1, getPlayer());
      }
      if (hasNum()) {
        size += CodedOutputStreamMicro.computeStringSize(2, getNum());
      }
      if (hasPosition()) {
        size += CodedOutputStreamMicro.computeStringSize(3, getPosition());
      }
      cachedSize = size;
      return size;
    }
    
    /**
     * Tags 10, 18 and 26 map to fields 1, 2 and 3; repeats overwrite, and unknown tags go to
     * parseUnknownField.
     */
    public Roster mergeFrom(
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
            setPlayer(input.readString());
            break;
          }
          case 18: {
            setNum(input.readString());
            break;
          }
          case 26: {
            setPosition(input.readString());
            break;
          }
        }
      }
    }
  }
  
  /**
   * A titled item with an optional image (URL, width, height) and a target URL; the only class
   * here with integer fields.
   */
  public static final class Refinements extends MessageMicro {
    
    // string title = 1;
    private boolean hasTitle;
    private String title_ = "";
    public boolean hasTitle() { return hasTitle; }
    public String getTitle() { return title_; }
    public Refinements setTitle(String value) {
      hasTitle = true;
      title_ = value;
      return this;
    }
    
    // string description = 2;
    private boolean hasDescription;
    private String description_ = "";
    public boolean hasDescription() { return hasDescription; }
    public String getDescription() { return description_; }
    public Refinements setDescription(String value) {
      hasDescription = true;
      description_ = value;
      return this;
    }
    
    // string image_url = 3;
    private boolean hasImageUrl;
    private String imageUrl_ = "";
    public boolean hasImageUrl() { return hasImageUrl; }
    public String getImageUrl() { return imageUrl_; }
    public Refinements setImageUrl(String value) {
      hasImageUrl = true;
      imageUrl_ = value;
      return this;
    }
    
    // int32 image_width = 4;
    private boolean hasImageWidth;
    /**
     * Width and height default to 0; the presence flag, not the value, decides whether they are
     * written, so an explicit 0 is still sent.
     */
    private int imageWidth_ = 0;
    public boolean hasImageWidth() { return hasImageWidth; }
    public int getImageWidth() { return imageWidth_; }
    public Refinements setImageWidth(int value) {
      hasImageWidth = true;
      imageWidth_ = value;
      return this;
    }
    
    // int32 image_height = 5;
    private boolean hasImageHeight;
    private int imageHeight_ = 0;
    public boolean hasImageHeight() { return hasImageHeight; }
    public int getImageHeight() { return imageHeight_; }
    public Refinements setImageHeight(int value) {
      hasImageHeight = true;
      imageHeight_ = value;
      return this;
    }
    
    // string target_url = 6;
    private boolean hasTargetUrl;
    private String targetUrl_ = "";
    public boolean hasTargetUrl() { return hasTargetUrl; }
    public String getTargetUrl() { return targetUrl_; }
    public Refinements setTargetUrl(String value) {
      hasTargetUrl = true;
      targetUrl_ = value;
      return this;
    }
    
    public final void writeTo(CodedOutputStreamMicro output) throws IOException {
      if (hasTitle()) {
        output.writeString(1, getTitle());
      }
      if (hasDescription()) {
        output.writeString(2, getDescription());
      }
      if (hasImageUrl()) {
        output.writeString(3, getImageUrl());
      }
      // int32 values go out as varints with wire type 0, not length-delimited like the strings.
      if (hasImageWidth()) {
        output.writeInt32(4, getImageWidth());
      }
      if (hasImageHeight()) {
        output.writeInt32(5, getImageHeight());
      }
      if (hasTargetUrl()) {
        output.writeString(6, getTargetUrl());
      }
    }
    
    private int cachedSize = -1;
    public int getCachedSize() {
      if (cachedSize < 0) {
        getSerializedSize();
      }
      return cachedSize;
    }
    
    public int getSerializedSize() {
      int size = 0;
      if (hasTitle()) {
        size += CodedOutputStreamMicro.computeStringSize(1, getTitle());
      }
      if (hasDescription()) {
        size += CodedOutputStreamMicro.computeStringSize(2, getDescription());
      }
      if (hasImageUrl()) {
        size += CodedOutputStreamMicro.computeStringSize(3, getImageUrl());
      }
      // computeInt32Size counts the tag byte plus the varint: a width of 300 takes 1 + 2 = 3
      // bytes. Under protobuf encoding a negative int32 is sign-extended to 64 bits and costs 10
      // varint bytes.
      if (hasImageWidth()) {
        size += CodedOutputStreamMicro.computeInt32Size(4, getImageWidth());
      }
      if (hasImageHeight()) {
        size += CodedOutputStreamMicro.computeInt32Size(5, getImageHeight());
      }
      if (hasTargetUrl()) {
        size += CodedOutputStreamMicro.computeStringSize(6, getTargetUrl());
      }
      cachedSize = size;
      return size;
    }
    
    public Refinements mergeFrom(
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
            setDescription(input.readString());
            break;
          }
          case 26: {
            setImageUrl(input.readString());
            break;
          }
          // Fields 4 and 5 are varints, so their tags use wire type 0: (4 << 3) | 0 = 32 and (5 <<
          // 3) | 0 = 40. Field 6 is again length-delimited: (6 << 3) | 2 = 50.
          case 32: {
            setImageWidth(input.readInt32());
            break;
          }
          case 40: {
            setImageHeight(input.readInt32());
            break;
          }
          case 50: {
            setTargetUrl(input.readString());
            break;
          }
        }
      }
    }
  }
  
  /**
   * A label and value pair, fields 1 and 2, both optional strings with presence flags.
   */
  public static final class Fact extends MessageMicro {
    
    // string label = 1;
    private boolean hasLabel;
    private String label_ = "";
    public boolean hasLabel() { return hasLabel; }
    public String getLabel() { return label_; }
    public Fact setLabel(String value) {
      hasLabel = true;
      label_ = value;
      return this;
    }
    
    // string value = 2;
    private boolean hasValue;
    private String value_ = "";
    public boolean hasValue() { return hasValue; }
    public String getValue() { return value_; }
    public Fact setValue(String value) {
      hasValue = true;
      value_ = value;
      return this;
    }
    
    /**
     * Writes label, then value, each only when its flag is set.
     */
    public final void writeTo(CodedOutputStreamMicro output) throws IOException {
      if (hasLabel()) {
        output.writeString(1, getLabel());
      }
      if (hasValue()) {
        output.writeString(2, getValue());
      }
    }
    
    private int cachedSize = -1;
    public int getCachedSize() {
      if (cachedSize < 0) {
        getSerializedSize();
      }
      return cachedSize;
    }
    
    /**
     * A fact with label "Height" and value "2 m" sizes to (1 + 1 + 6) + (1 + 1 + 3) = 13 bytes.
     */
    public int getSerializedSize() {
      int size = 0;
      if (hasLabel()) {
        size += CodedOutputStreamMicro.computeStringSize(1, getLabel());
      }
      if (hasValue()) {
        size += CodedOutputStreamMicro.computeStringSize(2, getValue());
      }
      cachedSize = size;
      return size;
    }
    
    /**
     * Tag 10 sets the label and tag 18 sets the value; a later occurrence replaces an earlier one.
     */
    public Fact mergeFrom(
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
            setLabel(input.readString());
            break;
          }
          case 18: {
            setValue(input.readString());
            break;
          }
        }
      }
    }
  }
  
}
