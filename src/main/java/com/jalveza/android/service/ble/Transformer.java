package com.jalveza.android.service.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import com.jalveza.android.service.ble.messages.BtMessage;

import java.util.List;
import java.util.UUID;

/**
 * Converts between raw BLE characteristic bytes and message objects, in both directions; one
 * message may be split into several packets for a characteristic.
 */
public interface Transformer {
    /**
     * Process byte array coming from BLE and create object that can be handled by next layer of the protocol.
     */
    public void unpackMessageFromDevice(byte[] data, UUID receivedMessageUuid);

    /**
     * Transform a {@link BtMessage} in a list of {@link BleGattPacket}s that can be transferred to target characteristic
     * over BLE.
     *
     * @param msg - input message
     * @param characteristic - target characteristic
     */
    public List<BleGattPacket> packMessageForDevice(BtMessage msg, BluetoothGattCharacteristic characteristic);
}
