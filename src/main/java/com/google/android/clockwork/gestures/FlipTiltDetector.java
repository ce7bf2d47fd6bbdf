package com.google.android.clockwork.gestures;

/**
 * Detector for up/down flip motion
 */
public class FlipTiltDetector extends TiltDetector {
    private final static float DROP_TOLERANCE = 0.2f;

    private final float mHighThreshold;
    private final float mLowThreshold;
    private final int mHighDwellSamples;
    private final int mLowDwellSamples;

    /**
     * Starts in state 5, so the low dwell must complete before any flip can count.
     */
    private int mState = 5;
    private float mLastY = 0;
    private int mDwellSteps = 0;

    public FlipTiltDetector(float low, float high, int lowDwell, int highDwell) {
        super();

        mHighThreshold = high;
        mLowThreshold = low;
        mLowDwellSamples = lowDwell;
        mHighDwellSamples = highDwell;
    }

    @Override
    public String toString() {
        return String.format("Flip (%.1f, %.1f, %d/%d)",
                mLowThreshold, mHighThreshold, mLowDwellSamples, mHighDwellSamples);
    }

    /**
     * A simple state machine
     */
    @Override
    public void onSensorUpdate(float x, float y, float z) {
        float nextY = y;
        // Sum of the squares.
        float magnitudeSquared = x*x + y*y + z*z;
        // 625 is a squared magnitude, so any reading longer than 25 counts as a knock.
        if( magnitudeSquared > 625f ) {
            // Abs value is much too high, this is probably a knock, not a flip.
            // Wait for it to settle down.
            mState = 2;
            // mLastY is set here because the update at the end of the method is skipped on this
            // path.
            mLastY = y;
        } else {
            switch (mState) {
                case 2:           // Waiting to drop below the low threshold
                    if (y < mLowThreshold) {
                        mState = 5;
                        mDwellSteps = 0;
                    }
                    break;

                case 5:           // Low, count dwell samples
                    if( y > mLowThreshold ) {
                        mDwellSteps = 0;
                    } else {
                        mDwellSteps += 1;

                        // Needs mLowDwellSamples readings in a row at or below the low threshold.
                        // Any reading above it resets the count to zero.
                        if( mDwellSteps >= mLowDwellSamples ) {
                            mState = 0;
                        }
                    }
                    break;

                case 0:
                    if (y > mLowThreshold) {
                        mState = 1;
                    }
                    break;

                case 1:           // Going up
                    if( y > mHighThreshold ) {
                        mState = 3;
                        mDwellSteps = 0;
                    } else if (y < mLowThreshold) {
                        mState = 5;
                        mDwellSteps = 0;
                    } else if( y - mLastY + DROP_TOLERANCE < 0 ) {
                        mState = 2;
                    } else if (y < mLastY) {
                        // Keep the highest value seen while going up.
                        nextY = mLastY;
                    }
                    break;

                case 3:
                    // Bumped up.  Start down.
                    if (y < mHighThreshold) {
                        mState = 2;
                    } else {
                        // Still high, keep incrementing.
                        mDwellSteps += 1;

                        // tilted() fires once per flip, because state 4 is left only when y falls
                        // below the low threshold.
                        if( mDwellSteps >= mHighDwellSamples ) {
                            mState = 4;                                 // Dwell high.

                            // dwell event.
                            tilted();
                        }
                    }
                    // Runs after the high-state update, so a reading below the low threshold ends
                    // in state 5 rather than 2.
                    if (y < mLowThreshold ) {
                        mState = 5;
                        mDwellSteps = 0;
                    }
                    break;

                case 4:
                    // It's high and you're dumb enough to stay up there.
                    if (y < mLowThreshold ) {
                        mState = 5;
                        mDwellSteps = 0;
                    }
                    break;
                default:
                    break;
            }

            // In state 1 this holds the highest y of the climb; in every other state it holds the
            // latest y.
            mLastY = nextY;
        }
    }
}
