/*
 * Runs a hotword detector over shared microphone audio on a background thread whose life is tied
 * to the registered callbacks: the first add starts a thread, and removing the last callback flags
 * that thread to stop. The thread reads fixed 480-byte blocks and feeds each one to the detector.
 * On a hit it posts the detection to the main looper, where every callback registered at that
 * moment is told. The callback list and the thread field are guarded by the instance lock, while
 * the stop flag is volatile so that the thread sees it without taking that lock. A single shared
 * instance comes from getInstance.
 */
package com.google.android.clockwork.home.speech.hotword;

import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.clockwork.home.speech.audio.MicrophoneInputStreamSharer;
import com.google.speech.micro.MicroHotword;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens for the hotword on the shared microphone while at least one callback is registered,
 * and tells the callbacks on the main thread.
 */
public class HotwordRecognizerRunner {
    private static final String TAG = "HotwordRecognizerRunner";

    private static final String HOTWORD = "Ok Google";
    private static final String MODEL_ASSET = "hotword.model";
    private static final String NATIVE_LIBRARY = "micro_hotword";
    private static final int SAMPLE_RATE_HZ = 8000;
    // 30 ms of 8 kHz 16-bit audio; even, as the detector needs whole samples.
    private static final int READ_SIZE_BYTES = 480;

    /**
     * Created on the first getInstance call; later calls ignore their AssetManager argument.
     */
    private static HotwordRecognizerRunner sInstance;

    private final AssetManager mAssetManager;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<HotwordRecognizerCallback> mCallbacks =
            new ArrayList<HotwordRecognizerCallback>();
    // The running listener; null while no callback is registered.
    private ListenerThread mListenerThread;

    static {
        try {
            System.loadLibrary(NATIVE_LIBRARY);
        } catch (UnsatisfiedLinkError e) {
            // The detector then fails to start and the hotword stays off.
            Log.w(TAG, "hotword library not available", e);
        }
    }

    public static synchronized HotwordRecognizerRunner getInstance(AssetManager assetManager) {
        if (sInstance == null) {
            sInstance = new HotwordRecognizerRunner(assetManager);
        }
        return sInstance;
    }

    /**
     * Package-private, so code in this package can build instances apart from the shared one.
     */
    HotwordRecognizerRunner(AssetManager assetManager) {
        mAssetManager = assetManager;
    }

    /** Adding a callback twice registers it once. */
    public synchronized void addHotwordRecognizerCallback(HotwordRecognizerCallback callback) {
        if (mCallbacks.contains(callback)) {
            return;
        }
        mCallbacks.add(callback);
        // Starts a thread only if none is running; a running thread simply serves the new callback
        // too.
        if (mListenerThread == null) {
            mListenerThread = new ListenerThread();
            mListenerThread.start();
        }
    }

    public synchronized void removeHotwordRecognizerCallback(HotwordRecognizerCallback callback) {
        mCallbacks.remove(callback);
        if (mCallbacks.isEmpty() && mListenerThread != null) {
            // The thread isn't interrupted: it sees the flag at its next loop check, after its
            // current read and detector call finish.
            mListenerThread.mStopped = true;
            mListenerThread = null;
        }
    }

    /** The detector's model, from the app's assets. */
    byte[] loadModel() throws IOException {
        // Reads the whole asset into memory; the finally block closes the stream even if a read
        // throws.
        InputStream in = mAssetManager.open(MODEL_ASSET);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private void onHotwordDetected(final long timestampUsec) {
        // Stamped on the reading thread before the post, so any delay on the main thread doesn't
        // shift it; nanoseconds divided by 1000 give microseconds.
        final long eventTimeUsec = SystemClock.elapsedRealtimeNanos() / 1000;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<HotwordRecognizerCallback> callbacks;
                synchronized (HotwordRecognizerRunner.this) {
                    // Copies the list under the lock, so the calls run outside it and a callback
                    // can add or remove callbacks during the loop without breaking the iteration.
                    callbacks = new ArrayList<HotwordRecognizerCallback>(mCallbacks);
                }
                for (HotwordRecognizerCallback callback : callbacks) {
                    // The score is always 1.0, because the detector reports only hit or miss.
                    callback.handleHotwordEvent(HOTWORD, 1.0f, timestampUsec, eventTimeUsec);
                }
            }
        });
    }

    private class ListenerThread extends Thread {
        /**
         * Written by removeHotwordRecognizerCallback under the runner's lock and read here without
         * it; volatile makes that write visible to this thread.
         */
        volatile boolean mStopped;

        ListenerThread() {
            super(TAG);
        }

        @Override
        public void run() {
            MicroHotword hotword = null;
            InputStream mic = null;
            try {
                // If the model can't be read or the detector can't be built, the thread ends
                // through the catch below, and the callbacks stay registered but are never told.
                hotword = new MicroHotword(SAMPLE_RATE_HZ, loadModel());
                mic = MicrophoneInputStreamSharer.getInstance().getInputStream(-1);
                byte[] buffer = new byte[READ_SIZE_BYTES];
                long bytesProcessed = 0;
                while (!mStopped) {
                    int total = 0;
                    int n = 0;
                    // Loops until the block is full, because a read may return fewer bytes than
                    // asked; a read of -1 ends the loop early.
                    while (total < buffer.length
                            && (n = mic.read(buffer, total, buffer.length - total)) >= 0) {
                        total += n;
                    }
                    // A short block means the stream ended, so the partial block is dropped and
                    // the thread exits.
                    if (total < buffer.length) {
                        break;
                    }
                    // Bytes are counted before processing, so the timestamp marks the end of the
                    // block in which the hotword was heard.
                    bytesProcessed += total;
                    if (hotword.process(buffer, 0, total)) {
                        // 16-bit mono audio at 8000 Hz is 2 * 8000 = 16000 bytes a second. After
                        // 480 blocks (230400 bytes) the timestamp is 230400 * 1000000 / 16000 =
                        // 14400000 µs, or 14.4 s.
                        onHotwordDetected(bytesProcessed * 1000000L / (2 * SAMPLE_RATE_HZ));
                    }
                }
            } catch (IOException | IllegalArgumentException | IllegalStateException
                    | UnsatisfiedLinkError e) {
                // Without a detector or microphone the hotword stays off; the rest of home works.
                Log.w(TAG, "hotword detection not available", e);
            } finally {
                // Closes the microphone stream and frees the detector on every exit path, whether
                // a stop, an end of stream or a failure.
                if (mic != null) {
                    try {
                        mic.close();
                    } catch (IOException ignored) {
                    }
                }
                if (hotword != null) {
                    hotword.close();
                }
            }
        }
    }
}
