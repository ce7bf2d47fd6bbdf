/*
 * Answers screen-shape questions from a context's current configuration; every call reads the
 * resources again, so a new configuration shows up without a new instance.
 */
package com.google.android.clockwork.home.stream;

import android.content.Context;

import com.google.android.clockwork.home.R;

/**
 * Screen shape and the margins that go with it.
 */
public class LayoutUtils {
    private final Context mContext;

    private LayoutUtils(Context context) {
        mContext = context;
    }

    /** Cheap: each instance reads the context's configuration when asked. */
    public static LayoutUtils getInstance(Context context) {
        // Returns a fresh wrapper each time; nothing is cached, so any two instances give the same
        // answers.
        return new LayoutUtils(context);
    }

    public boolean isCircular() {
        return mContext.getResources().getConfiguration().isScreenRound();
    }

    /** Inset from the left and right screen edges; round screens need one, square ones don't. */
    public int getMarginHorizontal() {
        // getDimensionPixelOffset converts the dimension to pixels and truncates any fraction.
        return isCircular()
                ? mContext.getResources().getDimensionPixelOffset(R.dimen.watch_edge_margin)
                : 0;
    }
}
