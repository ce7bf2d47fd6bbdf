/*
 * Decides whether a posted notification is kept out of the stream. shouldFilter returns true as
 * soon as one of four checks matches, evaluated left to right. StreamManager removes a filtered
 * notification's id instead of adding it, so a repost that now matches a check drops the earlier
 * version.
 */
package com.google.android.clockwork.stream;

import android.app.Notification;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

/**
 * Filters based on certain properties of the notifications. Filtering based on notification
 * category, etc. can be performed here.
 */
public class StreamFilterer {
    /**
     * Notifications from these packages are always filtered.
     */
    private static final Set<String> BLACKLIST_PACKAGE_NAMES =
            ImmutableSet.of("com.google.android.calendar", "com.google.android.googlequicksearchbox");

    public boolean shouldFilter(StatusBarNotification statusBarNotification) {
        return isEmptyNotification(statusBarNotification.getNotification()) ||
                isBlacklistedPackage(statusBarNotification.getPackageName()) ||
                isGmailUndoNotification(statusBarNotification) ||
                isHomeLowPriorityService(statusBarNotification);
    }

    private boolean isBlacklistedPackage(String packageName) {
        return BLACKLIST_PACKAGE_NAMES.contains(packageName);
    }

    /**
     * Empty only when all four hold: no icon, no title, no text and no content view. Any one of
     * them present keeps the notification.
     */
    private boolean isEmptyNotification(Notification notification) {
        Bundle extras = NotificationCompat.getExtras(notification);
        return notification.icon == 0
                && extras.getCharSequence(Notification.EXTRA_TITLE) == null
                && extras.getCharSequence(Notification.EXTRA_TEXT) == null
                && notification.contentView == null;
    }

    /**
     * For this one package, a notification missing both title and text is filtered even if it has
     * an icon.
     */
    private boolean isGmailUndoNotification(StatusBarNotification sbn) {
        if (sbn.getPackageName().equals("com.google.android.gm")) {
            Bundle extras = NotificationCompat.getExtras(sbn.getNotification());
            return extras.getCharSequence(Notification.EXTRA_TITLE) == null &&
                    extras.getCharSequence(Notification.EXTRA_TEXT) == null;
        }
        return false;
    }

    /**
     * All three must hold: this package, ongoing, and exactly PRIORITY_LOW.
     */
    private boolean isHomeLowPriorityService(StatusBarNotification sbn) {
        return sbn.getPackageName().equals("com.google.android.wearablepreview.app") &&
                sbn.isOngoing() &&
                sbn.getNotification().priority == Notification.PRIORITY_LOW;
    }
}
