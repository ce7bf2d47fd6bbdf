/*
 * Saves a map of watch face styles in shared preferences as a count plus one block of keys per
 * style, and rebuilds the map from those keys. Each block's keys share a prefix holding the
 * style's zero-padded index, so write and read must use the same prefix format and count key.
 */
package com.google.android.clockwork.home.watchfaces;

import android.content.ComponentName;
import android.content.SharedPreferences;

import com.google.android.clockwork.watchfaces.WatchFaceStyle;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility for persistence to {@link SharedPreferences}
 */
public class StyleWriter {
    // Writes a full style map.
    public static void write(SharedPreferences.Editor edit,
            Map<ComponentName, WatchFaceStyle> styles) {
        // Only the new count is written; blocks past it from an earlier, larger map stay in
        // preferences but read never reaches them.
        edit.putInt("watchface.count", styles.size());

        // Indexes follow the map's iteration order, so a style's index can change between writes.
        int i = 0;
        for (WatchFaceStyle style : styles.values()) {
            write(edit, i++, style);
        }
    }

    private static void write(SharedPreferences.Editor edit, int styleIndex, WatchFaceStyle style) {
        // Index 7 gives the prefix watchface.style.007., so that style's component is under
        // watchface.style.007.component.
        String keyPrefix = String.format("watchface.style.%03d.", styleIndex);

        edit.putString(keyPrefix + "component", style.component.flattenToString());
        // The orb position and both coordinates are always saved, but read uses the coordinates
        // only when the position is 2.
        edit.putInt(keyPrefix + "orbPosition", style.orbPosition);
        edit.putFloat(keyPrefix + "orbPosX", style.orbXPosPx);
        edit.putFloat(keyPrefix + "orbPosY", style.orbYPosPx);
        edit.putInt(keyPrefix + "cardPeekMode", style.cardPeekMode);
        edit.putInt(keyPrefix + "cardProgressMode", style.cardProgressMode);
        edit.putInt(keyPrefix + "backgroundVisibility", style.backgroundVisibility);
        edit.putBoolean(keyPrefix + "showSystemUiTime", style.showSystemUiTime);
    }

    public static Map<ComponentName, WatchFaceStyle> read(SharedPreferences prefs) {
        Map<ComponentName, WatchFaceStyle> res = new HashMap<ComponentName, WatchFaceStyle>();

        // With no saved count the loop is skipped and an empty map is returned.
        int count = prefs.getInt("watchface.count", 0);
        for (int i = 0; i < count; i++) {
            WatchFaceStyle style = read(prefs, i);
            // Two blocks with the same component leave only the later one.
            res.put(style.component, style);
        }

        return res;
    }

    // Reads a single style at a specified index.
    private static WatchFaceStyle read(SharedPreferences prefs, int styleIndex) {
        String keyPrefix = String.format("watchface.style.%03d.", styleIndex);

        ComponentName component = ComponentName.unflattenFromString(
                prefs.getString(keyPrefix + "component", null));

        // Each missing key falls back to the default given here, 0 or false.
        WatchFaceStyle.Builder builder = WatchFaceStyle.Builder.forComponentName(component)
                .setCardPeekMode(prefs.getInt(keyPrefix + "cardPeekMode", 0))
                .setCardProgressMode(prefs.getInt(keyPrefix + "cardProgressMode", 0))
                .setBackgroundVisibility(prefs.getInt(keyPrefix + "backgroundVisibility", 0))
                .setShowSystemUiTime(prefs.getBoolean(keyPrefix + "showSystemUiTime", false));

        // 1: orb hidden, 2: orb at an absolute position.
        int orbPosition = prefs.getInt(keyPrefix + "orbPosition", 0);
        // Any other value, including the default 0, leaves the builder's own orb setting in place.
        if (orbPosition == 1) {
            builder.setOrbHidden();
        } else if (orbPosition == 2) {
            builder.setOrbPositionAbsolute(prefs.getFloat(keyPrefix + "orbPosX", 0f),
                    prefs.getFloat(keyPrefix + "orbPosY", 0f));
        }

        return builder.build();
    }
}
