/*
 * Packs four warning toggles into one bit field and sends it as a three-byte settings message. The
 * toggles cover link loss and low battery, each as an icon and as a notification. The same toggles
 * also go into a Parcel and back. Each toggle is false until its setter is called, so a command
 * with none set sends a zero mask.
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

public class SyncWarningOptionsCommand extends BaseCommand {

    private static final Logger log = LoggerFactory.getLogger(SyncWarningOptionsCommand.class);
    /**
     * Same header as SyncTypeNotificationsModeCommand; the settings type byte in the payload tells
     * the two apart.
     */
    private static final BaseMessage BASE = new BaseMessage(BaseMessage.BleMessageType.MESSAGE_CONTROL_SETTINGS.getValue(), (short) 0);

    private boolean defaultLinkLostIcon;
    private boolean defaultLowBatteryIcon;
    private boolean defaultLinkLostNotification;
    
    private boolean defaultLowBatteryNotifications;

    public static final Parcelable.Creator<SyncWarningOptionsCommand> CREATOR = new Parcelable.Creator<SyncWarningOptionsCommand>() {
        @Override
        public SyncWarningOptionsCommand createFromParcel(Parcel in) {
            return new SyncWarningOptionsCommand(in);
        }

        @Override
        public SyncWarningOptionsCommand[] newArray(int size) {
            return new SyncWarningOptionsCommand[size];
        }
    };

    public SyncWarningOptionsCommand() { this.setUuid(UUID.randomUUID()); }

    @Override
    public List<BtMessage> getTransferMessages() {
        log.debug("BLE COMMAND: sync_warning_options");

        // Rebuilt on every call from the current field values, so setter changes made before
        // sending are included.
        byte[] dataBytes = getWarningData();


        DataMessage dataMessage = new DataMessage(this.getCommandBase(), dataBytes);
        List<BtMessage> msgList = new ArrayList<BtMessage>();

        msgList.add(dataMessage);
        return msgList;
    }

    private byte[] getWarningData() {

        // Same three-byte layout as the notification mode command: leading byte 1, settings type,
        // value byte.
        ByteBuffer dataBytes = ByteBuffer.allocate(3).order(ByteOrder.LITTLE_ENDIAN);
        dataBytes.put((byte) 1);
        dataBytes.put((byte) Constants.SettingsType.SETTING_TYPE_WARNING_OPTIONS.getValue());


        byte data = 0;

        // Bit 0 is the link lost icon, bit 1 the low battery icon, bit 2 the link lost
        // notification and bit 3 low battery notifications; the upper four bits stay 0. For
        // example, link lost icon plus low battery notifications gives 0x01 | 0x08 = 0x09.
        data = (byte) (data | (defaultLinkLostIcon ? 0x01 : 0x00));
        data = (byte) (data | (defaultLowBatteryIcon ? 0x02 : 0x00));
        data = (byte) (data | (defaultLinkLostNotification ? 0x04 : 0x00));
        data = (byte) (data | (defaultLowBatteryNotifications ? 0x08 : 0x00));

        log.debug("BLE SYNC WARNINGS: - " + data);

        dataBytes.put(data);

        return dataBytes.array();
    }

    public void setDefaultLinkLostIcon(boolean defaultLinkLostIcon) {
        this.defaultLinkLostIcon = defaultLinkLostIcon;
    }

    public void setDefaultLinkLostNotification(boolean defaultLinkLostNotification) {
        this.defaultLinkLostNotification = defaultLinkLostNotification;
    }

    public void setDefaultLowBatteryIcon(boolean defaultLowBatteryIcon) {
        this.defaultLowBatteryIcon = defaultLowBatteryIcon;
    }

    public void setDefaultLowBatteryNotifications(boolean defaultLowBatteryNotifications) {
        this.defaultLowBatteryNotifications = defaultLowBatteryNotifications;
    }

    protected SyncWarningOptionsCommand(Parcel in) {
        // Priority and timestamp are set at unparceling time rather than restored.
        super(BASE, Priority.MEDIUM, System.currentTimeMillis());

        // Each flag is read as an int in the order writeToParcel writes it, and only 1 counts as
        // true.
        defaultLinkLostIcon = in.readInt() == 1;
        defaultLowBatteryIcon = in.readInt() == 1;
        defaultLinkLostNotification = in.readInt() == 1;
        defaultLowBatteryNotifications = in.readInt() == 1;

        // UUID
        int hasUuid = in.readInt();
        if (hasUuid == 1) {
            String msgUuid = in.readString();
            this.setUuid(UUID.fromString(msgUuid));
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

        // Booleans are stored as 1 or 0 in a fixed order: link lost icon, low battery icon, link
        // lost notification, low battery notifications. The UUID flag and string follow.
        dest.writeInt(defaultLinkLostIcon ? 1 : 0);
        dest.writeInt(defaultLowBatteryIcon ? 1 : 0);
        dest.writeInt(defaultLinkLostNotification ? 1 : 0);
        dest.writeInt(defaultLowBatteryNotifications ? 1 : 0);

        if (this.getUuid() != null) {
            dest.writeInt(1);
            dest.writeString(this.getUuid().toString());
        } else {
            dest.writeInt(0);
        }
    }
}
