/*
 * Turns the asynchronous Android GATT API into blocking calls for a single connected device. Each
 * public operation holds this object's monitor, then the process-wide GlobalBluetoothLock, then
 * mOperationLock. Most operations start a platform request and park in waitForCompletion on
 * mOperationLock. The inner callback class takes the same lock, checks the device, status,
 * operation and object UUID, records any error or result, and wakes the waiter. The fields
 * mOperation, mObjectUuid, mException and mOperationResult carry the outcome back to the caller.
 * connect must succeed before the other operations, and disconnect resets the helper so connect
 * can be called again.
 */
package com.google.android.clockwork.home.btle;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.common.base.Preconditions;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Helper class to work with the GATT hardware.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BluetoothGattHelper {

  /**
   * Both waits are 20 seconds, which is 20000 ms. Connect uses its own constant and passes it
   * explicitly to waitForCompletion.
   */
  private static final long DEFAULT_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(20);
  private static final long CONNECT_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(20);
  private static final String TAG = BluetoothGattHelper.class.getSimpleName();
  private final Context mContext;
  private final BluetoothManager mBluetoothManager;
  /**
   * Handler of the Bluetooth state machine, ie, the known operations.
   */
  private final BluetoothGattCallback mBluetoothGattCallback = new LocalBluetoothGattCallbacks();
  /**
   * Handler to notifying user of notifications from characteristics.
   */
  private BluetoothNotifiable mBluetoothNotifiable;
  /**
   * Lock used to ensure that only one operation is executed at a time for the local device.
   */
  private Object mOperationLock = new Object();
  /**
   * Bluetooth GATT connection, available only when connected.
   */
  private BluetoothGatt mBluetoothGatt = null;
  /**
   * Flag used to indicate if services have already been discovered.
   */
  private boolean mServicesDiscovered = false;
  /**
   * The operation currently being performed.
   */
  private Operation mOperation = Operation.NO_OPERATION;
  /**
   * If the current operation touches an object, then this represents the related object.
   */
  private UUID mObjectUuid = null;
  /**
   * Exception previously encountered, and not yet reported to the caller.
   */
  private BluetoothException mException = null;
  /**
   * Decoded results from the operation performed.
   */
  private Object mOperationResult = null;

  /**
   * Fails at construction when the system has no Bluetooth service, so disconnect can later use
   * mBluetoothManager without a null check.
   */
  public BluetoothGattHelper(final Context context) throws BluetoothException {
    mContext = Preconditions.checkNotNull(context);
    BluetoothManager bluetoothManager =
        (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    if (bluetoothManager == null) {
      throw new BluetoothException("Bluetooth is not supported on this device.");
    }
    mBluetoothManager = bluetoothManager;
  }

  /**
   * Opens a GATT connection and blocks until the callback reports STATE_CONNECTED, reports an
   * error, or the 20 s wait runs out. Calling it while already connected fails the Guava state
   * check with IllegalStateException.
   */
  public synchronized void connect(final BluetoothDevice device) throws BluetoothException {
    Preconditions.checkNotNull(device);
    GlobalBluetoothLock.acquireOperationLock();
    try {
      synchronized (mOperationLock) {
        Preconditions.checkState(mBluetoothGatt == null,
            String.format("Device %s already connected.", device.getAddress()));
        try {
          // The false flag asks the platform for a direct connection instead of waiting for the
          // device to become available. All events for this connection arrive on
          // mBluetoothGattCallback.
          BluetoothGatt bluetoothGatt = device.connectGatt(mContext, false, mBluetoothGattCallback);
          if (bluetoothGatt == null) {
            throw new BluetoothException(
                String.format("Cannot connect to device %s.", device.getAddress()));
          }
          // Stored before waiting because checkDevice rejects any callback while mBluetoothGatt is
          // null. Without this, the connection event would be reported as received when not
          // connected.
          mBluetoothGatt = bluetoothGatt;

          waitForCompletion(bluetoothGatt, Operation.CONNECT, null, CONNECT_TIMEOUT_MILLIS);
        } catch (BluetoothException e) {
          try {
            // Tears down the half-open connection so a later connect() passes the not-connected
            // check; there is none if the platform returned no connection. A failed teardown is
            // only logged, and the original error is rethrown.
            if (mBluetoothGatt != null) {
              disconnect();
            }
          } catch (BluetoothException e2) {
            Log.e(TAG, String.format("Disconnection failed for device %s.", device.getAddress()),
                e2);
          }
          throw e;
        }
      }
    } finally {
      GlobalBluetoothLock.releaseOperationLock();
    }
  }

  /**
   * Once the connected check passes, mBluetoothGatt and mServicesDiscovered are cleared in the
   * finally block. This happens even when the wait times out or close throws, so connect can be
   * called again afterwards.
   */
  public synchronized void disconnect() throws BluetoothException {
    GlobalBluetoothLock.acquireOperationLock();
    try {
      synchronized (mOperationLock) {
        final BluetoothGatt bluetoothGatt = mBluetoothGatt;
        Preconditions.checkState(bluetoothGatt != null, "BluetoothGattHelper not connected.");
        try {
          // The state is read before the disconnect request. This lets the early return below skip
          // waiting when the manager already reports the device as disconnected.
          int connectionState =
              mBluetoothManager.getConnectionState(bluetoothGatt.getDevice(), BluetoothProfile.GATT);

          bluetoothGatt.disconnect();
          if (connectionState == BluetoothProfile.STATE_DISCONNECTED) {
            // Returning here still runs the finally block, so the connection is closed and the
            // fields are cleared.
            return;
          }

          waitForCompletion(bluetoothGatt, Operation.DISCONNECT);
        } finally {
          try {
            bluetoothGatt.close();
          } finally {
            mBluetoothGatt = null;
            mServicesDiscovered = false;
          }
        }
      }
    } finally {
      GlobalBluetoothLock.releaseOperationLock();
    }
  }

  /**
   * Validate that the device is connected, and if there was a previous exception, throw it now.
   */
  private BluetoothGatt checkConnectedState() throws BluetoothException {
    // An error that a callback stored while no operation was waiting, such as a lost connection,
    // is thrown here by the next operation. It is then cleared, so it is thrown only once.
    if (mException != null) {
      try {
        throw mException;
      } finally {
        mException = null;
      }
    }
    final BluetoothGatt bluetoothGatt = mBluetoothGatt;
    Preconditions.checkState(bluetoothGatt != null, "BluetoothGattHelper not connected.");
    return bluetoothGatt;
  }

  /**
   * mServicesDiscovered is set only after the discovery callback succeeds. A failed or timed-out
   * discovery is therefore run again by the next getServices call.
   */
  public synchronized void discoverServices() throws BluetoothException {
    GlobalBluetoothLock.acquireOperationLock();
    try {
      synchronized (mOperationLock) {
        BluetoothGatt bluetoothGatt = checkConnectedState();
        if (!bluetoothGatt.discoverServices()) {
          throw new BluetoothException(String.format("Cannot start discovering services on device"
              + " %s.", bluetoothGatt.getDevice().getAddress()));
        }

        waitForCompletion(bluetoothGatt, Operation.DISCOVER_SERVICES);

        mServicesDiscovered = true;
      }
    } finally {
      GlobalBluetoothLock.releaseOperationLock();
    }
  }

  /**
   * Runs discovery first only when no successful discovery has been recorded since connecting. It
   * then returns the platform's service list without waiting for a callback.
   */
  public synchronized List<BluetoothGattService> getServices() throws BluetoothException {
    GlobalBluetoothLock.acquireOperationLock();
    try {
      synchronized (mOperationLock) {
        BluetoothGatt bluetoothGatt = checkConnectedState();
        if (!mServicesDiscovered) {
          discoverServices();
        }
        return bluetoothGatt.getServices();
      }
    } finally {
      GlobalBluetoothLock.releaseOperationLock();
    }
  }

  /**
   * Returns the same characteristic object it was given, after the read callback has completed.
   * The UUID is recorded so the callback can log a mismatch.
   */
  public synchronized BluetoothGattCharacteristic readCharacteristic(
      final BluetoothGattCharacteristic characteristic)
      throws BluetoothException {
    GlobalBluetoothLock.acquireOperationLock();
    try {
      synchronized (mOperationLock) {
        BluetoothGatt bluetoothGatt = checkConnectedState();

        if (!bluetoothGatt.readCharacteristic(characteristic)) {
          throw new BluetoothException(String.format("Cannot read characteristic %s on device %s.",
              characteristic, bluetoothGatt.getDevice().getAddress()));
        }

        waitForCompletion(bluetoothGatt, Operation.READ_CHARACTERISTIC, characteristic.getUuid());
      }
    } finally {
      GlobalBluetoothLock.releaseOperationLock();
    }
    return characteristic;
  }

  /**
   * Writes a descriptor and keeps notifiable as the receiver for later characteristic read and
   * change events. Each call replaces any earlier receiver, including with null.
   */
  public synchronized void writeDescriptor(BluetoothGattDescriptor descriptor,
                                           BluetoothNotifiable notifiable)
      throws BluetoothException {
    GlobalBluetoothLock.acquireOperationLock();
    try {
      synchronized (mOperationLock) {
        BluetoothGatt bluetoothGatt = checkConnectedState();

        if (!mBluetoothGatt.writeDescriptor(descriptor)) {
          throw new BluetoothException(String.format("Cannot write descriptor %s on device %s.",
              descriptor, bluetoothGatt.getDevice().getAddress()));
        }
        // Store the object implementing the BluetoothNotifiable.
        mBluetoothNotifiable = notifiable;
        waitForCompletion(bluetoothGatt, Operation.WRITE_DESCRIPTOR, descriptor.getUuid());
      }
    } finally {
      GlobalBluetoothLock.releaseOperationLock();
    }
  }

  /**
   * Blocks until onCharacteristicWrite reports a result or the default 20 s wait runs out.
   */
  public synchronized void writeCharacteristic(final BluetoothGattCharacteristic characteristic)
      throws BluetoothException {
    GlobalBluetoothLock.acquireOperationLock();
    try {
      synchronized (mOperationLock) {
        BluetoothGatt bluetoothGatt = checkConnectedState();

        if (!bluetoothGatt.writeCharacteristic(characteristic)) {
          throw new BluetoothException(String.format("Cannot write characteristic %s on device %s.",
              characteristic, bluetoothGatt.getDevice().getAddress()));
        }

        waitForCompletion(bluetoothGatt, Operation.WRITE_CHARACTERISTIC, characteristic.getUuid());
      }
    } finally {
      GlobalBluetoothLock.releaseOperationLock();
    }
  }

  /**
   * Does not wait for any callback. The boolean returned by the platform call is the only check.
   */
  public synchronized void setCharacteristicNotification(
      final BluetoothGattCharacteristic characteristic,
      final boolean enabled) throws BluetoothException {
    GlobalBluetoothLock.acquireOperationLock();
    try {
      synchronized (mOperationLock) {
        BluetoothGatt bluetoothGatt = checkConnectedState();

        if (!mBluetoothGatt.setCharacteristicNotification(characteristic, enabled)) {
          throw new BluetoothException(String.format("Cannot set characteristic notification %s on "
              + "device %s.", characteristic, bluetoothGatt.getDevice().getAddress()));
        }
      }
    } finally {
      GlobalBluetoothLock.releaseOperationLock();
    }

  }

  /**
   * Waits with the default 20 s timeout and records objectUuid for the callback's UUID check.
   */
  private <T> T waitForCompletion(final BluetoothGatt bluetoothGatt, final Operation operation,
                                  final UUID objectUuid) throws BluetoothException {
    return waitForCompletion(bluetoothGatt, operation, objectUuid, DEFAULT_TIMEOUT_MILLIS);
  }

  /**
   * Waits with the default timeout for operations that are not tied to a characteristic or
   * descriptor.
   */
  private <T> T waitForCompletion(final BluetoothGatt bluetoothGatt, final Operation operation)
      throws BluetoothException {
    return waitForCompletion(bluetoothGatt, operation, null, DEFAULT_TIMEOUT_MILLIS);
  }

  /**
   * Must be called with mOperationLock held, because wait requires owning the monitor. The wait
   * releases the lock so a callback can take it, and reacquires the lock before returning.
   */
  private <T> T waitForCompletion(final BluetoothGatt bluetoothGatt, final Operation operation,
                                  final UUID objectUuid, final long timeout) throws
      BluetoothException {
    try {
      // Set before waiting, so a callback, which can only take the lock once wait releases it,
      // sees which operation and object it is completing.
      mOperation = operation;
      mObjectUuid = objectUuid;
      mException = null;
      mOperationLock.wait(timeout);

      // The callback resets mOperation to NO_OPERATION when it signals. If it is still set after
      // the wait, no signal came in time, for example within 20000 ms for connect, and a
      // BluetoothTimeoutException is thrown.
      if (mOperation != Operation.NO_OPERATION) {
        throw new BluetoothTimeoutException(
            String.format("Operation %s on device %s timed out after %dms.", mOperation,
                bluetoothGatt.getDevice().getAddress(), timeout));
      }

      if (mException != null) {
        throw mException;
      }

      // An unchecked cast to the caller's type. The value is null unless a callback stored a
      // result, as onReadRemoteRssi does with the RSSI.
      return (T) mOperationResult;
    } catch (InterruptedException e) {
      // Restores the interrupt flag before wrapping the interruption in an unchecked exception.
      Thread.currentThread().interrupt();
      throw new RuntimeException(e);
    } finally {
      // Clearing every shared field keeps this operation's result or error from being seen by the
      // next operation.
      mOperation = Operation.NO_OPERATION;
      mObjectUuid = null;
      mException = null;
      mOperationResult = null;
    }
  }

  /**
   * Callers hold mOperationLock, so the woken waiter cannot resume until the lock is released. By
   * then it sees NO_OPERATION. Only one waiting thread is woken.
   */
  private void notifyCompletion() {
    mOperationLock.notify();
    mOperation = Operation.NO_OPERATION;
  }

  /**
   * Stores the error for the waiting operation, or for the next checkConnectedState call if
   * nothing is waiting, and then signals completion.
   */
  private void notifyException(final BluetoothException e) {
    Log.e(TAG, e.getMessage());
    mException = e;
    notifyCompletion();
  }

  /**
   * Returns on GATT_SUCCESS and otherwise throws. The callbacks catch the exception and store it
   * for the waiter.
   */
  private void checkGattStatusCode(final BluetoothGatt bluetoothGatt, final int status)
      throws BluetoothException {
    if (status == BluetoothGatt.GATT_SUCCESS) {
      return;
    }

    // Insufficient encryption and the status values 133 and 129 are reported with short
    // messages, so that the higher level can disconnect and try again.
    if (status == BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION) {
      Log.w(TAG, "Need to pair first");
      throw new BluetoothException("pairing");
    } else if (status == 133) {
      Log.w(TAG, "Weird error 133. Ignore...");
      throw new BluetoothException("133");
    } else if (status == 129) {
      Log.w(TAG, "Weird error 129. Ignore...");
      throw new BluetoothException("129");
    }

    // Any other status is reported with its name or "Unknown error code". For example,
    // GATT_READ_NOT_PERMITTED during a read gives "Operation READ_CHARACTERISTIC on device ...
    // failed: 2 - GATT_READ_NOT_PERMITTED".
    String statusName = getMessageForStatusCode(status);

    throw new BluetoothException(String
        .format("Operation %s on device %s failed: %d - %s", mOperation.name(),
            bluetoothGatt.getDevice().getAddress(), status, statusName));
  }

  /**
   * Returns the status name.
   */
  static String getMessageForStatusCode(final int statusCode) {
    // Codes without a case below keep the default text.
    String s = "Unknown error code";
    switch (statusCode) {
      case BluetoothGatt.GATT_SUCCESS:
        s = "GATT_SUCCESS";
        break;
      case BluetoothGatt.GATT_READ_NOT_PERMITTED:
        s = "GATT_READ_NOT_PERMITTED";
        break;
      case BluetoothGatt.GATT_WRITE_NOT_PERMITTED:
        s = "GATT_WRITE_NOT_PERMITTED";
        break;
      case BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION:
        s = "GATT_INSUFFICIENT_AUTHENTICATION";
        break;
      case BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED:
        s = "GATT_REQUEST_NOT_SUPPORTED";
        break;
      case BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION:
        s = "GATT_INSUFFICIENT_ENCRYPTION";
        break;
      case BluetoothGatt.GATT_INVALID_OFFSET:
        s = "GATT_INVALID_OFFSET";
        break;
      case BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH:
        s = "GATT_INVALID_ATTRIBUTE_LENGTH";
        break;
      case 0x8d:
        s = "Connection already opened. wrong state";
        break;
      case BluetoothGatt.GATT_FAILURE:
        s = "GATT_FAILURE";
        break;
    }
    return s;
  }

  /**
   * Only logs when the event's operation differs from the one being waited for. The caller still
   * signals completion afterwards.
   */
  private void checkOperation(BluetoothGatt bluetoothGatt, Operation operation)
      throws BluetoothException {
    if (mOperation != operation) {
      Log.w(TAG, String
          .format("Received result for an operation %s while expecting %s on device %s.", operation,
              mOperation, bluetoothGatt.getDevice().getAddress()));
    }
  }

  /**
   * Fails when no connection is stored, or when the event's device is not equal to the connected
   * one. Otherwise it returns the stored connection for use in later messages.
   */
  private BluetoothGatt checkDevice(final BluetoothGatt bluetoothGatt) throws BluetoothException {
    BluetoothGatt connectedGatt = mBluetoothGatt;
    if (connectedGatt == null) {
      throw new BluetoothException(
          String.format("Received an event for device %s when not connected.",
              bluetoothGatt.getDevice()));
    }

    if (!bluetoothGatt.getDevice().equals(connectedGatt.getDevice())) {
      throw new BluetoothException(
          String.format("Received event for an unexpected device. Expected: %s. Received: %s",
              connectedGatt.getDevice(), bluetoothGatt.getDevice()));
    }
    return connectedGatt;
  }

  private void checkObjectUuid(final BluetoothGatt bluetoothGatt, final UUID uuid)
      throws BluetoothException {
    // When no UUID was expected, both warnings below are logged, because uuid.equals(null) is
    // false.
    UUID expectedUuid = mObjectUuid;
    if (expectedUuid == null) {
      // A mismatch is only logged, not treated as an error.
      Log.w(TAG, String
          .format("Received event for a characteristic for %s on device %s when not expecting a "
              + "characteristic. Received: %s", mOperation,
              bluetoothGatt.getDevice().getAddress(), uuid));
    }

    if (!uuid.equals(expectedUuid)) {
      // A mismatch is only logged, not treated as an error.
      Log.w(TAG, String
          .format(String
              .format("Received event for an unexpected characteristic for %s on device %s. "
                  + "Expected: %s. Received: %s", mOperation,
                  bluetoothGatt.getDevice().getAddress(), expectedUuid, uuid)));
    }
  }

  /**
   * Values held in mOperation. NO_OPERATION means nothing is waiting, and a callback setting it
   * back is how waitForCompletion tells completion from timeout.
   */
  private enum Operation {
    NO_OPERATION,
    CONNECT,
    DISCONNECT,
    DISCOVER_SERVICES,
    READ_CHARACTERISTIC,
    READ_DESCRIPTOR,
    WRITE_CHARACTERISTIC,
    WRITE_DESCRIPTOR,
    READ_REMOTE_RSSI
  }

  /**
   * Receives GATT events. Each completion check runs under mOperationLock, so it cannot interleave
   * with a caller that is starting or finishing an operation.
   */
  private class LocalBluetoothGattCallbacks extends BluetoothGattCallback {

    @Override
    @SuppressWarnings("synthetic-access")
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
      super.onConnectionStateChange(gatt, status, newState);
      synchronized (mOperationLock) {
        try {
          // The status is checked before the state, so a failed status is stored as an error even
          // when newState is STATE_CONNECTED.
          BluetoothGatt connectedGatt = checkDevice(gatt);
          checkGattStatusCode(connectedGatt, status);
          switch (newState) {
          case BluetoothProfile.STATE_CONNECTING:
            checkOperation(connectedGatt, Operation.CONNECT);
            break;
          case BluetoothProfile.STATE_CONNECTED:
            checkOperation(connectedGatt, Operation.CONNECT);
            notifyCompletion();
            break;
          case BluetoothProfile.STATE_DISCONNECTING:
            checkOperation(connectedGatt, Operation.DISCONNECT);
            break;
          case BluetoothProfile.STATE_DISCONNECTED:
            // A disconnect while another operation, or no operation, is pending becomes an error.
            // That error reaches the waiter or, when nothing waits, the next checkConnectedState.
            if (mOperation == Operation.DISCONNECT) {
              notifyCompletion();
            } else if (mOperation != Operation.NO_OPERATION) {
              throw new BluetoothException(String
                  .format("Connection with device %s has been lost during the operation: %s.",
                      gatt.getDevice().getAddress(), mOperation));
            } else {
              throw new BluetoothException(String.format("Connection with device %s has been lost.",
                  gatt.getDevice().getAddress()));
            }
            break;
          default:
            throw new BluetoothException(
                String.format("Unexpected connection state on device %s: %d.",
                    gatt.getDevice().getAddress(), newState));
          }
        } catch (BluetoothException e) {
          notifyException(e);
        }
      }
    }

    @SuppressWarnings("synthetic-access")
    private void checkAndNotify(BluetoothGatt gatt, int status, Operation operation) {
      checkAndNotify(gatt, status, operation, null);
    }

    @SuppressWarnings("synthetic-access")
    private void checkAndNotify(BluetoothGatt gatt, int status, Operation operation, UUID uuid) {
      synchronized (mOperationLock) {
        try {
          BluetoothGatt connectedGatt = checkDevice(gatt);
          checkGattStatusCode(connectedGatt, status);
          if (uuid != null) {
            checkObjectUuid(connectedGatt, uuid);
          }
          checkOperation(connectedGatt, operation);

          notifyCompletion();
        } catch (BluetoothException e) {
          notifyException(e);
        }
      }
    }

    @Override
    @SuppressWarnings("synthetic-access")
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
      super.onServicesDiscovered(gatt, status);
      checkAndNotify(gatt, status, Operation.DISCOVER_SERVICES);
    }

    @Override
    @SuppressWarnings("synthetic-access")
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                     int status) {
      super.onCharacteristicRead(gatt, characteristic, status);

      checkAndNotify(gatt, status, Operation.READ_CHARACTERISTIC, characteristic.getUuid());
      // Called outside mOperationLock, after the waiting caller has already been signalled.
      if (mBluetoothNotifiable != null) {
        mBluetoothNotifiable.onReadCharacteristic(characteristic, gatt);
      }
    }

    @Override
    @SuppressWarnings("synthetic-access")
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                      int status) {
      super.onCharacteristicWrite(gatt, characteristic, status);

      checkAndNotify(gatt, status, Operation.WRITE_CHARACTERISTIC, characteristic.getUuid());
    }

    @Override
    @SuppressWarnings("synthetic-access")
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic
        characteristic) {
      super.onCharacteristicChanged(gatt, characteristic);

      // Change events that arrive before writeDescriptor has set a receiver are logged and
      // dropped.
      if (mBluetoothNotifiable == null) {
        Log.w(TAG, "Getting unexpected call to onCharacteristicChanged()");
        return;
      }
      mBluetoothNotifiable.onNotification(characteristic, gatt);
    }

    @Override
    @SuppressWarnings("synthetic-access")
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                                 int status) {
      super.onDescriptorRead(gatt, descriptor, status);
      checkAndNotify(gatt, status, Operation.READ_DESCRIPTOR, descriptor.getUuid());
    }

    @Override
    @SuppressWarnings("synthetic-access")
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                                  int status) {
      super.onDescriptorWrite(gatt, descriptor, status);
      checkAndNotify(gatt, status, Operation.WRITE_DESCRIPTOR, descriptor.getUuid());
    }

    @Override
    @SuppressWarnings("synthetic-access")
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
      super.onReadRemoteRssi(gatt, rssi, status);
      synchronized (mOperationLock) {
        // The lock is reentered here so mOperationResult is set before the waiter can reacquire
        // the monitor, even though checkAndNotify has already called notify.
        checkAndNotify(gatt, status, Operation.READ_REMOTE_RSSI);
        mOperationResult = rssi;
      }
    }

  }

}
