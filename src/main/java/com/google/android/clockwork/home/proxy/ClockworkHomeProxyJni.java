/*
 * Loads the native library during class initialization and gives callers one shared instance
 * through which they reach the native socket-option reader.
 */
package com.google.android.clockwork.home.proxy;

import java.io.FileDescriptor;
import java.net.InetSocketAddress;
import java.net.SocketException;

/**
 * Provides JNI APIs for the Clockwork Home proxy.
 */
public class ClockworkHomeProxyJni {

  static {
    System.loadLibrary("clockwork_proxy_jni");
  }

  public static ClockworkHomeProxyJni sInstance = new ClockworkHomeProxyJni();

  public static ClockworkHomeProxyJni getInstance() {
    return sInstance;
  }

  private ClockworkHomeProxyJni() {}

  /**
   * Implemented in the loaded native library; SocketHack passes it a raw descriptor together with
   * SOL_IP and SO_ORIGINAL_DST.
   */
  public native InetSocketAddress getsockoptSockAddr(
      FileDescriptor fd, int level, int optname) throws SocketException;
}
