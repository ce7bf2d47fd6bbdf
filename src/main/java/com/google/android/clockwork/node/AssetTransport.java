/*
 * Keeps assets in sync with the connected peer over a MessageWriter. Local additions reported by
 * the AssetService become SetAsset messages, and missing assets or permissions become FetchAsset
 * requests; incoming SetAsset, FetchAsset and AckAsset messages are applied to the AssetService or
 * answered. Each outgoing SetAsset stays queued by digest until the peer acks it, and each
 * FetchAsset stays queued until the asset arrives; both queues are resent whenever a new writer is
 * set. setAssetService must be called before messages arrive, since the handlers use the service
 * directly.
 */
package com.google.android.clockwork.node;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.google.android.clockwork.node.proto.AckAsset;
import com.google.android.clockwork.node.proto.Acl;
import com.google.android.clockwork.node.proto.AppKeyProto;
import com.google.android.clockwork.node.proto.Connect;
import com.google.android.clockwork.node.proto.FetchAsset;
import com.google.android.clockwork.node.proto.Message;
import com.google.android.clockwork.node.proto.SetAsset;
import com.google.android.clockwork.util.Dumpable;
import com.google.android.clockwork.util.IndentingPrintWriter;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Translates asset events from the AssetService into network messages and handles incoming
 * asset messages from the peer.
 */
public class AssetTransport
    implements AssetListener, MessageTransport, Dumpable {

  /**
   * Set by setAssetService, which also registers this transport as a listener; the incoming
   * handlers read it without a null check.
   */
  private AssetService mAssetService;

  /**
   * We track outstanding fetches to work around a case where if we get disconnected after sending
   * a fetch, we don't get it back.  On reconnect, we will resend the fetches.
   */
  private final Map<Long, FetchAsset> mOutstandingFetches = Maps.newHashMap();

  /**
   * We track outstanding sends to work around a case where if we get disconnected after sending
   * an asset, we don't get the ack back.  On reconnect, we will resend the pending sends.
   */
  private final Map<Long, SetAsset> mOutstandingSends = Maps.newHashMap();

  /**
   * Volatile so a writer change made on one thread is seen by senders on others; null while no
   * peer is connected, when messages are only queued.
   */
  private volatile MessageWriter mMessageWriter;

  // AssetListener overrides
  @Override
  public void onAssetAdded(long ref, byte[] assetData, boolean fromNetwork, AppKey... owners) {
    // Without this, every asset received in handleSetAsset, which adds with fromNetwork true,
    // would be sent straight back to the peer.
    if (fromNetwork) {
      // Assets that arrived from the network are not sent back out.
      return;
    }

    // Clear any queued fetches for our newly added asset.
    synchronized (mOutstandingFetches) {
      // The asset is now local, so its pending fetch must not be resent on reconnect.
      mOutstandingFetches.remove(ref);
    }
    sendSetAsset(ref, assetData, owners);
  }

  // MessageTransport implementations
  @Override
  public void onMessageReceived(Message message) {
    // Only the first non-null field is handled; a message with none of the three is ignored.
    if (message.setAsset != null) {
      handleSetAsset(message.setAsset);
    } else if (message.fetchAsset != null) {
      handleFetchAsset(message.fetchAsset);
    } else if (message.ackAsset != null) {
      handleAckAsset(message.ackAsset);
    }
  }

  /**
   * When a new {@link MessageWriter} becomes available, publishes all the messages in
   * the {@link #mOutstandingFetches} and {@link #mOutstandingSends} queues, which
   * will be sent to the newly connected peer.
   */
  @Override
  public void onMessageWriterChanged(Connect peerNode, MessageWriter messageWriter) {
    // Stored before resending so sendMessage uses the new writer; a null writer only clears it,
    // and both queues are kept for the next connection.
    mMessageWriter = messageWriter;
    if (messageWriter == null) {
      return;
    }

    HashMap<Long, FetchAsset> fetches;
    synchronized (mOutstandingFetches) {
      // Copies are taken under each lock and sent after release, so slow writes never hold the
      // queue locks.
      fetches = new HashMap<>(mOutstandingFetches);
      // mOutstandingFetches is not cleared here, but rather in handleSetAsset upon acknowledgement
      // from the peer.
    }
    HashMap<Long, SetAsset> sends;
    synchronized (mOutstandingSends) {
      sends = new HashMap<>(mOutstandingSends);
      // mOutstandingSends is not cleared here, but rather in handleAckAsset upon
      // acknowledgement from the peer.
    }

    // Fetches go before sends; neither queue is cleared, so entries repeat on each reconnect until
    // answered or acked.
    for (FetchAsset fetch : fetches.values()) {
      Message message = new Message();
      message.fetchAsset = fetch;
      sendMessage(message);
    }
    for (SetAsset send : sends.values()) {
      Message message = new Message();
      message.setAsset = send;
      sendMessage(message);
    }
  }

  @Override
  public void onAssetMissing(AssetRef assetRef) {
    sendFetchAsset(assetRef, false);
  }

  @Override
  public void onAssetPermissionMissing(AssetRef assetRef) {
    sendFetchAsset(assetRef, true);
  }

  private void sendFetchAsset(AssetRef assetRef, boolean permissionCheck) {
    // Synchronizes so multiple requests to missing assets aren't duplicated.
    FetchAsset fetchAsset;
    synchronized (mOutstandingFetches) {
      FetchAsset previousRequest = mOutstandingFetches.get(assetRef.getDigest());
      if (previousRequest != null) {
        // A previous full fetch covers any new request, and a previous permission check covers a
        // new permission check; only a pending permission check followed by a full-fetch request
        // goes through and replaces it. The queue is keyed by digest alone, so a pending fetch
        // from another app key for the same digest also suppresses this one.
        boolean previousIsSuperset = !previousRequest.permissionCheck || permissionCheck;
        if (previousIsSuperset) {
          // A pending request already covers this one: a full asset fetch also
          // covers a permission check. Wait until we hear back.
          return;
        }
      }
      // There hasn't been a previous request for this asset, or
      // that previous request was insufficient.
      fetchAsset = new FetchAsset();
      fetchAsset.packageName = assetRef.getAppKey().packageName;
      fetchAsset.signatureDigest = assetRef.getAppKey().signatureDigest;
      fetchAsset.digest = assetRef.getDigest();
      fetchAsset.permissionCheck = permissionCheck;
      // Queued before sending so it is resent on reconnect if the write fails or no writer is set.
      mOutstandingFetches.put(assetRef.getDigest(), fetchAsset);
    }

    Message msg = new Message();
    msg.fetchAsset = fetchAsset;

    if (Log.isLoggable("assets", Log.DEBUG)) {
      Log.d("assets", "Sending FetchAsset message for " + assetRef);
    }
    sendMessage(msg);
  }

  /**
   * Transmit the given asset data and ACL to the paired device.
   */
  private void sendSetAsset(long ref, byte[] assetData, AppKey... owners) {
    SetAsset sendAsset;

    // Synchronized so that concurrent sends for the same digest update a single pending
    // SetAsset.
    synchronized (mOutstandingSends) {
      // At most one pending SetAsset exists per digest; a later send for the same digest updates
      // it.
      sendAsset = mOutstandingSends.get(ref);
      if (sendAsset == null) {
        sendAsset = new SetAsset();
        sendAsset.digest = ref;
      }

      // Replace the permissions of the pending send with the given owners.
      sendAsset.acl = new Acl();
      // The ACL is replaced, not merged, so the latest owners win: pending {A}, then a send with
      // {B}, leaves {B}.
      sendAsset.acl.appKeys = new AppKeyProto[owners.length];
      for (int i = 0, length = owners.length; i < length; i++) {
        sendAsset.acl.appKeys[i] = new AppKeyProto();
        sendAsset.acl.appKeys[i].packageName = owners[i].packageName;
        sendAsset.acl.appKeys[i].signatureDigest = owners[i].signatureDigest;
      }

      // Null data keeps any data already pending, so a permission-only send for a digest whose
      // data is not yet acked still carries the data.
      if (assetData != null) {
        sendAsset.data = assetData;
      }
      // Stored before writing so an unsent or unacked message is resent on the next writer change.
      mOutstandingSends.put(ref, sendAsset);
    }

    Message msg = new Message();
    msg.setAsset = sendAsset;
    if (Log.isLoggable("assets", Log.DEBUG)) {
      Log.d("assets", "Sending SetAsset message for " + Long.toHexString(ref));
    }
    sendMessage(msg);
  }

  private boolean sendMessage(Message message) {
    boolean sent = false;
    // Read once into a local so a concurrent change to null between the check and the write cannot
    // be hit.
    MessageWriter messageWriter = mMessageWriter;
    if (messageWriter != null) {
      try {
        messageWriter.write(2, message);
        sent = true;
      } catch (InterruptedException e) {
        Log.w("assets", "interrupted while writing message, will try again later", e);
        // Restores the interrupt flag that catching InterruptedException cleared.
        Thread.currentThread().interrupt();
      } catch (IOException e) {
        Log.w("assets", "error while writing message, will try again later", e);
      }
    }
    // False when no writer is set or the write failed; the message is then retried only if it sits
    // in one of the queues.
    return sent;
  }

  /**
   * Inserting asset data or permissions from network.
   */
  private void handleSetAsset(SetAsset message) {
    long digest;
    // Non-empty data means a full asset; null or empty data means a permission update for the
    // given digest.
    if (message.data != null && message.data.length > 0) {
      AppKey[] appKeys = new AppKey[message.acl.appKeys.length];
      for (int i = 0, length = appKeys.length; i < length; i++) {
        appKeys[i] = AppKey.of(message.acl.appKeys[i].packageName,
            message.acl.appKeys[i].signatureDigest);
      }
      // fromNetwork true keeps onAssetAdded from sending the asset back.
      digest = mAssetService.addRawAsset(message.data, true, appKeys);
      // The data is already stored under the computed digest at this point; a mismatch only skips
      // clearing the fetch and sending the ack.
      if (message.digest != digest) {
        Log.w("assets", String.format(
            "SetAsset message has digest differing than calculated by asset service: "
                + "%s vs %s (Ignoring)", Long.toHexString(message.digest), Long.toHexString(digest)));
        return;
      }
    } else {
      digest = message.digest;
      AppKey[] appKeys = new AppKey[message.acl.appKeys.length];
      for (int i = 0, length = appKeys.length; i < length; i++) {
        appKeys[i] = AppKey.of(message.acl.appKeys[i].packageName,
            message.acl.appKeys[i].signatureDigest);
      }
      // addPermissions applies only when the asset is known locally and otherwise just logs, yet
      // the fetch below is still cleared and the ack sent.
      mAssetService.addPermissions(digest, appKeys);
    }

    // The requested asset arrived, so the pending fetch is done; acknowledge to the peer.
    synchronized (mOutstandingFetches) {
      mOutstandingFetches.remove(digest);
    }

    Message ack = new Message();
    ack.ackAsset = new AckAsset();
    ack.ackAsset.digest = digest;
    if (Log.isLoggable("assets", Log.DEBUG)) {
      Log.d("assets", "Sending AckAsset message for " + digest);
    }
    // The ack lets the peer drop this digest from its own pending sends in handleAckAsset.
    sendMessage(ack);
  }

  private void handleFetchAsset(FetchAsset message) {
    AssetRef assetRef =
        AssetRef.fromDigest(
            AppKey.of(message.packageName, message.signatureDigest),
            message.digest);

    // Null both when the asset is unknown and when the requesting app key lacks permission.
    Pair<byte[], Set<AppKey>> assetAndPermission = mAssetService.getAssetAndPermission(assetRef);
    if (assetAndPermission == null) {
      // No response is sent for a missing asset.
      if (Log.isLoggable("assets", Log.DEBUG)) {
        Log.d("assets", "Fetched asset is missing (sending empty response): "
            + assetRef);
      }
      return;
    }
    // Null data makes the peer's handleSetAsset take the permission-only path; the full owner set
    // is sent, not just the requester's key, and the reply goes through the send queue, so it is
    // resent until acked.
    boolean permissionOnly = message.permissionCheck;
    sendSetAsset(
        message.digest,
        permissionOnly ? null : assetAndPermission.first,
        assetAndPermission.second.toArray(new AppKey[assetAndPermission.second.size()]));
  }

  private void handleAckAsset(AckAsset message) {
    synchronized (mOutstandingSends) {
      // An ack for a digest with no pending send does nothing.
      mOutstandingSends.remove(message.digest);
    }
  }

  /** Sets the asset service and registers this transport as its listener. */
  public void setAssetService(AssetService assetService) {
    mAssetService = assetService;
    mAssetService.addListener(this);
  }

  /**
   * Data length prints as 0 when data is null.
   */
  private static String dump(SetAsset setAsset) {
    return String.format("SetAsset{%s,%d,%s}",
        Long.toHexString(setAsset.digest),
        setAsset.data != null ? setAsset.data.length : 0,
        dump(setAsset.acl));
  }

  private static String dump(Acl acl) {
    // Prints empty text when there is no ACL or no key array.
    return (acl == null || acl.appKeys == null) ? "" : TextUtils.join(",", acl.appKeys);
  }

  private static String dump(FetchAsset fetchAsset) {
    return String.format("FetchAsset{%s,%s,permissionCheck=%s}",
        fetchAsset.packageName,
        Long.toHexString(fetchAsset.digest),
        fetchAsset.permissionCheck);
  }

  @Override
  public void dumpState(final IndentingPrintWriter ipw, final boolean verbose) {
    synchronized (mOutstandingSends) {
      ipw.println("Outstanding Sends: " + mOutstandingSends.size());
      for (Map.Entry<Long, SetAsset> entry : mOutstandingSends.entrySet()) {
        ipw.println(
            "  " + Long.toHexString(entry.getKey()) + ", " + dump(entry.getValue()));
      }
    }
    ipw.println();

    synchronized (mOutstandingFetches) {
      ipw.println("Outstanding Fetches: " + mOutstandingFetches.size());
      for (Map.Entry<Long, FetchAsset> entry : mOutstandingFetches.entrySet()) {
        ipw.println(
            "  " + Long.toHexString(entry.getKey()) + ", " + dump(entry.getValue()));
      }
    }
  }

  /**
   * Returns the live map, not a copy; callers should hold its lock as the class itself does.
   */
  Map<Long, SetAsset> getOutstandingSends() {
    return mOutstandingSends;
  }

  /**
   * Returns the live map, not a copy; callers should hold its lock as the class itself does.
   */
  Map<Long, FetchAsset> getOutstandingFetches() {
    return mOutstandingFetches;
  }
}
