package com.google.android.clockwork.home.stream.presentation;

import android.app.Notification;
import android.content.Context;

import com.google.android.clockwork.home.stream.StreamletCard;

/**
 * A factory for producing content for a streamlet at a given page index.
 */
public abstract class StreamletCardFactory {
    /**
     * Returns true if cards built by this factory handle the notification's content intent
     * themselves.
     */
    public boolean handlesContentIntent() {
        // By default the streamlet adds its own page for the content intent. Returning true
        // removes that page.
        return false;
    }

    /**
     * Returns a card or null if this factory does not want to handle the given payload.
     */
    public abstract StreamletCard maybeBuildCard(Context context, String sourcePackage,
            Notification payload, int myIndex);
}
