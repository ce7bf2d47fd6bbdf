/*
 * Routes Clockwork client events to listeners grouped by feature tag, and to connection listeners.
 * One process-wide instance is set once with setInstance. Its inner dispatcher is registered with
 * Clockwork.getInstance() only when the first listener is added. Data item events reach the
 * listeners whose tag matches the item's "feature:" tag, and RPCs reach the listeners named by the
 * "rpc_feature" bundle key. Ready and peer events go to every feature listener, and peer events
 * also go to connection listeners. Registration and dispatch lock the same map or set, so
 * listeners are called while that lock is held.
 */
package com.google.android.clockwork.node;

import android.os.Bundle;
import android.util.Log;

import com.google.android.clockwork.client.Clockwork;
import com.google.android.clockwork.client.ClockworkListener;
import com.google.android.clockwork.data.DataItem;
import com.google.android.clockwork.data.Node;
import com.google.android.clockwork.data.RpcUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Communicates with a companion clockwork running on another node.
 *
 * Singleton, always create one via #setInstance and retrieve via #getInstance().
 */
public class ClockworkHost {

    /**
     * Null until setInstance runs, so getInstance returns null before then.
     */
    private static ClockworkHost sInstance;

    /**
     * Guards mListenerRegistered so that concurrent first add calls register the dispatcher with
     * Clockwork only once.
     */
    private Object mListenerLock = new Object();
    /**
     * Whether we registered a ListenerDispatcher with Clockwork.
     *
     * Lazily registered when needed.
     */
    private boolean mListenerRegistered = false;

    /**
     * Dispatches events received by Clockwork.
     */
    private final ListenerDispatcher mListenerDispatcher = new ListenerDispatcher();

    /**
     * Get the current ClockworkHost instance.
     */
    public static ClockworkHost getInstance() {
        return sInstance;
    }

    /**
     * Sets the current ClockworkHost instance. There can only be one instance.
     */
    public static void setInstance(ClockworkHost instance) {
        // A second call throws even when given the same object, so the instance can never be
        // replaced or cleared.
        if (sInstance != null) {
            throw new IllegalStateException("Cannot set ClockworkHost instance twice");
        }
        sInstance = instance;
    }

    /**
     * Adds a listener for all clockwork activity related to the given featureTag.
     */
    public void addListenerForFeature(String featureTag, ClockworkListener listener) {
        // The dispatcher is registered before the listener is stored, so it is already receiving
        // events when the listener lands in the map.
        maybeAddListenerDispatcher();
        mListenerDispatcher.addListenerForFeature(featureTag, listener);
    }

    /**
     * Registers a {@link ClockworkHostConnectionListener}.
     *
     * @param listener connection listener
     */
    public void addConnectionListener(ClockworkHostConnectionListener listener) {
        maybeAddListenerDispatcher();
        mListenerDispatcher.addConnectionListener(listener);
    }

    /**
     * Removes a connection listener.
     *
     * @param listener listener
     */
    public void removeConnectionListener(ClockworkHostConnectionListener listener) {
        // Does not register the dispatcher; removing a listener that was never added leaves the
        // set unchanged.
        mListenerDispatcher.removeConnectionListener(listener);
    }

    /**
     * Holds the lock across Clockwork's addListener, so a second caller waits until the first
     * registration has finished and then sees the flag set.
     */
    private void maybeAddListenerDispatcher() {
        synchronized (mListenerLock) {
            if (!mListenerRegistered) {
                if (Log.isLoggable("ClockworkHost", Log.DEBUG)) {
                    Log.d("ClockworkHost", "addListenerDispatcher");
                }
                Clockwork.getInstance().addListener(mListenerDispatcher);
            }
            mListenerRegistered = true;
        }
    }

    /**
     * Returns the value after the {@code "feature:"} prefix, or {@code null}.
     */
    private static String getFeatureTagFromDataItemTags(Set<String> dataItemTags) {
        // Stays null when no tag starts with "feature:", and callers then drop the event.
        String featureTag = null;

        // Only the first match the set's iterator yields counts; for example "feature:weather"
        // gives "weather".
        for (String dataItemTag : dataItemTags) {
            if (dataItemTag.startsWith("feature:")) {
                featureTag = dataItemTag.substring("feature:".length());
                break;
            }
        }

        return featureTag;
    }

    /**
     * Dispatches ClockworkListener events based on feature tag.
     */
    private static class ListenerDispatcher implements ClockworkListener {

        /**
         * For each feature tag, map to a list of listeners.
         */
        private final Map<String, List<ClockworkListener>> mFeatureListeners = new HashMap<>();
        /**
         * ClockworkConnectionListeners.
         */
        private final Set<ClockworkHostConnectionListener> mConnectionListeners = new HashSet<>();

        /**
         * Adding the same listener twice to a tag makes it run twice per event; feature listeners
         * cannot be removed.
         */
        public void addListenerForFeature(String featureTag, ClockworkListener listener) {
            synchronized (mFeatureListeners) {
                // Creates the list the first time a tag is seen.
                List<ClockworkListener> listeners = mFeatureListeners.get(featureTag);
                if (listeners == null) {
                    listeners = new ArrayList<>();
                    mFeatureListeners.put(featureTag, listeners);
                }
                listeners.add(listener);
            }
        }

        public void addConnectionListener(ClockworkHostConnectionListener listener) {
            synchronized (mConnectionListeners) {
                mConnectionListeners.add(listener);
            }
        }

        public void removeConnectionListener(ClockworkHostConnectionListener listener) {
            synchronized (mConnectionListeners) {
                mConnectionListeners.remove(listener);
            }
        }

        @Override
        public void onClockworkReady() {
            if (Log.isLoggable("ClockworkHost", Log.DEBUG)) {
                Log.d("ClockworkHost", "onClockworkReady: tag count=" +
                        mFeatureListeners.size());
            }
            // Broadcast to every feature listener whatever its tag.
            synchronized (mFeatureListeners) {
                for (List<ClockworkListener> listeners : mFeatureListeners.values()) {
                    for (ClockworkListener listener : listeners) {
                        listener.onClockworkReady();
                    }
                }
            }
        }

        /**
         * Listeners must not add feature listeners from inside a callback: the monitor is
         * reentrant, so the map or list would change during iteration and throw
         * ConcurrentModificationException.
         */
        @Override
        public void onDataItemChanged(DataItem dataItem) {
            String featureTag = getFeatureTagFromDataItemTags(dataItem.getTags());
            if (Log.isLoggable("ClockworkHost", Log.DEBUG)) {
                Log.d("ClockworkHost", "onDataItemChanged: " + dataItem
                        + " with tag: " + (featureTag == null ? "null" : featureTag));
            }

            // Items with no feature tag, or whose tag has no listeners, are ignored.
            if (featureTag != null) {
                synchronized (mFeatureListeners) {
                    List<ClockworkListener> listeners = mFeatureListeners.get(featureTag);
                    if (listeners != null) {
                        for (ClockworkListener listener : listeners) {
                            listener.onDataItemChanged(dataItem);
                        }
                    }
                }
            }
        }

        @Override
        public void onDataItemDeleted(String name, Set<String> tags) {
            // The deleted item's name and full tag set are passed on unchanged.
            String featureTag = getFeatureTagFromDataItemTags(tags);
            if (featureTag != null) {
                synchronized (mFeatureListeners) {
                    List<ClockworkListener> listeners = mFeatureListeners.get(featureTag);
                    if (listeners != null) {
                        for (ClockworkListener listener : listeners) {
                            listener.onDataItemDeleted(name, tags);
                        }
                    }
                }
            }
        }

        @Override
        public void onRpcReceived(int requestId, byte[] data) {
            // The routing key is the bundle string that ClockworkHostUtil.setRpcFeatureTag writes;
            // listeners still receive the raw bytes, not the decoded bundle.
            Bundle rpcBundle = RpcUtil.toBundle(data);
            String featureTag = rpcBundle.getString("rpc_feature");
            if (featureTag != null) {
                synchronized (mFeatureListeners) {
                    List<ClockworkListener> listeners = mFeatureListeners.get(featureTag);
                    if (listeners != null) {
                        for (ClockworkListener listener : listeners) {
                            listener.onRpcReceived(requestId, data);
                        }
                    }
                }
            }
        }

        /**
         * Feature listeners run first, then connection listeners; the two locks are taken one
         * after the other, never nested.
         */
        @Override
        public void onPeerConnected(Node peer) {
            synchronized (mFeatureListeners) {
                for (List<ClockworkListener> listeners : mFeatureListeners.values()) {
                    for (ClockworkListener listener : listeners) {
                        listener.onPeerConnected(peer);
                    }
                }
            }
            synchronized (mConnectionListeners) {
                for (ClockworkHostConnectionListener listener : mConnectionListeners) {
                    listener.onPeerConnected(peer);
                }
            }
        }

        @Override
        public void onPeerDisconnected(Node peer) {
            synchronized (mFeatureListeners) {
                for (List<ClockworkListener> listeners : mFeatureListeners.values()) {
                    for (ClockworkListener listener : listeners) {
                        listener.onPeerDisconnected(peer);
                    }
                }
            }
            synchronized (mConnectionListeners) {
                for (ClockworkHostConnectionListener listener : mConnectionListeners) {
                    listener.onPeerDisconnected(peer);
                }
            }
        }
    }
}
