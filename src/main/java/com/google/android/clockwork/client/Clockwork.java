package com.google.android.clockwork.client;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;

/**
 * Singleton object for accessing Clockwork (initializes services etc) from the application.
 */
public class Clockwork {
    /**
     * Guards the lazy creation of mClient.
     */
    private final Object mClientLock = new Object();
    private ClockworkClientImpl mClient = null;

    private Clockwork() {
    }

    /**
     * @return Singleton instance
     */
    public static Clockwork getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Gives back the client interface to Clockwork, which provides APIs to interact with data items
     * and send RPCs. See {@link ClockworkClient}.
     *
     * @param appContext Application context
     */
    public ClockworkClient getClient(Context appContext) {
        synchronized (mClientLock) {
            if (mClient == null) {
                // Only the application context is kept, so no Activity is held. The first caller's
                // context wins, and later ones are ignored.
                mClient = new ClockworkClientImpl(appContext.getApplicationContext());
            }
        }
        return mClient;
    }

    /**
     * Adds a listener for receiving events from Wearable/Network.
     */
    public void addListener(ClockworkListener listener) {
        // Listeners go into a process-wide list, and nothing here removes them.
        ClockworkListenerService.addListener(listener);
    }

    /**
     * Returns the service stub for binding the callback.
     */
    public Binder createBindListener(Context context, Intent intent, ClockworkListener listener) {
        // Any other action gets no binder, so that bind is refused.
        if ("com.google.android.clockwork.LISTEN".equals(intent.getAction())) {
            return new ClockworkListenerServiceStub(context, listener);
        }
        return null;
    }

    /**
     * Lazily instantiated singleton object
     */
    private static class Holder {
        /**
         * Created on the first getInstance call, with thread safety from class initialization.
         */
        private static final Clockwork INSTANCE = new Clockwork();
    }
}
