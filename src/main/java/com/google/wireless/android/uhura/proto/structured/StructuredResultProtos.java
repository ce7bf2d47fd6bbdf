/*
 * Holds one structured answer as a protobuf-micro message, StructuredResult, and converts it to
 * and from the protobuf wire format. Callers fill it through chained setters and add methods. Each
 * singular field pairs a value with a has flag, and each repeated field is a list that starts as a
 * shared empty list. writeTo and getSerializedSize walk the same fields in the same order, and
 * getSerializedSize also stores the total in cachedSize, which getCachedSize returns. mergeFrom
 * reads tag after tag and routes each decoded value back through the same setters and add methods,
 * so parsed and hand-built messages end up in the same state.
 */
package com.google.wireless.android.uhura.proto.structured;

import com.google.majel.proto.ActionV2Protos;
import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.MessageMicro;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves only as a container for the nested message class and holds no state of its own.
 */
public final class StructuredResultProtos {

  /**
   * Covers field numbers 1 to 26. Confidence is a float, webSearchType is a string, and every
   * other field is a nested message. Of these, actionV2, imageResult, latlngResult, urlResult and
   * videoResult are repeated and the rest are singular. Instances are mutable and nothing here
   * synchronizes access, so one thread at a time should build, write or merge a given message.
   */
  public static final class StructuredResult extends MessageMicro {
    /**
     * Presence flags, one per singular field. Only the matching setter turns a flag on, and no
     * method here turns one off, so once set a field stays present and writeTo writes it.
     */
    private boolean hasAppbarResult;
    private boolean hasCalculatorResult;
    private boolean hasConfidence;
    private boolean hasCurrencyResult;
    private boolean hasDictionaryResult;
    private boolean hasFinanceResult;
    private boolean hasFlightResult;
    private boolean hasKnowledgeResult;
    private boolean hasLocalBusinessesResult;
    private boolean hasLocalReviewsResult;
    private boolean hasMiniKnowledgeResult;
    private boolean hasPublicDataResult;
    private boolean hasRelatedSearchesResult;
    private boolean hasRouteResult;
    private boolean hasShowtimeResult;
    private boolean hasSnippetsResult;
    private boolean hasSportsResult;
    private boolean hasTextResult;
    private boolean hasTranslationResult;
    private boolean hasWeatherResult;
    private boolean hasWebSearchType;
    /**
     * These defaults are what the getters return while the matching has flag is false. writeTo
     * looks at the flag, not the value, so a default is written only after its setter has been
     * called.
     */
    private float confidence_ = 0F;
    /**
     * Repeated fields start as Collections.emptyList(), which is immutable and shared, so no list
     * is allocated until the first add. Adding to the list returned by a getter before that first
     * add throws UnsupportedOperationException.
     */
    private List<ActionV2Protos.ActionV2> actionV2_ = Collections.emptyList();
    private String webSearchType_ = "";
    /**
     * Singular message fields stay null until set, so getAppbarResult and the other message
     * getters return null whenever the matching has method returns false.
     */
    private AppbarResultProtos.AppbarResult appbarResult_ = null;
    private CalculatorResultProtos.CalculatorResult calculatorResult_ = null;
    private CurrencyResultProtos.CurrencyResult currencyResult_ = null;
    private DictionaryResultProtos.DictionaryResult dictionaryResult_ = null;
    private FinanceResultProtos.FinanceResult financeResult_ = null;
    private FlightResultProtos.FlightResult flightResult_ = null;
    private List<ImageResultProtos.ImageResult> imageResult_ = Collections.emptyList();
    private KnowledgeResultProtos.KnowledgeResult knowledgeResult_ = null;
    private List<LatLngResultProtos.LatLngResult> latlngResult_ = Collections.emptyList();
    private LocalResultProtos.LocalBusinessesResult localBusinessesResult_ = null;
    private LocalResultProtos.LocalReviewsResult localReviewsResult_ = null;
    private KnowledgeResultProtos.MiniKnowledgeResult miniKnowledgeResult_ = null;
    private PublicDataResultProtos.PublicDataResult publicDataResult_ = null;
    private RelatedResultProtos.RelatedSearchesResult relatedSearchesResult_ = null;
    private RouteResultProtos.RouteResult routeResult_ = null;
    private ShowtimeResultProtos.ShowtimeResult showtimeResult_ = null;
    private SnippetResultProtos.SnippetsResult snippetsResult_ = null;
    private SportsResultProtos.SportsResult sportsResult_ = null;
    private TextResultProtos.TextResult textResult_ = null;
    private TranslationResultProtos.TranslationResult translationResult_ = null;
    private List<UrlResultProtos.UrlResult> urlResult_ = Collections.emptyList();
    private List<VideoResultProtos.VideoResult> videoResult_ = Collections.emptyList();
    private WeatherResultProtos.WeatherResult weatherResult_ = null;
    /**
     * Byte size computed by the last getSerializedSize call, or -1 before any call. The setters
     * and add methods leave it untouched, so after a change it still describes the message as it
     * was when last measured.
     */
    private int cachedSize = -1;

    /**
     * Returns 0F when unset, so callers must check hasConfidence to tell an unset confidence from
     * a real value of 0.
     */
    public float getConfidence() {
      return confidence_;
    }

    public boolean hasConfidence() {
      return hasConfidence;
    }

    /**
     * Records any float, including 0F and NaN, and marks it present. A later call simply
     * overwrites the value, which is why a tag 13 repeated in mergeFrom input ends with the last
     * value read.
     */
    public StructuredResult setConfidence(float value) {
      hasConfidence = true;
      confidence_ = value;
      return this;
    }

    public List<ActionV2Protos.ActionV2> getActionV2List() {
      return actionV2_;
    }

    /**
     * Null is rejected before the list is touched, so a failed call leaves actionV2_ unchanged.
     * Elements are kept in insertion order, which is also the order writeTo emits them.
     */
    public StructuredResult addActionV2(ActionV2Protos.ActionV2 value) {
      if (value == null) {
        throw new NullPointerException();
      }
      // An empty list here is either the shared immutable empty list or a list the caller cleared
      // through the getter, and swapping in a fresh ArrayList makes the add below work in both
      // cases. Example: the first addActionV2 replaces the empty list, and the second finds one
      // element and appends to that same ArrayList.
      if (actionV2_.isEmpty()) {
        actionV2_ = new ArrayList<ActionV2Protos.ActionV2>();
      }
      actionV2_.add(value);
      return this;
    }

    public String getWebSearchType() {
      return webSearchType_;
    }

    public boolean hasWebSearchType() {
      return hasWebSearchType;
    }

    /**
     * Stores the string and marks it present. writeTo emits it as field 3 even when it is empty,
     * because presence is tracked by the flag rather than by the content.
     */
    public StructuredResult setWebSearchType(String value) {
      hasWebSearchType = true;
      webSearchType_ = value;
      return this;
    }

    public boolean hasAppbarResult() {
      return hasAppbarResult;
    }

    public AppbarResultProtos.AppbarResult getAppbarResult() {
      return appbarResult_;
    }

    /**
     * Message setters throw NullPointerException on null before changing any state, so a has flag
     * is never true while its field is null; every singular message field below follows the same
     * pattern. The instance is stored by reference, so later edits to it show up when this message
     * is written.
     */
    public StructuredResult setAppbarResult(AppbarResultProtos.AppbarResult value) {
      if (value == null) {
        throw new NullPointerException();
      }
      hasAppbarResult = true;
      appbarResult_ = value;
      return this;
    }

    public boolean hasCalculatorResult() {
      return hasCalculatorResult;
    }

    public CalculatorResultProtos.CalculatorResult getCalculatorResult() {
      return calculatorResult_;
    }

    public StructuredResult setCalculatorResult(
        CalculatorResultProtos.CalculatorResult value) {
      if (value == null) {
        throw new NullPointerException();
      }
      hasCalculatorResult = true;
      calculatorResult_ = value;
      return this;
    }

    public boolean hasCurrencyResult() {
      return hasCurrencyResult;
    }

    public CurrencyResultProtos.CurrencyResult getCurrencyResult() {
      return currencyResult_;
    }

    public StructuredResult setCurrencyResult(
        CurrencyResultProtos.CurrencyResult value) {
      if (value == null) {
        throw new NullPointerException();
      }
      hasCurrencyResult = true;
      currencyResult_ = value;
      return this;
    }

    public boolean hasDictionaryResult() {
      return hasDictionaryResult;
    }

    public DictionaryResultProtos.DictionaryResult getDictionaryResult() {
      return dictionaryResult_;
    }

    public StructuredResult setDictionaryResult(
        DictionaryResultProtos.DictionaryResult value) {
      if (value == null) {
        throw new NullPointerException();
      }
      hasDictionaryResult = true;
      dictionaryResult_ = value;
      return this;
    }

    public boolean hasFinanceResult() {
      return hasFinanceResult;
    }

    public FinanceResultProtos.FinanceResult getFinanceResult() {
      return financeResult_;
    }

    public StructuredResult setFinanceResult(
        FinanceResultProtos.FinanceResult value) {
      if (value == null) {
        throw new NullPointerException();
      }
      hasFinanceResult = true;
      financeResult_ = value;
      return this;
    }

    public boolean hasFlightResult() {
      return hasFlightResult;
    }

    public FlightResultProtos.FlightResult getFlightResult() {
      return flightResult_;
    }

    public StructuredResult setFlightResult(FlightResultProtos.FlightResult value) {
      if (value == null) {
        throw new NullPointerException();
      }
      hasFlightResult = true;
      flightResult_ = value;
      return this;
    }

    public List<ImageResultProtos.ImageResult> getImageResultList() {
      return imageResult_;
    }

    /**
     * Uses the same lazy-list scheme as addActionV2; images are written as field 10 in the order
     * they were added.
     */
    public StructuredResult addImageResult(ImageResultProtos.ImageResult value) {
      if (value == null) {
        throw new NullPointerException();
      }
      if (imageResult_.isEmpty()) {
        imageResult_ = new ArrayList<ImageResultProtos.ImageResult>();
      }
      imageResult_.add(value);
      return this;
    }

    public boolean hasKnowledgeResult() {
      return hasKnowledgeResult;
    }

    public KnowledgeResultProtos.KnowledgeResult getKnowledgeResult() {
      return knowledgeResult_;
    }

    public StructuredResult setKnowledgeResult(
        KnowledgeResultProtos.KnowledgeResult value) {
      if (value == null) {
        throw new NullPointerException();
      }
      hasKnowledgeResult = true;
      knowledgeResult_ = value;
      return this;
    }

    public List<LatLngResultProtos.LatLngResult> getLatlngResultList() {
      return latlngResult_;
    }

    /**
     * latlngResult_ follows the same pattern and is written as field 12, one entry per element.
     */
    public StructuredResult addLatlngResult(LatLngResultProtos.LatLngResult value) {
      if (value == null) {
        throw new NullPointerException();
      }
      if (latlngResult_.isEmpty()) {
        latlngResult_ = new ArrayList<LatLngResultProtos.LatLngResult>();
      }
      latlngResult_.add(value);
      return this;
    }

    public boolean hasLocalBusinessesResult() {
      return hasLocalBusinessesResult;
    }

    public LocalResultProtos.LocalBusinessesResult getLocalBusinessesResult() {
      return localBusinessesResult_;
    }

    public StructuredResult setLocalBusinessesResult(
        LocalResultProtos.LocalBusinessesResult value) {
      if (value == null) {
        throw new NullPointerException();
      }
      hasLocalBusinessesResult = true;
      localBusinessesResult_ = value;
      return this;
    }

    public boolean hasLocalReviewsResult() {
      return hasLocalReviewsResult;
    }

    public LocalResultProtos.LocalReviewsResult getLocalReviewsResult() {
      return localReviewsResult_;
    }

    public StructuredResult setLocalReviewsResult(
        LocalResultProtos.LocalReviewsResult value) {
      if (value == null) {
        throw new NullPointerException();
      }
      hasLocalReviewsResult = true;
      localReviewsResult_ = value;
      return this;
    }

    public boolean hasMiniKnowledgeResult() {
      return hasMiniKnowledgeResult;
    }

    public KnowledgeResultProtos.MiniKnowledgeResult getMiniKnowledgeResult() {
      return miniKnowledgeResult_;
    }

    public StructuredResult setMiniKnowledgeResult(
        KnowledgeResultProtos.MiniKnowledgeResult value) {
      if (value == null) {
        throw new NullPointerException();
      }
      hasMiniKnowledgeResult = true;
      miniKnowledgeResult_ = value;
      return this;
    }

    public boolean hasPublicDataResult() {
      return hasPublicDataResult;
    }

    public PublicDataResultProtos.PublicDataResult getPublicDataResult() {
      return publicDataResult_;
    }

    public StructuredResult setPublicDataResult(
        PublicDataResultProtos.PublicDataResult value) {
      if (value == null) {
        throw new NullPointerException();
      }
      hasPublicDataResult = true;
      publicDataResult_ = value;
      return this;
    }

    public boolean hasRelatedSearchesResult() {
      return hasRelatedSearchesResult;
    }

    public RelatedResultProtos.RelatedSearchesResult getRelatedSearchesResult() {
      return relatedSearchesResult_;
    }

    public StructuredResult setRelatedSearchesResult(
        RelatedResultProtos.RelatedSearchesResult value) {
      if (value == null) {
        throw new NullPointerException();
      }
      hasRelatedSearchesResult = true;
      relatedSearchesResult_ = value;
      return this;
    }

    public boolean hasRouteResult() {
      return hasRouteResult;
    }

    public RouteResultProtos.RouteResult getRouteResult() {
      return routeResult_;
    }

    public StructuredResult setRouteResult(RouteResultProtos.RouteResult value) {
      if (value == null) {
        throw new NullPointerException();
      }
      hasRouteResult = true;
      routeResult_ = value;
      return this;
    }

    public boolean hasShowtimeResult() {
      return hasShowtimeResult;
    }

    public ShowtimeResultProtos.ShowtimeResult getShowtimeResult() {
      return showtimeResult_;
    }

    public StructuredResult setShowtimeResult(
        ShowtimeResultProtos.ShowtimeResult value) {
      if (value == null) {
        throw new NullPointerException();
      }
      hasShowtimeResult = true;
      showtimeResult_ = value;
      return this;
    }

    public boolean hasSnippetsResult() {
      return hasSnippetsResult;
    }

    public SnippetResultProtos.SnippetsResult getSnippetsResult() {
      return snippetsResult_;
    }

    public StructuredResult setSnippetsResult(
        SnippetResultProtos.SnippetsResult value) {
      if (value == null) {
        throw new NullPointerException();
      }
      hasSnippetsResult = true;
      snippetsResult_ = value;
      return this;
    }

    public boolean hasSportsResult() {
      return hasSportsResult;
    }

    public SportsResultProtos.SportsResult getSportsResult() {
      return sportsResult_;
    }

    public StructuredResult setSportsResult(SportsResultProtos.SportsResult value) {
      if (value == null) {
        throw new NullPointerException();
      }
      hasSportsResult = true;
      sportsResult_ = value;
      return this;
    }

    public boolean hasTextResult() {
      return hasTextResult;
    }

    public TextResultProtos.TextResult getTextResult() {
      return textResult_;
    }

    public StructuredResult setTextResult(TextResultProtos.TextResult value) {
      if (value == null) {
        throw new NullPointerException();
      }
      hasTextResult = true;
      textResult_ = value;
      return this;
    }

    public boolean hasTranslationResult() {
      return hasTranslationResult;
    }

    public TranslationResultProtos.TranslationResult getTranslationResult() {
      return translationResult_;
    }

    public StructuredResult setTranslationResult(
        TranslationResultProtos.TranslationResult value) {
      if (value == null) {
        throw new NullPointerException();
      }
      hasTranslationResult = true;
      translationResult_ = value;
      return this;
    }

    public List<UrlResultProtos.UrlResult> getUrlResultList() {
      return urlResult_;
    }

    /**
     * URL results become field 24 on the wire, one tagged entry per element, in insertion order.
     */
    public StructuredResult addUrlResult(UrlResultProtos.UrlResult value) {
      if (value == null) {
        throw new NullPointerException();
      }
      if (urlResult_.isEmpty()) {
        urlResult_ = new ArrayList<UrlResultProtos.UrlResult>();
      }
      urlResult_.add(value);
      return this;
    }

    public List<VideoResultProtos.VideoResult> getVideoResultList() {
      return videoResult_;
    }

    /**
     * Video results become field 25. As with the other repeated fields, no method here removes an
     * element; only the list returned by getVideoResultList can change once it is an ArrayList.
     */
    public StructuredResult addVideoResult(VideoResultProtos.VideoResult value) {
      if (value == null) {
        throw new NullPointerException();
      }
      if (videoResult_.isEmpty()) {
        videoResult_ = new ArrayList<VideoResultProtos.VideoResult>();
      }
      videoResult_.add(value);
      return this;
    }

    public boolean hasWeatherResult() {
      return hasWeatherResult;
    }

    public WeatherResultProtos.WeatherResult getWeatherResult() {
      return weatherResult_;
    }

    public StructuredResult setWeatherResult(
        WeatherResultProtos.WeatherResult value) {
      if (value == null) {
        throw new NullPointerException();
      }
      hasWeatherResult = true;
      weatherResult_ = value;
      return this;
    }

    /**
     * Emits fields in ascending field-number order, matching the case order in mergeFrom. Singular
     * fields are written only when their has flag is set, and repeated fields write one tagged
     * entry per element, so an untouched message writes zero bytes. Any field added here must also
     * be added to getSerializedSize with the same number, or the cached size will disagree with
     * the bytes written.
     */
    @Override
    public void writeTo(CodedOutputStreamMicro output) throws IOException {
      if (hasConfidence()) {
        output.writeFloat(1, getConfidence());
      }
      // Each element becomes its own length-delimited entry tagged with field 2; an empty list
      // writes nothing.
      for (ActionV2Protos.ActionV2 element : getActionV2List()) {
        output.writeMessage(2, element);
      }
      if (hasWebSearchType()) {
        output.writeString(3, getWebSearchType());
      }
      if (hasAppbarResult()) {
        output.writeMessage(4, getAppbarResult());
      }
      if (hasCalculatorResult()) {
        output.writeMessage(5, getCalculatorResult());
      }
      if (hasCurrencyResult()) {
        output.writeMessage(6, getCurrencyResult());
      }
      if (hasDictionaryResult()) {
        output.writeMessage(7, getDictionaryResult());
      }
      if (hasFinanceResult()) {
        output.writeMessage(8, getFinanceResult());
      }
      if (hasFlightResult()) {
        output.writeMessage(9, getFlightResult());
      }
      for (ImageResultProtos.ImageResult element : getImageResultList()) {
        output.writeMessage(10, element);
      }
      if (hasKnowledgeResult()) {
        output.writeMessage(11, getKnowledgeResult());
      }
      for (LatLngResultProtos.LatLngResult element : getLatlngResultList()) {
        output.writeMessage(12, element);
      }
      if (hasLocalBusinessesResult()) {
        output.writeMessage(13, getLocalBusinessesResult());
      }
      if (hasLocalReviewsResult()) {
        output.writeMessage(14, getLocalReviewsResult());
      }
      if (hasMiniKnowledgeResult()) {
        output.writeMessage(15, getMiniKnowledgeResult());
      }
      // From field 16 on, the tag (field number times eight plus wire type) exceeds 127, so each
      // tag takes two varint bytes. For example, field 16 gives 16 times 8 plus 2, which is 130.
      // getSerializedSize accounts for this through computeMessageSize.
      if (hasPublicDataResult()) {
        output.writeMessage(16, getPublicDataResult());
      }
      if (hasRelatedSearchesResult()) {
        output.writeMessage(17, getRelatedSearchesResult());
      }
      if (hasRouteResult()) {
        output.writeMessage(18, getRouteResult());
      }
      if (hasShowtimeResult()) {
        output.writeMessage(19, getShowtimeResult());
      }
      if (hasSnippetsResult()) {
        output.writeMessage(20, getSnippetsResult());
      }
      if (hasSportsResult()) {
        output.writeMessage(21, getSportsResult());
      }
      if (hasTextResult()) {
        output.writeMessage(22, getTextResult());
      }
      if (hasTranslationResult()) {
        output.writeMessage(23, getTranslationResult());
      }
      for (UrlResultProtos.UrlResult element : getUrlResultList()) {
        output.writeMessage(24, element);
      }
      for (VideoResultProtos.VideoResult element : getVideoResultList()) {
        output.writeMessage(25, element);
      }
      if (hasWeatherResult()) {
        output.writeMessage(26, getWeatherResult());
      }
    }

    /**
     * Returns the size stored by the last getSerializedSize call and computes it only when none is
     * stored yet. Repeated calls are therefore cheap, but a value measured before later setter
     * calls is returned unchanged.
     */
    @Override
    public int getCachedSize() {
      if (cachedSize < 0) {
        // getSerializedSize sets cachedSize.
        getSerializedSize();
      }
      return cachedSize;
    }

    /**
     * Mirrors writeTo field for field, asking CodedOutputStreamMicro for the encoded size of each
     * present value: tag bytes plus payload, and for messages a length prefix as well. Example:
     * with only confidence set, computeFloatSize(1, x) is one tag byte plus four float bytes, so
     * size is 5 and cachedSize becomes 5.
     */
    @Override
    public int getSerializedSize() {
      int size = 0;
      if (hasConfidence()) {
        size += CodedOutputStreamMicro.computeFloatSize(1, getConfidence());
      }
      for (ActionV2Protos.ActionV2 element : getActionV2List()) {
        size += CodedOutputStreamMicro.computeMessageSize(2, element);
      }
      // Example: a webSearchType of "abc" costs one tag byte, one length byte and three content
      // bytes, 5 in all.
      if (hasWebSearchType()) {
        size += CodedOutputStreamMicro.computeStringSize(3, getWebSearchType());
      }
      if (hasAppbarResult()) {
        size += CodedOutputStreamMicro.computeMessageSize(4, getAppbarResult());
      }
      if (hasCalculatorResult()) {
        size += CodedOutputStreamMicro.computeMessageSize(5, getCalculatorResult());
      }
      if (hasCurrencyResult()) {
        size += CodedOutputStreamMicro.computeMessageSize(6, getCurrencyResult());
      }
      if (hasDictionaryResult()) {
        size += CodedOutputStreamMicro.computeMessageSize(7, getDictionaryResult());
      }
      if (hasFinanceResult()) {
        size += CodedOutputStreamMicro.computeMessageSize(8, getFinanceResult());
      }
      if (hasFlightResult()) {
        size += CodedOutputStreamMicro.computeMessageSize(9, getFlightResult());
      }
      // Repeated message fields add one full tag, length and payload size per element; an empty
      // list adds 0.
      for (ImageResultProtos.ImageResult element : getImageResultList()) {
        size += CodedOutputStreamMicro.computeMessageSize(10, element);
      }
      if (hasKnowledgeResult()) {
        size += CodedOutputStreamMicro.computeMessageSize(11, getKnowledgeResult());
      }
      for (LatLngResultProtos.LatLngResult element : getLatlngResultList()) {
        size += CodedOutputStreamMicro.computeMessageSize(12, element);
      }
      if (hasLocalBusinessesResult()) {
        size += CodedOutputStreamMicro.computeMessageSize(13, getLocalBusinessesResult());
      }
      if (hasLocalReviewsResult()) {
        size += CodedOutputStreamMicro.computeMessageSize(14, getLocalReviewsResult());
      }
      if (hasMiniKnowledgeResult()) {
        size += CodedOutputStreamMicro.computeMessageSize(15, getMiniKnowledgeResult());
      }
      if (hasPublicDataResult()) {
        size += CodedOutputStreamMicro.computeMessageSize(16, getPublicDataResult());
      }
      if (hasRelatedSearchesResult()) {
        size += CodedOutputStreamMicro.computeMessageSize(17, getRelatedSearchesResult());
      }
      if (hasRouteResult()) {
        size += CodedOutputStreamMicro.computeMessageSize(18, getRouteResult());
      }
      if (hasShowtimeResult()) {
        size += CodedOutputStreamMicro.computeMessageSize(19, getShowtimeResult());
      }
      if (hasSnippetsResult()) {
        size += CodedOutputStreamMicro.computeMessageSize(20, getSnippetsResult());
      }
      if (hasSportsResult()) {
        size += CodedOutputStreamMicro.computeMessageSize(21, getSportsResult());
      }
      if (hasTextResult()) {
        size += CodedOutputStreamMicro.computeMessageSize(22, getTextResult());
      }
      if (hasTranslationResult()) {
        size += CodedOutputStreamMicro.computeMessageSize(23, getTranslationResult());
      }
      for (UrlResultProtos.UrlResult element : getUrlResultList()) {
        size += CodedOutputStreamMicro.computeMessageSize(24, element);
      }
      for (VideoResultProtos.VideoResult element : getVideoResultList()) {
        size += CodedOutputStreamMicro.computeMessageSize(25, element);
      }
      if (hasWeatherResult()) {
        size += CodedOutputStreamMicro.computeMessageSize(26, getWeatherResult());
      }
      // getCachedSize reads the value stored here, so this assignment must stay on every path that
      // returns a size.
      cachedSize = size;
      return size;
    }

    /**
     * Reads fields until the input ends and merges them into this instance rather than clearing it
     * first. Scalar and singular message fields are replaced by the last value read, and repeated
     * fields are appended to. A field that is already present but absent from the input keeps its
     * old value. Each case number is the wire tag: field number times eight plus wire type.
     */
    @Override
    public StructuredResult mergeFrom(CodedInputStreamMicro input)
        throws IOException {
      while (true) {
        // A tag of 0 means no more fields remain, which is why case 0 returns.
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          // Tags not listed below go to parseUnknownField from MessageMicro; when it returns
          // false, reading stops and the message is returned as filled so far. Placing this case
          // before the others does not change which case matches.
          default: {
            if (!parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 13 is field 1 with wire type 5, a fixed 32-bit value: 1 times 8 plus 5.
          case 13: {
            setConfidence(input.readFloat());
            break;
          }
          // Tag 18 is field 2 with wire type 2, length-delimited: 2 times 8 plus 2. A fresh
          // ActionV2 is filled from the embedded bytes and then appended, so each occurrence adds
          // one element.
          case 18: {
            ActionV2Protos.ActionV2 value = new ActionV2Protos.ActionV2();
            input.readMessage(value);
            addActionV2(value);
            break;
          }
          // Tag 26 is field 3, length-delimited, holding the string's bytes.
          case 26: {
            setWebSearchType(input.readString());
            break;
          }
          // Tag 34 is field 4 (4 times 8 plus 2). The nested message is parsed into a new instance
          // and then set, so a second AppbarResult in the input replaces the first instead of
          // being merged into it.
          case 34: {
            AppbarResultProtos.AppbarResult value =
                new AppbarResultProtos.AppbarResult();
            input.readMessage(value);
            setAppbarResult(value);
            break;
          }
          case 42: {
            CalculatorResultProtos.CalculatorResult value =
                new CalculatorResultProtos.CalculatorResult();
            input.readMessage(value);
            setCalculatorResult(value);
            break;
          }
          case 50: {
            CurrencyResultProtos.CurrencyResult value =
                new CurrencyResultProtos.CurrencyResult();
            input.readMessage(value);
            setCurrencyResult(value);
            break;
          }
          case 58: {
            DictionaryResultProtos.DictionaryResult value =
                new DictionaryResultProtos.DictionaryResult();
            input.readMessage(value);
            setDictionaryResult(value);
            break;
          }
          case 66: {
            FinanceResultProtos.FinanceResult value =
                new FinanceResultProtos.FinanceResult();
            input.readMessage(value);
            setFinanceResult(value);
            break;
          }
          case 74: {
            FlightResultProtos.FlightResult value =
                new FlightResultProtos.FlightResult();
            input.readMessage(value);
            setFlightResult(value);
            break;
          }
          case 82: {
            ImageResultProtos.ImageResult value =
                new ImageResultProtos.ImageResult();
            input.readMessage(value);
            addImageResult(value);
            break;
          }
          case 90: {
            KnowledgeResultProtos.KnowledgeResult value =
                new KnowledgeResultProtos.KnowledgeResult();
            input.readMessage(value);
            setKnowledgeResult(value);
            break;
          }
          case 98: {
            LatLngResultProtos.LatLngResult value =
                new LatLngResultProtos.LatLngResult();
            input.readMessage(value);
            addLatlngResult(value);
            break;
          }
          case 106: {
            LocalResultProtos.LocalBusinessesResult value =
                new LocalResultProtos.LocalBusinessesResult();
            input.readMessage(value);
            setLocalBusinessesResult(value);
            break;
          }
          case 114: {
            LocalResultProtos.LocalReviewsResult value =
                new LocalResultProtos.LocalReviewsResult();
            input.readMessage(value);
            setLocalReviewsResult(value);
            break;
          }
          case 122: {
            KnowledgeResultProtos.MiniKnowledgeResult value =
                new KnowledgeResultProtos.MiniKnowledgeResult();
            input.readMessage(value);
            setMiniKnowledgeResult(value);
            break;
          }
          // Tag 130 is field 16 (16 times 8 plus 2), the first tag that needs two varint bytes.
          case 130: {
            PublicDataResultProtos.PublicDataResult value =
                new PublicDataResultProtos.PublicDataResult();
            input.readMessage(value);
            setPublicDataResult(value);
            break;
          }
          case 138: {
            RelatedResultProtos.RelatedSearchesResult value =
                new RelatedResultProtos.RelatedSearchesResult();
            input.readMessage(value);
            setRelatedSearchesResult(value);
            break;
          }
          case 146: {
            RouteResultProtos.RouteResult value =
                new RouteResultProtos.RouteResult();
            input.readMessage(value);
            setRouteResult(value);
            break;
          }
          case 154: {
            ShowtimeResultProtos.ShowtimeResult value =
                new ShowtimeResultProtos.ShowtimeResult();
            input.readMessage(value);
            setShowtimeResult(value);
            break;
          }
          case 162: {
            SnippetResultProtos.SnippetsResult value =
                new SnippetResultProtos.SnippetsResult();
            input.readMessage(value);
            setSnippetsResult(value);
            break;
          }
          case 170: {
            SportsResultProtos.SportsResult value =
                new SportsResultProtos.SportsResult();
            input.readMessage(value);
            setSportsResult(value);
            break;
          }
          case 178: {
            TextResultProtos.TextResult value =
                new TextResultProtos.TextResult();
            input.readMessage(value);
            setTextResult(value);
            break;
          }
          case 186: {
            TranslationResultProtos.TranslationResult value =
                new TranslationResultProtos.TranslationResult();
            input.readMessage(value);
            setTranslationResult(value);
            break;
          }
          // Tag 194 is field 24 (24 times 8 plus 2); as with the other repeated fields, each
          // occurrence appends one UrlResult.
          case 194: {
            UrlResultProtos.UrlResult value =
                new UrlResultProtos.UrlResult();
            input.readMessage(value);
            addUrlResult(value);
            break;
          }
          case 202: {
            VideoResultProtos.VideoResult value =
                new VideoResultProtos.VideoResult();
            input.readMessage(value);
            addVideoResult(value);
            break;
          }
          // Tag 210, field 26, is the highest field handled here; any higher tag falls to the
          // default case.
          case 210: {
            WeatherResultProtos.WeatherResult value =
                new WeatherResultProtos.WeatherResult();
            input.readMessage(value);
            setWeatherResult(value);
            break;
          }
        }
      }
    }
  }
}
