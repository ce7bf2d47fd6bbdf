/*
 * Defines the binder interface apps call to store, read, delete and page through data items, send
 * RPC bytes to a node, fetch asset bytes and list nodes, and writes its marshalling by hand. Stub
 * runs in the service process: onTransact checks the interface token, reads the arguments in a
 * fixed order, calls the abstract method and writes the result. Proxy runs in the client: each
 * method writes the token and arguments in that same order, transacts synchronously and reads the
 * reply. Both sides share the transaction codes and writeParcelable's presence marker, so any
 * change to an argument or result order must be made to both at once.
 */
package com.google.android.clockwork.node;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.clockwork.data.DataItem;
import com.google.android.clockwork.data.DataItemPage;
import com.google.android.clockwork.data.Node;

import java.util.List;

/**
 * The interface of the node service that apps bind with action
 * {@code com.google.android.clockwork.BIND}. Every call names the calling app's package, which
 * must belong to the caller's uid.
 */
public interface IClockworkService extends IInterface {
    void setDataItem(String packageName, DataItem dataItem) throws RemoteException;

    DataItem getDataItem(String packageName, String dataItemName) throws RemoteException;

    /** Returns the deleted item, or null if there was none. */
    DataItem deleteDataItem(String packageName, String dataItemName) throws RemoteException;

    DataItemPage getDataItems(String packageName, String uriPrefixForPage)
            throws RemoteException;

    DataItemPage getDataItemsByTag(String packageName, String dataItemTag,
            String uriPrefixForPage) throws RemoteException;

    /** Returns the request id, or -1 if no peer is linked. */
    int sendRpc(String packageName, String targetNodeId, byte[] data) throws RemoteException;

    byte[] getBytesForAsset(String packageName, long digest) throws RemoteException;

    Node getLocalNode() throws RemoteException;

    List<Node> getConnectedNodes() throws RemoteException;

/** Local-side IPC implementation stub class. */
public static abstract class Stub extends Binder implements IClockworkService {
        /**
         * Written first in every request by Proxy.start and checked by enforceInterface, so a
         * parcel built for another interface is refused before any argument is read.
         */
        private static final String DESCRIPTOR =
                "com.google.android.clockwork.node.IClockworkService";
        /**
         * Codes are assigned in sequence from FIRST_CALL_TRANSACTION and both Stub and Proxy use
         * these constants; adding a method means appending a code, because renumbering would make
         * a client built against the old numbers invoke the wrong method.
         */
        static final int CODE_SET_DATA_ITEM = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int CODE_GET_DATA_ITEM = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int CODE_DELETE_DATA_ITEM = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int CODE_GET_DATA_ITEMS = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int CODE_GET_DATA_ITEMS_BY_TAG = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int CODE_SEND_RPC = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int CODE_GET_BYTES_FOR_ASSET = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int CODE_GET_LOCAL_NODE = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int CODE_GET_CONNECTED_NODES = IBinder.FIRST_CALL_TRANSACTION + 8;

        public Stub() {
            // Registers this object under DESCRIPTOR, which is what lets asInterface find it
            // through queryLocalInterface in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Casts a binder to this interface, creating a proxy if it is not local.
         *
         * @return The local implementation, a proxy for a remote one, or null for a null binder.
         */
        public static IClockworkService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // queryLocalInterface returns an object only when the binder is a Stub in this
            // process; calls then go straight to it with no parceling, and otherwise every call is
            // marshalled through a Proxy.
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IClockworkService) {
                return (IClockworkService) iin;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // The descriptor query is answered with the bare string and no exception
                    // header, as the binder framework expects.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case CODE_SET_DATA_ITEM: {
                    // Each case first checks the token, then reads the arguments in exactly the
                    // order Proxy wrote them.
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    DataItem dataItem = null;
                    // A zero marker means the caller passed a null item, which reaches setDataItem
                    // as null.
                    if (0 != data.readInt()) {
                        dataItem = DataItem.CREATOR.createFromParcel(data);
                    }
                    setDataItem(packageName, dataItem);
                    reply.writeNoException();
                    return true;
                }

                // Both calls take the same arguments and return a nullable DataItem, so one case
                // serves both and the code picks which method runs.
                case CODE_GET_DATA_ITEM:
                case CODE_DELETE_DATA_ITEM: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    String dataItemName = data.readString();
                    DataItem result = code == CODE_GET_DATA_ITEM
                            ? getDataItem(packageName, dataItemName)
                            : deleteDataItem(packageName, dataItemName);
                    // The exception header goes before the result because Proxy.call reads it
                    // first with readException.
                    reply.writeNoException();
                    writeParcelable(reply, result);
                    return true;
                }

                case CODE_GET_DATA_ITEMS: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    String uriPrefixForPage = data.readString();
                    DataItemPage result = getDataItems(packageName, uriPrefixForPage);
                    reply.writeNoException();
                    writeParcelable(reply, result);
                    return true;
                }

                case CODE_GET_DATA_ITEMS_BY_TAG: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    String dataItemTag = data.readString();
                    String uriPrefixForPage = data.readString();
                    DataItemPage result =
                            getDataItemsByTag(packageName, dataItemTag, uriPrefixForPage);
                    reply.writeNoException();
                    writeParcelable(reply, result);
                    return true;
                }

                case CODE_SEND_RPC: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    String targetNodeId = data.readString();
                    // A null array written by the proxy arrives here as null.
                    byte[] rpcData = data.createByteArray();
                    int result = sendRpc(packageName, targetNodeId, rpcData);
                    reply.writeNoException();
                    // Written bare with no presence marker, since an int cannot be null.
                    reply.writeInt(result);
                    return true;
                }

                case CODE_GET_BYTES_FOR_ASSET: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    long digest = data.readLong();
                    byte[] result = getBytesForAsset(packageName, digest);
                    reply.writeNoException();
                    reply.writeByteArray(result);
                    return true;
                }

                case CODE_GET_LOCAL_NODE: {
                    data.enforceInterface(DESCRIPTOR);
                    Node result = getLocalNode();
                    reply.writeNoException();
                    writeParcelable(reply, result);
                    return true;
                }

                case CODE_GET_CONNECTED_NODES: {
                    data.enforceInterface(DESCRIPTOR);
                    List<Node> result = getConnectedNodes();
                    reply.writeNoException();
                    // writeTypedList writes the length and then each node, matching
                    // createTypedArrayList in the proxy; a null list arrives as null.
                    reply.writeTypedList(result);
                    return true;
                }

                default: {
                    // Unknown codes go to Binder, which also handles the framework's own
                    // transactions.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /** Writes the presence marker (1 or 0) and then the object, as Proxy reads them. */
        static void writeParcelable(Parcel parcel, android.os.Parcelable value) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, 0);
            } else {
                // A null value becomes a lone 0, so every reader must check the marker before
                // calling a CREATOR.
                parcel.writeInt(0);
            }
        }

        /** Remote-side IPC implementation stub class. */
        private static class Proxy implements IClockworkService {
            /**
             * The binder every call is sent through, and the one asBinder hands back.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /** Sends the call and returns the reply, positioned after the exception header. */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 make the transaction synchronous: it returns only once the service
                    // has written the reply.
                    mRemote.transact(code, data, reply, 0);
                    // readException rethrows an exception the service reported, so a remote
                    // failure surfaces here before any result is read.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    // On failure the reply is recycled here because the caller never receives it;
                    // on success the caller owns it and must recycle it.
                    reply.recycle();
                    throw e;
                } finally {
                    // The request parcel is recycled whether the call succeeds or fails, so
                    // callers must not touch data after passing it in.
                    data.recycle();
                }
            }

            private Parcel start() {
                Parcel data = Parcel.obtain();
                // Must come first, since Stub's enforceInterface reads this token before any
                // argument.
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void setDataItem(String packageName, DataItem dataItem)
                    throws RemoteException {
                Parcel data = start();
                data.writeString(packageName);
                writeParcelable(data, dataItem);
                // setDataItem returns nothing, so the reply holds only the exception header and is
                // recycled at once.
                call(CODE_SET_DATA_ITEM, data).recycle();
            }

            @Override
            public DataItem getDataItem(String packageName, String dataItemName)
                    throws RemoteException {
                Parcel data = start();
                data.writeString(packageName);
                data.writeString(dataItemName);
                Parcel reply = call(CODE_GET_DATA_ITEM, data);
                try {
                    // Reads the presence marker written by writeParcelable; 0 yields null without
                    // touching the CREATOR.
                    return 0 != reply.readInt() ? DataItem.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public DataItem deleteDataItem(String packageName, String dataItemName)
                    throws RemoteException {
                Parcel data = start();
                data.writeString(packageName);
                data.writeString(dataItemName);
                Parcel reply = call(CODE_DELETE_DATA_ITEM, data);
                try {
                    // Same reply layout as getDataItem.
                    return 0 != reply.readInt() ? DataItem.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public DataItemPage getDataItems(String packageName, String uriPrefixForPage)
                    throws RemoteException {
                Parcel data = start();
                data.writeString(packageName);
                data.writeString(uriPrefixForPage);
                Parcel reply = call(CODE_GET_DATA_ITEMS, data);
                try {
                    // DataItemPage uses the same marker scheme, so a null page from the service
                    // arrives as null.
                    return 0 != reply.readInt()
                            ? DataItemPage.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public DataItemPage getDataItemsByTag(String packageName, String dataItemTag,
                    String uriPrefixForPage) throws RemoteException {
                Parcel data = start();
                data.writeString(packageName);
                data.writeString(dataItemTag);
                data.writeString(uriPrefixForPage);
                Parcel reply = call(CODE_GET_DATA_ITEMS_BY_TAG, data);
                try {
                    return 0 != reply.readInt()
                            ? DataItemPage.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int sendRpc(String packageName, String targetNodeId, byte[] rpcData)
                    throws RemoteException {
                Parcel data = start();
                data.writeString(packageName);
                data.writeString(targetNodeId);
                data.writeByteArray(rpcData);
                Parcel reply = call(CODE_SEND_RPC, data);
                try {
                    // Read directly, since Stub writes the int with no marker.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public byte[] getBytesForAsset(String packageName, long digest)
                    throws RemoteException {
                Parcel data = start();
                data.writeString(packageName);
                data.writeLong(digest);
                Parcel reply = call(CODE_GET_BYTES_FOR_ASSET, data);
                try {
                    // Returns null when the service returned a null array.
                    return reply.createByteArray();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public Node getLocalNode() throws RemoteException {
                // There are no arguments, so the token-only parcel from start goes straight to
                // call.
                Parcel reply = call(CODE_GET_LOCAL_NODE, start());
                try {
                    return 0 != reply.readInt() ? Node.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public List<Node> getConnectedNodes() throws RemoteException {
                Parcel reply = call(CODE_GET_CONNECTED_NODES, start());
                try {
                    // Rebuilds a new list with Node.CREATOR; a null list from the service comes
                    // back as null.
                    return reply.createTypedArrayList(Node.CREATOR);
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
