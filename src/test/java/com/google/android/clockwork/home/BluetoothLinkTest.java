package com.google.android.clockwork.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;

import com.google.android.clockwork.phone.PhoneStandIn;
import com.google.android.clockwork.testing.WatchNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

/** BluetoothConnectionService hands an RFCOMM socket (Robolectric's) to the node's transport. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothLinkTest {
    /**
     * Milliseconds that await polls before failing; also passed to awaitMessage.
     */
    private static final long TIMEOUT = 5000;

    private ServiceController<BluetoothConnectionService> mService;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WatchNode.boot(app);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
    }

    @After
    public void tearDown() {
        if (mService != null) {
            mService.destroy();
        }
        WatchNode.reset();
    }

    /**
     * Reads a possibly private field by reflection; a null target reads a static field.
     */
    private static Object getField(Class<?> c, Object target, String name) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static <T> T await(Supplier<T> value) throws InterruptedException {
        long deadline = System.currentTimeMillis() + TIMEOUT;
        T result;
        // Polls every 10 ms until the supplier returns non-null. Callers therefore return null for
        // "not yet", so isEmpty() ? null : true waits for a node to appear and isEmpty() ? true :
        // null waits for it to go.
        while ((result = value.get()) == null) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
        return result;
    }

    /** Starts the service and links the phone over the RFCOMM socket it accepts. */
    private PhoneStandIn linkPhone() throws Exception {
        // Runs create and then a start command with flags 0 and start id 1, then looks up the
        // server socket until it appears.
        mService = Robolectric.buildService(BluetoothConnectionService.class).create()
                .startCommand(0, 1);
        // The listening socket may not exist yet when startCommand returns, so the static
        // sBluetoothThread's mServerSocket is polled until non-null. Reflection errors become
        // AssertionError because a Supplier cannot throw checked exceptions.
        BluetoothServerSocket serverSocket = await(() -> {
            try {
                Object thread = getField(BluetoothConnectionService.class, null,
                        "sBluetoothThread");
                return (BluetoothServerSocket) getField(thread.getClass(), thread,
                        "mServerSocket");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // deviceConnected simulates a remote device at that address connecting and returns the
        // socket handed to the service's accept.
        BluetoothSocket socket = ((ShadowBluetoothServerSocket) Shadow.extract(serverSocket))
                .deviceConnected(BluetoothAdapter.getDefaultAdapter()
                        .getRemoteDevice("00:11:22:33:44:55"));
        ShadowBluetoothSocket shadowSocket = Shadow.extract(socket);

        PhoneStandIn phone = new PhoneStandIn("phone");
        // The phone reads what the watch writes through the output sink and writes to the watch
        // through the input feeder. The node id returned by the handshake must be the watch node's
        // own.
        assertEquals(WatchNode.sClockworkNode.getNodeId(), phone.start(
                shadowSocket.getOutputStreamSink(), shadowSocket.getInputStreamFeeder()).nodeId);
        // A connected node in the node service shows that the link is fully up before a test uses
        // it.
        await(() -> WatchNode.sNodeService.getConnectedNodes().isEmpty() ? null : true);
        return phone;
    }

    @Test
    public void rfcommSocketLinksThePhone() throws Exception {
        PhoneStandIn phone = linkPhone();
        // Frames go both ways: the watch's SyncStart out, an RPC in.
        assertNotNull(phone.awaitMessage(m -> m.syncStart != null, TIMEOUT));
        List<String> rpcs = new CopyOnWriteArrayList<>();
        // A CopyOnWriteArrayList lets the receiver add entries while the test thread reads the
        // list.
        WatchNode.sRpcTransport.addRpcReceiver((id, appKey, data) -> rpcs.add(appKey.packageName));
        phone.sendRpc("com.example.phoneapp", new Bundle());
        await(() -> rpcs.isEmpty() ? null : true);
        assertEquals(List.of("com.example.phoneapp"), rpcs);
        // Closing the phone side must make the watch drop the node.
        phone.close();
        await(() -> WatchNode.sNodeService.getConnectedNodes().isEmpty() ? true : null);
    }

    @Test
    public void destroyingTheServiceDropsALiveLink() throws Exception {
        PhoneStandIn phone = linkPhone();
        // Only the service is destroyed while the phone stays open, and the link must still drop.
        // Clearing mService keeps tearDown from destroying the service a second time.
        mService.destroy();
        mService = null;
        await(() -> WatchNode.sNodeService.getConnectedNodes().isEmpty() ? true : null);
        phone.close();
    }
}
