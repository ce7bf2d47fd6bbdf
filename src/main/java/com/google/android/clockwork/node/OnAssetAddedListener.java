/*
 * A callback given each added asset's digest together with its bytes.
 */
package com.google.android.clockwork.node;

/**
 * Hears of every asset added to the {@link AssetService}, after the {@link AssetListener}s.
 */
public interface OnAssetAddedListener {
  void onAssetAdded(long digest, byte[] assetData);
}
