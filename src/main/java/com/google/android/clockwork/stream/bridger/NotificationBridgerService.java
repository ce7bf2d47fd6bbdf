/*
 * Receives the PendingIntents that StreamItemConverter builds for bridged notification actions and
 * content intents, and passes each Intent to the shared NotificationBridger according to its
 * action string. onBind returns null, so clients cannot bind to it.
 */
package com.google.android.clockwork.stream.bridger;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service that handles the action and content intents of bridged notifications.
 */
public class NotificationBridgerService extends Service {

  private NotificationBridger mBridger;

  @Override
  public void onCreate() {
    super.onCreate();
    mBridger = NotificationBridger.getInstance();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override public int onStartCommand(Intent i, int flags, int startId) {
    if (i.getAction().equals(
        "com.google.android.clockwork.stream.bridger.NotificationBridgerService"
            + ".NOTIFICATION_ACTION")) {
      mBridger.handleNotificationAction(i);
    } else if (i.getAction().equals(
        "com.google.android.clockwork.stream.bridger.NotificationBridgerService"
            + ".NOTIFICATION_CONTENT_INTENT")) {
      mBridger.handleNotificationContentIntent(i);
    }
    // START_NOT_STICKY tells the system not to recreate the service after it is killed unless new
    // intents are delivered.
    return Service.START_NOT_STICKY;
  }
}
