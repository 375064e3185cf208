/*
 * Sends the watch's notification mode as a three-byte settings message and packs the mode into a
 * Parcel and back. setNotificationMode must be called before getTransferMessages or writeToParcel,
 * because both call getValue on notificationMode.
 */
package com.jalveza.android.service.ble.queue.commands;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalveza.android.service.ble.messages.BaseMessage;
import com.jalveza.android.service.ble.messages.BtMessage;
import com.jalveza.android.service.ble.messages.DataMessage;
import com.jalveza.android.service.ble.queue.BaseCommand;
import com.jalveza.android.utils.ByteManipulationUtils;
import com.jalveza.android.utils.Constants;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncTypeNotificationsModeCommand extends BaseCommand {

    private static final Logger log = LoggerFactory.getLogger(SyncTypeNotificationsModeCommand.class);
    /**
     * Settings control message type with subtype 0, the same header SyncWarningOptionsCommand
     * uses; the settings type byte in the payload tells them apart.
     */
    private static final BaseMessage BASE = new BaseMessage(BaseMessage.BleMessageType.MESSAGE_CONTROL_SETTINGS.getValue(), (short) 0);

    private Constants.NotificationMode notificationMode;

    public static final Parcelable.Creator<SyncTypeNotificationsModeCommand> CREATOR = new Parcelable.Creator<SyncTypeNotificationsModeCommand>() {
        @Override
        public SyncTypeNotificationsModeCommand createFromParcel(Parcel in) {
            return new SyncTypeNotificationsModeCommand(in);
        }

        @Override
        public SyncTypeNotificationsModeCommand[] newArray(int size) {
            return new SyncTypeNotificationsModeCommand[size];
        }
    };

    public SyncTypeNotificationsModeCommand() { this.setUuid(UUID.randomUUID()); }

    @Override
    public List<BtMessage> getTransferMessages() {
        log.debug("BLE COMMAND: sync_activity_options");

        // Layout: a fixed leading byte 1, the settings type code for notifications mode, then the
        // mode value cast to one byte. Little-endian order has no effect on single bytes.
        ByteBuffer dataBytes = ByteBuffer.allocate(3).order(ByteOrder.LITTLE_ENDIAN);

        dataBytes.put((byte) 1);
        dataBytes.put((byte) Constants.SettingsType.SETTING_TYPE_NOTIFICATIONS_MODE.getValue());
        dataBytes.put((byte) notificationMode.getValue());

        log.debug("NOTIFICATIONS DISPLAY: Command for watch = " + ByteManipulationUtils.byteArrayToString(dataBytes.array()));

        DataMessage dataMessage = new DataMessage(this.getCommandBase(), dataBytes.array());
        List<BtMessage> msgList = new ArrayList<BtMessage>();

        msgList.add(dataMessage);
        return msgList;
    }


    /**
     * A null mode is not rejected here, although getTransferMessages and writeToParcel both call
     * getValue on it.
     */
    public void setNotificationMode(Constants.NotificationMode mode) {
        notificationMode = mode;
    }

    protected SyncTypeNotificationsModeCommand(Parcel in) {
        // Priority and timestamp are set at unparceling time, not copied from the parcel.
        super(BASE, Priority.MEDIUM, System.currentTimeMillis());

        int modeVal = in.readInt();
        // The integer written by writeToParcel is mapped back to the enum through Constants; what
        // an unknown value yields depends on that lookup.
        notificationMode = Constants.getNotificationModeFromValue(modeVal);
        // UUID
        int hasUuid = in.readInt();
        if (hasUuid == 1) {
            String msgUuid = in.readString();
            this.setUuid(UUID.fromString(msgUuid));
        } else {
            log.error("UUID missing in SYNC TYPE NOTIFICATION MODE");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Only the numeric value is stored, followed by UUID flag 1 and the UUID string, or flag 0
        // alone.
        int modeVal = notificationMode.getValue();
        dest.writeInt(modeVal);

        if (this.getUuid() != null) {
            dest.writeInt(1);
            dest.writeString(this.getUuid().toString());
        } else {
            dest.writeInt(0);
        }
    }
}
