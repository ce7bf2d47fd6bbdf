/*
 * Accepts incoming RFCOMM connections on a background thread and hands each one's streams to
 * HomeApplication's clockwork transport, one connection at a time. The thread enables the adapter
 * and waits until the state receiver registered in onCreate reports STATE_ON. It then opens a
 * server socket under the name "clockwork" and BT_CLOCKWORK_UUID and loops on accept. The static
 * sBluetoothThread marks the live thread: onDestroy clears it, interrupts the thread and closes
 * its server socket, and the thread checks the field after each blocking step and stops once it no
 * longer matches.
 */
package com.google.android.clockwork.home;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Service that allows incoming connections from Clockwork-enabled phones and connects
 * them to the clockwork transport of {@link HomeApplication}.
 */
public class BluetoothConnectionService extends Service {

    private static final String TAG = "ClockworkHome";

    /**
     * A phone reaches this service only by connecting with this same UUID, since the server socket
     * is registered under it.
     */
    public static final UUID BT_CLOCKWORK_UUID = UUID.fromString(
            "59a80b7d-501c-4bc2-afc6-fb3e13859f2c");
    private static volatile BluetoothThread sBluetoothThread;
    private static volatile boolean sStarted = false;

    public static void start(Context context) {
        sStarted = true;
        context.startService(new Intent(context, BluetoothConnectionService.class));
    }

    @Override
    public IBinder onBind(Intent i) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "BluetoothConnectionService.onStartCommand(): thread=" + sBluetoothThread);
        // Repeated start commands reuse the running thread; a new thread starts only after
        // onDestroy has cleared the field. START_NOT_STICKY means the system does not recreate the
        // service on its own after killing it.
        if (sBluetoothThread == null) {
            sBluetoothThread = new BluetoothThread();
            sBluetoothThread.start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        registerToWatchBluetoothStateChanges();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "BluetoothConnectionService.onDestroy(): thread=" + sBluetoothThread);
        unregisterBluetoothStateChangeWatcher();
        sStarted = false;
        if (sBluetoothThread != null) {
            // The socket is read and the field cleared before interrupting, so when the thread
            // wakes from the interrupt or from the closed socket's IOException, isThreadClosed is
            // already true and it returns instead of retrying. Closing the server socket aborts a
            // pending accept on the thread.
            BluetoothThread thread = sBluetoothThread;
            BluetoothServerSocket socket = thread.mServerSocket;
            sBluetoothThread = null;
            thread.interrupt();
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    // Ignore
                }
            }
        }
    }

    private final Lock mBluetoothOnLock = new ReentrantLock();
    private final Condition mBluetoothStateCondition = mBluetoothOnLock.newCondition();
    private BroadcastReceiver mBluetoothStateReceiver;

    /**
     * This boolean is set to true when Bluetooth is turned ON.
     */
    private boolean mBluetoothIsOn = false;

    private void registerToWatchBluetoothStateChanges() {
        IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);

        mBluetoothStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra counts as STATE_OFF.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.STATE_OFF);
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "received " + BluetoothAdapter.ACTION_STATE_CHANGED
                            + ": state " + state);
                }
                updateBluetoothState(state);
            }
        };

        registerReceiver(mBluetoothStateReceiver, intentFilter);
        final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        // Seeds the current state, since the receiver reports only later changes. Without an
        // adapter there is none; the thread then ends on its own.
        if (btAdapter != null) {
            updateBluetoothState(btAdapter.getState());
        }
    }

    private void updateBluetoothState(int state) {
        mBluetoothOnLock.lock();
        try {
            // Any state other than STATE_ON, including turning on, clears the flag. The signal
            // wakes the single waiting thread so it rechecks.
            mBluetoothIsOn = state == BluetoothAdapter.STATE_ON;
            mBluetoothStateCondition.signal();
        } finally {
            mBluetoothOnLock.unlock();
        }
    }

    private void unregisterBluetoothStateChangeWatcher() {
        unregisterReceiver(mBluetoothStateReceiver);
    }

    private void waitForBluetoothStateToBeOn() throws InterruptedException {
        boolean logged = false;
        mBluetoothOnLock.lock();
        try {
            // The loop rechecks the flag after every wake-up, because signals also arrive for
            // states other than ON. await throws InterruptedException when onDestroy interrupts
            // the thread, which ends the wait.
            while (!mBluetoothIsOn) {
                if (!logged) {
                    logged = true;
                    Log.d(TAG, "waiting for bluetooth to turn on");
                }
                mBluetoothStateCondition.await();
            }
        } finally {
            mBluetoothOnLock.unlock();
        }
    }

    private class BluetoothThread extends Thread {

        public BluetoothThread() {
            super("BluetoothThread");
        }

        /**
         * Written by this thread each time a socket is opened, and read by onDestroy on another
         * thread to close it.
         */
        private BluetoothServerSocket mServerSocket;

        @Override
        public void run() {
            if (Log.isLoggable(TAG, Log.DEBUG) ) {
                Log.d(TAG, "the BluetoothThread has started");
            }

            try {
                final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
                if (btAdapter == null) {
                    Log.e(TAG, "Cannot get default Bluetooth adapter");
                    return;
                }

                HomeApplication.getVoiceLatencySessionBuilder().
                        addEvent(2);

                // A false return ends the thread without listening. A true return only starts
                // enabling, which the polling loop below waits out.
                if (!btAdapter.enable()) {
                    Log.e(TAG, "Unable to start bluetooth");
                    return;
                }

                // Polls once a second until the adapter reports enabled. An interrupt from
                // onDestroy ends the thread.
                while (true) {
                    if (btAdapter.isEnabled()) {
                        break;
                    }
                    try {
                        Log.d(TAG, "waiting one second for bluetooth to be enabled");
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        throw e;
                    }
                }

                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "bluetooth is enabled");
                }

                HomeApplication.getVoiceLatencySessionBuilder().
                        addEvent(3);

                // Each pass opens a fresh server socket, and the finally below closes it however
                // the pass ends. An IOException from opening or accepting leads to another pass
                // after 500 ms, unless the thread has been replaced.
                while (true) {
                    try {
                        waitForBluetoothStateToBeOn();

                        Log.d(TAG, "creating and listening on service name clockwork...");
                        mServerSocket =
                                btAdapter.listenUsingRfcommWithServiceRecord("clockwork", BT_CLOCKWORK_UUID);
                        do {
                            Log.d(TAG, "accepting connection...");
                            // Blocks until a phone connects. Connections are served one after
                            // another, never in parallel, since the next accept comes only after
                            // handleConnection returns.
                            BluetoothSocket acceptedSocket = mServerSocket.accept();
                            // accept() may return a connection after onDestroy replaced this
                            // thread. In that case the thread closes it and stops without handing
                            // the connection on.
                            if (isThreadClosed()) {
                                acceptedSocket.close();
                                return;
                            }
                            Log.d(TAG, "accepted connection. Passing to connection consumer...");
                            try {
                                HomeApplication.getClockworkTransport().handleConnection(
                                        acceptedSocket.getInputStream(),
                                        acceptedSocket.getOutputStream());
                            } finally {
                                // The accepted socket is closed even if handleConnection throws.
                                // An IOException there takes the retry path, and anything else
                                // reaches the Throwable catch and ends the thread.
                                acceptedSocket.close();
                            }
                            HomeApplication.getVoiceLatencySessionBuilder().
                                    addEvent(5);

                            if (isThreadClosed()) {
                                return;
                            }

                            // Once handleConnection returns, the connection is finished and its
                            // socket closed, and the next accept comes after a one-second pause.
                            Log.d(TAG, "connection failed, waiting 1 second before retrying");
                            sleep(1000);
                        } while (!isThreadClosed());
                        // Reached once the do-while sees, after the pause, that the thread has
                        // been replaced.
                        return;
                    } catch (IOException e) {
                        HomeApplication.getVoiceLatencySessionBuilder().
                                addEvent(4);
                        Log.d(TAG, "got IOException", e);
                        // When onDestroy has closed the server socket, accept fails with an
                        // IOException, and this check turns that into a normal stop.
                        if (isThreadClosed()) {
                            return;
                        }
                        // Retry creating the server socket after a short pause.
                        Thread.sleep(500);
                    } finally {
                        // This also runs on each return from inside the try, so a pass that ends
                        // early still closes its server socket.
                        if (mServerSocket != null) {
                            try {
                                mServerSocket.close();
                            } catch (IOException e) {
                                // Ignore
                            }
                        }
                    }
                }
            } catch (InterruptedException e) {
                Log.d(TAG, "connection thread interrupted, shutting down");
                // Restores the interrupt flag that throwing InterruptedException cleared.
                Thread.currentThread().interrupt();
            } catch (Throwable t) {
                Log.e(TAG, "Unexpected exception in BluetoothThread:", t);
            } finally {
                Log.d(TAG, "BluetoothThread is finished");
            }
        }

        private boolean isThreadClosed() {
            // True once onDestroy has nulled the field or a newer thread has replaced it, so a
            // stale thread stops at its next check.
            return sBluetoothThread != Thread.currentThread();
        }
    }
}
