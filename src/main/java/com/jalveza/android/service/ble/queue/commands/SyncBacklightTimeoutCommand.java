/*
 * Packs a backlight timeout into one BLE settings message and lets the command travel between
 * processes as a Parcelable. Callers set the settings type and the timeout, then
 * getTransferMessages builds a three-byte payload wrapped in a single DataMessage. writeToParcel
 * and the Parcel constructor must use the same field order: timeout, settings type value, a UUID
 * presence flag, then the UUID string.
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

public class SyncBacklightTimeoutCommand extends BaseCommand {

    private static final Logger log = LoggerFactory.getLogger(SyncBacklightTimeoutCommand.class);

    /**
     * Header shared by every instance. The Parcel constructor hands it to BaseCommand when it
     * rebuilds a command.
     */
    private static final BaseMessage BASE = new BaseMessage(
            BaseMessage.BleMessageType.MESSAGE_CONTROL_SETTINGS.getValue(),
            (short) 0);

    private Constants.SettingsType settingsType;
    private int timeout;

    public SyncBacklightTimeoutCommand() {
        setUuid(UUID.randomUUID());
    }

    public List<BtMessage> getTransferMessages() {

        log.debug("BLE COMMANDS: sync_backlight_timeout");
        log.debug("BACKLIGHT - TIMEOUT - send timeout with value " + timeout);

        List<BtMessage> transferMessages = new ArrayList<>();

        // The payload is a count byte, a settings type byte and a timeout byte. Only the timeout's
        // low eight bits survive, so 300 is sent as 44. Byte order has no effect on single bytes.
        ByteBuffer data = ByteBuffer.allocate(3).order(ByteOrder.LITTLE_ENDIAN);
        // The count is fixed at one setting per message.
        data.put((byte) 1);
        // settingsType must be set before this call, or getValue throws on null.
        data.put((byte)settingsType.getValue());
        data.put((byte)timeout);

        DataMessage dataMessage = new DataMessage(getCommandBase(), data.array());

        transferMessages.add(dataMessage);

        return transferMessages;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setSettingsType(Constants.SettingsType settingsType) {
        this.settingsType = settingsType;
    }

    public static final Parcelable.Creator<SyncBacklightTimeoutCommand> CREATOR = new Parcelable.Creator<SyncBacklightTimeoutCommand>() {

        @Override
        public SyncBacklightTimeoutCommand createFromParcel(Parcel source) {
            return new SyncBacklightTimeoutCommand(source);
        }

        @Override
        public SyncBacklightTimeoutCommand[] newArray(int size) {
            return new SyncBacklightTimeoutCommand[size];
        }

    };

    protected SyncBacklightTimeoutCommand(Parcel in) {
        // The timestamp passed on is the moment of unparceling, not the moment the command was
        // first built.
        super(BASE, Priority.MEDIUM, System.currentTimeMillis());

        timeout = in.readInt();
        settingsType = Constants.getSettingsTypeFromValue(in.readInt());

        // A flag of 1 means a UUID string follows. Any other value skips reading it, so no UUID is
        // set here and only an error is logged.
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
        dest.writeInt(timeout);
        dest.writeInt(settingsType.getValue());

        // Writes the flag that the Parcel constructor checks before it reads the UUID string.
        if (getUuid() != null) {
            dest.writeInt(1);
            dest.writeString(getUuid().toString());
        } else {
            dest.writeInt(0);
        }
    }

}
