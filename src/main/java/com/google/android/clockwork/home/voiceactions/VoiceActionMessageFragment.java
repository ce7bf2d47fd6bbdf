/*
 * Shows a message from its arguments and, two seconds after each resume, either hands a stored
 * error code to the host activity or leaves the screen. The factory methods put the text and an
 * optional code into the argument bundle. onViewCreated reads the text, while the step posted in
 * onResume reads the code.
 */
package com.google.android.clockwork.home.voiceactions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.clockwork.home.R;
import com.google.android.clockwork.home.speech.SpeechRecognitionListener;

/**
 * A Fragment for displaying a simple message to the user.
 */
public class VoiceActionMessageFragment extends Fragment {
    // The delayed step posted in onResume; onPause removes it.
    private Runnable mDelayedStep;

    /**
     * With no error code stored, the delayed step pops the back stack instead of reporting an
     * error.
     */
    public static VoiceActionMessageFragment createFragment(String errorMessage) {
        VoiceActionMessageFragment fragment = new VoiceActionMessageFragment();
        Bundle b = new Bundle();
        b.putString(Intent.EXTRA_TEXT, errorMessage);
        fragment.setArguments(b);
        return fragment;
    }

    public static VoiceActionMessageFragment createFragment(String errorMessage, int errorCode) {
        VoiceActionMessageFragment fragment = new VoiceActionMessageFragment();
        Bundle b = new Bundle();
        b.putString(Intent.EXTRA_TEXT, errorMessage);
        b.putInt("ERROR_CODE", errorCode);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_voice_action_message, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Needs arguments set by one of the factory methods.
        String message = getArguments().getString(Intent.EXTRA_TEXT);
        TextView messageText = (TextView) view.findViewById(R.id.message_text);
        messageText.setText(message);

    }

    @Override
    public void onResume() {
        super.onResume();
        View view = getView();
        // After a short delay, either report the error or leave the message screen. Each resume
        // starts the delay again.
        mDelayedStep = new Runnable() {
            @Override
            public void run() {
                // -1 is the default, so it marks the no-code case, and a code of -1 passed in acts
                // the same way.
                int errorCode = getArguments().getInt("ERROR_CODE", -1);
                Activity activity = getActivity();
                if (errorCode != -1) {
                    if (activity != null) {
                        ((SpeechRecognitionListener)activity).onError(errorCode, true);
                    }
                } else {
                    FragmentManager fragmentManager = getFragmentManager();
                    // Pops every entry up to and including the one named cuecard; when no such
                    // entry exists the pop returns false and the activity is finished instead.
                    if (fragmentManager != null &&
                            !getFragmentManager().popBackStackImmediate("cuecard",
                                    FragmentManager.POP_BACK_STACK_INCLUSIVE)) {
                        activity.finish();
                    }
                }
            }
        };
        view.postDelayed(mDelayedStep, 2000);
    }

    @Override
    public void onPause() {
        // Cancels the pending step, so it runs only while the fragment stays resumed.
        getView().removeCallbacks(mDelayedStep);
        super.onPause();
    }
}
