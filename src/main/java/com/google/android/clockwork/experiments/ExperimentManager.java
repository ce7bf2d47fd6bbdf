/*
 * Tracks the set of active experiment IDs for the process. Each time any data item changes, it
 * replaces that set with the string array stored under "experiments" in the item's bundle, then
 * calls every registered ExperimentListener. Both static sets are guarded by their own monitors,
 * so updates, registration and queries may come from different threads. Of the ClockworkListener
 * callbacks, only onDataItemChanged does any work.
 */
package com.google.android.clockwork.experiments;

import android.os.Bundle;

import com.google.android.clockwork.client.ClockworkListener;
import com.google.android.clockwork.data.BundleDataItem;
import com.google.android.clockwork.data.DataItem;
import com.google.android.clockwork.data.Node;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ExperimentManager implements ClockworkListener {
    private static final Set<String> sActiveExperiments = new HashSet<String>();
    private static final Set<ExperimentListener> sExperimentListeners = new HashSet<ExperimentListener>();

    public static void setActiveExperiments(String[] experiments) {
        // Do nothing.
    }

    @Override
    public void onDataItemChanged(DataItem dataitem) {
        BundleDataItem bundleDataItem = BundleDataItem.fromDataItem(dataitem);
        Bundle data = bundleDataItem.getData();
        String[] experiments = data.getStringArray("experiments");
        // Clearing and refilling under one lock means a reader never sees a half-built set. A
        // bundle without the array leaves the set empty, and duplicate IDs collapse into one
        // entry.
        synchronized (sActiveExperiments) {
            sActiveExperiments.clear();
            if (experiments != null) {
                Collections.addAll(sActiveExperiments, experiments);
            }
        }

        // The experiments lock is released before listeners run, so a listener can call
        // shouldStoreAccelerometerData without holding both locks at once.
        synchronized (sExperimentListeners) {
            for (ExperimentListener listener : sExperimentListeners) {
                listener.onExperimentsChanged();
            }
        }
    }

    public static void addExperimentListener(ExperimentListener listener) {
        synchronized (sExperimentListeners) {
            sExperimentListeners.add(listener);
        }
    }

    public static void removeExperimentListener(ExperimentListener listener) {
        synchronized (sExperimentListeners) {
            sExperimentListeners.remove(listener);
        }
    }

    public static boolean shouldStoreAccelerometerData() {
        synchronized (sActiveExperiments) {
            return sActiveExperiments.contains("000002");
        }
    }

    @Override
    public void onClockworkReady() {
        // ignore
    }

    @Override
    public void onDataItemDeleted(String dataitem, Set<String> dataItemTags) {
        // ignore
    }

    @Override
    public void onRpcReceived(int channelId, byte[] requestData) {
        // ignore
    }

    @Override
    public void onPeerConnected(Node peer) {
        // ignore
    }

    @Override
    public void onPeerDisconnected(Node peer) {
        // ignore
    }

    public interface ExperimentListener {
        public void onExperimentsChanged();
    }
}
