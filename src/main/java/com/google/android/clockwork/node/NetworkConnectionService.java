/*
 * Runs one background thread that keeps a single TCP link to the peer alive. start reads the
 * address, creates the thread and records it in a static field; run binds or connects, passes each
 * socket's streams to the transport, and after a failure or a dropped link waits a second and
 * tries again. stop sets the closed flag and closes the sockets from the caller's thread, which
 * ends any blocking accept, connect or read, then joins the thread.
 */
package com.google.android.clockwork.node;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Links the node to its peer over TCP instead of Bluetooth: as server it accepts, as client it
 * connects, and each socket is handed to {@link ClockworkTransport#handleConnection}. When the
 * link drops it goes back to accepting or reconnecting. The address comes from the system
 * properties {@code clockwork.tcp.host} (default this machine, 127.0.0.1) and
 * {@code clockwork.tcp.port} (default {@link #DEFAULT_PORT}).
 */
public class NetworkConnectionService {
    private static final String TAG = "NetworkConnectionService";

    public static final String HOST_PROPERTY = "clockwork.tcp.host";
    public static final String PORT_PROPERTY = "clockwork.tcp.port";
    public static final int DEFAULT_PORT = 5601;

    private static final long RETRY_DELAY_MS = 1000;
    private static final long STOP_TIMEOUT_MS = 5000;

    /**
     * At most one thread per process; read and written only inside the class-synchronized start
     * and stop.
     */
    private static ConnectionThread sThread;

    /**
     * Starts linking in the background; a second call while running does nothing.
     *
     * @param statusHelper told of link state changes, or null
     */
    public static synchronized void start(Context context, boolean beServer,
            ClockworkTransport transport, ConnectionStatusHelper statusHelper) {
        if (sThread != null) {
            return;
        }
        final String host = System.getProperty(HOST_PROPERTY, "127.0.0.1");
        // Integer.getInteger falls back to the default when the property is unset or not a number,
        // so clockwork.tcp.port=6000 gives 6000 and an unparsable value gives 5601.
        final int port = Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT);
        sThread = new ConnectionThread(beServer, host, port, transport, statusHelper);
        sThread.start();
    }

    /** Drops the link and waits (a few seconds at most) for the background thread to end. */
    public static synchronized void stop() throws InterruptedException {
        if (sThread != null) {
            sThread.close();
            sThread.join(STOP_TIMEOUT_MS);
            sThread = null;
        }
    }

    private static class ConnectionThread extends Thread {
        private final boolean mBeServer;
        private final String mHost;
        private final int mPort;
        private final ClockworkTransport mTransport;
        private final ConnectionStatusHelper mStatusHelper;

        /**
         * Lets close cut short the pause between attempts instead of waiting out RETRY_DELAY_MS.
         */
        private final Object mRetryLock = new Object();
        /**
         * Volatile because close runs on the caller's thread while run reads these fields on this
         * one.
         */
        private volatile boolean mClosed;
        private volatile ServerSocket mServerSocket;
        private volatile Socket mSocket;

        ConnectionThread(boolean beServer, String host, int port, ClockworkTransport transport,
                ConnectionStatusHelper statusHelper) {
            super("NetworkConnectionService");
            mBeServer = beServer;
            mHost = host;
            mPort = port;
            mTransport = transport;
            mStatusHelper = statusHelper;
        }

        @Override
        public void run() {
            Log.d(TAG, (mBeServer ? "serving on " : "connecting to ") + mHost + ":" + mPort);
            try {
                while (!mClosed) {
                    try {
                        if (mBeServer) {
                            if (mServerSocket == null) {
                                ServerSocket serverSocket = new ServerSocket();
                                // Address reuse lets the port be bound again right after an
                                // earlier server socket on it was closed, while its old
                                // connections still linger.
                                serverSocket.setReuseAddress(true);
                                serverSocket.bind(new InetSocketAddress(
                                        InetAddress.getByName(mHost), mPort));
                                mServerSocket = serverSocket;
                                // close may have run before mServerSocket was set and so missed
                                // this socket; leaving here lets the finally block close it.
                                if (mClosed) {
                                    break;
                                }
                            }
                            updateStatus(ConnectionStatusHelper.ConnectionStatus.CONNECTING,
                                    "waiting for peer");
                            // The server socket stays open across links, so after a dropped link
                            // the loop comes back here to accept the next peer.
                            mSocket = mServerSocket.accept();
                        } else {
                            updateStatus(ConnectionStatusHelper.ConnectionStatus.CONNECTING,
                                    "connecting to peer");
                            Socket socket = new Socket();
                            // Published before connect so close can abort the attempt; the check
                            // that follows covers a close that came just before.
                            mSocket = socket;
                            if (mClosed) {
                                break;
                            }
                            socket.connect(new InetSocketAddress(mHost, mPort));
                        }
                        handle(mSocket);
                    } catch (IOException e) {
                        Log.d(TAG, "link failed: " + e);
                        // Dropping the server socket makes the next round bind afresh; a client
                        // simply builds a new socket.
                        closeQuietly(mServerSocket);
                        mServerSocket = null;
                    }
                    // The one-second pause follows every round, a failed attempt and an ended link
                    // alike, and is skipped once closed.
                    synchronized (mRetryLock) {
                        if (!mClosed) {
                            mRetryLock.wait(RETRY_DELAY_MS);
                        }
                    }
                }
            } catch (InterruptedException e) {
                Log.d(TAG, "interrupted, shutting down");
            } finally {
                closeQuietly(mServerSocket);
                Log.d(TAG, "finished");
            }
        }

        private void handle(Socket socket) throws IOException, InterruptedException {
            try {
                // Disables Nagle batching so small frames leave at once.
                socket.setTcpNoDelay(true);
                updateStatus(ConnectionStatusHelper.ConnectionStatus.CONNECTED,
                        "linked to " + socket.getRemoteSocketAddress());
                mTransport.handleConnection(socket.getInputStream(), socket.getOutputStream());
            } finally {
                // Whether handleConnection returns or throws, the socket is closed and
                // DISCONNECTED reported before the loop retries.
                closeQuietly(socket);
                mSocket = null;
                updateStatus(ConnectionStatusHelper.ConnectionStatus.DISCONNECTED, "link dropped");
            }
        }

        private void updateStatus(ConnectionStatusHelper.ConnectionStatus status, String message) {
            if (mStatusHelper != null) {
                mStatusHelper.updateStatus(status, message);
            } else {
                Log.d(TAG, message);
            }
        }

        /**
         * Closing the sockets ends a blocked accept or read, so the loop can see mClosed. The
         * thread is not interrupted: a link being torn down still tells the transports.
         */
        void close() {
            // The flag is set before the sockets are closed, so the exception the closing causes
            // in run is followed by a loop test that ends it.
            mClosed = true;
            closeQuietly(mServerSocket);
            closeQuietly(mSocket);
            synchronized (mRetryLock) {
                mRetryLock.notifyAll();
            }
        }

        /**
         * Null is allowed and close errors are ignored, since a socket may already have been
         * closed by the other thread.
         */
        private static void closeQuietly(java.io.Closeable closeable) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    // Ignore
                }
            }
        }
    }
}
