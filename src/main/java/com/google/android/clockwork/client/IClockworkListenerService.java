package com.google.android.clockwork.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.clockwork.data.DataItem;
import com.google.android.clockwork.data.Node;
import com.google.android.clockwork.node.IClockworkService;

import java.util.List;

/**
 * The interface exposed by apps that want to listen for Clockwork.
 *
 * <p>An app can set its ClockworkListenerService to listen for these events:
 * <ul>
 * <li>{@link #onClockworkReady}: The {@link IClockworkService} with which the
 * ClockworkListenerService should communicate.
 * <li>{@link #onDataItemChanged}: The notification that a data item has been
 * changed or added.
 * <li>{@link #onDataItemDeleted}: The notification that a data item has been
 * deleted.
 * <li>{@link #onRpcReceived}: The notification that an RPC request has been
 * received.
 * <li>{@link #onPeerConnected}: The notification that a peer has connected.
 * <li>{@link #onPeerDisconnected}: The notification that a peer has
 * disconnected.
 * </ul>
 */
public interface IClockworkListenerService extends IInterface {
    /**
     * Clockwork is ready to begin taking requests.
     * @param service An interface that allows the caller interact with the
     * Clockwork service.
     */
    void onClockworkReady(IClockworkService service) throws RemoteException;

    /**
     * Signals that a data item has been changed.
     * @param dataItem The data item that was changed.
     */
    void onDataItemChanged(DataItem dataItem) throws RemoteException;

    /**
     * Signals that a data item has been deleted.
     * @param dataItemName The name of the data item that was deleted.
     * @param dataItemTags The tags of the deleted data item.
     */
    void onDataItemDeleted(String dataItemName, List<String> dataItemTags) throws RemoteException;

    /**
     * Signals that an RPC has been received.
     * @param requestId The ID of the received RPC.
     * @param data Optional data included with the RPC.
     */
    void onRpcReceived(int requestId, byte[] data) throws RemoteException;

    /**
     * Signals that a peer has connected.
     * @param node The connected node.
     */
    void onPeerConnected(Node node) throws RemoteException;

    /**
     * Signals that a peer has disconnected.
     * @param node The disconnected node.
     */
    void onPeerDisconnected(Node node) throws RemoteException;

/** Local-side IPC implementation stub class. */
public static abstract class Stub extends Binder implements IClockworkListenerService {
        /**
         * Written as the interface token by Proxy and checked by enforceInterface in onTransact;
         * both sides must use the same string.
         */
        private static final String DESCRIPTOR =
                "com.google.android.clockwork.client.IClockworkListenerService";
        /**
         * The codes are positional. Proxy and onTransact map each method to the same offset, so
         * changing an offset breaks callers that use the old values.
         */
        static final int CODE_ON_CLOCKWORK_READY = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int CODE_ON_DATA_ITEM_CHANGED = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int CODE_ON_DATA_ITEM_DELETED = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int CODE_ON_RPC_RECEIVED = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int CODE_ON_PEER_CONNECTED = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int CODE_ON_PEER_DISCONNECTED = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            // Registers this object so that queryLocalInterface(DESCRIPTOR) finds it within the
            // same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Casts a binder to this interface, creating a proxy if it is not local.
         *
         * @return The local implementation, a proxy for a remote one, or null for a null binder.
         */
        public static IClockworkListenerService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }

            // In the same process the stub itself is returned, and calls skip parceling.
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IClockworkListenerService) {
                return (IClockworkListenerService) iin;
            }

            // For a binder from another process, each call is parcelled and sent through the
            // proxy.
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            boolean result = true;

            switch (code) {
                // Answers the binder framework's descriptor query with this interface's name.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    break;
                }

                case CODE_ON_CLOCKWORK_READY: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder yields a null service, because asInterface returns null for
                    // it.
                    IClockworkService service = IClockworkService.Stub.asInterface(
                            data.readStrongBinder());
                    onClockworkReady(service);
                    break;
                }

                case CODE_ON_DATA_ITEM_CHANGED: {
                    data.enforceInterface(DESCRIPTOR);
                    DataItem dataItem = null;
                    // A leading int marks presence: 0 means null, and any other value means a
                    // parcelled item follows. Proxy writes 1 or 0.
                    if (0 != data.readInt()) {
                        dataItem = DataItem.CREATOR.createFromParcel(data);
                    }
                    onDataItemChanged(dataItem);
                    break;
                }

                case CODE_ON_DATA_ITEM_DELETED: {
                    data.enforceInterface(DESCRIPTOR);
                    String dataItemName = data.readString();
                    // Reads must follow the proxy's write order: name first, then the tag list.
                    List<String> dataItemTags = data.createStringArrayList();
                    onDataItemDeleted(dataItemName, dataItemTags);
                    break;
                }

                case CODE_ON_RPC_RECEIVED: {
                    data.enforceInterface(DESCRIPTOR);
                    int requestId = data.readInt();
                    // A null array written by the proxy reads back as null.
                    byte[] rpcData = data.createByteArray();
                    onRpcReceived(requestId, rpcData);
                    break;
                }

                case CODE_ON_PEER_CONNECTED: {
                    data.enforceInterface(DESCRIPTOR);
                    Node connectedNode = null;
                    // Uses the same presence marker as the data item case.
                    if (0 != data.readInt()) {
                        connectedNode = Node.CREATOR.createFromParcel(data);
                    }
                    onPeerConnected(connectedNode);
                    break;
                }

                case CODE_ON_PEER_DISCONNECTED: {
                    data.enforceInterface(DESCRIPTOR);
                    Node disconnectedNode = null;
                    if (0 != data.readInt()) {
                        disconnectedNode = Node.CREATOR.createFromParcel(data);
                    }
                    onPeerDisconnected(disconnectedNode);
                    break;
                }

                default: {
                    // Unknown codes go to Binder, which reports them as not handled.
                    result = super.onTransact(code, data, reply, flags);
                    break;
                }
            }

            return result;
        }

        /** Remote-side IPC implementation stub class. */
        private static class Proxy implements IClockworkListenerService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onClockworkReady(IClockworkService service) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null service is sent as a null binder.
                    data.writeStrongBinder(service != null ? service.asBinder() : null);
                    // FLAG_ONEWAY with a null reply parcel makes transact return without waiting,
                    // and exceptions thrown in the listener are not sent back.
                    mRemote.transact(CODE_ON_CLOCKWORK_READY, data, null, FLAG_ONEWAY);
                } finally {
                    // Runs in finally so the pooled parcel is recycled even if transact throws.
                    data.recycle();
                }
            }

            @Override
            public void onDataItemChanged(DataItem dataItem) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (dataItem != null) {
                        // The marker must come before the item, because the stub reads the int
                        // first.
                        data.writeInt(1);
                        dataItem.writeToParcel(data, 0 /* flags */);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(CODE_ON_DATA_ITEM_CHANGED, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onDataItemDeleted(String dataItemName, List<String> dataItemTags)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(dataItemName);
                    // This order must match the reads in the CODE_ON_DATA_ITEM_DELETED case.
                    data.writeStringList(dataItemTags);
                    mRemote.transact(CODE_ON_DATA_ITEM_DELETED, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onRpcReceived(int requestId, byte[] rpcData) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Request ID first, then data, matching the stub's reads.
                    data.writeInt(requestId);
                    data.writeByteArray(rpcData);
                    mRemote.transact(CODE_ON_RPC_RECEIVED, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onPeerConnected(Node connectedNode) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (connectedNode != null) {
                        data.writeInt(1);
                        // Flags are 0, as for the data item.
                        connectedNode.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(CODE_ON_PEER_CONNECTED, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onPeerDisconnected(Node disconnectedNode) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (disconnectedNode != null) {
                        data.writeInt(1);
                        disconnectedNode.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(CODE_ON_PEER_DISCONNECTED, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
