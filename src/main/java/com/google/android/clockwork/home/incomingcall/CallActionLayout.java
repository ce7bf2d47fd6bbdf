/*
 * Draws a filled circle behind this frame's children, centred on the view, with a colour taken
 * from the layout attributes and a radius the caller sets. FrameLayout runs onDraw before it draws
 * its children, so the icon child always sits on top of the circle.
 */
package com.google.android.clockwork.home.incomingcall;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.clockwork.home.R;

/**
 * An accept or reject call action: a filled circle, centred in the layout, that grows as the user
 * swipes the action in, with the action's icon on top.
 */
public class CallActionLayout extends FrameLayout {

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mCircleRadius;

    public CallActionLayout(Context context) {
        this(context, null);
    }

    public CallActionLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CallActionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CallActionLayout);
        // Falls back to opaque white when the layout doesn't set circleColor.
        mCirclePaint.setColor(a.getColor(R.styleable.CallActionLayout_circleColor, 0xffffffff));
        a.recycle();
        // ViewGroups skip onDraw by default, so without this the circle would never be drawn.
        setWillNotDraw(false);
    }

    public void setCircleRadius(float radius) {
        mCircleRadius = radius;
        // Forces a redraw so that the new radius shows on the next frame.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The centre is worked out from the current size on every draw, so the circle follows
        // relayouts; a radius of 0 draws nothing.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, mCircleRadius, mCirclePaint);
    }
}
