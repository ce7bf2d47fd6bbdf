/*
 * Binder interface to the native proxy service, with a Stub that unpacks incoming transactions and
 * a Proxy that packs outgoing calls. Both sides must agree on the descriptor token, the
 * transaction codes and the argument order: the ports go as two ints, TCP first, and a packet goes
 * as an int presence flag (1 or 0) followed by its parcelled fields when present. asInterface
 * chooses between them: a binder in the same process returns its Stub directly, and any other
 * binder is wrapped in a Proxy. Each Proxy call is synchronous (flags 0), so recvTProxyUdpPacket
 * holds its calling thread until the remote side replies.
 */
package com.google.android.clockwork.home.proxy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The platform's native proxy service, looked up as "ClockworkProxyNativeService". It redirects
 * the watch's TCP and UDP traffic to the proxy's listening ports and relays UDP packets.
 */
public interface IClockworkProxyNativeService extends IInterface {
  /** Starts redirecting TCP traffic to tcpPort and UDP traffic to udpPort. */
  void setup(int tcpPort, int udpPort) throws RemoteException;

  /** Stops the redirection. */
  void tearDown() throws RemoteException;

  /** Sends a UDP packet out with its source and destination addresses as given. */
  void sendTProxyUdpPacket(UdpPacket packet) throws RemoteException;

  /** Blocks until a redirected UDP packet arrives. */
  UdpPacket recvTProxyUdpPacket() throws RemoteException;

  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends Binder implements IClockworkProxyNativeService {
    /**
     * The Proxy writes this as the interface token and the Stub checks it with enforceInterface;
     * changing it on one side only makes every call fail that check.
     */
    private static final String DESCRIPTOR =
        "com.google.android.clockwork.home.proxy.IClockworkProxyNativeService";
    /**
     * Codes are offsets from FIRST_CALL_TRANSACTION, and both ends must number the methods the
     * same way, so reordering these breaks callers on the other side.
     */
    static final int CODE_SETUP = IBinder.FIRST_CALL_TRANSACTION + 0;
    static final int CODE_TEAR_DOWN = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int CODE_SEND_TPROXY_UDP_PACKET = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int CODE_RECV_TPROXY_UDP_PACKET = IBinder.FIRST_CALL_TRANSACTION + 3;

    public Stub() {
      this.attachInterface(this, DESCRIPTOR);
    }

    /** Casts a binder to this interface, creating a proxy if it is not local. */
    public static IClockworkProxyNativeService asInterface(IBinder binder) {
      // A null binder gives null rather than a Proxy.
      if (binder == null) {
        return null;
      }
      // A non-null local interface means the binder lives in this process, so calls go straight to
      // the Stub without parcelling.
      IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
      if (iin != null && iin instanceof IClockworkProxyNativeService) {
        return (IClockworkProxyNativeService) iin;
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
        // Answers the framework's descriptor query; no token check is needed here.
        case INTERFACE_TRANSACTION:
          reply.writeString(DESCRIPTOR);
          return true;
        case CODE_SETUP:
          // Rejects a parcel whose token isn't this descriptor before any argument is read.
          data.enforceInterface(DESCRIPTOR);
          // Java evaluates arguments left to right, so the first int read becomes tcpPort and the
          // second udpPort, matching the Proxy's write order.
          setup(data.readInt(), data.readInt());
          reply.writeNoException();
          return true;
        case CODE_TEAR_DOWN:
          data.enforceInterface(DESCRIPTOR);
          tearDown();
          reply.writeNoException();
          return true;
        case CODE_SEND_TPROXY_UDP_PACKET:
          data.enforceInterface(DESCRIPTOR);
          // A leading 0 stands for a null packet, so the implementation can receive null.
          sendTProxyUdpPacket(
              0 != data.readInt() ? UdpPacket.CREATOR.createFromParcel(data) : null);
          reply.writeNoException();
          return true;
        case CODE_RECV_TPROXY_UDP_PACKET: {
          data.enforceInterface(DESCRIPTOR);
          UdpPacket packet = recvTProxyUdpPacket();
          // The no-exception header goes ahead of the result, because the Proxy calls
          // readException before it reads the presence flag.
          reply.writeNoException();
          if (packet != null) {
            reply.writeInt(1);
            packet.writeToParcel(reply, 0);
          } else {
            reply.writeInt(0);
          }
          return true;
        }
        default:
          // Unknown codes fall through to Binder's default handling.
          return super.onTransact(code, data, reply, flags);
      }
    }

    /** Remote-side IPC implementation stub class. */
    private static class Proxy implements IClockworkProxyNativeService {
      private IBinder mRemote;

      Proxy(IBinder remote) {
        mRemote = remote;
      }

      @Override
      public IBinder asBinder() {
        return mRemote;
      }

      @Override
      public void setup(int tcpPort, int udpPort) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(tcpPort);
          data.writeInt(udpPort);
          mRemote.transact(CODE_SETUP, data, reply, 0);
          // Rethrows on this thread any exception that the remote side wrote into the reply.
          reply.readException();
        } finally {
          // Both parcels go back to the pool whether the call succeeded or threw; a recycled
          // parcel must not be used again.
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void tearDown() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(CODE_TEAR_DOWN, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void sendTProxyUdpPacket(UdpPacket packet) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          // The presence flag lets a null packet cross the call; the Stub reads it before it
          // unparcels anything.
          if (packet != null) {
            data.writeInt(1);
            packet.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }
          mRemote.transact(CODE_SEND_TPROXY_UDP_PACKET, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public UdpPacket recvTProxyUdpPacket() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(CODE_RECV_TPROXY_UDP_PACKET, data, reply, 0);
          reply.readException();
          // Reads the Stub's presence flag, so a 0 here means the service returned null.
          return 0 != reply.readInt() ? UdpPacket.CREATOR.createFromParcel(reply) : null;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
