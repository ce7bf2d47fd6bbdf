/*
 * The speech screen SpeechIntentApiActivity hosts. On resume it starts listening with the
 * voice-search flag false and runs the entrance animation. When the entrance ends, it picks a
 * breathing or sound-level animation depending on whether speech has begun.
 * mRunningEntranceAnimation defers the speech animation and blocks swipe dismissal until then.
 * Final results are shown, then passed to the host activity 300 ms after the transcription view
 * finishes; that activity must implement SpeechRecognitionListener.
 */
package com.google.android.clockwork.home.speech;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.clockwork.home.R;
import com.google.android.clockwork.home.voiceactions.VoiceActionMessageFragment;

public class SpeechRecognitionFragment extends SpeechFragment {
    private boolean mRunningEntranceAnimation = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.speech_rec_fragment, container, false);
    }

    @Override
    protected int getContainerViewId() {
        return R.id.voice_root_round;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The base guard makes this a no-op if a session is still active.
        startListening(false);

        mRunningEntranceAnimation = true;
        ObjectAnimator entranceAnimation = buildEntranceAnimation();
        // The flag must clear before endEntranceAnimation so later onBeginningOfSpeech calls start
        // the speech animation directly.
        entranceAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mRunningEntranceAnimation = false;
                endEntranceAnimation();
            }
        });

        mAnimationManager.startAnimation(entranceAnimation);
    }

    private void endEntranceAnimation() {
        // Speech that began during the entrance skipped its animation in onBeginningOfSpeech, so
        // it starts here.
        if (mSpeaking) {
            startSpeechAnimation();
        } else {
            mBreathingAnimation = buildBreathingAnimation();
            // Repeats until speech begins or clearAnimations stops the manager.
            mBreathingAnimation.setRepeatCount(ObjectAnimator.INFINITE);
            mAnimationManager.startAnimation(mBreathingAnimation);
        }

        mTranscriptionView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBeginningOfSpeech() {
        super.onBeginningOfSpeech();
        // During the entrance only mSpeaking is recorded; endEntranceAnimation picks the animation
        // later.
        if (!mRunningEntranceAnimation) {
            if (mBreathingAnimation != null) {
                mBreathingAnimation.end();
                mBreathingAnimation = null;
            }
            startSpeechAnimation();
        }
    }

    @Override
    public void onResults(Bundle results) {
        super.onResults(results);
        // Final results go through the partial-results path, which shows them and stores them in
        // mLastTranscription.
        onPartialResults(results);
        mTranscriptionView.done(new Runnable() {
            @Override
            public void run() {
                // Waits 300 ms after the text finishes, then skips delivery if the fragment is no
                // longer attached.
                SpeechRecognitionFragment.this.getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Activity activity = SpeechRecognitionFragment.this.getActivity();
                        if (activity != null) {
                            ((SpeechRecognitionListener) activity)
                                    .onTranscriptionReceived(mLastTranscription);
                        }
                    }
                }, 300);
            }
        });
    }

    @Override
    public boolean canDismiss(View view) {
        // Can't dismiss while the entrance animation is running.
        return !mRunningEntranceAnimation;
    }

    @Override
    public void onDismissEnd(View view) {
        ((SpeechRecognitionListener) getActivity()).onError(mLastErrorCode, false);
    }

    @Override
    protected void displayErrorMessage(String message) {
        // Unlike the base version, passes the error code to the message fragment and adds no
        // back-stack entry.
        clearAnimations();

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        Fragment errorMessageFragment = VoiceActionMessageFragment.createFragment(message, mLastErrorCode);
        fragmentTransaction.add(R.id.voice_container, errorMessageFragment);
        fragmentTransaction.commit();
    }
}
