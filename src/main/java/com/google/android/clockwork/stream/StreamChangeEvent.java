/*
 * One batch of stream changes: items added or replaced and items removed, each keyed by id, plus
 * whether the order changed. StreamManager fills it under its lock and notifies listeners only
 * when hasChanges is true.
 */
package com.google.android.clockwork.stream;

import java.util.HashMap;
import java.util.Map;

/**
 * Describes the overall state of how the stream has changed.
 */
public class StreamChangeEvent {
    public Map<StreamItemId, StreamItem> modifiedItems = new HashMap<StreamItemId, StreamItem>();
    public Map<StreamItemId, StreamItem> removedItems = new HashMap<StreamItemId, StreamItem>();
    public boolean hasReordered = false;

    public boolean hasChanges() {
        return !modifiedItems.isEmpty()
                || !removedItems.isEmpty()
                || hasReordered;
    }
}
