/*
 * Callbacks a host activity implements to receive speech results or errors.
 */
package com.google.android.clockwork.home.speech;

import android.os.Bundle;

public interface SpeechRecognitionListener {
    public void onTranscriptionReceived(Bundle results);
    public void onError(int errorCode, boolean animate);
}
