/*
 * Serialises outgoing messages onto one output stream from a single writer thread while any thread
 * may enqueue. write copies a message into one of three priority queues under a shared lock and
 * wakes the writer; call loops taking the head of the lowest-numbered non-empty queue, or a
 * heartbeat when only setHeartbeatRequired asked for one, and sends it outside the lock until its
 * StoppableThread is stopped.
 */
package com.google.android.clockwork.node;

import android.util.Log;

import com.google.android.clockwork.node.proto.Heartbeat;
import com.google.android.clockwork.node.proto.Message;
import com.google.android.clockwork.util.IndentingPrintWriter;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.concurrent.Callable;

/**
 * The writer thread of a link: sends queued messages to the peer, lower priority numbers first.
 * The queues are unbounded, so write() never blocks; DataService calls its listeners, and so
 * write(), while holding its locks.
 */
public class MultiQueueWriterCallable implements MessageWriter, Callable<Void> {

    /** Priorities 0 (sent first) to NUM_QUEUES - 1. */
    private static final int NUM_QUEUES = 3;

    private final String mTag;
    private final String mName;
    private final OutputStream mOut;
    /**
     * Encoding scratch space used only by call, so it needs no lock.
     */
    private final ClockworkWireProtocol.Buffers mWriteBuffers =
            ClockworkWireProtocol.allocateBuffers();

    /** Guards the queues and mHeartbeatRequired. */
    private final Object mLock = new Object();
    /**
     * Indexed by priority; write fails with ArrayIndexOutOfBoundsException for a priority outside
     * 0 to 2.
     */
    private final ArrayDeque<Message>[] mQueues;
    private boolean mHeartbeatRequired;
    private long mMessagesSent;
    private long mHeartbeatsSent;

    @SuppressWarnings("unchecked")
    public MultiQueueWriterCallable(String tag, String name, OutputStream out) {
        mTag = tag;
        mName = name;
        mOut = out;
        mQueues = new ArrayDeque[NUM_QUEUES];
        for (int i = 0; i < NUM_QUEUES; i++) {
            mQueues[i] = new ArrayDeque<>();
        }
    }

    /**
     * Queues a copy of {@code message}, so the caller may change or reuse it afterwards.
     */
    @Override
    public void write(int priority, Message message) throws InterruptedException, IOException {
        // The copy is made by encoding and decoding before the lock is taken, so this encoding
        // work never holds up the writer.
        final Message copy = MessageNano.mergeFrom(new Message(), MessageNano.toByteArray(message));
        synchronized (mLock) {
            mQueues[priority].add(copy);
            mLock.notifyAll();
        }
    }

    /**
     * The peer sent us something: answer with a heartbeat if nothing else goes out first.
     */
    public void setHeartbeatRequired() {
        synchronized (mLock) {
            mHeartbeatRequired = true;
            mLock.notifyAll();
        }
    }

    @Override
    public Void call() throws InterruptedException, IOException {
        Thread.currentThread().setName(mName + "Writer");
        // call must run on a StoppableThread or this cast throws; the stop flag is checked only
        // between frames, so a writer parked in wait leaves through InterruptedException.
        final StoppableThread myThread = (StoppableThread) Thread.currentThread();
        while (!myThread.isStopped()) {
            Message next = null;
            synchronized (mLock) {
                while ((next = pollLocked()) == null && !mHeartbeatRequired) {
                    mLock.wait();
                }
                // Any frame tells the peer we are alive, so a heartbeat is owed only when idle.
                mHeartbeatRequired = false;
                if (next == null) {
                    next = new Message();
                    next.heartbeat = new Heartbeat();
                    mHeartbeatsSent++;
                } else {
                    mMessagesSent++;
                }
            }
            // Sending and flushing happen outside the lock, so producers can keep queueing while
            // the stream blocks.
            ClockworkWireProtocol.sendMessage(mWriteBuffers, mOut, next);
            mOut.flush();
        }
        Log.d(mTag, mName + ": writer finished");
        return null;
    }

    /**
     * Strict priority: queue 1 is served only when queue 0 is empty, so if one message is queued
     * at priority 2 and then one at 0, the priority 0 message goes first.
     */
    private Message pollLocked() {
        for (ArrayDeque<Message> queue : mQueues) {
            if (!queue.isEmpty()) {
                return queue.poll();
            }
        }
        return null;
    }

    public void dumpState(IndentingPrintWriter ipw, boolean verbose) {
        synchronized (mLock) {
            ipw.println(mName + ": sent " + mMessagesSent + " message(s), "
                    + mHeartbeatsSent + " heartbeat(s)");
            ipw.increaseIndent();
            for (int i = 0; i < NUM_QUEUES; i++) {
                ipw.println("queue " + i + ": " + mQueues[i].size() + " pending");
            }
            ipw.decreaseIndent();
        }
    }
}
