/*
 * Vibrates at most once for each stream change, when an interruptive item appears whose id isn't
 * already known. mKnownItems tracks the ids now in the stream; removals drop ids, so an item that
 * is posted again later counts as new.
 */
package com.google.android.clockwork.home.stream;

import android.content.Context;
import android.os.Vibrator;

import com.google.android.clockwork.stream.StreamChangeEvent;
import com.google.android.clockwork.stream.StreamItem;
import com.google.android.clockwork.stream.StreamItemId;
import com.google.android.clockwork.stream.StreamListener;

import java.util.HashSet;
import java.util.Set;

/**
 * Vibrates when an interruptive item first arrives in the stream. Updates of an item that is
 * already in the stream stay quiet.
 */
public class StreamVibrator implements StreamListener {
    /**
     * The vibrator pattern is a 0 ms wait followed by 200 ms on.
     */
    private static final long[] DEFAULT_PATTERN = new long[] {0, 200};

    private final Vibrator mVibrator;
    private final Set<StreamItemId> mKnownItems = new HashSet<StreamItemId>();

    public StreamVibrator(Context context) {
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public void onStreamChange(StreamChangeEvent event) {
        boolean vibrate = false;
        long[] pattern = DEFAULT_PATTERN;
        synchronized (mKnownItems) {
            // Removals are applied before modifications, so an item removed and re-added in the
            // same event counts as new.
            mKnownItems.removeAll(event.removedItems.keySet());
            for (StreamItem item : event.modifiedItems.values()) {
                // add returns false for a known id, so updates of an existing item never vibrate;
                // a new item that isn't interruptive is still recorded, so it stays quiet if it
                // becomes interruptive later.
                if (mKnownItems.add(item.id) && item.isInterruptive()) {
                    vibrate = true;
                    // When several new interruptive items arrive together, the last one with its
                    // own pattern wins; otherwise the default pattern is used.
                    if (item.notification.vibrate != null) {
                        pattern = item.notification.vibrate;
                    }
                }
            }
        }
        if (vibrate) {
            // A repeat index of -1 plays the pattern once; the vibrate call runs outside the lock.
            mVibrator.vibrate(pattern, -1);
        }
    }
}
