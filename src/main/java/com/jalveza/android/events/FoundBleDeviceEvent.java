package com.jalveza.android.events;

import android.bluetooth.BluetoothDevice;

/**
 * Event sent when a BLE device is found.
 */
public class FoundBleDeviceEvent {

    /**
     * Holds the platform BluetoothDevice as found; no name or address is copied out.
     */
    private BluetoothDevice device;

    public FoundBleDeviceEvent(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
