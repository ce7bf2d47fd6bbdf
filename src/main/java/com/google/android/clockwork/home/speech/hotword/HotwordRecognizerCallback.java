package com.google.android.clockwork.home.speech.hotword;

/**
 * Told on the main thread when the hotword is heard.
 */
public interface HotwordRecognizerCallback {
    /**
     * @param timestampUsec position of the detection in the microphone audio; the same event
     *     always carries the same value
     * @param hotwordEventTimeUsec when the detection was made, on the elapsed-realtime clock
     */
    void handleHotwordEvent(String hotword, float score, long timestampUsec,
            long hotwordEventTimeUsec);
}
