/*
 * Runs the watch node in-process, with NetworkConnectionService serving TCP on a free loopback
 * port, and drives it from a PhoneStandIn that connects as the phone. setUp boots WatchNode,
 * registers recorders that append event strings to mHeard, chooses the port and starts the
 * service. Each test links with linkPhone and waits through idleUntil on mHeard or on the node
 * service's connected list. tearDown closes the phone before stopping the service and resetting
 * WatchNode, so the next test boots fresh. The tests cover relinking, status broadcasts, data item
 * sync in both directions, RPCs and fetching a missing asset.
 */
package com.google.android.clockwork.node;

import static com.google.android.clockwork.testing.WatchApp.blocking;
import static com.google.android.clockwork.testing.WatchApp.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.clockwork.client.Clockwork;
import com.google.android.clockwork.client.ClockworkClient;
import com.google.android.clockwork.client.ClockworkListener;
import com.google.android.clockwork.data.Asset;
import com.google.android.clockwork.data.DataItem;
import com.google.android.clockwork.data.Node;
import com.google.android.clockwork.data.RpcUtil;
import com.google.android.clockwork.node.proto.Message;
import com.google.android.clockwork.phone.PhoneStandIn;
import com.google.android.clockwork.testing.WatchNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The watch node, linked over TCP loopback by NetworkConnectionService, and the phone stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLinkTest {
    /**
     * Milliseconds; bounds the link retry loop and every wait on the phone side.
     */
    private static final long TIMEOUT = 5000;

    private Application mApp;
    private AppKey mAppKey;
    private int mPort;
    private PhoneStandIn mPhone;
    private ClockworkClient mClient;
    /**
     * Listener callbacks append here while the test thread reads, hence the synchronized list.
     */
    private final List<String> mHeard = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws IOException {
        mApp = RuntimeEnvironment.getApplication();
        WatchNode.boot(mApp);
        mAppKey = AppKeyUtils.makeAppKey(mApp, mApp.getPackageName());
        mClient = Clockwork.getInstance().getClient(mApp);
        // Prefixes tell the two recorders apart: "listen" is the app-wide listener and "feature"
        // is the listener for feature linktest, so a test can require that an event reached both.
        Clockwork.getInstance().addListener(recorder("listen"));
        WatchNode.sClockworkHost.addListenerForFeature("linktest", recorder("feature"));
        WatchNode.sClockworkHost.addConnectionListener(new ClockworkHostConnectionListener() {
            @Override public void onPeerConnected(Node peer) { mHeard.add("host connected"); }
            @Override public void onPeerDisconnected(Node peer) { mHeard.add("host gone"); }
        });
        // Port 0 makes the OS choose a free port; the socket is closed at once so the service can
        // bind that port.
        try (ServerSocket free = new ServerSocket(0)) {
            mPort = free.getLocalPort();
        }
        // The service reads the port from this property, so it must be set before start; tearDown
        // clears it.
        System.setProperty(NetworkConnectionService.PORT_PROPERTY, Integer.toString(mPort));
        // TCP-to-TCP mode: the watch serves.
        NetworkConnectionService.start(mApp, true, WatchNode.sClockworkTransport, null);
        mPhone = new PhoneStandIn("phone");
        mPhone.setSignatureDigest(mAppKey.signatureDigest);
    }

    @After
    public void tearDown() throws Exception {
        mPhone.close();
        NetworkConnectionService.stop();
        System.clearProperty(NetworkConnectionService.PORT_PROPERTY);
        WatchNode.reset();
    }

    private ClockworkListener recorder(String who) {
        return new ClockworkListener() {
            @Override public void onClockworkReady() {}
            @Override public void onDataItemChanged(DataItem item) {
                mHeard.add(who + " changed " + item.getName());
            }
            @Override public void onDataItemDeleted(String name, Set<String> tags) {
                mHeard.add(who + " deleted " + name);
            }
            @Override public void onRpcReceived(int id, byte[] data) {
                mHeard.add(who + " rpc " + RpcUtil.toBundle(data).getString("q"));
            }
            @Override public void onPeerConnected(Node peer) {}
            @Override public void onPeerDisconnected(Node peer) {}
        };
    }

    private int count(String event) {
        // Counts on a copy, because Collections.frequency iterates and would otherwise race with
        // callbacks adding entries.
        return Collections.frequency(new ArrayList<>(mHeard), event);
    }

    /** Links the phone (the server may still be binding) and waits until the watch has it. */
    private void linkPhone() throws Exception {
        // While the server is still binding, connect throws IOException; the loop retries every 50
        // ms until TIMEOUT runs out. A successful connect must also report the watch's own node
        // id.
        long deadline = System.currentTimeMillis() + TIMEOUT;
        while (true) {
            try {
                assertEquals(WatchNode.sClockworkNode.getNodeId(),
                        mPhone.connect("127.0.0.1", mPort).nodeId);
                break;
            } catch (IOException e) {
                assertTrue("cannot link", System.currentTimeMillis() < deadline);
                Thread.sleep(50);
            }
        }
        // A returned connect is not enough; this waits until the watch's node service lists the
        // peer.
        idleUntil(() -> !WatchNode.sNodeService.getConnectedNodes().isEmpty());
    }

    private void unlinkPhone() throws Exception {
        mPhone.close();
        // Waits for the watch to notice the closed socket, so the next link is a fresh connection.
        idleUntil(() -> WatchNode.sNodeService.getConnectedNodes().isEmpty());
    }

    @Test
    public void phoneLinksDropsAndLinksAgain() throws Exception {
        linkPhone();
        assertEquals("phone", WatchNode.sNodeService.getConnectedNodes().get(0).nodeId);
        // The host connection listener fires once per link, so after relinking it must reach 2,
        // and "host gone" must reach 1 in between.
        idleUntil(() -> count("host connected") == 1);
        unlinkPhone();
        idleUntil(() -> count("host gone") == 1);
        linkPhone();
        idleUntil(() -> count("host connected") == 2);
    }

    @Test
    public void linkStatusIsBroadcastAndShown() throws Exception {
        List<String> statuses = Collections.synchronizedList(new ArrayList<>());
        LocalBroadcastManager.getInstance(mApp).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                statuses.add(intent.getStringExtra("status"));
            }
        }, new IntentFilter("STATUS_BROADCAST"));
        // Restarts the service with a ConnectionStatusHelper, which setUp left null, so that
        // status broadcasts and the notification are produced.
        NetworkConnectionService.stop();
        NetworkConnectionService.start(mApp, true, WatchNode.sClockworkTransport,
                new ConnectionStatusHelper(mApp, "PhoneLinkTest", null,
                        android.R.drawable.stat_sys_data_bluetooth, "Clockwork"));
        linkPhone();
        idleUntil(() -> statuses.contains("CONNECTED"));
        // The notification is looked up by the id under which the status helper posts it.
        Notification shown = shadowOf((NotificationManager) mApp.getSystemService(
                Context.NOTIFICATION_SERVICE)).getNotification(22543);
        assertTrue(shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
                .startsWith("linked to"));
    }

    @Test
    public void dataItemsTravelBothWaysAndOnlyNewOnesAfterReconnect() throws Exception {
        linkPhone();
        DataItem fromPhone = DataItem.createWithName("fromPhone");
        // This tag routes the item to the feature listener as well as the app-wide listener.
        fromPhone.addTag("feature:linktest");
        fromPhone.setData(new byte[] {1});
        mPhone.putDataItem(mAppKey.packageName, fromPhone, null);
        idleUntil(() -> mHeard.contains("listen changed fromPhone")
                && mHeard.contains("feature changed fromPhone"));
        assertArrayEquals(new byte[] {1},
                WatchNode.sDataService.getDataItem(mAppKey, "fromPhone").getData());

        DataItem fromWatch = DataItem.createWithName("fromWatch");
        fromWatch.setData(new byte[] {2});
        // blocking waits for the client call to finish before the phone is asked for the item.
        blocking(() -> { mClient.getDataManager().setDataItem(fromWatch); return null; });
        assertArrayEquals(new byte[] {2}, mPhone.awaitDataItem("fromWatch", TIMEOUT).getData());

        mPhone.deleteDataItem(mAppKey.packageName, "fromPhone");
        // The wait is on the feature listener's deletion event; the app-wide deletion event is
        // counted later.
        idleUntil(() -> mHeard.contains("feature deleted fromPhone"));
        assertNull(WatchNode.sDataService.getDataItem(mAppKey, "fromPhone"));
        blocking(() -> mClient.getDataManager().deleteDataItem("fromWatch"));
        assertTrue(mPhone.awaitDeleted("fromWatch", TIMEOUT));

        // Both sides write while apart, the watch over the only item the phone wrote; the new
        // link carries only those writes, and the watch's stays on both sides.
        unlinkPhone();
        // Clearing the phone's record here means the list checked below holds only what the new
        // link carried.
        mPhone.clearReceivedMessages();
        DataItem overwrite = DataItem.createWithName("fromPhone");
        overwrite.setData(new byte[] {3});
        // While apart, the watch writes watchLater and then overwrites fromPhone, the only item
        // the phone wrote.
        blocking(() -> {
            mClient.getDataManager().setDataItem(DataItem.createWithName("watchLater"));
            mClient.getDataManager().setDataItem(overwrite);
            return null;
        });
        mPhone.putDataItem(mAppKey.packageName, DataItem.createWithName("phoneLater"), null);
        linkPhone();
        assertArrayEquals(new byte[] {3}, mPhone.awaitDataItem("fromPhone", TIMEOUT).getData());
        idleUntil(() -> mHeard.contains("listen changed phoneLater"));
        List<String> itemsSent = new ArrayList<>();
        for (Message message : mPhone.getReceivedMessages()) {
            if (message.setDataItem != null) {
                itemsSent.add(message.setDataItem.dataItemName);
            }
        }
        // Only the two offline writes are resent, in the order the watch made them; fromWatch,
        // deleted earlier, and phoneLater, which went the other way, do not appear.
        assertEquals(List.of("watchLater", "fromPhone"), itemsSent);
        assertArrayEquals(new byte[] {3},
                WatchNode.sDataService.getDataItem(mAppKey, "fromPhone").getData());
        // The one deletion event is the earlier one from the phone; the reconnect and the
        // overwrite add no further deletion of fromPhone.
        assertEquals(1, count("listen deleted fromPhone"));
    }

    @Test
    public void rpcsTravelBothWays() throws Exception {
        List<String> received = Collections.synchronizedList(new ArrayList<>());
        // The RPC transport receiver is given the app key, so it records the package name with the
        // query.
        WatchNode.sRpcTransport.addRpcReceiver((id, appKey, data) ->
                received.add(appKey.packageName + " " + RpcUtil.toBundle(data).getString("q")));
        linkPhone();
        Bundle bundle = new Bundle();
        // rpc_feature routes the RPC to the feature listener as well as the app-wide listener.
        bundle.putString("rpc_feature", "linktest");
        bundle.putString("q", "ping");
        mPhone.sendRpc(mAppKey.packageName, bundle);
        idleUntil(() -> mHeard.contains("listen rpc ping") && mHeard.contains("feature rpc ping")
                && !received.isEmpty());
        // Exactly one delivery reaches the transport receiver.
        assertEquals(List.of(mAppKey.packageName + " ping"), received);

        Bundle reply = new Bundle();
        reply.putString("q", "pong");
        // The RPC reaches the phone even though it is addressed to a node id other than the
        // phone's; the returned id must be positive.
        int id = blocking(() -> mClient.getRpcManager().sendRpc("othernode", RpcUtil.toData(reply)));
        assertTrue(id > 0);
        assertEquals("pong", mPhone.awaitRpc(TIMEOUT).getString("q"));
    }

    @Test
    public void watchFetchesAnAssetItLacks() throws Exception {
        linkPhone();
        byte[] photo = {9, 8, 7, 6};
        DataItem item = DataItem.createWithName("withPhoto");
        mPhone.putDataItem(mAppKey.packageName, item, Map.of("photo", photo));
        // The digest the watch is expected to request for the asset.
        long digest = PhoneStandIn.digestOf(photo);
        // The phone sent only the item, so the watch must ask for the asset by this digest.
        assertNotNull(mPhone.awaitMessage(
                m -> m.fetchAsset != null && m.fetchAsset.digest == digest, TIMEOUT));
        // The item event waits until its asset is here.
        idleUntil(() -> mHeard.contains("listen changed withPhoto"));
        // The asset is now held on the watch and can be read back by a reference built from its
        // digest alone.
        assertArrayEquals(photo, blocking(() ->
                mClient.getAssetManager().getBytesForAsset(Asset.createFromRef(digest))));
    }
}
