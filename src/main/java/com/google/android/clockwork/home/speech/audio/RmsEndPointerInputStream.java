/*
 * Passes 16-bit PCM through unchanged while cutting it into fixed frames and measuring each
 * frame's RMS to decide when speech starts and stops. read refills RmsBuffer one frame at a time
 * from the wrapped stream, copies bytes out of it, and feeds each frame's RMS to doEndpointing.
 * doEndpointing moves the state from PRE_SPEECH to SPEECH to DONE and calls the RmsListener. The
 * first WINDOW_SIZE frames only calibrate the loudness threshold. Once the state is DONE, read
 * returns only what is still buffered and then -1.
 */
package com.google.android.clockwork.home.speech.audio;

import java.io.IOException;
import java.io.InputStream;

public class RmsEndPointerInputStream extends InputStream {

    /**
     * Also the window size used while in SPEECH; within it, 24 quiet frames end the speech.
     */
    private static final int SILENCE_TIMEOUT_FRAMES = 33; // 1 sec
    /**
     * Counted only over frames added to the PRE_SPEECH window, so the calibration frames are not
     * included.
     */
    private static final int NO_SPEECH_TIMEOUT_FRAMES = 330; // 10 sec
    private static final int WINDOW_SIZE = 8;
    /**
     * Speech begins when at least 4 of the last 8 frames are louder than the baseline.
     */
    private static final int DEBOUNCE_THRESHOLD = 4;
    private static final float INITIAL_NOISE_LEVEL = 75f;
    private static final float INITIAL_BASE_LINE = 250f;

    private InputStream mInputStream;
    private RmsListener mListener;
    private Window mWindow = new Window(WINDOW_SIZE);
    private State mState = State.PRE_SPEECH;
    private float mNoiseLevel = INITIAL_NOISE_LEVEL;
    private float mBaseLine = INITIAL_BASE_LINE;
    private final RmsBuffer mRmsBuffer;
    private int mNumCalibrationFrames;

    private static enum State {
        PRE_SPEECH, SPEECH, DONE
    }

    public RmsEndPointerInputStream(InputStream in, int samplingRate, RmsListener listener) {
        this.mInputStream = in;
        this.mListener = listener;

        // One frame is 1/33 of a second of 16-bit audio.
        int bytesPerFrame = (int) (samplingRate * 2 * 0.030303031f);
        // An odd frame would split a sample, and rms reads bytes in pairs. For example, 8000 Hz
        // gives (int)(16000 * 0.030303031) = 484 bytes, which is 242 samples.
        if (bytesPerFrame % 2 == 1) {
            throw new IllegalStateException("odd bytes per frame");
        }
        mRmsBuffer = new RmsBuffer(bytesPerFrame);
    }

    // input must be 16 bit little-endian PCM.
    private float rms(byte[] buf, int offset, int len) {
        // A zero length would divide by zero samples.
        if (len == 0) {
            throw new IllegalArgumentException();
        }
        float sumSq = 0;
        for (int i = offset; i < offset + len; i += 2) {
            short x = 0;
            for (int j = 0; j < 2; j++) {
                // Little-endian: the first byte is the low byte and the second is shifted up 8;
                // the short cast restores the sign, so bytes 0x00, 0x80 give -32768.
                x = (short) (x | ((buf[i + j] & 0xff) << 8 * j));
            }
            // x * x is at most 2^30, which fits in an int before it is added into the float sum.
            sumSq += x * x;
        }
        int numSamples = len / 2;
        return (float) Math.sqrt(sumSq / numSamples);
    }

    // Keeps reading until the buffer is full or the stream ends; returns -1 if the stream
    // ended before any bytes were read.
    private static int writeBytesToBuffer(InputStream in, byte[] buf, int off, int len)
            throws IOException {
        int bytesRead = 0;
        int rval = -1;
        while ((bytesRead < len) && (rval = in.read(buf, off + bytesRead, len - bytesRead)) >= 0) {
            bytesRead += rval;
        }
        // Returns -1 only when the stream ended before any byte arrived; a short final frame
        // returns its byte count.
        if ((bytesRead == 0) && (rval == -1)) {
            bytesRead = -1;
        }
        return bytesRead;
    }

    // A buffer for computing RMS.  We don't want to do it on any arbitrary number of bytes.
    // We want to compute over exactly the number of bytes in one frame (about 30 ms) of
    // 16-bit PCM.
    class RmsBuffer {
        private final byte[] mBuffer;

        private int startOffset;
        private int endOffset;

        private RmsBuffer(int maxSize) {
            mBuffer = new byte[maxSize];
        }

        /**
         * Returns -1 rather than 0 when empty, and read relies on that value to detect end of
         * stream.
         */
        private int read(byte[] buf, int off, int len) {
            int rval = -1;
            int bytesInBuffer = endOffset - startOffset;
            if ((bytesInBuffer) > 0) {
                int copySize = Math.min(len, bytesInBuffer);
                System.arraycopy(mBuffer, startOffset, buf, off, copySize);
                bytesInBuffer -= copySize;
                startOffset += copySize;
                rval = copySize;
            }
            return rval;
        }

        private boolean fill(InputStream in) throws IOException {
            int bytesRead = RmsEndPointerInputStream.writeBytesToBuffer(in, mBuffer, 0,
                    mBuffer.length);
            startOffset = 0;
            // When writeBytesToBuffer returns -1, endOffset becomes -1, so the next read sees a
            // negative count and reports -1.
            endOffset = bytesRead;
            return bytesRead == mBuffer.length;
        }

        // returns 0 if buffer is not full.
        private float rms() {
            float rms = 0;
            // A short final frame yields 0, which is never above the baseline and so counts as
            // quiet.
            if (endOffset == mBuffer.length) {
                rms = RmsEndPointerInputStream.this.rms(mBuffer, 0, mBuffer.length);
            }
            return rms;
        }

    }

    @Override
    public int read() throws IOException {
        throw new UnsupportedOperationException("Don't do that");
    }

    @Override
    public void close() throws IOException {
        mInputStream.close();
    }

    @Override
    public int read(byte[] buffer, int offset, int len) throws IOException {
        int rval = -1;
        int bytesCopied = 0;
        rval = mRmsBuffer.read(buffer, offset, len);
        // The leftover bytes of the current frame satisfied the whole request, so no new frame is
        // read and endpointing does not run.
        if (rval == len) {
            bytesCopied += rval;
        } else if (mState != State.DONE) {
            if (rval == -1) {
                rval = 0;
            }
            bytesCopied += rval;
            offset += rval;
            len -= rval;
            while (len > 0) {
                // Once doEndpointing sets DONE, the request stops after the frame that triggered
                // it, and that frame's bytes are still returned.
                if (mState == State.DONE) {
                    if (rval == -1) {
                        return -1;
                    } else {
                        return bytesCopied;
                    }
                }
                // fill is only reached after the first copy emptied the buffer, because a copy
                // shorter than len takes every buffered byte.
                mRmsBuffer.fill(mInputStream);
                rval = mRmsBuffer.read(buffer, offset, len);
                if (rval == -1) {
                    // end of stream;
                    break;
                }
                float rms = mRmsBuffer.rms();
                // sets new state
                doEndpointing(rms);

                len -= rval;
                offset += rval;
                bytesCopied += rval;
            }
            // An end of stream with nothing copied is reported as -1, as InputStream requires.
            if (bytesCopied == 0) {
                bytesCopied = -1;
            }
        } else {
            // We are done
            bytesCopied = rval;
        }
        // In DONE state the RmsBuffer result is passed through as is: leftover frame bytes first,
        // then -1 once they are drained.
        return bytesCopied;
    }

    private void doEndpointing(float rms) {
        if (mNumCalibrationFrames < WINDOW_SIZE) {
            // Each calibration frame adds one eighth of its RMS, so the baseline ends at 250 plus
            // the mean RMS of the first 8 frames; for example, eight frames of 100 give 350.
            mBaseLine += rms / WINDOW_SIZE;
            mNumCalibrationFrames++;
        } else {
            boolean hit = rms > mBaseLine;
            switch (mState) {
                case PRE_SPEECH:
                    mWindow.addFrame(hit);
                    if (mWindow.getHitCount() >= DEBOUNCE_THRESHOLD) {
                        mState = State.SPEECH;
                        mListener.beginningOfSpeech();
                        // The new window records quiet frames over about one second.
                        mWindow = new Window(SILENCE_TIMEOUT_FRAMES);
                    } else if (mWindow.getTotal() >= NO_SPEECH_TIMEOUT_FRAMES) {
                        mState = State.DONE;
                        mListener.noSpeechDetected();
                    }
                    break;
                case SPEECH:
                    // The flag is inverted here, so the hit count becomes the number of quiet
                    // frames among the last 33.
                    mWindow.addFrame(!hit);
                    if (mWindow.getHitCount() >= 24) {
                        // 24 quiet frames, about .7 seconds of trailing silence.
                        mState = State.DONE;
                    }
                    break;
                case DONE:
                    // read checks for DONE before each fill, so this branch is not reached through
                    // read.
                    throw new IllegalStateException("Reading from input while in DONE state");
                default:
                    ;
            }
        }
        // Loudness is reported only during SPEECH; the frame that starts speech reports it right
        // after beginningOfSpeech, and the frame that ends speech reports nothing.
        if (mListener != null && mState == State.SPEECH) {
            mListener.rmsReceived(getRmsdB(rms));
        }
    }

    // Will monitor the rms and return a rmsdB, given the state of the input stream
    private float getRmsdB(float rms) {
        // The noise level rises slowly (0.1% per frame) and falls fast (5%). Example: noise 75 and
        // rms 300 give 75.225 and about 10 * log10(3.988) = 6.0 dB.
        if (mNoiseLevel < rms) {
            mNoiseLevel = mNoiseLevel * .999f + rms * .001f;
        } else {
            mNoiseLevel = mNoiseLevel * .95f + rms * .05f;
        }
        // -120 is returned when the noise level is zero or rms is negligible next to it, which
        // avoids taking log10 of zero.
        float rmsdB = -120f;
        if (mNoiseLevel > 0f) {
            if ((rms / mNoiseLevel) > 0.000001) {
                rmsdB = 10 * (float) Math.log10(rms / mNoiseLevel);
            }
        }
        return rmsdB;
    }

    /**
     * Circular record of the last size frame flags; mHitCount holds the number of true flags
     * currently stored and changes only when a slot's value flips.
     */
    static class Window {
        private final boolean[] mBuffer;
        private int mHitCount = 0;
        private int mTotal = 0;

        public Window(int size) {
            mBuffer = new boolean[size];
        }

        public void addFrame(boolean hit) {
            // The slot being overwritten holds the flag from size frames ago, so replacing it
            // keeps the count limited to the most recent frames.
            int index = mTotal % mBuffer.length;
            if (mBuffer[index] != hit) {
                if (hit) {
                    mHitCount++;
                } else {
                    mHitCount--;
                }
                mBuffer[index] = hit;
            }
            mTotal++;
        }

        public int getHitCount() {
            return mHitCount;
        }

        public int getTotal() {
            return mTotal;
        }
    }
}
