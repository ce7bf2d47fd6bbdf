package com.google.android.clockwork.home.mr1compat;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.clockwork.client.Clockwork;
import com.google.android.clockwork.client.ClockworkClient;
import com.google.android.clockwork.client.ClockworkException;
import com.google.android.clockwork.data.RpcUtil;
import com.google.android.clockwork.experiments.ExperimentManager;
import com.google.android.clockwork.gestures.FlipTiltDetector;
import com.google.android.clockwork.gestures.TiltDetector;
import com.google.android.clockwork.gestures.TiltListener;
import com.google.android.clockwork.home.HomeActivity;
import com.google.android.clockwork.home.R;
import com.google.android.clockwork.node.ClockworkHostUtil;
import com.google.android.clockwork.node.logging.ClockworkLogger;
import com.google.common.logging.Cw;

/**
 * Foreground service that turns the backlight on for a few seconds when a tilt of the wrist is
 * detected, either by the tilt sensor or by the accelerometer based tilt detector.
 * <p>
 * When the experiment for storing accelerometer data is on, the service uses the accelerometer
 * and sends the collected events to the other node after the first user touch that follows a
 * tilt.
 */
public class TiltDetectorService extends Service implements SensorEventListener,
        ExperimentManager.ExperimentListener, TiltListener {
    private static final String TAG = "TiltDetectorService";

    private BroadcastReceiver mFirstTouchReceiver;
    private BroadcastReceiver mScreenOnReceiver;

    /** The wake lock we hold when the backlight is forced on. */
    private PowerManager.WakeLock mBrightWakeLock;
    /** Dim screen wake lock; released when the tilt sensor is used. */
    private PowerManager.WakeLock mDimWakeLock;

    /**
     * Our tilt detector is based on low-pass filtered accelerometer data providing the
     * gravity vector (stripped of the wobble induced by hand movement).
     */
    private final TiltDetector mTiltDetector = new FlipTiltDetector(
            -8.0F,
            -2.0F,
            5, 20);

    /**
     * 0 if the detector should use the tilt sensor, 1 if it should use the accelerometer data
     * fed into the tilt detector.
     */
    private int mTiltDetectorMode = 0;

    /** True if a tilt was detected since the last first touch. */
    private boolean mGotTilt = false;

    /**
     * Message 0 turns the backlight off again; onTilted posts it 5 s after each tilt.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (mBrightWakeLock.isHeld()) {
                        mBrightWakeLock.release();
                    }
                    break;
            }
        }
    };

    @Override public void onCreate() {
        Intent notificationIntent = new Intent(this, HomeActivity.class);
        PendingIntent pi = PendingIntent
                .getActivity(this, 0, notificationIntent, 0);

        Notification notification = new Notification(getApplicationInfo().icon,
                getText(R.string.tilt_detector_service_notification), System.currentTimeMillis());
        notification.setLatestEventInfo(this,
                getText(R.string.tilt_detector_service_notification), "", pi);

        notification.priority = Notification.PRIORITY_LOW;

        // The foreground notification id must be non-zero.
        startForeground(0x1111, notification);

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);

        mBrightWakeLock =
            powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "ClockworkHome.Bright");
        // Not reference counted, so repeated tilts that each call acquire() are all undone by the
        // single release in the handler.
        mBrightWakeLock.setReferenceCounted(false);

        mDimWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
                "ClockworkHome.Dim");
        // Not reference counted, so one release() drops the lock however often it was acquired.
        mDimWakeLock.setReferenceCounted(false);

        // Must run after both wake locks exist, because mode 0 checks mDimWakeLock.
        setUpTiltDetector();
        ExperimentManager.addExperimentListener(this);
        // Takes up an experiment that was already on before this service started.
        onExperimentsChanged();

        mFirstTouchReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Fired on the first user touch; only acts after a tilt in accelerometer mode.
                maybeSendTiltData(intent);
            }
        };
        registerReceiver(mFirstTouchReceiver,
                new IntentFilter("com.google.android.clockwork.FIRST_TOUCH"));

        mScreenOnReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Cw.CwEvent evt = new Cw.CwEvent();
                evt.systemLog = new Cw.CwSystemLog();
                evt.systemLog.screenStatus = 6;
                ClockworkLogger.getInstance().logEvent(evt);
            }
        };
        registerReceiver(mScreenOnReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
    }

    @Override public void onDestroy() {
        // Drop the pending turn-off message so the handler does not touch the lock after the
        // service is gone.
        mHandler.removeMessages(0);
        ExperimentManager.removeExperimentListener(this);
        // Stops the sensor that setUpTiltDetector registered.
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(this);

        if (mBrightWakeLock.isHeld()) {
            mBrightWakeLock.release();
        }

        mDimWakeLock.release();

        unregisterReceiver(mFirstTouchReceiver);
        unregisterReceiver(mScreenOnReceiver);
    }

    @Override public IBinder onBind(Intent intent) {
        return null;
    }

    public void onSensorChanged(SensorEvent event) {
        // 65536 is the tilt sensor type.
        if (event.sensor.getType() == 65536) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "got tilt event on sensor " + event.sensor);
            }
            onTilted();
        } else {
            // Any other sensor is taken as the accelerometer and fed to the detector, which calls
            // onTilted itself when it sees a flip.
            mTiltDetector.updateSensor(event.values[0], event.values[1], event.values[2]);
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Reached from both the tilt sensor and the accelerometer detector. Each tilt restarts the 5 s
     * window, so the screen stays bright until 5 s after the latest tilt.
     */
    @Override
    public void onTilted() {
        mBrightWakeLock.acquire();

        // Reset the turn-off timer.

        mHandler.removeMessages(0);

        // Stay bright for 5 more seconds.
        mHandler.sendEmptyMessageDelayed(0, 5000);

        // Arms maybeSendTiltData for the next first-touch broadcast.
        mGotTilt = true;

        Cw.CwEvent evt = new Cw.CwEvent();
        evt.streamletLog = new Cw.CwStreamletLog();
        evt.streamletLog.handGesture = 1;
        ClockworkLogger.getInstance().logEvent(evt);
    }

    /**
     * Packages the queued accelerometer events and sends them in an RPC message
     * to the other node for storage.
     */
    public void sendTiltData() {
        Bundle rpcBundle = new Bundle();
        ClockworkHostUtil.setRpcFeatureTag(rpcBundle, "accelerometerdata");
        rpcBundle.putString("command", "store_tilt_data");
        // Copies the queued events into a fixed-size array so they can go into the Bundle. Sensor
        // events keep adding to the queue on the main thread, so it is copied under its lock.
        Bundle[] events;
        synchronized (mTiltDetector.getEventsQueue()) {
            events = new Bundle[mTiltDetector.getEventsQueue().size()];
            mTiltDetector.getEventsQueue().toArray(events);
        }
        rpcBundle.putParcelableArray("accelerometer_data", events);

        ClockworkClient clockworkClient = Clockwork.getInstance().getClient(this);

        // Failures are only logged. The data is not retried, and mGotTilt has already been cleared
        // by the caller.
        try {
            clockworkClient.getRpcManager().sendRpc(
                    "othernode", RpcUtil.toData(rpcBundle));

        } catch (RemoteException e) {
            Log.w(TAG, "Failed to send an RPC message " + e);
        } catch (ClockworkException e) {
            Log.w(TAG, "Failed to send an RPC message " + e);
        }
    }

    private void setUpTiltDetector() {
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        // Drop any earlier registration first, so a mode switch never leaves both sensors feeding
        // this listener.
        sensorManager.unregisterListener(this);

        if (mTiltDetectorMode == 0) {
            if (mDimWakeLock.isHeld()) {
                mDimWakeLock.release();
            }

            sensorManager.registerListener(this,
                    sensorManager.getDefaultSensor(65536),
                    SensorManager.SENSOR_DELAY_NORMAL);
        } else if (mTiltDetectorMode == 1) {
            // The fastest rate gives the low-pass filter in the detector enough samples to work
            // with.
            sensorManager.registerListener(this,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_FASTEST);

            // Get tilt callbacks from the accelerometer based detector.
            mTiltDetector.setTiltListener(this);
        }
    }

    /**
     * Mode 1 only while the accelerometer-storage experiment is on. Sensors are re-registered only
     * when the mode actually changes.
     */
    @Override public void onExperimentsChanged() {
        int mode = 0;

        if (ExperimentManager.shouldStoreAccelerometerData()) {
            mode = 1;
        }

        if (mode != mTiltDetectorMode) {
            mTiltDetectorMode = mode;
            setUpTiltDetector();
        }
    }

    private void maybeSendTiltData(Intent intent) {
        // This is the broadcasted 'the first user touch happened' action.
        if (mTiltDetectorMode == 1 && mGotTilt) {
            // Cleared before the background send, so a second touch before the next tilt sends
            // nothing.
            mGotTilt = false;

            // Send off the main thread.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void ... params) {
                    sendTiltData();
                    return null;
                }
            }.execute();
        }
    }
}
