/*
 * Animates the incoming call screen from the geometry that PositioningState reports. startAnimate
 * moves the quick replies, then either returns the call actions and restarts peeking, or carries
 * one action across and then answers or rejects the call. Peeking runs as a loop:
 * schedulePeekAnimator posts startPeekAnimator, whose end schedules it again, until
 * stopPeekAnimator drops the post and puts the actions back. One horizontal, one peek and one
 * quick-reply animator are tracked, and each is cancelled without its listeners before it is
 * replaced.
 */
package com.google.android.clockwork.home.incomingcall;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * Drives the animations of the incoming call screen from its {@link PositioningState}: the call
 * actions settling back or being committed when a swipe ends, the call actions peeking in while
 * the screen is idle, the quick replies docking at the top or returning to rest, and the
 * confirmation once a quick reply is sent.
 */
class AnimationController {
    private static final long SETTLE_DURATION_MS = 200;
    private static final long PEEK_DURATION_MS = 800;
    private static final long PEEK_INTERVAL_MS = 1500;
    private static final long MESSAGE_DURATION_MS = 300;
    private static final long CHOSEN_VIBRATION_MS = 50;

    private final PositioningState mState;
    private final IncomingCallFragment mFragment;
    /**
     * Bound to the main looper, so peek posts run on the UI thread whichever thread schedules
     * them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * A single instance, so removeCallbacks can find and drop a pending peek.
     */
    private final Runnable mPeekRunnable = new Runnable() {
        @Override
        public void run() {
            startPeekAnimator();
        }
    };

    /**
     * Shared by every quick-reply animation, so the caller info follows the replies' position on
     * each frame.
     */
    private final ValueAnimator.AnimatorUpdateListener mCallerInfoUpdater =
            new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    updateCallerInfo();
                }
            };

    /** Settles or commits the call actions after a horizontal swipe. */
    private Animator mHorizontalAnimator;
    /**
     * Non-null only while a peek runs; stopPeekAnimator uses this to tell whether the actions need
     * putting back.
     */
    private Animator mPeekAnimator;
    /**
     * Tracked so that a new quick-reply move cancels the one still running instead of both setting
     * View.Y.
     */
    private Animator mQuickReplyAnimator;

    AnimationController(PositioningState state, IncomingCallFragment fragment) {
        mState = state;
        mFragment = fragment;
    }

    /**
     * Stops the peek and the settling of the call actions, so that the user's finger takes them
     * over where they are.
     */
    public void stopAnimate() {
        // Peeking is stopped first because a peek and a settle would both set the actions' X.
        stopPeekAnimator();
        if (mHorizontalAnimator != null) {
            cancel(mHorizontalAnimator);
            // Cleared here because cancel removed the listener that would otherwise clear it.
            mHorizontalAnimator = null;
        }
    }

    /**
     * Runs when a swipe ends: the quick replies dock or return to rest, and the call actions
     * either return and start peeking again or, once one is beyond its growth point, fill the
     * screen and answer or reject the call.
     */
    public void startAnimate() {
        // Anything still running is dropped first, so its end listener cannot answer, reject or
        // schedule a peek on top of this move.
        stopAnimate();
        if (mState.shouldAnimateQuickRepliesToTop()) {
            animateQuickReplies(mState.getQuickReplyDockingY());
        } else if (mState.isQuickReplyVisible() && mState.shouldAnimateQuickRepliesToBottom()) {
            animateQuickReplies(mState.getInitialQuickReplyY());
        }

        final CallActionLayout reject = mFragment.getRejectCallAction();
        final CallActionLayout accept = mFragment.getAcceptCallAction();
        Animator animator;
        if (mState.shouldReturnAndStartPeeking()) {
            animator = moveCallActions(mState.getInitialLeftX(), mState.getInitialRightX());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mHorizontalAnimator = null;
                    schedulePeekAnimator();
                }
            });
        } else {
            // Being beyond the growth point on the left means reject; every other case in this
            // branch answers.
            final boolean rejected = mState.isLeftBeyondGrowthPoint();
            mFragment.vibrate(CHOSEN_VIBRATION_MS);
            // The chosen action goes to x 0 while the other action is animated to its current X,
            // so only the chosen one moves across. Radii and caller info follow it through the
            // update listener in moveCallActions.
            animator = rejected ? moveCallActions(0, accept.getX())
                    : moveCallActions(reject.getX(), 0);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mHorizontalAnimator = null;
                    // The call is answered or rejected only when the animation really ends,
                    // because cancel removes this listener first.
                    if (rejected) {
                        mFragment.rejectCall();
                    } else {
                        mFragment.answerCall();
                    }
                }
            });
        }
        // Stored before start, so a stop that comes right away can still cancel it.
        mHorizontalAnimator = animator;
        animator.start();
    }

    /**
     * Peeks the call actions in from the sides after a pause, and again after each peek, for as
     * long as nothing else moves them.
     */
    public void schedulePeekAnimator() {
        // Removing the pending post first keeps at most one peek queued, so repeated calls only
        // restart the 1500 ms wait.
        mHandler.removeCallbacks(mPeekRunnable);
        mHandler.postDelayed(mPeekRunnable, PEEK_INTERVAL_MS);
    }

    /**
     * Brings the call actions to where their running animation would leave them, before the quick
     * replies are dragged.
     */
    public void finishHorizontalAnimation() {
        stopPeekAnimator();
        if (mHorizontalAnimator != null) {
            // Unlike cancel, end() keeps the listeners and runs them: a return schedules the next
            // peek, and a commit answers or rejects the call.
            mHorizontalAnimator.end();
        }
    }

    /** Shows that the chosen quick reply is being sent: everything but the message fades out. */
    public void showMessageAnimation(View message) {
        stopPeekAnimator();
        View confirmation = mFragment.getQuickReplyAnimation();
        // Alpha is set to 0 before the view becomes visible, so the confirmation fades in without
        // first flashing at full opacity.
        confirmation.setAlpha(0f);
        confirmation.setVisibility(View.VISIBLE);
        AnimatorSet set = new AnimatorSet();
        AnimatorSet.Builder builder = set.play(ObjectAnimator.ofFloat(confirmation, View.ALPHA, 1f));
        builder.with(ObjectAnimator.ofFloat(mFragment.getIncomingCallInterface(), View.ALPHA, 0f));
        builder.with(ObjectAnimator.ofFloat(mFragment.getQuickReplyMessagesArc(), View.ALPHA, 0f));
        builder.with(ObjectAnimator.ofFloat(mFragment.getQuickRepliesMenuDown(), View.ALPHA, 0f));
        // The message's parent must be a ViewGroup holding all the reply messages; every sibling
        // fades out and only the chosen message stays.
        ViewGroup messages = (ViewGroup) message.getParent();
        for (int i = 0; i < messages.getChildCount(); i++) {
            View other = messages.getChildAt(i);
            if (other != message) {
                builder.with(ObjectAnimator.ofFloat(other, View.ALPHA, 0f));
            }
        }
        // All fades share the 300 ms duration; no listener waits for the end.
        set.setDuration(MESSAGE_DURATION_MS);
        set.start();
    }

    private void startPeekAnimator() {
        // Checked when the post runs rather than when it was scheduled, since the state can change
        // during the wait; if it says no, the loop stops until the next schedule.
        if (!mState.shouldStartPeekAnimator()) {
            return;
        }
        CallActionLayout reject = mFragment.getRejectCallAction();
        CallActionLayout accept = mFragment.getAcceptCallAction();
        // Radii go back to their initial size, which the update listener in moveCallActions may
        // have changed.
        reject.setCircleRadius(mState.getInitialCircleRadius());
        accept.setCircleRadius(mState.getInitialCircleRadius());
        float left = mState.getInitialLeftX();
        float right = mState.getInitialRightX();
        float peek = mState.getPeekWidth();
        AnimatorSet set = new AnimatorSet();
        // Each action moves in by the peek width and back; for example, with left 20 and peek 30,
        // reject goes 20 to 50 to 20 over 800 ms, and accept does the mirror image.
        set.playTogether(
                ObjectAnimator.ofFloat(reject, View.X, left, left + peek, left),
                ObjectAnimator.ofFloat(accept, View.X, right, right - peek, right));
        set.setDuration(PEEK_DURATION_MS);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mPeekAnimator = null;
                // Each finished peek waits another interval and then peeks again.
                schedulePeekAnimator();
            }
        });
        mPeekAnimator = set;
        set.start();
    }

    /** Stops peeking and puts the call actions back at rest. */
    private void stopPeekAnimator() {
        mHandler.removeCallbacks(mPeekRunnable);
        if (mPeekAnimator != null) {
            cancel(mPeekAnimator);
            mPeekAnimator = null;
            // The actions are put back only if a peek was running, since a cancelled peek can
            // leave them part-way.
            mFragment.getRejectCallAction().setX(mState.getInitialLeftX());
            mFragment.getAcceptCallAction().setX(mState.getInitialRightX());
        }
    }

    private Animator moveCallActions(float rejectX, float acceptX) {
        final CallActionLayout reject = mFragment.getRejectCallAction();
        final CallActionLayout accept = mFragment.getAcceptCallAction();
        ObjectAnimator rejectAnimator = ObjectAnimator.ofFloat(reject, View.X, rejectX);
        ObjectAnimator acceptAnimator = ObjectAnimator.ofFloat(accept, View.X, acceptX);
        // One listener on the accept animator is enough because both animators share a set and a
        // duration; on each frame it recomputes both radii and the caller info from the state.
        acceptAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                reject.setCircleRadius(mState.calculateLeftCircleRadius());
                accept.setCircleRadius(mState.calculateRightCircleRadius());
                updateCallerInfo();
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.playTogether(rejectAnimator, acceptAnimator);
        set.setDuration(SETTLE_DURATION_MS);
        return set;
    }

    private void animateQuickReplies(float y) {
        // The old animator is cancelled without its listeners, so its menu-visibility update does
        // not run for a move that is being replaced.
        if (mQuickReplyAnimator != null) {
            cancel(mQuickReplyAnimator);
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(mFragment.getQuickReplies(), View.Y, y);
        animator.setDuration(SETTLE_DURATION_MS);
        animator.addUpdateListener(mCallerInfoUpdater);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mQuickReplyAnimator = null;
                // The menu arrows follow the state once the move ends: when docked, the down arrow
                // shows and the up arrow hides.
                boolean docked = mState.isQuickReplyFullyVisible();
                mFragment.getQuickRepliesMenuUp().setVisibility(
                        docked ? View.INVISIBLE : View.VISIBLE);
                mFragment.getQuickRepliesMenuDown().setVisibility(
                        docked ? View.VISIBLE : View.INVISIBLE);
            }
        });
        mQuickReplyAnimator = animator;
        animator.start();
    }

    /** Fades the caller's name and dims the photo as the quick replies or call actions move in. */
    private void updateCallerInfo() {
        // The opacity follows the replies' position while they are visible, and the call actions'
        // position otherwise.
        int alpha = mState.isQuickReplyVisible()
                ? mState.getCallerInfoOpacityForQuickRepliesPosition(5)
                : mState.getCallerNameOpacity();
        // -1: nothing has left its rest position, so the caller info is shown in full.
        mFragment.setCallerInfoOpacity(alpha < 0 ? 255 : alpha);
        int dim = mState.getCurrentOpacity(1.0f, 40);
        // A negative dim leaves the photo unfiltered; otherwise the lighting filter multiplies
        // each colour channel by dim/255, so a dim of 128 about halves the brightness.
        if (dim < 0) {
            mFragment.getCallerPhoto().clearColorFilter();
        } else {
            mFragment.getCallerPhoto().setColorFilter(
                    new LightingColorFilter(Color.argb(dim, dim, dim, dim), 0));
        }
    }

    private static void cancel(Animator animator) {
        // Listeners go first, so a cancelled animation neither commits nor schedules a peek.
        animator.removeAllListeners();
        animator.cancel();
    }
}
