/*
 * Lets callers start and stop an LE scan whichever platform scan API runs it.
 */
package com.jalveza.android.utils.scanner;

import android.bluetooth.BluetoothAdapter;

public interface VectorScanner {

    void startScan(BluetoothAdapter bluetoothAdapter);
    void stopScan(BluetoothAdapter bluetoothAdapter);

}
