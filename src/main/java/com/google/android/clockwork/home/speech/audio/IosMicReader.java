/*
 * Streams microphone audio to a VoiceSearchHandler in the background instead of sending it over
 * the RPC path that MicReader uses. doInBackground opens its stream chain through
 * newEndPointStreamForIOS, which first starts the handler's data transfer. It then repeatedly
 * fills a 20-byte buffer and hands each chunk to sendAudioData until the task is cancelled, the
 * stream ends or an IOException occurs. Cleanup always closes the stream, reports endOfSpeech and
 * stops the transfer.
 */
package com.google.android.clockwork.home.speech.audio;

import android.os.Process;
import android.os.RemoteException;
import android.speech.RecognitionService;
import android.util.Log;

import com.google.android.clockwork.client.ClockworkClient;
import com.google.android.clockwork.home.btle.VoiceSearchHandler;
import com.google.android.speech.audio.AudioUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class IosMicReader extends MicReader {
    private final VoiceSearchHandler mVoiceSearchHandler;

    public IosMicReader(RecognitionService.Callback callback, ClockworkClient clockwork,
            boolean voiceSearch, VoiceSearchHandler voiceSearchHandler) {
        super(callback, clockwork, voiceSearch);
        mVoiceSearchHandler = voiceSearchHandler;
    }

    /**
     * While this is false, debugLog writes nothing, though callers still build their message
     * strings.
     */
    private static final boolean debugStatements = false;

    private void debugLog(String s) {
        if (debugStatements) {
            Log.d("IosMicReader", s);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        // On Android's scale lower values are favored, so this thread runs slightly ahead of
        // default-priority threads.
        Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT - 1);

        InputStream micIn = null;
        try {
            debugLog("opening microphone...");
            micIn = newEndPointStreamForIOS();
            byte[] micBuffer = new byte[20];
            int grandTotalRead = 0;
            while (!isCancelled()) {
                long startOuter = System.currentTimeMillis();
                int totalRead = 0;
                int numRead = 0;
                // Reads until the 20-byte buffer is full or read returns 0 or -1; numRead keeps
                // that last value for the end check below.
                while (totalRead < micBuffer.length &&
                        (numRead = micIn.read(micBuffer, totalRead, micBuffer.length
                                - totalRead)) > 0) {
                    totalRead += numRead;
                }
                grandTotalRead += totalRead;
                if (totalRead > 0) {
                    // The copy is trimmed to the bytes actually read and is separate from
                    // micBuffer, which the next iteration overwrites.
                    byte[] audioData = Arrays.copyOf(micBuffer, totalRead);

                    // Send over audio data here
                    debugLog(" sending " + totalRead);
                    mVoiceSearchHandler.sendAudioData(audioData);
                }
                // The partial last chunk has already been sent by this point. A return of 0 only
                // ends the inner loop, and the outer loop tries again.
                if (numRead < 0) {
                    // should throw an IOException rather than returning -1.
                    debugLog("nothing left to read");
                    debugLog("Total bytes sent: " + grandTotalRead);
                    break;
                }
                long endOuter = System.currentTimeMillis();
                debugLog("Loop iteration took " + (endOuter - startOuter) + "ms");
            }
        } catch (IOException e) {
            Log.e("IosMicReader", "while reading", e);
        } finally {
            if (micIn != null) {
                try {
                    micIn.close();
                } catch (IOException ignored) {
                }
            }

            try {
                mCallback.endOfSpeech();
            } catch (RemoteException e) {
                Log.w("IosMicReader", "endOfSpeech callback failed", e);
            }
            debugLog("*** end of speech");
            mVoiceSearchHandler.stopDataTransfer();
        }
        debugLog("exiting MicReader");
        return null;
    }

    private InputStream newEndPointStreamForIOS() {
        // The handler's transfer is started before the microphone stream is opened.
        mVoiceSearchHandler.startDataTransfer();
        debugLog("*** In newEndPointStream()");
        // The microphone stream from the shared sharer is endpointed at 8000 Hz, with this object
        // as listener, and then wrapped by AudioUtils; the handler receives that wrapper's output
        // rather than the raw PCM.
        return AudioUtils.getEncodingInputStream(new RmsEndPointerInputStream(
                newMicrophoneInputStream(), 8000, this), 3);
    }

    @Override
    public void noSpeechDetected() {
        // The superclass marks the transcription as cancelled and reports ERROR_SPEECH_TIMEOUT;
        // doInBackground's finally block later calls stopDataTransfer as well.
        super.noSpeechDetected();
        mVoiceSearchHandler.stopDataTransfer();
    }
}
