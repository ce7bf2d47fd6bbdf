/*
 * Lets the user pick a countdown of one to ten minutes and starts it. onCreate fills the list from
 * a ten-entry array and asks the data manager for stored items. That answer arrives asynchronously
 * in onGetDataItemsComplete, which toasts the time left on a running timer. onItemClick clears any
 * earlier timer and posts an ongoing countdown notification whose actions and dismissal go to
 * TimerNotificationService. It then stores the start and length under the "timer" item, arms a
 * wakeup alarm for the finish and closes the activity. The stored start uses elapsedRealtime, the
 * same clock TimerObj.timeLeft reads.
 */
package com.google.android.clockwork.home.timer;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.preview.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.clockwork.client.Clockwork;
import com.google.android.clockwork.client.ClockworkException;
import com.google.android.clockwork.client.ClockworkFuture;
import com.google.android.clockwork.client.DataManager;
import com.google.android.clockwork.data.BundleDataItem;
import com.google.android.clockwork.data.DataItem;
import com.google.android.clockwork.home.R;
import com.google.android.clockwork.home.timer.util.TimerFormat;
import com.google.android.clockwork.home.timer.util.TimerObj;
import com.google.android.clockwork.view.WatchActivity;

import java.util.List;

public class SetTimerActivity
    extends WatchActivity
    implements AdapterView.OnItemClickListener, DataManager.GetDataItemsCallback {

  private ListView mListView;
  /**
   * Holds exactly ten options, matching the loop below; the array is handed to the adapter as is,
   * so a list position indexes it directly.
   */
  private ListViewItem[] mTimeOptions = new ListViewItem[10];

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Set all the timer options
    Resources res = getResources();
    // Entry i lasts i+1 minutes, e.g. i = 4 gives 5 * 60 * 1000 = 300,000 ms; the count i+1 also
    // picks the plural form and fills the label.
    for (int i = 0; i < 10; i++) {
      mTimeOptions[i] = new ListViewItem(
          res.getQuantityString(2131558400, i + 1, i + 1), (i + 1) * 60 * 1000);
    }

    setContentView(2130903074);

    // Add the options to the list view
    mListView = (ListView) findViewById(R.id.list_view);
    // simple_list_item_1 shows each item's toString, which returns its label.
    ArrayAdapter<ListViewItem> arrayAdapter =
        new ArrayAdapter<ListViewItem>(this, android.R.layout.simple_list_item_1, mTimeOptions);
    mListView.setAdapter(arrayAdapter);
    mListView.setOnItemClickListener(this);

    // See if there is currently a timer set
    DataManager dataItemManager =
        Clockwork.getInstance().getClient(SetTimerActivity.this).getDataManager();
    // The result arrives later in onGetDataItemsComplete, possibly after the activity has been
    // destroyed.
    dataItemManager.getDataItemsAsync(this);
  }

  /**
   * Pairs the label shown in the list with its length in milliseconds.
   */
  private static class ListViewItem {
    private String label;
    long duration;

    public ListViewItem(String label, long duration) {
      this.label = label;
      this.duration = duration;
    }

    @Override
    public String toString() {
      return label;
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Taken from elapsedRealtime so that TimerObj.timeLeft, which reads the same clock, can
    // measure from it.
    long startTime = SystemClock.elapsedRealtime();
    long duration = mTimeOptions[position].duration;

    // If there is a previous timer, delete the data item and cancel the finished-timer notification
    DataManager dataItemManager =
        Clockwork.getInstance().getClient(SetTimerActivity.this).getDataManager();
    // Removing the old item and the -3 done notification keeps an earlier finished timer from
    // lingering once a new one starts.
    dataItemManager.deleteDataItemAsync("timer", null);
    NotificationManagerCompat notifyMgr = NotificationManagerCompat.from(this);
    notifyMgr.cancel(-3);

    // Create actions
    Intent restartIntent = new Intent(
        "com.google.android.clockwork.home.timer.ACTION_RESTART", null, this,
        TimerNotificationService.class);
    // All three PendingIntents use request code 0 but differ by action, so each stays separate;
    // FLAG_UPDATE_CURRENT reuses any existing match.
    PendingIntent pendingIntentRestart = PendingIntent.getService(
        this, 0, restartIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    Intent deleteIntent = new Intent(
        "com.google.android.clockwork.home.timer.ACTION_DELETE", null, this,
        TimerNotificationService.class);
    PendingIntent pendingIntentDelete = PendingIntent.getService(
        this, 0, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    // Create an ongoing update notification with the time remaining
    Notification notif = new NotificationCompat.Builder(this)
        .setSmallIcon(2130837529)
        .setContentTitle(getString(2131427399))
        .setContentText(TimerFormat.getTimeString(duration))
        .setUsesChronometer(true)
        .setWhen(System.currentTimeMillis() + duration)
        .addAction(2130837529, getString(2131427401),
            pendingIntentRestart)
        .addAction(
            2130837529, getString(2131427400), pendingIntentDelete)
        .setDeleteIntent(pendingIntentDelete)
        .setLocalOnly(true)
        .build();
    // Posted under -2, the id that TimerNotificationService removes when the timer ends or is
    // deleted. With the chronometer on, the when value set to the finish time drives the shown
    // count, and dismissing the notification fires the delete intent, which runs deleteTimer.
    notifyMgr.notify(-2, notif);

    // At this point, the notification has been shown
    // Store timer start time and length
    dataItemManager = Clockwork.getInstance().getClient(this).getDataManager();
    // Read back by onGetDataItemsComplete; both fields are needed to rebuild a TimerObj.
    BundleDataItem dataItem = BundleDataItem.createWithName("timer");
    dataItem.getData().putLong("timer_start_time", startTime);
    dataItem.getData().putLong("timer_original_time", duration);
    dataItemManager.setDataItemAsync(dataItem.toDataItem(), null);

    // Set a pending intent that will fire when the timer finishes
    Intent intent = new Intent("com.google.android.clockwork.home.timer.ACTION_SHOW", null, this,
            TimerNotificationService.class);
    // This ACTION_SHOW intent must match the one TimerNotificationService.deleteTimer rebuilds, or
    // its alarm.cancel would not find this alarm.
    PendingIntent pendingIntent = PendingIntent.getService(
        this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    // Set the timer
    AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
    // Wall-clock time, as RTC_WAKEUP needs; e.g. a 5-minute choice fires 300,000 ms after now.
    long wakeupTime = System.currentTimeMillis() + duration;

    // RTC_WAKEUP takes the trigger time in wall-clock milliseconds. From API 19, set() may
    // be deferred, so setExact keeps the finish on time.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      alarm.set(AlarmManager.RTC_WAKEUP, wakeupTime, pendingIntent);
    } else {
      alarm.setExact(AlarmManager.RTC_WAKEUP, wakeupTime, pendingIntent);
    }

    // Closes the picker; the timer lives on in the alarm, the notification and the data item.
    finish();
  }

  @Override
  public void onGetDataItemsComplete(ClockworkFuture<List<DataItem>> future) {
    // Check if the activity was destroyed
    if (isDestroyed()) {
      return;
    }

    try {
      // getResult may throw either caught exception, which is only logged, so nothing is shown on
      // failure.
      List<DataItem> dataItems = future.getResult();
      // Only the "timer" item is read; a null list or one without it shows nothing.
      DataItem timerItem = null;
      if (dataItems != null) {
        // If several items are named "timer", the last one wins.
        for (DataItem item : dataItems) {
          if ("timer".equals(item.getName())) {
            timerItem = item;
          }
        }
      }
      if (timerItem != null) {
        BundleDataItem dataItem = BundleDataItem.fromDataItem(timerItem);
        // Missing keys read as 0, so timeLeft becomes 0 - elapsedRealtime, which is negative, and
        // no toast appears.
        TimerObj timer = new TimerObj(dataItem.getData().getLong("timer_start_time", 0),
            dataItem.getData().getLong("timer_original_time", 0));
        long timeLeft = timer.timeLeft();
        // Example: start 1,000,000, length 300,000, now 1,120,000 gives 300,000 - 120,000 =
        // 180,000 ms left; expired timers give zero or less and are skipped.
        if (timeLeft > 0) {
          Toast.makeText(getApplicationContext(),
                         "Time left: " + TimerFormat.getTimeString(timer.timeLeft()),
                         Toast.LENGTH_LONG).show();
        }
      }
    } catch (RemoteException e) {
      Log.e("SetTimerActivity", "Failed to read dataItems", e);
    } catch (ClockworkException e) {
      Log.e("SetTimerActivity", "Failed to read dataItems", e);
    }
  }

}
