/*
 * Runs the timer's follow-up actions, each arriving as an intent from SetTimerActivity's
 * notification, its alarm, or the done notification posted here. onHandleIntent maps ACTION_SHOW
 * to the finish notification, ACTION_DELETE to full cancellation and ACTION_RESTART to reopening
 * the picker, and throws on any other action. All three paths drop the stored "timer" data item;
 * the show and delete paths also remove the -2 countdown notification.
 */
package com.google.android.clockwork.home.timer;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.preview.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.NotificationCompat;

import com.google.android.clockwork.client.Clockwork;

/**
 * Defines a simple intent service to handle timer events and send out notifications
 * related to the timer
 */
public class TimerNotificationService extends IntentService {

  public TimerNotificationService() {
    super("TimerNotificationSvc");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    // As an IntentService, this runs on a worker thread and handles one intent at a time.
    String action = intent.getAction();
    if ("com.google.android.clockwork.home.timer.ACTION_SHOW".equals(action)) {
      showTimerDoneNotification();
    } else if ("com.google.android.clockwork.home.timer.ACTION_DELETE".equals(action)) {
      deleteTimer();
    } else if ("com.google.android.clockwork.home.timer.ACTION_RESTART".equals(action)) {
      restartAlarm();
    } else {
      // Any action outside the three constants ends here.
      throw new IllegalStateException("Undefined constant used.");
    }
  }

  /**
   * Restart the activity that allows the user to set the timer
   */
  private void restartAlarm() {
    deleteTimerDataItem();
    Intent dialogIntent = new Intent(this, SetTimerActivity.class);
    // Needed because a service, not an activity, starts the picker; choosing a time there cancels
    // -3 and replaces the pending alarm.
    dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(dialogIntent);
  }

  /**
   * Delete a timer and cancel any upcoming timer expiration notifications.
   */
  private void deleteTimer() {
    cancelCountdownNotification();
    AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
    Intent intent = new Intent("com.google.android.clockwork.home.timer.ACTION_SHOW", null, this,
        TimerNotificationService.class);
    // Rebuilt to match the alarm's intent from SetTimerActivity by action and component, so cancel
    // removes that alarm.
    PendingIntent pendingIntent = PendingIntent.getService(
        this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    alarm.cancel(pendingIntent);
    deleteTimerDataItem();
  }

  /**
   * Delete the data item related to the timer.
   */
  private void deleteTimerDataItem() {
    Clockwork.getInstance().getClient(this).getDataManager().deleteDataItemAsync(
        "timer", null);
  }

  /**
   * Cancel the countdown notification.
   */
  private void cancelCountdownNotification() {
    NotificationManagerCompat notifyMgr = NotificationManagerCompat.from(this);
    notifyMgr.cancel(-2);
  }

  /**
   * When the timer finishes, show a notification that notifies the user
   */
  private void showTimerDoneNotification() {
    cancelCountdownNotification();
    Intent restartIntent = new Intent(
        "com.google.android.clockwork.home.timer.ACTION_RESTART", null, this,
        TimerNotificationService.class);
    PendingIntent pendingIntentRestart = PendingIntent.getService(
        this, 0, restartIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    NotificationManagerCompat notifyMgr = NotificationManagerCompat.from(this);

    NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
        .setSmallIcon(2130837529)
        .setContentTitle(getString(2131427398))
        .setContentText(getString(2131427398))
        .setUsesChronometer(true)
        .setWhen(System.currentTimeMillis())
        .addAction(2130837529, getString(2131427401),
            pendingIntentRestart)
        .setLocalOnly(true);

    Notification notif = builder.build();

    // Uses id -3, which SetTimerActivity.onItemClick cancels when a new timer starts; the
    // chronometer counts from now.
    notifyMgr.notify(-3, notif);
    // Dropping the item here means reopening the picker shows no time left.
    deleteTimerDataItem();
  }

}
