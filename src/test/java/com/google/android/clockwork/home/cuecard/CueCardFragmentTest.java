/*
 * Runs CueCardFragment inside a small host activity that adds the card on a back stack and pops it
 * when the card reports it is done. The online test links a phone through VoiceRig and starts
 * recognition on the card. It then feeds a transcription and a search response, checks each one in
 * the streaming text, and closes the card with a swipe. The offline test checks the not-connected
 * message and that the card removes itself after three seconds of main-looper time.
 */
package com.google.android.clockwork.home.cuecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.clockwork.home.R;
import com.google.android.clockwork.home.speech.VoiceRig;
import com.google.wireless.clockwork.ClockworkResponse;
import com.google.wireless.clockwork.Search;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CueCardFragmentTest {
    /** Opens and closes the card as the home screen does. */
    public static class Host extends Activity implements CueCardFragment.CueCardListener {
        /**
         * The card launched most recently; the online test hands it to the recognition service.
         */
        CueCardFragment mCard;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(R.id.fragment_container_cuecard);
            setContentView(container);
        }

        void launchCueCard(boolean online) {
            mCard = new CueCardFragment();
            Bundle args = new Bundle();
            args.putBoolean("is_online", online);
            mCard.setArguments(args);
            // Added under the back stack name "cuecard", which onCueCardFragmentDone pops
            // inclusively, removing the card and with it cuecard_view.
            getFragmentManager().beginTransaction().add(R.id.fragment_container_cuecard, mCard)
                    .addToBackStack("cuecard").commit();
        }

        @Override
        public void onCueCardFragmentDone() {
            getFragmentManager().popBackStack("cuecard", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    private VoiceRig mRig;

    @After
    public void tearDown() throws Exception {
        if (mRig != null) {
            mRig.tearDown();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A rightward drag along one row: down at x 10, moves to 60 and then 300, up at 300, all
     * within 30 ms of t.
     */
    private static void swipeRight(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 9, MotionEvent.ACTION_MOVE, 60, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 300, 100, 0));
    }

    @Test
    public void onlineListensForASearchAndShowsThePhonesAnswer_thenASwipeClosesIt()
            throws Exception {
        mRig = new VoiceRig();
        mRig.linkPhone();
        final Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.launchCueCard(true);
        mRig.startRecognitionService(host.mCard);
        mRig.awaitUtterance(9);

        Bundle transcription = new Bundle();
        transcription.putString("3", "weather");
        mRig.phoneSends(6, transcription);
        VoiceRig.idleUntil(() -> text(host, R.id.streaming_transcription).equals("weather"));

        Search.ClockworkSearchResponse response = new Search.ClockworkSearchResponse()
                .setFallbackRendering(new ClockworkResponse.FallbackRendering()
                        .addValue("Sunny").addValue("21 degrees"));
        Bundle answer = new Bundle();
        answer.putByteArray("6", response.toByteArray());
        mRig.phoneSends(7, answer);
        // The two fallback values are expected joined by a newline.
        VoiceRig.idleUntil(() -> text(host, R.id.streaming_transcription)
                .equals("Sunny\n21 degrees"));

        swipeRight(host.findViewById(R.id.voice_root));
        // The card is gone once the host pops the back stack in onCueCardFragmentDone.
        VoiceRig.idleUntil(() -> host.findViewById(R.id.cuecard_view) == null);
    }

    @Test
    public void offlineShowsNotConnectedAndCloses() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.launchCueCard(false);
        // Fragment commits are asynchronous, so idling runs the transaction and the card's view
        // exists for the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(host.findViewById(R.id.cuecard_view));
        assertEquals(host.getString(R.string.cuecard_not_connected), text(host, R.id.message_text));
        // Advances three seconds of looper time without real waiting; by then the card has closed
        // itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(host.findViewById(R.id.cuecard_view));
    }
}
