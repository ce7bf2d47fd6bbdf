/*
 * Shows a voice search card. When the "is_online" argument is set, it plays a breathing animation
 * until speech begins, then switches to the speech animation and shows the answer once results
 * arrive; otherwise it shows a not-connected message. onResume picks the branch, and
 * onBeginningOfSpeech and onResults drive the online flow after calling the superclass. Dismissing
 * the card calls back into the hosting activity through CueCardListener.
 */
package com.google.android.clockwork.home.cuecard;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.clockwork.home.R;
import com.google.android.clockwork.home.speech.SpeechFragment;
import com.google.protobuf.micro.InvalidProtocolBufferMicroException;
import com.google.wireless.clockwork.ClockworkResponse;
import com.google.wireless.clockwork.Search;

/**
 * The voice-search card. Online it listens for a query, streams its transcription and then shows
 * the answer; offline it says so. Either way it tells its activity when it is done.
 */
public class CueCardFragment extends SpeechFragment {
    private static final String TAG = "CueCardFragment";

    /** Implemented by the activity that hosts the card. */
    public interface CueCardListener {
        void onCueCardFragmentDone();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cuecard_fragment, container, false);
    }

    @Override
    protected int getContainerViewId() {
        return R.id.voice_root_round;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Arguments must be set before the fragment resumes: a missing Bundle throws, and a
        // missing "is_online" key counts as offline.
        if (getArguments().getBoolean("is_online")) {
            mTranscriptionView.setVisibility(View.VISIBLE);
            mBreathingAnimation = buildBreathingAnimation();
            // Repeats until onBeginningOfSpeech ends it, so the breathing continues through any
            // silence before speech.
            mBreathingAnimation.setRepeatCount(ObjectAnimator.INFINITE);
            mAnimationManager.startAnimation(mBreathingAnimation);
            startListening(true);
        } else {
            // The message closes the card (the "cuecard" back stack entry) after a while.
            displayMessageAndFinish(getString(R.string.cuecard_not_connected));
        }
    }

    @Override
    public void onBeginningOfSpeech() {
        super.onBeginningOfSpeech();
        // The null check and the reset make sure the breathing is ended only once, even if speech
        // begins twice.
        if (mBreathingAnimation != null) {
            mBreathingAnimation.end();
            mBreathingAnimation = null;
        }
        startSpeechAnimation();
    }

    @Override
    public void onResults(Bundle results) {
        super.onResults(results);
        // The answer is worked out now and held in a final local, so the Runnable given to done
        // shows this answer.
        final String answer = getAnswer(results);
        mTranscriptionView.done(new Runnable() {
            @Override
            public void run() {
                mTranscriptionView.reset();
                mTranscriptionView.setText(answer);
            }
        });
    }

    /**
     * The values of the search response's fallback rendering; else the transcription. In voice
     * search the transcription comes as partial results and the final bundle holds only "6".
     */
    private String getAnswer(Bundle results) {
        // These bytes are parsed as a ClockworkSearchResponse; a parse error is logged and the
        // answer falls back to the transcription.
        byte[] responseBytes = results.getByteArray("6");
        if (responseBytes != null) {
            Search.ClockworkSearchResponse response = new Search.ClockworkSearchResponse();
            try {
                response.mergeFrom(responseBytes);
                if (response.hasFallbackRendering()) {
                    ClockworkResponse.FallbackRendering rendering =
                            response.getFallbackRendering();
                    // Several values are joined one per line; an empty list also falls back to the
                    // transcription.
                    if (!rendering.getValueList().isEmpty()) {
                        return TextUtils.join("\n", rendering.getValueList());
                    }
                }
            } catch (InvalidProtocolBufferMicroException e) {
                Log.w(TAG, "bad search response", e);
            }
        }
        // The last partial result is used in preference to the final bundle; if neither holds "3",
        // the answer is null.
        Bundle transcription = mLastTranscription != null ? mLastTranscription : results;
        return transcription.getString("3");
    }

    @Override
    public boolean canDismiss(View view) {
        // Any swipe may dismiss the card.
        return true;
    }

    /**
     * The hosting activity must implement CueCardListener; otherwise the cast throws
     * ClassCastException.
     */
    @Override
    public void onDismissEnd(View view) {
        ((CueCardListener) getActivity()).onCueCardFragmentDone();
    }
}
