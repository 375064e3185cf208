/*
 * Contract for a BLE GATT link: characteristic lookup by UUID, connect, disconnect and teardown,
 * queuing outgoing packets, and RSSI reads.
 */
package com.jalveza.android.service.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.List;
import java.util.UUID;

public interface Transceiver {
    BluetoothGattCharacteristic getCharacteristic(UUID uuid);

    void disconnect();

    void closeConnection();

    boolean connect();

    void destroy();

    void reconnect();

    void addPacketsToBuffer(List<BleGattPacket> packets);

    boolean readRssi();
}
