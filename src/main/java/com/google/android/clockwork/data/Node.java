/*
 * Identifies a network node by its id and display name and carries it across processes. Equality
 * and hashing both use the two fields and allow null, so two Nodes are equal only when id and name
 * both match. CREATOR reads the fields in the same order that writeToParcel writes them: id, then
 * name.
 */
package com.google.android.clockwork.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A node of the network: this device or a linked peer.
 */
public class Node implements Parcelable {
    public final String nodeId;
    public final String displayName;

    public Node(String nodeId, String displayName) {
        this.nodeId = nodeId;
        this.displayName = displayName;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Node)) {
            return false;
        }
        Node other = (Node) o;
        // TextUtils.equals treats two nulls as equal, which matches the 0 that hashCode uses for a
        // null field.
        return TextUtils.equals(nodeId, other.nodeId)
                && TextUtils.equals(displayName, other.displayName);
    }

    @Override
    public int hashCode() {
        return (nodeId == null ? 0 : nodeId.hashCode()) * 31
                + (displayName == null ? 0 : displayName.hashCode());
    }

    @Override
    public String toString() {
        return "Node{" + nodeId + ", " + displayName + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nodeId);
        dest.writeString(displayName);
    }

    public static final Creator<Node> CREATOR = new Creator<Node>() {
        @Override
        public Node createFromParcel(Parcel source) {
            // Java evaluates arguments from left to right, so the first string read becomes
            // nodeId, as writeToParcel wrote it.
            return new Node(source.readString(), source.readString());
        }

        @Override
        public Node[] newArray(int size) {
            return new Node[size];
        }
    };
}
