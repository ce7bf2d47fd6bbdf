/*
 * Drives phone notifications end to end. Each test builds a StreamRig, starts the watch's network
 * connection on a free loopback port, and connects a PhoneStandIn signed with the app's own key,
 * then waits until the node service lists the phone. putPhoneNotification writes a bridger-tagged
 * data item from the phone. The tests then await the single resulting stream item, dismiss it or
 * fire its intents, and check through awaitPhone what reaches the phone. The last two tests cover
 * order: an item that arrives before the listener is bound, and a first fetch that cannot bind the
 * node service, must both still be shown once a later fetch runs.
 */
package com.google.android.clockwork.stream.bridger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preview.support.wearable.notifications.WearableNotifications;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.clockwork.client.Clockwork;
import com.google.android.clockwork.client.ClockworkListener;
import com.google.android.clockwork.data.AssetUtil;
import com.google.android.clockwork.data.BundleDataItem;
import com.google.android.clockwork.data.DataItem;
import com.google.android.clockwork.data.Node;
import com.google.android.clockwork.node.AppKey;
import com.google.android.clockwork.node.AppKeyUtils;
import com.google.android.clockwork.node.NetworkConnectionService;
import com.google.android.clockwork.phone.PhoneStandIn;
import com.google.android.clockwork.stream.StreamItem;
import com.google.android.clockwork.stream.StreamRig;
import com.google.android.clockwork.testing.WatchApp;
import com.google.android.clockwork.testing.WatchNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.Callable;

/** The phone's notifications on the watch, through the phone stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StreamRig.SystemListener.class)
public class NotificationBridgerTest {
    /**
     * The data item name the phone writes and deletes; the tests expect the stream item's original
     * package and each RPC's remote item id to match it.
     */
    private static final String NAME = "stream_item:phone:com.example.chat:5:null_tag";

    private StreamRig mRig;
    private AppKey mAppKey;
    private PhoneStandIn mPhone;

    @Before
    public void setUp() throws Exception {
        mRig = new StreamRig();
        mAppKey = AppKeyUtils.makeAppKey(mRig.app, mRig.app.getPackageName());
        int port;
        // Opening and closing a ServerSocket on port 0 finds a port that is free at this moment;
        // the watch then listens on it through the system property.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        System.setProperty(NetworkConnectionService.PORT_PROPERTY, Integer.toString(port));
        // Listening starts before the phone connects; the retry loop below covers the time until
        // the socket is open.
        NetworkConnectionService.start(mRig.app, true, WatchNode.sClockworkTransport, null);
        mPhone = new PhoneStandIn("phone");
        mPhone.setSignatureDigest(mAppKey.signatureDigest);
        // Retries every 50 ms and fails with "cannot link" after 100 failed attempts, about five
        // seconds.
        for (int i = 0; ; i++) {
            try {
                mPhone.connect("127.0.0.1", port);
                break;
            } catch (IOException e) {
                assertTrue("cannot link", i < 100);
                Thread.sleep(50);
            }
        }
        // Settles until the watch's node service lists the phone, so every test starts with the
        // link up.
        mRig.await(() -> !WatchNode.sNodeService.getConnectedNodes().isEmpty());
    }

    @After
    public void tearDown() throws Exception {
        // Teardown runs in reverse order of setUp: the phone, then the connection service, then
        // the port property and the node statics, so the next test boots fresh.
        mPhone.close();
        NetworkConnectionService.stop();
        System.clearProperty(NetworkConnectionService.PORT_PROPERTY);
        WatchNode.reset();
    }

    private void putPhoneNotification() throws IOException {
        // The "feature:bridger" tag addresses the bridger. The bundle keys below become the title,
        // the text, a large icon, one action with a free-form remote input, and one extra page, as
        // the first test asserts.
        BundleDataItem item = BundleDataItem.createWithName(NAME).addTag("feature:bridger");
        Bundle data = item.getData();
        data.putString("title_html", "Dinner?");
        data.putString("text_html", "At eight");
        data.putBoolean("has_content_intent", true);
        // An 8x8 ARGB bitmap is sent as an asset and checked later through getLargeIcon.
        data.putParcelable("large_icon", AssetUtil.createAssetFromBitmap(
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        Bundle input = new Bundle();
        input.putString("return_key", "reply");
        input.putString("label", "Reply");
        input.putBoolean("allowFreeFormInput", true);
        Bundle action = new Bundle();
        action.putString("title_html", "Reply");
        // putParcelableArrayList needs an ArrayList, so the fixed-size Arrays.asList result is
        // copied into one.
        action.putParcelableArrayList("remote_inputs", new ArrayList<>(Arrays.asList(input)));
        data.putParcelableArrayList("actions", new ArrayList<>(Arrays.asList(action)));
        Bundle page = new Bundle();
        page.putString("title_html", "Menu");
        page.putString("text_html", "Soup");
        data.putParcelableArrayList("pages", new ArrayList<>(Arrays.asList(page)));
        // Written under the app's own package, not the chat package named in NAME.
        mPhone.putBundleItem(mAppKey.packageName, item);
    }

    private StreamItem awaitItem() {
        // Waits for exactly one item; if two or more appear, this keeps waiting until await's
        // 10-second limit fails the test.
        mRig.await(() -> mRig.streamManager.getItems().size() == 1);
        return mRig.streamManager.getItems().get(0);
    }

    private <T> T awaitPhone(Callable<T> phoneWait) {
        // A one-slot array lets the lambda hand back the phone's result, because a captured local
        // must be effectively final.
        Object[] result = new Object[1];
        mRig.await(() -> {
            try {
                // A null result keeps await polling; any exception from the phone fails the test
                // at once.
                return (result[0] = phoneWait.call()) != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Unchecked cast; the caller's expected type decides T.
        return (T) result[0];
    }

    @Test
    public void phoneNotificationShowsAndLeavesBothWays() throws Exception {
        // Binding first lets the listener's initial fetch start the bridger before the phone
        // writes anything.
        mRig.bindListener();
        putPhoneNotification();
        StreamItem item = awaitItem();
        assertEquals("phone", item.creatorNodeId);
        assertEquals("com.example.chat", item.originalPackageName);
        assertEquals("Dinner?", item.notification.extras.getCharSequence(
                Notification.EXTRA_TITLE).toString());
        assertEquals("At eight", item.notification.extras.getCharSequence(
                Notification.EXTRA_TEXT).toString());
        assertNotNull(item.notification.getLargeIcon());
        assertEquals("reply", WearableNotifications.getAction(item.notification, 0)
                .getRemoteInputs()[0].returnKey);
        assertEquals(1, WearableNotifications.getPages(item.notification).length);

        // A delete on the phone must remove the item from the watch's stream.
        mPhone.deleteDataItem(mAppKey.packageName, NAME);
        mRig.await(() -> mRig.streamManager.getItems().isEmpty());

        putPhoneNotification();
        item = awaitItem();
        // A dismissal on the watch must travel the other way and delete the phone's item. A false
        // result from awaitDeleted becomes null, so awaitPhone keeps polling.
        mRig.streamManager.cancelNotificationOnStreamItemDismissal(mRig.app, item.id);
        assertTrue(awaitPhone(() -> mPhone.awaitDeleted(NAME, 10) ? true : null));
        mRig.await(() -> mRig.streamManager.getItems().isEmpty());
    }

    @Test
    public void tapsOnBridgedNotificationReachThePhone() throws Exception {
        mRig.bindListener();
        putPhoneNotification();
        Notification notification = awaitItem().notification;

        // Sending the action's PendingIntent with a "reply" extra stands in for a typed reply. The
        // phone must receive it in intent_input_overlay_bundle with action index 0.
        WearableNotifications.getAction(notification, 0).actionIntent.send(mRig.app, 0,
                new Intent().putExtra("reply", "On my way"));
        Bundle rpc = awaitPhone(() -> mPhone.awaitRpc(10));
        assertEquals("bridger", rpc.getString("rpc_feature"));
        assertEquals("bridged_action", rpc.getString("rpc_command"));
        assertEquals(NAME, rpc.getString("remote_stream_item_id"));
        assertEquals(0, rpc.getInt("action_index"));
        assertEquals("On my way",
                rpc.getBundle("intent_input_overlay_bundle").getString("reply"));

        // A plain content tap must send its own RPC for the same remote item.
        notification.contentIntent.send();
        rpc = awaitPhone(() -> mPhone.awaitRpc(10));
        assertEquals("bridged_content_intent", rpc.getString("rpc_command"));
        assertEquals(NAME, rpc.getString("remote_stream_item_id"));
    }

    @Test
    public void phoneItemsFromBeforeStartAreShownAfterStart() throws Exception {
        // The bridger hears the item first and drops it: it has not started.
        boolean[] heard = new boolean[1];
        // A second listener on the same feature proves that the data item arrived while the stream
        // stayed empty.
        WatchNode.sClockworkHost.addListenerForFeature("bridger", new ClockworkListener() {
            @Override public void onClockworkReady() {}
            @Override public void onDataItemChanged(DataItem item) { heard[0] = true; }
            @Override public void onDataItemDeleted(String name, Set<String> tags) {}
            @Override public void onRpcReceived(int id, byte[] data) {}
            @Override public void onPeerConnected(Node peer) {}
            @Override public void onPeerDisconnected(Node peer) {}
        });
        putPhoneNotification();
        mRig.await(() -> heard[0]);
        assertTrue(mRig.streamManager.getItems().isEmpty());

        // Binding only now starts the bridger, which must pick up the item that is already stored.
        mRig.bindListener();
        assertEquals("phone", awaitItem().creatorNodeId);
    }

    @Test
    public void startupSyncThatCannotReachTheNodeServiceIsDoneAtTheNextFetch() throws Exception {
        putPhoneNotification();
        // Waits until the watch's own data layer holds the item. The read runs off the main thread
        // because it blocks until the main looper answers.
        awaitPhone(() -> WatchApp.blocking(() -> Clockwork.getInstance().getClient(mRig.app)
                .getDataManager().getDataItem(NAME)));
        // The listener's first fetch starts the bridger while the node service cannot be bound.
        mRig.app.sendBroadcast(
                new Intent("com.google.android.clockwork.client.action.BINDER_RELEASE"));
        // With the BIND action unbindable, any bind that the first fetch attempts fails;
        // bindListener still settles normally and the stream stays empty.
        shadowOf(mRig.app).declareActionUnbindable("com.google.android.clockwork.BIND");
        mRig.bindListener();
        assertTrue(mRig.streamManager.getItems().isEmpty());

        // A listener started again fetches again and says so.
        shadowOf(ShadowInstrumentation.getInstrumentation()).getUnbindableActions().clear();
        // The unbindable list was cleared first, so the sync triggered by this fetch-done
        // broadcast can bind and show the phone's item.
        LocalBroadcastManager.getInstance(mRig.app).sendBroadcast(
                new Intent("com.google.android.clockwork.INITIAL_NOTIFICATIONS_FETCHED"));
        assertEquals("phone", awaitItem().creatorNodeId);
    }
}
