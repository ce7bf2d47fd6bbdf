/*
 * Holds a named data item with its tags, opaque bytes and named assets, and flattens it into a
 * Parcel. writeToParcel writes the name, the tags, the bytes, then an asset count followed by
 * pairs of name and Asset. CREATOR reads them back in exactly that order, calling Asset.CREATOR
 * inline for each asset. The name is fixed at creation, while tags and assets build up through
 * addTag and putAsset.
 */
package com.google.android.clockwork.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A named piece of app data kept by the node: a set of tags, opaque bytes and named assets.
 */
public class DataItem implements Parcelable {
    private final String mName;
    /**
     * A set, so adding the same tag twice keeps one copy.
     */
    private final Set<String> mTags = new HashSet<>();
    private byte[] mData;
    private final Map<String, Asset> mAssets = new HashMap<>();

    private DataItem(String name) {
        mName = name;
    }

    public static DataItem createWithName(String name) {
        return new DataItem(name);
    }

    public String getName() {
        return mName;
    }

    /**
     * Returns the live set, so a caller that adds to it changes the item.
     */
    public Set<String> getTags() {
        return mTags;
    }

    public void addTag(String tag) {
        mTags.add(tag);
    }

    public byte[] getData() {
        return mData;
    }

    /**
     * The array is kept without copying, so changes made to it after setData show in the item.
     */
    public void setData(byte[] data) {
        mData = data;
    }

    /**
     * Returns a copy, so callers may put or remove assets while iterating it.
     */
    public Map<String, Asset> getAssets() {
        return new HashMap<>(mAssets);
    }

    public void putAsset(String name, Asset asset) {
        // Putting an asset under a name already in use replaces the earlier asset.
        mAssets.put(name, asset);
    }

    public void removeAsset(String name) {
        mAssets.remove(name);
    }

    @Override
    public String toString() {
        return toString(false);
    }

    public String toString(boolean verbose) {
        StringBuilder sb = new StringBuilder("DataItem{name=").append(mName)
                .append(", tags=").append(mTags)
                .append(", dataSz=").append(mData == null ? "null" : mData.length)
                .append(", assets=").append(mAssets.size());
        if (verbose) {
            // Verbose output adds every byte and each asset's toString, which can be long for
            // large data.
            sb.append(", data=").append(Arrays.toString(mData)).append(", assets=").append(mAssets);
        }
        return sb.append("}").toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeStringArray(mTags.toArray(new String[mTags.size()]));
        dest.writeByteArray(mData);
        // The count goes first so CREATOR knows how many pairs follow. Each asset is written
        // without a type header, which is why CREATOR reads it through Asset.CREATOR directly.
        dest.writeInt(mAssets.size());
        for (Map.Entry<String, Asset> entry : mAssets.entrySet()) {
            dest.writeString(entry.getKey());
            entry.getValue().writeToParcel(dest, flags);
        }
    }

    public static final Creator<DataItem> CREATOR = new Creator<DataItem>() {
        @Override
        public DataItem createFromParcel(Parcel source) {
            DataItem dataItem = new DataItem(source.readString());
            for (String tag : source.createStringArray()) {
                dataItem.addTag(tag);
            }
            dataItem.setData(source.createByteArray());
            // Counts down from the stored count; a count of zero or less reads no assets.
            for (int i = source.readInt(); i > 0; i--) {
                String name = source.readString();
                dataItem.putAsset(name, Asset.CREATOR.createFromParcel(source));
            }
            return dataItem;
        }

        @Override
        public DataItem[] newArray(int size) {
            return new DataItem[size];
        }
    };
}
