/*
 * Sends the single command that starts a kernel update, Constants.COMMAND_UPDATE_KERNEL, as a
 * two-byte little-endian short in one DataMessage. It has no fields of its own, so the Parcel
 * round trip moves only a UUID marker and the optional UUID string.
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

public class StartKernelUpdateCommand extends BaseCommand {

    private static final Logger log = LoggerFactory.getLogger(StartKernelUpdateCommand.class);
    /**
     * Command-type base given to instances rebuilt by the Parcel constructor.
     */
    private static final BaseMessage BASE = new BaseMessage(BaseMessage.BleMessageType.MESSAGE_CONTROL_TYPE_COMMAND.getValue(),
                                                            (short)0);

    public StartKernelUpdateCommand() {
        this.setUuid(UUID.randomUUID());
    }


    @Override
    public List<BtMessage> getTransferMessages() {
        log.debug("BLE COMMANDS: start_kernel_update_command");
        List<BtMessage> messages = new ArrayList<>();

        // The buffer is exactly one short wide, so the message body is just the two bytes of the
        // command code.
        ByteBuffer startCommandBuffer = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN);
        startCommandBuffer.putShort(Constants.COMMAND_UPDATE_KERNEL);
        DataMessage startCommand = new DataMessage(this.getCommandBase(), startCommandBuffer.array());
        messages.add(startCommand);

        return messages;
    }

    /**
     * Rebuilds with high priority and the current time; only UUID data is read from the Parcel.
     */
    protected StartKernelUpdateCommand(Parcel in) {
        super(BASE, Priority.HIGH, System.currentTimeMillis());
        int uuidMarker = in.readInt();
        // A marker other than 1 means no UUID string was written, so none is read and only an
        // error is logged.
        if (uuidMarker == 1) {

            String uuidString = in.readString();

            this.setUuid(UUID.fromString(uuidString));

        } else {
            log.error("UUID missing in TIME SYNC");
        }

    }

    public static final Parcelable.Creator<StartKernelUpdateCommand> CREATOR = new Parcelable.Creator<StartKernelUpdateCommand>() {
        @Override
        public StartKernelUpdateCommand createFromParcel(Parcel in) {
            return new StartKernelUpdateCommand(in);
        }

        @Override
        public StartKernelUpdateCommand[] newArray(int size) {
            return new StartKernelUpdateCommand[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The marker lets the reader know whether a UUID string follows; the order must match the
        // Parcel constructor.
        if (this.getUuid() != null) {

            dest.writeInt(1);
            dest.writeString(this.getUuid().toString());
        } else {
            dest.writeInt(0);
        }
    }
}
