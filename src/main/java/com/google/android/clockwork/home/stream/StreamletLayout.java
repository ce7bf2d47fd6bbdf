package com.google.android.clockwork.home.stream;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.google.android.clockwork.home.R;
import com.google.android.clockwork.home.stream.StreamletBackground.StreamletBackgroundImage;
import com.google.android.clockwork.home.util.SimpleAnimatorListener;
import com.google.android.clockwork.node.logging.ClockworkLogger;
import com.google.common.logging.Cw;

import java.util.ArrayList;
import java.util.List;

/**
    A layout that manages a single Streamlet node's view and background.
 */
public class StreamletLayout extends ViewGroup {

    /**
     * Maximum time between a N-1 action and a back gesture to dismiss a node, in milliseconds.
     */
    private static final int DISMISS_GUARD_TIMEOUT_MS = 750;
    /**
     * This is a fraction of the measured width: the deepest backward scroll allowed just after a
     * page change, before the guard latches.
     */
    private static final float DISMISS_GUARD_DISTANCE_RATIO = 0.15f;
    private static final int DISMISS_GUARD_NONE = 0;
    /**
     * While latched, horizontal progress is ignored. The guard returns to NONE at gesture end and
     * when hidden.
     */
    private static final int DISMISS_GUARD_LATCHED = 2;

    /**
     * A listener to receive core events from the views and view state of this layout.
     */
    public interface StreamletListener {

        /**
         * Called when the dismiss scroll animation of a streamlet has finished.
         *
         * @param streamlet The streamlet that is being dismissed.
         */
        void onDismissComplete(Streamlet streamlet);

        /**
         * Called to update the state of an ongoing streamlet dismissal.
         *
         * @param streamlet The streamlet that is being dismissed.
         * @param dismissProgress The progress of the dismissal. Dismissal is dependent upon
         *     streamlet scroll position.
         */
        void onDismissProgress(Streamlet streamlet, float dismissProgress);

        /**
         * Called when the contents of this layout change such that the desired ideal peek height for
         * the streamlet may need to be updated.
         *
         * @param streamlet The streamlet whose peek state may need to be updated.
         */
        void onPeekSpecUpdate(Streamlet streamlet);
    }

    // The streamlet backing this node.
    private Streamlet mStreamlet;

    // The list of pages backing this node.
    private List<StreamletPage> mPages = new ArrayList<>();

    // Background image drawn behind the content.
    private StreamletBackground mBackground;
    private StreamletBackgroundImage mBackgroundImage;

    // The desired horizontal scroll position (scroll X) of this view. These deltas represent the
    // values that, for example, should be reachable after an unconstrained fling gesture.
    private int mScrollPosition = 0;

    // The currently set "default" child within this view, such as the one with focus, or the one
    // that may be outlined on the home node.
    private int mFocusedChildIndex = 0;

    // Bounds for use during layout.
    private Rect mChildContainer = new Rect();
    private Rect mChildBounds = new Rect();

    // Bounds used to return the primary bounds rect.
    private Rect mPeekBounds = new Rect();

    // Indicator drawn above streamlet card that provides user feedback on the scroll position and
    // the total pages of the streamlet.
    private StreamletIndicatorsView mIndicatorsView;

    // An animator for the currently active scroll gesture or dismiss action.
    private ValueAnimator mScrollAnimator;

    // The current dismiss guard state. This determine whether forward swipe gestures are disabled
    // for a moment after an N-1 gesture, allowing the node instead to be freed by the back gesture.
    private int mDismissGuard = DISMISS_GUARD_NONE;

    // Indicates whether the last gesture resulted in the focused page being changed. This value is
    // used to decide whether or not to latch a dismiss guard.
    private boolean mLastGestureChangedNode = false;

    // The time of the last scroll change. This is set after a scroll that causes this view to
    // change the node it is on, such as a scroll from P1->P2.
    private long mLastNavTimeMs = 0;

    // A listener for streamlet layout events.
    private StreamletListener mListener;

    // The minimum fling velocity to use when deciding the flow continuation for a released scroll
    // gesture.
    private final int mMinFlingVelocity;

    /**
     * Create a new streamlet layout instance.
     *
     * @param context The context used to perform look-ups in the UI.
     * @param attrs The attributes associated with the layout xml.
     * @param defStyle The default style.
     * @param streamlet The underlying streamlet.
     */
    public StreamletLayout(Context context, AttributeSet attrs, int defStyle, Streamlet streamlet) {
        super(context, attrs, defStyle);

        mStreamlet = streamlet;
        mBackground = new StreamletBackground(context);
        mBackgroundImage = new StreamletBackgroundImage();

        mIndicatorsView = new StreamletIndicatorsView(context);
        LayoutParams params = new LayoutParams(
            LayoutParams.MATCH_PARENT,
            (int) getResources().getDimension(R.dimen.stream_item_margin_top));
        // The indicator is a generic child, so it is measured at most this layout's size and stays
        // in place during horizontal scrolls.
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        addView(mIndicatorsView, params);

        setupScrollAnimator();
        // Children may draw beyond their own bounds.
        setClipChildren(false);

        ViewConfiguration vc = ViewConfiguration.get(context);
        // The platform minimum fling velocity is tripled, so only a firm fling forces a page
        // change. Slower releases snap to the nearer page.
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 3; // N.B. Compare to multiple of MIN.
    }

    /**
     * Create a new streamlet layout instance with default style values.
     *
     * @param context The context used to perform look-ups in the UI.
     * @param streamlet The underlying streamlet.
     */
    public StreamletLayout(Context context, Streamlet streamlet) {
        this(context, null, 0, streamlet);
    }

    /**
     * Returns the {@link StreamletBackground} inside the streamlet layout view hierarchy which
     * may be used to project additional effects onto the streamlet background.
     *
     * @return The background view.
     */
    public StreamletBackground getStreamBackgroundView() {
        return mBackground;
    }

    /**
     * Set the pages that should be used to layout the {@link StreamletLayout} and populate its
     * content.
     *
     * @param pages The pages, starting from the home position through the nth page.
     */
    public void setPages(List<StreamletPage> pages) {
        setPagesAt(0, pages);
    }

    /**
     * Set the pages that should be used to layout the {@link StreamletLayout}, while preserving
     * any pages between the home node and the insertion index (i.e. structural replacement).
     *
     * @param insertionPageIndex The index at which to replace pages. Everything preceeding this
     *      position will be preserved.
     * @param incomingPages The pages being inserted at insertionPageIndex.
     */
    public void setPagesAt(int insertionPageIndex, List<StreamletPage> incomingPages) {
        int numExistingPages = mPages.size();
        // Unset the page index of each page that is being replaced from the insertion index
        // onward, remove their views from the tree, and prune their slots from the page list.
        for (int position = insertionPageIndex; position < numExistingPages; position++) {
            StreamletPage page = mPages.get(position);
            // A page index of -1 marks the page as no longer belonging to this layout.
            page.setPageIndex(-1);
            removeView(page.getView());
        }

        // Only the preserved prefix is kept, and incoming pages are appended after it.
        mPages.subList(insertionPageIndex, numExistingPages).clear();

        // Assign each incoming page its page index, add its view to the view hierarchy and link
        // the view's layout params back to the page.
        int numIncomingPages = incomingPages.size();
        for (int insertionOffset = 0; insertionOffset < numIncomingPages; insertionOffset++) {
            StreamletPage page = incomingPages.get(insertionOffset);
            page.setPageIndex(insertionPageIndex + insertionOffset);
            mPages.add(page);

            View pageView = page.getView();
            addView(pageView);
            // checkLayoutParams rejects any other params type, so addView replaces it through
            // generateLayoutParams or generateDefaultLayoutParams, and this cast holds.
            LayoutParams params = (LayoutParams) pageView.getLayoutParams();
            // The page link is what makes measureChild and layoutChild treat this view as a page
            // rather than a generic child.
            params.page = page;
        }

        // Z-index the indicators view above everything else.
        mIndicatorsView.bringToFront();

        // Update the scroll tracking stops.
        mBackgroundImage.setHorizontalStops(mPages.size());

        // If the indices have been removed, correct indices so that they continue to match the scroll
        // position.
        mScrollPosition = Math.min(Math.max(0, mPages.size() - 1) * getMeasuredWidth(),
                mScrollPosition);
        // With no pages this yields -1.
        mFocusedChildIndex = Math.min(mPages.size() - 1, mFocusedChildIndex);

        // Update the indicators.
        if (mPages.size() > 1) {
            mIndicatorsView.setPages(mPages);
            // Start with the first page chosen.
            mIndicatorsView.setChosen(0);
            mIndicatorsView.setVisibility(VISIBLE);
        } else {
            mIndicatorsView.setVisibility(GONE);
        }

        requestLayout();
        updateBackground();
    }

    /**
     * Set a single card stack page built from the given stack and its actions.
     *
     * @param topOfStack The pages of the stack.
     * @param items The action pages of the stack.
     */
    public void setPageStack(List<List<StreamletPage>> topOfStack, List<StreamletPage> items) {
        StreamletCardStack mainPage = new StreamletCardStack(getContext(), topOfStack, items, this);

        List<StreamletPage> pages = new ArrayList<>();
        pages.add(mainPage);
        setPages(pages);
    }

    /**
     * Sets the background that should be rendered behind the active streamlet during transitions
     * from streamlet to streamlet. For the current implementation, only {@link BitmapDrawable}
     * drawables are supported.
     *
     * @param backgroundImage The bitmap image to use as the streamlet's background.
     */
    public void setStreamBackground(Drawable backgroundImage) {
        if (backgroundImage instanceof BitmapDrawable) {
            BitmapDrawable bitmap = (BitmapDrawable) backgroundImage;
            mBackgroundImage.setImage(bitmap);
            updateBackground();
        } else {
            throw new UnsupportedOperationException("Non-bitmap drawables are not yet supported");
        }
    }

    /**
     * Set a listener for events triggered on this layout.
     *
     * @param listener The listener, or null to receive no callbacks.
     */
    public void setListener(StreamletListener listener) {
        mListener = listener;
    }

    /**
     * Put this streamlet layout into ambient mode by returning the layout to its neutral position,
     * and notifying the first page that it is entering ambient mode in case it needs to update
     * its scene itself.
     */
    public void enterAmbientMode() {
        if (mPages.size() > 0) {
            // This jumps straight to position 0 without animating.
            scrollPagesTo(0);
            mFocusedChildIndex = 0;
            mPages.get(0).onEnterAmbientMode();
        }
    }

    /**
     * Exit ambient mode by notifying the first page.
     */
    public void exitAmbientMode() {
        if (mPages.size() > 0) {
            mPages.get(0).onExitAmbientMode();
        }
    }

    /**
     * Notify this {@link StreamletLayout} that is was added to the view hierarchy.
     */
    public void onAttached() {
        mStreamlet.onAttached();
        logLifeCycleEvent(1);
    }

    /**
     * Notify this {@link StreamletLayout} that is was removed from the view hierarchy.
     */
    public void onDetached() {
        mStreamlet.onDetached();
        logLifeCycleEvent(2);
    }

    /**
     * Notify this {@link StreamletLayout} that is is the visible node, moving it into an idle
     * or focused state.
     */
    public void onVisible() {
        mStreamlet.onVisible();
        // A dismiss or no-target focus is shown as page 0.
        mIndicatorsView.setChosen(getPosition());
        logLifeCycleEvent(3);
    }

    /**
     * Notify this {@link StreamletLayout} that is hidden and another stream layout is now being
     * displayed.
     */
    public void onHidden() {
        // Scroll back to the main view and reset the dismiss guard. A running scroll would move
        // the pages away again.
        mScrollAnimator.cancel();
        scrollPagesTo(0);
        mFocusedChildIndex = 0;
        mDismissGuard = DISMISS_GUARD_NONE;

        // Reset the vertical scrolling of every page after the first.
        int numPages = mPages.size();
        // Page 0 is not reset here; it is collapsed instead below.
        for (int pageIdx = 1; pageIdx < numPages; pageIdx++) {
            resetChildScroll(mPages.get(pageIdx).getView());
        }

        if (mPages.size() > 0) {
            mPages.get(0).collapse();
        }

        // Lastly, tell the node that it has been hidden.
        mStreamlet.onHidden();
        logLifeCycleEvent(4);
    }

    /**
     * Notify this {@link StreamletLayout} that it was scrolled and is currently being moved. This
     * may occur mid-scroll.
     *
     * @param positionRelativeToMain The currently position of the node with respect to the main node
     */
    public void onScrolling(float positionRelativeToMain) {
        mStreamlet.onScrolling(positionRelativeToMain);
    }

    /**
     * Notify this {@link StreamletLayout} that it is focused.
     */
    public void onFocused() {
        logLifeCycleEvent(6);
        mStreamlet.onFocused();
    }

    /**
     * Notify this {@link StreamletLayout} that it is visible from the peek state.
     *
     * @param peekProgress The peek progress, passed on to the first page.
     */
    public void onPeeking(float peekProgress) {
        if (mPages.size() > 0) {
            mPages.get(0).onPeeking(peekProgress);
        }
    }

    /**
     * Get the primarily occupied bounds of this streamlet, used for determining primary scene
     * height and for estimating the peek height of the underlying node.
     *
     * @return The bounds of this streamlet, or the full bounds of this layout if there are no pages
     *     or the first page has no primary bounds. This rect is reused and may only be used
     *     temporarily.
     */
    public Rect getPrimaryBounds() {
        Rect result;
        if (mPages.size() == 0) {
            // For now, indicate no specific bounds if this streamlet has no pages. This rect is
            // reused as a local cache.
            mPeekBounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
            result = mPeekBounds;
        } else {
            // Otherwise, defer to the first page.
            StreamletPage page = mPages.get(0);
            Rect pageBounds = page.getPrimaryBounds();
            if (pageBounds == null) {
                mPeekBounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
            } else {
                LayoutParams params = (LayoutParams) page.getView().getLayoutParams();
                mPeekBounds.set(pageBounds);
                // Adding scrollY back cancels vertical scrolling, so the bounds follow the
                // unscrolled page top. The left edge still follows the horizontal scroll.
                mPeekBounds.offset(page.getView().getLeft(), page.getView().getTop() + params.scrollY);
            }
            result = mPeekBounds;
        }
        return result;
    }

    /**
     * Get the desired peek height for the underlying node. This is used to trigger the layout to
     * update its estimate of the peek height.
     *
     * @return The desired peek height for the underlying node, or -1 if no desired peek height can
     *      be determined for the current focus position.
     */
    public int getDesiredPeekHeight() {
        int result;
        if ((mFocusedChildIndex >= 0) && (mFocusedChildIndex < mPages.size())) {
            StreamletPage page = mPages.get(mFocusedChildIndex);
            result = page.getContentPeekHeight();
        } else {
            // The focus is -1 when dismissing and -2 when no target was found.
            result = -1;
        }
        return result;
    }

    /**
     * Get the current position of this node, starting at zero representing the home page and
     * moving forward through numbers corresponding to the i-th page.
     *
     * @return The offset of this showing node, which is equivalent to the main node when zero.
     */
    public int getPosition() {
        return Math.max(0, mFocusedChildIndex);
    }

    /**
     * Scroll this layout by a specific delta, such as a movement generated by the user's swipes.
     *
     * @param dX The delta along the horizontal, X axis.
     */
    public void scrollPagesBy(int dX) {
        mScrollPosition += dX;

        // Update the view positions.
        int numPages = mPages.size();
        for (int i = 0; i < numPages; i++) {
            View view = mPages.get(i).getView();
            // Views are shifted directly instead of re-laid out. layoutChild computes the same
            // positions from mScrollPosition, so both stay in step. Non-page children such as the
            // indicator do not move.
            view.offsetLeftAndRight(-dX);
        }
        invalidate();
        updateBackground();
    }

    public void scrollPagesTo(int scrollPosition) {
        // This converts to a delta, so it depends on mScrollPosition matching where the page views
        // currently sit.
        scrollPagesBy(scrollPosition - mScrollPosition);
    }

    public void onHorizontalGestureStart() {
    }

    public void onHorizontalGestureProgress(float delta) {
        // The sign is flipped: a finger moving right (positive delta) lowers the scroll position
        // toward the dismiss side.
        int scrollDelta = -Math.round(delta);

        // If the dismiss guard is latched, prevent further motion to simulate being on glass.
        if (mDismissGuard != DISMISS_GUARD_LATCHED) {
            // Compute the new scroll position based upon the delta...
            int targetScrollPosition = mScrollPosition + scrollDelta;

            // If the current streamlet cannot be dismissed, fulcrum motion such that the track
            // doesn't scroll beyond the zeroth index.
            if (!mStreamlet.isDismissable()) {
                // A non-dismissable streamlet never scrolls below 0 during a gesture, so the
                // target index can never become -1.
                targetScrollPosition = Math.max(0, targetScrollPosition);
            }

            // If the last gesture changed the page recently, fulcrum the backward scroll at the
            // guard distance.
            boolean recentlyNavigated = mLastGestureChangedNode
                && ((System.currentTimeMillis() < mLastNavTimeMs + DISMISS_GUARD_TIMEOUT_MS));

            if (recentlyNavigated) {
                // Example: with width 320 the backward scroll stops at -48. Reaching it latches
                // the guard, and the animator returns the track to 0. Further progress events are
                // ignored until the gesture ends.
                int minScrollWithDismissGuard =
                    -Math.round(getMeasuredWidth() * DISMISS_GUARD_DISTANCE_RATIO);
                if (targetScrollPosition <= minScrollWithDismissGuard) {
                    targetScrollPosition = minScrollWithDismissGuard;

                    // Latch the guard to keep the view in place.
                    mDismissGuard = DISMISS_GUARD_LATCHED;

                    // Animate the axis to 0.
                    mScrollAnimator.setIntValues(targetScrollPosition, 0);
                    mScrollAnimator.start();
                }
            }

            // Now, perform the scroll.
            scrollPagesTo(targetScrollPosition);
        }
    }

    public void onHorizontalGestureEnd(float pointerVelocity) {
        // If the dismiss latch was engaged, the animation should clean itself up. It should *not*
        // provide a new target scroll position because the next gesture start point should come
        // from scroll scrollPosition 0.
        if (mDismissGuard == DISMISS_GUARD_LATCHED) {
            // While latched, the animator is already returning the track to 0, so no snap target
            // is computed. Clearing the flag keeps the next gesture from being guarded again.
            mDismissGuard = DISMISS_GUARD_NONE;
            mLastGestureChangedNode = false;
            return;
        }

        // Otherwise, reset the dismiss guard and compute the target based upon the gesture's
        // velocity.
        mDismissGuard = DISMISS_GUARD_NONE;

        int targetIndex = computeTargetFocusPointAfterGesture(pointerVelocity);
        if (targetIndex == -2) {
            // No target could be computed (no pages or no width). Don't execute a scroll
            // animation.
            mFocusedChildIndex = -2;
        } else {
            // Otherwise, track whether the user moved between nodes so that the scroll
            // guard mechanism can latch.
            if (targetIndex != mFocusedChildIndex) {
                // Together these arm the dismiss guard for the next gesture.
                mLastGestureChangedNode = true;
                mLastNavTimeMs = System.currentTimeMillis();
            } else {
                mLastGestureChangedNode = false;
            }
            mFocusedChildIndex = targetIndex;
            // A target of -1 scrolls one full width before the first page. When that animation
            // ends uncanceled, the end listener reports the dismissal.
            int targetScrollPosition = targetIndex * getMeasuredWidth();

            // Scroll to a specific position
            mScrollAnimator.setIntValues(mScrollPosition, targetScrollPosition);
            mScrollAnimator.start();
            // Sync the indicators with the transition animation.
            mIndicatorsView.setChosen(getPosition());
        }
    }

    /**
     * Compute the index of the page to which the track should scroll to if the current scroll
     * position is to be released. This method makes a best effort to provide a sensible result
     * as to not look too abrupt.
     * <p/>
     * In the case of a non-moving scroll, this means that the scroll will stop on the the nearest
     * node to the current scroll position. However for flings, this will compute the value based
     * upon the gesture velocity. For example, a scroll that is moving from N->(N+1) will be bounded
     * to that range; a positive pointer velocity, representing scrolling the track backwards, will
     * result in a return value of N.
     * <p/>
     * Special cases include -1 for a dismiss at the home page, and -2 when there are no pages or
     * this view has no width.
     *
     * @param pointerXVelocityPxSecs The pointer's x velocity.
     * @return The index of the page to which the scroll should progress, or a special value if the
     *      results are inconclusive. The method will not return results corresponding to scroll
     *      positions of node {@code total_nodes}.
     */
    private int computeTargetFocusPointAfterGesture(float pointerXVelocityPxSecs) {
        int numPages = mPages.size();
        int targetIndex = -2;
        if ((numPages != 0) && (getMeasuredWidth() != 0)) {
            float indexMappedPosition = (float) mScrollPosition / getMeasuredWidth();
            int lowerBound = (int) Math.floor(indexMappedPosition);
            // The target ends up between -1 and the last page index. If the scroll is past the
            // last page, upperBound equals numPages, the check below fails, and the last page is
            // kept.
            targetIndex = MathUtil.clamp(lowerBound, -1, numPages - 1);

            // Given the target bounds, decide if the scroll position is maintained or whether it
            // should be elevated by one index.
            int upperBound = targetIndex + 1;

            if (upperBound < numPages) {
                // Scrolling into negative space has a reversed velocity. Just negate the term.
                float flipFlowVelocity = -pointerXVelocityPxSecs;

                // If the velocity exceeds the jump bound, resolve its directionality against the
                // movement step as positive or negative. Otherwise, perform a relative distance
                // check to see the nearer node.
                boolean meetsFlingVelocityRequirement = Math.abs(flipFlowVelocity)
                    >= mMinFlingVelocity;

                if (meetsFlingVelocityRequirement) {
                    if (flipFlowVelocity < 0) {
                        // lowerBound. Already pre-initialized.
                    } else {
                        targetIndex = upperBound;
                    }
                } else {
                    // Compute which bound is closer; the lower range means that no change needs
                    // to be made.
                    float distanceToLowerBound = Math.abs(indexMappedPosition - targetIndex);
                    float distanceToUpperBound = Math.abs(indexMappedPosition - upperBound);
                    // On an exact tie the upper page wins.
                    if (distanceToLowerBound < distanceToUpperBound) {
                        // lowerBound. Already pre-initialized.
                    } else {
                        targetIndex = upperBound;
                    }
                }
            }
        }
        return targetIndex;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        boolean result;
        if (direction != 0) {
            // A 1 px probe is not applied. Vertical scrolling is possible only when the whole
            // pixel is consumed.
            int testScroll = (direction > 0) ? 1 : -1;
            int remainingScroll = handleVerticalScrollInternal(testScroll, false);
            result = (remainingScroll == 0);
        } else {
            // Direction 0 is never scrollable.
            result = false;
        }
        return result;
    }

    public int handleVerticalScroll(int delta) {
        return handleVerticalScrollInternal(delta, true);
    }

    /**
     * Handle an input event to scroll the content area of the focused page up or down.
     *
     * @param delta The delta of the gesture, in pixels. Deltas are positive for down scrolls.
     * @param performScroll If true, scroll the content along with returning the result.
     *     If false, do not translate the content and merely return the summary of the action.
     * @return The part of the delta that could not be consumed by the page. Deltas are positive
     *     for down scrolls.
     */
    private int handleVerticalScrollInternal(int delta, boolean performScroll) {
        // The dismiss and no-target values -1 and -2 are handled as page 0.
        int focusIndex = Math.max(0, mFocusedChildIndex);
        int remainingDelta = delta;
        if (focusIndex < mPages.size()) {
            View view = mPages.get(focusIndex).getView();

            LayoutParams params = (LayoutParams) view.getLayoutParams();
            if (params.page.isScrollable()) {
                int childExtents = view.getMeasuredHeight() + params.topMargin
                        + params.bottomMargin;
                if (childExtents > getMeasuredHeight()) {
                    // Move the child's top, clamped so that it stays between the top margin and
                    // the position where its bottom is fully shown.
                    int topTranslation = view.getTop();
                    // Example: height 320, child 500, bottom margin 10 gives -190. The top stays
                    // between -190 and the top margin.
                    int minTranslation =
                            getMeasuredHeight() - (view.getMeasuredHeight() + params.bottomMargin);
                    int clampedTranslation =
                            Math.min(
                                    params.topMargin,
                                    Math.max(minTranslation, topTranslation - delta));
                    int translationDelta = clampedTranslation - topTranslation;

                    if ((translationDelta != 0) && performScroll) {
                        view.offsetTopAndBottom(translationDelta);
                        // scrollY grows as the content moves up. layoutChild rebuilds the top as
                        // topMargin - scrollY.
                        params.scrollY -= translationDelta;
                        invalidate();
                    }
                    // An unconstrained move gives a translation of -delta and leaves 0. For
                    // example, delta 30 with the top 10 px above its limit consumes 10 and returns
                    // 20.
                    remainingDelta += translationDelta;
                }
            }
        }
        return remainingDelta;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Resolve the measured width and height.
        int measuredWidth = 0;
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        }

        int measuredHeight = 0;
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        }

        // Only the size is taken here. Children are measured in onLayout, and only when they need
        // layout.
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Layout bounds.
        boolean notifySpecUpdate = false;
        int width = right - left;
        int height = bottom - top;

        // Query layout request; we need to track this up the tree
        if ((mPages.size() > 0) && mPages.get(0).getView().isLayoutRequested()) {
            // This is read before the loop because measuring and laying out the child clears its
            // layout request.
            notifySpecUpdate = true;
        }

        // Layout if this is dirty or any views were updated.
        int numChildren = getChildCount();
        for (int i = 0; i < numChildren; i++) {
            View child = getChildAt(i);
            // When the bounds changed, every child is laid out again, including GONE ones.
            if (changed || ((child.getVisibility() != View.GONE) && child.isLayoutRequested())) {
                measureChild(child, i);
                layoutChild(child, i, width, height);
            }
        }

        // Notify the listener that the peek spec may have changed.
        if (notifySpecUpdate) {
            notifyPeekSpecUpdate();
        }

        // Update the background if the layout bounds changed.
        if (changed) {
            updateBackground();
        }
    }

    /**
     * Measure the child, providing the current measured streamlet layout bounds.
     *
     * @param child The child to measure.
     * @param index The index of the child.
     */
    private void measureChild(View child, int index) {
        LayoutParams params = (LayoutParams) child.getLayoutParams();
        if (params.page != null) {
            measurePage(child, params, index);
        } else {
            measureGenericChild(child, index);
        }
    }

    private void measureGenericChild(View child, int index) {
        // Measure the child at most at the full size of this layout.
        int parentWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST);
        int parentHeightSpec =
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST);
        measureChildWithMargins(child, parentWidthSpec, 0, parentHeightSpec, 0);
    }

    private void measurePage(View child, LayoutParams params, int index) {
        // Measure the width against the exact width of this parent, and let the height overflow
        // the parent bounds.
        int parentWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int widthSpec = ViewGroup.getChildMeasureSpec(
                parentWidthSpec,
                params.leftMargin + params.rightMargin,
                params.width);
        // Page heights may exceed this layout so they can scroll vertically. WRAP_CONTENT measures
        // with no height limit.
        int heightSpec = makeOverflowableMeasureSpec(
                getMeasuredHeight(),
                params.topMargin + params.bottomMargin,
                params.height);
        child.measure(widthSpec, heightSpec);
    }

    private static int makeOverflowableMeasureSpec(int parentExtent, int padding, int childExtent) {
        int size;
        int mode;
        if (childExtent >= 0) {
            size = Math.max(0, childExtent);
            mode = MeasureSpec.EXACTLY;
        } else if (childExtent == LayoutParams.MATCH_PARENT) {
            size = Math.max(0, parentExtent - padding);
            mode = MeasureSpec.AT_MOST;
        } else if (childExtent == LayoutParams.WRAP_CONTENT) {
            size = 0;
            mode = MeasureSpec.UNSPECIFIED;
        } else {
            // Any other negative height is measured like WRAP_CONTENT.
            size = 0;
            mode = MeasureSpec.UNSPECIFIED;
        }
        return MeasureSpec.makeMeasureSpec(size, mode);
    }

    private void layoutChild(View child, int index, int containerWidth, int containerHeight) {
        LayoutParams params = (LayoutParams) child.getLayoutParams();
        int childWidth = child.getMeasuredWidth();
        int childHeight = child.getMeasuredHeight();
        int childExtents = childHeight + params.topMargin + params.bottomMargin;

        // The container available to the child, inside its margins.
        mChildContainer.set(
                params.leftMargin,
                params.topMargin,
                containerWidth - params.rightMargin,
                containerHeight - params.bottomMargin);
        // A child that fits loses any vertical scroll and is placed purely by gravity.
        if (childExtents <= containerHeight) {
            // For children that fall within the bounds of the view, reset their scroll position.
            params.scrollY = 0;
            Gravity.apply(params.gravity, childWidth, childHeight, mChildContainer, mChildBounds);
        } else {
            // The child overflows. Place it by its scroll position, but no higher than where its
            // bottom is fully shown.
            Gravity.apply(
                    params.gravity,
                    childWidth,
                    mChildContainer.bottom - mChildContainer.top,
                    mChildContainer,
                    mChildBounds);

            // Cap the translation to ensure content is fully shown.
            int maxTop = containerHeight - (child.getMeasuredHeight() + params.bottomMargin);
            mChildBounds.top = Math.max(maxTop, params.topMargin - params.scrollY);
            mChildBounds.bottom = mChildBounds.top + child.getMeasuredHeight();
        }

        if (params.page != null) {
            // Offset pages horizontally by their index and the current scroll position.
            int pageAlignment = index * containerWidth - mScrollPosition;
            mChildBounds.left += pageAlignment;
            mChildBounds.right += pageAlignment;
        }

        child.layout(mChildBounds.left, mChildBounds.top, mChildBounds.right, mChildBounds.bottom);
    }

    private void resetChildScroll(View view) {
        LayoutParams params = (LayoutParams) view.getLayoutParams();
        if (params.scrollY != 0) {
            // Moving the view back by scrollY returns it to its unscrolled position.
            view.offsetTopAndBottom(params.scrollY);
            params.scrollY = 0;
            invalidate();
        }
    }

    /**
     * Update the background images and brightness for the current scroll position, and the
     * dismissal state when scrolled before the first page.
     */
    private void updateBackground() {
        // Determine the first possible offset value and the appropriate last offset value.
        int paneWidth = getMeasuredWidth();
        if (paneWidth != 0) {
            // Define the first and last page indices with respect to the scroll position.
            int primaryIndex = Math.max(0, (int) Math.floor(mScrollPosition / paneWidth));
            // The result is 2, 1, or, at or past the end, 0 or less. The else branch in
            // updateBackgroundImages handles the last case.
            int secondaryIndex = Math.min(mPages.size(), primaryIndex + 2);

            // Compute the fraction over the full width, clamped to the bounds mentioned above.
            float fraction = MathUtil.clamp(
                    ((float) mScrollPosition) / paneWidth,
                    -1,
                    mPages.size());
            float scrollOffsetFactor = fraction;

            // Update the background images and get the resulting brightness.
            float primaryIndexFraction = updateBackgroundImages(primaryIndex, secondaryIndex,
                    fraction);

            // When scrolled before the first page (dismissing), fade the first page and reduce
            // the brightness.
            if (scrollOffsetFactor < 0) {
                float dismissFactor = -scrollOffsetFactor;

                // The brightness dims in proportion to the dismiss distance. At fraction -0.5 with
                // brightness 0.8 it is 1 - 0.4 = 0.6, and at -1 it is 1 - brightness.
                scrollOffsetFactor = 1 + (primaryIndexFraction * scrollOffsetFactor);

                // Update the first page's alpha, and raise an event to notify the dismiss listener.
                if (mPages.size() > 0) {
                    mPages.get(0).getView().setAlpha(calculateAlphaForDismissal(dismissFactor));
                }

                notifyDismissProgress(dismissFactor);
            } else {
                scrollOffsetFactor = primaryIndexFraction;
                //  Put the first page back to full alpha, if visibility changes.
                if (mPages.size() > 0) {
                    mPages.get(0).getView().setAlpha(1f);
                }
            }

            // Update the brightness.
            mBackground.setBackgroundBrightness(scrollOffsetFactor);
        }
    }

    private float updateBackgroundImages(int primaryIndex, int secondaryIndex, float fraction) {
        mBackgroundImage.setPositionX(fraction);

        // The first and last indices of activeChildren describe the bounding pages for scrolling.
        // Right now, we only support up to two active pages.
        int activeChildren = secondaryIndex - primaryIndex;
        // A negative fraction pins the first background in place at full opacity while dismissing.
        float fractionalFraction = fraction >= 0 ? (fraction % 1) : 0;
        float indexFraction;
        if (activeChildren >= 2) {
            StreamletPage firstPage = mPages.get(primaryIndex);
            StreamletPage secondPage = mPages.get(primaryIndex + 1);

            // Cross-fade the two page backgrounds and blend their brightness.
            setBackgroundFrom(
                    firstPage.getBackground(),
                    secondPage.getBackground(),
                    fractionalFraction);
            // Example: fraction 1.25 blends 0.75 of page 1's brightness with 0.25 of page 2's.
            indexFraction = (1.f - fractionalFraction) * firstPage.getBackgroundBrightness()
                    + fractionalFraction * secondPage.getBackgroundBrightness();
        } else if (activeChildren == 1) {
            StreamletPage firstPage = mPages.get(primaryIndex);
            setBackgroundFrom(firstPage.getBackground(), null, fractionalFraction);
            indexFraction = firstPage.getBackgroundBrightness();
        } else {
            setBackgroundFrom(null, null, fractionalFraction);
            indexFraction = 1f;
        }
        return indexFraction;
    }

    private void setBackgroundFrom(
            StreamletBackgroundImage primaryBackground,
            StreamletBackgroundImage secondaryBackground,
            float windowFraction) {

        if (primaryBackground != null && secondaryBackground != null) {
            // The primary background slides out and fades as the secondary slides in from one
            // width left. Their alphas always sum to 1.
            primaryBackground.setPositionAndAlpha(windowFraction, 1.f - windowFraction);
            secondaryBackground.setPositionAndAlpha(-1.f + windowFraction, windowFraction);
            mBackground.setImages(primaryBackground, secondaryBackground);

        } else if (primaryBackground != null) {
            primaryBackground.setPositionAndAlpha(windowFraction, 1.f - windowFraction);
            // The streamlet's own image fills in for the missing page background, taking the alpha
            // the primary gives up.
            mBackgroundImage.setAlpha(windowFraction);
            mBackground.setImages(primaryBackground, mBackgroundImage);

        } else if (secondaryBackground != null) {
            secondaryBackground.setPositionAndAlpha(-1.f + windowFraction, windowFraction);
            mBackgroundImage.setAlpha(1.f - windowFraction);
            mBackground.setImages(mBackgroundImage, secondaryBackground);

        } else {
            mBackgroundImage.setAlpha(1f);
            mBackground.setImage(mBackgroundImage);
        }
    }

    private static float calculateAlphaForDismissal(float dismissFactor) {
        // Compute the alpha of the first page while dismissing.
        final float DISMISSAL_MIN_ALPHA = .05f;
        final float DISMISSAL_ALPHA_SCALE = 2f;
        // Example: dismissFactor 0.25 gives 0.05 + 0.5 = 0.55. From 0.5 onward the alpha stays at
        // the 0.05 floor.
        float alpha = Math.max(0f, 1f - (DISMISSAL_ALPHA_SCALE * dismissFactor));
        return DISMISSAL_MIN_ALPHA + alpha;
    }

    /**
     * Initialize the scroll animator.
     */
    private void setupScrollAnimator() {
        mScrollAnimator = new ValueAnimator();
        mScrollAnimator.setDuration(250L);
        mScrollAnimator.setInterpolator(
            new DecelerateInterpolator(1.5f));
        mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animator is only given int values, so the animated value is an Integer.
                int newScrollPosition = (Integer) animation.getAnimatedValue();
                // Driving the scroll through scrollPagesTo updates backgrounds and dismiss
                // progress on every frame.
                scrollPagesTo(newScrollPosition);
            }
        });
        mScrollAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Raise a dismiss event if warranted.
                if (!wasCanceled() && (mFocusedChildIndex == -1)) {
                    notifyDismissComplete();
                }
            }
        });
    }

    /**
     * Notify listeners when the content has changed such that the desired peek height needs to be
     * checked.
     */
    private void notifyPeekSpecUpdate() {
        if (mListener != null) {
            mListener.onPeekSpecUpdate(mStreamlet);
        }
    }

    /**
     * Notify listeners of a change in the current dismiss value.
     *
     * @param dismissFactor The current dismiss progress.
     */
    private void notifyDismissProgress(float dismissFactor) {
        if (mListener != null) {
            mListener.onDismissProgress(mStreamlet, dismissFactor);
        }
    }

    /**
     * Notify listeners that the dismiss action completed.
     */
    private void notifyDismissComplete() {
        if (mListener != null) {
            mListener.onDismissComplete(mStreamlet);
        }
    }

    /**
     * A ViewGroup.LayoutParams object for use in a {@link StreamletLayout} layout container.
     *
     * <p>The standard {@link android.view.ViewGroup.MarginLayoutParams} values are used to
     * demarcate dimensions and margins of a child. In addition, a child has a gravity, its
     * streamlet page, if any, and its vertical scroll offset.
     * </p>
     */
    public static class LayoutParams extends MarginLayoutParams {

        /**
         * Gravity for the view associated with these LayoutParams. Children views show by
         * default in the center.
         */
        public int gravity = Gravity.CENTER;

        /**
         * The streamlet page assigned to this child. Only pages have this value set; transient
         * views do not.
         */
        private StreamletPage page;

        /**
         * The vertical offset used to scroll the view within the scroll area, if the view's height
         * exceeds the bounds of the scroll area. This member can be updated to scroll child content.
         */
        private int scrollY = 0;

        /**
         * Create layout params with the given width and height.
         *
         * @param width The width of the child view; should corresponds to a supported value of
         *     {@link #width}.
         * @param height The height of the child view; should corresponds to a supported value of
         *     {@link #height}.
         */
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
        // Non-LayoutParams passed to addView are converted rather than kept.
        return params instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children added without params are full width and are measured with unbounded height.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Only width and height carry over. Margins and gravity take their defaults.
        return new LayoutParams(p.width, p.height);
    }

    /**
     * Log the given lifecycleEvent.
     * @param lifeCycleEvent One of the LifeCycle events from Cw.proto.
     */
    private void logLifeCycleEvent(int lifeCycleEvent) {
        Cw.CwEvent event = new Cw.CwEvent();
        event.streamletLog = new Cw.CwStreamletLog();
        event.streamletLog.lifeCycleEvent = lifeCycleEvent;
        event.streamletLog.streamItemId = new Cw.CwStreamItemId();
        // Null fields are left unset in the log record; the id is always copied.
        if (mStreamlet.getStreamItemId().packageName != null) {
            event.streamletLog.streamItemId.originalPackageName =
                mStreamlet.getStreamItemId().packageName;
        }
        if (mStreamlet.getStreamItemId().tag != null) {
            event.streamletLog.streamItemId.tag = mStreamlet.getStreamItemId().tag;
        }
        event.streamletLog.streamItemId.id = mStreamlet.getStreamItemId().id;
        ClockworkLogger.getInstance().logEvent(event);
    }
}
