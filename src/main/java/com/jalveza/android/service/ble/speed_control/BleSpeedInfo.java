/*
 * Holds a one-byte speed setting that round-trips through a single-byte BLE payload: the byte[]
 * constructor reads byte 0 and serialize() writes it back into a new one-element array.
 */
package com.jalveza.android.service.ble.speed_control;

import java.io.Serializable;
import java.nio.ByteBuffer;

public class BleSpeedInfo implements Serializable {

    public static final byte BLE_SPEED_NONE = 0x00;
    public static final byte BLE_SPEED_SLOW = 0x01;
    public static final byte BLE_SPEED_FAST = 0x02;

    private byte currentSpeed;

    public BleSpeedInfo() {
        currentSpeed = BLE_SPEED_SLOW;
    }

    /**
     * Reads only rawData[0]; an empty array throws ArrayIndexOutOfBoundsException and any extra
     * bytes are ignored.
     */
    public BleSpeedInfo(byte[] rawData) {

        currentSpeed = rawData[0];
    }

    public byte getCurrentSpeed() {
        return currentSpeed;
    }

    public void dublicate(BleSpeedInfo info) {
        this.currentSpeed = info.currentSpeed;
    }

    public byte[] serialize() {
        ByteBuffer data = ByteBuffer.allocate(1);

        data.put(currentSpeed);

        return data.array();
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();

        // Any value other than BLE_SPEED_FAST, including BLE_SPEED_NONE, prints as "Slow Speed".
        sb.append("currentSpeed: ").append(currentSpeed == BLE_SPEED_FAST ? "Fast Speed" : "Slow Speed");

        return sb.toString();
    }
}
