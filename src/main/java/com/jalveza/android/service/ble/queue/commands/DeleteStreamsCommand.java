/*
 * Builds one command message asking the device to delete cloud streams for one app id. setAppId
 * sets the id, getTransferMessages packs it with the command code into an 8-byte little-endian
 * payload, and the id is parcelled along with the UUID.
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

public class DeleteStreamsCommand extends BaseCommand {

    private static final Logger log = LoggerFactory.getLogger(DeleteStreamsCommand.class);

    private static final BaseMessage BASE_2 = new BaseMessage(BaseMessage.BleMessageType.MESSAGE_CONTROL_TYPE_COMMAND.getValue(),
            (short) 2);

    private int mAppId;

    /**
     * Only assigns a random UUID; the header is set only by the Parcel constructor, and the app id
     * stays 0 until setAppId is called.
     */
    public DeleteStreamsCommand(){
        this.setUuid(UUID.randomUUID());
    }

    @Override
    public List<BtMessage> getTransferMessages() {
        log.debug("BLE COMMANDS: delete_streams_command");
        List<BtMessage> btMessages = new ArrayList<>();
        ByteBuffer b;

        // Layout: 2-byte command code, 2-byte zero, 4-byte app id; app id 5 gives a payload ending
        // in 05 00 00 00.
        b = ByteBuffer.allocate(2+2+4).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort(Constants.COMMAND_DELETE_CLOUD_STREAMS).putShort((short)0).putInt(mAppId);
        btMessages.add(new DataMessage(this.getCommandBase(), b.array()));

        return btMessages;
    }

    public void setAppId(int mAppId) {
        this.mAppId = mAppId;
    }

    /**
     * The super call passes a null header and setCommandBase then installs BASE_2, with the same
     * result as passing BASE_2 directly. It reads the app id, then the 1/0 UUID flag and the UUID
     * string, in the order writeToParcel uses.
     */
    protected DeleteStreamsCommand(Parcel in) {
        super(null, Priority.MEDIUM, System.currentTimeMillis());
        this.setCommandBase(BASE_2);
        mAppId = in.readInt();
        int uuidSet = in.readInt();
        if(uuidSet == 1) {
            String uuidString = in.readString();
            this.setUuid(UUID.fromString(uuidString));
        }
        else {
            log.error("UUID missing in TIME SYNC");
        }
    }

    public static final Parcelable.Creator<DeleteStreamsCommand> CREATOR
            = new Parcelable.Creator<DeleteStreamsCommand>() {
        @Override
        public DeleteStreamsCommand createFromParcel(Parcel in) {
            return new DeleteStreamsCommand(in);
        }

        @Override
        public DeleteStreamsCommand[] newArray(int size) {
            return new DeleteStreamsCommand[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mAppId);
        if(this.getUuid() != null) {
            dest.writeInt(1);
            dest.writeString(this.getUuid().toString());
        }
        else {
            dest.writeInt(0);
        }
    }
}
