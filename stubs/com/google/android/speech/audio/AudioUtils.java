// Stand-in for com.google.android.speech.audio.AudioUtils: re-encodes a 16-bit PCM stream into an android.media.AudioFormat encoding.
package com.google.android.speech.audio;

import android.media.AudioFormat;

import java.io.IOException;
import java.io.InputStream;

public class AudioUtils {
    private AudioUtils() {}

    /**
     * Wraps a stream of little-endian 16-bit PCM samples. The encoding is an AudioFormat value:
     * ENCODING_PCM_16BIT passes the samples through, ENCODING_PCM_8BIT (3) gives one unsigned
     * byte per sample, halving the bytes to send.
     */
    public static InputStream getEncodingInputStream(InputStream pcm16, int encoding) {
        switch (encoding) {
            case AudioFormat.ENCODING_PCM_16BIT:
                return pcm16;
            case AudioFormat.ENCODING_PCM_8BIT:
                return new Pcm8InputStream(pcm16);
            default:
                throw new IllegalArgumentException("Unsupported encoding: " + encoding);
        }
    }

    /** Keeps the high byte of each sample, offset by 128 as 8-bit PCM is unsigned. */
    private static class Pcm8InputStream extends InputStream {
        private final InputStream mIn;
        private byte[] mBuffer = new byte[0];
        /** A sample's low byte was read and its high byte is still to come. */
        private boolean mHaveLowByte;

        Pcm8InputStream(InputStream in) {
            mIn = in;
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            int n = read(one, 0, 1);
            return n < 0 ? -1 : one[0] & 0xff;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            if (length == 0) {
                return 0;
            }
            int out = 0;
            while (out == 0) {
                int want = 2 * length - (mHaveLowByte ? 1 : 0);
                if (mBuffer.length < want) {
                    mBuffer = new byte[want];
                }
                int n = mIn.read(mBuffer, 0, want);
                if (n < 0) {
                    return -1;
                }
                for (int i = 0; i < n; i++) {
                    if (mHaveLowByte) {
                        buffer[offset + out++] = (byte) (mBuffer[i] + 128);
                    }
                    mHaveLowByte = !mHaveLowByte;
                }
            }
            return out;
        }

        @Override
        public void close() throws IOException {
            mIn.close();
        }
    }
}
