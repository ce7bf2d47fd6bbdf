/*
 * Runs a single-threaded, non-blocking TCP event loop on a Selector and hands each socket event to
 * a Delegator. start(port) also binds a listening channel for accepts, while start() runs the loop
 * without one; both block until shutdown() clears mRunning. Each pass dispatches the ready keys,
 * then registers queued outbound channels, closes channels queued through close(SocketChannel),
 * and calls doTick. Closes requested from other threads go through a synchronized set, so the
 * channel itself is closed on the loop thread.
 */
package com.google.android.clockwork.node;

import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.spi.SelectorProvider;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ClockworkProxyTcpSocketIoHandler {
  private static final String TAG = "ClockworkProxyTcpSocketIoHandler";

  private ServerSocketChannel mListenChannel;
  private final Delegator mDelegator;

  /*
   * Race-conditions can occur when SocketChannels are closed from outside handlers: they
   * may have valid SelectorKey instances for a non-existent channel, so use mPendingCloseChannels
   * and closePendingChannels() to synchronize closing outside the main-loop.
   */
  private final ByteBuffer mByteBuffer = ByteBuffer.allocate(16384);
  private Selector mSocketSelector;
  /**
   * Volatile so that a shutdown() call from another thread is seen by the loop, at the latest
   * after one 100 ms select timeout.
   */
  private volatile boolean mRunning;
  /**
   * Guarded by its own monitor; close() may fill it from any thread, and closePendingChannels
   * drains it once per loop pass.
   */
  private final Set<SocketChannel> mPendingCloseChannels = new HashSet<>();
  private final Set<SocketChannel> mConnectingChannels = new HashSet<>();

  /**
   * Callbacks run on the loop thread. The buffer passed to doRead is reused for every read, so its
   * contents are valid only during that call.
   */
  public interface Delegator {
    void doAccept(SocketChannel socketChannel);
    void doRead(SocketChannel socketChannel, ByteBuffer byteBuffer);
    void doWrite(SocketChannel socketChannel);
    void doClose(SocketChannel socketChannel);
    void doTick();
  }

  public ClockworkProxyTcpSocketIoHandler(Delegator delegator) {
    mDelegator = delegator;
  }

  /** Queues the channel to be closed on the next iteration of the main loop. */
  public void close(SocketChannel socketChannel) {
    synchronized (mPendingCloseChannels) {
      mPendingCloseChannels.add(socketChannel);
    }
  }

  public void shutdown() {
    mRunning = false;
  }

  /**
   * Blocks until shutdown() stops the loop; the listening channel and the selector are closed only
   * after the loop returns.
   */
  public void start(int port) throws IOException {
    mSocketSelector = SelectorProvider.provider().openSelector();

    // Accept
    InetSocketAddress isa = new InetSocketAddress(port);
    mListenChannel = ServerSocketChannel.open();
    mListenChannel.configureBlocking(false);
    mListenChannel.socket().bind(isa);
    mListenChannel.register(mSocketSelector, SelectionKey.OP_ACCEPT);

    Log.i(TAG, "Listening for TCP sockets at " + isa.toString());
    startLoop();
    mListenChannel.close();
  }

  public void start() throws IOException {
    mSocketSelector = SelectorProvider.provider().openSelector();
    startLoop();
  }

  private void startLoop() throws IOException {
    // Loop until shutdown() is called.
    mRunning = true;
    while (mRunning) {
      // The 100 ms timeout bounds how long shutdown, queued closes and doTick wait when no socket
      // is ready.
      mSocketSelector.select(100);
      final Iterator<SelectionKey> selectedKeyIter = mSocketSelector.selectedKeys().iterator();
      while (selectedKeyIter.hasNext()) {
        // Process socket event.
        SelectionKey key = selectedKeyIter.next();
        // The selector never clears its selected set itself, so a key left in it would be
        // dispatched again on the next pass.
        selectedKeyIter.remove();
        if (!key.isValid()) {
          Log.w(TAG, "Invalid selection key:" + key.toString());
          continue;
        }

        try {
          // Only one kind of readiness is handled per key per pass; a key both readable and
          // writable is read now and written on a later pass, since its interest ops stay set.
          if (key.isConnectable()) {
            doConnect(key);
          } else if( key.isAcceptable()) {
            doAccept(key);
          } else if (key.isReadable()) {
            doRead(key);
          } else if (key.isWritable()) {
            mDelegator.doWrite((SocketChannel) key.channel());
          }
        } catch (IOException e) {
          // Default to just closing the selected channel; a failed accept leaves the listening
          // channel open for the next pass.
          Log.e(TAG, "Error during operating socket channels", e);
          if (key.channel() instanceof SocketChannel) {
            close(key);
          }
        }
      }
      registerConnectingChannels();     // register TCP-outbound channels to the selector
      closePendingChannels();           // close all channels queued through close()
      mDelegator.doTick();
    }

    // Close all remaining socket connections except the listening one, then the selector.
    disconnectAllPendingSockets(mListenChannel);
    mSocketSelector.close();
  }

  public void setSelectWritable(SocketChannel socketChannel, boolean hasPendingWrites)
          throws ClosedChannelException {
    SelectionKey key = socketChannel.keyFor(mSocketSelector);
    // A null key means the channel is not registered yet. Example: ops is OP_READ (1) and writes
    // are pending, so updatedOps is 1|4 = 5; with no writes pending, 5 becomes 1.
    int ops = (key == null) ? 0 : key.interestOps();
    int updatedOps = (hasPendingWrites) ? (ops | SelectionKey.OP_WRITE)
            : (ops & ~SelectionKey.OP_WRITE);
    if (updatedOps != ops) {
      // Registering a channel that is already registered only replaces its interest ops on the
      // existing key.
      socketChannel.register(mSocketSelector, updatedOps);
    }
  }

  private void closePendingChannels() {
    // Copies the set and clears it under the lock, then closes outside the lock, so threads
    // calling close() are not held up while Delegator callbacks run.
    List<SocketChannel> channels = new ArrayList<>();
    synchronized (mPendingCloseChannels) {
      channels.addAll(mPendingCloseChannels);
      mPendingCloseChannels.clear();
    }
    for (SocketChannel channel : channels) {
      doClose(channel);
    }
  }

  private void registerConnectingChannels() throws IOException {
    List<SocketChannel> channels = new ArrayList<>();
    synchronized (mConnectingChannels) {
      channels.addAll(mConnectingChannels);
      mConnectingChannels.clear();
    }
    for (SocketChannel channel : channels) {
      channel.register(mSocketSelector, SelectionKey.OP_CONNECT |
              SelectionKey.OP_READ);
    }
  }

  public void disconnectAllPendingSockets(SelectableChannel listenChannel) {
    // The logged count subtracts one key for the listening channel.
    Log.i(TAG, "Disconnect all pending sockets:" + (mSocketSelector.keys().size() - 1));
    for (SelectionKey key : mSocketSelector.keys()) {
      if (key.channel() != listenChannel && key.channel().isOpen()) {
        close(key);
      }
    }
  }

  private void doConnect(SelectionKey key) throws IOException {
    SocketChannel ch = (SocketChannel) key.channel();

    if (!ch.finishConnect()) {
      close(key);
    }
  }

  private void doAccept(SelectionKey key) throws IOException {
    ServerSocketChannel listenChannel = (ServerSocketChannel) key.channel();
    SocketChannel socketChannel = listenChannel.accept();
    // A channel must be non-blocking before it is registered, or register throws
    // IllegalBlockingModeException.
    socketChannel.configureBlocking(false);
    socketChannel.socket().setTcpNoDelay(true);
    socketChannel.register(mSocketSelector, SelectionKey.OP_READ);

    // The delegate is told only after registration, so the channel's first data arrives on a later
    // pass.
    mDelegator.doAccept(socketChannel);
  }

  private void doRead(SelectionKey key) throws IOException {
    SocketChannel socketChannel = (SocketChannel) key.channel();

    // A single read takes at most 16384 bytes; anything left stays readable and is read on a later
    // pass.
    mByteBuffer.clear();
    int numBytesRead = socketChannel.read(mByteBuffer);
    if (numBytesRead == -1) {
      // Remote entity has reached EOF channel and therefore shutdown inbound.
      Log.v(TAG, "Channel has reached end-of-stream, closing...");
      close(key);
    } else {
      // Read the incoming message.
      mByteBuffer.flip();
      mDelegator.doRead(socketChannel, mByteBuffer);
    }
  }

  private void doClose(SocketChannel channel) {
    try {
      // The delegate is notified before the channel closes, so it can still clean up while the
      // channel is open.
      mDelegator.doClose(channel);
      channel.close();
    } catch (IOException e) {
      Log.e(TAG, "Failed to close channel:" + e);
    }
  }

  private void close(SelectionKey key) {
    Log.i(TAG, "Selection key " + key.toString() + " is closing.");
    key.cancel();
    doClose((SocketChannel) key.channel());
  }
}
