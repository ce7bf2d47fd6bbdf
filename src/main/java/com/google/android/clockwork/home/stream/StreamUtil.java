/*
 * Stateless static helpers shared by the stream views: a comparator that orders items within a
 * group, and a routine that lays out the orb and the clock bar from a watch face style.
 */
package com.google.android.clockwork.home.stream;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.clockwork.home.R;
import com.google.android.clockwork.home.view.CircledImageView;
import com.google.android.clockwork.stream.StreamItem;
import com.google.android.clockwork.watchfaces.WatchFaceStyle;

import java.util.Comparator;

/**
 * Helpers shared by the stream views.
 */
public final class StreamUtil {

    private StreamUtil() {
    }

    /**
     * Orders the children of a group: by their group order, then newest first.
     */
    public static final Comparator<StreamItem> STREAM_ITEM_GROUP_SORT_ORDER =
            new Comparator<StreamItem>() {
                @Override
                public int compare(StreamItem lhs, StreamItem rhs) {
                    if (lhs.groupOrder != rhs.groupOrder) {
                        // A lower groupOrder sorts first.
                        return lhs.groupOrder < rhs.groupOrder ? -1 : 1;
                    }
                    // The arguments are swapped to sort by descending postTime: an item posted at
                    // 200 comes before one posted at 100.
                    return Long.compare(rhs.postTime, lhs.postTime);
                }
            };

    /**
     * Applies a watch face style to the orb and the clock bar: orb position 1 hides the orb, 2
     * places it at the style's pixel position, and anything else puts it back in its default
     * place at the right end of the clock bar. The clock bar shows only if the style shows the
     * system time.
     */
    public static void styleOrbAndClock(Context context, WatchFaceStyle style,
            CircledImageView orb, FrameLayout clockBar) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) orb.getLayoutParams();
        if (style.orbPosition == 2) {
            // Margins count from the top-left corner and the translation is cleared, so the orb
            // lands on the style's point; fractional positions round to the nearest pixel.
            lp.gravity = Gravity.TOP | Gravity.LEFT;
            lp.leftMargin = Math.round(style.orbXPosPx);
            lp.topMargin = Math.round(style.orbYPosPx);
            lp.rightMargin = 0;
            orb.setTranslationY(0);
        } else {
            // Default placement is top-right with the same margin above and to the right, and
            // alpha goes back to fully opaque.
            int margin = context.getResources().getDimensionPixelOffset(R.dimen.orb_margin);
            lp.gravity = Gravity.TOP | Gravity.RIGHT;
            lp.leftMargin = 0;
            lp.topMargin = margin;
            lp.rightMargin = margin;
            orb.setAlpha(1f);
        }
        orb.setLayoutParams(lp);
        // Position 1 takes the default branch above and is then hidden, so a later style that
        // shows the orb finds it already in its default place.
        orb.setVisibility(style.orbPosition == 1 ? View.GONE : View.VISIBLE);
        clockBar.setVisibility(style.showSystemUiTime ? View.VISIBLE : View.GONE);
    }
}
