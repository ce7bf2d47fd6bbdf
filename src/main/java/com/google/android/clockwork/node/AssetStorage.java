package com.google.android.clockwork.node;

import android.util.Pair;

import java.util.Set;

/**
 * Storage layer for asset data and asset permissions used by the AssetService.
 */
interface AssetStorage {

  /**
   * Checks the given {@code owners} against the permissions stored for an asset.
   *
   * @param ref The digest of the asset to check.
   * @param owners An optional list of {@link AppKey}'s that need permissions verified.
   * @return The owners that are new for the asset.
   */
  Set<AppKey> checkAvailability(long ref, AppKey... owners);

  /**
   * Given the digest of an asset, load up the data and permissions encapsulated by that asset.
   *
   * @param ref The digest of the asset to load.
   * @return If the asset is available, a pair of the byte array and the list of permissions. If
   *         it's not available, null.
   */
  Pair<byte[], Set<AppKey>> loadAsset(long ref);

  /**
   * Save a given asset to the storage layer with the specified permissions.
   *
   * @param ref The digest of the asset.
   * @param assetData The data for the asset, or null to update only the permissions.
   * @param owners An optional list of permissions for the asset.
   */
  void saveAsset(long ref, byte[] assetData, AppKey... owners);
}
