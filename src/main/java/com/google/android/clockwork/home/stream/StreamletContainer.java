package com.google.android.clockwork.home.stream;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Contains the card and any children, like a footer.
 */
public class StreamletContainer extends FrameLayout {

    private Rect mHitRect = new Rect();

    public StreamletContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public StreamletContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StreamletContainer(Context context) {
        this(context, null, 0);
    }

    /**
     * Returns one of the container's children containing the given coordinates in its
     * hit rectangle. Invisible views are skipped.
     *
     * @param x X coordinate in pixels to find.
     * @param y Y coordinate in pixels to find.
     */
    public View getChildUnderCoords(float x, float y) {
        // Rounds to the nearest pixel, because hit rectangles are in whole pixels.
        int rx = Math.round(x);
        int ry = Math.round(y);

        boolean customOrder = isChildrenDrawingOrderEnabled();
        int count = getChildCount();
        // Walks from the topmost drawn child down, following a custom drawing order when one is
        // set, so overlapping children resolve to the one on top.
        for (int i = count - 1; i >= 0; i--) {
            int index = customOrder ? getChildDrawingOrder(count, i) : i;
            View child = getChildAt(index);
            if (child.getVisibility() == VISIBLE) {
                // One Rect is reused for every call to avoid an allocation per lookup.
                child.getHitRect(mHitRect);
                if (mHitRect.contains(rx, ry)) {
                    return child;
                }
            }
        }
        return null;
    }
}
