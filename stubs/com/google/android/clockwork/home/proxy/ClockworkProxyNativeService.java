// Stand-in for the platform's native proxy service "ClockworkProxyNativeService" (a device part): hands the proxy the UDP packets and TCP connections a run gives it and records the packets the proxy sends out.
package com.google.android.clockwork.home.proxy;

import android.os.RemoteException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Where the platform redirects traffic with TPROXY, a run calls {@link #deliverUdp} and
 * {@link #redirectTcp}. A redirected connection's original destination is what the proxy's
 * getsockopt(SO_ORIGINAL_DST) would read; {@link #takeOriginalDestination} gives them in the order
 * the connections were made.
 */
public class ClockworkProxyNativeService extends IClockworkProxyNativeService.Stub {
  public static final String NAME = "ClockworkProxyNativeService";

  /** Queued by tearDown: a blocked receive ends with an error, as the native socket's would. */
  private static final Object TORN_DOWN = new Object();

  private final LinkedBlockingQueue<Object> mIncoming = new LinkedBlockingQueue<>();
  private final LinkedBlockingQueue<UdpPacket> mSent = new LinkedBlockingQueue<>();
  private final LinkedBlockingQueue<InetSocketAddress> mOriginalDestinations =
      new LinkedBlockingQueue<>();
  private volatile int mTcpPort;
  private volatile boolean mSetUp;

  @Override
  public void setup(int tcpPort, int udpPort) {
    mIncoming.clear();
    mTcpPort = tcpPort;
    mSetUp = true;
  }

  @Override
  public void tearDown() {
    mSetUp = false;
    mIncoming.add(TORN_DOWN);
  }

  @Override
  public void sendTProxyUdpPacket(UdpPacket packet) {
    mSent.add(packet);
  }

  @Override
  public UdpPacket recvTProxyUdpPacket() throws RemoteException {
    try {
      Object next = mIncoming.take();
      if (next == TORN_DOWN) {
        throw new RemoteException("torn down");
      }
      return (UdpPacket) next;
    } catch (InterruptedException e) {
      throw new RemoteException("interrupted");
    }
  }

  public boolean isSetUp() {
    return mSetUp;
  }

  /** A UDP packet from a watch app, redirected to the proxy. */
  public void deliverUdp(byte[] srcAddress, int srcPort, byte[] dstAddress, int dstPort,
      byte[] payload) {
    UdpPacket packet = new UdpPacket();
    packet.setSrcAddress(srcAddress);
    packet.setSrcPort(srcPort);
    packet.setDstAddress(dstAddress);
    packet.setDstPort(dstPort);
    packet.setPayload(payload);
    mIncoming.add(packet);
  }

  /** The next packet the proxy sent out, or null after the timeout. */
  public UdpPacket awaitSentUdp(long timeoutMs) throws InterruptedException {
    return mSent.poll(timeoutMs, TimeUnit.MILLISECONDS);
  }

  /**
   * A watch app's connection to {@code originalDst}, redirected to the proxy's TCP port; the
   * returned socket is the app's end.
   */
  public Socket redirectTcp(InetSocketAddress originalDst) throws IOException {
    mOriginalDestinations.add(originalDst);
    Socket socket = new Socket();
    socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), mTcpPort), 5000);
    return socket;
  }

  /** The original destination of the oldest redirected connection not yet asked for. */
  public InetSocketAddress takeOriginalDestination() {
    return mOriginalDestinations.poll();
  }
}
