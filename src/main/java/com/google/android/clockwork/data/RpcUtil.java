/*
 * Converts a Bundle to bytes by writing it into a pooled Parcel and marshalling that Parcel, and
 * converts bytes back by unmarshalling them and reading the Bundle. Each Parcel is recycled in a
 * finally block, so it goes back to the pool even when reading throws.
 */
package com.google.android.clockwork.data;

import android.os.Bundle;
import android.os.Parcel;

/**
 * Turns the Bundles that features send as RPC payloads into bytes and back.
 */
public class RpcUtil {
    private RpcUtil() {
    }

    public static byte[] toData(Bundle bundle) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(bundle);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Null or empty data gives an empty Bundle.
     */
    public static Bundle toBundle(byte[] data) {
        if (data == null || data.length == 0) {
            return new Bundle();
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(data, 0, data.length);
            // unmarshall leaves the position at the end of the data, so it must be rewound before
            // reading.
            parcel.setDataPosition(0);
            Bundle bundle = parcel.readBundle(RpcUtil.class.getClassLoader());
            return bundle == null ? new Bundle() : bundle;
        } finally {
            parcel.recycle();
        }
    }
}
