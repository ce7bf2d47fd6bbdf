/*
 * Holds a URL result as a protocol buffer message that can be written to and read from the micro
 * protobuf wire format. UrlResult carries link, display and rendered links, rendered page bytes,
 * title and HTML, one nested SearchResultsInfo, and a repeated list of cookies; SearchResultsInfo
 * carries a single query string. Each message keeps a has-flag beside every singular field. The
 * setters and mergeFrom raise the flag, and writeTo and getSerializedSize emit only fields whose
 * flag is set, so the two must visit the same fields with the same numbers.
 */
package com.google.wireless.android.uhura.proto.structured;

import com.google.protobuf.micro.ByteStringMicro;
import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.MessageMicro;
import com.google.wireless.android.uhura.Cookie;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class UrlResultProtos {
  public static final class UrlResult extends MessageMicro {
    public UrlResult() {}
    public boolean hasLink() { return hasLink; }
    /**
     * The flag is raised only by the setter, so an unset field still returns its default from the
     * getter while the has method reports false.
     */
    private boolean hasLink;
    public String getLink() { return link_; }
    public UrlResult setLink(String value) {
      hasLink = true;
      link_ = value;
      return this;
    }
    private String link_ = "";

    public boolean hasDisplayLink() { return hasDisplayLink; }
    private boolean hasDisplayLink;
    public String getDisplayLink() { return displayLink_; }
    public UrlResult setDisplayLink(String value) {
      hasDisplayLink = true;
      displayLink_ = value;
      return this;
    }
    private String displayLink_ = "";

    public boolean hasRenderedLink() { return hasRenderedLink; }
    private boolean hasRenderedLink;
    public String getRenderedLink() { return renderedLink_; }
    public UrlResult setRenderedLink(String value) {
      hasRenderedLink = true;
      renderedLink_ = value;
      return this;
    }
    private String renderedLink_ = "";

    public boolean hasRenderedPage() { return hasRenderedPage; }
    private boolean hasRenderedPage;
    public ByteStringMicro getRenderedPage() { return renderedPage_; }
    public UrlResult setRenderedPage(ByteStringMicro value) {
      hasRenderedPage = true;
      renderedPage_ = value;
      return this;
    }
    /**
     * Unset page bytes read as ByteStringMicro.EMPTY rather than null.
     */
    private ByteStringMicro renderedPage_ = ByteStringMicro.EMPTY;

    public boolean hasTitle() { return hasTitle; }
    private boolean hasTitle;
    public String getTitle() { return title_; }
    public UrlResult setTitle(String value) {
      hasTitle = true;
      title_ = value;
      return this;
    }
    private String title_ = "";

    public boolean hasHtml() { return hasHtml; }
    private boolean hasHtml;
    public String getHtml() { return html_; }
    public UrlResult setHtml(String value) {
      hasHtml = true;
      html_ = value;
      return this;
    }
    private String html_ = "";

    public boolean hasSearchResultsInfo() { return hasSearchResultsInfo; }
    private boolean hasSearchResultsInfo;
    public SearchResultsInfo getSearchResultsInfo() { return searchResultsInfo_; }
    public UrlResult setSearchResultsInfo(SearchResultsInfo value) {
      // Null is rejected because the unset value is null, and a raised flag with a null value
      // would reach writeMessage and computeMessageSize.
      if (value == null) throw new NullPointerException();
      hasSearchResultsInfo = true;
      searchResultsInfo_ = value;
      return this;
    }
    private SearchResultsInfo searchResultsInfo_ = null;

    /**
     * Returns the list field itself. Before any addCookie it is the immutable
     * Collections.emptyList(), so callers must add through addCookie.
     */
    public List<Cookie.UhuraCookie> getCookieList() { return cookie_; }
    public UrlResult addCookie(Cookie.UhuraCookie value) {
      if (value == null) throw new NullPointerException();
      // The first add replaces the immutable empty list with a private ArrayList. After that the
      // list is non-empty and later adds append to it.
      if (cookie_.isEmpty()) {
        cookie_ = new ArrayList<Cookie.UhuraCookie>();
      }
      cookie_.add(value);
      return this;
    }
    private List<Cookie.UhuraCookie> cookie_ = Collections.emptyList();

    /**
     * Fields are written in field-number order, so display link (7) follows search info (6) even
     * though it is declared second. Each cookie becomes its own field-8 entry.
     */
    public void writeTo(CodedOutputStreamMicro output) throws IOException {
      if (hasLink()) {
        output.writeString(1, getLink());
      }
      if (hasRenderedLink()) {
        output.writeString(2, getRenderedLink());
      }
      if (hasRenderedPage()) {
        output.writeBytes(3, getRenderedPage());
      }
      if (hasTitle()) {
        output.writeString(4, getTitle());
      }
      if (hasHtml()) {
        output.writeString(5, getHtml());
      }
      if (hasSearchResultsInfo()) {
        output.writeMessage(6, getSearchResultsInfo());
      }
      if (hasDisplayLink()) {
        output.writeString(7, getDisplayLink());
      }
      for (Cookie.UhuraCookie element : getCookieList()) {
        output.writeMessage(8, element);
      }
    }

    /**
     * A value of -1 means not yet computed. Setters do not clear it, so getCachedSize returns the
     * size from the most recent getSerializedSize call.
     */
    private int cachedSize = -1;
    public int getCachedSize() {
      if (cachedSize < 0) getSerializedSize();
      return cachedSize;
    }

    /**
     * Each set field adds its tag, a length prefix and its payload; for example, a link of "abc"
     * adds 1 tag byte, 1 length byte and 3 bytes, 5 in total. Changes here must match writeTo.
     */
    public int getSerializedSize() {
      int size = 0;
      if (hasLink()) {
        size += CodedOutputStreamMicro.computeStringSize(1, getLink());
      }
      if (hasRenderedLink()) {
        size += CodedOutputStreamMicro.computeStringSize(2, getRenderedLink());
      }
      if (hasRenderedPage()) {
        size += CodedOutputStreamMicro.computeBytesSize(3, getRenderedPage());
      }
      if (hasTitle()) {
        size += CodedOutputStreamMicro.computeStringSize(4, getTitle());
      }
      if (hasHtml()) {
        size += CodedOutputStreamMicro.computeStringSize(5, getHtml());
      }
      if (hasSearchResultsInfo()) {
        size += CodedOutputStreamMicro.computeMessageSize(6, getSearchResultsInfo());
      }
      if (hasDisplayLink()) {
        size += CodedOutputStreamMicro.computeStringSize(7, getDisplayLink());
      }
      for (Cookie.UhuraCookie element : getCookieList()) {
        size += CodedOutputStreamMicro.computeMessageSize(8, element);
      }
      cachedSize = size;
      return size;
    }

    @Override
    public UrlResult mergeFrom(CodedInputStreamMicro input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          case 10: {
            setLink(input.readString());
            break;
          }
          case 18: {
            setRenderedLink(input.readString());
            break;
          }
          case 26: {
            setRenderedPage(input.readBytes());
            break;
          }
          case 34: {
            setTitle(input.readString());
            break;
          }
          case 42: {
            setHtml(input.readString());
            break;
          }
          // A fresh SearchResultsInfo replaces any earlier one instead of being merged into it.
          case 50: {
            SearchResultsInfo value = new SearchResultsInfo();
            input.readMessage(value);
            setSearchResultsInfo(value);
            break;
          }
          case 58: {
            setDisplayLink(input.readString());
            break;
          }
          case 66: {
            Cookie.UhuraCookie value = new Cookie.UhuraCookie();
            input.readMessage(value);
            addCookie(value);
            break;
          }
          default: {
            // Unrecognised tags are passed to parseUnknownField. A false return, as for an
            // end-group tag, stops parsing and keeps the fields read so far.
            if (!parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
        }
      }
    }
  }

  /**
   * Message with one optional query string as field 1, following the same has-flag, size-cache and
   * parse pattern as UrlResult.
   */
  public static final class SearchResultsInfo extends MessageMicro {
    public SearchResultsInfo() {}
    public boolean hasQuery() { return hasQuery; }
    private boolean hasQuery;
    public String getQuery() { return query_; }
    public SearchResultsInfo setQuery(String value) {
      hasQuery = true;
      query_ = value;
      return this;
    }
    private String query_ = "";

    public void writeTo(CodedOutputStreamMicro output) throws IOException {
      if (hasQuery()) {
        output.writeString(1, getQuery());
      }
    }

    /**
     * -1 marks the size as not yet computed, and it is refreshed only by getSerializedSize.
     */
    private int cachedSize = -1;
    public int getCachedSize() {
      if (cachedSize < 0) getSerializedSize();
      return cachedSize;
    }

    public int getSerializedSize() {
      int size = 0;
      if (hasQuery()) {
        size += CodedOutputStreamMicro.computeStringSize(1, getQuery());
      }
      cachedSize = size;
      return size;
    }

    @Override
    public SearchResultsInfo mergeFrom(CodedInputStreamMicro input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          // Tag 10 is field 1 with the length-delimited wire type.
          case 10: {
            setQuery(input.readString());
            break;
          }
          default: {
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
