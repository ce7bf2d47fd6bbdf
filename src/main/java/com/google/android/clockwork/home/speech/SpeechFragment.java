/*
 * Runs a watch speech-recognition screen. It creates a recognizer in onCreate, receives its
 * RecognitionListener callbacks, and turns them into mic-icon animations and streaming
 * transcription text. The recognizer is a fake one in the emulator with a hardware keyboard, and
 * the real one otherwise. Subclasses supply the container view id and call startListening; the
 * callbacks keep shared state in mSpeaking, mRecognizing, mLastErrorCode and mLastTranscription.
 * Managed animations go through one AnimationManager, so clearAnimations can stop them together.
 * onPause cancels any active session and onDestroy releases the recognizer; an error ends in a
 * swipe dismissal on speech timeout, or in a message fragment otherwise.
 */
package com.google.android.clockwork.home.speech;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Path;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.google.android.clockwork.emulator.EmulatorUtil;
import com.google.android.clockwork.home.R;
import com.google.android.clockwork.home.animation.AnimationManager;
import com.google.android.clockwork.home.animation.AnimatorPath;
import com.google.android.clockwork.home.animation.PathEvaluator;
import com.google.android.clockwork.home.animation.PathPoint;
import com.google.android.clockwork.home.stream.LayoutUtils;
import com.google.android.clockwork.home.view.SoundLevelImageView;
import com.google.android.clockwork.home.view.StreamingTextView;
import com.google.android.clockwork.home.voiceactions.VoiceActionMessageFragment;
import com.google.android.clockwork.view.SwipeDismissFrameLayout;

/**
 * Fragment shows animating mic and streaming text.
 */
public abstract class SpeechFragment extends Fragment implements RecognitionListener,
        SwipeDismissFrameLayout.DismissCallbacks {
    /**
     * True from onBeginningOfSpeech until onEndOfSpeech, and reset to false in onResume.
     */
    protected boolean mSpeaking;
    protected ObjectAnimator mBreathingAnimation;
    private ClockworkSpeechRecognizer mRecognizer;
    private SwipeDismissFrameLayout mRootView;

    /**
     * Chosen per screen shape in adjustForCircularDisplay, from a round or a square dimension
     * resource.
     */
    private int mMicAnimationOffsetPx;

    // Error state from last callback of the voice engine.
    protected int mLastErrorCode;
    /**
     * Latest partial or final results bundle; set to null each time a new listening session
     * starts.
     */
    protected Bundle mLastTranscription;
    protected AnimationManager mAnimationManager = new AnimationManager();
    protected SoundLevelImageView mMicIcon;
    protected StreamingTextView mTranscriptionView;
    /**
     * Guards startListening and cancelListening so a session is started or cancelled once;
     * onResults and onError clear it.
     */
    protected boolean mRecognizing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ComponentName cn = new ComponentName(getActivity(), GoogleRecognitionService.class);

        Configuration cfg = getActivity().getResources().getConfiguration();
        boolean hardwareKeyboard = cfg.keyboard != Configuration.KEYBOARD_NOKEYS;
        // The emulator check and a keyboard other than KEYBOARD_NOKEYS must both hold to select
        // FakeSpeechRecognizer, which is given this fragment; otherwise the real recognizer is
        // bound to GoogleRecognitionService.
        if (EmulatorUtil.inEmulator() && hardwareKeyboard) {
            mRecognizer = new FakeSpeechRecognizer(this);
        } else {
            mRecognizer = ClockworkSpeechRecognizer.createSpeechRecognizer(getActivity(), cn);
        }

        // Callbacks from either recognizer arrive at this fragment's RecognitionListener methods.
        mRecognizer.setRecognitionListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mMicIcon = (SoundLevelImageView) view.findViewById(R.id.mic_icon);
        mRootView = (SwipeDismissFrameLayout) view.findViewById(R.id.voice_root);
        // Swipe-dismiss callbacks (canDismiss, onDismissStart, onDismissEnd) come back to this
        // fragment.
        mRootView.setCallbacks(this);

        mTranscriptionView = (StreamingTextView) view.findViewById(R.id.streaming_transcription);
        mTranscriptionView.setFocusable(true);
        mTranscriptionView.setFocusableInTouchMode(true);
        mTranscriptionView.requestFocus();

        // Calls the subclass's getContainerViewId, so the subclass layout must contain that id.
        adjustForCircularDisplay(view);
    }

    /**
     * Create animator set that animates mic icon to upper corner.
     */
    protected Animator createMicToCornerAnimation() {
        // Example: view width 320, icon left 130 and width 60 give 320 - 130 - 45 = 145, so the
        // icon ends at left 275 with its right quarter past the edge; the Y value likewise lifts a
        // quarter of its height above the top.
        int translationX = getView().getWidth() - mMicIcon.getLeft() - mMicIcon.getWidth() * 3 / 4;
        ObjectAnimator micX = ObjectAnimator.ofFloat(mMicIcon, "translationX", translationX);
        ObjectAnimator micY = ObjectAnimator.ofFloat(mMicIcon, "translationY",
                -mMicIcon.getTop() - mMicIcon.getHeight() / 4);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(micX, micY);
        return set;
    }

    /**
     * Animates both translations back to zero, returning the icon to its laid-out position.
     */
    protected Animator createResetMicPositionAnimation() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(mMicIcon, "translationX", 0),
                ObjectAnimator.ofFloat(mMicIcon, "translationY", 0)
        );
        return set;
    }

    protected void adjustForCircularDisplay(View view) {
        Context context = view.getContext();
        // Round screens get edge padding on the container plus the round mic offset; square
        // screens get only the square offset.
        if (LayoutUtils.getInstance(context).isCircular()) {
            View root = view.findViewById(getContainerViewId());
            int padding = context.getResources().getDimensionPixelOffset(
                    R.dimen.watch_edge_margin);
            int paddingTop = context.getResources().getDimensionPixelOffset(
                    R.dimen.edge_margin);
            root.setPadding(padding, paddingTop, padding, 0);

            mMicAnimationOffsetPx = context.getResources().getDimensionPixelOffset(
                    R.dimen.mic_animation_offset_round);
        } else {
            mMicAnimationOffsetPx = context.getResources().getDimensionPixelOffset(
                    R.dimen.mic_animation_offset_square);
        }
    }

    protected abstract int getContainerViewId();

    @Override
    public void onResume() {
        super.onResume();
        // The transcription stays hidden until a subclass shows it, and any horizontal shift from
        // an earlier visit is undone.
        mTranscriptionView.setVisibility(View.GONE);
        mTranscriptionView.setTranslationX(0.0f);

        mSpeaking = false;
    }

    @Override
    public void onPause() {
        // Leaving the screen stops all managed animations and ends an active recognition session.
        clearAnimations();
        cancelListening();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mRecognizer.destroy();
        super.onDestroy();
    }

    protected void clearAnimations() {
        mAnimationManager.stopAllAnimations();
        mMicIcon.animate().cancel();
        // Null marks that no breathing animation is running, which SpeechRecognitionFragment
        // checks before ending one.
        mBreathingAnimation = null;
        mRootView.cancelRunningAnimation();
    }

    /**
     * Build an animation that moves the mic icon into the correct position
     */
    protected ObjectAnimator buildEntranceAnimation() {
        // Runs in two phases: first the icon slides 50px down; then its end action zeroes the
        // translation and replays the same offset as the first point of a curved path back to
        // (0,0). Example: translation (0,50) gives deltaY -50, a path from (0,50) through controls
        // (0,50) and (0,25) to (0,0). The first path point restores the offset, so the icon does
        // not jump.
        mMicIcon.animate().translationY(50.0f).withEndAction(new Runnable() {
            public void run() {
                float deltaX = -mMicIcon.getTranslationX();
                float deltaY = -mMicIcon.getTranslationY();
                mMicIcon.setTranslationX(0);
                mMicIcon.setTranslationY(0);

                AnimatorPath path = new AnimatorPath();
                path.moveTo(-deltaX, -deltaY);
                path.curveTo(-deltaX / 2f, -deltaY,
                        0, -deltaY / 2f,
                        0, 0);
                // The "buttonLocAnim" property resolves to setButtonLocAnim, and PathEvaluator
                // interpolates between the path points.
                ObjectAnimator anim = ObjectAnimator.ofObject(SpeechFragment.this,
                        "buttonLocAnim", new PathEvaluator(), path.getPoints().toArray());
                anim.setInterpolator(new DecelerateInterpolator());
                mAnimationManager.startAnimation(anim);
            }
        }).start();

        // The returned clip animator is not started here; the caller starts it, while the icon
        // motion above starts at once.
        ObjectAnimator crop = ObjectAnimator.ofFloat(this, "clipProgressAnim", 1);
        crop.setDuration(1000);
        crop.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing the clip when the reveal finishes leaves the root drawn without a clip.
                mRootView.setClipPath(null);
            }
        });

        return crop;
    }

    protected ObjectAnimator buildBreathingAnimation() {
        Resources r = getResources();
        float radiusStart = r.getDimension(R.dimen.mic_bkg_breathing_radius_start);
        float radiusFinal = r.getDimension(R.dimen.mic_bkg_breathing_radius_final);

        // Radius goes start, final, start over 2000 ms; the caller sets the repeat count, and the
        // symmetric values make REVERSE repeats look the same.
        ObjectAnimator breath =
                ObjectAnimator.ofFloat(mMicIcon, "circleRadius",
                        radiusStart, radiusFinal, radiusStart);

        breath.setInterpolator(new AccelerateDecelerateInterpolator());
        breath.setDuration(2000);
        breath.setRepeatMode(ObjectAnimator.REVERSE);

        return breath;
    }

    protected void startSpeechAnimation() {
        float maxRadius = getResources().getDimension(R.dimen.mic_bkg_speaking_radius_max);
        // The sound-level animation grows toward this radius from the levels fed in by
        // onRmsChanged.
        mMicIcon.startSoundLevelAnimation(mAnimationManager, maxRadius);
    }

    @Override
    public void onBeginningOfSpeech() {
        mSpeaking = true;
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
        mSpeaking = false;
        mMicIcon.stopSoundAnimation();
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        // Kept so a subclass can hand the last results on after recognition finishes.
        mLastTranscription = partialResults;

        mTranscriptionView.updateRecognizedText(
                partialResults.getString("3"),
                partialResults.getString("4")
        );
    }

    @Override
    public void onResults(Bundle results) {
        // Only ends the session here; subclasses decide how to show final results.
        mRecognizing = false;
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
        mMicIcon.setRmsDb(rmsdB);
    }

    @Override
    public void onError(int error) {
        Log.w("ClockworkHome", "Error during speech rec: " + error);
        mRecognizing = false;
        // Stored because the done callback below reads the code later.
        mLastErrorCode = error;

        mTranscriptionView.done(new Runnable() {
            @Override
            public void run() {
                // The done callback can run after the fragment is detached, so a missing activity
                // skips all handling.
                if (SpeechFragment.this.getActivity() != null) {
                    if (mLastErrorCode == SpeechRecognizer.ERROR_SPEECH_TIMEOUT) {
                        // A speech timeout closes the screen with the swipe-dismiss animation; any
                        // other code becomes a string resource through getErrorMessage.
                        mRootView.dismiss();
                    } else {
                        String message = SpeechFragment.this.getActivity()
                                .getResources().getString(getErrorMessage(mLastErrorCode));
                        displayErrorMessage(message);
                    }
                }
            }
        });
    }

    @Override
    public void onDismissStart(View view) {
        // A swipe that starts dismissing also stops recognition.
        cancelListening();
    }

    /**
     * Animated property
     */
    public void setButtonLocAnim(PathPoint newLoc) {
        // Setter driven by the entrance path animator; each PathPoint becomes the icon's
        // translation.
        mMicIcon.setTranslationX(newLoc.x);
        mMicIcon.setTranslationY(newLoc.y);
    }

    /**
     * Animated property for crop path
     */
    private Path mClipPath = new Path();
    /**
     * Builds a circle centred on the icon's drawn centre, including its translation. Example: icon
     * width 60 gives radius 30 at progress 0; with root height 320 and progress 0.5 the radius is
     * 30 + 320 = 350. At 1 it adds twice the root height.
     */
    public void setClipProgressAnim(float progress) {
        mClipPath.reset();

        float iconRadius = mMicIcon.getWidth() / 2;
        float radius = iconRadius + (mRootView.getHeight() * progress * 2);

        mClipPath.addCircle(
                mMicIcon.getLeft() + mMicIcon.getTranslationX() + iconRadius,
                mMicIcon.getTop() + mMicIcon.getTranslationY() + iconRadius,
                radius, Path.Direction.CW);

        mRootView.setClipPath(mClipPath);
    }

    protected void startListening(boolean isVoiceSearch) {
        // A second call while a session is active does nothing.
        if (!mRecognizing) {
            mRecognizing = true;

            // Clear any previous values
            mLastErrorCode = 0;
            // Earlier error and results are cleared so they cannot be reported for this session.
            mLastTranscription = null;
            mTranscriptionView.reset();

            Intent speechIntent = new Intent();
            // The voice-search flag travels to the recognizer as an intent extra.
            speechIntent.putExtra(
                    "com.android.clockwork.speech.extras.IS_VOICE_SEARCH",
                    isVoiceSearch);
            mRecognizer.startListening(speechIntent);
        }
    }

    protected void cancelListening() {
        // Without an active session this is a no-op, so repeat calls from onPause and
        // onDismissStart are harmless.
        if (mRecognizing) {
            mRecognizing = false;
            mRecognizer.cancel();
        }
    }

    protected void displayErrorMessage(String message) {
        // Default path; SpeechRecognitionFragment overrides it with its own transaction.
        displayMessageAndFinish(message);
    }

    public void displayMessageAndFinish(String message) {
        // Animations stop before the message fragment is added over voice_container. The fades
        // apply to both entering and popping, and the back-stack entry lets Back remove the
        // message.
        clearAnimations();

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(
                android.R.animator.fade_in,
                android.R.animator.fade_out,
                android.R.animator.fade_in,
                android.R.animator.fade_out);

        Fragment errorMessageFragment = VoiceActionMessageFragment.createFragment(message);
        fragmentTransaction.add(R.id.voice_container, errorMessageFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    // Maps a recognizer error code to the string resource shown to the user.
    protected int getErrorMessage(int errorCode) {
        // Codes not listed, including zero, fall through to the default message resource.
        switch (errorCode) {
            case SpeechRecognizer.ERROR_NETWORK:
                return 2131427383;
            case SpeechRecognizer.ERROR_AUDIO:
                return 2131427385;
            case SpeechRecognizer.ERROR_NO_MATCH:
                return 2131427382;
            case 101:
                return 2131427387;
            default:
                return 2131427384;
        }
    }

}
