/*
 * Draws a horizontal row of bars, one per page, spaced mSpace apart and centred vertically. Each
 * bar is filled with its page's indicator colour, then covered by a translucent black overlay; the
 * chosen bar is taller and gets a lighter overlay. setPages fixes the count and the start x, and a
 * layout listener recomputes the padded bounds and start x after each layout.
 */
package com.google.android.clockwork.home.stream;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import com.google.android.clockwork.home.R;

/**
 * A view (meant for each individual cell) that draws its indicators.
 */
public class StreamletIndicatorsView extends View {

    /**
     * Alpha 27 of 255 over the chosen bar and 127 over the others, so unchosen bars look darker.
     */
    private static final int CHOSEN_RECT_OVERLAY_COLOR = Color.argb(27, 0, 0, 0);
    private static final int NONCHOSEN_RECT_OVERLAY_COLOR = Color.argb(127, 0, 0, 0);

    /**
     * -1 means no bar is chosen.
     */
    private int mChosen = -1;
    private int mCount = 0;
    private float mLeft;
    private final Paint mPaint = new Paint();
    private final float mIndicatorHeight;
    private final float mIndicatorChosenHeight;
    private final float mIndicatorWidth;
    private final float mSpace;
    private final float mLeftMargin;
    private RectF mDrawableBounds;
    private List<StreamletPage> mPages;

    public StreamletIndicatorsView(Context context) {
        this(context, null);
    }

    public StreamletIndicatorsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StreamletIndicatorsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mIndicatorHeight = getResources().getDimension(R.dimen.streamlet_indicator_height);
        mIndicatorChosenHeight =
                getResources().getDimension(R.dimen.streamlet_indicator_chosen_height);
        mIndicatorWidth = getResources().getDimension(R.dimen.streamlet_indicator_width);
        mSpace = getResources().getDimension(R.dimen.streamlet_indicator_space);
        mLeftMargin = getResources().getDimension(R.dimen.streamlet_indicator_left_margin);
        mDrawableBounds = new RectF();

        // Bounds depend on size and padding, which are known only after layout.
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                mDrawableBounds.set(
                        getPaddingLeft(),
                        getPaddingTop(),
                        getWidth() - getPaddingRight(),
                        getHeight() - getPaddingBottom());
                mLeft = calculateXPositionOfFirstIndicator();
            }
        });
    }

    private float calculateXPositionOfFirstIndicator() {
        // Starts left of centre by half of count times spacing, then shifts right by the margin.
        // Example: 3 pages, spacing 10, centre 100 and margin 2 give 87.
        float spaceBetweenIndicators = mCount * mSpace;
        return mDrawableBounds.centerX() - spaceBetweenIndicators / 2 + mLeftMargin;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float left = mLeft;
        float midY = mDrawableBounds.centerY();
        for (int i = 0; i < mCount; ++i) {
            float halfHeight = (i == mChosen ? mIndicatorChosenHeight : mIndicatorHeight) / 2f;
            // mPages must have been set by setPages whenever mCount is above zero.
            int color = mPages.get(i).getIndicatorColor();
            mPaint.setColor(color);
            canvas.drawRect(left, midY - halfHeight, left + mIndicatorWidth,
                    midY + halfHeight, mPaint);

            mPaint.setColor(i == mChosen ? CHOSEN_RECT_OVERLAY_COLOR : NONCHOSEN_RECT_OVERLAY_COLOR);
            canvas.drawRect(left, midY - halfHeight, left + mIndicatorWidth,
                    midY + halfHeight, mPaint);

            left += mSpace;
        }
    }

    /**
     * No range check is made; an index outside 0 to count-1 leaves every bar looking unchosen.
     */
    public void setChosen(int chosen) {
        mChosen = chosen;
        invalidate();
    }

    public void setPages(List<StreamletPage> pages) {
        mPages = pages;
        // The count is taken now, so later changes to the list's size show only after setPages is
        // called again.
        mCount = mPages.size();
        mLeft = calculateXPositionOfFirstIndicator();
        invalidate();
    }
}
