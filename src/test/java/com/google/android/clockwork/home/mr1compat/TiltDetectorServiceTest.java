package com.google.android.clockwork.home.mr1compat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;

import com.google.android.clockwork.data.BundleDataItem;
import com.google.android.clockwork.experiments.ExperimentManager;
import com.google.android.clockwork.phone.PhoneStandIn;
import com.google.android.clockwork.testing.WatchApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The tilt experiment, from the app's own start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WatchApp.App.class)
public class TiltDetectorServiceTest {
    /**
     * Robolectric's application for the run, which the Config annotation makes an instance of
     * WatchApp.App.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    private PhoneStandIn mPhone;
    /**
     * Set only once a test builds the service; tearDown skips destroy while it is null, which is
     * why the second test nulls it after destroying the service itself.
     */
    private ServiceController<TiltDetectorService> mService;

    @After
    public void tearDown() throws Exception {
        if (mService != null) {
            mService.destroy();
        }
        // Called with whatever mPhone holds, which is still null if the test ended before linking
        // the phone.
        WatchApp.stop(mApp, mPhone);
    }

    @Test
    public void experimentSwitchesToAccelerometerAndTiltDataGoesToPhoneAfterFirstTouch()
            throws Exception {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        ShadowSensorManager sensors = shadowOf(
                (SensorManager) mApp.getSystemService(Context.SENSOR_SERVICE));
        // Registered before the service exists, so the accelerometer is already there whenever the
        // service looks for one.
        sensors.addSensor(accelerometer);
        // Android creates the service that HomeApplication started.
        Intent start;
        // Skips other services the application started until the tilt service's intent turns up;
        // if the queue runs dry, getNextStartedService gives null and the loop ends in a
        // NullPointerException, failing the test.
        do {
            start = shadowOf(mApp).getNextStartedService();
        } while (!TiltDetectorService.class.getName().equals(start.getComponent().getClassName()));
        // Builds the service from the very intent the app sent, so it is created the way the app
        // started it.
        mService = Robolectric.buildService(TiltDetectorService.class, start).create();
        TiltDetectorService service = mService.get();
        mPhone = WatchApp.linkPhone(mApp);
        // Before any experiment arrives, the service has no accelerometer listener.
        assertFalse(sensors.hasListener(service, accelerometer));

        BundleDataItem experiments = BundleDataItem.createWithName("experiments")
                .addTag("feature:experiment_manager");
        experiments.getData().putStringArray("experiments", new String[] {"000001", "000002"});
        mPhone.putBundleItem(mApp.getPackageName(), experiments);
        // Both experiment ids travel in one string array under the experiments key; the wait ends
        // only when the service reacts by registering for accelerometer events.
        WatchApp.idleUntil(() -> sensors.hasListener(service, accelerometer));

        // A flip: wrist down (low dwell), up past the high threshold, and held up.
        for (float y : new float[] {-9, -9, -9, -9, -9, -5}) {
            // Each reading is the vector (0, y, 0): five at -9 followed by one at -5, six events
            // in all before the rise.
            sensors.sendSensorEventToListeners(event(accelerometer, y));
        }
        // Read by reflection from the private field mBrightWakeLock, so renaming that field breaks
        // this test.
        PowerManager.WakeLock bright = ReflectionHelpers.getField(service, "mBrightWakeLock");
        // Asserting before each send proves the lock is still free after 20 readings at 5; only
        // the 21st reading takes it.
        for (int i = 0; i < 21; i++) {
            assertFalse(bright.isHeld());
            sensors.sendSensorEventToListeners(event(accelerometer, 5));
        }
        assertTrue(bright.isHeld());

        // The first-touch broadcast is what makes the watch ship its buffered readings to the
        // phone.
        mApp.sendBroadcast(new Intent("com.google.android.clockwork.FIRST_TOUCH"));
        Bundle rpc = WatchApp.blocking(() -> mPhone.awaitRpc(WatchApp.TIMEOUT));
        assertEquals("accelerometerdata", rpc.getString("rpc_feature"));
        assertEquals("store_tilt_data", rpc.getString("command"));
        android.os.Parcelable[] data = rpc.getParcelableArray("accelerometer_data");
        // 27 entries is 6 down readings plus 21 held up, so every event since registration was
        // kept; the last, at index 26, is (0, 5, 0).
        assertEquals(27, data.length);
        assertArrayEquals(new float[] {0, 5, 0},
                ((Bundle) data[26]).getFloatArray("accelerometer_dimensions"), 0);
    }

    @Test
    public void experimentOnAtStartUsesAccelerometerUntilDestroyAndEachFlipNeedsTheLowDwell()
            throws Exception {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        ShadowSensorManager sensors = shadowOf(
                (SensorManager) mApp.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(accelerometer);
        mPhone = WatchApp.linkPhone(mApp);
        BundleDataItem experiments = BundleDataItem.createWithName("experiments")
                .addTag("feature:experiment_manager");
        experiments.getData().putStringArray("experiments", new String[] {"000002"});
        mPhone.putBundleItem(mApp.getPackageName(), experiments);
        // Waits until the experiment manager sees the id, so the service finds the experiment
        // already on when it is created.
        WatchApp.idleUntil(ExperimentManager::shouldStoreAccelerometerData);

        mService = Robolectric.buildService(TiltDetectorService.class,
                new Intent(mApp, TiltDetectorService.class)).create();
        TiltDetectorService service = mService.get();
        // With the experiment on at create, the listener is registered at once without any idling.
        assertTrue(sensors.hasListener(service, accelerometer));

        // A flip turns the backlight on for 5 s.
        PowerManager.WakeLock bright = ReflectionHelpers.getField(service, "mBrightWakeLock");
        flip(sensors, accelerometer, -9, -9, -9, -9, -9, -5);
        assertTrue(bright.isHeld());
        // Advancing the main looper's clock by 5 s runs the delayed release of the wake lock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(bright.isHeld());
        // The wrist is down for too short a time before the next flip.
        flip(sensors, accelerometer, -9, -9, -5);
        assertFalse(bright.isHeld());

        // Destroyed here rather than in tearDown so the listener check can follow; nulling the
        // field keeps tearDown from destroying the service a second time.
        mService.destroy();
        mService = null;
        assertFalse(sensors.hasListener(service, accelerometer));
    }

    /** The given readings, then the wrist up past the high threshold and held up. */
    private static void flip(ShadowSensorManager sensors, Sensor accelerometer, float... down) {
        // Sends the given down readings in order; the caller picks how long the wrist stays down.
        for (float y : down) {
            sensors.sendSensorEventToListeners(event(accelerometer, y));
        }
        // 21 readings at 5, the count the first test shows is needed before the lock is taken.
        for (int i = 0; i < 21; i++) {
            sensors.sendSensorEventToListeners(event(accelerometer, 5));
        }
    }

    private static SensorEvent event(Sensor sensor, float y) {
        // Only the y axis varies; x and z are always 0.
        return SensorEventBuilder.newBuilder(sensor, new float[] {0, y, 0}).build();
    }
}
