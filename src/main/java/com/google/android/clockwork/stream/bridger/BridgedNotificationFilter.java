package com.google.android.clockwork.stream.bridger;

import com.google.android.clockwork.stream.StreamItem;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Class that contains the logic for filtering notifications to be bridged to the wearable.
 */
public class BridgedNotificationFilter {
  private static final Set<String> PACKAGE_BLACKLIST =
        new HashSet<String>(Arrays.asList(new String[] {"com.android.vending"}));

  /**
   * Matching is exact on the source package name; items from packages in the fixed set are not
   * bridged.
   */
  public static boolean shouldFilter (StreamItem si) {
    return PACKAGE_BLACKLIST.contains(si.id.packageName);
  }
}
