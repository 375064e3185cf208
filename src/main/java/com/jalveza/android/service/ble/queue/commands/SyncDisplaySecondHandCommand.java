/*
 * Sends the on/off state of one watch setting as a three-byte settings message and moves the
 * command through a Parcel. Callers must set the settings count, the type and the enabled flag
 * before getTransferMessages runs. The parcel order is count byte, enabled byte, type int, UUID
 * flag and UUID string, and both directions must agree on it.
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

public class SyncDisplaySecondHandCommand extends BaseCommand {

    private static final Logger log = LoggerFactory.getLogger(SyncDisplaySecondHandCommand.class);

    private static final BaseMessage BASE = new BaseMessage(
            BaseMessage.BleMessageType.MESSAGE_CONTROL_SETTINGS.getValue(),
            (short) 0);

    private Constants.SettingsType settingsType;
    private boolean isEnabled;
    /**
     * First payload byte. It is supplied by the caller rather than fixed at 1.
     */
    private byte settingsCount;

    public SyncDisplaySecondHandCommand() {
        setUuid(UUID.randomUUID());
    }

    public List<BtMessage> getTransferMessages() {

        log.debug("BLE COMMANDS: sync_display_s_hand");
        log.debug("WATCH SECOND HAND - send pref with value " + isEnabled);

        List<BtMessage> transferMessages = new ArrayList<>();

        // The payload is the count, the type, and 1 for enabled or 0 for disabled.
        ByteBuffer data = ByteBuffer.allocate(3).order(ByteOrder.LITTLE_ENDIAN);
        data.put(settingsCount);
        // settingsType must be set beforehand, or getValue throws on null.
        data.put((byte)settingsType.getValue());
        data.put((byte) (isEnabled ? 1 : 0));

        DataMessage dataMessage = new DataMessage(getCommandBase(), data.array());

        transferMessages.add(dataMessage);

        return transferMessages;
    }

    public void setSettingsType(Constants.SettingsType settingsType) {
        this.settingsType = settingsType;
    }

    public void setIsEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public void setSettingsCount(byte settingsCount) {
        this.settingsCount = settingsCount;
    }

    public static final Parcelable.Creator<SyncDisplaySecondHandCommand> CREATOR = new Parcelable.Creator<SyncDisplaySecondHandCommand>() {
        @Override
        public SyncDisplaySecondHandCommand createFromParcel(Parcel source) {
            return new SyncDisplaySecondHandCommand(source);
        }

        @Override
        public SyncDisplaySecondHandCommand[] newArray(int size) {
            return new SyncDisplaySecondHandCommand[size];
        }
    };

    protected SyncDisplaySecondHandCommand(Parcel in) {
        // Records the time of unparceling as the creation time.
        super(BASE, Priority.MEDIUM, System.currentTimeMillis());

        settingsCount = in.readByte();
        // Only a stored byte of exactly 1 restores true; any other value reads as false.
        isEnabled = in.readByte() == 1;
        settingsType = Constants.getSettingsTypeFromValue(in.readInt());

        // The UUID string is read only when the flag equals 1.
        int uuidExists = in.readInt();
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
        // The write order here must match the reads in the Parcel constructor exactly.
        dest.writeByte(settingsCount);
        dest.writeByte((byte)(isEnabled ? 1 : 0));
        // Parceling also needs a non-null settingsType.
        dest.writeInt(settingsType.getValue());

        if (getUuid() != null) {
            dest.writeInt(1);
            dest.writeString(getUuid().toString());
        } else {
            dest.writeInt(0);
        }
    }

}
