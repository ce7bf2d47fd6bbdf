/*
 * Immutable value type pairing an asset digest with the app allowed to read it, compared by both
 * fields.
 */
package com.google.android.clockwork.node;

/**
 * An asset as seen by one app: its digest and the key of the app that may read it.
 */
public final class AssetRef {
  private final AppKey mAppKey;
  private final long mDigest;

  private AssetRef(AppKey appKey, long digest) {
    mAppKey = appKey;
    mDigest = digest;
  }

  public static AssetRef fromDigest(AppKey appKey, long digest) {
    return new AssetRef(appKey, digest);
  }

  public AppKey getAppKey() {
    return mAppKey;
  }

  public long getDigest() {
    return mDigest;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof AssetRef)) {
      return false;
    }
    AssetRef other = (AssetRef) o;
    // Both fields must match, so the same digest under two apps gives two distinct refs.
    return mDigest == other.mDigest && mAppKey.equals(other.mAppKey);
  }

  @Override
  public int hashCode() {
    return mAppKey.hashCode() * 31 + Long.hashCode(mDigest);
  }

  @Override
  public String toString() {
    // The digest is shown in hex; for example, 255 prints as ff.
    return "AssetRef[" + mAppKey + "," + Long.toHexString(mDigest) + "]";
  }
}
