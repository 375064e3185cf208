/*
 * Wraps a BLE data message as a BaseMessage header plus payload bytes, laid out on the wire as
 * little-endian type, little-endian version, then the payload. It can be built from parts or
 * parsed from raw bytes, turned back into bytes by serialize, and passed between Android
 * components as a Parcelable. Every constructor, including the Parcel path, draws a fresh random
 * UUID, so the UUID does not survive serialization or parceling.
 */
package com.jalveza.android.service.ble.messages;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalveza.android.utils.ByteManipulationUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

public class DataMessage extends BtMessage implements Parcelable{

    private static final long serialVersionUID = 1L;

    public final BaseMessage base;
    public final byte[] data;
    private UUID uuid;

    public DataMessage(short type, short version, byte[] data) {
        this.base = new BaseMessage(type, version);
        this.data = data;
        uuid = UUID.randomUUID();
    }

    public DataMessage(BaseMessage baseMessage, byte[] data) {
        this.base = baseMessage;
        this.data = data;
        uuid = UUID.randomUUID();
    }

    /**
     * Needs at least four bytes; shorter input makes the payload array size negative and throws.
     * Bytes 09 00 01 00 AA give type 9, version 1 and payload {0xAA}.
     */
    public DataMessage(byte[] rawData) {
        ByteBuffer data = ByteBuffer.wrap(rawData).order(ByteOrder.LITTLE_ENDIAN);

        this.data = new byte[rawData.length - 4];

        short msgType = data.getShort();
        short msgVersion = data.getShort();

        this.base = new BaseMessage(msgType, msgVersion);

        System.arraycopy(rawData, 4, this.data, 0, rawData.length - 4);
        uuid = UUID.randomUUID();
    }

    @Override
    public BaseMessage.MessageType getMessageType() {
        return BaseMessage.MessageType.DATA;
    }

    @Override
    public byte[] serialize() {
        byte[] rawData = new byte[data.length + 4];

        byte[] type = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(base.getType()).array();
        System.arraycopy(type, 0, rawData, 0, 2);

        byte[] version = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(base.getVersion()).array();
        System.arraycopy(version, 0, rawData, 2, 2);

        System.arraycopy(data, 0, rawData, 4, data.length);
        return rawData;
    }

    @Override
    public String toString() {
        return base.getType() + " " + base.getVersion() + " " + ByteManipulationUtils.byteArrayToString(data);
    }

    public BaseMessage getBase() {
        return base;
    }

    public byte[] getData() {
        return data;
    }

    public UUID getUuid() {
        return uuid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt((int) this.getBase().getType());
        dest.writeInt((int) this.getBase().getVersion());
        dest.writeInt(data != null ? data.length : 0);
        dest.writeByteArray(data);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<DataMessage>() {

        @Override
        public DataMessage createFromParcel(Parcel in) {
            int msgType = in.readInt();
            int version = in.readInt();
            int arraySize = in.readInt();
            byte[] messageContent = in.createByteArray();
            // A null array read back, as written for a null payload, is replaced by a zero-filled
            // array of the recorded length, which is 0 in that case.
            if (messageContent == null) {
                messageContent = new byte[arraySize];
            }
            return new DataMessage((short) msgType, (short) version, messageContent);
        }

        @Override
        public DataMessage[] newArray(int size) {
            return new DataMessage[size];
        }
    };

}
