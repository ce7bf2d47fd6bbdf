/*
 * Runs one end of a transparent proxy. It first asks a native binder service to set up with local
 * TCP port 8181 and UDP port 8282, and it starts the inherited proxy only if that works. Each
 * accepted TCP connection gets a new stream id, and its original destination is read through
 * SocketHack and sent to the other node in an open message. Messages from the other node come into
 * onRpcReceived, which routes them by type to stream writes, stream closes, or UDP packets handed
 * back to the native service.
 */
package com.google.android.clockwork.home.proxy;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.google.android.clockwork.client.ClockworkClient;
import com.google.android.clockwork.data.RpcUtil;
import com.google.android.clockwork.node.ClockworkProxyService;
import com.google.android.clockwork.node.ClockworkProxyTcpConduit;

import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public class ClockworkHomeProxyService
    extends ClockworkProxyService
    implements IBinder.DeathRecipient {

  private static final String TAG = "ClockworkProxy";
  private static final String SERVICE = "ClockworkProxyNativeService";

  private static final int TCP_PROXY_LISTEN_PORT = 8181;
  private static final int UDP_PROXY_LISTEN_PORT = 8282;

  // Linux socket option used to read the original destination of a redirected connection.
  private static final int SOL_IP = 0;
  private static final int SO_ORIGINAL_DST = 80;

  /**
   * Codes carried in a bundle's "type" entry: this class only sends TYPE_TCP_OPEN, and
   * onRpcReceived dispatches the other three.
   */
  private static final int TYPE_TCP_OPEN = 3;
  private static final int TYPE_CLOSE = 4;
  private static final int TYPE_FROM_NODE = 5;
  private static final int TYPE_UDP_SEND_PACKET = 6;

  /**
   * Starts at 1 and is shared by every accepted connection; getAndIncrement gives each one a
   * distinct id even when accepts run concurrently.
   */
  private AtomicInteger mStreamIdAllocator = new AtomicInteger(1);
  private IBinder mBinder;
  private IClockworkProxyNativeService mInterface;
  private UdpRelayingThread mUdpRelayingThread;

  public ClockworkHomeProxyService(ClockworkClient clockworkClient) {
    super(clockworkClient, TCP_PROXY_LISTEN_PORT);
  }

  @Override
  public void binderDied() {
    Log.d(TAG, "binder died");
    // Stops both the native side and the inherited proxy, because relaying cannot go on once the
    // native service is gone.
    stopProxyService();
  }

  @Override
  public void startProxyService() {
    // Setup the native proxy service first; if setup has failed,
    // abort the starting now.
    if (!setupNativeProxyService()) {
      Log.d(TAG, "Cannot set up native proxy service");
    } else {
      super.startProxyService();
    }
  }

  @Override
  public void stopProxyService() {
    // Teardown checks both fields for null, so a stop after a failed setup, or a second stop after
    // binderDied, skips the native part.
    tearDownNativeProxyService();
    super.stopProxyService();
  }

  /**
   * Returns true only when the binder was found and both linkToDeath and setup succeeded;
   * SocketHack.init runs first in every case so that doAccept can read original destinations.
   */
  private boolean setupNativeProxyService() {
    SocketHack.init();
    // Setup the tunneling network.
    mBinder = ServiceManager.getService(SERVICE);
    if (mBinder != null) {
      try {
        mBinder.linkToDeath(this, 0);
        mInterface = IClockworkProxyNativeService.Stub.asInterface(mBinder);
        mInterface.setup(TCP_PROXY_LISTEN_PORT,
            UDP_PROXY_LISTEN_PORT);
      } catch (RemoteException e) {
        Log.e(TAG, "Failed to setup transparent proxy: ", e);
        return false;
      }
      Log.d(TAG, "Native proxy service setup completed.");
    } else {
      Log.e(TAG, "Failed to getService " + SERVICE);
      return false;
    }
    return true;
  }

  private void tearDownNativeProxyService() {
    Log.v(TAG, "Tearing down native proxy service...");
    if (mBinder != null) {
      mBinder.unlinkToDeath(this, 0);
      mBinder = null;
    }
    if (mInterface != null) {
      try {
        // Any exception is caught, not only RemoteException, and the reference is cleared in every
        // case so the next setup starts from null.
        mInterface.tearDown();
      } catch (Exception e) {
        Log.e(TAG, "Failed to tear down native proxy service", e);
      } finally {
        mInterface = null;
      }
    }
  }

  @Override
  protected void startUdpRelayingThread() {
    // The thread keeps the interface it receives here, even after teardown clears mInterface.
    mUdpRelayingThread = new UdpRelayingThread(this, mInterface);
    mUdpRelayingThread.start();
  }

  @Override
  protected void stopUdpRelayingThread() {
    if (mUdpRelayingThread != null) {
      super.stopUdpRelayingThread(mUdpRelayingThread);
      mUdpRelayingThread = null;
    }
  }

  @Override
  public void onRpcReceived(int requestId, byte[] data) {
    // Each message is a bundle whose int "type" picks the handler; a missing type reads as 0 and
    // falls to the default branch.
    Bundle bundle = RpcUtil.toBundle(data);
    int operationType = bundle.getInt("type");

    if (Log.isLoggable(TAG, Log.VERBOSE)) {
      String dataDescription = "";
      if (bundle.getByteArray("data") != null) {
        dataDescription = ", data length " + bundle.getByteArray("data").length;
      } else {
        dataDescription = ", data is null";
      }
      Log.v(TAG, "onRpcReceived: requestId " + requestId + " type " + operationType
          + dataDescription);
    }

    switch (operationType) {
      case TYPE_FROM_NODE:
        handleWriteFromOtherNode(bundle);
        break;
      case TYPE_CLOSE:
        handleCloseFromOtherNode(bundle);
        break;
      case TYPE_UDP_SEND_PACKET:
        sendPacketFromCompanion(bundle);
        break;
      default:
        Log.e(TAG, "Unknown operation type " + operationType);
    }
  }

  /**
   * Rebuilds a UdpPacket from the bundle fields sent by the other node, where a missing int
   * becomes 0 and a missing array becomes null. A failed binder call is logged with both endpoints
   * and the packet is dropped.
   */
  public void sendPacketFromCompanion(Bundle bundle) {
    UdpPacket packet = new UdpPacket();
    packet.setSrcAddress(bundle.getByteArray("srcaddr"));
    packet.setSrcPort(bundle.getInt("srcport"));
    packet.setDstAddress(bundle.getByteArray("dstaddr"));
    packet.setDstPort(bundle.getInt("dstport"));
    packet.setPayload(bundle.getByteArray("data"));
    try {
      mInterface.sendTProxyUdpPacket(packet);
    } catch (RemoteException e) {
      Log.e(TAG, String.format("failed to send udp packet from %s:%d to %s:%d",
              Arrays.toString(packet.getSrcAddress()), packet.getSrcPort(),
              Arrays.toString(packet.getDstAddress()), packet.getDstPort()), e);
    }
  }

  @Override
  public void doAccept(SocketChannel channel) {
    // The id is taken before any check, so a connection that fails below still uses up one id.
    int streamId = mStreamIdAllocator.getAndIncrement();
    try {
      // Getting information of original dst from the iptable.
      InetSocketAddress inetSocketAddress =
          SocketHack.getSockOptSockAddr(channel.socket(), SOL_IP, SO_ORIGINAL_DST);

      Log.d(TAG, "doAccept: Create socket stream: " + streamId +
          " for " + inetSocketAddress.toString() + ", remote " +
          channel.socket().getRemoteSocketAddress().toString());

      // Sending the opening stream to the other node
      Bundle bundle = makeTcpBundle(
          TYPE_TCP_OPEN, streamId, null, 0L);
      // Raw address bytes: 4 for IPv4 or 16 for IPv6.
      bundle.putByteArray("dstaddr",
          inetSocketAddress.getAddress().getAddress());
      bundle.putInt("dstport", inetSocketAddress.getPort());
      // The stream is registered before the open message goes out; if the send fails, the channel
      // is closed below.
      addStream(new ClockworkProxyTcpConduit(channel, streamId));

      if (sendToOtherNode(bundle)) {
        Log.d(TAG, "doAccept: rpc succeeded. Activate stream " + streamId);
      } else {
        Log.d(TAG, "doAccept: failed to send TYPE_OPEN, closing the connection.");
        mClockworkProxyTcpSocketIoHandler.close(channel);
      }
    } catch (InvocationTargetException e) {
      Log.d(TAG, "Error getting original destination address of the socket", e);
      mClockworkProxyTcpSocketIoHandler.close(channel);
    } catch (IllegalAccessException e) {
      Log.d(TAG, "Error getting original destination address of the socket", e);
      mClockworkProxyTcpSocketIoHandler.close(channel);
    } catch (SocketException e) {
      Log.d(TAG, "Error getting original destination address of the socket", e);
      mClockworkProxyTcpSocketIoHandler.close(channel);
    }
  }
}
