/*
 * Ranks stream items by a fixed package list in which a higher array index sorts earlier. Any
 * package not in the list takes the index of the unknown_package entry, so it falls between the
 * first and last entries.
 */
package com.google.android.clockwork.stream.ranker;

import com.google.android.clockwork.stream.StreamItem;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public final class StreamItemPackageNameComparator implements Comparator<StreamItem> {

  private static String[] PACKAGE_ARRAY = {"com.example.LOWER", "unknown_package",
                                           "com.example.HIGHER"};
  private static final Map<String, Integer> PACKAGE_RANKING = new HashMap();
  static {
    for (int i = 0; i < PACKAGE_ARRAY.length; i++) {
      PACKAGE_RANKING.put(PACKAGE_ARRAY[i], i);
    }
  }

  private static final int UNKNOWN_PACKAGE_INDEX =
    PACKAGE_RANKING.get("unknown_package");

  @Override
  public int compare(StreamItem item1, StreamItem item2) {
    int priority1 = getPackageNameIndex(item1.originalPackageName);
    int priority2 = getPackageNameIndex(item2.originalPackageName);
    // For example, indices 2 and 0 give 0 - 2 = -2, so the item at index 2 comes first.
    return priority2 - priority1;
  }

  private int getPackageNameIndex(String packageName) {
    if (PACKAGE_RANKING.containsKey(packageName)) {
      return PACKAGE_RANKING.get(packageName);
    } else {
      return UNKNOWN_PACKAGE_INDEX;
    }
  }
}
