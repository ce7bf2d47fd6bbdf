/*
 * Runs HotwordRecognizerRunner under Robolectric with a shadow in place of MicroHotword's native
 * methods and a scripted ShadowAudioRecord source whose reads are counted in mReads. Each test
 * builds a runner through newRunner, registers a callback that records timestamps, and polls the
 * main looper with awaitHotword until the single loud block yields a detection. The first test
 * adds the same callback twice yet expects one event on the main thread, then expects one removal
 * to stop all reads. The second ends the stream on its first read and checks that registering
 * again opens a new stream that still hears the hotword.
 */
package com.google.android.clockwork.home.speech.hotword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.speech.micro.MicroHotword;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The shadow only applies to classes Robolectric instruments, so the package of MicroHotword must
 * be listed here for ShadowMicroHotword to replace its native methods.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.google.speech.micro",
        shadows = HotwordRecognizerRunnerTest.ShadowMicroHotword.class)
public class HotwordRecognizerRunnerTest {

    /** Plays the native detector, which this machine lacks: a non-zero sample is a hit. */
    @Implements(MicroHotword.class)
    public static class ShadowMicroHotword {
        @Implementation
        protected long nativeInit(int sampleRateHertz, byte[] modelBytes) {
            // The returned state is the model's length, so the one-byte model from newRunner gives
            // state 1.
            return modelBytes.length;
        }

        @Implementation
        protected boolean nativeProcess(long state, byte[] samples, int offset, int numBytes) {
            // Only the window from offset to offset + numBytes is scanned, and any non-zero byte
            // counts as a hit, so an all-zero block of silence never triggers.
            for (int i = offset; i < offset + numBytes; i++) {
                if (samples[i] != 0) {
                    return true;
                }
            }
            return false;
        }

        @Implementation
        protected void nativeClose(long state) {
        }
    }

    /**
     * Counts reads made on the recognizer's reading thread, which the test thread samples, so the
     * counter is atomic.
     */
    private final AtomicInteger mReads = new AtomicInteger();

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void tearDown() {
        // Clears the scripted source so a later test's AudioRecord does not read from this test's
        // counter and callback.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void detectionReachesCallbackOnMainThread_andLastRemovalStopsTheMicrophone() {
        // Silence, then one loud block (the 6th read), then silence.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Paces reads at about 5 ms each so the loop cannot spin and the quiet period
                // after removal is measurable.
                sleep(5);
                // Only the sixth read fills the block with 100; every other read is zeros, so
                // exactly one detection is expected.
                byte value = (byte) (mReads.incrementAndGet() == 6 ? 100 : 0);
                for (int i = offset; i < offset + size; i++) {
                    data[i] = value;
                }
                return size;
            }
        });
        HotwordRecognizerRunner runner = newRunner();
        final List<Long> timestamps = new ArrayList<>();
        final List<Boolean> onMain = new ArrayList<>();
        HotwordRecognizerCallback callback = new HotwordRecognizerCallback() {
            @Override
            public void handleHotwordEvent(String hotword, float score, long timestampUsec,
                    long hotwordEventTimeUsec) {
                timestamps.add(timestampUsec);
                onMain.add(Looper.myLooper() == Looper.getMainLooper());
            }
        };
        runner.addHotwordRecognizerCallback(callback);
        // The callback is added twice; the single event asserted below and the single removal that
        // stops the microphone show a duplicate add counts once.
        runner.addHotwordRecognizerCallback(callback);

        // Detections are delivered through the main looper, which awaitHotword idles; without
        // idling the list would stay empty.
        awaitHotword(timestamps);
        assertEquals(1, timestamps.size());
        assertTrue(onMain.get(0));
        assertTrue(timestamps.get(0) > 0);

        runner.removeHotwordRecognizerCallback(callback);
        // The first wait lets the reader notice the removal; at about 5 ms per read a live reader
        // would add roughly 40 reads during the second 200 ms, so equal counts show reading has
        // stopped.
        sleep(200);
        int reads = mReads.get();
        sleep(200);
        assertEquals(reads, mReads.get());
    }

    @Test
    public void afterTheMicrophoneStreamEndedTheNextListenerHearsANewStream() throws Exception {
        // The first read ends the stream; from then on silence with one loud block.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                int read = mReads.incrementAndGet();
                if (read == 1) {
                    // Returning 0 bytes on the first read signals the end of the stream to the
                    // listener.
                    return 0;
                }
                sleep(5);
                for (int i = offset; i < offset + size; i++) {
                    data[i] = (byte) (read == 6 ? 100 : 0);
                }
                return size;
            }
        });
        HotwordRecognizerRunner runner = newRunner();
        final List<Long> timestamps = new ArrayList<>();
        HotwordRecognizerCallback callback = new HotwordRecognizerCallback() {
            @Override
            public void handleHotwordEvent(String hotword, float score, long timestampUsec,
                    long hotwordEventTimeUsec) {
                timestamps.add(timestampUsec);
            }
        };
        runner.addHotwordRecognizerCallback(callback);
        // The listener stops at the end of the stream and closes the microphone.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("HotwordRecognizerRunner")) {
                thread.join(5000);
            }
        }
        // Exactly one read shows the listener stopped right at the end of the stream instead of
        // reading again.
        assertEquals(1, mReads.get());
        runner.removeHotwordRecognizerCallback(callback);

        // The new listener's reads are numbers 2 onward, so read 6 is the loud block it hears.
        runner.addHotwordRecognizerCallback(callback);
        awaitHotword(timestamps);
        runner.removeHotwordRecognizerCallback(callback);
        assertEquals(1, timestamps.size());
    }

    /** A runner whose model loads, so detection runs on the microphone. */
    private static HotwordRecognizerRunner newRunner() {
        return new HotwordRecognizerRunner(RuntimeEnvironment.getApplication().getAssets()) {
            @Override
            byte[] loadModel() {
                // A one-byte model that loads, so the shadow's nativeInit returns state 1 and
                // detection proceeds.
                return new byte[] {1};
            }
        };
    }

    /** Idles the main looper until a hotword is heard, 5 s at most. */
    private static void awaitHotword(List<Long> timestamps) {
        // Returns silently at the deadline, leaving the caller's size assertion to fail; idle runs
        // the posted deliveries and yield gives the reading thread time to run.
        long deadline = System.currentTimeMillis() + 5000;
        while (timestamps.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }
}
