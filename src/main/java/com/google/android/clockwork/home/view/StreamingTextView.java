/*
 * A TextView that reveals the stable text CHARS_PER_STEP characters every STREAM_DELAY_MS using a
 * runnable that reposts itself. Once all stable characters are shown, it appends the unstable text
 * in grey. updateRecognizedText keeps the count already shown, so longer stable text continues
 * from where the reveal stood. Done runnables queue until the reveal catches up, and reset drops
 * the text, the queue and any pending step.
 */
package com.google.android.clockwork.home.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a transcription as it streams in: the stable text appears a few characters at a time,
 * followed by the unstable text (its continuation) in a fainter colour.
 */
public class StreamingTextView extends TextView {
    private static final int STREAM_DELAY_MS = 30;
    private static final int CHARS_PER_STEP = 2;
    private static final int UNSTABLE_COLOR = Color.GRAY;

    private String mStableText = "";
    private String mUnstableText = "";
    /**
     * The number of characters of mStableText shown so far; always between 0 and that text's
     * length.
     */
    private int mShownStableChars;
    private final List<Runnable> mDoneRunnables = new ArrayList<Runnable>();

    private final Runnable mStreamStep = new Runnable() {
        @Override
        public void run() {
            // With 5 stable characters and 4 shown, this step shows 5 rather than 6.
            mShownStableChars = Math.min(mStableText.length(), mShownStableChars + CHARS_PER_STEP);
            render();
            if (mShownStableChars < mStableText.length()) {
                postDelayed(this, STREAM_DELAY_MS);
            } else {
                // Queued done runnables fire on the step that reaches the end.
                runDoneRunnables();
            }
        }
    };

    public StreamingTextView(Context context) {
        super(context);
    }

    public StreamingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StreamingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Either part may be null. */
    public void updateRecognizedText(String stable, String unstable) {
        mStableText = stable == null ? "" : stable;
        mUnstableText = unstable == null ? "" : unstable;
        // If the new stable text is shorter than what was already shown, the count is cut back so
        // the substring in render stays in range.
        if (mShownStableChars > mStableText.length()) {
            mShownStableChars = mStableText.length();
        }
        render();
        // Removing first leaves at most one pending step, so frequent updates do not speed up the
        // reveal.
        removeCallbacks(mStreamStep);
        if (mShownStableChars < mStableText.length()) {
            postDelayed(mStreamStep, STREAM_DELAY_MS);
        }
    }

    /** Runs the runnable once the stable text has been shown in full. */
    public void done(Runnable runnable) {
        mDoneRunnables.add(runnable);
        // When the text is already fully shown, the runnable runs on a later message rather than
        // inside this call. It checks again then, since more text may have arrived in the
        // meantime.
        if (mShownStableChars >= mStableText.length()) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (mShownStableChars >= mStableText.length()) {
                        runDoneRunnables();
                    }
                }
            });
        }
    }

    /** Clears the text and drops the pending done runnables. */
    public void reset() {
        removeCallbacks(mStreamStep);
        mDoneRunnables.clear();
        mStableText = "";
        mUnstableText = "";
        mShownStableChars = 0;
        setText("");
    }

    private void runDoneRunnables() {
        // Copied and cleared first, so a runnable that calls done again adds to a fresh list
        // instead of the one being iterated.
        List<Runnable> runnables = new ArrayList<Runnable>(mDoneRunnables);
        mDoneRunnables.clear();
        for (Runnable runnable : runnables) {
            runnable.run();
        }
    }

    private void render() {
        SpannableStringBuilder text = new SpannableStringBuilder(
                mStableText.substring(0, mShownStableChars));
        if (mShownStableChars == mStableText.length() && mUnstableText.length() > 0) {
            int start = text.length();
            text.append(mUnstableText);
            text.setSpan(new ForegroundColorSpan(UNSTABLE_COLOR), start, text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
    }
}
