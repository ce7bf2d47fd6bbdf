/*
 * Receives onTilted from TiltDetector.tilted() while it is set as the detector's listener and the
 * detector is enabled.
 */
package com.google.android.clockwork.gestures;

public interface TiltListener {
    public void onTilted();
}
