/*
 * Collects path points in order, each a move or a cubic curve ending at its given point. The live
 * list is returned so an animator can run through the points with PathEvaluator.
 */
package com.google.android.clockwork.home.animation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A path of moves and cubic curves whose points an ObjectAnimator can run through with a
 * {@link PathEvaluator}.
 */
public class AnimatorPath {
    private final List<PathPoint> mPoints = new ArrayList<PathPoint>();

    public void moveTo(float x, float y) {
        mPoints.add(PathPoint.moveTo(x, y));
    }

    public void curveTo(float c0x, float c0y, float c1x, float c1y, float x, float y) {
        mPoints.add(PathPoint.curveTo(c0x, c0y, c1x, c1y, x, y));
    }

    public Collection<PathPoint> getPoints() {
        return mPoints;
    }
}
