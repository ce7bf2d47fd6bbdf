/*
 * Converts data item records to and from the two flat structs SetDataItem and PersistDataItem,
 * using the same field mapping in both directions. The outbound builders copy app key, name,
 * sequence id, deleted flag, optional source node, tags and data, and turn each asset into a
 * BundleField holding only its digest. The inbound builders rebuild a DataItem by name, add back
 * tags and data, and turn each digest back into a reference-only asset through
 * fillDataItemWithBundleFieldAssets. Raw asset bytes are never written into either struct, only
 * digests.
 */
package com.google.android.clockwork.node;

import android.text.TextUtils;

import com.google.android.clockwork.data.Asset;
import com.google.android.clockwork.data.DataItem;
import com.google.android.clockwork.node.proto.BundleField;
import com.google.android.clockwork.node.proto.PersistDataItem;
import com.google.android.clockwork.node.proto.SetDataItem;

import java.util.Map;
import java.util.Set;

public class DataItemUtils {
    /**
     * Constructs a {@link SetDataItem} struct from a {@link DataItemRecord} object.
     */
    public static SetDataItem newSetDataItemFromDataItem(final DataItemRecord dataItemRecord) {
        SetDataItem setDataItem = new SetDataItem();
        setDataItem.packageName = dataItemRecord.appKey.packageName;
        setDataItem.signatureDigest = dataItemRecord.appKey.signatureDigest;
        setDataItem.dataItemName = dataItemRecord.dataItem.getName();
        setDataItem.seqId = dataItemRecord.seqId;
        setDataItem.deleted = dataItemRecord.isDeleted();
        // Copied only when present, so a record with no source node leaves the struct field at its
        // default.
        if (dataItemRecord.sourceNodeId != null) {
            setDataItem.sourceNodeId = dataItemRecord.sourceNodeId;
        }
        // An empty tag set leaves the struct's tags at their default; otherwise the tags go into
        // an array of exactly their count, in the tag collection's iteration order.
        if (!dataItemRecord.dataItem.getTags().isEmpty()) {
            setDataItem.tags = dataItemRecord.dataItem.getTags().toArray(
                    new String[dataItemRecord.dataItem.getTags().size()]);
        }
        if (dataItemRecord.dataItem.getData() != null) {
            setDataItem.data = dataItemRecord.dataItem.getData();
        }
        // Always assigned: an item with no assets yields a zero-length array, not a missing field.
        setDataItem.assets = bundleFieldsForAssetsInBundle(dataItemRecord.dataItem.getAssets());
        return setDataItem;
    }

    /**
     * Constructs a {@link PersistDataItem} struct from a {@link DataItemRecord} object.
     */
    public static PersistDataItem newPersistDataItemFromDataItem(final DataItemRecord dataItemRecord) {
        // Uses the same mapping as newSetDataItemFromDataItem, so a change to one usually belongs
        // in the other as well.
        PersistDataItem persistDataItem = new PersistDataItem();
        persistDataItem.packageName = dataItemRecord.appKey.packageName;
        persistDataItem.signatureDigest = dataItemRecord.appKey.signatureDigest;
        persistDataItem.dataItemName = dataItemRecord.dataItem.getName();
        persistDataItem.seqId = dataItemRecord.seqId;
        persistDataItem.deleted = dataItemRecord.isDeleted();
        if (dataItemRecord.sourceNodeId != null) {
            persistDataItem.sourceNodeId = dataItemRecord.sourceNodeId;
        }
        if (!dataItemRecord.dataItem.getTags().isEmpty()) {
            persistDataItem.tags = dataItemRecord.dataItem.getTags().toArray(
                    new String[dataItemRecord.dataItem.getTags().size()]);
        }
        if (dataItemRecord.dataItem.getData() != null) {
            persistDataItem.data = dataItemRecord.dataItem.getData();
        }
        persistDataItem.assets = bundleFieldsForAssetsInBundle(dataItemRecord.dataItem.getAssets());
        return persistDataItem;
    }

    private static BundleField[] bundleFieldsForAssetsInBundle(Map<String, Asset> assets) {
        Set<String> assetNames = assets.keySet();
        // Sized to the key count and filled in key iteration order, so assets named "a" and "b"
        // produce two fields at positions 0 and 1.
        BundleField[] rval = new BundleField[assetNames.size()];
        int index = 0;
        for (String name : assetNames) {
            BundleField bundleField = new BundleField();
            bundleField.type = 4;  // assets
            bundleField.name = name;
            bundleField.value = new BundleField.Value();
            // Only the digest is kept, and every name in the map must map to a non-null asset or
            // this call fails.
            bundleField.value.valueAssetDigest = assets.get(name).getDigest();
            rval[index++] = bundleField;
        }
        return rval;
    }

    /**
     * Fills assets map in DataItem object with values from BundleFieldAsset
     */
    public static void fillDataItemWithBundleFieldAssets(DataItem dataItem, BundleField[] assetBundleFields) {
        // A null array means the item gains no assets; otherwise each field becomes an asset
        // holding only a digest reference under the field's name.
        if (assetBundleFields != null) {
            for (BundleField bundleField : assetBundleFields) {
                dataItem.putAsset(bundleField.name, Asset.createFromRef(bundleField.value.valueAssetDigest));
            }
        }
    }

    /**
     * Constructs a {@link DataItemRecord} object from a {@link PersistDataItem}
     * struct.
     */
    public static DataItemRecord newDataItemRecordFromPersistDataItem(PersistDataItem persistDataItem) {
        DataItemRecord dataItemRecord = new DataItemRecord(
                AppKey.of(persistDataItem.packageName, persistDataItem.signatureDigest));
        dataItemRecord.dataItem = newDataItemFromPersistDataItem(persistDataItem);
        // TextUtils.isEmpty rejects both null and empty values, so only a real node id replaces
        // the record's default.
        if (!TextUtils.isEmpty(persistDataItem.sourceNodeId)) {
            dataItemRecord.sourceNodeId = persistDataItem.sourceNodeId;
        }
        // Writes the isDeleted field directly instead of calling setIsDeleted.
        dataItemRecord.isDeleted = persistDataItem.deleted;
        dataItemRecord.seqId = persistDataItem.seqId;
        return dataItemRecord;
    }

    private static DataItem newDataItemFromPersistDataItem(PersistDataItem persistDataItem) {
        final DataItem dataItem = DataItem.createWithName(persistDataItem.dataItemName);
        // The tags array is read without a null check, so the struct must carry a tags array,
        // possibly of length zero.
        final int N = persistDataItem.tags.length;
        for (int i = 0; i < N; ++i) {
            dataItem.addTag(persistDataItem.tags[i]);
        }
        // Data is copied as-is, including null.
        dataItem.setData(persistDataItem.data);
        fillDataItemWithBundleFieldAssets(dataItem, persistDataItem.assets);
        return dataItem;
    }

    /**
     * Constructs a {@link DataItem} from a {@link SetDataItem} struct.
     */
    public static DataItem newDataItemFromSetDataItem(SetDataItem setDataItem) {
        // Same rebuild as newDataItemFromPersistDataItem but from the transport struct; a null
        // tags array also fails here.
        final DataItem dataItem = DataItem.createWithName(setDataItem.dataItemName);
        final int N = setDataItem.tags.length;
        for (int i = 0; i < N; ++i) {
            dataItem.addTag(setDataItem.tags[i]);
        }
        dataItem.setData(setDataItem.data);
        fillDataItemWithBundleFieldAssets(dataItem, setDataItem.assets);
        return dataItem;
    }
}
