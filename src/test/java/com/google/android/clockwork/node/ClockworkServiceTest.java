/*
 * Exercises ClockworkService's IClockworkService binder as an app in another process would see it,
 * with every call marshalled through Parcels by way of bind(). Each test boots WatchNode and
 * resets it afterwards. The tests cover storing, reading, listing and deleting items and assets,
 * asset bytes shared by two packages, refusing a uid that does not own the package, data and node
 * id kept across a reboot, behaviour without a peer, the wakeful start, dump output, and event
 * delivery after the controller's process dies during a flush.
 */
package com.google.android.clockwork.node;

import static com.google.android.clockwork.testing.WatchApp.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.RemoteException;

import com.google.android.clockwork.client.Clockwork;
import com.google.android.clockwork.client.ClockworkListener;
import com.google.android.clockwork.client.ClockworkListenerService;
import com.google.android.clockwork.data.Asset;
import com.google.android.clockwork.data.DataItem;
import com.google.android.clockwork.data.Node;
import com.google.android.clockwork.testing.WatchNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/** The node service as an app in another process sees it: every call goes through parcels. */
@RunWith(RobolectricTestRunner.class)
public class ClockworkServiceTest {
    private static final byte[] PHOTO = {10, 20, 30, 40};

    private Application mApp;
    private String mPkg;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mPkg = mApp.getPackageName();
        WatchNode.boot(mApp);
    }

    @After
    public void tearDown() {
        WatchNode.reset();
    }

    /** The binder of ClockworkService behind a plain Binder, so the app talks through Proxy. */
    private IClockworkService bind() {
        // Takes the Stub that the service WatchNode created returns from onBind for the BIND
        // action.
        final IClockworkService.Stub stub = (IClockworkService.Stub) WatchNode.sClockworkService
                .get().onBind(new Intent("com.google.android.clockwork.BIND"));
        // A plain Binder carries no local interface, so asInterface returns the Proxy; onTransact
        // hands the parcels to the stub's transact, and every argument and result is written and
        // read back from a Parcel.
        return IClockworkService.Stub.asInterface(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                    throws RemoteException {
                return stub.transact(code, data, reply, flags);
            }
        });
    }

    /**
     * Collects the item names into a set, so the assertions do not depend on the order in which
     * the items are returned.
     */
    private static Set<String> names(Iterable<DataItem> items) {
        Set<String> names = new HashSet<>();
        for (DataItem item : items) {
            names.add(item.getName());
        }
        return names;
    }

    /**
     * An item with tag "album", three data bytes and a "photo" asset holding the PHOTO bytes.
     */
    private static DataItem photoItem(String name) {
        DataItem item = DataItem.createWithName(name);
        item.addTag("album");
        item.setData(new byte[] {1, 2, 3});
        item.putAsset("photo", Asset.createFromBytes(PHOTO));
        return item;
    }

    @Test
    public void appSetsReadsListsAndDeletesItems() throws Exception {
        IClockworkService service = bind();
        service.setDataItem(mPkg, photoItem("a"));
        service.setDataItem(mPkg, DataItem.createWithName("b"));

        DataItem read = service.getDataItem(mPkg, "a");
        assertEquals(Set.of("album"), read.getTags());
        assertArrayEquals(new byte[] {1, 2, 3}, read.getData());
        Asset photo = read.getAssets().get("photo");
        // The asset comes back with only its digest; the bytes are fetched separately through
        // getBytesForAsset.
        assertNull(photo.getData());
        assertArrayEquals(PHOTO, service.getBytesForAsset(mPkg, photo.getDigest()));
        // With null as the last argument, listing returns both items, while the tag query returns
        // only the tagged one.
        assertEquals(Set.of("a", "b"), names(service.getDataItems(mPkg, null)));
        assertEquals(Set.of("a"), names(service.getDataItemsByTag(mPkg, "album", null)));

        // Deleting an existing item returns non-null, after which it is gone from both the direct
        // read and the list.
        assertNotNull(service.deleteDataItem(mPkg, "a"));
        assertNull(service.getDataItem(mPkg, "a"));
        assertEquals(Set.of("b"), names(service.getDataItems(mPkg, null)));
    }

    @Test
    public void twoAppsStoringTheSameAssetBytesEachReadThem() throws Exception {
        IClockworkService service = bind();
        service.setDataItem(mPkg, photoItem("mine"));
        long digest = service.getDataItem(mPkg, "mine").getAssets().get("photo").getDigest();
        assertArrayEquals(PHOTO, service.getBytesForAsset(mPkg, digest));

        // A second package is installed and mapped to uid 4242, and the calling uid is switched to
        // it so the ownership check passes for that package.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(mApp.getPackageManager()).installPackage(other);
        shadowOf(mApp.getPackageManager()).setPackagesForUid(4242, other.packageName);
        ShadowBinder.setCallingUid(4242);
        service.setDataItem(other.packageName, photoItem("theirs"));
        // The first app's digest is used for the other package, so equal bytes get equal digests
        // and each package can read them.
        assertArrayEquals(PHOTO, service.getBytesForAsset(other.packageName, digest));
    }

    /** ClockworkService's connection to this app's controller that is bound now, or null. */
    private ServiceConnection controllerConnection() {
        ServiceConnection bound = null;
        // Keeps the last PackageServiceConnection that is bound and not since unbound, so after a
        // rebind the newer connection is returned.
        for (ServiceConnection connection : shadowOf(mApp).getBoundServiceConnections()) {
            if (connection.getClass().getSimpleName().equals("PackageServiceConnection")
                    && !shadowOf(mApp).getUnboundServiceConnections().contains(connection)) {
                bound = connection;
            }
        }
        return bound;
    }

    @Test
    public void controllerRestartedWhileAFlushFailsKeepsGettingEvents() throws Exception {
        // Synchronized because the listener adds names while idleUntil checks them.
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        Clockwork.getInstance().addListener(new ClockworkListener() {
            @Override public void onClockworkReady() {}
            @Override public void onDataItemChanged(DataItem item) { heard.add(item.getName()); }
            @Override public void onDataItemDeleted(String name, Set<String> tags) {}
            @Override public void onRpcReceived(int id, byte[] payload) {}
            @Override public void onPeerConnected(Node peer) {}
            @Override public void onPeerDisconnected(Node peer) {}
        });
        IClockworkService service = bind();
        service.setDataItem(mPkg, DataItem.createWithName("a"));
        // Waiting for "a" ensures the service has bound the controller before its connection is
        // captured.
        idleUntil(() -> heard.contains("a"));
        ServiceConnection controllerConnection = controllerConnection();

        // The controller's process restarts; its calls fail while it is dead.
        Intent listen = new Intent("com.google.android.clockwork.LISTEN").setPackage(mPkg);
        // Takes the binder that the listener service WatchNode created returns for the LISTEN
        // action aimed at this package.
        IBinder controller = WatchNode.sListenerService.onBind(listen);
        AtomicBoolean dead = new AtomicBoolean();
        // Forwards each transaction to the real controller unless dead is set, then throws
        // DeadObjectException just as a call into a dead process does.
        Binder process = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                    throws RemoteException {
                if (dead.get()) {
                    throw new DeadObjectException();
                }
                return controller.transact(code, data, reply, flags);
            }
        };
        ComponentName name = new ComponentName(mApp, ClockworkListenerService.class);
        // Disconnecting and then reconnecting with the wrapper plays a process restart, so later
        // deliveries go through the wrapper.
        controllerConnection.onServiceDisconnected(name);
        controllerConnection.onServiceConnected(name, process);
        service.setDataItem(mPkg, DataItem.createWithName("b"));
        idleUntil(() -> heard.contains("b"));

        // It dies: the flush fails and the service binds anew, while the old connection still
        // hears of the restart.
        dead.set(true);
        // With the wrapper dead, delivering "c" fails; the wait ends once a different connection
        // is bound, showing the service bound anew.
        service.setDataItem(mPkg, DataItem.createWithName("c"));
        idleUntil(() -> controllerConnection() != null
                && controllerConnection() != controllerConnection);
        // The wrapper is revived before the old connection reconnects, so calls made through it
        // succeed again.
        dead.set(false);
        controllerConnection.onServiceConnected(name, process);
        // The new connection's binder arrives too.
        shadowOf(Looper.getMainLooper()).idle();
        // "c" still arrives after its failed delivery, and "d" shows later events keep flowing.
        idleUntil(() -> heard.contains("c"));
        service.setDataItem(mPkg, DataItem.createWithName("d"));
        idleUntil(() -> heard.contains("d"));
    }

    @Test
    public void callerWhoseUidDoesNotOwnThePackageIsRefused() {
        IClockworkService service = bind();
        // Uid 4242 maps only to the other package, so a write claiming this app's package is
        // refused with SecurityException.
        shadowOf(mApp.getPackageManager()).setPackagesForUid(4242, "com.example.other");
        ShadowBinder.setCallingUid(4242);
        assertThrows(SecurityException.class,
                () -> service.setDataItem(mPkg, DataItem.createWithName("x")));
    }

    @Test
    public void itemsAssetsAndNodeIdOutliveARestart() throws Exception {
        bind().setDataItem(mPkg, photoItem("kept"));
        String nodeId = bind().getLocalNode().nodeId;

        // Resetting and booting again plays a restart; the item, its asset bytes and the node id
        // must be read back afterwards.
        WatchNode.reset();
        WatchNode.boot(mApp);
        IClockworkService service = bind();

        DataItem read = service.getDataItem(mPkg, "kept");
        assertArrayEquals(new byte[] {1, 2, 3}, read.getData());
        assertArrayEquals(PHOTO,
                service.getBytesForAsset(mPkg, read.getAssets().get("photo").getDigest()));
        assertEquals(nodeId, service.getLocalNode().nodeId);
    }

    @Test
    public void withoutPeerThereAreNoConnectedNodesAndRpcsFail() throws Exception {
        IClockworkService service = bind();
        assertEquals(WatchNode.sClockworkNode.getNodeId(), service.getLocalNode().nodeId);
        assertTrue(service.getConnectedNodes().isEmpty());
        // With no peer, a send to an unknown node returns -1.
        assertEquals(-1, service.sendRpc(mPkg, "othernode", new byte[] {1}));
    }

    @Test
    public void wakefulStartIsCompletedByTheService() {
        // The receiver retargets the intent it is given at the service and starts it.
        Intent start = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // The receiver takes a wake lock and starts the service with the intent; the newest wake
        // lock is held until the service finishes with that same intent.
        new ClockworkIntentReceiver().onReceive(mApp, start);
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        // Running startCommand with the same intent makes the service release the lock the
        // receiver took.
        WatchNode.sClockworkService.withIntent(start).startCommand(0, 2);
        assertFalse(wakeLock.isHeld());
    }

    @Test
    public void dumpPrintsEveryRegisteredDumpable() {
        StringWriter out = new StringWriter();
        // Called with a null descriptor and no arguments; each section name must appear on a line
        // of its own, hence the newline on both sides.
        WatchNode.sClockworkService.get().dump(null, new PrintWriter(out), new String[0]);
        for (String name : new String[] {"DataTransport", "DataService", "AssetService",
                "AssetTransport", "PersistentAssetStorage", "ClockworkTransport"}) {
            assertTrue(name, out.toString().contains("\n" + name + "\n"));
        }
    }
}
