/*
 * Adds animations shared by the default and action modes for a button container and a field-name
 * label. Each expose animator makes its view visible and moves it offscreen when it starts, then
 * slides translationY to 0. Each hide animator slides the view offscreen and makes it INVISIBLE
 * when it ends. Offsets come from view sizes, so the views must already be laid out.
 */
package com.google.android.clockwork.home.speech;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.clockwork.home.R;

/**
 * Host all code that is shared between the default mode and the action mode.
 */
public abstract class VoiceActionFragment extends SpeechFragment {
    protected View mVoiceActionButtonsContainer;
    protected TextView mFieldName;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mVoiceActionButtonsContainer = view.findViewById(R.id.voice_action_buttons_container);
        mFieldName = (TextView) view.findViewById(R.id.field_name);
    }

    protected Animator createExposeSaveEditAnimation() {
        ObjectAnimator containerY = ObjectAnimator.ofFloat(
                mVoiceActionButtonsContainer, "translationY", 0f);
        containerY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Start position is computed when the animation starts. Example: view height 320
                // and container top 240 give 80, placing the container just below the bottom edge.
                mVoiceActionButtonsContainer.setVisibility(View.VISIBLE);

                int startY = getView().getHeight() - mVoiceActionButtonsContainer.getTop();
                mVoiceActionButtonsContainer.setTranslationY(startY);
            }
        });
        return containerY;
    }

    protected Animator createHideSaveEditAnimation() {
        // Computed when the animator is built, so later layout changes are not picked up.
        int translationY = getView().getHeight() - mVoiceActionButtonsContainer.getTop();
        Animator animator = ObjectAnimator.ofFloat(
                mVoiceActionButtonsContainer,
                "translationY",
                translationY);

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mVoiceActionButtonsContainer.setVisibility(View.INVISIBLE);
            }
        });
        return animator;
    }

    protected Animator createSlideUpTranscriptionAnimation() {
        // Lifts the transcription by the label's height, making room for the field name.
        return ObjectAnimator.ofFloat(mTranscriptionView, "translationY", -mFieldName.getHeight());
    }

    protected Animator createExposeFieldNameAnimation() {
        ObjectAnimator fieldNameY = ObjectAnimator.ofFloat(mFieldName, "translationY", 0f);
        fieldNameY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mFieldName.setVisibility(View.VISIBLE);
                // The label starts one of its own heights above its position, then slides down to
                // it.
                mFieldName.setTranslationY(-mFieldName.getHeight());
            }
        });

        return fieldNameY;
    }

    protected Animator createHideFieldNameAnimation() {
        Animator animator =
                ObjectAnimator.ofFloat(mFieldName, "translationY", -mFieldName.getHeight());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mFieldName.setVisibility(View.INVISIBLE);
            }
        });
        return animator;
    }

}
