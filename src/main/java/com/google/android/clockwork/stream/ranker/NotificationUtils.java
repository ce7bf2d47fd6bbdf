/*
 * Static predicates that classify a stream item by its interruptive flag, its notification's
 * ongoing-event bit, its age against the system clock, and its original package.
 */
package com.google.android.clockwork.stream.ranker;

import static android.app.Notification.FLAG_ONGOING_EVENT;

import com.google.android.clockwork.stream.StreamItem;

public class NotificationUtils {
  public static boolean isOngoingInterruptive(StreamItem item) {
    return item.isInterruptive() && isOngoing(item);
  }

  public static boolean isOngoing(StreamItem item) {
    return (item.notification.flags & FLAG_ONGOING_EVENT) != 0;
  }

  /**
   * Recent means posted less than 120000 ms before now; a postTime in the future also counts as
   * recent.
   */
  public static boolean isRecent(StreamItem item) {
    // 2 minute threshold
    return (System.currentTimeMillis() - item.postTime) < 120000;
  }

  public static boolean isNowNotification(StreamItem item) {
    return "com.google.android.apps.wearable.app".equals(item.originalPackageName);
  }

}
