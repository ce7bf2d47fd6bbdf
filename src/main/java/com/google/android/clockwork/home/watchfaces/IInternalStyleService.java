/*
 * A Binder interface with a hand-written Stub and Proxy. For each call, the Proxy writes an
 * interface token and the arguments into a Parcel and transacts. The Stub's onTransact checks the
 * token, reads the arguments in the same order, calls the implementation and writes the result.
 * Both sides must agree on the transaction codes, the argument order and the nullable encoding (an
 * int flag, then the object). Listeners travel as binders and are rewrapped as IStyleListener on
 * the receiving side.
 */
package com.google.android.clockwork.home.watchfaces;

import android.content.ComponentName;
import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.google.android.clockwork.watchfaces.WatchFaceStyle;

/**
 * The home background service's interface for home itself: peek card reports, the watch face
 * styles and the current face.
 */
public interface IInternalStyleService extends IInterface {
    /**
     * Sent as a nullable Rect, so an implementation may receive null.
     */
    void onPeekCardShowing(Rect cardRect) throws RemoteException;

    /**
     * Sent as a raw float, with no range check on either side.
     */
    void onPeekCardProgressChanged(float progress) throws RemoteException;

    /**
     * Sent as the int 1 or 0; the Stub treats any non-zero value as true.
     */
    void onPeekCardProgressEnabled(boolean enabled) throws RemoteException;

    /**
     * Both the component and the returned style may be null, and each is sent with a presence
     * flag.
     */
    WatchFaceStyle getStyleForComponent(ComponentName component) throws RemoteException;

    WatchFaceStyle getCurrentStyle() throws RemoteException;

    ComponentName getCurrentWatchFace() throws RemoteException;

    void setCurrentWatchFace(ComponentName component) throws RemoteException;

    /**
     * The listener crosses as its binder, or as a null binder when listener is null.
     */
    void registerStyleListener(IStyleListener listener) throws RemoteException;

    void unregisterStyleListener(IStyleListener listener) throws RemoteException;

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IInternalStyleService {
        /**
         * Every Proxy call writes this as the interface token, and onTransact checks it with
         * enforceInterface. Both sides must use the same string, and INTERFACE_TRANSACTION replies
         * with it.
         */
        private static final String DESCRIPTOR =
                "com.google.android.clockwork.home.watchfaces.IInternalStyleService";
        /**
         * The codes count up from FIRST_CALL_TRANSACTION in declaration order. Both ends must
         * agree on each number, so the codes must not be renumbered while peers rely on them.
         */
        static final int CODE_ON_PEEK_CARD_SHOWING = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int CODE_ON_PEEK_CARD_PROGRESS_CHANGED = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int CODE_ON_PEEK_CARD_PROGRESS_ENABLED = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int CODE_GET_STYLE_FOR_COMPONENT = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int CODE_GET_CURRENT_STYLE = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int CODE_GET_CURRENT_WATCH_FACE = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int CODE_SET_CURRENT_WATCH_FACE = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int CODE_REGISTER_STYLE_LISTENER = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int CODE_UNREGISTER_STYLE_LISTENER = IBinder.FIRST_CALL_TRANSACTION + 8;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in asInterface can
            // hand it back directly within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IInternalStyleService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A binder from this process yields the implementation itself with no parceling; any
            // other binder gets wrapped in a Proxy.
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IInternalStyleService) {
                return (IInternalStyleService) iin;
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
                case INTERFACE_TRANSACTION:
                    // This code carries no interface token, so the reply is written without any
                    // check.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case CODE_ON_PEEK_CARD_SHOWING:
                    // Throws SecurityException before any argument is read if the token is not
                    // DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    onPeekCardShowing(readNullable(data, Rect.CREATOR));
                    reply.writeNoException();
                    return true;
                case CODE_ON_PEEK_CARD_PROGRESS_CHANGED:
                    data.enforceInterface(DESCRIPTOR);
                    onPeekCardProgressChanged(data.readFloat());
                    reply.writeNoException();
                    return true;
                case CODE_ON_PEEK_CARD_PROGRESS_ENABLED:
                    data.enforceInterface(DESCRIPTOR);
                    // Any non-zero int reads as true, matching the 1 or 0 that the Proxy writes.
                    onPeekCardProgressEnabled(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case CODE_GET_STYLE_FOR_COMPONENT: {
                    data.enforceInterface(DESCRIPTOR);
                    WatchFaceStyle style =
                            getStyleForComponent(readNullable(data, ComponentName.CREATOR));
                    // The no-exception marker must come before the result, because the Proxy's
                    // readException reads it first.
                    reply.writeNoException();
                    writeNullable(reply, style);
                    return true;
                }
                case CODE_GET_CURRENT_STYLE: {
                    data.enforceInterface(DESCRIPTOR);
                    WatchFaceStyle style = getCurrentStyle();
                    reply.writeNoException();
                    writeNullable(reply, style);
                    return true;
                }
                case CODE_GET_CURRENT_WATCH_FACE: {
                    data.enforceInterface(DESCRIPTOR);
                    ComponentName component = getCurrentWatchFace();
                    reply.writeNoException();
                    writeNullable(reply, component);
                    return true;
                }
                case CODE_SET_CURRENT_WATCH_FACE:
                    data.enforceInterface(DESCRIPTOR);
                    setCurrentWatchFace(readNullable(data, ComponentName.CREATOR));
                    reply.writeNoException();
                    return true;
                case CODE_REGISTER_STYLE_LISTENER:
                    data.enforceInterface(DESCRIPTOR);
                    // The listener arrives as a binder and is rewrapped as an IStyleListener
                    // before the call.
                    registerStyleListener(IStyleListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case CODE_UNREGISTER_STYLE_LISTENER:
                    data.enforceInterface(DESCRIPTOR);
                    unregisterStyleListener(
                            IStyleListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes go to Binder, which handles its own system transactions and
                    // returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /** A leading int marks presence: 0 means null. */
        static <T> T readNullable(Parcel in, Parcelable.Creator<T> creator) {
            // The read must mirror writeNullable exactly. A null ComponentName is a single 0, and
            // a present one is a 1 followed by its own fields, which the creator consumes.
            return in.readInt() != 0 ? creator.createFromParcel(in) : null;
        }

        static void writeNullable(Parcel out, Parcelable value) {
            if (value != null) {
                out.writeInt(1);
                // Written with flags 0 in both requests and replies, so values are never marked as
                // return values.
                value.writeToParcel(out, 0);
            } else {
                out.writeInt(0);
            }
        }

        /** Remote-side IPC implementation stub class. */
        private static class Proxy implements IInternalStyleService {
            /**
             * The remote binder that every call transacts on.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /** Sends a call whose arguments are already in data and returns the reply. */
            private Parcel call(int code, Parcel data) throws RemoteException {
                // On success the caller owns the reply and must recycle it; on failure it is
                // recycled here. data is always recycled, so callers must not touch it after call.
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 make this a blocking two-way call that waits for the reply.
                    mRemote.transact(code, data, reply, 0);
                    // Rethrows any exception the remote side wrote into the reply, before any
                    // result is read.
                    reply.readException();
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
                return reply;
            }

            private Parcel start() {
                Parcel data = Parcel.obtain();
                // Every call starts with the token that enforceInterface checks on the Stub side.
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void onPeekCardShowing(Rect cardRect) throws RemoteException {
                Parcel data = start();
                writeNullable(data, cardRect);
                // The empty reply is recycled at once, since only its exception marker mattered.
                call(CODE_ON_PEEK_CARD_SHOWING, data).recycle();
            }

            @Override
            public void onPeekCardProgressChanged(float progress) throws RemoteException {
                Parcel data = start();
                data.writeFloat(progress);
                call(CODE_ON_PEEK_CARD_PROGRESS_CHANGED, data).recycle();
            }

            @Override
            public void onPeekCardProgressEnabled(boolean enabled) throws RemoteException {
                Parcel data = start();
                data.writeInt(enabled ? 1 : 0);
                call(CODE_ON_PEEK_CARD_PROGRESS_ENABLED, data).recycle();
            }

            @Override
            public WatchFaceStyle getStyleForComponent(ComponentName component)
                    throws RemoteException {
                Parcel data = start();
                writeNullable(data, component);
                Parcel reply = call(CODE_GET_STYLE_FOR_COMPONENT, data);
                try {
                    // The finally clause makes sure the reply is recycled only after readNullable
                    // has read from it.
                    return readNullable(reply, WatchFaceStyle.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public WatchFaceStyle getCurrentStyle() throws RemoteException {
                // The only thing sent is the interface token.
                Parcel reply = call(CODE_GET_CURRENT_STYLE, start());
                try {
                    return readNullable(reply, WatchFaceStyle.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public ComponentName getCurrentWatchFace() throws RemoteException {
                Parcel reply = call(CODE_GET_CURRENT_WATCH_FACE, start());
                try {
                    return readNullable(reply, ComponentName.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void setCurrentWatchFace(ComponentName component) throws RemoteException {
                Parcel data = start();
                writeNullable(data, component);
                call(CODE_SET_CURRENT_WATCH_FACE, data).recycle();
            }

            @Override
            public void registerStyleListener(IStyleListener listener) throws RemoteException {
                Parcel data = start();
                // A null listener is sent as a null binder rather than left out, keeping the
                // parcel layout that the Stub reads.
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(CODE_REGISTER_STYLE_LISTENER, data).recycle();
            }

            @Override
            public void unregisterStyleListener(IStyleListener listener) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(CODE_UNREGISTER_STYLE_LISTENER, data).recycle();
            }
        }
    }
}
