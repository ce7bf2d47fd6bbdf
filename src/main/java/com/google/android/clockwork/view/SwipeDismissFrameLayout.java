/*
 * Tracks a touch gesture through both onInterceptTouchEvent and onTouchEvent. A rightward drag
 * past the touch slop becomes a swipe, after canDismiss allows it; the layout then follows the
 * finger. On release it slides out if the drag passed a third of the width or was fast enough, and
 * otherwise slides back. mSwiping and mDiscardGesture hold the state of the gesture from one event
 * to the next, and mAnimator holds the one slide that can run at a time. dismiss() starts the same
 * exit slide from code.
 */
package com.google.android.clockwork.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;

/**
 * A FrameLayout that the user can swipe to the right to dismiss. It can also clip its drawing to
 * a path.
 */
public class SwipeDismissFrameLayout extends FrameLayout {

    /** Told about a dismissal; every method gets this layout as the view. */
    public interface DismissCallbacks {
        /** Asked when a swipe begins; false keeps the layout in place. */
        boolean canDismiss(View view);

        /** A swipe began or dismiss() was called. */
        void onDismissStart(View view);

        /** The layout has left the screen. */
        void onDismissEnd(View view);
    }

    private static final int ANIMATION_DURATION_MS = 250;
    // A swipe past this fraction of the width dismisses on release.
    private static final float DISMISS_FRACTION = 0.33f;

    private final int mTouchSlop;
    /**
     * Sixteen times the platform's minimum fling velocity, in pixels per second, to match
     * computeCurrentVelocity(1000).
     */
    private final int mMinFlingVelocity;

    private DismissCallbacks mCallbacks;
    private Path mClipPath;
    /**
     * Non-null only while a slide is running. It is cleared when the slide ends or is cancelled.
     */
    private ViewPropertyAnimator mAnimator;

    /**
     * Raw screen coordinates are used so that moving the layout with setTranslationX does not
     * shift the point the drag is measured from.
     */
    private float mDownX;
    private float mDownY;
    private boolean mSwiping;
    /**
     * Set once the gesture can no longer become a swipe, and reset only at the next down.
     */
    private boolean mDiscardGesture;
    private VelocityTracker mVelocityTracker;

    public SwipeDismissFrameLayout(Context context) {
        this(context, null);
    }

    public SwipeDismissFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeDismissFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
    }

    public void setCallbacks(DismissCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    /** Clips the children to this path; null draws them unclipped. */
    public void setClipPath(Path clipPath) {
        mClipPath = clipPath;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mClipPath == null) {
            super.dispatchDraw(canvas);
            return;
        }
        // The canvas is saved and restored so the clip applies to the children only, not to
        // anything drawn after them.
        int saveCount = canvas.save();
        canvas.clipPath(mClipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    /** Slides the layout out to the right, then reports the end. */
    public void dismiss() {
        // canDismiss is not asked here; a dismissal from code always proceeds.
        if (mCallbacks != null) {
            mCallbacks.onDismissStart(this);
        }
        animateOut();
    }

    /** Stops a slide in progress; its end is not reported. */
    public void cancelRunningAnimation() {
        if (mAnimator != null) {
            // The listener is removed before cancel, because cancelling an Animator also calls
            // onAnimationEnd, which would otherwise report onDismissEnd.
            mAnimator.setListener(null);
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    private void animateOut() {
        cancelRunningAnimation();
        // Moving right by the full width puts the layout completely off screen, and it fades out
        // as it goes.
        mAnimator = animate().translationX(getWidth()).alpha(0).setDuration(ANIMATION_DURATION_MS)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Cleared before the callback runs, so a callback that starts a new slide
                        // does not see a finished animator.
                        mAnimator = null;
                        if (mCallbacks != null) {
                            mCallbacks.onDismissEnd(SwipeDismissFrameLayout.this);
                        }
                    }
                });
        mAnimator.start();
    }

    private void animateBack() {
        cancelRunningAnimation();
        mAnimator = animate().translationX(0).alpha(1).setDuration(ANIMATION_DURATION_MS)
                .setListener(null);
        mAnimator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returns true once a swipe starts, which takes the rest of the gesture away from the
        // children.
        trackGesture(ev);
        return mSwiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackGesture(ev);
        // Keep the gesture while a swipe could still start.
        return mSwiping || !mDiscardGesture;
    }

    private void trackGesture(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getRawX();
                mDownY = ev.getRawY();
                mSwiping = false;
                mDiscardGesture = false;
                // Each gesture gets its own tracker, which resetGesture recycles.
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no tracker, because no down was seen, or one in a gesture already
                // ruled out, is ignored.
                if (mVelocityTracker == null || mDiscardGesture) {
                    break;
                }
                mVelocityTracker.addMovement(ev);
                float dx = ev.getRawX() - mDownX;
                float dy = ev.getRawY() - mDownY;
                if (!mSwiping) {
                    // A swipe needs a rightward move past the slop that is more horizontal than
                    // vertical. With a slop of 8, dx 10 and dy 6 start a swipe, while dx 10 and dy
                    // -12 do not, and the next branch discards that gesture.
                    if (dx > mTouchSlop && Math.abs(dy) < dx) {
                        if (mCallbacks != null && !mCallbacks.canDismiss(this)) {
                            mDiscardGesture = true;
                            break;
                        }
                        mSwiping = true;
                        cancelRunningAnimation();
                        if (mCallbacks != null) {
                            mCallbacks.onDismissStart(this);
                        }
                    } else if (Math.abs(dy) > mTouchSlop || dx < -mTouchSlop) {
                        mDiscardGesture = true;
                    }
                }
                if (mSwiping) {
                    // Clamped at 0, so dragging back left past the starting point never moves the
                    // layout to the left.
                    setTranslationX(Math.max(0, dx));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mSwiping) {
                    mVelocityTracker.addMovement(ev);
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float upDx = ev.getRawX() - mDownX;
                    // For example, with a width of 320 pixels a release past 105.6 pixels
                    // dismisses, whatever the velocity.
                    if (upDx > getWidth() * DISMISS_FRACTION
                            || mVelocityTracker.getXVelocity() > mMinFlingVelocity) {
                        animateOut();
                    } else {
                        animateBack();
                    }
                }
                resetGesture();
                break;
            // A cancelled gesture never dismisses; a swipe already under way slides back.
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    animateBack();
                }
                resetGesture();
                break;
        }
    }

    private void resetGesture() {
        mSwiping = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
