/*
 * Keeps an in-memory cache of data item records per app, filled once from DataItemStorage on a
 * background thread, and serves queries, local writes, transport updates and deletions from it.
 * Each query, write and dump method first waits on a one-shot latch until that load ends, then
 * works under one consistency lock, so cache changes, storage saves and listener callbacks happen
 * together. Writes go through setDataItemRecordAndNotifyLocked, which checks and rewrites assets
 * via AssetService, updates the cache, saves the record and notifies listeners. Deletions keep a
 * tombstone record with data and assets cleared instead of removing the entry. A process-wide
 * instance is registered once through setInstance.
 */
package com.google.android.clockwork.node;

import android.util.Log;

import com.google.android.clockwork.data.Asset;
import com.google.android.clockwork.data.DataItem;
import com.google.android.clockwork.util.Dumpable;
import com.google.android.clockwork.util.IndentingPrintWriter;
import com.google.common.util.concurrent.Uninterruptibles;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;

/**
 * DataService definition used for accessing {@link DataItem}s.
 */
public class DataService implements Dumpable {
    /**
     * Null until setInstance is called.
     */
    private static DataService sInstance;

    /**
     * Must be set before any write carrying assets, since processAssetsInDataItem calls it without
     * a null check.
     */
    private AssetService mAssetService;

    /**
     * We keep a map per-app of the {@link DataItemRecord}s currently available in memory.
     */
    private final HashMap<AppKey, HashMap<String, DataItemRecord>> mDataItemsByPackage =
            new HashMap<>();

    /**
     * Registered listeners when {@link DataItem}s change.
     */
    private final HashSet<DataItemListener> mDataItemListeners =
            new HashSet<>();

    /**
     * Orders records for dumpState: live ones before deleted ones, then by item name.
     */
    DumpStateDataItemComparator mDumpStateDataItemSorter = new DumpStateDataItemComparator();

    /**
     * Coordinates changing/reading state between in-memory data objects and the DAO.
     */
    private final Object mDataItemConsistencyLock = new Object();

    /**
     * Barrier that is released once the initial DataItem load is complete.
     */
    private final CountDownLatch mDataItemLoadLock = new CountDownLatch(1);

    /**
     * Low-level {@link DataItem} DAO.
     */
    private final DataItemStorage mDataItemStorage;

    /**
     * Loads nothing by itself; until start runs, every method that waits on the load latch blocks.
     */
    public DataService(final DataItemStorage dataItemStorage) {
        mDataItemStorage = dataItemStorage;
    }

    public void start() {
        // The load runs on a new thread so start returns at once; callers wait in
        // blockUntilDataItemsLoaded instead.
        new Thread() {
            @Override
            public void run() {
                startInternalLocked();
            }
        }.start();
    }

    /**
     * Fetches the state of persisted {@link DataItem}s from storage.
     */
    private void startInternalLocked() {
        // Fills the cache without the consistency lock; the other cache methods do not read it
        // until the latch below opens.
        List<DataItemRecord> records = mDataItemStorage.loadAllDataItemRecords();
        for (final DataItemRecord record : records) {
            HashMap<String, DataItemRecord> appDataItems = mDataItemsByPackage.get(record.appKey);
            if (appDataItems == null) {
                appDataItems = new HashMap<>();
                mDataItemsByPackage.put(record.appKey, appDataItems);
            }
            // Keyed by item name, so a later record with the same app and name replaces an earlier
            // one.
            appDataItems.put(record.dataItem.getName(), record);
        }
        // Releases every waiting caller; if loading throws, this is never reached and those
        // callers keep waiting.
        mDataItemLoadLock.countDown();
    }

    public void setAssetService(final AssetService assetService) {
        mAssetService = assetService;
    }

    /**
     * Returns the singleton instance of {@code DataItemService}.
     */
    public static DataService getInstance() {
        return sInstance;
    }

    /**
     * Sets the singleton instance of {@code DataItemService}.
     */
    public static void setInstance(final DataService dataItemService) {
        // A second call throws, even when it passes the same instance.
        if (sInstance != null) {
            throw new IllegalStateException("DataItemService singleton can only be set once.");
        }

        sInstance = dataItemService;
    }

    public void addDataItemListener(final DataItemListener dataItemListener) {
        synchronized (mDataItemListeners) {
            mDataItemListeners.add(dataItemListener);
        }
    }

    public void removeDataItemListener(final DataItemListener dataItemListener) {
        synchronized (mDataItemListeners) {
            mDataItemListeners.remove(dataItemListener);
        }
    }

    private void notifyListeners(final DataItemRecord record, final boolean fromNetwork) {
        if (Log.isLoggable("DataItems", Log.VERBOSE)) {
            Log.v("DataItems", "notifyListeners for record: " + record +
                    " fromNetwork " + fromNetwork);
        }

        // Callbacks run synchronously on the caller's thread while the listener set is locked, and
        // from the write and delete paths also while the consistency lock is held.
        synchronized (mDataItemListeners) {
            for (final DataItemListener listener : mDataItemListeners) {
                listener.onDataItemChanged(record, fromNetwork);
            }
        }
    }

    /**
     * Returns a list of the data items for the package defined in {@code appKey}; deleted ones
     * are included only if {@code includeDeleted} is set.
     */
    List<DataItem> getDataItemsByPackage(
            final AppKey appKey, final boolean includeDeleted) {
        if (appKey == null) {
            throw new IllegalArgumentException("appKey must not be null");
        }

        blockUntilDataItemsLoaded();

        synchronized (mDataItemConsistencyLock) {
            final HashMap<String, DataItemRecord> dataItemsInPackage =
                    mDataItemsByPackage.get(appKey);

            final List<DataItem> dataItems;
            if (dataItemsInPackage == null) {
                dataItems = new ArrayList<>();
            } else {
                // Capacity covers every record, tombstones included, even when they are filtered
                // out below.
                dataItems = new ArrayList<>(dataItemsInPackage.size());
                for (final DataItemRecord dataItemRecord : dataItemsInPackage.values()) {
                    // Deleted items stay in the map as tombstones, so they are skipped unless
                    // asked for.
                    if (!dataItemRecord.isDeleted || includeDeleted) {
                        dataItems.add(dataItemRecord.dataItem);
                    }
                }
            }
            // The list holds the cached DataItem objects themselves.
            return dataItems;
        }
    }

    /**
     * Returns a list of the data items with tag {@code dataItemTag} for package
     * defined in {@code appKey}; deleted ones are included only if {@code includeDeleted} is set.
     */
    List<DataItem> getDataItemsByPackageAndTag(
            final AppKey appKey, final String dataItemTag, final boolean includeDeleted) {
        if (appKey == null || dataItemTag == null) {
            throw new IllegalArgumentException("appKey and dataItemTag must not be null");
        }

        blockUntilDataItemsLoaded();

        synchronized (mDataItemConsistencyLock) {
            final HashMap<String, DataItemRecord> dataItemsInPackage =
                    mDataItemsByPackage.get(appKey);

            final List<DataItem> dataItems = new ArrayList<>();
            if (dataItemsInPackage != null) {
                for (final DataItemRecord dataItemRecord : dataItemsInPackage.values()) {
                    if (!dataItemRecord.isDeleted || includeDeleted) {
                        // A record is included only if its own tag collection contains the exact
                        // tag.
                        if (dataItemRecord.dataItem.getTags().contains(dataItemTag)) {
                            dataItems.add(dataItemRecord.dataItem);
                        }
                    }
                }
            }

            return dataItems;
        }
    }

    /**
     * Returns the {@link DataItem} object with {@code dataItemName} for package
     * defined in {@code appKey}.
     */
    DataItem getDataItem(final AppKey appKey, final String dataItemName) {
        blockUntilDataItemsLoaded();
        synchronized (mDataItemConsistencyLock) {
            final DataItemRecord dataItemRecord = getDataItemRecordLocked(appKey, dataItemName);
            // A tombstoned item reads as null, the same as an unknown name.
            return (dataItemRecord == null || dataItemRecord.isDeleted())
                    ? null : dataItemRecord.dataItem;
        }
    }

    /**
     * Store {@code dataItem} for package defined in {@code appKey}.
     */
    void setDataItem(final AppKey appKey, final DataItem dataItem) {
        if (Log.isLoggable("DataItems", Log.DEBUG)) {
            Log.d("DataItems", "DataItemService.setDataItem: start " + dataItem.getName());
        }

        blockUntilDataItemsLoaded();

        synchronized (mDataItemConsistencyLock) {
            // For an existing record this swaps in the new item but keeps the record's seqId and
            // sourceNodeId.
            final DataItemRecord dataItemRecord = getOrCreateDataItemRecordLocked(appKey, dataItem);
            // A local write revives a tombstoned item.
            dataItemRecord.isDeleted = false;

            if (Log.isLoggable("DataItems", Log.DEBUG)) {
                Log.d("DataItems", "DataItemService.setDataItem: end " + dataItem.getName());
            }
            setDataItemRecordAndNotifyLocked(dataItemRecord, false);
        }
    }

    /**
     * Store {@code dataItem} for package defined in {@code appKey}. Use the data received over the
     * transport.
     */
    void setDataItemFromTransport(
            final AppKey appKey, final DataItem dataItem, final boolean fromNetwork,
            final String sourceNodeId, final long seqId, final boolean deleted) {
        if (Log.isLoggable("DataItems", Log.DEBUG)) {
            Log.d("DataItems", "DataItemService.setDataItemFromTransport: start " +
                    dataItem.getName() + ", deleted " + deleted);
        }

        blockUntilDataItemsLoaded();

        synchronized (mDataItemConsistencyLock) {
            final DataItemRecord dataItemRecord = getOrCreateDataItemRecordLocked(appKey, dataItem);
            // Transport values overwrite the record's metadata outright, whatever it held before.
            dataItemRecord.sourceNodeId = sourceNodeId;
            dataItemRecord.seqId = seqId;
            dataItemRecord.isDeleted = deleted;
            if (deleted) {
                // For a deletion the newly attached item is stripped of data and assets before
                // saving, so only its name and tags remain.
                tombstoneDataItemRecord(dataItemRecord);
            }

            if (Log.isLoggable("DataItems", Log.DEBUG)) {
                Log.d("DataItems", "DataItemService.setDataItemFromTransport: end " +
                        dataItem.getName());
            }
            // fromNetwork decides how assets are handled and is also passed on to listeners.
            setDataItemRecordAndNotifyLocked(dataItemRecord, fromNetwork);
        }
    }

    /**
     * Delete the {@link DataItem} object with {@code dataItemName} for package defined in
     * {@code appKey}.
     */
    DataItem deleteDataItem(final AppKey appKey, final String dataItemName) {
        blockUntilDataItemsLoaded();
        synchronized (mDataItemConsistencyLock) {
            final DataItemRecord dataItemRecord = getDataItemRecordLocked(appKey, dataItemName);
            // An unknown name saves nothing, notifies no one and returns null.
            if (dataItemRecord != null) {
                // Deletion bypasses setDataItemRecordAndNotifyLocked, so no asset processing runs;
                // the record stays cached as a tombstone and is saved in that state.
                tombstoneDataItemRecord(dataItemRecord);
                mDataItemStorage.saveDataItemRecord(dataItemRecord);
            }

            if (dataItemRecord != null) {
                notifyListeners(dataItemRecord, false);
                // The returned item is the tombstoned one, with data null and assets removed.
                return dataItemRecord.dataItem;
            }
        }
        return null;
    }

    /**
     * Returns all {@link DataItemRecord}'s.
     */
    List<DataItemRecord> getDataItemRecords() {
        blockUntilDataItemsLoaded();

        synchronized (mDataItemConsistencyLock) {
            // Covers all apps and includes tombstones.
            final List<DataItemRecord> dataItemRecords = new ArrayList<>();
            for (final HashMap<String, DataItemRecord> dataItemRecordMap : mDataItemsByPackage.values()) {
                dataItemRecords.addAll(dataItemRecordMap.values());
            }
            return dataItemRecords;
        }
    }

    private void setDataItemRecordAndNotifyLocked(
            final DataItemRecord dataItemRecord, final boolean fromNetwork) {
        if (Log.isLoggable("DataItems", Log.DEBUG)) {
            Log.d("DataItems", "setDataItemRecord: " + dataItemRecord.dataItem.toString());
        }

        // Runs first, so local raw asset bytes become digest references before caching and saving;
        // an invalid asset throws here and nothing is saved or notified, though an existing record
        // already holds the new item from getOrCreateDataItemRecordLocked.
        processAssetsInDataItem(dataItemRecord.appKey, dataItemRecord.dataItem, fromNetwork);

        final AppKey appKey = dataItemRecord.appKey;
        HashMap<String, DataItemRecord> dataItemsForPackage = mDataItemsByPackage.get(appKey);
        if (dataItemsForPackage == null) {
            dataItemsForPackage = new HashMap<>();
            mDataItemsByPackage.put(appKey, dataItemsForPackage);
        }
        // Keyed by item name, so this replaces any earlier record with the same name for the app.
        dataItemsForPackage.put(dataItemRecord.dataItem.getName(), dataItemRecord);

        mDataItemStorage.saveDataItemRecord(dataItemRecord);
        notifyListeners(dataItemRecord, fromNetwork);
    }

    /**
     * Gets the DataItemRecord out of the cache for the package-specific DataItem with the name
     * of {@code dataItem}, or creates it if it doesn't exist.
     *
     * @return a {@link DataItemRecord} for the given {@code dataItem}.
     */
    private DataItemRecord getOrCreateDataItemRecordLocked(
            final AppKey appKey, final DataItem dataItem) {
        // A newly created record is not put into the cache here; setDataItemRecordAndNotifyLocked
        // adds it.
        DataItemRecord dataItemRecord = getDataItemRecordLocked(appKey, dataItem.getName());
        if (dataItemRecord == null) {
            dataItemRecord = new DataItemRecord(appKey);
        }
        dataItemRecord.dataItem = dataItem;
        return dataItemRecord;
    }

    private DataItemRecord getDataItemRecordLocked(
            final AppKey appKey, final String dataItemName) {
        final HashMap<String, DataItemRecord> dataItemsForPackage =
                mDataItemsByPackage.get(appKey);
        return (dataItemsForPackage == null) ? null : dataItemsForPackage.get(dataItemName);
    }

    private void processAssetsInDataItem(
            final AppKey appKey, final DataItem dataItem, final boolean fromNetwork) {
        final Map<String, Asset> dataItemAssets = dataItem.getAssets();
        for (Map.Entry<String, Asset> assetEntry : dataItemAssets.entrySet()) {
            final Asset asset = assetEntry.getValue();
            // An asset must carry either raw data or a digest, never both or neither.
            if (asset.getData() != null && asset.getDigest() != -1L) {
                throw new IllegalStateException("Received invalid asset in dataItem " +
                        dataItem.getName() + " from " + appKey.packageName);
            } else if (asset.getData() == null && asset.getDigest() == -1L) {
                throw new IllegalStateException("Received invalid asset in dataItem " +
                        dataItem.getName() + " from " + appKey.packageName);
            }

            // Items from the network must hold digest-only assets; the asset content is only
            // requested from AssetService if it is missing locally.
            if (fromNetwork) {
                if (asset.getDigest() == -1L) {
                    throw new IllegalStateException("Received invalid asset in dataItem " +
                            dataItem.getName() + " from " + appKey.packageName);
                }
                final AssetRef assetRef = AssetRef.fromDigest(appKey, asset.getDigest());
                mAssetService.requestAssetIfMissing(assetRef);
            } else {
                // For local writes the raw bytes go to AssetService, which returns a digest, and
                // the entry is replaced by a reference so the cached and saved item holds only
                // digests; digest-only assets pass through unchanged.
                if (asset.getData() != null) {
                    final long digest = mAssetService.addRawAsset(asset.getData(), false, appKey);
                    dataItem.putAsset(assetEntry.getKey(), Asset.createFromRef(digest));
                }
            }
        }
    }

    private void blockUntilDataItemsLoaded() {
        // Ignores interrupts and waits until the initial load releases the latch.
        Uninterruptibles.awaitUninterruptibly(mDataItemLoadLock);
    }

    @Override
    public void dumpState(final IndentingPrintWriter ipw, final boolean verbose) {
        blockUntilDataItemsLoaded();
        synchronized (mDataItemConsistencyLock) {
            ipw.println(mDataItemsByPackage.size() + " app(s)");
            ipw.increaseIndent();
            for (Map.Entry<AppKey, HashMap<String, DataItemRecord>> appDataItemEntry :
                    mDataItemsByPackage.entrySet()) {
                final AppKey appKey = appDataItemEntry.getKey();
                // The count includes tombstoned records.
                ipw.println(appKey + ": " + appDataItemEntry.getValue().size() + " packet(s)");
                ipw.increaseIndent();

                // For example, live "b", deleted "a" and live "c" print as b, c, then a marked
                // DEL.
                final TreeSet<DataItemRecord> sorted =
                        sortDataItems(appDataItemEntry.getValue().values());
                for (final DataItemRecord dataItemRecord : sorted) {
                    if (dataItemRecord.isDeleted()) {
                        ipw.print("DEL ");
                    } else {
                        ipw.print("    ");
                    }
                    ipw.println(dataItemRecord.dataItem.toString(verbose));
                }

                ipw.decreaseIndent();
            }
            ipw.decreaseIndent();
        }
    }

    TreeSet<DataItemRecord> sortDataItems(final Collection<DataItemRecord> in) {
        // The TreeSet treats records with equal names as duplicates and keeps one, but names are
        // unique keys within one app's map, so no record is dropped here.
        final TreeSet<DataItemRecord> out = new TreeSet<>(mDumpStateDataItemSorter);
        out.addAll(in);
        return out;
    }

    /**
     * Nuke the underlying data item and assets to free up space then mark it
     * as deleted.
     */
    private static void tombstoneDataItemRecord(final DataItemRecord dataItemRecord) {
        // Only data and assets are cleared; the item's name and tags stay.
        dataItemRecord.setIsDeleted(true);
        if (dataItemRecord.dataItem != null) {
            dataItemRecord.dataItem.setData(null);
            for (String key : dataItemRecord.dataItem.getAssets().keySet()) {
                dataItemRecord.dataItem.removeAsset(key);
            }
        }
    }

    private static class DumpStateDataItemComparator implements Comparator<DataItemRecord> {
        @Override
        public int compare(final DataItemRecord lhs, final DataItemRecord rhs) {
            // Identity shortcut for the same record object.
            if (lhs == rhs) {
                return 0;
            }

            // Boolean.compare puts false before true, so live records sort ahead of deleted ones.
            int res = Boolean.compare(lhs.isDeleted(), rhs.isDeleted());
            if (res == 0) {
                res = lhs.dataItem.getName().compareTo(rhs.dataItem.getName());
                if (res == 0) {
                    return 0;
                }
            }
            return res;
        }
    }
}
