// Stand-in for the preview support library's android.preview.support.v4.app.INotificationSideChannel: the side-channel binder interface, written out as Java.
package android.preview.support.v4.app;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Lets an app post and cancel its notifications directly with a notification service, without
 * going through the system. All calls are oneway.
 */
public interface INotificationSideChannel extends IInterface {
    void notify(String packageName, int id, String tag, Notification notification)
            throws RemoteException;

    void cancel(String packageName, int id, String tag) throws RemoteException;

    void cancelAll(String packageName) throws RemoteException;

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements INotificationSideChannel {
        private static final String DESCRIPTOR =
                "android.preview.support.v4.app.INotificationSideChannel";
        static final int CODE_NOTIFY = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int CODE_CANCEL = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int CODE_CANCEL_ALL = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /** The local implementation, a proxy for a remote one, or null for a null binder. */
        public static INotificationSideChannel asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof INotificationSideChannel) {
                return (INotificationSideChannel) iin;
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
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case CODE_NOTIFY: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int id = data.readInt();
                    String tag = data.readString();
                    Notification notification = null;
                    // 0 marks a null notification, anything else a parcelled one that follows.
                    if (0 != data.readInt()) {
                        notification = Notification.CREATOR.createFromParcel(data);
                    }
                    notify(packageName, id, tag, notification);
                    return true;
                }
                case CODE_CANCEL: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int id = data.readInt();
                    String tag = data.readString();
                    cancel(packageName, id, tag);
                    return true;
                }
                case CODE_CANCEL_ALL: {
                    data.enforceInterface(DESCRIPTOR);
                    cancelAll(data.readString());
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /** Remote-side IPC implementation stub class. */
        private static class Proxy implements INotificationSideChannel {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void notify(String packageName, int id, String tag, Notification notification)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeInt(id);
                    data.writeString(tag);
                    if (notification != null) {
                        data.writeInt(1);
                        notification.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(CODE_NOTIFY, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void cancel(String packageName, int id, String tag) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeInt(id);
                    data.writeString(tag);
                    mRemote.transact(CODE_CANCEL, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void cancelAll(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    mRemote.transact(CODE_CANCEL_ALL, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
