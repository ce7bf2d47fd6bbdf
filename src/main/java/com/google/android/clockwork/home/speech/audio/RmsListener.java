/*
 * Receives speech start, frame loudness in decibels and no-speech timeout from
 * RmsEndPointerInputStream while it reads.
 */
package com.google.android.clockwork.home.speech.audio;

public interface RmsListener {
    void beginningOfSpeech();

    void rmsReceived(float decibels);

    void noSpeechDetected();
}
