/*
 * Bound Android service that receives Clockwork events and fans each one out to every listener
 * registered in the process. onBind asks Clockwork for a stub wrapping this service, so incoming
 * calls arrive at the listener methods here. Each method logs at debug level, then posts a
 * Runnable to a handler on a HandlerThread started in onCreate. The Runnable walks the static
 * listener list under the list's own lock, the same lock addListener takes. onCreate must run
 * before any event arrives, because the handler is created there.
 */
package com.google.android.clockwork.client;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.google.android.clockwork.data.DataItem;
import com.google.android.clockwork.data.Node;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Listener service to register to connect to the client. Only one of these should be created per app.
 */
public final class ClockworkListenerService extends Service implements ClockworkListener {

    /**
     * Volatile because these are written in onCreate on the main thread and read from the binder
     * threads that deliver events.
     */
    private volatile Looper mServiceLooper;
    private volatile Handler mServiceHandler;

    /**
     * Shared by every instance in the process and guarded by synchronizing on the list itself.
     * Nothing in this class removes entries, so a listener added twice is called twice per event.
     */
    private static final List<ClockworkListener> sListeners = new LinkedList<ClockworkListener>();

    private static final String TAG = "CwListenerService";

    /**
     * Adds a listener for the current process.
     */
    static void addListener(ClockworkListener listener) {
        synchronized(sListeners) {
            sListeners.add(listener);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A single worker thread delivers events one at a time, in the order they were posted, and
        // off the thread that received them.
        HandlerThread thread = new HandlerThread("ClockworkListenerService");
        thread.start();

        mServiceLooper = thread.getLooper();
        mServiceHandler = new Handler(mServiceLooper);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each creation starts its own thread, so each destruction ends it.
        mServiceLooper.quit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Passing this service as the listener routes the stub's calls into the methods below. The
        // result is null unless the intent action matches the listen action.
        return Clockwork.getInstance().createBindListener(this, intent, this);
    }

    @Override
    public void onClockworkReady() {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onClockworkReady: " + getPackageName() + " count=" + sListeners.size());
        }
        // Posting returns at once, so the incoming event call is not held up by listener work.
        mServiceHandler.post(new Runnable() {
            @Override
            public void run() {
                // Holding the lock for the whole loop keeps addListener from changing the list
                // mid-iteration, which would throw ConcurrentModificationException. A listener
                // that blocks here also blocks addListener.
                synchronized (sListeners) {
                    for (ClockworkListener listener : sListeners) {
                        listener.onClockworkReady();
                    }
                }
            }
        });
    }

    @Override
    public void onDataItemChanged(final DataItem dataItem) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onDataItemChanged: " + getPackageName() + " count=" + sListeners.size());
        }
        mServiceHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (sListeners) {
                    for (ClockworkListener listener : sListeners) {
                        listener.onDataItemChanged(dataItem);
                    }
                }
            }
        });
    }

    @Override
    public void onDataItemDeleted(final String dataItemName, final Set<String> dataItemTags) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onDataItemDeleted: " + getPackageName() + " count=" + sListeners.size());
        }
        mServiceHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (sListeners) {
                    for (ClockworkListener listener : sListeners) {
                        listener.onDataItemDeleted(dataItemName, dataItemTags);
                    }
                }
            }
        });
    }

    @Override
    public void onRpcReceived(final int requestId, final byte[] data) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onRpcReceived: " + getPackageName() + " count=" + sListeners.size());
        }
        mServiceHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (sListeners) {
                    for (ClockworkListener listener : sListeners) {
                        // Every listener receives the same byte array, so changes one listener
                        // makes to it are seen by the next.
                        listener.onRpcReceived(requestId, data);
                    }
                }
            }
        });
    }

    @Override
    public void onPeerConnected(final Node peer) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onPeerConnected: " + getPackageName() + " count=" + sListeners.size());
        }
        mServiceHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (sListeners) {
                    for (ClockworkListener listener : sListeners) {
                        listener.onPeerConnected(peer);
                    }
                }
            }
        });
    }

    @Override
    public void onPeerDisconnected(final Node peer) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onPeerDisconnected: " + getPackageName() + " count=" + sListeners.size());
        }
        mServiceHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (sListeners) {
                    for (ClockworkListener listener : sListeners) {
                        listener.onPeerDisconnected(peer);
                    }
                }
            }
        });
    }
}
