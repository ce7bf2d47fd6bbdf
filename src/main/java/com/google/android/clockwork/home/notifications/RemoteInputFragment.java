package com.google.android.clockwork.home.notifications;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.preview.support.wearable.notifications.RemoteInput;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.clockwork.home.R;
import com.google.android.clockwork.home.speech.VoiceActionFragment;
import com.google.android.clockwork.home.view.CircledImageView;
import com.google.common.base.Strings;

import java.util.ArrayList;

/**
 * The fragment responsible for using a PendingIntent to send a response to the message being
 * replied to.
 *
 * <p>The provided arguments hold a RemoteInput. The response, given by voice or picked from the
 * RemoteInput's choices, is placed into an Intent at the key provided by the RemoteInput.
 *
 * <p>The confirm screen shows the response with options to send or edit it. Unless the user
 * edits it, the response is sent via the PendingIntent once the progress animation completes.
 */
public class RemoteInputFragment extends VoiceActionFragment {
    private static final String TAG = "RemoteInputFragment";

    /* Views for some conditional editing of current interface state. */
    private ListView mChoicesList;

    private ArrayAdapter<String> mChoiceAdapter;

    /* Animation for sending response. */
    private Animator mProgressAnimation;

    private Intent mResponseDataIntent;

    private PendingIntent mPendingIntent;

    private CircledImageView mSaveIcon;

    /*
     * Flags tracking whether the response came from voice, whether the user is editing, and
     * whether the flow has finished or was cancelled.
     */
    private boolean mVoiceInput;
    private boolean mAllowCustom;
    private boolean mEdit;
    private boolean mDone;
    private boolean mCancel;
    private String mInputText;
    private String mInputLabel;
    private String mReturnKey;
    private String[] mChoices;

    /* Click listener used by all Buttons in the interface. */
    private final View.OnClickListener mSaveEditClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.circular_progress_check:
                case R.id.circular_progress_check_icon:
                    // end() jumps the progress ring to full and runs its end listener. The reply
                    // is sent now unless the flow is done or being edited.
                    mProgressAnimation.end();
                    break;
                case R.id.edit_button:
                case R.id.edit_touch_overlay:
                    // Must be set before cancel(): cancel() also runs the progress end listener,
                    // and that listener skips sending only when mEdit is true.
                    mEdit = true;
                    // stop the auto sending of the message progressbar. User intends to change
                    // information.
                    mProgressAnimation.cancel();
                    displayEditField(mInputLabel);
                    break;
            }
        }
    };

    private final AdapterView.OnItemClickListener itemClickListener =
            new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Picking a choice stops speech recognition and uses the chosen text as the response,
            // shown at once even if the user spoke before.
            mInputText = mChoiceAdapter.getItem(position);
            mVoiceInput = false;
            cancelListening();
            displayConfirmScreen();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.remote_input_fragment, container, false);
    }

    @Override
    public boolean canDismiss(View view) {
        return true;
    }

    @Override
    public void onDismissStart(View view) {
        // ignore this event if the flow has already finished.
        if (!mDone) {
            // mDone stops the progress end listener, which cancel() triggers, from sending.
            // mCancel makes onDismissEnd show the cancelled message.
            mDone = true;
            mCancel = true;
            if (mProgressAnimation != null) {
                mProgressAnimation.cancel();
            }
        }
    }

    @Override
    public void onDismissEnd(View view) {
        // Only a dismissal that cancelled an unfinished flow shows the message; after a send or
        // failure nothing is shown.
        if (mCancel) {
            displayMessageAndFinish(getString(R.string.message_replies_canceled));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mChoicesList = (ListView) view.findViewById(R.id.choice_list);
        mChoicesList.setVisibility(View.GONE);
        // display the listview below the send container.
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) mChoicesList.getLayoutParams();
        layoutParams.addRule(RelativeLayout.BELOW, R.id.send_container);
        mVoiceActionButtonsContainer.setVisibility(View.INVISIBLE);
        mFieldName.setVisibility(View.VISIBLE);

        // finish setting up the auto send animation.
        mSaveIcon = (CircledImageView) view.findViewById(R.id.circular_progress_check);
        mSaveIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_replies_check));
        mSaveIcon.setProgress(0);

        // setup the appropriate button listeners.
        view.findViewById(R.id.circular_progress_check_icon).setOnClickListener(mSaveEditClickListener);
        view.findViewById(R.id.circular_progress_check).setOnClickListener(mSaveEditClickListener);
        view.findViewById(R.id.edit_touch_overlay).setOnClickListener(mSaveEditClickListener);
        view.findViewById(R.id.edit_button).setOnClickListener(mSaveEditClickListener);
    }

    @Override
    protected int getContainerViewId() {
        return R.id.voice_action_fragment_container;
    }

    @Override
    public void onResume() {
        super.onResume();

        Bundle extras = getArguments();
        // Only the first RemoteInput is used. The list must be present and non-empty, or get(0)
        // fails.
        ArrayList<RemoteInput> remoteInputs = extras.getParcelableArrayList("remote_inputs");
        final RemoteInput remoteInput = remoteInputs.get(0);
        mPendingIntent = extras.getParcelable("pending_intent");
        // A fresh Intent on every resume, so no extras carry over from an earlier round.
        mResponseDataIntent = new Intent();

        // For convenience.
        mInputLabel = remoteInput.label;
        mReturnKey = remoteInput.returnKey;

        mChoices = remoteInput.choices;
        if (mChoices != null) {
            mChoiceAdapter = new ArrayAdapter<>(getActivity(),
                    R.layout.remote_input_choice_list_item, mChoices);
            mChoicesList.setAdapter(mChoiceAdapter);
            mChoicesList.setOnItemClickListener(itemClickListener);
        }

        mAllowCustom = remoteInput.allowFreeFormInput;

        // request input first, unless a response is already present. A response already sent or
        // cancelled is not offered again.
        if (Strings.isNullOrEmpty(mInputText)) {
            displayEditField(mInputLabel);
        } else if (!mDone) {
            displayConfirmScreen();
        }
    }

    @Override
    public void onBeginningOfSpeech() {
        super.onBeginningOfSpeech();
        // Marks the response as spoken, so displayConfirmScreen waits for the transcription to
        // finish.
        mVoiceInput = true;

        // Hide the choices and show the transcription while the user speaks.
        if (mChoices != null) {
            mChoicesList.setVisibility(View.GONE);
            mTranscriptionView.setVisibility(View.VISIBLE);
            mTranscriptionView.setTranslationY(0);
            mTranscriptionView.reset();
        }
        if (mBreathingAnimation != null) {
            mBreathingAnimation.cancel();
            mBreathingAnimation = null;
        }

        startSpeechAnimation();
    }

    public void setOrbColor(int colorResId) {
        mMicIcon.setCircleColor(getResources().getColor(colorResId));
    }

    @Override
    public void onResults(Bundle results) {
        super.onResults(results);

        // Add the final voice response to the partial results received during the user's speaking.
        onPartialResults(results);
        mInputText = mLastTranscription.getString("3");
        displayConfirmScreen();
    }

    /**
     * Display the interface allowing the user to give the response, by voice if free form input
     * is allowed and from the list of choices if there are any.
     *
     * @param fieldName Input label that will prompt the user about the required transaction.
     */
    public void displayEditField(String fieldName) {
        mFieldName.setText(fieldName);
        AnimatorSet animation = new AnimatorSet();
        animation.setInterpolator(new AccelerateInterpolator());
        animation.playTogether(createResetMicPositionAnimation(),
                createExposeFieldNameAnimation(),
                createHideSaveEditAnimation());
        mAnimationManager.startAnimation(animation);
        // Speech recognition starts only when free-form input is allowed. Otherwise the orb just
        // changes colour and the user can only pick a choice.
        if (mAllowCustom) {
            mBreathingAnimation = buildBreathingAnimation();
            // INFINITE repeats the breathing animation until it is cancelled.
            mBreathingAnimation.setRepeatCount(ObjectAnimator.INFINITE);
            mAnimationManager.startAnimation(mBreathingAnimation);
            setOrbColor(R.color.voice_orb_listening);
            startListening(false);
            if (mChoices == null) {
                mTranscriptionView.setVisibility(View.VISIBLE);
                mTranscriptionView.setTranslationY(0);
                mTranscriptionView.reset();
            }
        } else {
            setOrbColor(R.color.blue2);
        }
        if (mChoices != null) {
            mChoicesList.setVisibility(View.VISIBLE);
            mTranscriptionView.setVisibility(View.GONE);
        }
    }

    // Confirm screen is reached from the receiving voice to text input, or editing results.
    public void displayConfirmScreen() {
        // For voice, the confirm screen starts 2000 ms after the transcription view reports done.
        // For a picked choice, the text is shown at once with no delay.
        if (mVoiceInput) {
            mTranscriptionView.done(new Runnable() {
                @Override
                public void run() {
                    showConfirmScreen(2000 /* startDelay */);
                }
            });
        } else {
            mTranscriptionView.setVisibility(View.VISIBLE);
            mTranscriptionView.reset();
            mTranscriptionView.setText(mInputText);
            showConfirmScreen(0 /* startDelay */);
        }
    }

    private void showConfirmScreen(long startDelay) {
        AnimatorSet animation = new AnimatorSet();
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setStartDelay(startDelay);
        animation.playTogether(createExposeSaveEditAnimation(),
                createSlideUpTranscriptionAnimation(),
                createHideFieldNameAnimation(),
                createMicToCornerAnimation());

        mChoicesList.setVisibility(View.GONE);

        // only auto-send result if the user isn't currently editing the response
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mEdit) {
                    // Clearing mDone lets this new auto-send round send when its progress ends.
                    mDone = false;

                    // The ring fills from its current progress to 1 over 2000 ms, then the reply
                    // is sent.
                    mProgressAnimation =
                            ObjectAnimator.ofFloat(mSaveIcon, "progress", new float[]{1}).setDuration(
                                    2000 /* duration */);
                    mProgressAnimation.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // don't send the message if we are doing nothing with this response.
                            if (!mDone && !mEdit) {
                                sendResponse();
                            }
                        }
                    });
                    mAnimationManager.startAnimation(mProgressAnimation);
                }
            }
        });
        // not sure if more editing will be done or not. button decides.
        mEdit = false;
        mAnimationManager.startAnimation(animation);
    }

    private void sendResponse() {
        try {
            // The reply goes in under the RemoteInput's returnKey, which is where the receiver
            // looks for it.
            mResponseDataIntent.putExtra(mReturnKey, mInputText);
            mPendingIntent.send(getActivity(), 0 /* code */, mResponseDataIntent);
            displayMessageAndFinish(getString(R.string.message_replied));
        } catch (PendingIntent.CanceledException e) {
            Log.e(TAG, "Error sending PendingIntent", e);
            // When the PendingIntent was cancelled, the activity closes with no confirmation
            // message.
            getActivity().finish();
        }
        // stop all other flows.
        mDone = true;
    }
}
