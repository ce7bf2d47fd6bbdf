/*
 * Pulls UDP packets from the native service and forwards each one to the other node as a UDP
 * bundle through the service's sendToOtherNode. It loops while the inherited mRunning flag is set.
 * A RemoteException or an unusable address ends the loop, and relaying on this thread stops.
 */
package com.google.android.clockwork.home.proxy;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.clockwork.node.ClockworkProxyService;
import com.google.android.clockwork.node.ClockworkProxyUdpRelayingThread;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

public class UdpRelayingThread extends ClockworkProxyUdpRelayingThread {
  private static final String TAG = "UdpRelayingThread";

  private final ClockworkHomeProxyService mClockworkProxy;
  private final IClockworkProxyNativeService mInterface;
  UdpRelayingThread(ClockworkHomeProxyService clockworkProxy,
      IClockworkProxyNativeService iface) {
    mClockworkProxy = clockworkProxy;
    mInterface = iface;
  }

  @Override
  protected void startRelayingService() {
    try {
      while (mRunning) {
        // A null result is logged and skipped, and the loop asks again.
        UdpPacket packet =  mInterface.recvTProxyUdpPacket();
        if (packet == null) {
          Log.e(TAG, "Failed to read udp packet from TProxy");
        } else {
          // getByAddress accepts only 4- or 16-byte arrays; any other length throws
          // UnknownHostException, which ends the loop.
          InetSocketAddress src = new InetSocketAddress(
              InetAddress.getByAddress(packet.getSrcAddress()), packet.getSrcPort());
          InetSocketAddress origin_dst = new InetSocketAddress(
              InetAddress.getByAddress(packet.getDstAddress()), packet.getDstPort());

          Log.d(TAG, "Got packet with " + packet.getPayload().length + " bytes, from: " +
              src.toString() + " original dst: " + origin_dst.toString());

          Bundle bundle = ClockworkProxyService.makeUdpBundle(
              packet.getPayload(), src.getAddress().getAddress(), src.getPort(),
              origin_dst.getAddress().getAddress(), origin_dst.getPort());

          // The send result is ignored, so a packet the send does not deliver is dropped.
          mClockworkProxy.sendToOtherNode(bundle);
        }
      }
    } catch (RemoteException e) {
      Log.e(TAG, "Failed to receive udp packets from TProxy: " + e.getMessage());
    } catch (UnknownHostException e) {
      Log.e(TAG, "Unknown host: " + e.getMessage());
    }
  }
}
