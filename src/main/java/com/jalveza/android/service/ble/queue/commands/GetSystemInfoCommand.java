/*
 * Builds the BLE request for system information and carries it across Android parcels.
 * getTransferMessages emits one DataMessage under the command base. Its payload is 4 little-endian
 * bytes: the command id, then the short 2. The parcel holds a flag byte, an int UUID presence
 * marker and the UUID string. The protected constructor reads these in that order and turns the
 * flag into the version 2 or version 0 header.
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

public class GetSystemInfoCommand extends BaseCommand {

    private static final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(GetSystemInfoCommand.class);
    /**
     * Prebuilt command headers, version 2 and version 0, shared by every instance restored from a
     * parcel.
     */
    private static final BaseMessage BASE_2 = new BaseMessage(
            BaseMessage.BleMessageType.MESSAGE_CONTROL_TYPE_COMMAND.getValue(),
            (short)2);
    private static final BaseMessage BASE_0 = new BaseMessage(
            BaseMessage.BleMessageType.MESSAGE_CONTROL_TYPE_COMMAND.getValue(),
            (short)0);

    /**
     * Stored in the parcel as one byte, 1 for true and 0 for false; on restore it selects the
     * header version.
     */
    private boolean isSystemInfoWith4Decimals;

    public static final Parcelable.Creator<GetSystemInfoCommand> CREATOR =
            new Parcelable.Creator<GetSystemInfoCommand>() {

                @Override
                public GetSystemInfoCommand createFromParcel(Parcel source) {
                    return new GetSystemInfoCommand(source);
                }

                @Override
                public GetSystemInfoCommand[] newArray(int size) {
                    return new GetSystemInfoCommand[size];
                }
            };

    public GetSystemInfoCommand(boolean isSystemInfoWith4Decimals) {
        this.isSystemInfoWith4Decimals = isSystemInfoWith4Decimals;
        setUuid(UUID.randomUUID());
    }

    @Override
    public List<BtMessage> getTransferMessages() {
        log.debug("BLE COMMANDS: get_system_info");
        List<BtMessage> getMessages = new ArrayList<>();

        ByteBuffer payload;
            // Fixed 4-byte payload whatever the flag or header version; the trailing short 2
            // travels as 0x02 0x00.
            payload = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
            payload.putShort(Constants.COMMAND_GET_SYSTEM_INFO);
            payload.putShort((short) 2);

        DataMessage getSystemInfoMessage = new DataMessage(getCommandBase(), payload.array());
        getMessages.add(getSystemInfoMessage);

        return getMessages;
    }


    protected GetSystemInfoCommand(Parcel in) {
        // HIGH priority; the timestamp is taken at unparcelling time, and the null base is
        // replaced below.
        super(null, Priority.HIGH, System.currentTimeMillis());

        byte tmpBuff = in.readByte();
        isSystemInfoWith4Decimals = tmpBuff==1;
        if (isSystemInfoWith4Decimals) {
            setCommandBase(BASE_2);
        }
        else {
            setCommandBase(BASE_0);
        }

        // Only a marker of exactly 1 makes the constructor read a UUID string.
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
        // Keeps the flag, marker, string order the parcel constructor expects.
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
