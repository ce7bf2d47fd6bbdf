/*
 * Reads a socket option from a java.net.Socket by reaching its private impl field and its
 * descriptor getter through reflection, then passing that descriptor to the native reader. init
 * must run before getSockOptSockAddr, because it fills the two cached handles that getSocketFd
 * uses.
 */
package com.google.android.clockwork.home.proxy;

import android.util.Log;

import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketImpl;

public class SocketHack {
  private static Field sImpl;
  private static Method sGetFd;

  public static void init() {
    try {
      // The lookups run once per init and are cached in the static fields; if any lookup fails,
      // both fields are reset to null and the failure is only logged.
      sImpl = Socket.class.getDeclaredField("impl");
      sImpl.setAccessible(true);
      sGetFd = SocketImpl.class.getDeclaredMethod("getFileDescriptor");
      sGetFd.setAccessible(true);
      Log.d("SocketHack","Expected implementation of Socket, SockImpl and FileDescriptor");
    } catch (Exception e) {
      sImpl = null;
      sGetFd = null;
      Log.d("SocketHack", e.getMessage());
    }
  }

  private static FileDescriptor getSocketFd(Socket s)
      throws IllegalAccessException, InvocationTargetException {
    SocketImpl impl = (SocketImpl) sImpl.get(s);
    // Reflection failures come out as the declared checked exceptions, which doAccept catches.
    return (FileDescriptor) sGetFd.invoke(impl);
  }

  public static InetSocketAddress getSockOptSockAddr(Socket s, int level, int optname)
      throws SocketException, IllegalAccessException, InvocationTargetException {
    FileDescriptor fd = getSocketFd(s);
    return ClockworkHomeProxyJni.getInstance().getsockoptSockAddr(fd, level, optname);
  }
}
