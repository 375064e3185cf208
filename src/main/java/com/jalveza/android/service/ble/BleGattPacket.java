/*
 * Describes one GATT operation waiting to be performed: either a descriptor write or a
 * characteristic write carrying its own copy of the bytes. Chunk metadata (packet UUID, index,
 * total count) and the outcome are set afterwards through setters. Until then they keep the
 * defaults null, -1, -1 and FAIL.
 */
package com.jalveza.android.service.ble;

import android.bluetooth.BluetoothGattDescriptor;

import java.util.UUID;

public class BleGattPacket {
    /**
     * Protected, so only this package and subclasses can name it. Every packet starts as FAIL
     * until setStatus changes it.
     */
    protected enum Status {
        SUCCESS,
        FAIL
    }

    public enum Type {
        WRITE_DESCRIPTOR,
        /**
         * Neither constructor in this class sets READ_CHARACTERISTIC.
         */
        READ_CHARACTERISTIC,
        WRITE_CHARACTERISTIC
    }

    private UUID characteristicUUID;
    private BluetoothGattDescriptor descriptor = null;
    private Type type;

    private byte[] val;

    private UUID packetUuid = null;
    private int index = -1;
    private int totalPackets = -1;
    private BleGattPacket.Status status = BleGattPacket.Status.FAIL;

    /**
     * The descriptor must belong to a characteristic, whose UUID is recorded. val stays null for
     * this type.
     */
    public BleGattPacket(BluetoothGattDescriptor descriptor) {
        this.type = Type.WRITE_DESCRIPTOR;
        this.descriptor = descriptor;
        this.characteristicUUID = descriptor.getCharacteristic().getUuid();
    }

    /**
     * Copies only the first length bytes. For a 20-byte array and a length of 8, the packet holds
     * bytes 0 to 7. A length beyond val.length throws ArrayIndexOutOfBoundsException, and a
     * negative length throws NegativeArraySizeException.
     */
    public BleGattPacket(UUID charUUID, byte[] val, int length) {
        this.type = Type.WRITE_CHARACTERISTIC;
        this.characteristicUUID = charUUID;
        this.val = new byte[length];
        System.arraycopy(val, 0, this.val, 0, length);
    }

    public Type getType() {
        return type;
    }

    public UUID getCharacteristicUUID() {
        return characteristicUUID;
    }

    /**
     * Returns the internal array itself, so changes by the caller alter the packet.
     */
    public byte[] getVal() {
        return val;
    }

    public BluetoothGattDescriptor getDescriptor() {
        return descriptor;
    }

    public UUID getPacketUuid() {
        return packetUuid;
    }

    public void setPacketUuid(UUID packetUuid) {
        this.packetUuid = packetUuid;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getTotalPackets() {
        return totalPackets;
    }

    public void setTotalPackets(int totalPackets) {
        this.totalPackets = totalPackets;
    }

    public BleGattPacket.Status getStatus() {
        return status;
    }

    public void setStatus(BleGattPacket.Status status) {
        this.status = status;
    }
}
