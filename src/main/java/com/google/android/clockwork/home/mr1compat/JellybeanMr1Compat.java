package com.google.android.clockwork.home.mr1compat;

import android.os.Build;

/**
 * Detects when running on API level 18 or earlier, in which case screen on compat mode is enabled.
 * Compat mode means that the application can turn its screen on if it needs to.
 */
public class JellybeanMr1Compat {
    /**
     * True on API level 18 and every lower level; false from API level 19 up.
     */
    public static boolean compatModeEnabled() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }
}
