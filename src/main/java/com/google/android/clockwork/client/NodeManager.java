package com.google.android.clockwork.client;

import android.os.RemoteException;

import com.google.android.clockwork.data.Node;

import java.util.List;

/** Manages node-level information for this and other Clockwork instances. */
public class NodeManager {
    /** Gives access to the Clockwork service. */
    final ClockworkServiceBindHelper mBindHelper;

    /**
     * Creates a node manager.
     *
     * @param packageName The name of the application package; not used.
     * @param bindHelper A {@link ClockworkServiceBindHelper} specifying the connected helper.
     */
    public NodeManager(String packageName, ClockworkServiceBindHelper bindHelper) {
        // packageName is not kept, and no call here passes a package name to the service.
        mBindHelper = bindHelper;
    }

    /**
     * Returns info about the local node.
     *
     * @return Information about the local node.
     * @throws {@link RemoteException} or subclass thereof if communication fails.
     * @throws {@link ClockworkException} or subclass thereof if another error occurs.
     */
    public Node getLocalNode() throws RemoteException, ClockworkException {
        try {
            // Acquire, call and release follow the same pattern as in DataManager; release runs in
            // finally even when the call throws.
            return mBindHelper.acquireClockworkService().getLocalNode();
        } catch (InterruptedException e) {
            // Interruption is reported as RemoteException, as in the other managers.
            throw new RemoteException("Unable to connect to clockwork: " + e);
        } finally {
            mBindHelper.releaseClockworkService();
        }
    }

    /**
     * Returns a list of remote nodes connected to the local node.
     *
     * @return A list of remote nodes with active connections to the local node.
     * @throws {@link RemoteException} or subclass thereof if communication fails.
     * @throws {@link ClockworkException} or subclass thereof if another error occurs.
     */
    public List<Node> getConnectedNodes() throws RemoteException, ClockworkException {
        try {
            // The list from the service is returned without copying here.
            return mBindHelper.acquireClockworkService().getConnectedNodes();
        } catch (InterruptedException e) {
            throw new RemoteException("Unable to connect to clockwork: " + e);
        } finally {
            mBindHelper.releaseClockworkService();
        }
    }
}
