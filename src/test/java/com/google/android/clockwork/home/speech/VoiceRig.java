package com.google.android.clockwork.home.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.AttributionSource;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.IRecognitionListener;
import android.speech.RecognitionListener;
import android.speech.RecognitionService;

import com.google.android.clockwork.node.NetworkConnectionService;
import com.google.android.clockwork.phone.PhoneStandIn;
import com.google.android.clockwork.testing.WatchNode;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test helper for the voice screens: the watch node as HomeApplication wires it for speech, the
 * phone stand-in linked over loopback, a microphone that hears one utterance, and the platform's
 * part of SpeechRecognizer (bind GoogleRecognitionService, relay its callbacks to the listener).
 */
public final class VoiceRig {
    /**
     * Milliseconds; bounds every wait loop in the rig.
     */
    public static final long TIMEOUT = 10000;

    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null until linkPhone, so tearDown unlinks only when a phone was linked.
     */
    public PhoneStandIn phone;
    private int mPort;
    private ServiceController<GoogleRecognitionService> mService;

    public VoiceRig() throws Exception {
        // Granted before anything records, so the service's RECORD_AUDIO check passes.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        WatchNode.boot(app);
        // About 0.5 s of silence, 0.5 s of speech, then silence: one utterance.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Counts bytes produced over the source's lifetime, so the loud window sits at a fixed
            // place in the stream whatever the read sizes.
            private int mBytes;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Writes 16-bit little-endian samples two bytes at a time, low byte first.
                for (int i = offset; i < offset + size; i += 2) {
                    // Between stream bytes 8000 and 16000, samples whose buffer index has bit 1
                    // clear are 8000 and the rest 0, a loud square wave; outside that window all
                    // are 0. For example, at mBytes 9000 and i 4, 4 & 2 is 0, so the sample is
                    // 8000.
                    int sample = mBytes > 8000 && mBytes < 16000 && (i & 2) == 0 ? 8000 : 0;
                    data[i] = (byte) sample;
                    data[i + 1] = (byte) (sample >> 8);
                    mBytes += 2;
                }
                // Always reports the whole request filled, whether or not blocking is asked.
                return size;
            }
        });
    }

    /** Links the phone stand-in over TCP loopback; the watch serves. */
    public void linkPhone() throws Exception {
        // Binding port 0 lets the OS pick a free port; closing it frees the port for the watch's
        // server.
        try (ServerSocket free = new ServerSocket(0)) {
            mPort = free.getLocalPort();
        }
        System.setProperty(NetworkConnectionService.PORT_PROPERTY, Integer.toString(mPort));
        NetworkConnectionService.start(app, true, WatchNode.sClockworkTransport, null);
        phone = new PhoneStandIn("phone");
        long deadline = System.currentTimeMillis() + TIMEOUT;
        while (true) {
            try {
                phone.connect("127.0.0.1", mPort);
                break;
            } catch (IOException e) {
                assertTrue("cannot link", System.currentTimeMillis() < deadline);
                Thread.sleep(50);
            }
        }
        // The link counts only once the watch's node service lists a connected node.
        idleUntil(() -> !WatchNode.sNodeService.getConnectedNodes().isEmpty());
    }

    /**
     * Once the screen has asked the recognizer to listen, does what the platform does: binds the
     * app's recognition service, starts it and relays its callbacks to the screen on the main
     * thread.
     */
    public void startRecognitionService(final RecognitionListener listener) throws Exception {
        // The screen's listening request shows up as the latest recognizer's last intent; that
        // same intent is passed on to the service.
        idleUntil(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null
                && shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
                        .getLastRecognizerIntent() != null);
        Intent intent = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
                .getLastRecognizerIntent();
        mService = Robolectric.buildService(GoogleRecognitionService.class).create();
        final Handler main = new Handler(Looper.getMainLooper());
        // Every relayed callback is posted to the main looper, so the screen sees it only when a
        // test idles the looper, as idleUntil does.
        IRecognitionListener relay = new IRecognitionListener.Stub() {
            @Override public void onReadyForSpeech(Bundle b) {
                main.post(() -> listener.onReadyForSpeech(b));
            }
            @Override public void onBeginningOfSpeech() {
                main.post(listener::onBeginningOfSpeech);
            }
            @Override public void onRmsChanged(float db) {
                main.post(() -> listener.onRmsChanged(db));
            }
            @Override public void onBufferReceived(byte[] buffer) {
                main.post(() -> listener.onBufferReceived(buffer));
            }
            @Override public void onEndOfSpeech() {
                main.post(listener::onEndOfSpeech);
            }
            @Override public void onError(int error) {
                main.post(() -> listener.onError(error));
            }
            @Override public void onResults(Bundle results) {
                main.post(() -> listener.onResults(results));
            }
            @Override public void onPartialResults(Bundle results) {
                main.post(() -> listener.onPartialResults(results));
            }
            // Segment, end-of-session and language events are not relayed.
            @Override public void onSegmentResults(Bundle results) {
            }
            @Override public void onEndOfSegmentedSession() {
            }
            @Override public void onLanguageDetection(Bundle results) {
            }
            @Override public void onEvent(int type, Bundle params) {
                main.post(() -> listener.onEvent(type, params));
            }
        };
        // The platform's binder also runs a permission preflight that Robolectric lacks; the
        // callback it then makes is built the same way.
        Constructor<RecognitionService.Callback> callback =
                RecognitionService.Callback.class.getDeclaredConstructor(RecognitionService.class,
                        IRecognitionListener.class, AttributionSource.class);
        callback.setAccessible(true);
        // Calls onStartListening directly, with the callback built the way the platform's binder
        // builds it.
        mService.get().onStartListening(intent,
                callback.newInstance(mService.get(), relay, app.getAttributionSource()));
    }

    /** Waits at the phone for the watch's next "s3" RPC. */
    public Bundle awaitS3() throws Exception {
        // Idles the looper by 10 ms of clock between short waits at the phone and discards RPCs of
        // other features until an s3 arrives or TIMEOUT passes.
        long deadline = System.currentTimeMillis() + TIMEOUT;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Bundle rpc = phone.awaitRpc(20);
            if (rpc != null && "s3".equals(rpc.getString("rpc_feature"))) {
                return rpc;
            }
        }
        throw new AssertionError("no s3 rpc");
    }

    /** Checks that the phone hears start (type {@code startType}), audio chunks, then the end. */
    public void awaitUtterance(int startType) throws Exception {
        // Under key 1 the sequence must be startType first, then a type 2 with non-empty audio
        // under key 2, any further type 2, and finally 3.
        assertEquals(startType, awaitS3().getInt("1"));
        Bundle rpc = awaitS3();
        assertEquals(2, rpc.getInt("1"));
        assertTrue(rpc.getByteArray("2").length > 0);
        while (rpc.getInt("1") == 2) {
            rpc = awaitS3();
        }
        assertEquals(3, rpc.getInt("1"));
    }

    /** The phone answers the recognition: an RPC with type {@code type} under "1". */
    public void phoneSends(int type, Bundle bundle) throws IOException {
        // Overwrites any rpc_feature and key 1 already in the caller's bundle.
        bundle.putString("rpc_feature", "s3");
        bundle.putInt("1", type);
        phone.sendRpc(app.getPackageName(), bundle);
    }

    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + TIMEOUT;
        // Each round moves the main looper's clock 10 ms and sleeps 2 ms of real time, so
        // background threads and delayed posts both make progress.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Delayed posts (streaming text, message screens) run as the clock moves on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }
    }

    public void tearDown() throws Exception {
        // Cleared first so no later test reads this source.
        ShadowAudioRecord.clearSource();
        if (mService != null) {
            mService.destroy();
        }
        if (phone != null) {
            phone.close();
            // Waits for the watch to drop the node before stopping its server, then clears the
            // port property.
            idleUntil(() -> WatchNode.sNodeService.getConnectedNodes().isEmpty());
            NetworkConnectionService.stop();
            System.clearProperty(NetworkConnectionService.PORT_PROPERTY);
        }
        WatchNode.reset();
    }
}
