// Stand-in for com.google.android.speech.audio.MicrophoneInputStream: 16-bit mono PCM read from android.media.AudioRecord.
package com.google.android.speech.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.io.InputStream;

/**
 * Little-endian 16-bit mono samples from the microphone. Recording starts on the first read and
 * the recorder is released on close.
 */
public class MicrophoneInputStream extends InputStream {
    private final int mSampleRateHz;
    private final int mBufferSizeBytes;
    private AudioRecord mAudioRecord;
    private boolean mClosed;

    public MicrophoneInputStream(int sampleRateHz, int bufferSizeBytes) {
        mSampleRateHz = sampleRateHz;
        mBufferSizeBytes = bufferSizeBytes;
    }

    private synchronized AudioRecord startRecording() throws IOException {
        if (mAudioRecord == null) {
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION,
                    mSampleRateHz, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    mBufferSizeBytes);
            if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IOException("AudioRecord failed to initialize");
            }
            mAudioRecord.startRecording();
            if (mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                throw new IOException("AudioRecord failed to start recording");
            }
        }
        return mAudioRecord;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        int n = read(one, 0, 1);
        return n <= 0 ? -1 : one[0] & 0xff;
    }

    /** Blocks until AudioRecord has data; -1 once the stream is closed. */
    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (mClosed) {
            return -1;
        }
        int n = startRecording().read(buffer, offset, length);
        if (n < 0) {
            throw new IOException("AudioRecord.read failed: " + n);
        }
        return n;
    }

    @Override
    public synchronized void close() {
        mClosed = true;
        if (mAudioRecord != null) {
            if (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                mAudioRecord.stop();
            }
            mAudioRecord.release();
            mAudioRecord = null;
        }
    }
}
