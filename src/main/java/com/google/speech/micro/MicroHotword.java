/*
 * Wraps a native hotword detector whose only state is a long handle: the constructor loads a model
 * and fails on a zero handle, process feeds 16-bit audio, reset restarts detection, and close
 * frees the handle. Zero marks a closed or failed detector, and the checked operations throw once
 * it is zero.
 */
package com.google.speech.micro;

/**
 * Hotword detector backed by a native implementation.
 */
public class MicroHotword {
  /**
   * Zero means no native detector; only the constructor sets it nonzero and only close sets it
   * back.
   */
  private long nativeState = 0;

  public MicroHotword(int frontendSampleRateHertz, byte[] modelBytes)
      throws IllegalArgumentException {
    this.nativeState = nativeInit(frontendSampleRateHertz, modelBytes);
    if (nativeState == 0) {
      throw new IllegalArgumentException("Could not load hotword model - make sure contents are"
          + " valid");
    }
  }

  @Override
  protected void finalize() throws Throwable {
    // Frees native memory if close was never called; a repeat close is a no-op.
    try {
      close();
    } finally {
      super.finalize();
    }
  }

  public synchronized void close() {
    if (nativeState != 0) {
      nativeClose(nativeState);
      // Clearing the handle keeps a later close from freeing twice and makes validate throw.
      nativeState = 0;
    }
  }

  public boolean process(byte[] samples, int offset, int numBytes) throws IllegalArgumentException {
    validate();
    // An odd offset or length, e.g. offset 3 or 5 bytes, would split a two-byte sample.
    if ((offset & 0x01) != 0 || (numBytes & 0x01) != 0) {
      throw new IllegalArgumentException("Samples must be 2-bytes");
    }
    return nativeProcess(nativeState, samples, offset, numBytes);
  }

  public void reset() {
    // Passes 0 as the sample rate to the native reset.
    reset(0);
  }

  public void reset(int sampleRateHertz) {
    validate();
    if (!nativeReset(nativeState, sampleRateHertz)) {
      // The native reset failed, so the detector can't be trusted any more. Close it.
      close();
      validate(); // and throw an illegal state exception
    }
  }

  private void validate() {
    if (nativeState == 0) {
      throw new IllegalStateException("Hotword detector not available");
    }
  }

  private native boolean nativeReset(long nativeState, int sampleRateHertz);

  private native long nativeInit(int sampleRateHertz, byte[] modelBytes);

  private native void nativeClose(long nativeState);

  private native boolean nativeProcess(long nativeState, byte[] samples, int offset, int numBytes);

}
