package com.google.android.clockwork.home.incomingcall;

import android.content.res.Resources;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.clockwork.home.R;

/**
 * Implementation of {@link View.OnTouchListener} where touches below the quick reply swipe
 * threshold move the QuickReplies up and down and other touches swipe the call actions
 * horizontally.
 */
class SwipeListener implements View.OnTouchListener {
    /**
     * The {@link IncomingCallFragment} that has this as it's swipe listener
     */
    private final IncomingCallFragment mFragment;
    private float mInitialX;
    private float mInitialY;
    /**
     * Previous position of either the x or y depending on what type of swipe is occuring
     */
    private float mPrevPosition;

    /**
     * Type of the current swipe.
     */
    private int mSwipeType;
    /*
      The max y or x distance until which the swipe has to be performed for the quick reply long
      press selector
     */
    private float mMaxSwipeForQuickReplyChoice;

    private static final int SWIPE_TYPE_HORIZONTAL = 0;
    private static final int SWIPE_TYPE_VERTICAL = 1;
    private static final int SWIPE_TYPE_NONE = -1;

    /**
     * SwipeListener's Constructor
     *
     * @param fragment the {@link IncomingCallFragment} using this {@link SwipeListener}
     */
    SwipeListener(IncomingCallFragment fragment) {
        mFragment = fragment;
        Resources res = fragment.getResources();
        mMaxSwipeForQuickReplyChoice = res.getDimension(R.dimen.max_swipe_for_quick_reply_choice);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        // getActionMasked already strips pointer bits, so masking again changes nothing.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                handlePointerDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                handlePointerMove(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handleActionUp(event);
                break;
            default:
                Log.e("SwipeListener", "Unknown action type: " + action);
        }
        // Every event is consumed so that the later MOVE and UP events of the gesture keep
        // arriving here.
        return true;
    }

    /**
     * Handle MotionEvent.ACTION_DOWN
     */
    private boolean handlePointerDown(MotionEvent event) {
        // If the swipe is performed below threshold start quick reply scrolling
        if (event.getY() > mFragment.getQuickReplySwipeThreshold()) {
            // The swipe type is fixed at DOWN for the whole gesture. A running horizontal
            // animation is ended before the vertical drag takes over.
            mFragment.finishHorizontalAnimation();
            mSwipeType = SWIPE_TYPE_VERTICAL;
            mPrevPosition = event.getY();
        } else {
            mFragment.stopAnimate(); // reset peek animator state
            mSwipeType = SWIPE_TYPE_HORIZONTAL;
            // mPrevPosition holds only the coordinate of the chosen axis.
            mPrevPosition = event.getX();
        }
        mInitialX = event.getX();
        mInitialY = event.getY();

        // The highlight is tentative: it is reverted once the finger strays beyond the quick reply
        // choice limit.
        mFragment.maybeHighlightQuickReply(event.getRawX(), event.getRawY());
        return false;
    }

    /**
     * Handle MotionEvent.ACTION_MOVE
     */
    private boolean handlePointerMove(MotionEvent event) {
        final float diffX = Math.abs(event.getX() - mInitialX);
        final float diffY = Math.abs(event.getY() - mInitialY);
        // Either axis exceeding the limit cancels the highlight, matching the tap test on release.
        if (diffX > mMaxSwipeForQuickReplyChoice || diffY > mMaxSwipeForQuickReplyChoice) {
            mFragment.revertQuickReplyHighlight();
        }

        if (mSwipeType == SWIPE_TYPE_HORIZONTAL) {
            float newPosition = event.getX();
            // The delta is measured from the previous event, not from DOWN, so the fragment
            // receives small incremental steps.
            float delta = newPosition - mPrevPosition;
            mPrevPosition = newPosition;
            mFragment.handleHorizontalSwipe(delta);
        } else {
            float newPosition = event.getY();
            float delta = newPosition - mPrevPosition;
            mPrevPosition = newPosition;
            mFragment.moveQuickReplies(delta);
        }
        return true;
    }

    /**
     * Handle MotionEvent.ACTION_UP and MotionEvent.ACTION_CANCEL
     */
    private void handleActionUp(MotionEvent event) {
        final float diffX = Math.abs(event.getX() - mInitialX);
        final float diffY = Math.abs(event.getY() - mInitialY);

        // Only a release clicks a quick reply; a cancelled touch never does. When no click
        // happens, the type is reset and the settle animation runs.
        if (!(event.getActionMasked() == MotionEvent.ACTION_UP
                && diffX < mMaxSwipeForQuickReplyChoice
                && diffY < mMaxSwipeForQuickReplyChoice
                && mFragment.maybeClickQuickReply(event.getRawX(), event.getRawY()))) {
            mSwipeType = SWIPE_TYPE_NONE;
            mFragment.startAnimate();
        }
    }
}
