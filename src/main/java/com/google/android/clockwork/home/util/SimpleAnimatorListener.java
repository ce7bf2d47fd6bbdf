/*
 * A base listener whose start callback clears a cancel flag and whose cancel callback sets it.
 * This lets code in onAnimationEnd use wasCanceled to tell a finished run from a cancelled one.
 */
package com.google.android.clockwork.home.util;

import android.animation.Animator;

/**
 * An AnimatorListener with empty callbacks that remembers whether the current run was cancelled.
 * Subclasses that override a callback call through to super.
 */
public abstract class SimpleAnimatorListener implements Animator.AnimatorListener {

  private boolean mCanceled;

  @Override
  public void onAnimationStart(Animator animation) {
    // Cleared here so that a listener reused for the next run does not report an earlier cancel.
    mCanceled = false;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
  }

  @Override
  public void onAnimationCancel(Animator animation) {
    mCanceled = true;
  }

  @Override
  public void onAnimationRepeat(Animator animation) {
  }

  /** True if the last run was cancelled; Android calls onAnimationEnd after a cancel too. */
  public boolean wasCanceled() {
    return mCanceled;
  }
}
