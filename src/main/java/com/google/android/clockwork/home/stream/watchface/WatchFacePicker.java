/*
 * An empty FrameLayout subclass whose protected constructor hands a null Context to its
 * superclass.
 */
package com.google.android.clockwork.home.stream.watchface;

import android.widget.FrameLayout;

/**
 * <p>Watch face picker.
 */
public class WatchFacePicker extends FrameLayout {

    protected WatchFacePicker() {
        super(null);
    }
}
