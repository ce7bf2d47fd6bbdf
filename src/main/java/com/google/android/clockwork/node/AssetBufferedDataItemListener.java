/*
 * Sits between a data item source and mListener and holds back changes until their assets are
 * available. onDataItemChanged turns each asset digest into an AssetRef for the item's app. It
 * then either forwards the change or parks it in mHeldChanges. onAssetAdded is registered with
 * mAssetService at construction; it rechecks every parked change and forwards those now complete.
 */
package com.google.android.clockwork.node;

import com.google.android.clockwork.data.Asset;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Passes data item changes on to another listener once every asset of the item is stored and
 * readable by the item's app; until then the change is held back.
 */
public class AssetBufferedDataItemListener implements DataItemListener, OnAssetAddedListener {
    private final DataItemListener mListener;
    private final AssetService mAssetService;

    /** Held changes in arrival order, one per app and item name; a later change replaces it. */
    private final LinkedHashMap<String, HeldChange> mHeldChanges = new LinkedHashMap<>();

    public AssetBufferedDataItemListener(DataItemListener listener, AssetService assetService) {
        mListener = listener;
        mAssetService = assetService;
        assetService.addAssetAddedListener(this);
    }

    @Override
    public void onDataItemChanged(DataItemRecord record, boolean fromNetwork) {
        // The key is the app key's text plus the item name, for example
        // "AppKey[com.x,ab12]/settings". The same item name under two apps is therefore held
        // separately.
        String key = record.appKey + "/" + record.dataItem.getName();
        List<AssetRef> assetRefs = new ArrayList<>();
        for (Asset asset : record.dataItem.getAssets().values()) {
            assetRefs.add(AssetRef.fromDigest(record.appKey, asset.getDigest()));
        }
        synchronized (mHeldChanges) {
            // Any older held change for this item is dropped first, so a newer write that is ready
            // is never followed later by the stale one.
            mHeldChanges.remove(key);
            if (!mAssetService.checkAvailability(assetRefs)) {
                mHeldChanges.put(key, new HeldChange(record, fromNetwork, assetRefs));
                return;
            }
        }
        // Called after the lock is released, so mHeldChanges is not held while the listener runs.
        mListener.onDataItemChanged(record, fromNetwork);
    }

    @Override
    public void onAssetAdded(long digest, byte[] assetData) {
        // The digest and data are not used. Any new asset may complete any held change, so every
        // held change is rechecked.
        List<HeldChange> ready = new ArrayList<>();
        synchronized (mHeldChanges) {
            for (Iterator<Map.Entry<String, HeldChange>> it = mHeldChanges.entrySet().iterator();
                    it.hasNext(); ) {
                HeldChange change = it.next().getValue();
                if (mAssetService.checkAvailability(change.assetRefs)) {
                    ready.add(change);
                    it.remove();
                }
            }
        }
        // Forwarded in arrival order, outside the lock.
        for (HeldChange change : ready) {
            mListener.onDataItemChanged(change.record, change.fromNetwork);
        }
    }

    private static class HeldChange {
        final DataItemRecord record;
        final boolean fromNetwork;
        final List<AssetRef> assetRefs;

        HeldChange(DataItemRecord record, boolean fromNetwork, List<AssetRef> assetRefs) {
            this.record = record;
            this.fromNetwork = fromNetwork;
            this.assetRefs = assetRefs;
        }
    }
}
