/*
 * Static clamping helpers, for int and float, used in layout math; the class can't be
 * instantiated.
 */
package com.google.android.clockwork.home.stream;

/**
 * Small math helpers for the stream layouts.
 */
public final class MathUtil {

    private MathUtil() {
    }

    /** Returns value limited to [min, max]. */
    public static int clamp(int value, int min, int max) {
        // max is applied first and min last, so if min is above max the result is min: clamp(5,
        // 10, 3) gives 10.
        return Math.max(min, Math.min(max, value));
    }

    /** Returns value limited to [min, max]. */
    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
