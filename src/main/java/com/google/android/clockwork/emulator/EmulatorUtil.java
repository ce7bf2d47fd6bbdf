package com.google.android.clockwork.emulator;

import android.os.Build;

/**
 * Utilities with regard to the emulator.
 */
public class EmulatorUtil {

    /**
     * Detects the emulator by the "goldfish" name in Build.HARDWARE.
     */
    public static boolean inEmulator() {
        return Build.HARDWARE.contains("goldfish");
    }
}
