package com.google.android.clockwork.home.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.preview.support.wearable.notifications.RemoteInput;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.clockwork.home.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemoteInputActivityTest {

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
        shadowOf(Looper.getMainLooper()).idle();

        ListView choices = (ListView) activity.findViewById(R.id.choice_list);
        assertEquals(View.VISIBLE, choices.getVisibility());
        assertEquals("On my way", choices.getAdapter().getItem(1));
        assertEquals("Reply to Ann",
                ((TextView) activity.findViewById(R.id.field_name)).getText().toString());
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertNotNull(shadowOf(recognizer).getLastRecognizerIntent());

        choices.performItemClick(choices.getChildAt(1), 1, 1);
        // The confirm screen, then the 2 s progress ring, then the send.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("com.example.REPLY", sent.get(0).getAction());
        assertEquals("On my way", sent.get(0).getStringExtra("reply_text"));
        assertEquals(activity.getString(R.string.message_replied),
                ((TextView) activity.findViewById(R.id.message_text)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(activity.isFinishing());
    }
}
