package com.google.android.clockwork.client;

import android.os.RemoteException;

/** Manages RPC communication between this and other Clockwork instances. */
public class RpcManager {
    /** The name of the current package. */
    private final String mPackageName;

    /** Gives access to the Clockwork service. */
    private final ClockworkServiceBindHelper mBindHelper;

    /**
     * Creates an RPC manager.
     *
     * @param packageName The package name for this application.
     * @param bindHelper A {@link ClockworkServiceBindHelper} specifying the connected helper.
     */
    public RpcManager(String packageName,
                      ClockworkServiceBindHelper bindHelper) {
        mPackageName = packageName;
        mBindHelper = bindHelper;
    }

    /**
     * Sends an RPC request to the specified node.
     *
     * @param nodeId The node to which the request is sent.
     * @param req Optional request data to send with the RPC.
     * @return The ID of the newly-sent RPC.
     * @throws {@link RemoteException} or subclass thereof if communication fails.
     * @throws {@link ClockworkException} or subclass thereof if another error occurs.
     */
    public int sendRpc(final String nodeId, final byte[] req)
            throws RemoteException, ClockworkException {
            try {
                // req may be null; it is passed to the service as given, and the service's return
                // value is the RPC ID.
                return mBindHelper.acquireClockworkService().sendRpc(mPackageName, nodeId, req);
            } catch (InterruptedException e) {
                // Interruption is reported as RemoteException.
                throw new RemoteException("Unable to connect to clockwork: " + e);
            } finally {
                // Runs on every path, including when sendRpc throws.
                mBindHelper.releaseClockworkService();
            }
    }
}
