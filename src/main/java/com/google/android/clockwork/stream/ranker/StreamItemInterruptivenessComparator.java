/*
 * Orders stream items so interruptive ones sort first; two items with the same interruptive flag
 * compare equal.
 */
package com.google.android.clockwork.stream.ranker;

import com.google.android.clockwork.stream.StreamItem;

import java.util.Comparator;

public final class StreamItemInterruptivenessComparator implements Comparator<StreamItem> {

  /**
   * Interruptive items come before non-interruptive ones.
   */
  public int compare(StreamItem item1, StreamItem item2) {
    if (item1.isInterruptive() != item2.isInterruptive()) {
      return item1.isInterruptive() ? -1 : 1;
    }
    return 0;
  }
}
