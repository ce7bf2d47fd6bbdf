/*
 * Holds the single local stream: a map of items by id plus a list ordered by the ranker. It is fed
 * by NotificationCollectorService through onNotificationPosted and onNotificationRemoved on that
 * service's handler thread, and by the side channel through the Direct methods on binder threads.
 * Each change updates both collections under mItemsLock and records itself in a StreamChangeEvent.
 * Listeners are then called outside the lock, on a copy of the listener list, so a listener can
 * call getItems without deadlock. One instance is registered through setInstance, and getInstance
 * returns null until then.
 */
package com.google.android.clockwork.stream;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.clockwork.node.ClockworkNode;
import com.google.android.clockwork.stream.ranker.StreamItemRanker;
import com.google.android.clockwork.stream.ranker.StreamItemRankerBucketImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps track of the stream locally and also provides events for local callers to subscribe to.
 * Listens to events from NotificationListener, provides services.
 */
public class StreamManager {
    private static final String TAG = "StreamManager";

    // Shared instance, registered once through setInstance.
    private static StreamManager sInstance;

    /**
     * Guards mItems and mSortedItems together; mListeners uses its own monitor.
     */
    private final Object mItemsLock = new Object();

    /** Maps StreamItemIds to their respective StreamItems. */
    private Map<StreamItemId, StreamItem> mItems = new HashMap<StreamItemId, StreamItem>();

    /**
     * The ordered list of items in the stream. This must only contain items present in mItems.
     * mItems is the source of truth, however this is an ordered list of the same items.
     */
    private ArrayList<StreamItem> mSortedItems = new ArrayList<StreamItem>();

    private final List<StreamListener> mListeners = new ArrayList<StreamListener>();

    private final StreamFilterer mStreamFilterer;

    /**
     * The ranker tracks its own ordering. Its set and remove calls return a new full list when the
     * order changed, or null when the change can be applied in place.
     */
    private StreamItemRanker mStreamItemRanker;

    private Context mContext;
    /**
     * Supplies the default creator node id; getCreatorNodeIdForNotification calls getNodeId on it
     * for every item, so it must be set before the first notification arrives.
     */
    private ClockworkNode mNode;

    public StreamManager(Context context) {
        mStreamFilterer = new StreamFilterer();
        mContext = context;
        mStreamItemRanker = new StreamItemRankerBucketImpl();
    }

    /**
     * A second registration throws, and nothing here clears sInstance.
     */
    public static void setInstance(StreamManager streamManager) {
        if (sInstance != null) {
            throw new IllegalStateException("Cannot register two instances of StreamManager");
        }
        sInstance = streamManager;
    }

    public static StreamManager getInstance() {
        return sInstance;
    }

    public void setClockworkNode(ClockworkNode node) {
        mNode = node;
    }

    public void addListener(StreamListener listener) {
        synchronized (mListeners) {
            mListeners.add(listener);
        }
    }

    /** Returns a sorted list of items in the stream */
    public ArrayList<StreamItem> getItems() {
        synchronized (mItemsLock) {
            // Returns a copy, so callers can iterate without holding the lock and cannot alter the
            // internal order.
            return new ArrayList<StreamItem>(mSortedItems);
        }
    }

    /**
     * Retrieve a StreamItem by its {@link StreamItemId}.
     * @return The {@link StreamItem}, or null if it is not in the stream.
     */
    public StreamItem getItemById(final StreamItemId streamItemId) {
        synchronized (mItemsLock) {
            return mItems.get(streamItemId);
        }
    }

    public void onNotificationPosted(StatusBarNotification statusBarNotification) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onNotificationPosted: " + statusBarNotification);
        }

        // A filtered notification is removed rather than ignored, so a repost that now matches the
        // filter drops the earlier version.
        if (mStreamFilterer.shouldFilter(statusBarNotification)) {
            StreamItemId streamItemId = new StreamItemId(statusBarNotification.getPackageName(),
                    statusBarNotification.getTag(),
                    statusBarNotification.getId());
            removeItem(streamItemId);
        } else {
            StreamItem streamItem = new StreamItem(getCreatorNodeIdForNotification(
                    statusBarNotification.getNotification()),
                    getOriginalPackageNameForNotification(statusBarNotification.getPackageName(),
                    statusBarNotification.getNotification()),
                    statusBarNotification.getPackageName(),
                    statusBarNotification.getTag(),
                    statusBarNotification.getId(),
                    statusBarNotification.getNotification(),
                    statusBarNotification.getPostTime());
            setItem(streamItem);
        }
    }

    public void onNotificationRemoved(StatusBarNotification statusBarNotification) {
        StreamItemId streamItemId = new StreamItemId(statusBarNotification.getPackageName(),
                statusBarNotification.getTag(),
                statusBarNotification.getId());
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onNotificationRemoved: " + streamItemId);
        }

        removeItem(streamItemId);
    }

    public void onNotificationPostedDirect(String packageName, String tag, int id,
            Notification notification) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onNotificationPostedDirect: " + notification);
        }

        // TODO: Properly trigger StreamItem filtering through StreamFilterer.
        StreamItem streamItem = new StreamItem(getCreatorNodeIdForNotification(notification),
                getOriginalPackageNameForNotification(packageName, notification),
                packageName, tag, id, notification, System.currentTimeMillis());
        setItem(streamItem);
    }

    public void onNotificationCancelDirect(String packageName, String tag, int id) {
        StreamItemId streamItemId = new StreamItemId(packageName, tag, id);
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onNotificationCancelDirect: " + streamItemId);
        }

        removeItem(streamItemId);
    }

    public void onNotificationCancelAllDirect(String packageName) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onNotificationCancelAllDirect: " + packageName);
        }

        removeItemsForPackage(packageName);
    }

    /**
     * Routes through the collector service, so the cancel runs on its handler thread. The stream
     * changes once the removal comes back, or right away for side-channel items.
     */
    public void cancelNotificationOnStreamItemDismissal(Context context, StreamItemId streamItemId) {
        NotificationCollectorService.dismissNotification(
                context, streamItemId.packageName, streamItemId.tag, streamItemId.id);
    }

    /**
     * The ranker goes first. A null result replaces the old item at its current list position,
     * which relies on the id already being in the stream. A new list is swapped in and marks the
     * event as reordered. The event always holds the item in modifiedItems, so listeners are
     * always notified.
     */
    private void setItem(StreamItem streamItem) {
        StreamChangeEvent streamChangeEvent = new StreamChangeEvent();

        synchronized (mItemsLock) {
            ArrayList<StreamItem> resortedItems = mStreamItemRanker.setItemMaybeResort(streamItem);
            if (resortedItems == null) {
                StreamItem oldItem = mItems.get(streamItem.id);
                mSortedItems.set(mSortedItems.indexOf(oldItem), streamItem);
            } else {
                mSortedItems = resortedItems;
                streamChangeEvent.hasReordered = true;
            }

            mItems.put(streamItem.id, streamItem);
            streamChangeEvent.modifiedItems.put(streamItem.id, streamItem);

        }
        notifyChangeListeners(streamChangeEvent);
    }

    private void removeItem(StreamItemId streamItemId) {
        StreamChangeEvent streamChangeEvent = new StreamChangeEvent();

        synchronized (mItemsLock) {
            removeItemLocked(streamItemId, streamChangeEvent);
        }
        notifyChangeListeners(streamChangeEvent);
    }

    /**
     * Caller must hold mItemsLock. An unknown id leaves the event untouched, so removeItem then
     * notifies no one.
     */
    private void removeItemLocked(StreamItemId streamItemId, StreamChangeEvent streamChangeEvent) {
        StreamItem streamItem = mItems.remove(streamItemId);
        if (streamItem != null) {
            ArrayList<StreamItem> resortedItems =
                    mStreamItemRanker.removeItemMaybeResort(streamItem);
            if (resortedItems == null) {
                mSortedItems.remove(streamItem);
            } else {
                mSortedItems = resortedItems;
                streamChangeEvent.hasReordered = true;
            }
            streamChangeEvent.removedItems.put(streamItem.id, streamItem);
        }
    }

    private void removeItemsForPackage(String packageName) {
        StreamChangeEvent streamChangeEvent = new StreamChangeEvent();
        synchronized (mItemsLock) {
            // Ids are collected first because removing from mItems while iterating its values
            // would throw ConcurrentModificationException. All removals share one event; for
            // example, three items from the package give one listener call with three removed
            // entries.
            Set<StreamItemId> itemIdsToRemove = new HashSet<StreamItemId>();
            for (StreamItem item : mItems.values()) {
                if (item.id.packageName.equals(packageName)) {
                    itemIdsToRemove.add(item.id);
                }
            }
            for (StreamItemId itemId : itemIdsToRemove) {
                removeItemLocked(itemId, streamChangeEvent);
            }
        }
        notifyChangeListeners(streamChangeEvent);
    }

    /**
     * Listeners run on the caller's thread after mItemsLock is released; an event without changes
     * is dropped.
     */
    private void notifyChangeListeners(StreamChangeEvent streamChangeEvent) {
        if (streamChangeEvent.hasChanges()) {
            List<StreamListener> listeners;
            synchronized (mListeners) {
                listeners = new ArrayList<StreamListener>(mListeners);
            }

            for (StreamListener listener : listeners) {
                listener.onStreamChange(streamChangeEvent);
            }

            if (Log.isLoggable(TAG, Log.DEBUG)) {
                dumpState();
            }
        }
    }

    private String getCreatorNodeIdForNotification(Notification notification) {
        Bundle extras = NotificationCompat.getExtras(notification);
        // The creator node extra wins when present; otherwise the local node id is used.
        return extras.getString("com.google.android.wearablepreview.stream.CREATOR_NODE_ID",
                mNode.getNodeId());
    }

    private String getOriginalPackageNameForNotification(String localPackageName,
            Notification notification) {
        // Only notifications posted under this app's own package consult the remote-package extra.
        // Without that extra, the own package name is returned.
        if (!mContext.getPackageName().equals(localPackageName)) {
            // If the local package name doesn't match our own, simply use that
            return localPackageName;
        }
        Bundle extras = NotificationCompat.getExtras(notification);
        return extras.getString("com.google.android.wearablepreview.stream.REMOTE_PACKAGE_NAME",
                localPackageName);
    }

    /**
     * Called only at debug log level; it takes mItemsLock, so it must not be called while another
     * thread waits on this lock in the same call chain.
     */
    private void dumpState() {
        synchronized (mItemsLock) {
            Log.d(TAG, mItems.size() + " active notifications");
            for (StreamItem item : mSortedItems) {
                Log.d(TAG, "  " + item);
            }
        }
    }
}
