/*
 * Keeps asset bytes and the set of app keys allowed to read them, keyed by a 64-bit digest of the
 * bytes, in a byte-sized LRU cache that loads misses from an AssetStorage. Adding data or
 * permissions writes through to storage, merges new owners into any cached entry, and then
 * notifies AssetListeners followed by OnAssetAddedListeners. Lookups go through the cache, so a
 * lookup can trigger a storage load via AssetLruCache.create. When a lookup fails,
 * requestAssetIfMissing tells listeners whether the whole asset or only the permission is absent,
 * so a transport can fetch it. Owner sets inside cache entries are changed under the cache's own
 * monitor.
 */
package com.google.android.clockwork.node;

import android.util.Log;
import android.util.LruCache;
import android.util.Pair;

import com.google.android.clockwork.util.Dumpable;
import com.google.android.clockwork.util.IndentingPrintWriter;
import com.google.common.collect.Sets;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stores and retrieves assets by digest.
 *
 * Clients wishing to listen to events may register via either addListener or
 * addAssetAddedListener. Check the method documentation for more information on the
 * differences between the two.
 */
public class AssetService implements Dumpable {
  // Default to 512 KiB.
  private static final int MAX_ASSET_CACHE_SIZE = 1024 * 512;
  /**
   * Process-wide instance; null until setInstance is called, and setInstance rejects a second call
   * once one is set.
   */
  private static AssetService sInstance;

  /**
   * LRU Cache with a default capacity of {@link #MAX_ASSET_CACHE_SIZE}.
   *
   * Each keyed entry holds a pair of values:
   *   - The actual byte data of the asset.
   *   - A set of AppKey's which have permission to access that asset.
   */
  private final LruCache<Long, Pair<byte[], Set<AppKey>>> mAssetsByDigest = new AssetLruCache(
      MAX_ASSET_CACHE_SIZE);

  /** Backing storage for asset data and permissions. */
  private final AssetStorage mAssetStorage;

  /** Listeners notified of added, missing and permission-missing assets. */
  private final Set<AssetListener> mListeners = new HashSet<AssetListener>();

  /**
   * Notified after every AssetListener on each add, and given only the digest and the data.
   */
  private final Set<OnAssetAddedListener> mAssetAddedListeners = Sets.newHashSet();

  /**
   * The cache's create() reads mAssetStorage when a miss is loaded, so the storage given here
   * backs every cache lookup.
   */
  public AssetService(AssetStorage assetStorage) {
    mAssetStorage = assetStorage;
  }

  public static AssetService getInstance() {
    return sInstance;
  }

  /**
   * Throws if an instance is already set, so the singleton is fixed after the first call; passing
   * null while none is set leaves it unset.
   */
  public static void setInstance(AssetService instance) {
    if (sInstance != null) {
      throw new IllegalStateException("AssetService singleton can only be set once.");
    }
    sInstance = instance;
  }

  /**
   * Add the given {@code assetData} to the asset storage.
   *
   * @param assetData The contents of the asset.
   * @param fromNetwork Whether the asset was received from the network.
   * @param owners The permissions for the new asset.
   *
   * @return Digest of the asset.
   */
  public long addRawAsset(byte[] assetData, boolean fromNetwork, AppKey... owners) {
    if (Log.isLoggable("assets", Log.VERBOSE)) {
      Log.v("assets", String.format("addRawAsset: fromNetwork %s, %s",
          fromNetwork, Arrays.toString(owners)));
    }
    if (assetData == null) {
      throw new NullPointerException("Asset data cannot be null");
    }
    // The digest is the asset's reference; the same bytes always give the same ref, so adding
    // identical data again maps to the same entry.
    long ref = computeDigestOfBytes(assetData);

    if (Log.isLoggable("assets", Log.VERBOSE)) {
      Log.v("assets", "addRawAsset computed ref: " + ref);
    }

    // Storage reports which of the owners are new for this digest; if none are new (null or empty
    // set), nothing is saved and no listener fires, but the digest is still returned.
    Set<AppKey> addedOwnersToRef = mAssetStorage.checkAvailability(ref, owners);

    if (addedOwnersToRef != null && !addedOwnersToRef.isEmpty()) {
      mAssetStorage.saveAsset(ref, assetData, owners);
      // snapshot() reads current entries without calling create(), so an uncached asset is not
      // loaded just to update it; the Pair and its set are shared with the cache, so adding to
      // them updates the cached entry in place.
      Pair<byte[], Set<AppKey>> cached = mAssetsByDigest.snapshot().get(ref);
      if (cached != null) {
        synchronized (mAssetsByDigest) {
          cached.second.addAll(addedOwnersToRef);
        }
      }
      // Listeners receive only the owners new to this asset, not every owner passed in.
      dispatchAddToListeners(ref, assetData, fromNetwork, addedOwnersToRef);
    }

    return ref;
  }

  /**
   * Grants the given owners access to an already known asset without supplying its data, and
   * notifies listeners of the owners that were newly added.
   *
   * @param ref the digest of the asset in question
   * @param owners the AppKeys to allow permissions for this asset
   * @return the given digest
   */
  public long addPermissions(long ref, AppKey... owners) {
    if (Log.isLoggable("assets", Log.VERBOSE)) {
      Log.v("assets", String.format("addPermissions: %s, %s", Long.toHexString(ref),
          Arrays.toString(owners)));
    }

    // get() loads the entry from storage on a miss, so this only fails when storage has no such
    // asset either.
    Pair<byte[], Set<AppKey>> assetDataAndPerms = mAssetsByDigest.get(ref);
    if (assetDataAndPerms == null) {
      Log.w("assets", "No asset found for digest " + Long.toHexString(ref));
    } else {
      // Example: cached owners {A}, given owners {A, B}: this set becomes {B}, which is what
      // listeners receive, while storage and the cache are given both A and B.
      Set<AppKey> addedOwnersToRef = Sets.newHashSet(owners);
      synchronized (mAssetsByDigest) {
        addedOwnersToRef.removeAll(assetDataAndPerms.second);
      }
      // Null data tells storage to update only the permissions.
      mAssetStorage.saveAsset(ref, null, owners);

      synchronized (mAssetsByDigest) {
        assetDataAndPerms.second.addAll(Sets.newHashSet(owners));
      }
      // Listeners are called with the cached data and fromNetwork true, even when no owner is new,
      // in which case they get an empty array.
      dispatchAddToListeners(ref, assetDataAndPerms.first, true, addedOwnersToRef);
    }
    return ref;
  }

  /**
   * See {@link #checkAvailability(AssetRef)}.
   *
   * @param assetRefs Collection of {@link AssetRef}'s to check.
   * @return true if all of the given assets are available.
   */
  public boolean checkAvailability(Collection<AssetRef> assetRefs) {
    // Stops at the first unavailable ref; an empty collection returns true.
    for (AssetRef ref : assetRefs) {
      if (!checkAvailability(ref)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns whether the AssetService has the asset as well as the appropriate permissions specified
   * in {@code assetRef}.
   *
   * @param assetRef The AssetRef to check.
   *
   * @return true if the AssetService contains the asset and the permissions, false otherwise.
   */
  public boolean checkAvailability(AssetRef assetRef) {
    synchronized (mAssetsByDigest) {
      // get() may load the asset from storage; true needs both an entry and the ref's app key in
      // its owner set.
      Pair<byte[], Set<AppKey>> dataAndPerms = mAssetsByDigest.get(assetRef.getDigest());
      return dataAndPerms != null && dataAndPerms.second.contains(assetRef.getAppKey());
    }
  }

  /**
   * Runs on the caller's thread while holding each listener set's lock, so AssetListeners always
   * run before OnAssetAddedListeners and registration waits until dispatch finishes.
   */
  private void dispatchAddToListeners(
      long digest, byte[] assetData, boolean fromNetwork, Set<AppKey> addedKeys) {
    synchronized (mListeners) {
      for (AssetListener listener : mListeners) {
        listener.onAssetAdded(
            digest,
            assetData,
            fromNetwork,
            addedKeys.toArray(new AppKey[addedKeys.size()]));
      }
    }
    synchronized (mAssetAddedListeners) {
      for (OnAssetAddedListener assetAdded : mAssetAddedListeners) {
        assetAdded.onAssetAdded(digest, assetData);
      }
    }
  }

  /**
   * Returns the data of the asset referenced by {@code assetRef}.
   *
   * @param assetRef The AssetRef to retrieve from the asset storage.
   *
   * @return A byte array representing the asset in question, if it exists and the app key has
   *         permission, or null otherwise.
   */
  public byte[] getAsset(AssetRef assetRef) {
    Pair<byte[], Set<AppKey>> assetAndPermission = getAssetAndPermission(assetRef);
    // Null when the asset is unknown or the ref's app key lacks permission.
    return  assetAndPermission != null ? assetAndPermission.first : null;
  }

  /**
   * Returns the cached pair of asset data and permitted app keys if the asset is present and the
   * app key of {@code assetRef} has permission, or null otherwise.
   *
   * @param assetRef The {@link AssetRef} to query for Asset and Permission.
   * @return Pair with the asset data and the app keys permitted to access it
   */
  Pair<byte[],Set<AppKey>> getAssetAndPermission(AssetRef assetRef) {
    synchronized (mAssetsByDigest) {
      Pair<byte[],Set<AppKey>> pair = mAssetsByDigest.get(assetRef.getDigest());
      if (pair == null) {
        return null;
      }
      // Returns the cached Pair itself, so callers see its live owner set.
      return pair.second.contains(assetRef.getAppKey()) ? pair : null;
    }
  }

  /**
   * Attempts to request the underlying asset for {@code assetRef} from the provided listeners,
   * only if it is currently unavailable in cached or persisted locations.
   */
  public void requestAssetIfMissing(AssetRef assetRef) {
    // A digest of -1 is rejected before any lookup.
    if (assetRef.getDigest() == -1L) {
      throw new IllegalArgumentException("Invalid state for missing AssetRef: " + assetRef);
    }
    // A ref that is present with permission needs no request.
    if (checkAvailability(assetRef)) {
      return; // Nothing to do, everything present.
    }

    Pair<byte[],Set<AppKey>> pair;
    synchronized (mAssetsByDigest) {
      pair = mAssetsByDigest.get(assetRef.getDigest());
    }

    // The entry is read again: an entry that exists without this app key leads to a permission
    // request, and an absent entry leads to a full missing-asset request.
    if (pair == null || !pair.second.contains(assetRef.getAppKey())) {
      synchronized (mListeners) {
        if (pair == null) {
          // Asset and permission are unknown
          for (AssetListener listener : mListeners) {
            listener.onAssetMissing(assetRef);
          }
        } else {
          // Permission is unknown
          for (AssetListener listener : mListeners) {
            listener.onAssetPermissionMissing(assetRef);
          }
        }
      }
    }
  }

  /**
   * Adds the given {@link AssetListener} to the asset listeners list.
   *
   * This listener is additive with {@link #addAssetAddedListener(OnAssetAddedListener)},
   * such that {@link AssetListener#onAssetAdded(long, byte[], boolean, AppKey...)} is called
   * first, followed by
   * {@link OnAssetAddedListener#onAssetAdded(long, byte[])}.
   *
   * @param assetListener The listener to be added to the underlying listeners list.
   */
  void addListener(AssetListener assetListener) {
    // Duplicate registrations have no effect because listeners are held in a set.
    synchronized (mListeners) {
      mListeners.add(assetListener);
    }
  }

  /**
   * Adds the given {@link OnAssetAddedListener} to the asset listeners list.
   *
   * This listener is additive with {@link #addListener(AssetListener)}; such that
   * {@link AssetListener#onAssetAdded(long, byte[], boolean, AppKey...)} is called
   * first, followed by
   * {@link OnAssetAddedListener#onAssetAdded(long, byte[])}.
   *
   * @param assetAddedListener The listener to be added to the underlying listeners list.
   */
  public void addAssetAddedListener(OnAssetAddedListener assetAddedListener) {
    synchronized (mAssetAddedListeners) {
      mAssetAddedListeners.add(assetAddedListener);
    }
  }

  /**
   * Uses the SHA-1 algorithm to compute the digest of the given {@code bytes}.
   *
   * @param bytes The bytes to compute the SHA1 digest over.
   * @return The first eight bytes of the SHA1 digest, read as a little-endian long.
   */
  private static long computeDigestOfBytes(byte[] bytes) {
    try {
      // SHA-1 output is 20 bytes; only its first eight feed the digest.
      MessageDigest md = MessageDigest.getInstance("SHA1");
      byte[] rawDigest = md.digest(bytes);

      // Little-endian order puts the first digest byte in the lowest bits: leading bytes 01 00 00
      // 00 00 00 00 00 give 1.
      ByteBuffer wrapped = ByteBuffer.wrap(rawDigest).order(ByteOrder.LITTLE_ENDIAN);
      return wrapped.getLong();
    } catch (NoSuchAlgorithmException e) {
      // Unchecked, so callers of addRawAsset do not have to handle a missing SHA-1 provider.
      throw new IllegalStateException("proper crypto support not installed", e);
    }
  }

  @Override
  public void dumpState(final IndentingPrintWriter ipw, final boolean verbose) {
      synchronized (mListeners) {
        ipw.println("Listeners: " + mListeners.size());
        for (AssetListener l : mListeners) {
          ipw.println("  " + l.getClass().getSimpleName());
        }
      }
      ipw.println();

      // size() is the sum of sizeOf over the entries, so this is total cached data bytes, not an
      // entry count.
      ipw.println("Cache size (bytes): " + mAssetsByDigest.size());
      // Each snapshot() is a separate copy, so the count and the listing below may differ if the
      // cache changes in between.
      ipw.println("Num Cached Assets: " + mAssetsByDigest.snapshot().size());
      ipw.increaseIndent();
      for (Map.Entry<Long, Pair<byte[], Set<AppKey>>> entry :
          mAssetsByDigest.snapshot().entrySet()) {
        Long digest = entry.getKey();
        Pair<byte[], Set<AppKey>> value = entry.getValue();
        ipw.println(Long.toHexString(digest) + ", size " + value.first.length + ": "
            + value.second);
      }
      ipw.decreaseIndent();
  }

  /**
   * Inner LRU cache implementation for the AssetService, sized by asset byte length and
   * loading missing entries from the asset storage.
   */
  private class AssetLruCache extends LruCache<Long, Pair<byte[], Set<AppKey>>> {
    /**
     * maxSize is in bytes because sizeOf measures data length, here 524288.
     */
    public AssetLruCache(int maxSize) {
      super(maxSize);
    }

    @Override
    protected int sizeOf(Long digest, Pair<byte[], Set<AppKey>> data) {
      // An entry larger than the maximum is evicted right after insertion, so such an asset is
      // reloaded from storage on every lookup.
      return data.first.length;
    }

    @Override
    protected Pair<byte[], Set<AppKey>> create(Long digest) {
      // Called by get() on a miss; a null result from storage leaves the cache unchanged and get()
      // returns null.
      return mAssetStorage.loadAsset(digest);
    }
  }
}
