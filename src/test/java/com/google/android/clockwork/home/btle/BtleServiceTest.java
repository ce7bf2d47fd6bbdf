/*
 * Drives BtleService end to end against a bonded Bluetooth device faked with Robolectric shadows.
 * bondAndObserve registers the device and a GATT connection interceptor that offers the test's
 * services, wraps the watch's callback in StackThreadCallback and answers the connect.
 * runStartedBtleService then runs the start the observer made and waits for the subscriptions.
 * Tests push device notifications through mCallback, read what the watch wrote from mWrites, and
 * wait for results with await or VoiceRig.idleUntil. The stack thread writes the shared fields and
 * the test thread reads them, which is why they are volatile or synchronized.
 */
package com.google.android.clockwork.home.btle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.clockwork.home.BluetoothModeObserver;
import com.google.android.clockwork.home.R;
import com.google.android.clockwork.home.cuecard.CueCardFragment;
import com.google.android.clockwork.home.speech.VoiceRig;
import com.google.wireless.clockwork.ClockworkResponse;
import com.google.wireless.clockwork.Search;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/** A bonded GSA- device over Robolectric's Bluetooth and GATT shadows. */
@RunWith(RobolectricTestRunner.class)
public class BtleServiceTest {
  /**
   * Limit in milliseconds for await, which polls every 10 ms.
   */
  private static final long TIMEOUT = 5000;
  /**
   * Descriptor UUID added to every notifying characteristic; the watch's subscription writes land
   * on it and are counted in mDescriptorWrites.
   */
  private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

  private Application mApp;
  /**
   * The GATT the interceptor saw last; a second connect replaces it, so tests always act on the
   * latest link.
   */
  private BluetoothGatt mGatt;
  /**
   * The wrapping callback; tests call its onCharacteristicChanged to play a notification from the
   * device.
   */
  private BluetoothGattCallback mCallback;
  /**
   * Only the single stack thread increments it, so the non-atomic ++ loses no counts; volatile
   * lets await on the test thread see each new value.
   */
  private volatile int mDescriptorWrites;
  /** What the watch wrote to the device's characteristics (UUID's last 4 digits), in order. */
  private final List<String> mWrites = Collections.synchronizedList(new ArrayList<>());
  /**
   * Set only by the voice test; tearDown releases it when it is present.
   */
  private VoiceRig mRig;
  /** Devices bonded before the one that bondAndObserve adds. */
  private final Set<BluetoothDevice> mBonded = new LinkedHashSet<>();
  /** The status of the next connection's state change. */
  private volatile int mConnectStatus = BluetoothGatt.GATT_SUCCESS;

  @After
  public void tearDown() throws Exception {
    if (mRig != null) {
      mRig.tearDown();
    }
  }

  /**
   * The Bluetooth stack answers an operation on its own thread after the call; the shadows answer
   * inside the call, so this hands those answers to one other thread. Notifications, which the
   * test sends, go straight through.
   */
  private class StackThreadCallback extends BluetoothGattCallback {
    private final BluetoothGattCallback mTarget;
    /**
     * One thread keeps the answers in the order of the calls, and as a daemon it does not keep the
     * JVM running.
     */
    private final ExecutorService mThread = Executors.newSingleThreadExecutor(r -> {
      Thread thread = new Thread(r, "BluetoothStack");
      thread.setDaemon(true);
      return thread;
    });

    StackThreadCallback(BluetoothGattCallback target) {
      mTarget = target;
    }

    @Override public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
      mThread.execute(() -> mTarget.onConnectionStateChange(g, status, state));
    }
    @Override public void onServicesDiscovered(BluetoothGatt g, int status) {
      mThread.execute(() -> mTarget.onServicesDiscovered(g, status));
    }
    @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int s) {
      mThread.execute(() -> {
        mTarget.onDescriptorWrite(g, d, s);
        // Counted after the target has handled the write, so await(mDescriptorWrites == 2) returns
        // only once both subscriptions have been processed.
        mDescriptorWrites++;
      });
    }
    @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c,
        int s) {
      // Recorded on the caller's thread before the answer is queued, so mWrites keeps the order of
      // the writes; substring(32) of the 36-character UUID string leaves its last four hex digits,
      // giving entries such as "1004[1]".
      mWrites.add(c.getUuid().toString().substring(32) + Arrays.toString(c.getValue()));
      mThread.execute(() -> mTarget.onCharacteristicWrite(g, c, s));
    }
    @Override public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c,
        int s) {
      mThread.execute(() -> mTarget.onCharacteristicRead(g, c, s));
    }
    @Override public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
      // Not queued: the watch's callback runs inside the test's own call.
      mTarget.onCharacteristicChanged(g, c);
    }
  }

  /**
   * Creates a readable and writable characteristic on service; with PROPERTY_NOTIFY it also gets
   * the CCC descriptor, which is what the watch subscribes through.
   */
  private static BluetoothGattCharacteristic characteristic(BluetoothGattService service,
      UUID uuid, int properties) {
    BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
        BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
    if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
      characteristic.addDescriptor(
          new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
    }
    service.addCharacteristic(characteristic);
    return characteristic;
  }

  /**
   * Checks before each sleep, so a condition that already holds returns at once; otherwise the
   * test fails with "timed out" once TIMEOUT has passed.
   */
  private static void await(BooleanSupplier condition) throws InterruptedException {
    long deadline = System.currentTimeMillis() + TIMEOUT;
    while (!condition.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < deadline);
      Thread.sleep(10);
    }
  }

  /** Bonds a device named {@code name} offering {@code services}, and runs the observer. */
  private void bondAndObserve(String name, BluetoothGattService... services) {
    mApp = RuntimeEnvironment.getApplication();
    BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
    shadowOf(device).setName(name);
    // Runs when the watch connects over GATT: it makes the services discoverable, allows
    // notifications on all their characteristics, swaps in StackThreadCallback, then answers the
    // connect itself from mConnectStatus, where GATT_SUCCESS reports STATE_CONNECTED and anything
    // else STATE_DISCONNECTED.
    shadowOf(device).setGattConnectionInterceptor(gatt -> {
      ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
      for (BluetoothGattService service : services) {
        shadowGatt.addDiscoverableService(service);
        for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
          shadowGatt.allowCharacteristicNotification(c);
        }
      }
      mGatt = gatt;
      mCallback = new StackThreadCallback(shadowGatt.getGattCallback());
      // Swapped in before the state change below, so that answer and every later one go through
      // the stack thread.
      shadowGatt.setGattCallback(mCallback);
      mCallback.onConnectionStateChange(gatt, mConnectStatus,
          mConnectStatus == BluetoothGatt.GATT_SUCCESS
              ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED);
    });
    BluetoothManager manager = (BluetoothManager) mApp.getSystemService(Context.BLUETOOTH_SERVICE);
    // The device joins the ones added earlier, so the adapter reports all of them in insertion
    // order.
    mBonded.add(device);
    shadowOf(manager.getAdapter()).setBondedDevices(mBonded);
    // Built only for its side effect; the tests then check which service it started and whether
    // isPairedToGsa holds.
    new BluetoothModeObserver(mApp);
  }

  /** Does the host's part for the start the observer made. */
  private BtleService runStartedBtleService() throws InterruptedException {
    Intent started = new Intent(mApp, BtleService.class);
    // filterEquals ignores extras, so any start of BtleService by the observer matches.
    assertTrue(shadowOf(mApp).getAllStartedServices().stream().anyMatch(started::filterEquals));
    // Flags 0, start id 1.
    BtleService service =
        Robolectric.buildService(BtleService.class, started).create().startCommand(0, 1).get();
    // Both handlers subscribe to two characteristics each.
    await(() -> mDescriptorWrites == 2);
    return service;
  }

  @Test
  public void ancsNotificationIsPostedLocally() throws Exception {
    BluetoothGattService ancs =
        new BluetoothGattService(BtleService.ANCS, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    // Both notifying characteristics get a CCC descriptor and the write-only control point does
    // not, which makes the two descriptor writes runStartedBtleService waits for.
    BluetoothGattCharacteristic source = characteristic(ancs, AncsHandler.NOTIFICATION_SOURCE,
        BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    BluetoothGattCharacteristic data = characteristic(ancs, AncsHandler.DATA_SOURCE,
        BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    characteristic(ancs, AncsHandler.CONTROL_POINT_DATA_SOURCE,
        BluetoothGattCharacteristic.PROPERTY_WRITE);
    bondAndObserve("GSA-phone", ancs);
    assertTrue(BluetoothModeObserver.isPairedToGsa());
    runStartedBtleService();

    // Notification source: event 0 (added), flags, category, count, then UID 7 little-endian.
    source.setValue(new byte[] {0, 0, 1, 1, 7, 0, 0, 0});
    mCallback.onCharacteristicChanged(mGatt, source);
    // The watch asks for attribute 3 (message) of UID 7, up to 1000 bytes.
    await(() -> mWrites.contains("d9d9[0, 7, 0, 0, 0, 3, -24, 3]"));

    byte[] text = "Lunch at noon".getBytes(StandardCharsets.UTF_8);
    // The first six bytes match the request (0, UID 7, attribute 3), then the text's length
    // follows as two little-endian bytes (13, 0); copyOf pads the array to 8 + 13 = 21 bytes for
    // the text copied in next.
    byte[] value = Arrays.copyOf(new byte[] {0, 7, 0, 0, 0, 3, (byte) text.length, 0},
        8 + text.length);
    System.arraycopy(text, 0, value, 8, text.length);
    data.setValue(value);
    mCallback.onCharacteristicChanged(mGatt, data);
    NotificationManager notificationManager =
        (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
    // Notification id 1 is where the message is expected; the longer message later in the test is
    // read from the same id.
    await(() -> shadowOf(notificationManager).getNotification(1) != null);
    Notification posted = shadowOf(notificationManager).getNotification(1);
    assertEquals("Lunch at noon", posted.extras.getCharSequence(Notification.EXTRA_TITLE));
    assertEquals("Lunch at noon", posted.extras.getCharSequence(Notification.EXTRA_TEXT));

    // Two new UIDs while a Bluetooth operation runs: the watch asks for each of them.
    GlobalBluetoothLock.acquireOperationLock();
    try {
      source.setValue(new byte[] {0, 0, 1, 2, 8, 0, 0, 0});
      mCallback.onCharacteristicChanged(mGatt, source);
      source.setValue(new byte[] {0, 0, 1, 3, 9, 0, 0, 0});
      mCallback.onCharacteristicChanged(mGatt, source);
    } finally {
      // Released in finally, so a failing call cannot leave the lock held for the rest of the
      // test.
      GlobalBluetoothLock.releaseOperationLock();
    }
    // Three writes in all: the one for UID 7 above, plus one each for UIDs 8 and 9.
    await(() -> mWrites.size() == 3);
    assertTrue(mWrites.toString(), mWrites.contains("d9d9[0, 8, 0, 0, 0, 3, -24, 3]"));
    assertTrue(mWrites.toString(), mWrites.contains("d9d9[0, 9, 0, 0, 0, 3, -24, 3]"));

    // A reply longer than one packet comes in packets of at most 20 bytes.
    text = "Lunch at noon in the park".getBytes(StandardCharsets.UTF_8);
    value = Arrays.copyOf(new byte[] {0, 8, 0, 0, 0, 3, (byte) text.length, 0}, 8 + text.length);
    System.arraycopy(text, 0, value, 8, text.length);
    // 25 text bytes make a 33-byte value, which goes out as packets of 20 and 13 bytes.
    for (int i = 0; i < value.length; i += 20) {
      data.setValue(Arrays.copyOfRange(value, i, Math.min(value.length, i + 20)));
      mCallback.onCharacteristicChanged(mGatt, data);
    }
    // Read without await, right after the last packet's onCharacteristicChanged returns, because
    // notifications are not queued on the stack thread.
    posted = shadowOf(notificationManager).getNotification(1);
    assertEquals("Lunch at noon in the park",
        posted.extras.getCharSequence(Notification.EXTRA_TITLE));
  }

  @Test
  public void failedConnectIsRetriedOnTheNextStartAndTheLinkEndsWithTheService()
      throws Exception {
    BluetoothGattService ancs =
        new BluetoothGattService(BtleService.ANCS, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    characteristic(ancs, AncsHandler.NOTIFICATION_SOURCE,
        BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    characteristic(ancs, AncsHandler.DATA_SOURCE, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    // A bonded device whose name is not known yet.
    mBonded.add(ShadowBluetoothDevice.newInstance("00:11:22:33:44:66"));
    // The first connect then reports GATT_FAILURE with STATE_DISCONNECTED.
    mConnectStatus = BluetoothGatt.GATT_FAILURE;
    bondAndObserve("GSA-phone", ancs);
    Intent started = new Intent(mApp, BtleService.class);
    assertTrue(shadowOf(mApp).getAllStartedServices().stream().anyMatch(started::filterEquals));
    ServiceController<BtleService> service =
        Robolectric.buildService(BtleService.class, started).create().startCommand(0, 1);
    // Waits until no thread named ConnectionThread is left, so the failed attempt is over before
    // the second start.
    await(() -> Thread.getAllStackTraces().keySet().stream()
        .noneMatch(thread -> thread.getName().equals("ConnectionThread")));

    mConnectStatus = BluetoothGatt.GATT_SUCCESS;
    // A second start (id 2) must connect again, this time successfully; a count of exactly 2 also
    // shows that the failed attempt made no descriptor writes.
    service.startCommand(0, 2);
    await(() -> mDescriptorWrites == 2);

    service.destroy();
    // mGatt holds the GATT of the working connection, so this checks that destroying the service
    // closed that link.
    await(() -> shadowOf(mGatt).isClosed());
  }

  @Test
  public void voiceSearchStreamsAudioToTheDeviceAndShowsItsAnswer() throws Exception {
    mRig = new VoiceRig();
    BluetoothGattService voice = new BluetoothGattService(BtleService.VOICE_SEARCH_SERVICE,
        BluetoothGattService.SERVICE_TYPE_PRIMARY);
    characteristic(voice, uuid(0x1004), BluetoothGattCharacteristic.PROPERTY_WRITE);
    characteristic(voice, uuid(0x1000), BluetoothGattCharacteristic.PROPERTY_WRITE);
    // Only 0x1005 and 0x1007 notify, so they carry the two descriptor writes that
    // runStartedBtleService waits for.
    BluetoothGattCharacteristic textReady =
        characteristic(voice, uuid(0x1005), BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    BluetoothGattCharacteristic text =
        characteristic(voice, uuid(0x1006), BluetoothGattCharacteristic.PROPERTY_READ);
    BluetoothGattCharacteristic response =
        characteristic(voice, uuid(0x1007), BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    bondAndObserve("GSA-phone", voice);
    BtleService btle = runStartedBtleService();
    // The platform's part of GoogleRecognitionService binding BtleService.
    shadowOf(mApp).setComponentNameAndServiceForBindService(
        new ComponentName(mApp, BtleService.class), btle.onBind(null));
    // bindService then calls onServiceConnected directly with that binder.
    shadowOf(mApp).setBindServiceCallsOnServiceConnectedDirectly(true);

    Activity host = Robolectric.buildActivity(CueCardHost.class).setup().get();
    CueCardFragment card = new CueCardFragment();
    Bundle args = new Bundle();
    args.putBoolean("is_online", true);
    card.setArguments(args);
    host.getFragmentManager().beginTransaction().add(R.id.fragment_container_cuecard, card)
        .commit();
    mRig.startRecognitionService(card);
    // Start, audio in chunks of at most 20 bytes, stop.
    VoiceRig.idleUntil(() -> mWrites.contains("1004[2]"));
    List<String> writes = new ArrayList<>(mWrites);
    assertEquals("1004[1]", writes.get(0));
    assertTrue(writes.get(1).startsWith("1000["));
    // Everything between the start at index 0 and the last entry must be audio; Arrays.toString
    // separates bytes with commas, so at most 20 parts means at most 20 bytes.
    for (String write : writes.subList(1, writes.size() - 1)) {
      assertTrue(write.startsWith("1000[") && write.split(",").length <= 20);
    }

    // The text value is set before textReady notifies, so it is already in place for anything that
    // reads it afterward.
    text.setValue("weather");
    textReady.setValue("r1");
    mCallback.onCharacteristicChanged(mGatt, textReady);
    VoiceRig.idleUntil(() -> text(host).equals("weather"));

    byte[] answer = new Search.ClockworkSearchResponse()
        .setFallbackRendering(new ClockworkResponse.FallbackRendering()
            .addValue("Sunny").addValue("21 degrees"))
        .toByteArray();
    // The serialized answer goes out in 20-byte packets, then "EOM" as a value of its own; the
    // card is expected to show the fallback values joined by a newline.
    for (int i = 0; i < answer.length; i += 20) {
      response.setValue(Arrays.copyOfRange(answer, i, Math.min(answer.length, i + 20)));
      mCallback.onCharacteristicChanged(mGatt, response);
    }
    response.setValue("EOM");
    mCallback.onCharacteristicChanged(mGatt, response);
    VoiceRig.idleUntil(() -> text(host).equals("Sunny\n21 degrees"));
  }

  /** Holds the cue card as the home screen does. */
  public static class CueCardHost extends Activity implements CueCardFragment.CueCardListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      FrameLayout container = new FrameLayout(this);
      container.setId(R.id.fragment_container_cuecard);
      setContentView(container);
    }

    /**
     * Does nothing, so the card stays on screen for the test's last check.
     */
    @Override
    public void onCueCardFragmentDone() {
    }
  }

  /**
   * Fills the last four hex digits, so 0x1004 gives 00000000-0000-0000-0000-000000001004.
   */
  private static UUID uuid(int shortId) {
    return UUID.fromString(String.format("00000000-0000-0000-0000-00000000%04x", shortId));
  }

  private static String text(Activity activity) {
    return ((TextView) activity.findViewById(R.id.streaming_transcription)).getText().toString();
  }

  @Test
  public void gsaWithoutDashKeepsTheRfcommLink() {
    // The name has no dash after GSA, so isPairedToGsa is false and the observer starts
    // BluetoothConnectionService instead of BtleService.
    bondAndObserve("GSA1");
    assertEquals(false, BluetoothModeObserver.isPairedToGsa());
    assertEquals("com.google.android.clockwork.home.BluetoothConnectionService",
        shadowOf(mApp).getNextStartedService().getComponent().getClassName());
  }
}
