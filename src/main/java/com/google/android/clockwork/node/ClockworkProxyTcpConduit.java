package com.google.android.clockwork.node;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A proxied TCP stream: a local socket channel with its stream id,
 * pending writes and sequence counters.
 **/
public class ClockworkProxyTcpConduit {

  /**
   * Once set, the flag is never cleared.
   */
  private final AtomicBoolean mOtherNodeClosed = new AtomicBoolean(false);
  private final LinkedList<ByteBuffer> mBuffers = new LinkedList<ByteBuffer>();
  private final SocketChannel mChannel;
  private final int mStreamId;

  // 'seq num' of the last packet sent to the other node over this stream
  // 0..packet_0, 1..packet_1, etc
  private long mLastSentSeqNum;

  // seq num of the last packet received from the other node over this stream
  // 0..packet_0, 1..packet_1, etc
  private long mLastReceivedSeqNum;

  // Maintain number of bytes for send and received
  private long mNumBytesSent;
  private long mNumBytesReceived;

  public ClockworkProxyTcpConduit(SocketChannel channel, int streamId) {
    mChannel = channel;
    mStreamId = streamId;
    // -1 means nothing has been sent or received yet, so the first sequence number in each
    // direction is 0.
    mLastReceivedSeqNum = -1;
    mLastSentSeqNum = -1;
    mNumBytesSent = 0;
    mNumBytesReceived = 0;
  }

  public int getStreamId() {
    return mStreamId;
  }

  public SocketChannel getSocketChannel() {
    return mChannel;
  }

  public void setOtherNodeClosed() {
    mOtherNodeClosed.set(true);
  }

  public boolean getOtherNodeClosed() {
    return mOtherNodeClosed.get();
  }

  public void appendWrite(ByteBuffer buffer) {
    synchronized (mBuffers) {
      mBuffers.add(buffer);
    }
  }

  public boolean hasPendingWrites() {
    synchronized (mBuffers) {
      return !mBuffers.isEmpty();
    }
  }

  /**
   * Writes the queued buffers in order. A partial write leaves the rest of the head buffer queued
   * and stops, so byte order is kept across calls. An empty queue writes nothing.
   */
  public void writeNow() throws IOException {
    synchronized (mBuffers) {
      while (!mBuffers.isEmpty()) {
        ByteBuffer buffer = mBuffers.getFirst();
        getSocketChannel().write(buffer);
        if (buffer.hasRemaining()) {
          break;
        }
        // Finished writing the buffer.
        mBuffers.removeFirst();
      }
    }
  }

  public long getLastReceivedSeqNum() {
    return mLastReceivedSeqNum;
  }

  public void setLastReceivedSeqNum(long lastSeqNum) {
    mLastReceivedSeqNum = lastSeqNum;
  }

  public long getLastSentSeqNum() {
    return mLastSentSeqNum;
  }

  public void setLastSentSeqNum(long lastSeqNum) {
    mLastSentSeqNum = lastSeqNum;
  }

  public long getNumBytesSent() {
    return mNumBytesSent;
  }

  public void setNumBytesSent(long num) {
    mNumBytesSent = num;
  }

  public long getNumBytesReceived() {
    return mNumBytesReceived;
  }

  public void setNumBytesReceived(long num) {
    mNumBytesReceived = num;
  }

  // get seqNum to use for the next packet to be sent out this stream
  public long getNextSentSeqNum() {
    // For example, a last-sent value of -1 gives 0, and 4 gives 5.
    return (getLastSentSeqNum() < 0) ? 0 : (getLastSentSeqNum() + 1);
  }

  // get seqNum to use for the next expected packet received from this stream
  public long getNextExpectedReceivedSeqNum() {
    // For example, after packet 2 has been received, 3 is expected. Before anything has arrived, 0
    // is expected.
    return (getLastReceivedSeqNum() < 0) ? 0 : (getLastReceivedSeqNum() + 1);
  }
}
