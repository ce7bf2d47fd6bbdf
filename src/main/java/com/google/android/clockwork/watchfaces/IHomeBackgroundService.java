/*
 * Binder interface with a single call, setStyle. In another process, asInterface returns a Proxy
 * that writes the interface token, a presence flag and the style into a Parcel and sends
 * CODE_SET_STYLE. Stub.onTransact on the service side checks the token, reads the flag and the
 * style in the same order, calls setStyle and writes an empty reply. Within one process,
 * asInterface returns the Stub itself, so the call is direct and no Parcel is used.
 */
package com.google.android.clockwork.watchfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The interface home offers to watch faces, which set their style through it.
 */
public interface IHomeBackgroundService extends IInterface {
    /**
     * Sets the style of the calling watch face; the style names the face's component.
     */
    void setStyle(WatchFaceStyle style) throws RemoteException;

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IHomeBackgroundService {
        private static final String DESCRIPTOR =
                "com.google.android.clockwork.watchfaces.IHomeBackgroundService";
        /**
         * Proxy and onTransact must use the same code for this call.
         */
        static final int CODE_SET_STYLE = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            // Lets queryLocalInterface find this object, so asInterface in the same process
            // returns it directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IHomeBackgroundService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            // A local object is called directly, so setStyle gets the caller's own WatchFaceStyle
            // instance.
            if (iin != null && iin instanceof IHomeBackgroundService) {
                return (IHomeBackgroundService) iin;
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
                    // Answers the standard descriptor query, which lets a client check which
                    // interface the binder implements.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case CODE_SET_STYLE: {
                    // Throws SecurityException if the token written by writeInterfaceToken does
                    // not match DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    WatchFaceStyle style = null;
                    // A flag of 0 means the caller sent null, and setStyle receives null.
                    if (0 != data.readInt()) {
                        style = WatchFaceStyle.CREATOR.createFromParcel(data);
                    }
                    setStyle(style);
                    // An empty reply with no exception lets reply.readException in the Proxy
                    // return normally.
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes that are not recognised are passed to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /** Remote-side IPC implementation stub class. */
        private static class Proxy implements IHomeBackgroundService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void setStyle(WatchFaceStyle style) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The presence flag, then the style, must be written in the order onTransact
                    // reads them.
                    if (style != null) {
                        data.writeInt(1);
                        style.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Two-way, so a SecurityException from the service reaches the watch face.
                    mRemote.transact(CODE_SET_STYLE, data, reply, 0);
                    // Rethrows on the caller's side an exception that the service wrote into the
                    // reply.
                    reply.readException();
                } finally {
                    // Both parcels are recycled in finally, so they return to the pool even when
                    // the transaction throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
