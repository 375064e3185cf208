/*
 * Sends the single command that starts a bootloader update: Constants.COMMAND_UPDATE_BOOTLOADER as
 * a two-byte little-endian short in one DataMessage. The command carries no other fields, so its
 * Parcel form holds only a UUID marker and, when present, the UUID string.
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

public class StartBootloaderUpdateCommand extends BaseCommand {

    private static final Logger log = LoggerFactory.getLogger(StartBootloaderUpdateCommand.class);
    /**
     * Command-type base handed to the base class by the Parcel constructor.
     */
    private static final BaseMessage BASE = new BaseMessage(BaseMessage.BleMessageType.MESSAGE_CONTROL_TYPE_COMMAND.getValue(),
                                                            (short)0);

    public StartBootloaderUpdateCommand() {
        this.setUuid(UUID.randomUUID());
    }


    @Override
    public List<BtMessage> getTransferMessages() {
        log.debug("BLE COMMANDS: start_boot_update_command");
        List<BtMessage> messages = new ArrayList<>();

        // Two bytes hold exactly one short, so array() returns only the command code in
        // low-byte-first order.
        ByteBuffer startCommandBuffer = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN);
        startCommandBuffer.putShort(Constants.COMMAND_UPDATE_BOOTLOADER);
        DataMessage startCommand = new DataMessage(this.getCommandBase(), startCommandBuffer.array());
        messages.add(startCommand);

        return messages;
    }

    /**
     * Rebuilds with high priority and the current time. The Parcel carries nothing but the UUID
     * data that writeToParcel writes.
     */
    protected StartBootloaderUpdateCommand(Parcel in) {
        super(BASE, Priority.HIGH, System.currentTimeMillis());
        int uuidMarker = in.readInt();
        // Marker 1 means a UUID string follows; any other value reads nothing more and only logs
        // an error.
        if (uuidMarker == 1) {

            String uuidString = in.readString();

            this.setUuid(UUID.fromString(uuidString));

        } else {
            log.error("UUID missing in TIME SYNC");
        }

    }

    public static final Parcelable.Creator<StartBootloaderUpdateCommand> CREATOR = new Parcelable.Creator<StartBootloaderUpdateCommand>() {
        @Override
        public StartBootloaderUpdateCommand createFromParcel(Parcel in) {
            return new StartBootloaderUpdateCommand(in);
        }

        @Override
        public StartBootloaderUpdateCommand[] newArray(int size) {
            return new StartBootloaderUpdateCommand[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Writes marker 1 and the UUID string, or 0 alone, in the order the Parcel constructor
        // reads them back.
        if (this.getUuid() != null) {

            dest.writeInt(1);
            dest.writeString(this.getUuid().toString());
        } else {
            dest.writeInt(0);
        }
    }
}
