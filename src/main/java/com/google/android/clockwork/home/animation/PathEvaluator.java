/*
 * Interpolates between two consecutive path points: a curve end point gives the cubic Bezier
 * position at t, and any other end point gives a jump.
 */
package com.google.android.clockwork.home.animation;

import android.animation.TypeEvaluator;

/**
 * Evaluates the positions between two points of an {@link AnimatorPath}, following the way the
 * end point is reached.
 */
public class PathEvaluator implements TypeEvaluator<PathPoint> {
    @Override
    public PathPoint evaluate(float t, PathPoint start, PathPoint end) {
        float x;
        float y;
        if (end.mOperation == PathPoint.CURVE) {
            // Cubic Bezier from start through the two control points to end.
            float u = 1 - t;
            float a = u * u * u;
            float b = 3 * u * u * t;
            float c = 3 * u * t * t;
            float d = t * t * t;
            x = a * start.x + b * end.mControl0X + c * end.mControl1X + d * end.x;
            y = a * start.y + b * end.mControl0Y + c * end.mControl1Y + d * end.y;
        } else {
            // A move jumps straight to its point for every t, so nothing is drawn in between.
            x = end.x;
            y = end.y;
        }
        return new PathPoint(x, y);
    }
}
