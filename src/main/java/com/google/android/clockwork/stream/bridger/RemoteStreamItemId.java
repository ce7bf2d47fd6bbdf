package com.google.android.clockwork.stream.bridger;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.clockwork.stream.StreamItemId;

import java.util.Arrays;

/**
 * A key that identifies a {@link com.google.android.clockwork.stream.StreamItem} on another device.
 *
 * <p>The key combines the ID of the node that created the StreamItem with the StreamItem's own
 * key, separated by ':'. The key is generated via {@link #getKey()}, and may be converted back
 * to a {@link RemoteStreamItemId} via {@link #fromKey(String)}.
 */
class RemoteStreamItemId implements Parcelable {
  public final String creatorNodeId;
  public final StreamItemId itemId;

  public RemoteStreamItemId(String creatorNodeId, StreamItemId itemId) {
    this.creatorNodeId = creatorNodeId;
    this.itemId = itemId;
  }

  /**
   * The split is capped at three parts so that a ':' inside the item's own key stays in the last
   * part. For example, "stream_item:n1:a:b" gives node "n1" and item key "a:b". A creatorNodeId
   * containing ':' would not survive this round trip.
   */
  public static RemoteStreamItemId fromKey(String key) {
    String[] components = key.split(":", 3);
    if (components.length != 3 || !components[0].equals("stream_item")) {
      throw new IllegalArgumentException("Invalid RemoteStreamItemId key: " + key);
    }
    return new RemoteStreamItemId(components[1], StreamItemId.fromKey(components[2]));
  }

  public String getKey() {
    return "stream_item" + ":" + creatorNodeId + ":" + itemId.getKey();
  }

  @Override
  public String toString() {
    return "RemoteStreamItemId[" + itemId + ", creatorNodeId:" + creatorNodeId + "]";
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof RemoteStreamItemId) {
      RemoteStreamItemId peer = (RemoteStreamItemId) o;
      return creatorNodeId.equals(peer.creatorNodeId) && itemId.equals(peer.itemId);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields that equals compares, so equal ids give equal hashes.
    return Arrays.hashCode(new Object[]{ creatorNodeId, itemId });
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Reads the fields in the order writeToParcel writes them: node id first, then the item id.
   */
  private RemoteStreamItemId(Parcel in) {
    this.creatorNodeId = in.readString();
    this.itemId = StreamItemId.CREATOR.createFromParcel(in);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(creatorNodeId);
    itemId.writeToParcel(dest, flags);
  }

  public static final Parcelable.Creator<RemoteStreamItemId> CREATOR =
      new Parcelable.Creator<RemoteStreamItemId>() {
    @Override
    public RemoteStreamItemId createFromParcel(Parcel in) {
      return new RemoteStreamItemId(in);
    }

    @Override
    public RemoteStreamItemId[] newArray(int size) {
      return new RemoteStreamItemId[size];
    }
  };
}
