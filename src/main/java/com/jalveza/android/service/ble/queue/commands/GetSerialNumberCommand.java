/*
 * Builds the BLE request for the device serial number and moves it through Android parcels.
 * getTransferMessages always sends one DataMessage under the current command base. Its payload is
 * 4 little-endian bytes: the command id, then the short 2. Parcelling writes a flag byte, an int
 * presence marker and the UUID string in that order. The protected constructor reads them back in
 * the same order and maps the flag to the version 2 or version 0 base.
 */
package com.jalveza.android.service.ble.queue.commands;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalveza.android.service.ble.messages.BaseMessage;
import com.jalveza.android.service.ble.messages.BtMessage;
import com.jalveza.android.service.ble.messages.DataMessage;
import com.jalveza.android.service.ble.queue.BaseCommand;
import com.jalveza.android.utils.Constants;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GetSerialNumberCommand extends BaseCommand {

    private static final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(GetSerialNumberCommand.class);
    private static final BaseMessage BASE_2 = new BaseMessage(
            BaseMessage.BleMessageType.MESSAGE_CONTROL_TYPE_COMMAND.getValue(),
            (short) 2);
    private static final BaseMessage BASE_0 = new BaseMessage(
            BaseMessage.BleMessageType.MESSAGE_CONTROL_TYPE_COMMAND.getValue(),
            (short) 0);


    /**
     * Only consulted when restoring from a parcel, where it picks BASE_2 or BASE_0; the payload
     * itself does not depend on it.
     */
    private boolean isSystemInfoWith4Decimals;

    public static final Parcelable.Creator<GetSerialNumberCommand> CREATOR =
            new Parcelable.Creator<GetSerialNumberCommand>() {

                @Override
                public GetSerialNumberCommand createFromParcel(Parcel source) {
                    return new GetSerialNumberCommand(source);
                }

                @Override
                public GetSerialNumberCommand[] newArray(int size) {
                    return new GetSerialNumberCommand[size];
                }
            };

    public GetSerialNumberCommand(boolean isSystemInfoWith4Decimals) {
        this.isSystemInfoWith4Decimals = isSystemInfoWith4Decimals;
        setUuid(UUID.randomUUID());
    }

    @Override
    public List<BtMessage> getTransferMessages() {
        log.debug("BLE COMMANDS: get_serial_number");
        List<BtMessage> getMessages = new ArrayList<>();

        ByteBuffer payload;
        // Unlike the battery request, the payload is the same for every version: the id plus a
        // trailing 2, sent as bytes 0x02 0x00 after the id.
        payload = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        payload.putShort(Constants.COMMAND_GET_SERIAL_NUMBER);
        payload.putShort((short) 2);
        DataMessage getSerialNumberMessage = new DataMessage(getCommandBase(), payload.array());
        getMessages.add(getSerialNumberMessage);

        return getMessages;
    }


    protected GetSerialNumberCommand(Parcel in) {
        // Restored instances get HIGH priority and a fresh timestamp; the null base is overwritten
        // once the flag byte is read.
        super(null, Priority.HIGH, System.currentTimeMillis());

        byte tmpBuff = in.readByte();
        isSystemInfoWith4Decimals = tmpBuff==1;
        if (isSystemInfoWith4Decimals) {
            setCommandBase(BASE_2);
        }
        else {
            setCommandBase(BASE_0);
        }

        // Any marker other than 1 leaves the UUID unset; UUID.fromString throws
        // IllegalArgumentException if the string is malformed.
        int val = in.readInt();
        if (val == 1) {
            String uuidString = in.readString();
            setUuid(UUID.fromString(uuidString));
        } else {
            log.error("UUID missing in TIME SYNC");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the reads in the parcel constructor.
        byte tmpBuff = (byte)(isSystemInfoWith4Decimals?1:0);
        dest.writeByte(tmpBuff);

        if (getUuid() != null) {
            dest.writeInt(1);
            dest.writeString(getUuid().toString());
        } else {
            dest.writeInt(0);
        }
    }
}
