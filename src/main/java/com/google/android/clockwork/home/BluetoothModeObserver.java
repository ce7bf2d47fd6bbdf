package com.google.android.clockwork.home;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.clockwork.home.btle.BtleService;

import java.util.Set;

/**
 * Runs either the BTLE service or the Bluetooth connection service, depending on whether a
 * GSA device is bonded. Expects to be registered for Bluetooth state and bond state changes,
 * and re-evaluates the running service when the bond state changes.
 */
public class BluetoothModeObserver extends BroadcastReceiver {

    /**
     * Static, so isPairedToGsa() reports the last decision of any observer. Volatile so it is read
     * correctly from other threads.
     */
    private static volatile boolean sPairedToGSA = false;
    private final Context mContext;

    /**
     * Forces a choice at construction; otherwise a matching stale sPairedToGSA would skip starting
     * any service.
     */
    public BluetoothModeObserver(Context ctx) {
        mContext = ctx;
        // Choose the service based on whether we're paired to the phone or not
        updateRunningServices(true);
    }

    /**
     * Stops the other service before starting the chosen one, so only one runs. Without force, it
     * acts only when the pairing result changed.
     */
    private synchronized void updateRunningServices(boolean force) {
        boolean nowPairedToGSA = detectIfPairedToGSA();
        if (force || nowPairedToGSA != sPairedToGSA) {
            sPairedToGSA = nowPairedToGSA;

            if (sPairedToGSA) {
                mContext.stopService(new Intent(mContext, BluetoothConnectionService.class));
                BtleService.start(mContext);
            } else {
                mContext.stopService(new Intent(mContext, BtleService.class));
                BluetoothConnectionService.start(mContext);
            }
        }
    }

    public static boolean isPairedToGsa() {
        return sPairedToGSA;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                    BluetoothAdapter.STATE_OFF);
            onBluetoothState(state != BluetoothAdapter.STATE_OFF);
        } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
            // Any bond change re-checks pairing. If the result is unchanged, the running service
            // is left alone.
            updateRunningServices(false);
        }
    }

    private void onBluetoothState(boolean on) {
    }

    /**
     * Paired means some bonded device's name starts with "GSA-". No adapter, no bonded set, or only
     * unnamed devices count as not paired.
     */
    private boolean detectIfPairedToGSA() {
        boolean ret = false;
        BluetoothManager bluetoothManager = (BluetoothManager) mContext
                .getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter != null) {
            Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
            if (bondedDevices != null) {
                for (BluetoothDevice bluetoothDevice : bondedDevices) {
                    String deviceName = bluetoothDevice.getName();
                    if (deviceName != null && deviceName.startsWith("GSA-")) {
                        ret = true;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Register a {@link BluetoothModeObserver} to listen for Bluetooth updates.
     */
    public static void registerForUpdates(BluetoothModeObserver bluetoothModeObserver) {
        // onReceive dispatches on both of these actions, so both must be registered.
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        bluetoothModeObserver.mContext.registerReceiver(bluetoothModeObserver, filter);
    }

}
