/*
 * Process-wide single InputStreamSharer over the microphone. Whenever the sharer has no open
 * readers, it asks the nested provider for a new 8000 Hz MicrophoneInputStream, and readers share
 * a 128000-byte ring filled in 480-byte blocks.
 */
package com.google.android.clockwork.home.speech.audio;

import com.google.android.speech.audio.MicrophoneInputStream;

import java.io.InputStream;

/**
 * Provides an inputstream sharer on the microphone.
 */
public class MicrophoneInputStreamSharer extends InputStreamSharer {
    private static final InputStreamProvider sInputStreamProvider =
            new MicrophoneInputStreamProvider();

    /**
     * Declared after sInputStreamProvider so that static initialization sets the provider before
     * this constructor passes it to super.
     */
    private static final MicrophoneInputStreamSharer sInstance = new MicrophoneInputStreamSharer();

    public static InputStreamSharer getInstance() {
        return sInstance;
    }


    private MicrophoneInputStreamSharer() {
        // A 128k buffer will hold 8kHz, 16bit audio for 8 seconds.
        super(sInputStreamProvider, 128000, 480);
    }

    private static class MicrophoneInputStreamProvider implements InputStreamProvider {
        @Override
        public InputStream newInputStream() {
            return new MicrophoneInputStream(8000, 128000);
        }
    }
}
