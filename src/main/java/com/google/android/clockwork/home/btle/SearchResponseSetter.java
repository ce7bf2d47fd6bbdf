package com.google.android.clockwork.home.btle;

/**
 * An interface for setting search responses from phone
 */

public interface SearchResponseSetter {

  /**
   * Gets recognition text read from the phone, possibly several times per search.
   */
  public void setRecognitionPartialResponse(String response);

  /**
   * Gets the whole reassembled response once "EOM" arrives.
   */
  public void setRecognitionFullResponse(byte[] responseArray);
}
