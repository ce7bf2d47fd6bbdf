/*
 * Runs one connection with a remote clockwork peer over a pair of streams and fans its traffic out
 * to registered MessageTransports. handleConnection first exchanges Connect messages, then starts
 * a two-thread executor: a MultiQueueWriterCallable that writes to the peer and a ClockworkReader
 * that decodes incoming messages and passes every non-heartbeat one to each transport. Transports
 * learn the current peer and writer through onMessageWriterChanged when the connection starts, and
 * again with a null writer when it ends. When either thread finishes, onCallableEnded shuts the
 * executor down, which ends handleConnection's wait. mMessageTransports also serves as the lock
 * guarding setup and mRunning.
 */
package com.google.android.clockwork.node;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.clockwork.node.proto.Connect;
import com.google.android.clockwork.node.proto.Message;
import com.google.android.clockwork.util.Dumpable;
import com.google.android.clockwork.util.IndentingPrintWriter;
import com.google.android.gsf.Gservices;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ClockworkTransport implements Dumpable {

    private static final String TAG = "clockwork";

    /**
     * Must be set through setClockworkNode before handleConnection, because the handshake reads
     * its node id.
     */
    private ClockworkNode mNode;
    private Context mContext;
    /**
     * Volatile because the reader thread and dumpState read it while handleConnection sets and
     * clears it; readers copy it to a local before the null check.
     */
    private volatile MultiQueueWriterCallable mMultiQueueWriter;
    private final ArrayList<MessageTransport> mMessageTransports = new ArrayList<MessageTransport>();

    private Connect mPeerNode;
    // flag : we are running
    private boolean mRunning;

    private ExecutorService mExecutorService;

    public ClockworkTransport(Context context) {
        mContext = context;
    }

    /**
     * Handles a connection with a remote peer.   This performs the connection handshake and then
     * runs the writer and reader for the peer until one of them ends.
     *
     * @param in the InputStream for reading from the peer
     * @param out the OutputStream for writing to the peer
     * @throws InterruptedException if interrupted while waiting for the processing loop to
     *         finish; the reader and writer are stopped first
     */
    public void handleConnection(final InputStream in, final OutputStream out)
            throws InterruptedException {
        // Holding the lock through setup means a reader or writer that ends at once blocks in
        // onCallableEnded until mRunning is true, so its shutdown request is not lost.
        synchronized(mMessageTransports) {
            if (!performConnectionHandshake(in, out)) {
                // something bad happened during connection handshake, so return
                return;
            }

            Log.d(TAG, "connected to node " + mPeerNode.nodeId);

            // Exactly two threads, one for the writer and one for the reader; the StoppableThread
            // factory is needed because ClockworkReader casts its own thread to StoppableThread.
            mExecutorService = Executors.newFixedThreadPool(2,
                    new StoppableThread.StoppableThreadFactory());

            mMultiQueueWriter = new MultiQueueWriterCallable(TAG, "ClockworkTransport", out);
            mExecutorService.submit(new CallableWrapper(mMultiQueueWriter));
            // Transports receive the new writer before the reader is started, so every message the
            // reader delivers finds the writer already in place.
            notifyTransportsOfMultiQueueWriterChange();

            // start the reader
            mExecutorService.submit(new CallableWrapper(new ClockworkReader(in)));
            mRunning = true;
        }

        // block until we are interrupted (or one of the reader/writer threads calls
        // onCallableEnded() which calls shutdownNow() on the executor service)
        Log.d(TAG, "blocking until network processing loop finishes...");
        try {
            // Nothing but onCallableEnded shuts this executor down, so with this effectively
            // unbounded timeout the call returns only after a thread has ended or this thread is
            // interrupted.
            mExecutorService.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
        } finally {
            // an interrupt ends the wait early, so the reader and writer are stopped here too
            onCallableEnded();
            Log.d(TAG, "network processing loop is finished");

            // thread is ending, so make sure the things keeping references to this instance
            // are removed
            mMultiQueueWriter = null;
            // Notifying while mPeerNode is still set tells transports which peer's writer went
            // away; the peer is cleared only afterwards.
            notifyTransportsOfMultiQueueWriterChange();
            mPeerNode = null;
        }
    }

    /**
     * Performs the connection handshake with our peer: sends our connect message and expects
     * the peer to answer with its own.
     *
     * @return true if we can proceed with the connection, false if we cannot
     */
    private boolean performConnectionHandshake(final InputStream in,
            final OutputStream out) {
        boolean result = false;
        final Message handshakeMessage = new Message();
        handshakeMessage.connect = new Connect();
        // Our node id is sent as both the id and the name.
        handshakeMessage.connect.nodeId = mNode.getNodeId();
        handshakeMessage.connect.nodeName = mNode.getNodeId();
        long localAndroidId =
            Gservices.getLong(mContext.getContentResolver(), "android_id", 0L);
        handshakeMessage.connect.nodeAndroidId = localAndroidId;

        try {
            final ClockworkWireProtocol.Buffers readAndWriteBuffer =
                ClockworkWireProtocol.allocateBuffers();
            // One Buffers object serves both directions because the send completes before the read
            // begins; the same Message object is cleared and reused to receive the peer's reply.
            ClockworkWireProtocol.sendMessage(readAndWriteBuffer, out, handshakeMessage);
            handshakeMessage.clear();
            // Blocks until the peer's first framed message arrives; a closed stream or a negative
            // length turns into the IOException handled below.
            ClockworkWireProtocol.readMessage(readAndWriteBuffer, in, handshakeMessage);
        } catch (IOException e) {
            Log.d(TAG, "error while connecting to peer");
            return result;
        }

        // The peer must open with a Connect; any other first message aborts the connection before
        // any threads start.
        if (null == handshakeMessage.connect) {
            Log.d(TAG, "error, peer didn't start with a connect message");
        } else {
            mPeerNode = handshakeMessage.connect;
            final SharedPreferences logPref =
                    mContext.getSharedPreferences("log_pref", Context.MODE_PRIVATE);
            // commit writes synchronously, so the peer's android id is stored before the reader
            // thread starts.
            logPref.edit().putLong("peer_android_id", mPeerNode.nodeAndroidId).commit();
            result = true;
        }
        return result;
    }

    /**
     * Sets the ClockworkNode for this transport
     */
    public void setClockworkNode(ClockworkNode node) {
        mNode = node;
    }

    /**
     * Signals all the MessageTransports that the connected MultiQueueWriter has changed (set or
     * unset)
     */
    private void notifyTransportsOfMultiQueueWriterChange() {
        for (MessageTransport transport : mMessageTransports) {
            transport.onMessageWriterChanged(mPeerNode, mMultiQueueWriter);
        }
    }

    /**
     * Add a MessageTransport as a peer which needs to be connected to our MessageReader and also
     * our multi-queue writer.
     */
    public void addMessageTransport(MessageTransport messageTransport) {
        // A transport added after a connection has started hears of the writer only at the next
        // change, which is when that connection ends.
        mMessageTransports.add(messageTransport);
    }

    /**
     * Called when a reader or writer {@link Callable} ends; shuts down the executor if it is
     * still running.
     */
    void onCallableEnded() {
        Log.d(TAG, "onCallableEnded: running " + mRunning);
        synchronized (mMessageTransports) {
            // The wrappers of both the reader and the writer call this, and so does
            // handleConnection's finally; the flag lets only the first call shut the executor
            // down.
            if (mRunning) {
                mRunning = false;
                Log.d(TAG, "onCallableEnded: shutting down executor");
                // shutdownNow interrupts the thread still running, and once both threads finish,
                // the awaitTermination in handleConnection returns.
                mExecutorService.shutdownNow();
            }
        }
    }

    @Override
    public void dumpState(IndentingPrintWriter ipw, boolean includeSensitive) {
        ipw.increaseIndent();
        // Local copy so the writer cannot become null between the check and the use.
        final MultiQueueWriterCallable multiQueueWriter = mMultiQueueWriter;
        if (null != multiQueueWriter)  {
            multiQueueWriter.dumpState(ipw, includeSensitive);
        } else {
            ipw.println("not connected");
        }
        ipw.decreaseIndent();

    }

    /**
     * The reader thread: loops until stopped, attempting to read and decode Message's from the
     * IO stream.
     */
    private class ClockworkReader implements Callable<Void> {
        private final InputStream mIn;
        private final ClockworkWireProtocol.Buffers mReadBuffers =
            ClockworkWireProtocol.allocateBuffers();

        public ClockworkReader(final InputStream in) {
            mIn = in;
        }

        @Override
        public Void call() throws IOException {
            // tweak thread name
            Thread.currentThread().setName("ClockworkReader");
            // get this thread as a StoppableThread
            final StoppableThread myThread = (StoppableThread) Thread.currentThread();

            // create a stub to hold incoming messages
            final Message incomingMessage = new Message();

            while (!myThread.isStopped()) {
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    Log.v(TAG, "ClockworkReader: reading from peer...");
                }
                // read and decode a message
                incomingMessage.clear();
                // Blocks until a whole frame arrives; a closed stream throws IOException, which
                // leaves the loop and ends the connection through CallableWrapper.
                ClockworkWireProtocol.readMessage(mReadBuffers, mIn, incomingMessage);
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    Log.v(TAG, "ClockworkReader: read message: "
                            + ClockworkWireProtocol.dumpMessage(incomingMessage));
                }

                // skip heartbeats, forward everything else to listeners
                if (null == incomingMessage.heartbeat) {
                    // For every non-heartbeat message the current writer, if any, gets
                    // setHeartbeatRequired before the transports see the message.
                    final MultiQueueWriterCallable multiQueueWriter = mMultiQueueWriter;
                    if (null != multiQueueWriter) {
                        multiQueueWriter.setHeartbeatRequired();
                    }
                    for (final MessageTransport msgTransport : mMessageTransports) {
                        msgTransport.onMessageReceived(incomingMessage);
                    }
                }
            }

            Log.d(TAG, "ClockworkReader: finished");
            return null;
        }
    }

    /**
     * Wraps the reader and the writer so that any exit, normal or by exception, logs the cause and
     * calls onCallableEnded, which also takes the other thread down.
     */
    private class CallableWrapper implements Callable<Void> {
        private final Callable<Void> mCallable;

        CallableWrapper(Callable<Void> callable) {
           mCallable = callable;
        }

        @Override
        public Void call() throws Exception {
            try {
                return mCallable.call();
            } catch (IOException e) {
                Log.e(TAG, "Reader or writer threw an IOException", e);
            } catch (InterruptedException e) {
                Log.e(TAG, "Reader or writer was interrupted", e);
                // Restores the interrupt flag that catching InterruptedException cleared.
                Thread.currentThread().interrupt();
            } catch (Throwable e) {
                Log.e(TAG, "Unexpected exception in reader or writer:", e);
            } finally {
                // shut down all threads on death
                Log.d(TAG, "CallableWrapper ending for thread "
                        + Thread.currentThread().getName());
                onCallableEnded();
            }
            return null;
        }
    }
}
