/*
 * An ImageView that paints a circle of animated radius behind its image. Either an outside
 * animator drives the circleRadius property, or startSoundLevelAnimation runs an endless animator.
 * On every frame that animator eases the radius towards a target computed from the latest setRmsDb
 * value. setRmsDb only stores the level, and the next frame picks it up.
 */
package com.google.android.clockwork.home.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.google.android.clockwork.home.animation.AnimationManager;

/**
 * A microphone icon over a circle. The circle breathes while waiting and follows the sound level
 * while the user speaks.
 */
public class SoundLevelImageView extends ImageView {
    // Sound levels reported by the recognizer run from about 0 to this many dB.
    private static final float MAX_RMS_DB = 20f;
    // How fast the circle moves towards the level, as a fraction per frame.
    private static final float SMOOTHING = 0.3f;

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mCircleRadius;
    private float mRmsDb;
    /**
     * The running level animator, or null. Each start replaces it and stop clears it.
     */
    private ValueAnimator mSoundLevelAnimation;

    public SoundLevelImageView(Context context) {
        this(context, null);
    }

    public SoundLevelImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SoundLevelImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mCirclePaint.setColor(0xff5c84f0);
    }

    public void setCircleColor(int argb) {
        mCirclePaint.setColor(argb);
        invalidate();
    }

    /** Animated property "circleRadius". */
    public void setCircleRadius(float radius) {
        mCircleRadius = radius;
        invalidate();
    }

    public float getCircleRadius() {
        return mCircleRadius;
    }

    public void setRmsDb(float rmsDb) {
        mRmsDb = rmsDb;
    }

    /**
     * Moves the circle with the sound level, from the icon's own radius up to maxRadius, until
     * {@link #stopSoundAnimation()}.
     */
    public void startSoundLevelAnimation(AnimationManager animationManager, final float maxRadius) {
        // Any earlier loop is stopped first, so two animators never drive the radius at once.
        stopSoundAnimation();
        mSoundLevelAnimation = ValueAnimator.ofFloat(0, 1);
        // The animated value is never read; the animator serves only as a per-frame tick.
        mSoundLevelAnimation.setRepeatCount(ValueAnimator.INFINITE);
        mSoundLevelAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float minRadius = Math.min(getWidth(), getHeight()) / 2f;
                float level = Math.max(0f, Math.min(1f, mRmsDb / MAX_RMS_DB));
                // With a 40 px half-size, maxRadius 80 and 10 dB, level is 0.5 and the target is
                // 60. Levels outside 0..20 dB are clamped.
                float target = minRadius + (maxRadius - minRadius) * level;
                // From 40 towards a target of 60, the radius goes to 46 and then 50.2, easing in
                // rather than jumping.
                setCircleRadius(mCircleRadius + (target - mCircleRadius) * SMOOTHING);
            }
        });
        animationManager.startAnimation(mSoundLevelAnimation);
    }

    public void stopSoundAnimation() {
        if (mSoundLevelAnimation != null) {
            // Cancelling leaves the radius where the last frame put it.
            mSoundLevelAnimation.cancel();
            mSoundLevelAnimation = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A zero radius draws no circle, so only the icon shows before any radius is set.
        if (mCircleRadius > 0) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, mCircleRadius, mCirclePaint);
        }
        super.onDraw(canvas);
    }
}
