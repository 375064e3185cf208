/*
 * Builds a single command message that tells the device to show a given watchface of a given app,
 * with animation, force and vibration options. Setters fill the fields, and getTransferMessages
 * packs them into an 11-byte little-endian payload. The Parcel constructor and writeToParcel carry
 * the same fields plus the UUID in a fixed order.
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

public class ChangeWatchFaceCommand extends BaseCommand {

    private static final Logger log = LoggerFactory.getLogger(ChangeWatchFaceCommand.class);

    private static final BaseMessage BASE = new BaseMessage(BaseMessage.BleMessageType.MESSAGE_CONTROL_TYPE_COMMAND.getValue(),
            (short) 2);

    /**
     * ID of the app whose watchface has to be displayed
     * */
    private int appId;

    /**
     * ID of the watchface within the given app
     */
    private int watchFaceId;

    /**
     * Animation type
     */
    private int animationType;

    private boolean forced = false;
    private boolean vibration = false;


    /**
     * Only assigns a random UUID; the header stays null unless the object is rebuilt from a
     * Parcel.
     */
    public ChangeWatchFaceCommand() {
        this.setUuid(UUID.randomUUID());
    }

    /**
     * Fields must be read in the same order writeToParcel writes them, and booleans travel as
     * bytes where 1 means true. This constructor sets the header that the no-argument constructor
     * leaves null.
     */
    protected ChangeWatchFaceCommand(Parcel in) {
        super(BASE, Priority.MEDIUM, System.currentTimeMillis());
        appId = in.readInt();
        watchFaceId = in.readInt();
        animationType = in.readInt();
        forced = (in.readByte() == 1);
        vibration = (in.readByte() == 1);

        int uuidSet = in.readInt();
        if(uuidSet == 1) {
            String uuidString = in.readString();
            this.setUuid(UUID.fromString(uuidString));
        }
        else {
            log.error("UUID missing in CHANGE FACE");
        }

    }

    @Override
    public List<BtMessage> getTransferMessages() {
        // Layout: 2-byte command code, 2-byte value 1, flags byte, 4-byte app id, 1-byte watchface
        // id and 1-byte animation type, 11 bytes in total.
        ByteBuffer b = ByteBuffer.allocate(2+2+1+4+1+1).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort(Constants.COMMAND_CHANGE_APP) //2 bytes
                .putShort((short) 1);
        // bit 0: forced, bit 1: vibration
        b.put((byte) ((forced ? 1 : 0) | (vibration ? 2 : 0)));
        // With both flags set the flags byte above is 3; with only vibration it is 2.
        b.putInt(appId);
        // Only the low 8 bits of each int are kept, so a watchface id of 300 is sent as 44.
        b.put((byte) watchFaceId);
        b.put((byte) animationType);

        DataMessage dataMessage = new DataMessage(this.getCommandBase(), b.array());

        List<BtMessage> messages = new ArrayList<>();
        messages.add(dataMessage);

        return messages;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setAnimationType (int animation) {
        this.animationType = animation;
    }

    public void setForced (boolean forced) {
        this.forced = forced;
    }

    public void setVibration (boolean vibration) {
        this.vibration = vibration;
    }

    public void setWatchFaceId (int id) {
        this.watchFaceId = id;
    }

    public static final Parcelable.Creator<ChangeWatchFaceCommand> CREATOR
            = new Parcelable.Creator<ChangeWatchFaceCommand>() {
        @Override
        public ChangeWatchFaceCommand createFromParcel(Parcel in) {
            return new ChangeWatchFaceCommand(in);
        }

        @Override
        public ChangeWatchFaceCommand[] newArray(int size) {
            return new ChangeWatchFaceCommand[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(appId);
        dest.writeInt(watchFaceId);
        dest.writeInt(animationType);
        dest.writeByte((byte)((forced)?1:0));
        dest.writeByte((byte)((vibration)?1:0));
        if(this.getUuid() != null) {
            dest.writeInt(1);
            dest.writeString(this.getUuid().toString());
        }
        else {
            dest.writeInt(0);
        }
    }
}
