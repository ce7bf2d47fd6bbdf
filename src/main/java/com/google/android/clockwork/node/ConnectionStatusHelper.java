/*
 * Holds the latest connection status and reports every update two ways: a local broadcast carrying
 * the status name and message, and an ongoing, minimum-priority notification showing the message.
 * Updates come in through updateStatus, which also logs under the caller's tag. The notification
 * is always posted under the same id, so each update replaces the one before it.
 */
package com.google.android.clockwork.node;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

public class ConnectionStatusHelper {
    private static final String STATUS_BROADCAST = "STATUS_BROADCAST";
    private static final int NOTIFICATION_ID = 22543;

    private ConnectionStatus mStatus;
    private Context mContext;
    private String mTag;
    private PendingIntent mNotificationIntent;
    private int mAppIcon;
    private CharSequence mAppName;

    public enum ConnectionStatus {DISCONNECTED, CONNECTING, CONNECTED}

    public ConnectionStatusHelper(Context context, String tag, PendingIntent notificationIntent,
            int appIcon, CharSequence appName) {
        mContext = context;
        mTag = tag;
        mNotificationIntent = notificationIntent;
        mAppIcon = appIcon;
        mAppName = appName;
    }

    public void updateStatus(ConnectionStatus status, String statusMessage, Throwable throwable) {
        if (throwable != null) {
            Log.d(mTag, statusMessage, throwable);
        } else {
            Log.d(mTag, statusMessage);
        }
        // A null status keeps the previously stored one, so a caller can post a new message
        // without changing state.
        if (status != null) {
            mStatus = status;
        }
        broadcastStatus(mStatus.name(), statusMessage);
    }

    public void updateStatus(ConnectionStatus status, String statusMessage) {
        updateStatus(status, statusMessage, null);
    }

    private void broadcastStatus(String status, String statusMessage) {
        // Sent only through LocalBroadcastManager, so it reaches only receivers in this process
        // registered for the STATUS_BROADCAST action; the extras are status and statusMessage.
        Intent statusBroadcast = new Intent(STATUS_BROADCAST);
        if (status != null) {
            statusBroadcast.putExtra("status", status);
        }
        if (statusMessage != null) {
            statusBroadcast.putExtra("statusMessage", statusMessage);
        }
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(statusBroadcast);

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reposting under the fixed NOTIFICATION_ID updates the existing notification in place
        // instead of adding another.
        notificationManager.notify(NOTIFICATION_ID, createForegroundNotification(statusMessage));
    }

    /**
     * Built fresh on each call from the stored app name, icon and intent; setOngoing keeps the
     * user from swiping it away.
     */
    public Notification createForegroundNotification(final String statusMessage) {
        return new NotificationCompat.Builder(mContext)
                .setContentTitle(mAppName)
                .setContentText(statusMessage)
                .setContentIntent(mNotificationIntent)
                .setSmallIcon(mAppIcon)
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_MIN)
                .build();
    }
}
