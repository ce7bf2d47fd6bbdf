/*
 * Starts the whole watch app through WatchApp.App, hands NotificationCollectorService a
 * notification from another package as the system listener would, and waits until the shadow
 * Vibrator is running. It then checks that the vibration uses the notification's own pattern.
 * tearDown destroys the collector and stops the app so each test starts fresh.
 */
package com.google.android.clockwork.home.stream;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.os.Process;
import android.os.Vibrator;
import android.service.notification.StatusBarNotification;

import com.google.android.clockwork.stream.NotificationCollectorService;
import com.google.android.clockwork.testing.WatchApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** Vibration for new stream items, from the app's own start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WatchApp.App.class)
public class StreamVibratorTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private ServiceController<NotificationCollectorService> mCollector;

    @After
    public void tearDown() throws Exception {
        mCollector.destroy();
        WatchApp.stop(mApp, null);
    }

    @Test
    public void newInterruptiveItemVibrates() throws Exception {
        // The system's notification listener hands the stream what other apps post.
        mCollector = Robolectric.buildService(NotificationCollectorService.class).create();
        Notification notification = new Notification.Builder(mApp)
                .setSmallIcon(android.R.drawable.star_on).setContentTitle("Hi")
                .setVibrate(new long[] {0, 100, 50, 100}).build();
        // Posted as package com.example.app with id 1, uid 10001, this process's user and the
        // current time as its post time.
        mCollector.get().onNotificationPosted(new StatusBarNotification("com.example.app",
                "com.example.app", 1, null, 10001, 0, notification, Process.myUserHandle(), null,
                System.currentTimeMillis()));
        Vibrator vibrator = mApp.getSystemService(Vibrator.class);
        // Vibration follows posting asynchronously, so the test idles until the vibrator runs
        // before comparing the pattern {0, 100, 50, 100}.
        WatchApp.idleUntil(() -> shadowOf(vibrator).isVibrating());
        assertArrayEquals(new long[] {0, 100, 50, 100}, shadowOf(vibrator).getPattern());
    }
}
