/*
 * Records a point of a path together with how the path reaches it: a move, or a cubic curve with
 * two control points. AnimatorPath builds these through moveTo and curveTo, and PathEvaluator
 * reads them.
 */
package com.google.android.clockwork.home.animation;

/**
 * A point on an {@link AnimatorPath}, with the way the path reaches it.
 */
public class PathPoint {
    static final int MOVE = 0;
    static final int CURVE = 1;

    public final float x;
    public final float y;
    /**
     * MOVE or CURVE; PathEvaluator reads this from the end point of each segment.
     */
    final int mOperation;
    // Control points of a cubic curve that ends at (x, y).
    final float mControl0X;
    final float mControl0Y;
    final float mControl1X;
    final float mControl1Y;

    private PathPoint(int operation, float x, float y,
            float c0x, float c0y, float c1x, float c1y) {
        mOperation = operation;
        this.x = x;
        this.y = y;
        mControl0X = c0x;
        mControl0Y = c0y;
        mControl1X = c1x;
        mControl1Y = c1y;
    }

    /**
     * Evaluated positions are made as MOVE points with all control points at zero.
     */
    PathPoint(float x, float y) {
        this(MOVE, x, y, 0, 0, 0, 0);
    }

    static PathPoint moveTo(float x, float y) {
        return new PathPoint(MOVE, x, y, 0, 0, 0, 0);
    }

    static PathPoint curveTo(float c0x, float c0y, float c1x, float c1y, float x, float y) {
        return new PathPoint(CURVE, x, y, c0x, c0y, c1x, c1y);
    }
}
