package com.google.android.clockwork.home.stream;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.Set;

/**
 * In this class, the difference between "size" and "measured size" is critical:
 * <p/>
 * - Size is the value set on LayoutParams and used as the measure spec when laying out each child. Its value is preserved across layout passes unless it is explicitly mutated.
 * <p/>
 * - Measured size is the actual unconstrained size of the child in pixels after measurement.
 */
public class UnboundedLayout extends ViewGroup {

  private Rect mHitRect = new Rect();

  public UnboundedLayout(Context context) {
    this(context, null, 0);
  }

  public UnboundedLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setChildSize(View child, int width, int height) {
    // Precondition: the view must already be a direct child, so its layout params are this class's
    // LayoutParams.
    if (child.getParent() != this) {
      throw new IllegalArgumentException("Child must be a child of this view.");
    }

    LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();

    boolean changed = false;
    if (width != layoutParams.width) {
      layoutParams.width = width;
      changed = true;
    }
    if (height != layoutParams.height) {
      layoutParams.height = height;
      changed = true;
    }

    if (changed) {
      // The flag, not the params comparison, is what makes onLayout remeasure this child on its
      // next layout.
      layoutParams.isRemeasureRequested = true;

      // During layout the flag alone is enough, because onLayout's second loop remeasures flagged
      // children before placing them.
      if (!isInLayout()) {
        child.requestLayout();
      }
    }
  }

  /**
   * Lays out children.
   * <p/>
   * This is a responsibility delegated to subclasses.
   *
   * @param changed whether the view's size has changed
   */
  protected void layoutChildren(boolean changed) {}

  /**
   * Measures a child.
   * <p/>
   * Starts by calculating a measurement spec using {@link #makeOverflowableMeasureSpec}, then invokes {@link View#measure(int, int)} on the child.
   *
   * @param child the child view
   */
  protected void measureChild(View child) {
    LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
    // Margins only shrink a MATCH_PARENT size. For a 320 px parent with 10 px side margins,
    // MATCH_PARENT gives EXACTLY 300, while an explicit 500 gives EXACTLY 500 and overflows.
    int widthMeasureSpec = makeOverflowableMeasureSpec(getMeasuredWidth(), layoutParams.leftMargin + layoutParams.rightMargin, layoutParams.width);
    int heightMeasureSpec = makeOverflowableMeasureSpec(getMeasuredHeight(), layoutParams.topMargin + layoutParams.bottomMargin, layoutParams.height);
    child.measure(widthMeasureSpec, heightMeasureSpec);
    layoutParams.isRemeasureRequested = false;
  }

  /**
   * Returns the child under the specified coordinates, using the child drawing order and taking into account child visibility.
   *
   * @param x   The X coordinate, relative to the this {@link UnboundedLayout}.
   * @param y   The Y coordinate, relative to the this {@link UnboundedLayout}.
   * @param ignoredViews The set of views to ignore when finding a target view for the coordinates
   * @return A child of this view, or null if no such view is under the specified coordinates.
   */
  public View getChildUnderCoordsWithBlacklist(float x, float y, Set<View> ignoredViews) {
    int intX = Math.round(x);
    int intY = Math.round(y);

    boolean customOrder = isChildrenDrawingOrderEnabled();
    int childCount = getChildCount();
    // Walks from the child drawn last to the one drawn first, so where children overlap the
    // topmost visible one wins.
    for (int index = childCount - 1; index >= 0; index--) {
      // Maps a drawing position to a child index when a custom drawing order is enabled.
      int child = customOrder ? getChildDrawingOrder(childCount, index) : index;
      View view = getChildAt(child);

      if (view.getVisibility() == VISIBLE &&
          !ignoredViews.contains(view)) {
        view.getHitRect(mHitRect);
        if (mHitRect.contains(intX, intY)) {
          return view;
        }
      }
    }
    return null;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = 0;
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    // An UNSPECIFIED spec gives 0 on that axis; this view never sizes itself from its children.
    if (widthMode != MeasureSpec.UNSPECIFIED) {
      width = MeasureSpec.getSize(widthMeasureSpec);
    }

    int height = 0;
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    if (heightMode != MeasureSpec.UNSPECIFIED) {
      height = MeasureSpec.getSize(heightMeasureSpec);
    }

    setMeasuredDimension(width, height);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    int width = right - left;
    int height = bottom - top;

    // Measure children
    int childCount = getChildCount();
    for (int child = 0; child < childCount; child++) {
      View childView = getChildAt(child);

      // Children are measured before layoutChildren so the subclass sees current measured sizes.
      if (changed || (childView.isLayoutRequested() && childView.getVisibility() != GONE)) {
        measureChild(childView);
      }
    }

    // Subclasses set LayoutParams.x and y here and may call setChildSize, which only flags the
    // child for remeasuring.
    layoutChildren(changed);

    // Layout children
    childCount = getChildCount();
    for (int child = 0; child < childCount; child++) {
      View childView = getChildAt(child);
      LayoutParams layoutParams = (LayoutParams) childView.getLayoutParams();

      // A child that layoutChildren resized is laid out even without a layout request of its own.
      if (changed || layoutParams.isRemeasureRequested
          || (childView.isLayoutRequested() && childView.getVisibility() != GONE)) {
        // Picks up size changes made by layoutChildren after the first measure pass.
        if (layoutParams.isRemeasureRequested) {
          measureChild(childView);
        }

        layoutChild(childView, layoutParams, width, height);
      }
    }
  }

  private void layoutChild(View childView, LayoutParams layoutParams, int width, int height) {
    // Only the leading margins shift the child. The right edge comes from the measured size, so
    // the child may extend past this view.
    int left = layoutParams.x + layoutParams.leftMargin;
    int top = layoutParams.y + layoutParams.topMargin;
    int right = left + childView.getMeasuredWidth();
    int bottom = top + childView.getMeasuredHeight();
    childView.layout(left, top, right, bottom);
  }

  /**
   * Builds a measure spec for a child based on the child's size and the available space.
   * <p/>
   * This routine is similar to {@link ViewGroup#getChildMeasureSpec(int, int, int)} except that it allows children to fully overflow the view bounds.
   *
   * @param availableSpace total space available within this {@link UnboundedLayout} along this axis
   * @param padding        total padding value (padding + border + margins) along this axis
   * @param childDimension the value of the child's layout width or height property
   * @return the child measure spec
   */
  public static int makeOverflowableMeasureSpec(int availableSpace, int padding, int childDimension) {
    int size = 0;
    int mode = MeasureSpec.UNSPECIFIED;
    if (childDimension >= 0) {
      // An explicit size of 0 or more is used as is, whatever the available space.
      size = Math.max(0, childDimension);
      mode = MeasureSpec.EXACTLY;
    } else if (childDimension == LayoutParams.MATCH_PARENT) {
      size = Math.max(0, availableSpace - padding);
      mode = MeasureSpec.EXACTLY;
    } else if (childDimension == LayoutParams.WRAP_CONTENT) {
      // This deviates from the standard layout logic by not limiting the size of the child to the available space.
      size = 0; // UNSPECIFIED
      mode = MeasureSpec.UNSPECIFIED;
    }

    return MeasureSpec.makeMeasureSpec(size, mode);
  }

  @Override
  protected boolean checkLayoutParams(ViewGroup.LayoutParams layoutParams) {
    return layoutParams instanceof LayoutParams;
  }

  @Override
  protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
    // Defaults to full width and content height.
    return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
  }

  @Override
  protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams layoutParams) {
    // Only width and height are carried over; margins are dropped and x and y start at 0.
    return new LayoutParams(layoutParams.width, layoutParams.height);
  }

  public static class LayoutParams extends MarginLayoutParams {
    public int x;
    public int y;
    /**
     * Starts true, so a new child counts as needing a measure until measureChild has run once.
     */
    private boolean isRemeasureRequested = true;

    public LayoutParams(int width, int height) {
      super(width, height);
    }
  }
}
