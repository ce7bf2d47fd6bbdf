/*
 * Two callbacks, one for a posted notification and one for a removed notification, each given the
 * StatusBarNotification concerned.
 */
package com.google.android.clockwork.stream;

import android.service.notification.StatusBarNotification;

/**
 * Hears the notifications that {@link NotificationCollectorService} receives, on its handler
 * thread and after {@link StreamManager} has handled them.
 */
public interface NotificationCollectorListener {
    void onNotificationPosted(StatusBarNotification statusBarNotification);

    void onNotificationRemoved(StatusBarNotification statusBarNotification);
}
