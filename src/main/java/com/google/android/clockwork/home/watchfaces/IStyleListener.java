/*
 * Carries a watch face style change across a binder as a one-way call. A caller holding an IBinder
 * gets an IStyleListener from Stub.asInterface: the object itself if it lives in the same process,
 * otherwise a Proxy. The Proxy writes the interface token, a presence flag and the parcelled
 * style, then sends without waiting. Stub.onTransact checks the token, rebuilds the style (or
 * null) and calls the subclass's onStyleChanged.
 */
package com.google.android.clockwork.home.watchfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.clockwork.watchfaces.WatchFaceStyle;

/**
 * Told by the home background service whenever a watch face sets its style.
 */
public interface IStyleListener extends IInterface {
    void onStyleChanged(WatchFaceStyle style) throws RemoteException;

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IStyleListener {
        /**
         * The proxy writes this as the interface token and onTransact checks it, so both ends must
         * use the same string.
         */
        private static final String DESCRIPTOR =
                "com.google.android.clockwork.home.watchfaces.IStyleListener";
        static final int CODE_ON_STYLE_CHANGED = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in asInterface can
            // return it directly within the process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IStyleListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            // A local object skips parcelling; any other binder is wrapped in a Proxy.
            if (iin != null && iin instanceof IStyleListener) {
                return (IStyleListener) iin;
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
                case CODE_ON_STYLE_CHANGED: {
                    data.enforceInterface(DESCRIPTOR);
                    WatchFaceStyle style = null;
                    // The proxy writes 1 before a style and 0 for null, so a 0 here passes null to
                    // onStyleChanged.
                    if (0 != data.readInt()) {
                        style = WatchFaceStyle.CREATOR.createFromParcel(data);
                    }
                    onStyleChanged(style);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /** Remote-side IPC implementation stub class. */
        private static class Proxy implements IStyleListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onStyleChanged(WatchFaceStyle style) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (style != null) {
                        data.writeInt(1);
                        style.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // FLAG_ONEWAY with no reply parcel: the call returns once queued, and nothing
                    // the receiver throws comes back here.
                    mRemote.transact(CODE_ON_STYLE_CHANGED, data, null, FLAG_ONEWAY);
                } finally {
                    // Released in finally, so the pooled parcel goes back even when transact
                    // throws.
                    data.recycle();
                }
            }
        }
    }
}
