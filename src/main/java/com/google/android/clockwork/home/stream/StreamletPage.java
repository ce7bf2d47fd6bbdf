/*
 * Base type for one page of stream content, shown by a single layout. A subclass builds its root
 * view in buildRootView, which the constructor calls once and stores in mView. Subclasses also
 * supply the primary bounds, the peek height and the collapse behaviour. The base keeps the
 * background brightness, the scrollable flag and a page index, and gives empty hooks for ambient
 * mode and peeking that subclasses may override.
 */
package com.google.android.clockwork.home.stream;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.google.android.clockwork.home.R;

/**
 * An abstraction for a group of content that is displayed by a single {@link
 * com.google.android.clockwork.home.stream.StreamletLayout}.
 */
public abstract class StreamletPage {

  private StreamletBackground.StreamletBackgroundImage mBackgroundImage;
  private float mBackgroundBrightness = 1.0f;
  private boolean mAmbientMode = false;
  private boolean mScrollable = true;

  private StreamletLayout mParent = null;

  protected final Context mContext;
  protected final View mView;
  /**
   * Stays -1 until package code assigns an index through setPageIndex.
   */
  private int mPageIndex = -1;

  public StreamletPage(Context context) {
    mContext = context;
    // buildRootView runs inside this constructor, before any subclass field initializers or
    // constructor body, so an override must not rely on subclass fields.
    mView = buildRootView(context);
  }

  protected abstract View buildRootView(Context context);

  final View getView() {
    return mView;
  }

  public abstract Rect getPrimaryBounds();

  public abstract int getContentPeekHeight();

  public abstract void collapse();

  StreamletBackground.StreamletBackgroundImage getBackground() {
    return mBackgroundImage;
  }

  public float getBackgroundBrightness() {
    return mBackgroundBrightness;
  }

  /** Sets the background brightness level this page requires. */
  public void setBackgroundBrightness(float brightness) {
    mBackgroundBrightness = brightness;
  }

  public void onEnterAmbientMode() {}

  public void onExitAmbientMode() {}

  /* package */ boolean isScrollable() {
    return mScrollable;
  }

  public void onPeeking(float peekProgress) { }

  public int getPageIndex() {
    return mPageIndex;
  }

  /* package */ void setPageIndex(int pageIndex) {
    mPageIndex = pageIndex;
  }

  public int getIndicatorColor() {
    // The default indicator color is read through the root view's resources, so it follows the
    // view's current configuration.
    return mView.getResources().getColor(R.color.streamlet_background_color);
  }
}
