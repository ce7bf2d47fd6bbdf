package com.google.android.clockwork.client;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.clockwork.node.IClockworkService;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Helper for binding to the clockwork service. Provides intentionally delayed releases of
 * bindings and synchronous methods.
 */
public class ClockworkServiceBindHelper {
    private static final String TAG = "clockworkservice";

    private static final String ACTION_BIND = "com.google.android.clockwork.BIND";

    private static final String ACTION_BINDER_RELEASE =
            "com.google.android.clockwork.client.action.BINDER_RELEASE";

    /** Delay between the time we believe we no longer need Clockwork and the time we
     * actually unbind. */
    private static final long RELEASE_DELAY_MS = TimeUnit.SECONDS.toMillis(60);

    /** ServiceConnection implementation: Must create a new one each time, to flush out stale
     * connections. */
    private ServiceConnectionImpl mServiceConnection;

    /** Count of callers that are interested in keeping the service alive. */
    private int mNumRefs;

    /** Object for synchronizing connect / disconnect. */
    private final Object mServiceConnectionLock = new Object();

    /** The context to use for binding to Clockwork. */
    private final Context mContext;

    /**
     * One receiver per helper. A stray broadcast is harmless because releaseImmediately checks the
     * count first.
     */
    public ClockworkServiceBindHelper(Context context) {
        mContext = context;

        // When the delayed release alarm fires, release the binder immediately unless it
        // has been reacquired in the meantime.
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                releaseImmediately();
            }
        }, new IntentFilter(ACTION_BINDER_RELEASE));
    }

    /**
     * Ensures the service is bound and returns the current binder for talking to the service.
     */
    public IClockworkService acquireClockworkService() throws InterruptedException,
            ClockworkException {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "acquireClockworkService:nNumRefs=" + mNumRefs);
        }
        ServiceConnectionImpl serviceConnection;
        synchronized (mServiceConnectionLock) {
            // Counted before binding so a concurrent release cannot reach zero and schedule an
            // unbind in between.
            mNumRefs += 1;
            serviceConnection = mServiceConnection;
            // Only the first acquirer after an unbind actually binds, and the rest reuse the
            // connection.
            if (serviceConnection == null) {
                serviceConnection = new ServiceConnectionImpl();
                Intent intent =
                        new Intent(ACTION_BIND).setComponent(ClockworkClientImpl
                                .CLOCKWORK_COMPONENT);
                boolean bound = mContext.bindService(intent, serviceConnection,
                        Context.BIND_AUTO_CREATE | Context.BIND_WAIVE_PRIORITY);
                if (!bound) {
                    // The count stays incremented. Callers release in finally to balance it.
                    throw new ClockworkException("Clockwork is not installed?");
                }
                mServiceConnection = serviceConnection;
            }
        }
        // Waits outside the lock, so other threads can acquire and release meanwhile. There is no
        // timeout, and connection callbacks arrive on the main thread, so calling this from the
        // main thread never returns.
        return serviceConnection.getClockworkService();
    }

    /**
     * Mark that the clockwork service is no longer needed so it can be unbound.
     */
    public void releaseClockworkService() {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "releaseClockworkService:nNumRefs=" + mNumRefs);
        }
        synchronized (mServiceConnectionLock) {
            // Extra releases leave the count at zero instead of going negative.
            if (mNumRefs != 0) {
                mNumRefs -= 1;
                if (mNumRefs == 0) {
                    // The unbind is deferred so bursts of calls reuse one binding.
                    scheduleDelayReleaseAlarm();
                }
            }
        }
    }

    /**
     * Schedules an alarm that releases this binding after RELEASE_DELAY_MS.
     */
    private void scheduleDelayReleaseAlarm() {
        // The same request code and intent give back the same PendingIntent, so each set replaces
        // the earlier alarm. For example, a release at 0s and another at 30s unbind near 90s, not
        // 60s.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                mContext, 0, new Intent(ACTION_BINDER_RELEASE),
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // Elapsed time includes sleep, and the alarm wakes the device.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + RELEASE_DELAY_MS, pendingIntent);
    }

    /**
     * Unbinds immediately if this binder may be released, i.e. mNumRefs is 0.
     */
    void releaseImmediately() {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "releaseImmediately");
        }
        synchronized (mServiceConnectionLock) {
            // A nonzero count means the service was reacquired after the alarm was set, so the
            // binding stays.
            if (mServiceConnection != null && mNumRefs == 0) {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Releasing connection");
                }
                mContext.unbindService(mServiceConnection);
                // Cleared so the next acquire builds a fresh connection with a new latch.
                mServiceConnection = null;
            }
        }
    }

    /**
     * ServiceConnection implementation: Uses a synchronization class for clients to block on
     * obtaining the binder.
     */
    class ServiceConnectionImpl implements ServiceConnection {
        // Communicating edge between the sync object and the actual service connection.
        private volatile IClockworkService mClockworkService;

        /**
         * Opened once by the first connection. Later waits return immediately with the last binder
         * set.
         */
        private final CountDownLatch mConnectedLatch = new CountDownLatch(1);

        ServiceConnectionImpl() {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onServiceConnected: " + name);
            }
            // Written before the latch opens, so waiters see the binder.
            mClockworkService = IClockworkService.Stub.asInterface(service);
            mConnectedLatch.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onServiceDisconnected: " + name);
            }
        }

        public IClockworkService getClockworkService() throws InterruptedException {
            mConnectedLatch.await();
            return mClockworkService;
        }
    }
}
