/*
 * Value identity of a stream item, made of package name, tag and numeric id. equals and hashCode
 * make it usable as a HashMap key in StreamManager. getKey and fromKey convert it to and from a
 * string, and Parcelable lets it be sent in a Parcel.
 */
package com.google.android.clockwork.stream;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * Simple unique ID across all stream items.
 */
public class StreamItemId implements Parcelable {
    public final String packageName;
    public final String tag;
    public final int id;

    public StreamItemId(String packageName, String tag, int id) {
        this.packageName = packageName;
        this.tag = tag;
        this.id = id;
    }

    /**
     * Inverse of getKey. The split limit of 3 keeps colons inside the tag, so "pkg:5:a:b" gives
     * package "pkg", id 5, tag "a:b". Fewer than three segments returns null, and a non-numeric
     * middle segment makes parseInt throw NumberFormatException.
     */
    public static StreamItemId fromKey(String key) {
        StreamItemId id = null;
        String[] keySegments = key.split(":", 3);
        if (keySegments.length == 3) {
            String packageName = keySegments[0];
            int numId = Integer.parseInt(keySegments[1]);
            String tag = keySegments[2].equals("null_tag") ? null : keySegments[2];
            id = new StreamItemId(packageName, tag, numId);
        }
        return id;
    }

    public String toString() {
        return "StreamItemId[" + packageName + ", tag:" + tag + ", id:" + id + "]";
    }

    /**
     * Creates a string key for use in remote stores. The key will be in the format of:
     * packageName:numId:tag
     *
     * A null tag is represented as "null_tag".
     */
    public String getKey() {
        return packageName + ":"
                + id + ":"
                + (tag == null ? "null_tag" : tag);
    }

    @Override
    public boolean equals(Object o) {
        // The tag may be null and is compared null-safely; packageName is dereferenced, so it must
        // be non-null.
        return (o instanceof StreamItemId) &&
                ((tag == null) ? ((StreamItemId) o).tag == null : tag.equals(((StreamItemId) o).tag)) &&
                packageName.equals(((StreamItemId) o).packageName) &&
                id == ((StreamItemId) o).id;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares; Arrays.hashCode tolerates a null tag.
        return Arrays.hashCode(new Object[] { packageName, id, tag });
    }

    /** {@inheritDoc} */
    @Override
    public int describeContents() {
        return 0;
    }

    /** {@inheritDoc} */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the read order in the private Parcel constructor.
        out.writeString(packageName);
        out.writeString(tag);
        out.writeInt(id);
    }

    /** A helper to parcelize this value. */
    public static final Creator<StreamItemId> CREATOR =
            new Creator<StreamItemId>() {

                @Override
                public StreamItemId createFromParcel(Parcel in) {
                    return new StreamItemId(in);
                }

                @Override
                public StreamItemId[] newArray(int size) {
                    return new StreamItemId[size];
                }
            };

    /** A helper to parcelize this value. */
    private StreamItemId(Parcel in) {
        packageName = in.readString();
        tag = in.readString();
        id = in.readInt();
    }
}
