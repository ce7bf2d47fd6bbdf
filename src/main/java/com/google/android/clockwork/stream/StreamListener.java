/*
 * A single callback, which receives one StreamChangeEvent for each change.
 */
package com.google.android.clockwork.stream;

/**
 * Hears every change of the stream held by {@link StreamManager}. Called on the thread that made
 * the change, after StreamManager has released its lock.
 */
public interface StreamListener {
    void onStreamChange(StreamChangeEvent streamChangeEvent);
}
