/*
 * Builds the BLE request that makes the device send its logs, and carries it through Android
 * parcels. getTransferMessages wraps the 2-byte little-endian command id in one DataMessage under
 * the command base. A parcel holds only an int UUID presence marker and the UUID string. The
 * protected constructor restores the command with the version 0 command header.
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

public class GetWatchLogsCommand extends BaseCommand {

    private static final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(GetWatchLogsCommand.class);
    /**
     * Version 0 command header given to every instance restored from a parcel.
     */
    private static final BaseMessage BASE = new BaseMessage(
            BaseMessage.BleMessageType.MESSAGE_CONTROL_TYPE_COMMAND.getValue(),
            (short) 0);


    public static final Parcelable.Creator<GetWatchLogsCommand> CREATOR =
            new Parcelable.Creator<GetWatchLogsCommand>() {

                @Override
                public GetWatchLogsCommand createFromParcel(Parcel source) {
                    return new GetWatchLogsCommand(source);
                }

                @Override
                public GetWatchLogsCommand[] newArray(int size) {
                    return new GetWatchLogsCommand[size];
                }
            };

    public GetWatchLogsCommand() {
        setUuid(UUID.randomUUID());
    }


    @Override
    public List<BtMessage> getTransferMessages() {
        log.debug("BLE_COMMANDS: get_crash_logs");
        List<BtMessage> getMessages = new ArrayList<>();

        // No version-dependent suffix: the payload is just the 2-byte id.
        ByteBuffer payload = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN);
        payload.putShort(Constants.COMMAND_CRASH_LOGS_SEND);

        DataMessage message = new DataMessage(getCommandBase(), payload.array());
        getMessages.add(message);

        return getMessages;
    }


    protected GetWatchLogsCommand(Parcel in) {
        // MEDIUM priority; the timestamp is the clock at unparcelling time.
        super(BASE, Priority.MEDIUM, System.currentTimeMillis());

        int val = in.readInt();
        // Any marker other than 1 leaves the UUID unset and logs an error.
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

        // Writes the marker first so the reader knows whether a string follows.
        if (getUuid() != null) {
            dest.writeInt(1);
            dest.writeString(getUuid().toString());
        } else {
            dest.writeInt(0);
        }
    }
}
