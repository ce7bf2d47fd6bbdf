/*
 * Tests the screen that answers RecognizerIntent.ACTION_RECOGNIZE_SPEECH. Each test starts
 * SpeechIntentApiActivity and hands its recognition fragment to VoiceRig, which relays recognizer
 * callbacks to it. The rig plays the phone by sending s3 RPCs with partial, final or error
 * results. Outcomes are read from the views, and from the activity's result code and result intent
 * once it finishes. Bluetooth bonding is set through the adapter shadow and a new
 * BluetoothModeObserver, and tearDown undoes any GSA pairing so the static mode does not carry
 * into later tests.
 */
package com.google.android.clockwork.home.speech;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.clockwork.home.BluetoothModeObserver;
import com.google.android.clockwork.home.R;
import com.google.android.clockwork.home.btle.BtleService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBuild;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SpeechIntentApiActivityTest {
    private VoiceRig mRig;

    @After
    public void tearDown() throws Exception {
        if (mRig != null) {
            mRig.tearDown();
        }
        // Only a run that left the app paired to GSA re-pairs with no devices; a new observer then
        // recomputes the mode.
        if (BluetoothModeObserver.isPairedToGsa()) {
            pairWith(Collections.<BluetoothDevice>emptySet());
        }
    }

    /** Bonds these devices and lets the app pick its Bluetooth mode, as at its start. */
    private static void pairWith(Set<BluetoothDevice> devices) {
        Context app = RuntimeEnvironment.getApplication();
        BluetoothManager manager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        shadowOf(manager.getAdapter()).setBondedDevices(devices);
        // The observer is built only for its constructor, which reads the bonded devices and sets
        // the mode as at the app's start.
        new BluetoothModeObserver(app);
    }

    private static Activity startActivity() {
        // setup runs create, start and resume, so the fragment exists when this returns.
        return Robolectric.buildActivity(SpeechIntentApiActivity.class,
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)).setup().get();
    }

    /**
     * The fragment in voice_container, which the rig uses as the RecognitionListener.
     */
    private static SpeechRecognitionFragment fragment(Activity activity) {
        return (SpeechRecognitionFragment) activity.getFragmentManager()
                .findFragmentById(R.id.voice_container);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void dictationGoesToThePhoneAndItsResultGoesBackToTheCaller() throws Exception {
        mRig = new VoiceRig();
        // Without linkPhone no node is connected, which the not-reachable tests rely on.
        mRig.linkPhone();
        final Activity activity = startActivity();
        mRig.startRecognitionService(fragment(activity));
        // Waits until the phone has seen the start with type 1, audio chunks and the end.
        mRig.awaitUtterance(1);

        Bundle partial = new Bundle();
        // Partial text comes in two parts under keys 3 and 4; the screen shows them joined,
        // "hello" + " wor" = "hello wor".
        partial.putString("3", "hello");
        partial.putString("4", " wor");
        mRig.phoneSends(5, partial);
        VoiceRig.idleUntil(() -> text(activity, R.id.streaming_transcription).equals("hello wor"));

        Bundle last = new Bundle();
        last.putString("3", "hello world");
        // Type 6 carries the final text under key 3, which becomes the only EXTRA_RESULTS entry
        // with RESULT_OK.
        mRig.phoneSends(6, last);
        VoiceRig.idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList("hello world"), shadowOf(activity).getResultIntent()
                .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS));
    }

    @Test
    public void withoutPhoneShowsNotReachableAndEndsWithError101() throws Exception {
        mRig = new VoiceRig();
        final Activity activity = startActivity();
        mRig.startRecognitionService(fragment(activity));
        assertShowsNotReachableAndEndsWithError101(activity);
    }

    @Test
    public void pairedToADeviceWhoseServiceIsNotBoundShowsNotReachable() throws Exception {
        mRig = new VoiceRig();
        // A bonded device with this address and name; tearDown clears the pairing afterwards if
        // the observer reports GSA pairing.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("GSA-phone");
        pairWith(Collections.singleton(device));
        // The recognition service's bind to the BLE service does not connect.
        shadowOf(mRig.app).declareComponentUnbindable(new ComponentName(mRig.app, BtleService.class));
        final Activity activity = startActivity();
        mRig.startRecognitionService(fragment(activity));
        // Pairing alone is not enough: when the bind fails, the screen ends the same way as with
        // no phone.
        assertShowsNotReachableAndEndsWithError101(activity);
    }

    @Test
    public void recreatedScreenKeepsOneRecognitionFragment() {
        ActivityController<SpeechIntentApiActivity> controller = Robolectric.buildActivity(
                SpeechIntentApiActivity.class, new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH))
                .setup();
        // After recreate the restored fragment is reused, so there is still exactly one.
        controller.recreate();
        assertEquals(1, controller.get().getFragmentManager().getFragments().size());
    }

    @Test
    public void phoneErrorShowsItsMessageAndEndsWithThatError() throws Exception {
        mRig = new VoiceRig();
        mRig.linkPhone();
        final Activity activity = startActivity();
        mRig.startRecognitionService(fragment(activity));
        // Waits for the first s3 RPC only, then sends the error without waiting for the audio to
        // end.
        mRig.awaitS3();
        Bundle error = new Bundle();
        // The error code goes under key 5 of a type 8 RPC and becomes both the shown message and
        // the result code.
        error.putInt("5", SpeechRecognizer.ERROR_NETWORK);
        mRig.phoneSends(8, error);
        VoiceRig.idleUntil(() -> activity.findViewById(R.id.message_text) != null);
        assertEquals(activity.getString(R.string.speech_error_network),
                text(activity, R.id.message_text));
        VoiceRig.idleUntil(activity::isFinishing);
        assertEquals(SpeechRecognizer.ERROR_NETWORK,
                shadowOf(activity).getResultCode());
    }

    @Test
    @Config(qualifiers = "qwerty")
    public void inTheEmulatorTypedTextBecomesTheResult_alsoAfterTheScreenStopsAndStartsAgain()
            throws Exception {
        // The goldfish hardware selects the emulator path, where typed keys stand in for speech.
        ShadowBuild.setHardware("goldfish");
        ActivityController<SpeechIntentApiActivity> controller = Robolectric.buildActivity(
                SpeechIntentApiActivity.class, new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH))
                .setup();
        // A stop and restart before typing; the fragment count then shows that no duplicate was
        // added.
        controller.pause().stop().restart().start().resume();
        final Activity activity = controller.get();
        assertEquals(1, activity.getFragmentManager().getFragments().size());
        shadowOf(Looper.getMainLooper()).idle();
        View content = activity.findViewById(android.R.id.content);
        // KEYCODE_H then KEYCODE_I, which the test expects to come back as the result "hi".
        content.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_H));
        content.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_I));
        // The fake recognizer ends the utterance 3 s (real time) after the last key.
        VoiceRig.idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList("hi"), shadowOf(activity).getResultIntent()
                .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS));
    }

    /**
     * Shared ending for the no-phone cases: waits for the message view, checks the not-reachable
     * text, then expects result code 101 once the activity is finishing.
     */
    private static void assertShowsNotReachableAndEndsWithError101(Activity activity)
            throws InterruptedException {
        VoiceRig.idleUntil(() -> activity.findViewById(R.id.message_text) != null);
        assertEquals(activity.getString(R.string.speech_error_phone_not_reachable),
                text(activity, R.id.message_text));
        VoiceRig.idleUntil(activity::isFinishing);
        assertEquals(101, shadowOf(activity).getResultCode());
    }
}
