package com.google.android.clockwork.client;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.clockwork.data.DataItem;
import com.google.android.clockwork.data.Node;
import com.google.android.clockwork.node.IClockworkService;

import java.util.HashSet;
import java.util.List;

/**
 * Implements the listener API that is exposed to the node manager. This invokes the callbacks for
 * all the listeners that are installed for the current process.
 */
public class ClockworkListenerServiceStub extends IClockworkListenerService.Stub {

    /**
     * This is the listener service, and calls reach it on binder threads.
     */
    private final ClockworkListener mListener;
    private final String mPackageName;

    private static final String TAG = "ClockworkListenerStub";

    /**
     * Creates a service stub for a given context and listener.
     * @param context Context provided by the service for loading up resources for the client lib.
     * @param listener Actual listener object
     */
    public ClockworkListenerServiceStub(Context context, ClockworkListener listener) {
        // Used only in log messages.
        mPackageName = context.getPackageName();
        mListener = listener;
    }

    @Override
    public void onClockworkReady(IClockworkService clockwork) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "ready: " + mPackageName);
        }

        mListener.onClockworkReady();
    }

    @Override
    public void onDataItemChanged(DataItem item) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "dataItemChanged: " + item + " for " + mPackageName);
        }
        mListener.onDataItemChanged(item);
    }

    @Override
    public void onDataItemDeleted(String uriPattern, List<String> tagsDeleted) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "dataItemDeleted: " + uriPattern + " for " + mPackageName);
        }
        // The list becomes a set, so duplicate tags collapse into one.
        mListener.onDataItemDeleted(uriPattern, new HashSet<String>(tagsDeleted));
    }

    @Override
    public void onRpcReceived(int id, byte[] payload) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onRpcReceived: " + payload + " for " + mPackageName);
        }
        mListener.onRpcReceived(id, payload);
    }

    @Override
    public void onPeerConnected(Node peer) throws RemoteException {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onPeerNodeConnected: " + peer);
        }
        mListener.onPeerConnected(peer);
    }

    @Override
    public void onPeerDisconnected(Node peer) throws RemoteException {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onPeerNodeDisconnected: " + peer);
        }
        mListener.onPeerDisconnected(peer);
    }
}
