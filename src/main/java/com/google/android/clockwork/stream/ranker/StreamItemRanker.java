package com.google.android.clockwork.stream.ranker;

import com.google.android.clockwork.stream.StreamItem;
import com.google.android.clockwork.stream.StreamItemId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract public class StreamItemRanker {

  /**
   * Keyed by item id. Setting an item whose id is already present replaces the stored instance.
   */
  private Map<StreamItemId, StreamItem> mItemIdsMap = new HashMap<>();

  protected final void setItem(StreamItem item) {
    mItemIdsMap.put(item.id, item);
  }

  protected final void removeItem(StreamItem item) {
    mItemIdsMap.remove(item.id);
  }

  public StreamItem getExistingItem(StreamItemId id) {
    return mItemIdsMap.get(id);
  }

  /**
   * Sets an item in the ranker and returns the full ranked list if the order changed.
   *
   * @param item StreamItem to set in the ranker
   * @return null if no items were reordered as a result of this modification
   */
  abstract public ArrayList<StreamItem> setItemMaybeResort(StreamItem item);

  /**
   * Removes an item from the ranker and returns the full ranked list if the order changed.
   *
   * @param item StreamItem to remove from the ranker
   * @return null if no items were reordered as a result of this modification
   */
  abstract public ArrayList<StreamItem> removeItemMaybeResort(StreamItem item);

  /**
   * Compares two lists of StreamItems and returns true unless newList appears
   * in oldList in the same relative order. Items of oldList that are missing
   * from newList are ignored.
   */
  protected static boolean isReordered(List<StreamItem> oldList,
                                       List<StreamItem> newList) {
    // Walks oldList once, advancing in newList on each match. Example: old [A, B, C] with new [A,
    // C] gives false, while new [C, A] or [A, D] gives true. An empty oldList with a non-empty
    // newList gives true. newList must be non-empty whenever oldList is non-empty.
    int newListPosition = 0;
    for (int i = 0; i < oldList.size(); i++) {
      if (oldList.get(i).equals(newList.get(newListPosition))) {
        newListPosition++;
        if (newListPosition == newList.size()) {
          break;
        }
      }
    }
    return newListPosition != newList.size();
  }
}
