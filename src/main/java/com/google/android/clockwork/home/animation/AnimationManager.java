package com.google.android.clockwork.home.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple helper class for managing animations.
 */
public class AnimationManager extends AnimatorListenerAdapter {
    private List<Animator> runningAnimations = new ArrayList<Animator>();

    @Override
    public void onAnimationEnd(Animator animation) {
        runningAnimations.remove(animation);
    }

    /**
     * Attaches listener to the composite animator.  Adds to runningAnimations.
     * Calls start on the composite animator.
     */
    public void startAnimation(Animator animation) {
        // The listener is attached before start so that onAnimationEnd removes this animation from
        // the list when it finishes.
        animation.addListener(this);
        runningAnimations.add(animation);
        animation.start();
    }

    /**
     * Cancels and removes all listeners from all animations currently running,
     * then clears runningAnimations.
     */
    public void stopAllAnimations() {
        for (Animator animation : runningAnimations) {
            // All listeners, including other callers', are removed before cancel so that the end
            // callback cannot remove entries from the list while it is being iterated.
            animation.removeAllListeners();
            animation.cancel();
        }
        runningAnimations.clear();
    }
}
