/*
 * Builds the BLE request that asks the device for its battery state, and carries that request
 * across Android parcels. getTransferMessages wraps a little-endian payload in one DataMessage
 * headed by the command base, and the payload length depends on that base's version. The parcel
 * constructor and writeToParcel must stay in step: both use a flag byte, then an int presence
 * marker, then the UUID string. The constructor turns the flag into the version 2 or version 0
 * base.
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

public class GetBatteryCommand extends BaseCommand {

    private static final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(GetBatteryCommand.class);
    /**
     * Shared command headers for version 2 and version 0; each instance restored from a parcel
     * points at one of them rather than building its own.
     */
    private static final BaseMessage BASE_2 = new BaseMessage(
            BaseMessage.BleMessageType.MESSAGE_CONTROL_TYPE_COMMAND.getValue(),
            (short)2);
    private static final BaseMessage BASE_0 = new BaseMessage(
            BaseMessage.BleMessageType.MESSAGE_CONTROL_TYPE_COMMAND.getValue(),
            (short)0);


    /**
     * Picks the header version when restored from a parcel: true selects BASE_2, false selects
     * BASE_0.
     */
    private boolean isSystemInfoWith4Decimals;

    public static final Parcelable.Creator<GetBatteryCommand> CREATOR =
            new Parcelable.Creator<GetBatteryCommand>() {

                @Override
                public GetBatteryCommand createFromParcel(Parcel source) {
                    return new GetBatteryCommand(source);
                }

                @Override
                public GetBatteryCommand[] newArray(int size) {
                    return new GetBatteryCommand[size];
                }
            };


    public GetBatteryCommand(boolean isSystemInfoWith4Decimals) {
        this.isSystemInfoWith4Decimals = isSystemInfoWith4Decimals;
        setUuid(UUID.randomUUID());
    }

    @Override
    public List<BtMessage> getTransferMessages() {
        log.debug("BLE COMMANDS: sync_battery_command");
        List<BtMessage> getMessages = new ArrayList<>();

        ByteBuffer payload;
        // Version 2 gets a 4-byte payload, the command id followed by the short 1; any other
        // version gets only the 2-byte id. In little-endian order the trailing 1 goes out as bytes
        // 0x01 0x00.
        if (getCommandBase().getVersion() == 2) {
            payload = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
            payload.putShort(Constants.COMMAND_GET_BATTERY);
            payload.putShort((short) 1);
        } else {
            payload = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN);
            payload.putShort(Constants.COMMAND_GET_BATTERY);
        }
        DataMessage getBatteryMessage = new DataMessage(getCommandBase(), payload.array());
        getMessages.add(getBatteryMessage);

        return getMessages;
    }


    protected GetBatteryCommand(Parcel in) {
        // The null base is replaced as soon as the flag byte is read; the timestamp is the clock
        // at unparcelling time, not a value stored in the parcel.
        super(null, Priority.MEDIUM, System.currentTimeMillis());


        byte tmpBuff = in.readByte();
        isSystemInfoWith4Decimals = tmpBuff==1;
        if (isSystemInfoWith4Decimals) {
            setCommandBase(BASE_2);
        }
        else {
            setCommandBase(BASE_0);
        }

        // A marker of 1 means a UUID string follows; any other value leaves the UUID unset and
        // only logs an error.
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
        // Write order must match the read order in the parcel constructor: flag byte, marker int,
        // then the string.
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
