/*
 * Sets the watch's backlight level by sending a three-byte settings message: a constant 1, the
 * backlight-level setting type, then the intensity. setIntensity supplies the value. The Parcel
 * pair carries only that int plus an optional UUID.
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

public class SyncBacklightIntensityCommand extends BaseCommand {
    private static final Logger log = LoggerFactory.getLogger(SyncBacklightIntensityCommand.class);

    /**
     * Defaults to 0 until setIntensity is called or the Parcel constructor restores it.
     */
    private int intensity;
    private static final BaseMessage BASE = new BaseMessage(BaseMessage.BleMessageType.MESSAGE_CONTROL_SETTINGS.getValue(),
            (short) 0);

    public SyncBacklightIntensityCommand() {

        setUuid(UUID.randomUUID());
    }

    @Override
    public List<BtMessage> getTransferMessages() {
        log.debug("BLE COMMANDS: sync_backlight_int");
        log.debug("BACKLIGHT - INTENSITY - send intensity with value " + intensity);
        List<BtMessage> messageQueue = new ArrayList<>();;
        // Fixed at three single bytes, so byte order does not change the payload.
        int size = 3;
        ByteBuffer byteBuffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        // This first byte is a constant; the next two bytes are the setting type and its value.
        byteBuffer.put((byte) 1);
        byteBuffer.put((byte) Constants.SettingsType.SETTING_TYPE_BACKLIGHT_LEVEL.getValue());
        // Narrowed to one byte, so intensity 200 goes out as 0xC8, and anything above 255 keeps
        // only its low eight bits.
        byteBuffer.put((byte) intensity);

        messageQueue.add(new DataMessage(getCommandBase(), byteBuffer.array()));
        return messageQueue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    public static final Parcelable.Creator<SyncBacklightIntensityCommand> CREATOR = new Parcelable.Creator<SyncBacklightIntensityCommand>() {
        @Override
        public SyncBacklightIntensityCommand createFromParcel(Parcel source) {
            return new SyncBacklightIntensityCommand(source);
        }

        @Override
        public SyncBacklightIntensityCommand[] newArray(int size) {
            return new SyncBacklightIntensityCommand[size];
        }
    };

    protected SyncBacklightIntensityCommand(Parcel in) {
        super(BASE, Priority.MEDIUM, System.currentTimeMillis());
        // The read order mirrors writeToParcel: intensity first, then the UUID flag and string.
        this.intensity = in.readInt();
        int hasUUID = in.readInt();
        if (hasUUID == 1) {
            String uuidStr = in.readString();
            setUuid(UUID.fromString(uuidStr));
        } else {
            log.error("UUID missing in TIME SYNC");
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.intensity);
        if (getUuid() != null) {
            dest.writeInt(1);
            dest.writeString(getUuid().toString());
        } else {
            dest.writeInt(0);
        }
    }
}
