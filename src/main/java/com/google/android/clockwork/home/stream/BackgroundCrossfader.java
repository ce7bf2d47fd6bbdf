/*
 * Stacks up to two background views that fill this frame, the current one at the bottom and the
 * next one above it, and sets their alphas from a scroll progress. setBackgrounds replaces the
 * children only when they differ from what is shown, and setProgress fades the current background
 * out as the next one fades in. Both end in applyAlpha, so the alphas always reflect the latest
 * backgrounds, multipliers and progress.
 */
package com.google.android.clockwork.home.stream;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Hosts the backgrounds of the current and the next streamlet and fades from one to the other as
 * the stream scrolls.
 */
public class BackgroundCrossfader extends FrameLayout {

    private StreamletBackground mNext;
    private StreamletBackground mCurrent;
    private float mNextAlpha = 1f;
    private float mCurrentAlpha = 1f;
    private float mProgress = 0f;

    public BackgroundCrossfader(Context context) {
        this(context, null, 0);
    }

    public BackgroundCrossfader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackgroundCrossfader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Shows these backgrounds at full alpha; nulls leave that slot empty. */
    public void setBackgrounds(StreamletBackground next, StreamletBackground current) {
        setBackgrounds(next, current, 1f, 1f);
    }

    /**
     * Shows these backgrounds, the next one above the current one, with the given alpha
     * multipliers.
     */
    public void setBackgrounds(StreamletBackground next, StreamletBackground current,
            float nextAlpha, float currentAlpha) {
        // Example: with both set, expected is 2, and the children match only if child 0 is current
        // and child 1 is next; with only next set, expected is 1 and child 0 must be next.
        int expected = (current != null ? 1 : 0) + (next != null ? 1 : 0);
        boolean same = getChildCount() == expected
                && (current == null || getChildAt(0) == current)
                && (next == null || getChildAt(expected - 1) == next);
        if (!same) {
            // Views added later draw on top, so adding current first keeps next above it.
            removeAllViews();
            if (current != null) {
                addView(current, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            if (next != null) {
                addView(next, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        // Progress is kept, so the new backgrounds start from the present fade position.
        mNext = next;
        mCurrent = current;
        mNextAlpha = nextAlpha;
        mCurrentAlpha = currentAlpha;
        applyAlpha();
    }

    /** 0 shows the current background, 1 the next one. */
    public void setProgress(float progress) {
        mProgress = progress;
        applyAlpha();
    }

    private void applyAlpha() {
        if (mCurrent != null) {
            // At progress 0.25 with both multipliers at 1, current gets alpha 0.75 and next gets
            // 0.25; the two always sum to the multipliers' blend.
            mCurrent.setAlpha(mCurrentAlpha * (1f - mProgress));
        }
        if (mNext != null) {
            mNext.setAlpha(mNextAlpha * mProgress);
        }
    }
}
