package com.google.android.clockwork.stream.ranker;

import com.google.android.clockwork.stream.StreamItem;

import java.util.Comparator;

/**
 * Allows compounding various comparators to achieve a desired sort.
 *
 * Given two items in stream: A and B, each comparator is tried in sequence until
 * one returns a non-zero result and that result is returned. If all comparators
 * return zero for a pair of items, zero is returned.
 */
public class CompoundStreamItemComparator implements Comparator<StreamItem> {
  private Comparator<StreamItem>[] mStreamItemComparators;

  /**
   * Argument order is priority order: earlier comparators decide first. The array is kept as
   * passed. With no comparators, every pair compares equal.
   */
  public CompoundStreamItemComparator(Comparator<StreamItem>... comparators) {
    mStreamItemComparators = comparators;
  }

  @Override
  public int compare(StreamItem item1, StreamItem item2) {
    int result;
    for (Comparator<StreamItem> comparator : mStreamItemComparators) {
      result = comparator.compare(item1, item2);
      if (result != 0) {
        return result;
      }
    }
    return 0;
  }
}
