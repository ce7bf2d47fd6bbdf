/*
 * Immutable snapshot of one notification in the stream: its id, where it came from, and group data
 * computed once in the constructor. The group key is prefixed with id.packageName, not
 * originalPackageName, so equal group keys from different packages stay apart.
 */
package com.google.android.clockwork.stream;

import android.app.Notification;
import android.preview.support.wearable.notifications.WearableNotifications;

/**
 * Represents a concrete item in the stream.
 */
public class StreamItem {
    public final StreamItemId id;
    public final Notification notification;
    public final long postTime;
    // Denotes the overall package of which this notification belongs, and not the synthetic
    // namespace used by this client to create this notification
    public final String originalPackageName;
    public final String qualifiedGroupKey;
    public final String creatorNodeId;
    public final int groupOrder;

    /**
     * Convenience form that builds the StreamItemId from its three parts.
     */
    public StreamItem(String creatorNodeId, String originalPackageName, String packageName,
            String tag, int id, Notification notification, long postTime) {
        this(creatorNodeId, originalPackageName, new StreamItemId(packageName, tag, id),
                notification, postTime);
    }

    public StreamItem(String creatorNodeId, String originalPackageName, StreamItemId id,
            Notification notification, long postTime) {
        this.creatorNodeId = creatorNodeId;
        this.originalPackageName = originalPackageName;
        this.id = id;
        this.notification = notification;
        this.postTime = postTime;
        // Must come after id and notification are assigned, since it reads both.
        this.qualifiedGroupKey = getQualifiedGroupKey(this.id.packageName, this.notification);
        this.groupOrder = WearableNotifications.getGroupOrder(this.notification);
    }

    private static String getQualifiedGroupKey(String packageName, Notification notification) {
        String groupKey = WearableNotifications.getGroupKey(notification);
        // Example: package "a" with group key "g" gives "a:g". No group key gives null rather than
        // "a:null".
        return groupKey == null ? null : (packageName + ":" + groupKey);
    }

    /**
     * True if any one of the four holds. For example, defaults set to DEFAULT_VIBRATE alone, with
     * no sound or vibrate pattern, still counts as interruptive.
     */
    public boolean isInterruptive() {
        return (notification.defaults & Notification.DEFAULT_SOUND) != 0 ||
                (notification.defaults & Notification.DEFAULT_VIBRATE) != 0 ||
                notification.sound != null ||
                notification.vibrate != null;
    }

    @Override
    public String toString() {
        return "StreamItem[" + id + ", creatorNode:" + creatorNodeId
                + ", notification:" + notification + "]";
    }
}
