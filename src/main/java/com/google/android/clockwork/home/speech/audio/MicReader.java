/*
 * Background task that reads endpointed microphone audio and forwards it to the other node over
 * Clockwork RPC, while passing speech events to a RecognitionService callback. doInBackground
 * sends a start RPC and records a latency start event. It then reads 1920-byte chunks from an
 * RmsEndPointerInputStream over the shared microphone and sends each one as an audio RPC. It stops
 * when the task is cancelled or the endpointer ends the stream. The endpointer calls rmsReceived,
 * beginningOfSpeech and noSpeechDetected on the reading thread from inside read. Cleanup closes
 * the stream, signals endOfSpeech and sends a closing RPC that depends on mCancelTranscription.
 */
package com.google.android.clockwork.home.speech.audio;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Process;
import android.os.RemoteException;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.util.Log;

import com.google.android.clockwork.client.ClockworkClient;
import com.google.android.clockwork.client.ClockworkException;
import com.google.android.clockwork.data.RpcUtil;
import com.google.android.clockwork.home.HomeApplication;
import com.google.android.clockwork.home.SendRpc;
import com.google.android.clockwork.node.ClockworkHostUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class MicReader extends AsyncTask<Void, Void, Void> implements RmsListener {

    final RecognitionService.Callback mCallback;
    private final ClockworkClient mClockwork;

    /**
     * volatile because cancel may run on another thread while doInBackground reads the flag in its
     * finally block.
     */
    private volatile boolean mCancelTranscription = false;
    private boolean mVoiceSearch = false;

    public MicReader(
            RecognitionService.Callback callback, ClockworkClient clockwork, boolean voiceSearch) {
        mCallback = callback;
        mClockwork = clockwork;
        mVoiceSearch = voiceSearch;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT - 1);

        RmsEndPointerInputStream micIn = null;
        try {
            // The opening code depends on mVoiceSearch; code 2 carries audio chunks, and 3 or 4
            // close the session.
            sendRpc(mVoiceSearch ? 9 : 1, null);
            startVoiceLatency();
            micIn = newEndPointStream();
            byte[] micBuffer = new byte[1920]; // 120 ms of 8 kHz 16-bit audio
            // isCancelled is only checked between chunks, so stopListening or cancel takes effect
            // once the current chunk's reads return.
            while (!isCancelled()) {
                int totalRead = 0;
                int numRead = 0;
                while (totalRead < micBuffer.length &&
                        (numRead = micIn.read(micBuffer, totalRead, micBuffer.length - totalRead))
                        > 0) {
                    totalRead += numRead;
                }
                if (totalRead > 0) {
                    sendRpc(2, Arrays.copyOf(micBuffer, totalRead));
                }
                // The endpointer returns -1 after it reaches DONE and its buffered frame is
                // drained, or when the microphone stream ends.
                if (numRead < 0) {
                    // should throw an IOException rather than returning -1.
                    break;
                }
            }
        } catch (IOException e) {
            Log.e("ClockworkHome", "while reading", e);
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
                Log.w("ClockworkHome", "endOfSpeech callback failed", e);
            }
            // cancel and noSpeechDetected set the flag, and stopListening does not, so a normal
            // stop still ends with code 3.
            if (mCancelTranscription) {
                sendRpc(4, null);
            } else {
                sendRpc(3, null);
            }
            HomeApplication.getVoiceLatencySessionBuilder().addEvent(6);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
    }

    /**
     * The shared session builder is cleared first so that this session's events start fresh; the
     * latency RPC then goes out asynchronously through SendRpc, tagged with the session id.
     */
    private void startVoiceLatency() {
        HomeApplication.getVoiceLatencySessionBuilder().clear();
        HomeApplication.getVoiceLatencySessionBuilder().addEvent(1);
        Bundle data = new Bundle();
        ClockworkHostUtil.setRpcFeatureTag(data, "latency");
        data.putInt("1", 10);
        long sessionId = HomeApplication.getVoiceLatencySessionBuilder().getSessionId();
        data.putLong("8", sessionId);
        SendRpc task = new SendRpc(mClockwork);

        task.execute(data);
    }

    /**
     * Ends reading without marking the transcription cancelled, so the finish code 3 is sent.
     */
    public void stopListening() {
        cancel(false);
    }

    public void cancel() {
        mCancelTranscription = true;
        // cancel(false) does not interrupt the thread; the read loop exits at its next isCancelled
        // check.
        cancel(false);
    }

    InputStream newMicrophoneInputStream() {
        // An index of -1 starts this reader at the shared stream's current position, so audio
        // buffered before this call is not replayed.
        return MicrophoneInputStreamSharer.getInstance().getInputStream(-1);
    }

    private RmsEndPointerInputStream newEndPointStream() {
        return new RmsEndPointerInputStream(newMicrophoneInputStream(), 8000, this);
    }

    @Override
    public void rmsReceived(float rmsdB) {
        try {
            mCallback.rmsChanged(rmsdB);
        } catch (RemoteException e) {
            Log.w("ClockworkHome", "rmsChanged callback failed", e);
        }
    }

    @Override
    public void beginningOfSpeech() {
        try {
            mCallback.beginningOfSpeech();
        } catch (RemoteException e) {
            Log.w("ClockworkHome", "beginningOfSpeech callback failed", e);
        }
    }

    private void sendRpc(int what, byte[] audio) {
        Bundle data = new Bundle();
        ClockworkHostUtil.setRpcFeatureTag(data, "s3");
        data.putInt("1", what);
        if (audio != null) {
            data.putByteArray("2", audio);
        }
        try {
            int requestId = mClockwork.getRpcManager().sendRpc(
                    // Send it to the other node.
                    "othernode", RpcUtil.toData(data));
            // A request id of -1 is treated as a failed send: cancel() marks the session cancelled
            // so the loop stops and the finish code becomes 4, and the callback gets error 101.
            if (requestId == -1) {
                try {
                    cancel();
                    mCallback.error(101);
                } catch (RemoteException e) {
                    Log.w("ClockworkHome", "error callback failed", e);
                }
            }
        } catch (RemoteException e) {
            // Should never happen.
            Log.w("ClockworkHome", "Clockwork is in an inconsistent state.", e);
        } catch (ClockworkException e) {
            // Should never happen.
            Log.w("ClockworkHome", "Clockwork is in an inconsistent state.", e);
        }
    }

    @Override
    public void noSpeechDetected() {
        try {
            // The flag is set before the callback, so the cancel code is sent even if the callback
            // throws.
            mCancelTranscription = true;
            mCallback.error(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
        } catch (RemoteException e) {
            Log.w("ClockworkHome", "endOfSpeech callback failed", e);
        }
    }

}
