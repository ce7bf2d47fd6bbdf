/*
 * Orders stream items by postTime, newest first, using explicit branches rather than subtracting
 * the long values; equal times return 0.
 */
package com.google.android.clockwork.stream.ranker;

import com.google.android.clockwork.stream.StreamItem;

import java.util.Comparator;

public final class StreamItemPostTimeComparator implements Comparator<StreamItem> {
  /**
   * More recent items come before older ones.
   */
  public int compare(StreamItem item1, StreamItem item2) {
    if (item1.postTime < item2.postTime) {
      return 1;
    } else if (item1.postTime > item2.postTime) {
      return -1;
    }
    return 0;
  }
}
