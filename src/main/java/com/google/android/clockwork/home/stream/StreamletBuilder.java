/*
 * Turns a stream item and its bundled items into a streamlet. Every item gets a
 * GenericNotificationStreamlet, built with the context held here and the caller's request code
 * generator.
 */
package com.google.android.clockwork.home.stream;

import android.content.Context;

import com.google.android.clockwork.home.stream.presentation.GenericNotificationStreamlet;
import com.google.android.clockwork.stream.StreamItem;
import com.google.android.clockwork.stream.bridger.StreamItemConverter;

import java.util.List;

/**
 * Builds the streamlet that presents a stream item.
 */
public class StreamletBuilder {

    private final Context mContext;

    public StreamletBuilder(Context context) {
        mContext = context;
    }

    public Streamlet buildPresentation(StreamItem item, List<StreamItem> bundledItems,
            StreamItemConverter.PendingIntentRequestCodeGenerator requestCodeGenerator) {
        // No check of the item's kind is made here, so all items share one presentation.
        return new GenericNotificationStreamlet(mContext, item, bundledItems,
                requestCodeGenerator);
    }
}
