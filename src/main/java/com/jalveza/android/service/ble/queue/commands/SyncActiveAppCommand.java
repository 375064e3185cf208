/*
 * Asks the watch to switch its active app, chosen either by ID or by position, with one command
 * message. getTransferMessages builds the payload from option and optionDetails, which the setters
 * must fill first. In the Parcel, the option is stored as 1 for POSITION and 0 otherwise, followed
 * by the details and the UUID.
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

public class SyncActiveAppCommand extends BaseCommand {

    private static final Logger log = LoggerFactory.getLogger(SyncActiveAppCommand.class);
    private static final BaseMessage BASE = new BaseMessage(BaseMessage.BleMessageType.MESSAGE_CONTROL_TYPE_COMMAND.getValue(),
                                                            (short)0);

    /**
     * Picks the payload layout; a null option makes the switch in getTransferMessages throw
     * NullPointerException.
     */
    private Constants.CurrentAppOption option;
    /**
     * Under ID this is sent as four bytes. Under POSITION it is cut to one byte, so 258 goes out
     * as 2.
     */
    private int optionDetails;

    public SyncActiveAppCommand() {
        this.setUuid(UUID.randomUUID());
    }

    @Override
    public List<BtMessage> getTransferMessages() {
        log.debug("BLE COMMAND: sync_active_watch_face_command");
        List<BtMessage> retVal = new ArrayList<>();
        ByteBuffer buffer = null;
        switch (option) {
            case ID:
                // ID layout, 7 bytes: command code at offsets 0-1, selector 1 at offset 2, ID at
                // 3-6. ID 5 ends the message with 05 00 00 00.
                buffer = ByteBuffer.allocate(7).order(ByteOrder.LITTLE_ENDIAN);
                buffer.putShort(0, Constants.COMMAND_CHANGE_APP);
                buffer.put(2, (byte) 1);
                buffer.putInt(3, optionDetails);

                break;
            case POSITION:
                // POSITION layout, 4 bytes: command code at 0-1, selector 0 at offset 2, one
                // position byte at offset 3.
                buffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
                buffer.putShort(0, Constants.COMMAND_CHANGE_APP);
                buffer.put(2, (byte) 0);
                buffer.put(3, (byte) optionDetails);

                break;
        }

        // buffer stays null only when the option matched neither case; the list is then returned
        // empty.
        if(buffer != null) {
            DataMessage dataMessage = new DataMessage(this.getCommandBase(), buffer.array());
            retVal.add(dataMessage);
        }

        return retVal;
    }


    public void setOption(Constants.CurrentAppOption option) {
        this.option = option;
    }

    public void setOptionDetails(int optionDetails) {
        this.optionDetails = optionDetails;
    }

    protected SyncActiveAppCommand(Parcel in) {
        super(BASE, Priority.MEDIUM, System.currentTimeMillis());

        // Only 1 reads back as POSITION. Every other value, including the 0 written for a null
        // option, becomes ID.
        this.option = in.readInt() == 1 ? Constants.CurrentAppOption.POSITION : Constants.CurrentAppOption.ID;
        this.optionDetails = in.readInt();

        int uuidMarker = in.readInt();
        if (uuidMarker == 1) {

            String uuidString = in.readString();

            this.setUuid(UUID.fromString(uuidString));

        } else {
            log.error("UUID missing in TIME SYNC");
        }
    }

    public static final Parcelable.Creator<SyncActiveAppCommand> CREATOR = new Parcelable.Creator<SyncActiveAppCommand>() {
        @Override
        public SyncActiveAppCommand createFromParcel(Parcel in) {
            return new SyncActiveAppCommand(in);
        }

        @Override
        public SyncActiveAppCommand[] newArray(int size) {
            return new SyncActiveAppCommand[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any option other than POSITION, null included, is written as 0.
        dest.writeInt(this.option == Constants.CurrentAppOption.POSITION ? 1 : 0);
        dest.writeInt(this.optionDetails);


        if (this.getUuid() != null) {

            dest.writeInt(1);
            dest.writeString(this.getUuid().toString());
        } else {
            dest.writeInt(0);
        }
    }
}
