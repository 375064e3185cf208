/*
 * Tells the device which localization file to use through one six-byte settings message, and moves
 * the command through a Parcel. getTransferMessages always writes the SETTING_LOCALIZATION type
 * constant. The settingsType field only travels through the parcel, in the order fileId, type
 * value, UUID flag, UUID string.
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

public class SyncLocalizationCommand extends BaseCommand {

    private static final Logger log = LoggerFactory.getLogger(SyncLocalizationCommand.class);

    private static final BaseMessage BASE = new BaseMessage(
            BaseMessage.BleMessageType.MESSAGE_CONTROL_SETTINGS.getValue(),
            (short) 0);

    private Constants.SettingsType settingsType;
    private int fileId;

    public SyncLocalizationCommand() {
        setUuid(UUID.randomUUID());
    }

    public List<BtMessage> getTransferMessages() {

        log.debug("BLE_CALL: sync_localization");

        List<BtMessage> transferMessages = new ArrayList<>();

        // The layout is a count byte, a type byte and a four-byte little-endian fileId. For
        // example, 258 follows the two header bytes as 02 01 00 00.
        ByteBuffer data = ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN);
        data.put((byte)1); // indicates that exists 1 setting at all
        // The type byte comes from this constant, not from the settingsType field.
        data.put((byte) Constants.SettingsType.SETTING_LOCALIZATION.getValue());
        data.putInt(fileId);

        DataMessage dataMessage = new DataMessage(getCommandBase(), data.array());

        transferMessages.add(dataMessage);

        return transferMessages;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public void setSettingsType(Constants.SettingsType settingsType) {
        this.settingsType = settingsType;
    }

    public static final Parcelable.Creator<SyncLocalizationCommand> CREATOR = new Parcelable.Creator<SyncLocalizationCommand>() {

        @Override
        public SyncLocalizationCommand createFromParcel(Parcel source) {
            return new SyncLocalizationCommand(source);
        }

        @Override
        public SyncLocalizationCommand[] newArray(int size) {
            return new SyncLocalizationCommand[size];
        }

    };

    protected SyncLocalizationCommand(Parcel in) {
        // Records the time of unparceling as the creation time.
        super(BASE, Priority.MEDIUM, System.currentTimeMillis());

        fileId = in.readInt();
        // Reads the type after fileId, the same order writeToParcel uses.
        settingsType = Constants.getSettingsTypeFromValue(in.readInt());

        int uuidExists = in.readInt();
        // The UUID string is read only when the flag equals 1; otherwise only an error is logged.
        if (uuidExists == 1) {
            String dataUUID = in.readString();
            setUuid(UUID.fromString(dataUUID));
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
        dest.writeInt(fileId);
        // settingsType must be set before parceling, even though the payload does not use it, or
        // getValue throws on null.
        dest.writeInt(settingsType.getValue());

        if (getUuid() != null) {
            dest.writeInt(1);
            dest.writeString(getUuid().toString());
        } else {
            dest.writeInt(0);
        }
    }

}
