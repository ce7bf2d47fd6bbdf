package com.google.android.clockwork.home.proxy;

import static com.google.android.clockwork.testing.WatchApp.blocking;
import static com.google.android.clockwork.testing.WatchApp.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.google.android.clockwork.home.HomeApplication;
import com.google.android.clockwork.node.AppKeyUtils;
import com.google.android.clockwork.node.ClockworkProxyService;
import com.google.android.clockwork.node.ClockworkProxyTcpSocketIoHandler;
import com.google.android.clockwork.node.NetworkConnectionService;
import com.google.android.clockwork.phone.PhoneStandIn;
import com.google.android.clockwork.testing.WatchNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;

/** The proxy as HomeApplication wires it, the native service stand-in, and the phone stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowClockworkHomeProxyJni.class)
public class ClockworkHomeProxyServiceTest {
  /**
   * Milliseconds; used both as the link retry deadline and as a socket read timeout.
   */
  private static final long TIMEOUT = 5000;
  /**
   * The watch app's end of every flow, the loopback address.
   */
  private static final byte[] APP_ADDR = {127, 0, 0, 1};
  /**
   * The (byte) cast is needed because 192 is above Java's signed byte maximum of 127; the stored
   * byte is -64 but still gives the same address byte.
   */
  private static final byte[] REMOTE_ADDR = {(byte) 192, 0, 2, 10};

  private PhoneStandIn mPhone;
  private String mPackage;
  /**
   * Shared with the JNI shadow through its static field, so original destinations and sent packets
   * meet in one object.
   */
  private ClockworkProxyNativeService mNative;
  /**
   * Read by reflection from HomeApplication's private static sClockworkProxy field.
   */
  private ClockworkHomeProxyService mProxy;

  @Before
  public void setUp() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    WatchNode.boot(app);
    mNative = new ClockworkProxyNativeService();
    ShadowServiceManager.addBinderService(ClockworkProxyNativeService.NAME,
        IClockworkProxyNativeService.class, mNative);
    ShadowClockworkHomeProxyJni.sNativeService = mNative;
    mProxy = (ClockworkHomeProxyService) field(HomeApplication.class, "sClockworkProxy").get(null);

    int port;
    // Binding port 0 lets the OS pick a free port; closing the socket at once frees it for the
    // network service, which reads it from the system property.
    try (ServerSocket free = new ServerSocket(0)) {
      port = free.getLocalPort();
    }
    System.setProperty(NetworkConnectionService.PORT_PROPERTY, Integer.toString(port));
    NetworkConnectionService.start(app, true, WatchNode.sClockworkTransport, null);
    mPhone = new PhoneStandIn("phone");
    mPackage = AppKeyUtils.makeAppKey(app, app.getPackageName()).packageName;
    mPhone.setSignatureDigest(AppKeyUtils.makeAppKey(app, mPackage).signatureDigest);
    // Retries every 50 ms until the watch's server accepts, failing once TIMEOUT ms have passed.
    long deadline = System.currentTimeMillis() + TIMEOUT;
    while (true) {
      try {
        mPhone.connect("127.0.0.1", port);
        break;
      } catch (IOException e) {
        assertTrue("cannot link", System.currentTimeMillis() < deadline);
        Thread.sleep(50);
      }
    }
    // A shutdown that comes before the serving loop has started is lost (the loop then sets its
    // flag and runs on), so the test waits for the loop.
    Field running = field(ClockworkProxyTcpSocketIoHandler.class, "mRunning");
    Object handler = field(ClockworkProxyService.class, "mClockworkProxyTcpSocketIoHandler")
        .get(mProxy);
    // Polls the handler's private mRunning flag; BooleanSupplier cannot throw checked exceptions,
    // so an IllegalAccessException is rethrown as an AssertionError.
    idleUntil(() -> {
      try {
        return running.getBoolean(handler);
      } catch (IllegalAccessException e) {
        throw new AssertionError(e);
      }
    });
  }

  /**
   * Fetches a declared field, private or not, and opens it for reflective access; a renamed field
   * gives NoSuchFieldException.
   */
  private static Field field(Class<?> c, String name) throws NoSuchFieldException {
    Field field = c.getDeclaredField(name);
    field.setAccessible(true);
    return field;
  }

  @After
  public void tearDown() throws Exception {
    // The handler closes its listening channel and selector, so the next test listens on 8181 again.
    mProxy.stopProxyService();
    // The phone, network service and port property are undone only after the proxy stops, and
    // WatchNode.reset comes last.
    mPhone.close();
    NetworkConnectionService.stop();
    System.clearProperty(NetworkConnectionService.PORT_PROPERTY);
    WatchNode.reset();
  }

  /** Idles the main looper until {@code poll} gives something. */
  private static <T> T idleFor(Callable<T> poll) throws Exception {
    // A one-element array carries the poll result out of the lambda, since captured locals must be
    // effectively final.
    Object[] got = new Object[1];
    idleUntil(() -> {
      try {
        // Stores and tests in one step, so the value returned is the one that ended the wait; a
        // poll exception fails the test as an AssertionError.
        return (got[0] = poll.call()) != null;
      } catch (Exception e) {
        throw new AssertionError(e);
      }
    });
    @SuppressWarnings("unchecked")
    T result = (T) got[0];
    return result;
  }

  private Bundle awaitRpc() throws Exception {
    // Polls the phone with a short awaitRpc(10) between main-looper idles, so the watch's posted
    // work keeps running.
    return idleFor(() -> mPhone.awaitRpc(10));
  }

  /**
   * Builds a clockwork_proxy RPC for a TCP stream; seqnum is always 0 here, and data may be null,
   * as for a close.
   */
  private void phoneSends(int type, int streamId, byte[] data) throws Exception {
    Bundle bundle = new Bundle();
    bundle.putString("rpc_feature", "clockwork_proxy");
    bundle.putInt("type", type);
    bundle.putInt("streamid", streamId);
    bundle.putLong("seqnum", 0);
    bundle.putByteArray("data", data);
    mPhone.sendRpc(mPackage, bundle);
  }

  @Test
  public void udpPacketsTravelBothWays() throws Exception {
    assertTrue(mNative.isSetUp());
    mNative.deliverUdp(APP_ADDR, 40000, REMOTE_ADDR, 53, new byte[] {1, 2, 3});
    Bundle out = awaitRpc();
    assertEquals(6, out.getInt("type"));
    assertArrayEquals(APP_ADDR, out.getByteArray("srcaddr"));
    assertEquals(40000, out.getInt("srcport"));
    assertArrayEquals(REMOTE_ADDR, out.getByteArray("dstaddr"));
    assertEquals(53, out.getInt("dstport"));
    assertArrayEquals(new byte[] {1, 2, 3}, out.getByteArray("data"));

    // The reply swaps the endpoints, with the remote address as the source.
    Bundle back = new Bundle();
    back.putString("rpc_feature", "clockwork_proxy");
    back.putInt("type", 6);
    back.putByteArray("srcaddr", REMOTE_ADDR);
    back.putInt("srcport", 53);
    back.putByteArray("dstaddr", APP_ADDR);
    back.putInt("dstport", 40000);
    back.putByteArray("data", new byte[] {4, 5});
    mPhone.sendRpc(mPackage, back);
    // Polls the native side with a zero wait until the proxy has handed over the packet.
    UdpPacket sent = idleFor(() -> mNative.awaitSentUdp(0));
    assertArrayEquals(REMOTE_ADDR, sent.getSrcAddress());
    assertEquals(53, sent.getSrcPort());
    assertArrayEquals(APP_ADDR, sent.getDstAddress());
    assertEquals(40000, sent.getDstPort());
    assertArrayEquals(new byte[] {4, 5}, sent.getPayload());
  }

  @Test
  public void tcpStreamOpensCarriesBytesAndClosesFromEitherSide() throws Exception {
    // The socket is the app's end of a connection whose original destination is port 443 on the
    // remote address; the proxy announces it with a type 3 RPC whose streamid later messages
    // reuse.
    Socket app = mNative.redirectTcp(
        new InetSocketAddress(InetAddress.getByAddress(REMOTE_ADDR), 443));
    Bundle open = awaitRpc();
    assertEquals(3, open.getInt("type"));
    int streamId = open.getInt("streamid");
    assertArrayEquals(REMOTE_ADDR, open.getByteArray("dstaddr"));
    assertEquals(443, open.getInt("dstport"));

    // Bytes from the app go to the phone as type 5 on the same stream.
    app.getOutputStream().write(new byte[] {10, 11});
    Bundle data = awaitRpc();
    assertEquals(5, data.getInt("type"));
    assertEquals(streamId, data.getInt("streamid"));
    assertArrayEquals(new byte[] {10, 11}, data.getByteArray("data"));

    // Type 5 bytes from the phone reach the app socket; readNBytes returns only once all 3 have
    // arrived or the stream has ended.
    phoneSends(5, streamId, new byte[] {20, 21, 22});
    InputStream in = app.getInputStream();
    byte[] reply = new byte[3];
    assertEquals(3, (int) blocking(() -> in.readNBytes(reply, 0, 3)));
    assertArrayEquals(new byte[] {20, 21, 22}, reply);

    // The watch app closes: the phone hears type 4.
    app.close();
    Bundle close = awaitRpc();
    assertEquals(4, close.getInt("type"));
    assertEquals(streamId, close.getInt("streamid"));

    // The phone closes a second stream: the watch app reads the end.
    Socket second = mNative.redirectTcp(
        new InetSocketAddress(InetAddress.getByAddress(REMOTE_ADDR), 80));
    int secondId = awaitRpc().getInt("streamid");
    // A type 4 from the phone with no data closes the watch's side, so the app reads end of stream
    // (-1).
    phoneSends(4, secondId, null);
    assertEquals(-1, (int) blocking(() -> second.getInputStream().read()));
    second.close();
  }

  @Test
  public void connectionWithoutAnOriginalDestinationIsClosed() throws Exception {
    // Not redirected, so reading its original destination fails.
    Socket app = new Socket(InetAddress.getLoopbackAddress(), 8181);
    // Bounds the read so a socket the proxy never closes fails the test instead of hanging.
    app.setSoTimeout((int) TIMEOUT);
    // -1 means the proxy closed the connection after the shadow's lookup threw.
    assertEquals(-1, (int) blocking(() -> app.getInputStream().read()));
    app.close();
  }
}
