/*
 * Shows a stack of page flows as overlapping cards that fan out when tapped. setStack keeps the
 * first page of each non-empty flow as a child card and records the rest of that flow in mCardMap.
 * Touches hand either the stack actions or the touched card's remaining pages to the marshall
 * layout, inserted after this stack's page index. Each card's LayoutParams holds a visible height,
 * either in pixels or as one of three sentinels that visibleHeightToPx resolves, and positionCards
 * stacks the cards by those heights. Fanning and expanding animate these values together with the
 * view's own height; collapse cancels the animations and restores the preview spacing.
 */
package com.google.android.clockwork.home.stream;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.google.android.clockwork.home.R;
import com.google.android.clockwork.home.util.SimpleAnimatorListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Completely self-contained view that wraps a set of pages.
 */
public class StreamletCardStackView extends UnboundedLayout {

    /**
     * Decelerating curve shared by the own-height, card-distance and x-more fade animations.
     */
    private static final TimeInterpolator FAN_ANIMATION_INTERPOLATOR
            = new DecelerateInterpolator(1.5f);
    /**
     * Row-major 4x5 colour matrix that scales red, green and blue by 0.8 and keeps alpha
     * unchanged.
     */
    private static final float[] DARKEN_COLOR_MATRIX = new float[] {
            0.8f, 0, 0, 0, 0,
            0, 0.8f, 0, 0, 0,
            0, 0, 0.8f, 0, 0,
            0, 0, 0, 1, 0
    };
    private static final ColorMatrixColorFilter DARKEN_FILTER =
            new ColorMatrixColorFilter(new ColorMatrix(DARKEN_COLOR_MATRIX));

    /**
     * Page that owns this view; its page index plus one is where the flow to the right is
     * inserted.
     */
    private StreamletCardStack mStreamletPage;
    /**
     * First page of each non-empty flow, in stack order; these pages receive the ambient-mode
     * callbacks.
     */
    private List<StreamletPage> mPages = new ArrayList<>();
    /**
     * Card views in the same order as mPages; index 0 is placed highest and later cards stack
     * below it.
     */
    private List<View> mCards = new ArrayList<>();
    /**
     * Maps each card to the pages after the first in its flow, as a subList view of the list
     * passed to setStack.
     */
    private Map<View, List<StreamletPage>> mCardMap = new HashMap<>();
    /**
     * Stack actions shown to the right while collapsed or when a non-expanded card is pressed.
     */
    private List<StreamletPage> mStackFlow = new ArrayList<>();
    /**
     * Last list sent to the marshall, compared by reference so the same flow is not sent twice in
     * a row.
     */
    private List<StreamletPage> mCurrentFlow = null;
    /**
     * Views skipped by touch hit testing; holds the x-more overlay so taps reach the card beneath
     * it.
     */
    private Set<View> mHitRectBlacklist = new HashSet<>();

    /**
     * Collapsed height in pixels, also used as the own height whenever there are no cards or the
     * stack is not fanned.
     */
    private final int mUnfannedHeight;
    private final int mExpandedDistance;
    private final int mCardSpacing;
    private final int mShadowOffset;
    private final int mShadowColor;

    /**
     * Per-card gap while collapsed; setStack sets it to mUnfannedHeight divided by the card count,
     * capped at four.
     */
    private int mPreviewDistance = 0;
    /**
     * Last height written to this view's layout params; setOwnHeight compares against it to skip
     * redundant layout requests.
     */
    private int mOwnHeight;
    /**
     * Set by the first tap; touch handling and computeOwnHeight branch on it.
     */
    private boolean mFanned = false;

    /**
     * Receives the pages to show to the right; while null, setCardsToTheRight does nothing.
     */
    private StreamletLayout mMarshall;
    /**
     * Set to null only when an animation completes uncancelled; layoutChildren leaves the height
     * alone while it runs.
     */
    private ValueAnimator mOwnHeightAnimator;
    /**
     * "+N more" overlay placed over the fourth card.
     */
    private View mXMore;
    private TextView mXMoreLabel;

    private Paint mDefaultPaint;
    private Paint mDarkenPaint;

    /**
     * Child shown as pressed, cleared on touch up or cancel.
     */
    private View mPressedChild = null;

    public StreamletCardStackView(Context context, StreamletCardStack pageParent) {
        super(context);
        mStreamletPage = pageParent;

        Resources resources = context.getResources();
        mUnfannedHeight = resources.getDimensionPixelSize(R.dimen.streamlet_min_height);
        mExpandedDistance = resources.getDimensionPixelOffset(R.dimen.card_stack_expanded_height);
        mCardSpacing = resources.getDimensionPixelOffset(R.dimen.card_stack_card_spacing);
        mShadowOffset = resources.getDimensionPixelOffset(R.dimen.streamlet_shadow_offset);
        mShadowColor = resources.getColor(R.color.streamlet_shadow);

        // Quarter of the collapsed height until setStack knows the card count.
        mPreviewDistance = mUnfannedHeight / 4;
        mOwnHeight = mUnfannedHeight;

        // Inflated without attaching; setStack adds it after the cards each time.
        mXMore = LayoutInflater.from(context).inflate(
                R.layout.x_more, this, false);
        mHitRectBlacklist.add(mXMore);
        mXMoreLabel = (TextView) mXMore.findViewById(R.id.x_more);

        mDefaultPaint = new Paint();
        mDarkenPaint = new Paint();
        mDarkenPaint.setColorFilter(DARKEN_FILTER);

        // Configure layout params
        LayoutUtils layoutUtils = LayoutUtils.getInstance(context);
        int systemMarginsHorizontal = layoutUtils.getMarginHorizontal();
        int systemMarginsVertical = context.getResources().getDimensionPixelOffset(
                R.dimen.streamlet_height_adjustment);
        // Starts full width at the collapsed height, inset by the horizontal system margin and the
        // streamlet height adjustment.
        StreamletLayout.LayoutParams flp = new StreamletLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, mUnfannedHeight);
        flp.setMargins(systemMarginsHorizontal,
                systemMarginsVertical, systemMarginsHorizontal, systemMarginsVertical);
        setLayoutParams(flp);

        // Cards are moved with setY and may extend past the layout bounds; dispatchDraw clips to
        // the view's own size instead.
        setClipChildren(false);
    }

    /**
     * Replaces all content with one card per non-empty flow and resets to the unfanned state.
     * Example: six flows add six cards, the label reads " +3 more", and mPreviewDistance becomes
     * mUnfannedHeight / 4.
     */
    public void setStack(List<List<StreamletPage>> stack, List<StreamletPage> stackActions) {
        mFanned = false;
        mPressedChild = null;

        setOwnHeight(mUnfannedHeight);
        // Stops a running height animation so its updates do not overwrite the collapsed height.
        if (mOwnHeightAnimator != null) {
            mOwnHeightAnimator.cancel();
        }

        mStackFlow.clear();
        mStackFlow.addAll(stackActions);

        mPages.clear();
        // Also removes the x-more overlay, which is re-added after the new cards so it draws above
        // them.
        removeAllViews();
        mCards.clear();
        mCardMap.clear();
        for (List<StreamletPage> flow : stack) {
            if (flow.size() > 0) {
                // The first page is the top of the stack. Leave it in the hierarchy as a card.
                StreamletPage firstPage = flow.get(0);
                View firstView = firstPage.getView();
                if (firstPage instanceof StreamletCard) {
                    StreamletCard card = (StreamletCard) firstPage;
                    card.hideIcon();
                    card.showDropShadow(0, mShadowOffset, mShadowColor);
                    card.setUseBlackBackgroundInAmbient(true);
                }

                mPages.add(firstPage);
                mCards.add(firstView);
                mCardMap.put(firstView, flow.subList(1, flow.size()));
                addView(firstView);
                LayoutParams lp = (LayoutParams) firstView.getLayoutParams();
                lp.page = firstPage;
                // -2 selects the preview distance in visibleHeightToPx.
                lp.visibleHeight = -2;
                // A MATCH_PARENT card would fill the stack; WRAP_CONTENT lets each card measure
                // its own height.
                if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            }
        }
        // The stack actions are what shows to the right by default.
        setCardsToTheRight(mStackFlow);

        addView(mXMore);
        // Four cards are previewed, and the overlay covers the fourth, so the label counts the
        // flows from the fourth on.
        if (stack.size() > 4) {
            mXMore.setVisibility(View.VISIBLE);
            mXMoreLabel.setText(String.format(" +%d more", stack.size() - 4 + 1));
        } else {
            mXMore.setVisibility(View.GONE);
        }

        if (mCards.size() > 0) {
            // Example: two cards each get half the collapsed height as their preview gap.
            mPreviewDistance = mUnfannedHeight / Math.min(mCards.size(), 4);
        } else {
            mPreviewDistance = mUnfannedHeight / 4;
        }
        setChildSize(mXMore, ViewGroup.LayoutParams.MATCH_PARENT, mPreviewDistance);
    }

    public void setMarshall(StreamletLayout marshall) {
        mMarshall = marshall;
    }

    /**
     * Returns to the collapsed layout at once, without animation.
     */
    public void collapse() {
        mFanned = false;

        int numCards = mCards.size();
        for (int i = 0; i < numCards; ++i) {
            View card = mCards.get(i);
            LayoutParams lp = (LayoutParams) card.getLayoutParams();
            // A fan or expand animation still running would restore its fanned target.
            if (lp.heightAnimator != null) {
                lp.heightAnimator.cancel();
            }
            lp.visibleHeight = -2;
            lp.expanded = false;
            if (lp.page != null) {
                lp.page.collapse();
            }
            card.requestLayout();
        }

        // Stops any fade started by fanStack and shows the overlay again.
        mXMore.animate().cancel();
        mXMore.setAlpha(1f);

        if (mOwnHeightAnimator != null) {
            mOwnHeightAnimator.cancel();
        }
        // Writes the layout height directly without updating mOwnHeight, so a later setOwnHeight
        // with a different value still applies.
        getLayoutParams().height = mUnfannedHeight;
        requestLayout();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // clipChildren is off, so this clip keeps cards shifted up by their primary bounds from
        // drawing outside the view.
        canvas.clipRect(0, 0, getMeasuredWidth(), getMeasuredHeight());
        super.dispatchDraw(canvas);
    }

    @Override
    protected void layoutChildren(boolean widthChanged) {
        // A width change can change the overlay's measured size, so it is remeasured at the
        // preview height.
        if (widthChanged && mCards.size() > 0) {
            setChildSize(mXMore, ViewGroup.LayoutParams.MATCH_PARENT, mPreviewDistance);
        }
        positionCards();
        // While the height animation runs, it owns the height; otherwise the height follows the
        // cards' current visible heights.
        if (mOwnHeightAnimator == null || !mOwnHeightAnimator.isRunning()) {
            setOwnHeight(computeOwnHeight());
        }
    }

    /**
     * Places each card's top at the running sum of the earlier cards' visible heights, shifted up
     * by its primary bounds' top so primary areas line up. Example: preview distance 30 and three
     * cards whose primary top is 10 give Y values -10, 20 and 50.
     */
    private void positionCards() {
        float currentY = 0f;
        int numCards = mCards.size();
        for (int i = 0; i < numCards; ++i) {
            View card = mCards.get(i);
            LayoutParams lp = (LayoutParams) card.getLayoutParams();

            float targetY = currentY;
            Rect primaryBounds = (lp.page != null ? lp.page.getPrimaryBounds() : null);
            if (primaryBounds != null) {
                targetY -= primaryBounds.top;
            }

            card.setY(targetY);
            currentY += visibleHeightToPx(card, lp.visibleHeight);
        }

        if (numCards > 0) {
            // The overlay follows the fourth card, or the last card when there are fewer than
            // four.
            View xMoreProxy = mCards.get(Math.min(numCards - 1, 3));
            mXMore.setY(xMoreProxy.getY());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent evt) {
        // On ACTION_DOWN, intercepts every touch while collapsed. When fanned, it also intercepts
        // touches on a collapsed card, after marking that card pressed. A touch on an expanded
        // card, or on no card, is not intercepted.
        boolean retval = false;
        switch (evt.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!mFanned) {
                    setCardsToTheRight(mStackFlow);
                    retval = true;
                } else {
                    // Touches on an expanded card pass through; others are intercepted.
                    View child = getChildUnderCoordsWithBlacklist(
                            evt.getX(), evt.getY(), mHitRectBlacklist);
                    if (child != null) {
                        LayoutParams lp = (LayoutParams) child.getLayoutParams();
                        if (lp.expanded) {
                            // Shows the rest of the touched card's flow, which may be an empty
                            // list.
                            setCardsToTheRight(mCardMap.get(child));
                        } else {
                            pressChild(child);
                            setCardsToTheRight(mStackFlow);
                            retval = true;
                        }
                    }
                }
                break;
        }
        return retval;
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        // Returns true for every action so the rest of the gesture keeps arriving here.
        super.onTouchEvent(evt);
        switch (evt.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                if (!mFanned) {
                    // The first tap fans all cards over 350 ms.
                    fanStack(350);
                    mFanned = true;
                } else {
                    // Tapping a card that isn't expanded yet expands it.
                    View child = getChildUnderCoordsWithBlacklist(
                            evt.getX(), evt.getY(), mHitRectBlacklist);
                    if (child != null) {
                        LayoutParams lp = (LayoutParams) child.getLayoutParams();
                        if (!lp.expanded) {
                            expandCard(child, 350);
                        }
                    }
                }
                // FALL THROUGH
            case MotionEvent.ACTION_CANCEL:
                // Reached on both up, by falling through, and cancel.
                releasePressedChild();
            default:
                return true;
        }
    }

    void onEnterAmbientMode() {
        // Collapses without animation before notifying each top page.
        collapse();
        int numCards = mPages.size();
        for (int i = 0; i < numCards; ++i) {
            mPages.get(i).onEnterAmbientMode();
        }
    }

    void onExitAmbientMode() {
        int numCards = mPages.size();
        for (int i = 0; i < numCards; ++i) {
            mPages.get(i).onExitAmbientMode();
        }
    }

    /**
     * Expands all cards and animates the distance between them to the extent
     * we've left room for.
     */
    private void fanStack(int duration) {
        // All cards except the last move to the expanded distance (-3). The last card gets its
        // full primary height plus spacing (-1) and is marked expanded.
        int numCards = mCards.size();
        for (int i = 0; i < numCards - 1; ++i) {
            View card = mCards.get(i);
            animateCardDistance(card, -3, duration);
        }

        if (numCards > 0) {
            View lastCard = mCards.get(numCards - 1);
            animateCardDistance(lastCard, -1, duration);
            ((LayoutParams) lastCard.getLayoutParams()).expanded = true;
        }

        // The overlay fade always takes 350 ms, whatever duration is passed.
        animateXMoreAlpha(0f, 350);
        // Uses the targetVisibleHeight values just set by animateCardDistance, so the target is
        // the final fanned height.
        animateOwnHeight(computeTargetOwnHeight(), duration);
    }

    /**
     * Expands a single card and animates the distance between them to the extent
     * we've left room for.
     */
    private void expandCard(View card, int duration) {
        ((LayoutParams) card.getLayoutParams()).expanded = true;
        // A tapped card grows to its full primary height plus spacing, and the stack's height
        // animates to the new total.
        animateCardDistance(card, -1, duration);
        animateOwnHeight(computeTargetOwnHeight(), 350);
    }

    private void pressChild(View child) {
        // Only one child is pressed at a time; the previous one is redrawn first.
        releasePressedChild();

        mPressedChild = child;
        child.invalidate();
    }

    private void releasePressedChild() {
        if (mPressedChild != null) {
            mPressedChild.invalidate();
            mPressedChild = null;
        }
    }

    private int computeTargetOwnHeight() {
        return computeOwnHeight(true /* targetHeight */);
    }

    private int computeOwnHeight() {
        return computeOwnHeight(false /* targetHeight */);
    }

    /**
     * Sums the pixel visible heights of all cards except the last, adds the last card's primary
     * height, and rounds up. targetHeight reads the animation end values; otherwise it reads
     * current values, and stays collapsed unless fanned. Example: two cards at expanded distance
     * 40 plus a last card with primary height 100 gives 180.
     */
    private int computeOwnHeight(boolean targetHeight) {
        if (mCards.size() == 0) {
            return mUnfannedHeight;
        }

        if (!targetHeight && !mFanned) {
            return mUnfannedHeight;
        }

        float totalHeight = 0f;
        int numCards = mCards.size();
        for (int i = 0; i < numCards - 1; ++i) {
            View card = mCards.get(i);
            LayoutParams lp = (LayoutParams) card.getLayoutParams();
            float height = targetHeight ? lp.targetVisibleHeight : lp.visibleHeight;
            totalHeight += visibleHeightToPx(card, height);
        }
        View lastCard = mCards.get(mCards.size() - 1);
        totalHeight += computeChildPrimaryHeight(lastCard);

        return (int) Math.ceil(totalHeight);
    }

    /**
     * Height of the card's primary area, falling back to the measured height when there is no page
     * or no bounds.
     */
    private int computeChildPrimaryHeight(View child) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        if (lp.page == null) {
            return child.getMeasuredHeight();
        } else {
            Rect primaryBounds = lp.page.getPrimaryBounds();
            return primaryBounds == null ? child.getMeasuredHeight() : primaryBounds.height();
        }
    }

    private void setOwnHeight(int targetHeight) {
        if (targetHeight != mOwnHeight) {
            mOwnHeight = targetHeight;
            getLayoutParams().height = mOwnHeight;
            requestLayout();
        }
    }

    private void setCardsToTheRight(List<StreamletPage> flow) {
        // Compared by reference; the pages go to the marshall at the index after this stack's
        // page.
        if (mMarshall != null && flow != mCurrentFlow) {
            mCurrentFlow = flow;
            mMarshall.setPagesAt(mStreamletPage.getPageIndex() + 1, flow);
        }
    }

    /**
     * Reuses one animator and starts from the current height, so an interrupted animation
     * continues without a jump.
     */
    private void animateOwnHeight(int targetHeight, int duration) {
        if (mOwnHeightAnimator == null) {
            buildOwnHeightAnimator();
        } else {
            mOwnHeightAnimator.cancel();
        }
        mOwnHeightAnimator.setIntValues(mOwnHeight, targetHeight);
        mOwnHeightAnimator.setDuration(duration);
        mOwnHeightAnimator.start();
    }

    /**
     * Animates from the card's current pixel height to the resolved target. The symbolic target is
     * stored so that completion can restore it.
     */
    private void animateCardDistance(View card, int targetValue, int duration) {
        float height = visibleHeightToPx(card, targetValue);
        LayoutParams lp = (LayoutParams) card.getLayoutParams();
        if (lp.heightAnimator == null) {
            lp.heightAnimator = buildCardDistanceAnimator(card);
        } else {
            lp.heightAnimator.cancel();
        }
        lp.targetVisibleHeight = targetValue;
        lp.heightAnimator.setFloatValues(visibleHeightToPx(card, lp.visibleHeight), height);
        lp.heightAnimator.setDuration(duration);
        lp.heightAnimator.start();
    }

    private void animateXMoreAlpha(float targetValue, int duration) {
        mXMore.animate().alpha(targetValue).setDuration(duration)
            .setInterpolator(FAN_ANIMATION_INTERPOLATOR);
    }

    private void buildOwnHeightAnimator() {
        mOwnHeightAnimator = new ValueAnimator();
        mOwnHeightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (Integer) animation.getAnimatedValue();
                setOwnHeight(height);
            }
        });
        mOwnHeightAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!wasCanceled()) {
                    mOwnHeightAnimator = null;
                }
            }
        });
        mOwnHeightAnimator.setInterpolator(FAN_ANIMATION_INTERPOLATOR);
    }

    private ValueAnimator buildCardDistanceAnimator(View card) {
        final ValueAnimator animator = new ValueAnimator();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                LayoutParams lp = (LayoutParams) card.getLayoutParams();
                lp.visibleHeight = (float) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!wasCanceled()) {
                    LayoutParams lp = (LayoutParams) card.getLayoutParams();
                    // On completion the pixel value is replaced by the target, such as -1, so
                    // later size changes of the card are still followed.
                    lp.visibleHeight = lp.targetVisibleHeight;
                    lp.heightAnimator = null;
                }
            }
        });
        animator.setInterpolator(FAN_ANIMATION_INTERPOLATOR);
        return animator;
    }

    /**
     * Converts a card's visible height, which might be one of the special values
     * for full, preview or fanned distance, to actual pixels.
     */
    private float visibleHeightToPx(View card, float visibleHeight) {
        // Sentinels are compared exactly, and any other value is taken as pixels. Example: -3
        // returns mExpandedDistance.
        if (visibleHeight == -1f) {
            return computeChildPrimaryHeight(card) + mCardSpacing;
        } else if (visibleHeight == -2f) {
            return mPreviewDistance;
        } else if (visibleHeight == -3f) {
            return mExpandedDistance;
        }
        return visibleHeight;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only this class's LayoutParams are accepted, which the casts throughout the class rely
        // on.
        return p instanceof StreamletCardStackView.LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Only width and height carry over from the given params.
        return new StreamletCardStackView.LayoutParams(p.width, p.height);
    }

    /**
     * Per-card layout and animation state, read by positionCards and the height calculations.
     */
    public static class LayoutParams extends UnboundedLayout.LayoutParams {
        private boolean expanded = false;
        /**
         * The -1 default resolves to full primary height plus spacing; setStack changes it to the
         * preview distance (-2).
         */
        private float visibleHeight = -1f;
        /**
         * End value, symbolic or in pixels, of the card's latest distance animation; it is 0 until
         * the card is first animated.
         */
        private float targetVisibleHeight;
        private ValueAnimator heightAnimator;
        private StreamletPage page;

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
