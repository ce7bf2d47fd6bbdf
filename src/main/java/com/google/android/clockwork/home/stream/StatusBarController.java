/*
 * Moves the clock bar's vertical translation in answer to a swipe that starts in the top strip.
 * cancelAnimation records where the bar rests and marks it pulled, maybeSwipe drags it down, and
 * animateBack slides it back to that resting place, clearing the pulled flag when the slide
 * completes. The calls must come in that order for each swipe, since maybeSwipe and animateBack do
 * nothing until cancelAnimation has set mPulled. start and stop decide whether touches in the
 * strip count at all.
 */
package com.google.android.clockwork.home.stream;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.google.android.clockwork.home.R;
import com.google.android.clockwork.home.util.SimpleAnimatorListener;

/**
 * Lets a swipe down from the top edge pull the clock bar into view while it is tucked away, and
 * slides it back on release.
 */
public class StatusBarController {

    private final View mStatusBar;
    private final float mSwipeAreaHeight;
    private final ValueAnimator mAnimator;
    private boolean mStarted = false;
    /** True while the bar is away from where the swipe found it. */
    private boolean mPulled = false;
    /**
     * The translation the bar had when the pull began; a drag can move the bar from here down to
     * 0, and the slide back returns it here.
     */
    private float mRestY;

    public StatusBarController(Context context, StreamLayout streamLayout) {
        mStatusBar = streamLayout.findViewById(R.id.clock_container);
        mSwipeAreaHeight = context.getResources().getDimension(R.dimen.status_bar_height);
        mAnimator = new ValueAnimator();
        // The slide back takes 200 ms and slows down as it nears the rest position.
        mAnimator.setDuration(200L);
        mAnimator.setInterpolator(new DecelerateInterpolator(1.5f));
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mStatusBar.setTranslationY((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // A cancelled slide leaves the bar marked as pulled, so the next swipe keeps the
                // old rest position instead of taking the halfway point as the new one.
                if (!wasCanceled()) {
                    mPulled = false;
                }
            }
        });
    }

    /** Swipes are taken only between start and stop (while the stream is attached). */
    public void start(Context context) {
        mStarted = true;
    }

    public void stop(Context context) {
        mAnimator.cancel();
        mStarted = false;
    }

    public boolean isInStatusBarSwipeArea(float x, float y) {
        // x is ignored, so the full width of the strip counts; the result is always false before
        // start and after stop.
        return mStarted && y < mSwipeAreaHeight;
    }

    /** Stops a running slide back; the swipe that follows starts from here. */
    public void cancelAnimation() {
        mAnimator.cancel();
        // Only the first cancel of a pull records the rest position, because during an interrupted
        // slide the bar is partway and not at rest.
        if (!mPulled) {
            mRestY = mStatusBar.getTranslationY();
            mPulled = true;
        }
    }

    /** Moves the bar down by dy, no further than fully shown and no higher than it was. */
    public void maybeSwipe(float dy) {
        if (mPulled) {
            float y = mStatusBar.getTranslationY() + dy;
            // Example: with rest -40 and the bar at -30, dy 20 gives -10, and dy 50 clamps to 0;
            // if rest is 0 or higher the range is rest to rest, so the bar doesn't move.
            mStatusBar.setTranslationY(MathUtil.clamp(y, mRestY, Math.max(mRestY, 0f)));
        }
    }

    public void animateBack() {
        if (mPulled) {
            // Starts from wherever the drag left the bar.
            mAnimator.setFloatValues(mStatusBar.getTranslationY(), mRestY);
            mAnimator.start();
        }
    }

    /** After a layout change the stream places the bar itself; a pull in progress is dropped. */
    public void setInitialPosition() {
        // Cancelling first stops a running slide from overwriting the position set here; the
        // cancelled slide keeps mPulled as it is, so it is cleared below.
        mAnimator.cancel();
        if (mPulled) {
            mStatusBar.setTranslationY(mRestY);
            mPulled = false;
        }
    }
}
