/*
 * Exercises the reply screen for notification remote inputs. Each test builds RemoteInputActivity
 * with an intent that carries a RemoteInput list and a broadcast PendingIntent. It then drives
 * choice clicks, voice recognition through VoiceRig, or recreation and stop and restart of the
 * activity. Replies are checked through the broadcasts Robolectric recorded, whose extras hold the
 * picked text under the input's result key. The tests advance the main looper's clock through the
 * confirm, progress and message delays until the activity finishes. Only the voice test creates a
 * VoiceRig, so tearDown tears one down only when it is present.
 */
package com.google.android.clockwork.home.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preview.support.wearable.notifications.RemoteInput;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.clockwork.home.R;
import com.google.android.clockwork.home.speech.VoiceRig;
import com.google.android.clockwork.home.view.CircledImageView;

import org.junit.After;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemoteInputActivityTest {
    /**
     * Null unless a test needs the phone and microphone; tearDown checks for that.
     */
    private VoiceRig mRig;

    @After
    public void tearDown() throws Exception {
        if (mRig != null) {
            mRig.tearDown();
        }
    }

    /**
     * One free-form RemoteInput keyed reply_text with two choices, plus a PendingIntent that
     * broadcasts com.example.REPLY; sending that PendingIntent is how a reply reaches the test.
     */
    private static Intent replyIntent() {
        ArrayList<RemoteInput> inputs = new ArrayList<>();
        inputs.add(new RemoteInput.Builder("reply_text").setLabel("Reply to Ann")
                .setChoices(new String[] {"Yes", "On my way"}).setAllowFreeFormInput(true)
                .build());
        return new Intent(RuntimeEnvironment.getApplication(), RemoteInputActivity.class)
                .putParcelableArrayListExtra("remote_inputs", inputs)
                .putExtra("pending_intent", PendingIntent.getBroadcast(
                        RuntimeEnvironment.getApplication(), 0, new Intent("com.example.REPLY"),
                        0));
    }

    /**
     * The application's recorded broadcasts; each sent reply lands here, so the list's size counts
     * replies.
     */
    private static List<Intent> sent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    @Test
    public void offersChoicesAndVoice_andPickingOneSendsItUnderTheInputsKey() {
        ArrayList<RemoteInput> inputs = new ArrayList<>();
        inputs.add(new RemoteInput.Builder("reply_text").setLabel("Reply to Ann")
                .setChoices(new String[] {"Yes", "On my way"}).setAllowFreeFormInput(true)
                .build());
        Intent target = new Intent("com.example.REPLY");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemoteInputActivity.class)
                .putParcelableArrayListExtra("remote_inputs", inputs)
                .putExtra("pending_intent", PendingIntent.getBroadcast(
                        RuntimeEnvironment.getApplication(), 0, target, 0));
        Activity activity = Robolectric.buildActivity(RemoteInputActivity.class, intent)
                .setup().get();
        // Runs posts queued during setup, such as the start of listening, before any view is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        ListView choices = (ListView) activity.findViewById(R.id.choice_list);
        assertEquals(View.VISIBLE, choices.getVisibility());
        // Choices keep the given order, so index 1 is the second choice.
        assertEquals("On my way", choices.getAdapter().getItem(1));
        assertEquals("Reply to Ann",
                ((TextView) activity.findViewById(R.id.field_name)).getText().toString());
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // The screen has already asked the recognizer to listen, so voice and choices are offered
        // together.
        assertNotNull(shadowOf(recognizer).getLastRecognizerIntent());

        // performItemClick takes the child view, its position and its id; 1 picks the second
        // choice.
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        // The confirm screen, then the 2 s progress ring, then the send.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("com.example.REPLY", sent.get(0).getAction());
        // The picked text is stored under the RemoteInput's result key, reply_text.
        assertEquals("On my way", sent.get(0).getStringExtra("reply_text"));
        assertEquals(activity.getString(R.string.message_replied),
                ((TextView) activity.findViewById(R.id.message_text)).getText().toString());
        // Another 3 s lets the replied message's time run out, after which the activity finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void spokenReplyEditedToAPickedChoiceShowsAndSendsThatChoice() throws Exception {
        // Frames follow the clock, so the progress ring can be stopped while it runs.
        ShadowChoreographer.setPaused(true);
        // The rig boots the watch node and feeds the microphone one utterance.
        mRig = new VoiceRig();
        mRig.linkPhone();
        Activity activity = Robolectric.buildActivity(RemoteInputActivity.class, replyIntent())
                .setup().get();
        // The fragment in the container is the recognition listener that the rig relays callbacks
        // to.
        mRig.startRecognitionService((RemoteInputFragment) activity.getFragmentManager()
                .findFragmentById(R.id.container));
        // Waits until the phone has seen a start with type 1, audio chunks and the end of the
        // utterance.
        mRig.awaitUtterance(1);
        Bundle result = new Bundle();
        // The final text goes under key 3; phoneSends adds the s3 feature and type 6 under key 1.
        result.putString("3", "See you soon");
        mRig.phoneSends(6, result);
        final CircledImageView ring =
                (CircledImageView) activity.findViewById(R.id.circular_progress_check);
        // Progress above 0 shows the ring has started; with frames paused it moves only with the
        // looper clock, so the edit click lands while it runs.
        VoiceRig.idleUntil(() -> ring.getProgress() > 0);

        // Pressing edit while the ring runs brings up the choice list rather than sending the
        // spoken text.
        activity.findViewById(R.id.edit_button).performClick();
        ListView choices = (ListView) activity.findViewById(R.id.choice_list);
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        TextView transcription = (TextView) activity.findViewById(R.id.streaming_transcription);
        assertEquals(View.VISIBLE, transcription.getVisibility());
        // The picked choice replaces the spoken text in the transcription view.
        assertEquals("On my way", transcription.getText().toString());
        // Uses the rig's polling loop, which keeps moving the clock until the send happens.
        VoiceRig.idleUntil(() -> !sent().isEmpty());
        // The first broadcast carries the choice, not the spoken "See you soon".
        assertEquals("On my way", sent().get(0).getStringExtra("reply_text"));
    }

    @Test
    public void recreatedScreenRunsOneReplyFlow_andLeavingDuringTheMessageWaitsForTheReturn() {
        ActivityController<RemoteInputActivity> controller =
                Robolectric.buildActivity(RemoteInputActivity.class, replyIntent()).setup();
        // recreate rebuilds the activity; a fragment count of 1 shows that the restored fragment
        // is not joined by a second one.
        controller.recreate();
        Activity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.getFragmentManager().getFragments().size());

        ListView choices = (ListView) activity.findViewById(R.id.choice_list);
        // Picks the first choice, "Yes".
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, sent().size());
        assertEquals(activity.getString(R.string.message_replied),
                ((TextView) activity.findViewById(R.id.message_text)).getText().toString());

        // The screen goes off before the message's 2 s are up, and on again.
        controller.pause().saveInstanceState(new Bundle()).stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After coming back, another 3 s must pass before it finishes, so the message's wait is
        // not used up while the screen is off.
        controller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(activity.isFinishing());
        // Still one broadcast: returning does not send the reply again.
        assertEquals(1, sent().size());
    }
}
