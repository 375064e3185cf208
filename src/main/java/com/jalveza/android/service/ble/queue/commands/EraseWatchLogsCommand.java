/*
 * Builds one command message asking the device to erase its stored crash logs; the payload is only
 * the 2-byte little-endian command code. The only state is the UUID, which is parcelled as a 1/0
 * flag followed by its string.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EraseWatchLogsCommand extends BaseCommand {

    private static final Logger log = LoggerFactory.getLogger(EraseWatchLogsCommand.class);

    /**
     * Header shared by all instances, with sub-value 0; it is attached only when the command is
     * rebuilt from a Parcel.
     */
    private static final BaseMessage BASE = new BaseMessage(BaseMessage.BleMessageType.MESSAGE_CONTROL_TYPE_COMMAND.getValue(),
            (short) 0);

    public EraseWatchLogsCommand() {
        this.setUuid(UUID.randomUUID());
    }

    @Override
    public List<BtMessage> getTransferMessages() {
        log.debug("BLE COMMANDS: erase_watch_logs_command");
        List<BtMessage> messages = new ArrayList<>();

        // Little-endian order puts the low byte of the command code first.
        ByteBuffer b = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort(Constants.COMMAND_CRASH_LOGS_ERASE);
        DataMessage dataMessage = new DataMessage(this.getCommandBase(), b.array());

        messages.add(dataMessage);

        return messages;
    }

    /**
     * Sets MEDIUM priority and a fresh timestamp because neither is parcelled. If the flag is not
     * 1, no UUID string is read and the UUID stays null.
     */
    protected EraseWatchLogsCommand(Parcel in) {
        super(BASE, Priority.MEDIUM, System.currentTimeMillis());
        int uuidSet = in.readInt();
        if(uuidSet == 1) {
            String uuidString = in.readString();
            this.setUuid(UUID.fromString(uuidString));
        }
        else {
            log.error("UUID missing in ERASE LOGS FROM WATCH");
        }
    }

    public static final Parcelable.Creator<EraseWatchLogsCommand> CREATOR
            = new Parcelable.Creator<EraseWatchLogsCommand>() {
        @Override
        public EraseWatchLogsCommand createFromParcel(Parcel in) {
            return new EraseWatchLogsCommand(in);
        }

        @Override
        public EraseWatchLogsCommand[] newArray(int size) {
            return new EraseWatchLogsCommand[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null UUID writes only the 0 flag, and the Parcel constructor matches this by skipping
        // the string read.
        if(this.getUuid() != null) {
            dest.writeInt(1);
            dest.writeString(this.getUuid().toString());
        }
        else {
            dest.writeInt(0);
        }
    }
}
