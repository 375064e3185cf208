/*
 * Decodes a three-byte BLE payload into a connected flag and a 16-bit connection count, and copies
 * or prints it. The flag byte alone decides isTrulyConnected(), and any nonzero value counts as
 * connected.
 */
package com.jalveza.android.service.ble.speed_control;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BleTrulyConnected implements Serializable {

    public static final byte BLE_NOT_CONNECTED = 0x00;
    public static final byte BLE_TRULY_CONNECTED = 0x01;

    private byte currentSpeed;
    private short connectionNumber;

    public BleTrulyConnected() {
        currentSpeed = BLE_NOT_CONNECTED;
    }

    public BleTrulyConnected(byte[] rawData) {

        currentSpeed = rawData[0];
        // Bytes 1 and 2 are read low byte first, so {0x01, 0x2C, 0x01} gives connectionNumber
        // 0x012C = 300; an array shorter than 3 bytes makes wrap throw IndexOutOfBoundsException.
        ByteBuffer buff = ByteBuffer.wrap(rawData, 1, 2).order(ByteOrder.LITTLE_ENDIAN);
        connectionNumber = buff.getShort();
    }

    public short getConnectionNumber() {
        return connectionNumber;
    }

    public boolean isTrulyConnected() {
        return currentSpeed != BLE_NOT_CONNECTED;
    }

    public void duplicate(BleTrulyConnected info) {
        this.currentSpeed = info.currentSpeed;
        this.connectionNumber = info.connectionNumber;
    }

    public byte[] serialize() {
        // The returned array has length 3 with the flag in byte 0; ByteBuffer.allocate zero-fills
        // bytes 1 and 2.
        ByteBuffer data = ByteBuffer.allocate(3);

        data.put(currentSpeed);

        return data.array();
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();

        sb.append("currentSpeed: ").append(currentSpeed == BLE_NOT_CONNECTED ? "BLE NOT CONNECTED" : "BLE TRULY CONNECTED").append(" ");
        sb.append("connection count ").append(getConnectionNumber()).append(" ms");

        return sb.toString();
    }
}
