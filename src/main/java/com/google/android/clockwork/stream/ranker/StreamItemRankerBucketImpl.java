/*
 * Keeps each stream item in one of five bucket lists, with mIdToBucket recording its bucket by id,
 * and returns the concatenated ranking only when a set or remove changed it. setItemMaybeResort
 * picks a bucket from the item's flags and age, moves the item there through updateBucketsForItem,
 * and sorts that bucket with its comparator, while OTHER is rebuilt by interleaving. An item
 * leaving OTHER forces OTHER to be rebuilt. Snapshots compared by isReordered decide between a
 * list and null.
 */
package com.google.android.clockwork.stream.ranker;

import android.util.SparseArray;

import com.google.android.clockwork.stream.StreamItem;
import com.google.android.clockwork.stream.StreamItemId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Internally considers incoming notifications to be one of 5 buckets:
 * 1) Ongoing: Interruptive
 * 2) Received Recently (interruptive items first)
 * 3) Ongoing: Other
 * 4) Older: Interruptive
 * 5) Older: Other, with Now cards and other notifications interleaved
 *
 * The result is a finalized list made of the buckets in this order.
 */
public class StreamItemRankerBucketImpl extends StreamItemRanker {

  /**
   * Bucket indices double as output order in buildFinalList; REMOVED means no bucket, both as a
   * target and as the "not tracked before" result.
   */
  private static final int REMOVED = -1;
  private static final int ONGOING_INTERRUPTIVE = 0;
  private static final int RECENT_INTERRUPTIVE = 1;
  private static final int ONGOING_OTHER = 2;
  private static final int INTERRUPTIVE = 3;
  private static final int OTHER = 4;
  private static final int NUM_BUCKETS = 5;

  private static final Comparator<StreamItem> TIME_COMPARATOR =
    new StreamItemPostTimeComparator();

  /**
   * Package rank first, with ties broken newest first; used for the older interruptive bucket.
   */
  private static final Comparator<StreamItem> PACKAGE_COMPARATOR =
    new CompoundStreamItemComparator(new StreamItemPackageNameComparator(),
                                     TIME_COMPARATOR);

  private static final Comparator<StreamItem> INTERRUPT_COMPARATOR =
    new CompoundStreamItemComparator(new StreamItemInterruptivenessComparator(),
                                     TIME_COMPARATOR);

  private Map<StreamItemId, Integer> mIdToBucket = new HashMap<>();
  private final SparseArray<List<StreamItem>> mBuckets =
    new SparseArray<List<StreamItem>>(NUM_BUCKETS);

  public StreamItemRankerBucketImpl() {
    mBuckets.put(ONGOING_INTERRUPTIVE, new ArrayList<StreamItem>());
    mBuckets.put(RECENT_INTERRUPTIVE, new ArrayList<StreamItem>());
    mBuckets.put(ONGOING_OTHER, new ArrayList<StreamItem>());
    mBuckets.put(INTERRUPTIVE, new ArrayList<StreamItem>());
    mBuckets.put(OTHER, new ArrayList<StreamItem>());
  }

  public ArrayList<StreamItem> setItemMaybeResort(StreamItem modifiedItem) {
    boolean orderChanged;

    // Checks run in this order, so an ongoing interruptive item lands in bucket 0 even when
    // recent, and any recent item lands in RECENT_INTERRUPTIVE whether interruptive or not.
    if (NotificationUtils.isOngoingInterruptive(modifiedItem)) {
      orderChanged = resortOngoingInterruptive(modifiedItem);
    } else if (NotificationUtils.isRecent(modifiedItem)) {
      orderChanged = resortRecent(modifiedItem);
    } else if (NotificationUtils.isOngoing(modifiedItem)) {
      orderChanged = resortOngoing(modifiedItem);
    } else if (modifiedItem.isInterruptive()) {
      orderChanged = resortOldInterruptive(modifiedItem);
    } else {
      orderChanged = resortOther(modifiedItem);
    }
    // This runs after the resort because updateBucketsForItem finds the old copy through
    // getExistingItem, which must still return the previous instance.
    setItem(modifiedItem);

    return orderChanged ? buildFinalList() : null;
  }

  public ArrayList<StreamItem> removeItemMaybeResort(StreamItem removedItem) {
    boolean orderChanged = false;
    // Only leaving OTHER forces a rebuild; removing from any other bucket keeps the remaining
    // order, so null is returned.
    int bucketToResort = updateBucketsForItem(removedItem, REMOVED);
    if (bucketToResort == OTHER) {
      orderChanged = resortOther(null);
    }
    removeItem(removedItem);
    return orderChanged ? buildFinalList() : null;
  }

  private ArrayList<StreamItem> buildFinalList() {
    ArrayList<StreamItem> newList = new ArrayList<>(mIdToBucket.size());
    for (int i = 0; i < NUM_BUCKETS; i++) {
      newList.addAll(mBuckets.get(i));
    }
    return newList;
  }

  boolean resortBucketWithComparator(StreamItem modifiedItem, int desiredBucketIndex,
                                  Comparator comparator) {
    // The snapshot is taken before the move so isReordered can compare the old order with the
    // sorted one.
    List<StreamItem> oldItems = copyBucket(desiredBucketIndex);

    int bucketToResort = updateBucketsForItem(modifiedItem, desiredBucketIndex);
    // An item that left OTHER changes how the rest of it interleaves.
    if (bucketToResort == OTHER) {
      resortOther(null);
    }

    Collections.sort(mBuckets.get(desiredBucketIndex), comparator);

    // An item already in this bucket reports a change only if the relative order shifted; a new
    // item or one moved from another bucket always counts.
    return bucketToResort == desiredBucketIndex ?
      isReordered(oldItems, mBuckets.get(desiredBucketIndex)) : true;


  }
  boolean resortOngoingInterruptive(StreamItem modifiedItem) {
    return resortBucketWithComparator(modifiedItem, ONGOING_INTERRUPTIVE, TIME_COMPARATOR);
  }

  boolean resortRecent(StreamItem modifiedItem) {
    return resortBucketWithComparator(modifiedItem, RECENT_INTERRUPTIVE, INTERRUPT_COMPARATOR);
  }

  boolean resortOngoing(StreamItem modifiedItem) {
    return resortBucketWithComparator(modifiedItem, ONGOING_OTHER, TIME_COMPARATOR);
  }

  boolean resortOldInterruptive(StreamItem modifiedItem) {
    return resortBucketWithComparator(modifiedItem, INTERRUPTIVE, PACKAGE_COMPARATOR);
  }

  boolean resortOther(StreamItem modifiedItem) {
    List<StreamItem> oldItems = copyBucket(OTHER);

    // With a null item nothing moves and OTHER is only rebuilt, which is what removals and moves
    // out of OTHER need.
    int bucketToResort = updateBucketsForItem(modifiedItem, OTHER);

    List<StreamItem> timeSortedItems = copyBucket(OTHER);
    Collections.sort(timeSortedItems, TIME_COMPARATOR);

    List<StreamItem> otherBucket = mBuckets.get(OTHER);
    otherBucket.clear();

    // Interleave Now cards and other notifications, newest first, in growing runs
    // (1 Now card, 2 notifications, 2 Now cards, 3 notifications, ...) till both are drained.
    List<StreamItem> nowCards = new ArrayList<>();
    List<StreamItem> notifications = new ArrayList<>();
    for (StreamItem item : timeSortedItems) {
      if (NotificationUtils.isNowNotification(item)) {
        nowCards.add(item);
      } else {
        notifications.add(item);
      }
    }
    int nowIdx = 0;
    int notifIdx = 0;
    int numToGrab = 1;
    boolean grabNow = true;
    // For example, Now cards N1, N2 and notifications A, B, C give N1, then A B, then N2; the Now
    // cards are then drained, so C follows, yielding N1 A B N2 C.
    while (otherBucket.size() < nowCards.size() + notifications.size()) {
      if (grabNow) {
        for (int i = 0; i < numToGrab && nowIdx < nowCards.size(); i++) {
          otherBucket.add(nowCards.get(nowIdx++));
        }
        // Once one side is drained, the run size becomes the whole other list, so the next pass
        // empties it and the loop ends.
        if (nowIdx == nowCards.size()) {
          numToGrab = notifications.size();
          grabNow = false;
          continue;
        }
      } else {
        for (int i = 0; i < numToGrab && notifIdx < notifications.size(); i++) {
          otherBucket.add(notifications.get(notifIdx++));
        }
        if (notifIdx == notifications.size()) {
          numToGrab = nowCards.size();
          grabNow = true;
          continue;
        }
      }

      // The run size grows only after a Now run, so each notification run and the Now run after it
      // share the same size.
      if (grabNow) {
        numToGrab++;
      }
      grabNow = !grabNow;
    }

    // A null item or one already in OTHER reports a change only if the order shifted; a new
    // arrival in OTHER always counts.
    return modifiedItem == null || bucketToResort == OTHER ? isReordered(oldItems, mBuckets.get(OTHER)) : true;
  }

  private List<StreamItem> copyBucket(int bucketIndex) {
    return new ArrayList<StreamItem>(mBuckets.get(bucketIndex));
  }

  /**
   * Removes the stored previous instance from its old bucket, then files the item under
   * newBucketIndex or drops its id; returns the old bucket, or REMOVED if the item was untracked
   * or null.
   */
  private int updateBucketsForItem(StreamItem modifiedItem, int newBucketIndex) {
    int returnedBucketIndex = REMOVED;
    if (modifiedItem != null) {
      Integer existingBucketIndex = mIdToBucket.get(modifiedItem.id);
      if (existingBucketIndex != null) {
        mBuckets.get(existingBucketIndex).remove(getExistingItem(modifiedItem.id));
      }
      if (newBucketIndex != REMOVED) {
        mBuckets.get(newBucketIndex).add(modifiedItem);
        mIdToBucket.put(modifiedItem.id, newBucketIndex);
      } else {
        mIdToBucket.remove(modifiedItem.id);
      }
      returnedBucketIndex = existingBucketIndex == null ? REMOVED : existingBucketIndex;
    }
    return returnedBucketIndex;
  }

}
