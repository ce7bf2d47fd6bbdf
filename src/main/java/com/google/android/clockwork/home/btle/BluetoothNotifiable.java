/*
 * Receiver for characteristic values from the GATT helper: completed reads and changes the remote
 * device pushes.
 */
package com.google.android.clockwork.home.btle;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public interface BluetoothNotifiable {

  public void onReadCharacteristic(BluetoothGattCharacteristic characteristic, BluetoothGatt btGatt);

  public void onNotification(BluetoothGattCharacteristic characteristic, BluetoothGatt btGatt);

}
