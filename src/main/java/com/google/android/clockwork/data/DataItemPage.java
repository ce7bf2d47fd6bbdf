/*
 * Wraps the list of data items from one listing call so that it can cross processes and be walked
 * with for-each. The list is written as a typed list and read back with DataItem.CREATOR into a
 * new list.
 */
package com.google.android.clockwork.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Iterator;
import java.util.List;

/**
 * The data items answered by one listing call.
 */
public class DataItemPage implements Parcelable, Iterable<DataItem> {
    private final List<DataItem> mDataItems;

    public DataItemPage(List<DataItem> dataItems) {
        // The caller's list is kept without copying, so later changes to it show through the
        // iterator.
        mDataItems = dataItems;
    }

    @Override
    public Iterator<DataItem> iterator() {
        return mDataItems.iterator();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mDataItems);
    }

    public static final Creator<DataItemPage> CREATOR = new Creator<DataItemPage>() {
        @Override
        public DataItemPage createFromParcel(Parcel source) {
            return new DataItemPage(source.createTypedArrayList(DataItem.CREATOR));
        }

        @Override
        public DataItemPage[] newArray(int size) {
            return new DataItemPage[size];
        }
    };
}
