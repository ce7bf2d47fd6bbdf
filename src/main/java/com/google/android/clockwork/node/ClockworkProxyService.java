/*
 * Relays TCP streams and UDP traffic between this node and the other node over Clockwork RPC. A
 * peer connection restarts relaying, and a disconnection stops it and forgets all streams. The TCP
 * socket handler runs on its own thread and calls back into doRead, doWrite, doClose, doTick and
 * doAccept. Locally read bytes go out as bundles tagged "clockwork_proxy" with per-stream sequence
 * numbers, while handleWriteFromOtherNode and handleCloseFromOtherNode apply data and close
 * notices coming from the other node. Two stream maps are kept in step under mLock, and subclasses
 * supply the UDP thread start and stop, plus onRpcReceived, which is not implemented here.
 */
package com.google.android.clockwork.node;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.clockwork.client.ClockworkClient;
import com.google.android.clockwork.client.ClockworkException;
import com.google.android.clockwork.client.ClockworkListener;
import com.google.android.clockwork.data.DataItem;
import com.google.android.clockwork.data.Node;
import com.google.android.clockwork.data.RpcUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.Set;

/**
 * Relays TCP streams and UDP packets between this node and the other node.
 */
public abstract class ClockworkProxyService implements
    ClockworkListener, ClockworkProxyTcpSocketIoHandler.Delegator {

  /**
   * Non-null only between startTcpRelayingThread and stopTcpRelayingThread; starting while it is
   * set throws.
   */
  private Thread mTcpServingThread;
  /**
   * Both maps index the same conduits, by local channel for I/O callbacks and by stream id for
   * messages from the other node; addStream and removeStream change both together under mLock.
   */
  private HashMap<SocketChannel, ClockworkProxyTcpConduit> mActiveStreams = new HashMap<>();
  private HashMap<Integer, ClockworkProxyTcpConduit> mIdToStreams = new HashMap<>();
  private final Object mLock = new Object();

  protected final ClockworkProxyTcpSocketIoHandler mClockworkProxyTcpSocketIoHandler;
  private final ClockworkClient mClient;
  private final int mTcpPort;

  /**
   * The handler gets this object as its delegator, which is how its callbacks reach doRead and the
   * other do methods.
   */
  public ClockworkProxyService(ClockworkClient client, int tcpPort) {
    mClient = client;
    mTcpPort = tcpPort;
    mClockworkProxyTcpSocketIoHandler = new ClockworkProxyTcpSocketIoHandler(this);
  }


  @Override
  public void onClockworkReady() {
  }

  @Override
  public void onPeerConnected(Node peer) {
    // Stopping first means a repeated connect event does not hit the already-started check in
    // startTcpRelayingThread.
    stopProxyService();
    startProxyService();
  }

  @Override
  public void onPeerDisconnected(Node peer) {
    stopProxyService();
  }

  @Override
  public void onDataItemChanged(DataItem dataItem) {
  }

  @Override
  public void onDataItemDeleted(String dataItemName, Set<String> dataItemTags) {
  }

  public void startProxyService() {
    startTcpRelayingThread();
    startUdpRelayingThread();
  }

  /**
   * Threads are stopped and joined before the maps are cleared; the cleared streams send no close
   * message to the other node.
   */
  public void stopProxyService() {
    stopTcpRelayingThread();
    stopUdpRelayingThread();
    synchronized (mLock) {
      mActiveStreams.clear();
      mIdToStreams.clear();
    }
  }

  protected abstract void startUdpRelayingThread();
  protected abstract void stopUdpRelayingThread();

  /**
   * Starts a tcp serving thread, listening at mTcpPort when it is positive.
   * The thread will loop until the service is shut down.
   */
  protected void startTcpRelayingThread() {
    Log.v("ClockworkProxyService", "Start clockwork proxy TCP serving thread");
    if (mTcpServingThread != null) {
      throw new IllegalStateException("TCP realying thread has already been started.");
    }

    // run ends when the handler's start returns, after a shutdown or an IOException.
    mTcpServingThread = new Thread() {
      @Override
      public void run() {
        try {
          // A zero or negative port uses the handler's no-argument start.
          if (mTcpPort > 0) {
            Log.d("ClockworkProxyService", "TcpRelayingThread running, listening at tcp port " + mTcpPort);
            mClockworkProxyTcpSocketIoHandler.start(mTcpPort);
          } else {
            Log.d("ClockworkProxyService", "TcpRelayingThread running");
            mClockworkProxyTcpSocketIoHandler.start();
          }
        } catch (IOException e) {
          Log.e("ClockworkProxyService", "TcpRelayingThread exception", e);
        }
        Log.d("ClockworkProxyService", "TcpRelayingThread stopped");
      }
    };

    mTcpServingThread.start();
  }

  private void stopTcpRelayingThread() {
    if (mTcpServingThread != null) {
      // Shutdown comes before join, since the serving thread only finishes once the handler's
      // start returns.
      mClockworkProxyTcpSocketIoHandler.shutdown();

      try {
        mTcpServingThread.join();
      } catch (InterruptedException e) {
        Log.e("ClockworkProxyService", "Failed to join TCP serving thread", e);
      }
      Log.v("ClockworkProxyService", "Clockwork proxy TCP serving thread stopped");
      // Cleared even if the join was interrupted, so a later start can create a new thread.
      mTcpServingThread = null;
    }
  }

  /**
   * Shared helper for subclasses' stopUdpRelayingThread: shut down, then wait for the thread to
   * finish.
   */
  protected void stopUdpRelayingThread(ClockworkProxyUdpRelayingThread udpRelayingThread) {
    udpRelayingThread.shutdown();
    try {
      udpRelayingThread.join();
    } catch (InterruptedException e) {
      Log.e("ClockworkProxyService", "Failed to join udp relaying thread", e);
    }
  }

  public boolean sendToOtherNode(final Bundle bundle) {
    boolean success = false;
    try {
      // Mutates the caller's bundle by adding the feature key used for dispatch on the receiving
      // side.
      ClockworkHostUtil.setRpcFeatureTag(bundle, "clockwork_proxy");
      int rpcId = mClient.getRpcManager().sendRpc("othernode", RpcUtil.toData(bundle));
      // A returned id of -1, a RemoteException or a ClockworkException all make this return false.
      if (rpcId != -1) {
        success = true;
      }
    } catch (RemoteException e) {
      Log.d("ClockworkProxyService", "Exception sendTcpDataToOtherNode: type " + bundle.getInt("type"), e);
    } catch (ClockworkException e) {
      Log.d("ClockworkProxyService", "Exception sendTcpDataToOtherNode: type " + bundle.getInt("type"), e);
    }
    return success;
  }

  /** Send tcp packets to the other node **/
  public boolean sendTcpDataToOtherNode(
      int type, int streamId, byte[] data, long seqnum) {
    Bundle bundle = makeTcpBundle(type, streamId, data, seqnum);
    return sendToOtherNode(bundle);
  }

  /**
   * Builds the RPC bundle describing a TCP stream event.
   */
  protected static Bundle makeTcpBundle(
      int type, int streamId, byte[] data, long seqnum) {
    // In this class, type 5 carries data and type 4 is a close notice.
    Bundle bundle = new Bundle();
    bundle.putInt("type", type);
    bundle.putInt("streamid", streamId);
    bundle.putLong("seqnum", seqnum);
    // Close notices pass null, so they carry no "data" key.
    if (data != null) {
      bundle.putByteArray("data", data);
    }
    return bundle;
  }

  public static Bundle makeUdpBundle(
      byte[] data, byte[] srcAddress, int srcPort, byte[] dstAddress, int dstPort) {
    Bundle udpBundle = new Bundle();
    // Type 6 marks a UDP datagram, separate from the TCP types 4 and 5.
    udpBundle.putInt("type", 6);
    udpBundle.putByteArray("srcaddr", srcAddress);
    udpBundle.putInt("srcport", srcPort);
    udpBundle.putByteArray("dstaddr", dstAddress);
    udpBundle.putInt("dstport", dstPort);
    udpBundle.putByteArray("data", data);
    return udpBundle;
  }

  protected ClockworkProxyTcpConduit getStream(int streamId) {
    synchronized (mLock) {
      return mIdToStreams.get(streamId);
    }
  }

  protected ClockworkProxyTcpConduit getStream(SocketChannel channel) {
    synchronized (mLock) {
      return mActiveStreams.get(channel);
    }
  }

  protected void addStream(ClockworkProxyTcpConduit stream) {
    synchronized (mLock) {
      mActiveStreams.put(stream.getSocketChannel(), stream);
      // A stream id that is already present replaces its id mapping, while the old channel stays
      // in mActiveStreams.
      mIdToStreams.put(stream.getStreamId(), stream);
    }
  }

  /**
   * Returns null for an unknown channel, for example one already cleared by stopProxyService.
   */
  protected ClockworkProxyTcpConduit removeStream(SocketChannel channel) {
    synchronized (mLock) {
      ClockworkProxyTcpConduit stream = mActiveStreams.get(channel);
      if (stream != null) {
        mActiveStreams.remove(stream.getSocketChannel());
        mIdToStreams.remove(stream.getStreamId());
      }
      return stream;
    }
  }

  /**
   * Read request data data.  Forward it to our mate, along with information
   * regarding which connection it came from.
   */
  @Override
  public void doRead(SocketChannel channel, ByteBuffer read) {

    ClockworkProxyTcpConduit stream = getStream(channel);

    if (stream != null) {
      // Copies every remaining byte, which moves read's position to its limit.
      byte[] packet = new byte[read.remaining()];
      read.get(packet);

      // The first packet gets 0 and later ones last+1, so after 0, 1 and 2 the next is 3; the
      // number is recorded only after a successful send.
      long seqNumOfThisPacket = stream.getNextSentSeqNum();

      if (!sendTcpDataToOtherNode(5, stream.getStreamId(), packet, seqNumOfThisPacket)) {
        Log.d("ClockworkProxyService", "doRead: failed to forward TCP packets to other node. Closing stream " +stream.getStreamId());
        mClockworkProxyTcpSocketIoHandler.close(stream.getSocketChannel());
      } else {
        stream.setLastSentSeqNum(seqNumOfThisPacket);
        stream.setNumBytesSent(stream.getNumBytesSent() + packet.length);
        Log.v("ClockworkProxyService", "doRead: forwarded TCP packets to other node through stream " + stream.getStreamId() + ", "
            + packet.length + " bytes, " + stream.getNumBytesSent() + " total, seqNum " + seqNumOfThisPacket);
      }

    } else {
      Log.w("ClockworkProxyService", "doRead: unexpected inactive stream");
    }
  }

  /**
   * Handle a connection that's been closed by the far socket.  Forward this
   * information to our mate, so that they can forward it along, too.
   */
  @Override
  public void doClose(SocketChannel channel) {
    // Removing first makes a second doClose for the same channel a no-op, because the lookup then
    // finds nothing.
    ClockworkProxyTcpConduit stream = removeStream(channel);

    // The flag stops a close notice being echoed back after the other node closed the stream, and
    // stops a second notice from this side.
    if (stream != null && !stream.getOtherNodeClosed()) {
      Log.d("ClockworkProxyService", "Closing TCP Stream " + stream.getStreamId());
      // Close notices carry sequence number 0 and no data.
      sendTcpDataToOtherNode(4, stream.getStreamId(), null, 0);
      stream.setOtherNodeClosed();
    }
  }

  /**
   * Handle writing data that has come from our mate.  Simply find the
   * indicated conduit and write the data.
   */
  protected void handleWriteFromOtherNode(Bundle requestData) {
    int streamId = requestData.getInt("streamid");
    long incomingSeqNum = requestData.getLong("seqnum");
    byte[] data = requestData.getByteArray("data");

    ClockworkProxyTcpConduit stream = getStream(streamId);

    if (stream == null) {
      Log.v("ClockworkProxyService", String.format("Stream %d received %d bytes from other node, seqNum %d", streamId, data.length, incomingSeqNum));
      Log.w("ClockworkProxyService", "Ignoring write for invalid stream id: " + streamId);
    } else {

      // The expected number is read before the last received number is updated; a mismatch is only
      // logged and the data is still queued in arrival order. For example, with last 4 and
      // incoming 6, the expected value is 5, a mismatch is logged, and the last becomes 6.
      long expectedSeqNum = stream.getNextExpectedReceivedSeqNum();
      stream.setLastReceivedSeqNum(incomingSeqNum);
      stream.setNumBytesReceived(stream.getNumBytesReceived() + data.length);

      Log.v("ClockworkProxyService",
             String.format("Stream %d received %d bytes from other node, %d total, seqNum %d, expected %d%s",
            streamId, data.length, stream.getNumBytesReceived(), incomingSeqNum, expectedSeqNum,
            (incomingSeqNum != expectedSeqNum) ? " MISMATCH!!!" : "" ));

      // Data is queued and written at once if connected; bytes left over are written by doWrite
      // after doTick asks for write readiness.
      stream.appendWrite(ByteBuffer.wrap(data));
      if (stream.getSocketChannel().isConnected()) {
        try {
          stream.writeNow();
        } catch (IOException e) {
          Log.e("ClockworkProxyService", "Error writing to stream " + stream.getStreamId(), e);
          mClockworkProxyTcpSocketIoHandler.close(stream.getSocketChannel());
        }
      }
    }
  }

  /**
   * Handle a close notice for a stream from our mate.
   */
  protected void handleCloseFromOtherNode(Bundle requestData) {
    int streamId = requestData.getInt("streamid");

    Log.v("ClockworkProxyService", "Closing stream " + streamId);
    ClockworkProxyTcpConduit stream = getStream(streamId);
    if (stream == null) {
      Log.w("ClockworkProxyService", "Ignoring close for invalid stream id " + streamId);
    } else {
      // Only the first close notice for a stream has any effect.
      if (!stream.getOtherNodeClosed()) {
        stream.setOtherNodeClosed();

        // Not closing the stream if there are still outstanding writes.
        // doWrite closes it once the remaining bytes are flushed.
        if (!stream.hasPendingWrites()) {
          Log.d("ClockworkProxyService", String.format("Stream %d has pending writes. Close later.",
              streamId));
          // With nothing queued, the local channel is closed right away.
          mClockworkProxyTcpSocketIoHandler.close(stream.getSocketChannel());
        }
      }
    }
  }

  /**
   * Invoked once for every iteration of the main I/O thread.  Gives us a
   * chance to perform any housekeeping required, such as writing pending
   * data to conduits.
   */
  @Override
  public void doTick() {
    // Only ask for write readiness on streams that have queued data.
    synchronized (mLock) {
      // Runs under mLock so streams cannot be added or removed during iteration; write interest is
      // on only while a conduit has queued buffers.
      for (ClockworkProxyTcpConduit conduit : mActiveStreams.values()) {
        try {
          mClockworkProxyTcpSocketIoHandler.setSelectWritable(
              conduit.getSocketChannel(), conduit.hasPendingWrites());
        } catch (ClosedChannelException cce) {
          Log.w("ClockworkProxyService", "Trying to operate on an already closed channel.", cce);
        }
      }
    }
  }


  /**
   * The IO system is indicating that we can perform a write without
   * blocking.  Try to perform as many writes as possible, and stop
   * at the first failure.
   */
  @Override
  public void doWrite(SocketChannel channel) {
    ClockworkProxyTcpConduit stream = getStream(channel);

    if (stream == null) {
      Log.w("ClockworkProxyService", "Ignoring write for invalid stream id.");
    } else {
      try {
        Log.v("ClockworkProxyService", "Writing now to stream " + stream.getStreamId());
        // writeNow stops at the first buffer the channel could not take completely, leaving it at
        // the head of the queue.
        stream.writeNow();
        // Completes a close that handleCloseFromOtherNode put off because writes were still
        // queued.
        if (!stream.hasPendingWrites() && stream.getOtherNodeClosed()) {
          Log.d("ClockworkProxyService", String.format("Closing Stream %d: the other node closed and all writes flushed.",
              stream.getStreamId()));
          mClockworkProxyTcpSocketIoHandler.close(channel);
        }
      } catch (IOException ioe) {

        Log.e("ClockworkProxyService", "Failed to write data to stream " + stream.getStreamId(), ioe);
        // If the connection reset, or it fails for some other reason, close it.
        mClockworkProxyTcpSocketIoHandler.close(channel);
      }
    }
  }

  /**
   * Nothing to do for a newly accepted socket channel here.
   */
  @Override
  public void doAccept(SocketChannel channel) {
  }
}
