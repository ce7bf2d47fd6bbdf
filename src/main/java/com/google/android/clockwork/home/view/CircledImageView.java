/*
 * An ImageView that paints a filled circle under its image and, when progress is above zero, a
 * white arc over it. setProgress invalidates, so an animator driving the property causes a redraw
 * on every frame.
 */
package com.google.android.clockwork.home.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image in a filled circle, with a progress ring along the circle's edge.
 */
public class CircledImageView extends ImageView {
    /**
     * The ring's stroke width as a fraction of the radius; a 100 px radius gives an 8 px ring.
     */
    private static final float RING_WIDTH_FRACTION = 0.08f;

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRingBounds = new RectF();
    private float mProgress;

    public CircledImageView(Context context) {
        this(context, null);
    }

    public CircledImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircledImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mCirclePaint.setColor(0xff5c84f0);
        mRingPaint.setColor(0xffffffff);
        mRingPaint.setStyle(Paint.Style.STROKE);
    }

    /** Animated property "progress": the part of the ring drawn, from 0 to 1. */
    public void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    public float getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, radius, mCirclePaint);
        // The image is drawn after the circle so it sits on top, and before the ring so the ring
        // stays visible.
        super.onDraw(canvas);
        if (mProgress > 0) {
            float ringWidth = radius * RING_WIDTH_FRACTION;
            mRingPaint.setStrokeWidth(ringWidth);
            // Insetting by half the stroke keeps the ring inside the circle. A radius of 100 with
            // an 8 px ring strokes at radius 96, covering 92 to 100.
            float r = radius - ringWidth / 2;
            mRingBounds.set(cx - r, cy - r, cx + r, cy + r);
            // Starts at -90 degrees, which is the top, and sweeps clockwise; progress 0.25 draws
            // 90 degrees.
            canvas.drawArc(mRingBounds, -90, 360 * mProgress, false, mRingPaint);
        }
    }
}
