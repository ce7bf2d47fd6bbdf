/*
 * Drives the timer through SetTimerActivity and TimerNotificationService against a booted
 * WatchNode. pickMinutes clicks a list entry and waits until the stored "timer" item appears. The
 * tests then inspect the countdown notification with id -2, the alarm whose intent action is
 * ACTION_SHOW, and what the service does for the show, delete and restart actions. The item is
 * read on a background thread while the main looper is idled, and WatchNode.reset in tearDown
 * clears state between tests.
 */
package com.google.android.clockwork.home.timer;

import static com.google.android.clockwork.testing.WatchApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.google.android.clockwork.client.Clockwork;
import com.google.android.clockwork.client.DataManager;
import com.google.android.clockwork.data.BundleDataItem;
import com.google.android.clockwork.data.DataItem;
import com.google.android.clockwork.home.R;
import com.google.android.clockwork.testing.WatchNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/** The timer: picking a length, the countdown, and the alarm's three actions. */
@RunWith(RobolectricTestRunner.class)
public class TimerTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private DataManager mDataManager;
    private ShadowNotificationManager mNotifications;
    private ShadowAlarmManager mAlarms;

    @Before
    public void setUp() {
        // The node must be booted before the client's DataManager is fetched from it.
        WatchNode.boot(mApp);
        mDataManager = Clockwork.getInstance().getClient(mApp).getDataManager();
        mNotifications = shadowOf((NotificationManager)
                mApp.getSystemService(Context.NOTIFICATION_SERVICE));
        mAlarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
    }

    @After
    public void tearDown() {
        WatchNode.reset();
    }

    /** The stored "timer" item's data, or null; read off the main thread as the client needs. */
    private Bundle timerItem() throws Exception {
        // getDataItem runs on its own thread while idleUntil keeps the main looper running;
        // task.get then returns at once, and an exception from the call comes back wrapped in an
        // ExecutionException.
        FutureTask<DataItem> task = new FutureTask<>(new Callable<DataItem>() {
            @Override public DataItem call() throws Exception {
                return mDataManager.getDataItem("timer");
            }
        });
        new Thread(task).start();
        idleUntil(task::isDone);
        DataItem item = task.get();
        return item == null ? null : BundleDataItem.fromDataItem(item).getData();
    }

    /** Picks the list entry for {@code minutes} and waits for the stored item. */
    private void pickMinutes(int minutes) throws Exception {
        SetTimerActivity activity = Robolectric.setupActivity(SetTimerActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        // List positions are zero-based, so 5 minutes clicks position 4 with id 4; entry 0 is 1
        // minute.
        list.performItemClick(null, minutes - 1, minutes - 1);
        // Picking a length finishes the activity at once; the stored item follows asynchronously.
        assertTrue(activity.isFinishing());
        awaitTimerItem(true);
    }

    private void awaitTimerItem(boolean present) throws InterruptedException {
        idleUntil(() -> {
            try {
                // Converts checked exceptions to AssertionError because the condition lambda
                // cannot throw them.
                return (timerItem() != null) == present;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** The alarm that shows the done notification (the client schedules one of its own). */
    private ShadowAlarmManager.ScheduledAlarm timerAlarm() {
        // Alarms without a PendingIntent are skipped; the first whose saved intent's action is
        // ACTION_SHOW is returned, and null if none remains.
        for (ShadowAlarmManager.ScheduledAlarm alarm : mAlarms.getScheduledAlarms()) {
            if (alarm.operation != null && "com.google.android.clockwork.home.timer.ACTION_SHOW"
                    .equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    private void handle(String action) {
        TimerNotificationService service =
                Robolectric.buildService(TimerNotificationService.class).create().get();
        // Calls onHandleIntent directly on the test thread, so the notification changes are
        // visible on return; the action is the timer package prefix plus the given name.
        service.onHandleIntent(new Intent("com.google.android.clockwork.home.timer." + action));
    }

    @Test
    public void pickingFiveMinutesStartsTheTimerAndReopeningSaysTimeLeft() throws Exception {
        long before = System.currentTimeMillis();
        pickMinutes(5);
        long after = System.currentTimeMillis();

        // 5 minutes is 5 × 60 × 1000 = 300000 ms.
        assertEquals(300000, timerItem().getLong("timer_original_time"));
        Notification countdown = mNotifications.getNotification(-2);
        assertEquals("Timer", countdown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("5:00", countdown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(2, countdown.actions.length);
        ShadowAlarmManager.ScheduledAlarm alarm = timerAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The click time is only known to lie between before and after, so the trigger is checked
        // against both bounds plus 300000 ms.
        assertTrue(alarm.getTriggerAtMs() >= before + 300000
                && alarm.getTriggerAtMs() <= after + 300000);

        // After 75 s of a 300 s timer, 225 s remain, which is 3:45; reopening the picker while the
        // timer runs shows that as a toast, which the test waits for.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(75));
        Robolectric.setupActivity(SetTimerActivity.class);
        idleUntil(() -> "Time left: 3:45".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void alarmShowsDoneAndDropsTheItem() throws Exception {
        pickMinutes(1);
        handle("ACTION_SHOW");
        // Showing the alarm removes the countdown, posts the done notification under id -3 and
        // drops the stored item.
        assertNull(mNotifications.getNotification(-2));
        assertEquals("Time's up", mNotifications.getNotification(-3).extras
                .getCharSequence(Notification.EXTRA_TITLE).toString());
        awaitTimerItem(false);
    }

    @Test
    public void deleteCancelsAlarmAndCountdown() throws Exception {
        pickMinutes(1);
        handle("ACTION_DELETE");
        // Deleting cancels the ACTION_SHOW alarm as well as the countdown and the item.
        assertNull(timerAlarm());
        assertNull(mNotifications.getNotification(-2));
        awaitTimerItem(false);
    }

    @Test
    public void restartOpensThePickerAgain() throws Exception {
        pickMinutes(1);
        handle("ACTION_RESTART");
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(SetTimerActivity.class.getName(), started.getComponent().getClassName());
        // The picker is started from a service rather than an activity, which Android only allows
        // with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
