package com.google.android.clockwork.home.proxy;

import java.io.FileDescriptor;
import java.net.InetSocketAddress;
import java.net.SocketException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stands in for the clockwork_proxy_jni library: a redirected socket's original destination comes
 * from the run's native proxy service stand-in (Robolectric makes the library load a no-op).
 */
@Implements(ClockworkHomeProxyJni.class)
public class ShadowClockworkHomeProxyJni {
  /**
   * Set in the test's setUp and cleared by the resetter between tests, so it is null outside a
   * test.
   */
  public static ClockworkProxyNativeService sNativeService;

  @Implementation
  protected InetSocketAddress getsockoptSockAddr(FileDescriptor fd, int level, int optname)
      throws SocketException {
    InetSocketAddress dst = sNativeService.takeOriginalDestination();
    if (dst == null) {
      throw new SocketException("no original destination");
    }
    return dst;
  }

  @Resetter
  public static void reset() {
    sNativeService = null;
  }
}
