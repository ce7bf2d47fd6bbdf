/*
 * Keeps a GATT link to a bonded peer and routes its traffic to per-service handlers. start marks
 * the service started and issues a start command. Unless a device was already found,
 * onStartCommand fetches the adapter and runs connectToBondedDevice on a separate thread, which
 * passes the first bonded device named with a "GSA-" prefix to connect. connect stores the helper
 * in mHelper and creates the handlers, which then call subscribeToCharacteristic,
 * writeCharacteristic and readCharacteristic, so those methods need mHelper set first. GATT
 * callbacks arrive through onNotification and onReadCharacteristic and are dispatched by
 * characteristic UUID, and onDestroy clears the flags and disconnects.
 */
package com.google.android.clockwork.home.btle;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Background service that manages maintaining the connection with the bonded device.
 */
public class BtleService extends Service implements BluetoothNotifiable {

  private final IBinder mBinder = new LocalBinder();

  public static final UUID VOICE_SEARCH_SERVICE = UUID.fromString(
      "00000000-0000-0000-0000-000000009999");

  public static final UUID ANCS = UUID.fromString("7905f431-b5ce-4e99-a40f-4b1e122d00d0");

  private BluetoothAdapter mAdapter;
  private BluetoothGattHelper mHelper;
  private AncsHandler mAncsHandler;
  private VoiceSearchHandler mVoiceSearchHandler;

  /**
   * Written by the connection thread and read by onStartCommand on another thread, hence volatile;
   * while it is true, further start commands do not begin another search.
   */
  private volatile boolean mDeviceFound = false;

  private static volatile boolean isStarted = false;

  /**
   * Class used for the client Binder.
   */
  public class LocalBinder extends Binder {
    /**
     * Lets a client bound in the same process reach the service object and call its public methods
     * directly.
     */
    public BtleService getService() {
      return BtleService.this;
    }
  }

  public BtleService() {}

  public static void start(Context context) {
    isStarted = true;
    context.startService(new Intent(context, BtleService.class));
  }

  @Override
  public IBinder onBind(Intent intent) {
    return mBinder;
  }

  // Debug logging is disabled.
  private void debugLog(String message) {}

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    debugLog("BtleService.onStartCommand()");

    if (!mDeviceFound) {
      BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
      mAdapter = manager.getAdapter();

      ConnectionThread t = new ConnectionThread();
      t.start();
    } else {
      debugLog("device already found");
    }
    // Not sticky, so if the system kills the process the service stays stopped until start is
    // called again.
    return START_NOT_STICKY;
  }

  private class ConnectionThread extends Thread {
    public ConnectionThread() {
      super("ConnectionThread");
    }

    @Override
    public void run() {
      connectToBondedDevice();
    }
  }

  private void connectToBondedDevice() {
    // Bonded devices are checked in the set's iteration order, and the break below means only the
    // first matching name is connected. If none match, mDeviceFound stays false and a later start
    // command searches again.
    Set<BluetoothDevice> bondedDevices = mAdapter.getBondedDevices();
    for (BluetoothDevice device : bondedDevices) {
      // The name is null while it is not known yet.
      String deviceName = device.getName();
      if (deviceName != null && deviceName.startsWith("GSA-")) {
        mDeviceFound = true;
        debugLog("Found device: " + device.getName());

        connect(device);
        break;
      }
    }
  }

  @Override
  public void onDestroy() {
    isStarted = false;
    mDeviceFound = false;
    debugLog("BtleService.onDestroy()");

    // Releases the link that connect made. Disconnecting waits on Bluetooth calls too, so it runs
    // off the main thread.
    final BluetoothGattHelper helper = mHelper;
    if (helper != null) {
      new Thread("DisconnectThread") {
        @Override
        public void run() {
          try {
            helper.disconnect();
          } catch (BluetoothException e) {
            Log.w("BtleService", "Cannot disconnect from the device", e);
          }
        }
      }.start();
    }
  }

  /**
   * Steps run in order: connect, wait, read the service list, then build a handler for each
   * recognized service. Each handler is created only if its service UUID is listed, so the handler
   * fields can stay null. mHelper is set only once connected. If connecting or discovery fails,
   * mDeviceFound is cleared, so the next start command searches again.
   */
  public void connect(BluetoothDevice device) {
    try {
      BluetoothGattHelper helper = new BluetoothGattHelper(this);
      helper.connect(device);
      mHelper = helper;
      // When reached through ConnectionThread, this pause blocks only that thread, not the main
      // thread.
      sleep(750);

      Log.isLoggable("BtleService", Log.DEBUG);

      List<BluetoothGattService> services = mHelper.getServices();
      for (BluetoothGattService service : services) {
        if (service.getUuid().equals(ANCS)) {
          mAncsHandler = new AncsHandler(this, service, getApplicationContext());
        } else if (service.getUuid().equals(VOICE_SEARCH_SERVICE)) {
          mVoiceSearchHandler  = new VoiceSearchHandler(this, service, getApplicationContext());
        }
      }
    } catch (BluetoothException e) {
      Log.w("BtleService", "Cannot connect to the device", e);
      mDeviceFound = false;
    }
  }

  /**
   * Enables local delivery of the characteristic's notifications, then writes
   * ENABLE_NOTIFICATION_VALUE to the descriptor with the fixed UUID below so the peer sends them,
   * registering this service for the write result. A Bluetooth failure is rethrown unchecked. For
   * VoiceSearchHandler it then leaves that handler's constructor and also leaves connect, which
   * catches only BluetoothException.
   */
  void subscribeToCharacteristic(BluetoothGattCharacteristic characteristic) {
    try {
      mHelper.setCharacteristicNotification(characteristic, true);
      BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
          UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
      descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
      mHelper.writeDescriptor(descriptor, this);
    } catch (BluetoothException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * An interrupt ends the wait early and is printed, and the caller then carries on as if the full
   * time had passed.
   */
  private void sleep(int millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onNotification(BluetoothGattCharacteristic characteristic, BluetoothGatt gatt) {
    // The handler fields are set in connect only when their service UUID was listed. The ANCS
    // check runs first, so it takes precedence over the voice search check.
    if (AncsHandler.isANCSCharacteristic(characteristic)) {
      mAncsHandler.handleNotification(characteristic);
    } else if (VoiceSearchHandler.isVoiceSearchCharacteristic(characteristic)) {
      mVoiceSearchHandler.handleNotification(characteristic);
    } else {
      Log.w("BtleService", "Got notification for unrecognized characteristic: "
          + characteristic.getUuid());
    }
  }

  @Override
  public void onReadCharacteristic(BluetoothGattCharacteristic characteristic, BluetoothGatt gatt) {
    // Only voice search reads are routed here. VoiceSearchHandler issues them through
    // readCharacteristic after a new recognition-text notification.
    if (VoiceSearchHandler.isVoiceSearchCharacteristic(characteristic)) {
      mVoiceSearchHandler.handleReadResponse(characteristic);
    } else {
      Log.w("BtleService", "Got read callback for unrecognized characteristic: "
          + characteristic.getUuid());
    }
  }

  /**
   * Called by VoiceSearchHandler for audio chunks and command bytes. Failures are rethrown
   * unchecked, so callers declare no Bluetooth exception.
   */
  public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
    try {
      mHelper.writeCharacteristic(characteristic);
    } catch (BluetoothException e) {
      Log.w("BtleService", "Got BTException when writing to characteristic");
      throw new RuntimeException(e);
    }
  }

  public void readCharacteristic(BluetoothGattCharacteristic readCharacteristic) {
    try {
      mHelper.readCharacteristic(readCharacteristic);
    } catch (BluetoothException e) {
      Log.w("BtleService", "Got BTException when reading characteristic");
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns null until connect has found the voice search service among the listed services.
   */
  public VoiceSearchHandler getVoiceSearchHandler() {
    return mVoiceSearchHandler;
  }
}
