/*
 * Exercises the Clockwork client in Robolectric against a watch node booted for each test and
 * reset afterwards. The tests store, read, list and delete data items with their assets through
 * both blocking calls and async futures. They check which listener events an app hears and when,
 * by feeding raw node messages into the data item and asset transports. They also check how a bind
 * failure reaches a waiting caller and that the listener service stops its thread. Async outcomes
 * are gathered in synchronized lists and asserted once idleUntil's condition holds.
 */
package com.google.android.clockwork.client;

import static com.google.android.clockwork.testing.WatchApp.blocking;
import static com.google.android.clockwork.testing.WatchApp.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;

import com.google.android.clockwork.data.Asset;
import com.google.android.clockwork.data.DataItem;
import com.google.android.clockwork.data.Node;
import com.google.android.clockwork.node.AppKeyUtils;
import com.google.android.clockwork.node.proto.Acl;
import com.google.android.clockwork.node.proto.AppKeyProto;
import com.google.android.clockwork.node.proto.BundleField;
import com.google.android.clockwork.node.proto.Message;
import com.google.android.clockwork.node.proto.SetAsset;
import com.google.android.clockwork.node.proto.SetDataItem;
import com.google.android.clockwork.testing.WatchApp;
import com.google.android.clockwork.testing.WatchNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ClockworkClientTest {
    private Application mApp;
    private ClockworkClient mClient;

    @Before
    public void setUp() {
        // Booting the node before getClient gives the client a node to reach; tearDown resets it
        // after each test.
        mApp = RuntimeEnvironment.getApplication();
        WatchNode.boot(mApp);
        mClient = Clockwork.getInstance().getClient(mApp);
    }

    @After
    public void tearDown() {
        WatchNode.reset();
    }

    @Test
    public void dataManagerAndAssetManagerBlockingAndAsync() throws Exception {
        DataManager dataManager = mClient.getDataManager();
        DataItem item = DataItem.createWithName("note");
        item.addTag("todo");
        item.setData(new byte[] {7});
        // The asset is stored along with the item, so its bytes must be retrievable later through
        // the asset manager using only the digest.
        item.putAsset("icon", Asset.createFromBytes(new byte[] {5, 6}));
        blocking(() -> { dataManager.setDataItem(item); return null; });

        DataItem read = blocking(() -> dataManager.getDataItem("note"));
        assertArrayEquals(new byte[] {7}, read.getData());
        // Only the digest is carried over, so the bytes checked below come from what the asset
        // manager holds for that reference, not from the item read back.
        Asset icon = Asset.createFromRef(read.getAssets().get("icon").getDigest());
        assertArrayEquals(new byte[] {5, 6},
                blocking(() -> mClient.getAssetManager().getBytesForAsset(icon)));
        assertEquals("note", blocking(() -> dataManager.getDataItemsByTag("todo"))
                .iterator().next().getName());

        // Callbacks may fire off the test thread, so results go into a synchronized list whose
        // size counts how many callbacks have run.
        List<ClockworkFuture<?>> done = Collections.synchronizedList(new ArrayList<>());
        dataManager.getDataItemsAsync(done::add);
        idleUntil(() -> done.size() == 1);
        // The list future's result must start with the item stored above.
        assertEquals("note", ((List<DataItem>) done.get(0).getResult()).get(0).getName());
        dataManager.deleteDataItemAsync("note", done::add);
        idleUntil(() -> done.size() == 2);
        // The delete future returns the deleted item, and the blocking read afterwards must find
        // nothing under that name.
        assertEquals("note", ((DataItem) done.get(1).getResult()).getName());
        assertNull(blocking(() -> dataManager.getDataItem("note")));
    }

    @Test
    public void listenersHearChangesAndAnItemWaitsForItsAsset() throws Exception {
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        Clockwork.getInstance().addListener(new ClockworkListener() {
            @Override public void onClockworkReady() {}
            @Override public void onDataItemChanged(DataItem item) {
                heard.add("changed " + item.getName());
            }
            @Override public void onDataItemDeleted(String name, Set<String> tags) {
                heard.add("deleted " + name + " " + tags);
            }
            @Override public void onRpcReceived(int id, byte[] payload) {}
            @Override public void onPeerConnected(Node peer) {}
            @Override public void onPeerDisconnected(Node peer) {}
        });
        DataManager dataManager = mClient.getDataManager();
        DataItem local = DataItem.createWithName("local");
        local.addTag("t");
        blocking(() -> { dataManager.setDataItem(local); return null; });
        blocking(() -> dataManager.deleteDataItem("local"));
        idleUntil(() -> heard.contains("deleted local [t]"));
        // The whole list is compared, so the set must give exactly one changed event and the
        // delete exactly one deleted event carrying the item's tags, in that order.
        assertEquals(List.of("changed local", "deleted local [t]"), heard);

        // The peer sends an item whose asset this node does not have yet.
        byte[] photo = {1, 2, 3};
        // The asset digest is the first eight bytes of the photo's SHA-1, read as a little-endian
        // long. The SetAsset message below must carry the same value for the held item to be
        // matched.
        long digest = ByteBuffer.wrap(MessageDigest.getInstance("SHA1").digest(photo))
                .order(ByteOrder.LITTLE_ENDIAN).getLong();
        String pkg = mApp.getPackageName();
        // The item and the asset's access list both name this app's package and signature digest,
        // so both belong to the app whose listener is registered.
        String signature = AppKeyUtils.makeAppKey(mApp, pkg).signatureDigest;
        Message message = new Message();
        message.setDataItem = new SetDataItem();
        message.setDataItem.packageName = pkg;
        message.setDataItem.signatureDigest = signature;
        message.setDataItem.dataItemName = "remote";
        message.setDataItem.sourceNodeId = "phone";
        message.setDataItem.seqId = 1;
        BundleField asset = new BundleField();
        asset.name = "photo";
        asset.type = 4;
        asset.value = new BundleField.Value();
        asset.value.valueAssetDigest = digest;
        message.setDataItem.assets = new BundleField[] {asset};
        // Delivered as if it came from the peer, with the photo referenced only by digest.
        WatchNode.sDataItemTransport.onMessageReceived(message);
        // Events of one app are delivered in order, so this one would follow a released "remote".
        blocking(() -> { dataManager.setDataItem(DataItem.createWithName("marker")); return null; });
        idleUntil(() -> heard.contains("changed marker"));
        assertFalse(heard.contains("changed remote"));

        message = new Message();
        message.setAsset = new SetAsset();
        message.setAsset.digest = digest;
        message.setAsset.data = photo;
        message.setAsset.acl = new Acl();
        AppKeyProto owner = new AppKeyProto();
        owner.packageName = pkg;
        owner.signatureDigest = signature;
        message.setAsset.acl.appKeys = new AppKeyProto[] {owner};
        // Once the asset arrives with an access list naming the app, the held item is released and
        // the listener finally hears it.
        WatchNode.sAssetTransport.onMessageReceived(message);
        idleUntil(() -> heard.contains("changed remote"));
    }

    @Test
    public void aBindFailureReachesTheCallerAlreadyWaitingForTheResult() throws Exception {
        // Binding to the Clockwork service action is made to fail, so the asset request can only
        // end in an error.
        shadowOf(mApp).declareActionUnbindable("com.google.android.clockwork.BIND");
        // The task waits behind this one until the caller below is waiting on it.
        CountDownLatch hold = new CountDownLatch(1);
        // AsyncTask.execute uses the serial executor, so nothing queued after this runnable can
        // run until the latch is counted down.
        AsyncTask.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // A null callback leaves getResult as the only way the outcome is seen.
        ClockworkFuture<Asset> future = new AssetManager(mApp.getPackageName(),
                new ClockworkServiceBindHelper(mApp)).getBytesForAssetAsync(
                Asset.createFromRef(1), null);
        // Running getResult on its own thread lets the test see it block. The FutureTask keeps any
        // exception it throws, and get rethrows it wrapped in ExecutionException.
        FutureTask<Asset> caller = new FutureTask<>(future::getResult);
        Thread callerThread = new Thread(caller);
        callerThread.start();
        // Releasing the latch only once the caller is WAITING makes the failure arrive while
        // getResult is already blocked, which is the case under test.
        idleUntil(() -> callerThread.getState() == Thread.State.WAITING);
        hold.countDown();
        // If getResult never returns, get throws TimeoutException instead, and assertThrows fails.
        ExecutionException e = assertThrows(ExecutionException.class,
                () -> caller.get(WatchApp.TIMEOUT, TimeUnit.MILLISECONDS));
        assertTrue(e.getCause() instanceof ClockworkException);
    }

    @Test
    public void listenerServiceEndsItsThreadWhenDestroyed() throws Exception {
        // Creating the service starts a looper thread, which is read here from its mServiceLooper
        // field.
        ServiceController<ClockworkListenerService> service =
                Robolectric.buildService(ClockworkListenerService.class).create();
        Thread thread = ((Looper) ReflectionHelpers.getField(service.get(), "mServiceLooper"))
                .getThread();
        service.destroy();
        // join waits at most WatchApp.TIMEOUT, so a thread that outlives destroy fails the
        // assertion rather than hanging the test.
        thread.join(WatchApp.TIMEOUT);
        assertFalse(thread.isAlive());
    }
}
