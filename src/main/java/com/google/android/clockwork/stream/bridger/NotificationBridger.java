/*
 * Keeps the local notification stream and a peer node's stream mirrored through the Clockwork data
 * layer. Bridgeable local stream items are published as data items tagged for the "bridger"
 * feature. Data items created by the peer are shown here as locally posted "bridged"
 * notifications. Taps on bridged actions or content are sent back to the creating node by RPC,
 * which fires the original PendingIntent there. Listener callbacks only post numbered messages to
 * one HandlerThread, so the sync handlers run one at a time, and incremental handlers drop events
 * until a full sync has completed.
 */
package com.google.android.clockwork.stream.bridger;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.preview.support.v4.app.NotificationManagerCompat;
import android.preview.support.wearable.notifications.RemoteInput;
import android.preview.support.wearable.notifications.WearableNotifications;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.clockwork.client.ClockworkClient;
import com.google.android.clockwork.client.ClockworkException;
import com.google.android.clockwork.client.ClockworkListener;
import com.google.android.clockwork.data.BundleDataItem;
import com.google.android.clockwork.data.DataItem;
import com.google.android.clockwork.data.Node;
import com.google.android.clockwork.data.RpcUtil;
import com.google.android.clockwork.node.ClockworkHostUtil;
import com.google.android.clockwork.stream.NotificationCollectorService;
import com.google.android.clockwork.stream.StreamChangeEvent;
import com.google.android.clockwork.stream.StreamItem;
import com.google.android.clockwork.stream.StreamItemId;
import com.google.android.clockwork.stream.StreamListener;
import com.google.android.clockwork.stream.StreamManager;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as stream listener, data-layer listener, handler callback and request-code source at once.
 * The expected order is construct, setStreamManager, then start, with handleStartup triggered
 * later by a local broadcast.
 */
public class NotificationBridger
        implements StreamListener,
                   ClockworkListener,
                   Handler.Callback,
                   StreamItemConverter.PendingIntentRequestCodeGenerator {

    /**
     * Process-wide instance: setInstance accepts it once, and getInstance returns null until then.
     */
    private static NotificationBridger sInstance;

    // State for bridging notifications from the remote node.
    private final BiMap<RemoteStreamItemId, StreamItemId> mBridgedItemsMap = HashBiMap.create();
    /**
     * Pre-incremented in getNextBridgedItemIdLocked, so the first bridged notification gets id 1.
     */
    private int nextBridgedNotificationId = 0; // Counter for the bridged notification ID.
    /**
     * Pre-incremented per request, so the codes handed to StreamItemConverter start at 1 and do
     * not repeat within this object's life.
     */
    private int nextPendingIntentRequestCode = 0;

    private final Context mContext;
    private final NotificationManagerCompat mNotificationManager;
    /**
     * Gates isBridgeableStreamItem: when false, no local item is published to the data layer.
     */
    private boolean mIsNotificationSource = true;
    /**
     * Gates isDisplayableStreamItem, which decides whether remote items get posted here.
     */
    private boolean mIsNotificationSink = true;
    private final ClockworkClient mClient;
    private StreamManager mStreamManager;
    /**
     * The local node, filled in by handleStartup and null until then; its nodeId tells items this
     * node created from those the peer created.
     */
    private Node mNode;
    private Handler mHandler;
    private final LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Set only at the end of a handleStartup that got both the node and the data items. The
     * change, delete and stream handlers return early while it is false, and they dereference
     * mNode only after this check.
     */
    private boolean initialSyncDone;


    /**
     * Only stores collaborators; no thread exists and no listener is registered until
     * setStreamManager and start run.
     */
    public NotificationBridger(Context context, ClockworkClient client) {
        mContext = context;
        mClient = client;
        mNotificationManager = NotificationManagerCompat.from(mContext);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    public static NotificationBridger getInstance() {
        return sInstance;
    }

    /**
     * Throws on any second call, even if the same instance is passed again.
     */
    public static void setInstance(NotificationBridger notificationBridger) {
        if (sInstance != null) {
            throw new IllegalStateException("Cannot set NotificationBridger instance twice");
        }
        sInstance = notificationBridger;
    }

    /**
     * Registers this object for stream changes, which arrive through onStreamChange and are queued
     * on mHandler.
     */
    public void setStreamManager(StreamManager streamManager) {
        mStreamManager = streamManager;
        mStreamManager.addListener(this);
    }

    public void setIsNotificationSource(boolean isNotificationSource) {
        mIsNotificationSource = isNotificationSource;
    }

    /**
     * Must run before any listener callback arrives, because each callback posts to mHandler,
     * which is created here.
     */
    public void start() {
        HandlerThread handlerThread = new HandlerThread("NotificationBridger");
        handlerThread.start();
        // All handle* methods that mutate the bridged map and counters run on this looper, so they
        // run one after another.
        mHandler = new Handler(handlerThread.getLooper(), this);

        // Each INITIAL_NOTIFICATIONS_FETCHED broadcast queues message 0, so a full sync runs again
        // on every such broadcast.
        mLocalBroadcastManager.registerReceiver(
                new LocalBroadcastReceiver(),
                new IntentFilter("com.google.android.clockwork.INITIAL_NOTIFICATIONS_FETCHED"));
    }

    /**
     * Full two-way reconciliation: republishes local items, deletes this node's stale data items,
     * re-posts or cancels bridged copies, and posts peer items that have no copy yet.
     */
    private void handleStartup() {
        if (Log.isLoggable("NotificationBridger", Log.DEBUG)) {
            Log.d("NotificationBridger", "handleStartup");
        }

        try {
            // Errors here only log and leave mNode unset, which makes the check below abandon the
            // sync.
            mNode = mClient.getNodeManager().getLocalNode();
        } catch (RemoteException e) {
            Log.w("NotificationBridger", "error getting local node", e);
        } catch (ClockworkException e) {
            Log.w("NotificationBridger", "error getting local node", e);
        }

        Iterable<DataItem> dataItems = null;
        try {
            dataItems = mClient.getDataManager().getDataItemsByTag(
                    ClockworkHostUtil.dataItemTagForFeature("bridger"));
        } catch (RemoteException e) {
            Log.w("NotificationBridger", "error getting dataItems", e);
        } catch (ClockworkException e) {
            Log.w("NotificationBridger", "error getting dataItems", e);
        }
        if (mNode == null || dataItems == null) {
            // No sync without both; the next initial-notifications broadcast runs it again.
            return;
        }

        List<StreamItem> streamItems = mStreamManager.getItems();

        // Sync local stream to remote.
        Set<String> orphanedLocalDataItemNames = new HashSet<String>();
        // Peer items keyed by their remote id; matched entries are removed below, so whatever is
        // left afterwards has no local copy yet.
        Map<RemoteStreamItemId, BundleDataItem> remoteDataItems = new HashMap<>();
        for (DataItem dataItem : dataItems) {
            RemoteStreamItemId id =
                StreamItemConverter.remoteStreamItemIdFromDataItemName(dataItem.getName());
            // A data item whose creator is this node starts out as an orphan candidate; it stays
            // one only if no current bridgeable stream item republishes the same name below.
            if (id.creatorNodeId.equals(mNode.nodeId)) {
                // Came from us, mark as a predelete stale item.
                orphanedLocalDataItemNames.add(dataItem.getName());
            } else {
                // Came from remote.
                remoteDataItems.put(id, BundleDataItem.fromDataItem(dataItem));
            }
        }

        for (StreamItem item : streamItems) {
            // Only sync bridgeable notifications.
            if (!isBridgeableStreamItem(item)) {
                if (Log.isLoggable("NotificationBridger", Log.DEBUG)) {
                    Log.d("NotificationBridger", "  ignoring non bridgeable stream item " + item.id);
                }
                continue;
            }
            // Only bridge local items.
            BundleDataItem bundleDataItem = StreamItemConverter.buildDataItem(mContext, item);
            try {
                // Publishing happens for each bridgeable item even if a data item with that name
                // already exists, so the peer sees current content.
                mClient.getDataManager().setDataItem(bundleDataItem.toDataItem());
                if (Log.isLoggable("NotificationBridger", Log.DEBUG)) {
                    Log.d("NotificationBridger", "  published dataItem " + bundleDataItem.getName());
                }
            } catch (RemoteException e) {
                Log.w("NotificationBridger", "error setting dataItem", e);
            } catch (ClockworkException e) {
                Log.w("NotificationBridger", "error setting dataItem", e);
            }
            // If the item was in the list of stale local data items, remove it.
            orphanedLocalDataItemNames.remove(bundleDataItem.getName());
        }

        // Every name left in the set was created by this node but matched no bridgeable stream
        // item now present, so its data item is deleted.
        for (String dataItemName : orphanedLocalDataItemNames) {
            try {
                    mClient.getDataManager().deleteDataItem(dataItemName);
                    if (Log.isLoggable("NotificationBridger", Log.DEBUG)) {
                        Log.d("NotificationBridger", "  removed orphaned dataItem " + dataItemName);
                    }
            } catch (RemoteException e) {
                Log.w("NotificationBridger", "Clockwork is in an inconsistent state.", e);
            } catch (ClockworkException e) {
                Log.w("NotificationBridger", "Clockwork is in an inconsistent state.", e);
            }
        }

        // Sync remote stream to local. A bridged copy has a local id; the bridged map gives the
        // remote item it shows. Copies of remote items that are gone are cancelled, and the remote
        // items without a copy are posted after this loop.
        for (StreamItem streamItem : streamItems) {
            // Bridged copies are the only local items whose creator is not this node, so items
            // this node created are skipped here.
            if (streamItem.creatorNodeId.equals(mNode.nodeId)) {
                // Only sync remote notifications.
                continue;
            }
            // The inverse view maps a local bridged id back to the peer item it shows; a local
            // item never entered in the map yields null here.
            RemoteStreamItemId remoteStreamItemId = mBridgedItemsMap.inverse().get(streamItem.id);
            // Removing the entry both fetches it and keeps the loop over leftovers from posting
            // the same item again.
            BundleDataItem dataItem = remoteDataItems.remove(remoteStreamItemId);
            if (dataItem != null) {
                if (isDisplayableStreamItem(remoteStreamItemId)) {
                    // Re-posting reuses the existing local id from the bridged map, so the
                    // notification is updated in place rather than duplicated.
                    postBridgedNotificationForDataItem(remoteStreamItemId, dataItem);
                } else {
                    if (Log.isLoggable("NotificationBridger", Log.DEBUG)) {
                        Log.d("NotificationBridger", "  ignoring non-displayable stream item " +
                                remoteStreamItemId);
                    }
                }
            } else {
                // Cancel orphaned notification.
                if (Log.isLoggable("NotificationBridger", Log.DEBUG)) {
                    Log.d("NotificationBridger", "  removing orphaned notification for stream item "
                            + streamItem.id);
                }
                // No matching peer data item exists any more, so the stale bridged copy is
                // cancelled by its tag and id.
                mNotificationManager.cancel(streamItem.id.tag, streamItem.id.id);
            }
        }
        // Example: the peer has items A and B but only A has a local copy; A was consumed above,
        // so only B is posted here and receives a fresh local id.
        for (Map.Entry<RemoteStreamItemId, BundleDataItem> entry : remoteDataItems.entrySet()) {
            if (isDisplayableStreamItem(entry.getKey())) {
                postBridgedNotificationForDataItem(entry.getKey(), entry.getValue());
            }
        }

        if (Log.isLoggable("NotificationBridger", Log.DEBUG)) {
            Log.d("NotificationBridger", "  full sync completed");
        }
        // Reached only when mNode and dataItems were both obtained, which is what makes later
        // handlers start acting.
        initialSyncDone = true;
    }

    // From ClockworkListener.
    @Override
    public void onClockworkReady() {}

    // From ClockworkListener.
    @Override
    public void onDataItemChanged(DataItem dataItem) {
        // Message 3; the item is handled on the bridger thread by handleDataItemChanged.
        mHandler.obtainMessage(3, dataItem).sendToTarget();
    }

    /**
     * Treats every change the same way: a peer item is posted or updated, while items created by
     * this node are not displayable and are skipped.
     */
    private void handleDataItemChanged(DataItem dataItem) {
        if (Log.isLoggable("NotificationBridger", Log.DEBUG)) {
            Log.d("NotificationBridger", "handleDataItemChanged");
        }

        if (!initialSyncDone) {
            if (Log.isLoggable("NotificationBridger", Log.DEBUG)) {
                Log.d("NotificationBridger", "  ignoring because initial sync has not been performed.");
            }
            return;
        }

        RemoteStreamItemId remoteId =
            StreamItemConverter.remoteStreamItemIdFromDataItemName(dataItem.getName());

        if (isDisplayableStreamItem(remoteId)) {
            postBridgedNotificationForDataItem(remoteId, BundleDataItem.fromDataItem(dataItem));
        } else {
            if (Log.isLoggable("NotificationBridger", Log.DEBUG)) {
                Log.d("NotificationBridger", "  ignoring non-displayable stream item " + remoteId);
            }
        }
    }

    /**
     * Example: the first post for remote id R allocates local id 1 under tag
     * "bridged_notification" and records R to 1; later updates of R find 1 and notify over the
     * same notification.
     */
    private void postBridgedNotificationForDataItem(RemoteStreamItemId remoteId, BundleDataItem dataItem) {
        StreamItemId localId = getLocalStreamItemIdFromRemote(remoteId);

        // The converter receives this object as its PendingIntentRequestCodeGenerator, so each
        // build draws new request codes from getNextPendingIntentRequestCode.
        Notification notification = StreamItemConverter.notificationFromDataItem(mContext,
                mClient.getAssetManager(), this, dataItem);
        if (localId == null) {
            // This is a new notification.
            localId = getNextBridgedItemIdLocked();
            // The fresh id comes from an incrementing counter, so it is not already a value in the
            // BiMap and put does not hit the BiMap's duplicate-value exception.
            mBridgedItemsMap.put(remoteId, localId);
        }

        mNotificationManager.notify(localId.tag, localId.id, notification);
        if (Log.isLoggable("NotificationBridger", Log.DEBUG)) {
            Log.d("NotificationBridger", "  displaying bridged notification "
                    + remoteId.itemId + " as " + localId);
        }
    }

    // From ClockworkListener.
    @Override
    public void onDataItemDeleted(String dataItemName, Set<String> dataItemTags) {
        // Message 4; both arguments are wrapped in one object because a Message carries a single
        // obj.
        mHandler.obtainMessage(4,
                new DataItemDeletedInfo(dataItemName, dataItemTags)).sendToTarget();
    }


    /**
     * Immutable holder that carries the two onDataItemDeleted arguments through the handler queue.
     */
    private class DataItemDeletedInfo {
        public final String dataItemName;
        public final Set<String> dataItemTags;

        public DataItemDeletedInfo(String dataItemName, Set<String> dataItemTags) {
            this.dataItemName = dataItemName;
            this.dataItemTags = dataItemTags;
        }
    }

    /**
     * A deleted data item that names this node as creator, as handleStreamChange deletes when a
     * bridged copy is removed, dismisses the original local notification. A deleted peer item
     * dismisses its bridged copy and drops the mapping.
     */
    private void handleDataItemDeleted(String dataItemName, Set<String> dataItemTags) {
        if (Log.isLoggable("NotificationBridger", Log.DEBUG)) {
            Log.d("NotificationBridger", "handleDataItemDeleted");
        }

        if (!initialSyncDone) {
            if (Log.isLoggable("NotificationBridger", Log.DEBUG)) {
                Log.d("NotificationBridger", "  ignoring because initial sync has not been performed.");
            }
            return;
        }

        RemoteStreamItemId remoteId =
            StreamItemConverter.remoteStreamItemIdFromDataItemName(dataItemName);
        StreamItemId item;
        if (remoteId.creatorNodeId.equals(mNode.nodeId)) {
            // If the originator is ourselves, lookup stream id and dismiss notification.
            item = remoteId.itemId;
            if (Log.isLoggable("NotificationBridger", Log.DEBUG)) {
                Log.d("NotificationBridger", "  dismissing local notification " + item);
            }
        } else {
            // Only items this bridger posted are in the map; anything else is logged and left
            // alone.
            item = getLocalStreamItemIdFromRemote(remoteId);
            if (item == null) {
                if (Log.isLoggable("NotificationBridger", Log.DEBUG)) {
                    Log.d("NotificationBridger", "  skipping cancel of unexpected remote notification "
                            + remoteId);
                }
                return;
            }
            // Dropping the mapping means a later data item with the same remote id gets a new
            // local id.
            mBridgedItemsMap.remove(remoteId);
            if (Log.isLoggable("NotificationBridger", Log.DEBUG)) {
                Log.d("NotificationBridger", "  cancelling bridged notification " + remoteId);
            }
        }
        // Dismissal goes through NotificationCollectorService using the package, tag and id of the
        // chosen StreamItemId, for both local and bridged items.
        NotificationCollectorService.dismissNotification(mContext, item.packageName, item.tag,
                item.id);
    }

    // From ClockworkListener.
    @Override
    public void onRpcReceived(int requestId, byte[] data) {
        // Message 5; only the payload is queued, and requestId is not used.
        mHandler.obtainMessage(5, data).sendToTarget();
    }

    /**
     * Dispatches on "rpc_command": "bridged_action" also reads "action_index",
     * "bridged_content_intent" needs only the item key, and any other command is ignored. The
     * overlay bundle is null when the sender attached none.
     */
    private void handleRpcReceived(byte[] data) {
        Bundle bundle = RpcUtil.toBundle(data);
        String rpcCommand = bundle.getString("rpc_command");
        Bundle inputOverlayBundle = bundle.getBundle("intent_input_overlay_bundle");
        if (rpcCommand.equals("bridged_action")) {
            String remoteId = bundle.getString("remote_stream_item_id");
            int actionIndex = bundle.getInt("action_index");
            handleBridgedNotificationAction(RemoteStreamItemId.fromKey(remoteId), actionIndex,
                    inputOverlayBundle);
        } else if (rpcCommand.equals("bridged_content_intent")) {
                String remoteId = bundle.getString("remote_stream_item_id");
                handleBridgedNotificationContentIntent(RemoteStreamItemId.fromKey(remoteId),
                        inputOverlayBundle);
        }
    }

    // From ClockworkListener.
    @Override
    public void onPeerConnected(Node peer) {}

    // From ClockworkListener.
    @Override
    public void onPeerDisconnected(Node peer) {}

    // From StreamListener
    @Override
    public void onStreamChange(StreamChangeEvent event) {
        // Message 6; the event is processed on the bridger thread by handleStreamChange.
        mHandler.obtainMessage(6, event).sendToTarget();
    }

    /**
     * Forwards incremental stream changes: modified bridgeable items are republished, and removals
     * delete the data item either for this node's own item or for the peer item behind a bridged
     * copy.
     */
    private void handleStreamChange(StreamChangeEvent event) {
        if (Log.isLoggable("NotificationBridger", Log.DEBUG)) {
            Log.d("NotificationBridger", "handleStreamChange");
        }

        if (!initialSyncDone) {
            if (Log.isLoggable("NotificationBridger", Log.DEBUG)) {
                Log.d("NotificationBridger", "  ignoring because initial sync has not been performed.");
            }
            return;
        }

        // Only items passing isBridgeableStreamItem are published, and that check rejects bridged
        // copies, whose creator is the peer, so they are not echoed back.
        for (StreamItem item : event.modifiedItems.values()) {
            // Only bridge local items.
            if (!isBridgeableStreamItem(item)) {
                if (Log.isLoggable("NotificationBridger", Log.DEBUG)) {
                    Log.d("NotificationBridger", "  ignoring add of non bridgeable stream item " + item.id);
                }
                continue;
            }
            // Mirror stream items by creating dataItems.
            BundleDataItem bundleDataItem = StreamItemConverter.buildDataItem(mContext, item);
            try {
                mClient.getDataManager().setDataItem(bundleDataItem.toDataItem());
            } catch (RemoteException e) {
                Log.w("NotificationBridger", "error setting dataItem", e);
            } catch (ClockworkException e) {
                Log.w("NotificationBridger", "error setting dataItem", e);
            }
            if (Log.isLoggable("NotificationBridger", Log.DEBUG)) {
                Log.d("NotificationBridger", "  published dataItem " + bundleDataItem.getName());
            }
        }

        for (StreamItem item : event.removedItems.values()) {
            String dataItemName;
            // Items created by this node delete the data item they were published under; other
            // items are handled as bridged copies below.
            if (item.creatorNodeId.equals(mNode.nodeId)) {
                if (!isBridgeableStreamItem(item)) {
                    if (Log.isLoggable("NotificationBridger", Log.DEBUG)) {
                        Log.d("NotificationBridger", "  ignoring remove of non bridgeable stream item "
                                + item.id);
                    }
                    continue;
                }
                if (Log.isLoggable("NotificationBridger", Log.DEBUG)) {
                    Log.d("NotificationBridger", "  removing dataItem for local stream item " + item.id);
                }
                dataItemName = StreamItemConverter.dataItemNameForStreamItem(item);
            } else {
                // The bridged map turns the local copy's id back into the peer's remote id, which
                // names the data item to delete.
                RemoteStreamItemId remoteId = mBridgedItemsMap.inverse().get(item.id);
                if (remoteId == null) {
                    if (Log.isLoggable("NotificationBridger", Log.DEBUG)) {
                        Log.d("NotificationBridger", "  skipping stream item remove for unexpected " +
                                "remote item " + item);
                    }
                    continue;
                }
                // Need to remove the dataItem on the data layer.
                if (Log.isLoggable("NotificationBridger", Log.DEBUG)) {
                    Log.d("NotificationBridger", "  removing dataItem for remote stream item "
                            + remoteId);
                }
                // Deleting the peer's data item is what lets its creator dismiss the original
                // notification.
                dataItemName = StreamItemConverter.dataItemNameForRemoteStreamItemId(remoteId);
            }
            try {
                mClient.getDataManager().deleteDataItem(dataItemName);
            } catch (RemoteException e) {
                    Log.d("NotificationBridger", "unable to delete dataItem.", e);
            } catch (ClockworkException e) {
                    Log.d("NotificationBridger", "unable to delete dataItem.", e);
            }
        }
    }

    /**
     * Runs on the caller's thread: it reads the item key and action index (default 0) from the
     * intent, gathers typed input, and queues message 1 with the index in arg1. The RPC itself is
     * sent from the bridger thread.
     */
    public void handleNotificationAction(Intent intent) {
        if (Log.isLoggable("NotificationBridger", Log.DEBUG)) {
            Log.d("NotificationBridger", "handleNotificationAction");
        }
        RemoteStreamItemId remoteId = RemoteStreamItemId.fromKey(
                intent.getStringExtra("remote_stream_item_id"));
        int index = intent.getIntExtra("action_index", 0);
        Message message = mHandler.obtainMessage(1,
                index, 0, remoteId);

        // The local copy's notification carries the RemoteInputs that say which intent extras are
        // user input to forward.
        StreamItemId localId = getLocalStreamItemIdFromRemote(remoteId);
        Bundle inputBundle = getInputOverlayBundleFromActionIntent(index, intent, localId);
        if (inputBundle != null) {
            message.getData().putParcelable("input_overlay", inputBundle);
        }

        message.sendToTarget();
    }

    /**
     * Same flow as handleNotificationAction but for the content intent, queued as message 2 with
     * no index.
     */
    public void handleNotificationContentIntent(Intent intent) {
        if (Log.isLoggable("NotificationBridger", Log.DEBUG)) {
            Log.d("NotificationBridger", "handleNotificationContentIntent");
        }
        RemoteStreamItemId remoteId = RemoteStreamItemId.fromKey(
                intent.getStringExtra("remote_stream_item_id"));
        Message message = mHandler.obtainMessage(
                2, remoteId);

        StreamItemId localId = getLocalStreamItemIdFromRemote(remoteId);
        Bundle inputBundle = getInputOverlayBundleFromContentIntent(intent, localId);
        if (inputBundle != null) {
            message.getData().putParcelable("input_overlay", inputBundle);
        }

        message.sendToTarget();
    }

    /**
     * Returns null when the bridged item is no longer in the stream, so the RPC then carries no
     * overlay.
     */
    private Bundle getInputOverlayBundleFromContentIntent(Intent intent, StreamItemId localId) {
        StreamItem item = mStreamManager.getItemById(localId);

        if (item == null) {
            return null;
        }

        RemoteInput[] remoteInputs =
            WearableNotifications.getContentIntentRemoteInputs(item.notification);
        return getInputOverlayBundleFromIntent(intent, remoteInputs);
    }

    /**
     * Returns null when the bridged item is gone; otherwise the RemoteInputs of the action at
     * index decide what is copied.
     */
    private Bundle getInputOverlayBundleFromActionIntent(int index, Intent intent,
            StreamItemId localId) {
        StreamItem item = mStreamManager.getItemById(localId);

        if (item == null) {
            return null;
        }

        WearableNotifications.Action action = WearableNotifications.getAction(item.notification, index);
        RemoteInput[] remoteInputs = action.getRemoteInputs();
        return getInputOverlayBundleFromIntent(intent, remoteInputs);
    }

    /**
     * Builds the bundle lazily and returns null if no input is declared or none is present.
     * Example: inputs with return keys "a" and "b" and an intent holding only "b" give a bundle
     * with just "b".
     */
    private Bundle getInputOverlayBundleFromIntent(Intent intent, RemoteInput[] remoteInputs) {
        Bundle inputOverlay = null;
        if (remoteInputs != null && remoteInputs.length != 0) {
            for (int i = 0; i < remoteInputs.length; i++) {
                RemoteInput remoteInput = remoteInputs[i];
                if (intent.hasExtra(remoteInput.returnKey)) {
                    if (inputOverlay == null) {
                        inputOverlay = new Bundle();
                    }
                    copyRemoteInputResponseValue(remoteInput, intent, inputOverlay);
                }
            }
        }
        return inputOverlay;
    }

    private void copyRemoteInputResponseValue(RemoteInput remoteInput, Intent sourceIntent,
            Bundle destBundle) {
        if (Log.isLoggable("NotificationBridger", Log.DEBUG)) {
            Log.d("NotificationBridger", "Copying input overlay extra " + remoteInput.returnKey);
        }
        // The value is read with getStringExtra, so a reply extra that is not a String is stored
        // as null.
        destBundle.putString(remoteInput.returnKey,
                sourceIntent.getStringExtra(remoteInput.returnKey));
    }

    // Only called on Bridger handler thread:
    private void sendBridgedActionRpc(RemoteStreamItemId remoteId, int index, Bundle inputOverlay) {
        // The keys set here are the ones handleRpcReceived reads on the receiving node.
        Bundle requestBundle = new Bundle();
        ClockworkHostUtil.setRpcFeatureTag(requestBundle, "bridger");
        requestBundle.putString("rpc_command", "bridged_action");
        requestBundle.putString("remote_stream_item_id", remoteId.getKey());
        requestBundle.putInt("action_index", index);
        if (inputOverlay != null) {
            requestBundle.putBundle("intent_input_overlay_bundle", inputOverlay);
        }
        try {
            // Addressed to "other_node"; a failed send is only logged, and the tap is not retried.
            mClient.getRpcManager().sendRpc("other_node",
                    RpcUtil.toData(requestBundle));
        } catch (RemoteException e) {
            Log.e("NotificationBridger", "Could not send bridged action rpc", e);
        } catch (ClockworkException e) {
            Log.e("NotificationBridger", "Could not send bridged action rpc", e);
        }
    }

    // Only called on Bridger handler thread:
    private void sendBridgedContentIntentRpc(RemoteStreamItemId remoteId, Bundle inputOverlay) {
        // Same request layout as sendBridgedActionRpc, with no action index.
        Bundle requestBundle = new Bundle();
        ClockworkHostUtil.setRpcFeatureTag(requestBundle, "bridger");
        requestBundle.putString("rpc_command",
                "bridged_content_intent");
        requestBundle.putString("remote_stream_item_id", remoteId.getKey());
        if (inputOverlay != null) {
            requestBundle.putBundle("intent_input_overlay_bundle", inputOverlay);
        }
        try {
            mClient.getRpcManager().sendRpc("other_node",
                    RpcUtil.toData(requestBundle));
        } catch (RemoteException e) {
            Log.e("NotificationBridger", "Could not send bridged content intent rpc", e);
        } catch (ClockworkException e) {
            Log.e("NotificationBridger", "Could not send bridged content intent rpc", e);
        }
    }

    // Only called on Bridger handler thread:
    private void handleBridgedNotificationAction(RemoteStreamItemId remoteId, int actionIndex,
            Bundle inputOverlayBundle) {
        if (Log.isLoggable("NotificationBridger", Log.DEBUG)) {
            Log.d("NotificationBridger", "handleBridgedNotificationAction");
        }
        // The id inside the remote id is this node's own stream id, because the tap came from the
        // peer's copy of an item created here.
        StreamItem item = mStreamManager.getItemById(remoteId.itemId);
        if (item == null) {
            if (Log.isLoggable("NotificationBridger", Log.DEBUG)) {
                Log.d("NotificationBridger", "  skipping: stream item not found for " + remoteId);
            }
            return;
        }

        // Guards against an index from the copy that exceeds the current action count, for example
        // after the notification changed its actions.
        if (actionIndex >= WearableNotifications.getActionCount(item.notification)) {
            if (Log.isLoggable("NotificationBridger", Log.DEBUG)) {
                Log.d("NotificationBridger", "  skipping: action " + actionIndex +
                        " does not exist on stream item " + item);
            }
            return;
        }

        WearableNotifications.Action action = WearableNotifications.getAction(item.notification, actionIndex);

        try {
            if (Log.isLoggable("NotificationBridger", Log.DEBUG)) {
                Log.d("NotificationBridger", "  sending action " + actionIndex + " pending intent for " +
                        "stream item " + item);
            }
            sendWithOverlay(action.actionIntent, inputOverlayBundle);
        } catch (PendingIntent.CanceledException ex) {
            if (Log.isLoggable("NotificationBridger", Log.DEBUG)) {
                Log.d("NotificationBridger", "  action intent not fired: was cancelled");
            }
        }
    }

    // Only called on Bridger handler thread:
    private void handleBridgedNotificationContentIntent(RemoteStreamItemId remoteId,
            Bundle inputOverlay) {
        if (Log.isLoggable("NotificationBridger", Log.DEBUG)) {
            Log.d("NotificationBridger", "handleBridgedNotificationContentIntent");
        }
        StreamItem item = mStreamManager.getItemById(remoteId.itemId);
        if (item == null) {
            if (Log.isLoggable("NotificationBridger", Log.DEBUG)) {
                Log.d("NotificationBridger", "  skipping: stream item not found for " + remoteId);
            }
            return;
        }

        // Notifications without a content intent cannot be opened remotely, so the request is
        // dropped.
        if (item.notification.contentIntent == null) {
            if (Log.isLoggable("NotificationBridger", Log.DEBUG)) {
                Log.d("NotificationBridger", "  skipping: content intent does not exist on stream item " +
                        item);
            }
            return;
        }

        try {
            if (Log.isLoggable("NotificationBridger", Log.DEBUG)) {
                Log.d("NotificationBridger", "  sending content pending intent for stream item " + item);
            }
            sendWithOverlay(item.notification.contentIntent, inputOverlay);
        } catch (PendingIntent.CanceledException ex) {
            if (Log.isLoggable("NotificationBridger", Log.DEBUG)) {
                Log.d("NotificationBridger", "  content intent not fired: was cancelled");
            }
        }
    }

    /**
     * With an overlay, the input is attached to the fill-in intent twice, as plain extras and as
     * ClipData labelled "com.google.android.wearablepreview.extras", and sent with request code 0;
     * without one, the PendingIntent is sent unchanged.
     */
    private void sendWithOverlay(PendingIntent intent, Bundle inputOverlayBundle)
            throws PendingIntent.CanceledException {
        if (inputOverlayBundle != null) {
            Intent overlay = new Intent();
            overlay.putExtras(inputOverlayBundle);
            overlay.setClipData(ClipData.newIntent(
                    "com.google.android.wearablepreview.extras",
                    new Intent().putExtras(inputOverlayBundle)));
            intent.send(mContext, 0, overlay);
        } else {
            intent.send();
        }
    }

    /**
     * Returns null when remoteId has no bridged copy.
     */
    private StreamItemId getLocalStreamItemIdFromRemote(RemoteStreamItemId remoteId) {
        return mBridgedItemsMap.get(remoteId);
    }

    /**
     * Every id shares this app's package and the tag "bridged_notification" and differs only by
     * the incremented number.
     */
    private StreamItemId getNextBridgedItemIdLocked() {
        return new StreamItemId(mContext.getPackageName(), "bridged_notification",
                (++nextBridgedNotificationId));
    }

    /**
     * True only for items this node created that are not ongoing, not no-clear, not local-only and
     * not filtered by BridgedNotificationFilter, and only while this node acts as a source.
     */
    private boolean isBridgeableStreamItem(StreamItem streamItem) {
        return (mIsNotificationSource
                && (streamItem.notification.flags & Notification.FLAG_ONGOING_EVENT) == 0
                && (streamItem.notification.flags & Notification.FLAG_NO_CLEAR) == 0
                && !BridgedNotificationFilter.shouldFilter(streamItem)
                && streamItem.creatorNodeId.equals(mNode.nodeId)
                && !NotificationCompat.getLocalOnly(streamItem.notification));
    }

    /**
     * True only for items created by another node, and only while this node acts as a sink.
     */
    private boolean isDisplayableStreamItem(RemoteStreamItemId remoteId) {
        return mIsNotificationSink && !remoteId.creatorNodeId.equals(mNode.nodeId);
    }

    // From StreamItemConverter.PendingIntentRequestCodeGenerator.
    @Override
    public int getNextPendingIntentRequestCode() {
        // Pre-increment, so the first code returned is 1.
        return ++nextPendingIntentRequestCode;
    }

    // From Handler.Callback.
    @Override
    public boolean handleMessage(Message message) {
        // Codes: 0 full sync, 1 send action RPC, 2 send content RPC, 3 data item changed, 4 data
        // item deleted, 5 RPC received, 6 stream change.
        switch(message.what) {
            case 0:
                handleStartup();
                return true;
            case 3:
                handleDataItemChanged((DataItem) message.obj);
                return true;
            case 4:
                DataItemDeletedInfo info = (DataItemDeletedInfo) message.obj;
                handleDataItemDeleted(info.dataItemName, info.dataItemTags);
                return true;
            case 5:
                handleRpcReceived((byte[]) message.obj);
                return true;
            case 6:
                handleStreamChange((StreamChangeEvent) message.obj);
                return true;
            case 1:
                sendBridgedActionRpc((RemoteStreamItemId) message.obj, message.arg1,
                        message.getData().getBundle("input_overlay"));
                return true;
            case 2:
                sendBridgedContentIntentRpc((RemoteStreamItemId) message.obj,
                        message.getData().getBundle("input_overlay"));
                return true;
        }

        // Unknown codes are reported as unhandled.
        return false;
    }

    /**
     * Registered in start(); turns the initial-notifications broadcast into a full sync on the
     * bridger thread.
     */
    private class LocalBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.google.android.clockwork.INITIAL_NOTIFICATIONS_FETCHED")) {
                mHandler.sendEmptyMessage(0);
            }
        }
    }
}
