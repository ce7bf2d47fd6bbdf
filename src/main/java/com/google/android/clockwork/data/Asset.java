/*
 * Holds an asset either as inline bytes or as a digest that refers to bytes elsewhere, and carries
 * it across processes as a Parcelable. Each factory sets one field and leaves the other null or
 * -1. The parcel writes the byte array before the digest, and CREATOR reads them back in that same
 * order.
 */
package com.google.android.clockwork.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Binary content attached to a data item: raw bytes to store, or a reference by digest to bytes
 * the node already keeps.
 */
public class Asset implements Parcelable {
    /**
     * Null for an asset made by createFromRef until setData fills it.
     */
    private byte[] mData;
    /** The digest of the stored bytes, or -1 when this asset is not a reference. */
    private long mDigest = -1L;

    private Asset() {
    }

    public static Asset createFromBytes(byte[] data) {
        Asset asset = new Asset();
        asset.mData = data;
        return asset;
    }

    public static Asset createFromRef(long digest) {
        Asset asset = new Asset();
        asset.mDigest = digest;
        return asset;
    }

    public byte[] getData() {
        return mData;
    }

    public void setData(byte[] data) {
        mData = data;
    }

    public long getDigest() {
        return mDigest;
    }

    @Override
    public String toString() {
        // The digest is printed in hex, so the unset value -1 shows as ffffffffffffffff.
        return "Asset{digest=" + Long.toHexString(mDigest)
                + ", dataSz=" + (mData == null ? "null" : mData.length) + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(mData);
        dest.writeLong(mDigest);
    }

    public static final Creator<Asset> CREATOR = new Creator<Asset>() {
        @Override
        public Asset createFromParcel(Parcel source) {
            Asset asset = new Asset();
            // createByteArray gives back the null that writeByteArray wrote for a missing array,
            // so a reference asset still has no data after the round trip.
            asset.mData = source.createByteArray();
            asset.mDigest = source.readLong();
            return asset;
        }

        @Override
        public Asset[] newArray(int size) {
            return new Asset[size];
        }
    };
}
