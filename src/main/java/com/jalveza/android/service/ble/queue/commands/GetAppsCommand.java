/*
 * Builds one command message asking the device for its app order, using a 4-byte little-endian
 * payload of a command code and a zero. Apart from the header, it carries only its UUID through a
 * Parcel.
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

public class GetAppsCommand extends BaseCommand {

    private static final Logger log = LoggerFactory.getLogger(GetAppsCommand.class);

    private static final BaseMessage BASE_2 = new BaseMessage(BaseMessage.BleMessageType.MESSAGE_CONTROL_TYPE_COMMAND.getValue(),
            (short) 2);

    /**
     * Only a random UUID is set; for objects made here getCommandBase returns null, because only
     * the Parcel constructor sets a header.
     */
    public GetAppsCommand() {
        this.setUuid(UUID.randomUUID());
    }

    @Override
    public List<BtMessage> getTransferMessages() {
        log.debug("BLE COMMANDS: get_apps_from_watch_command");
        List<BtMessage> btMessages = new ArrayList<>();
        ByteBuffer b;

        // Layout: 2-byte command code followed by a 2-byte zero.
        b = ByteBuffer.allocate(2+2).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort(Constants.COMMAND_SYNC_APP_ORDER).putShort((short)0);
        btMessages.add(new DataMessage(getCommandBase(), b.array()));

        return btMessages;
    }

    /**
     * Passes a null header to super and then installs BASE_2. Priority is MEDIUM and the timestamp
     * is the time of unparcelling, since neither is written to the Parcel.
     */
    protected GetAppsCommand(Parcel in) {
        super(null, Priority.MEDIUM, System.currentTimeMillis());
        this.setCommandBase(BASE_2);
        int uuidSet = in.readInt();
        if(uuidSet == 1) {
            String uuidString = in.readString();
            this.setUuid(UUID.fromString(uuidString));
        }
        else {
            log.error("UUID missing in TIME SYNC");
        }
    }

    public static final Parcelable.Creator<GetAppsCommand> CREATOR
            = new Parcelable.Creator<GetAppsCommand>() {
        @Override
        public GetAppsCommand createFromParcel(Parcel in) {
            return new GetAppsCommand(in);
        }

        @Override
        public GetAppsCommand[] newArray(int size) {
            return new GetAppsCommand[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 1 and the UUID string, or 0 alone when no UUID is set; the Parcel constructor reads
     * the same sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if(this.getUuid() != null) {
            dest.writeInt(1);
            dest.writeString(this.getUuid().toString());
        }
        else {
            dest.writeInt(0);
        }
    }
}
