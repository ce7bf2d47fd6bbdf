package com.google.android.clockwork.node;

/**
 * Hears of assets added to the {@link AssetService} and of assets it lacks.
 */
interface AssetListener {

  /**
   * An asset was added, or new owners were given access to it.
   *
   * @param fromNetwork whether the asset or permissions came from the peer.
   * @param owners the owners that are new for the asset.
   */
  void onAssetAdded(long digest, byte[] assetData, boolean fromNetwork, AppKey... owners);

  /** An asset is needed but neither it nor its permissions are known. */
  void onAssetMissing(AssetRef assetRef);

  /** An asset is known, but not that the app of {@code assetRef} may read it. */
  void onAssetPermissionMissing(AssetRef assetRef);
}
