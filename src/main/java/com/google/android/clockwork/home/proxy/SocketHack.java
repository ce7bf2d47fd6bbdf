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

/**
 * Reads Socket's private impl field and calls SocketImpl.getFileDescriptor by reflection to get
 * the raw fd for the native getsockopt call.
 */
public class SocketHack {
  private static Field mImpl;
  private static Method mGetFd;

  /**
   * On any lookup failure both handles are left null.
   */
  public static void init() {
    try {
      mImpl = Socket.class.getDeclaredField("impl");
      mImpl.setAccessible(true);
      mGetFd = SocketImpl.class.getDeclaredMethod("getFileDescriptor");
      mGetFd.setAccessible(true);
      Log.d("SocketHack","Expected implementation of Socket, SockImpl and FileDescriptor");
    } catch (Exception e) {
      mImpl = null;
      mGetFd = null;
      Log.d("SocketHack", e.getMessage());
    }
  }

  private static FileDescriptor getSocketFd(Socket s)
      throws IllegalAccessException, InvocationTargetException {
    SocketImpl impl = (SocketImpl) mImpl.get(s);
    return (FileDescriptor) mGetFd.invoke(impl);
  }

  public static InetSocketAddress getSockOptSockAddr(Socket s, int level, int optname)
      throws SocketException, IllegalAccessException, InvocationTargetException {
    FileDescriptor fd = getSocketFd(s);
    return ClockworkHomeProxyJni.getInstance().getsockoptSockAddr(fd, level, optname);
  }
}
