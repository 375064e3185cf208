/*
 * Tells the watch to remove an app by sending a five-byte message: the install type's value, then
 * the app id. It uses the same message base as SyncAppInstallCommand, so the leading type byte is
 * what tells the two payloads apart. setRemovedAppId and setInstallType should both be called
 * first. The Parcel pair stores the id, the type value and an optional UUID.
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

public class SyncAppUninstallCommand extends BaseCommand {
    private static final Logger log = LoggerFactory.getLogger(SyncAppUninstallCommand.class);

    /**
     * Defaults to 0 until setRemovedAppId is called or the Parcel constructor restores it.
     */
    private int removedAppId;
    /**
     * Must be non-null before getTransferMessages or writeToParcel, since both call getVal on it.
     */
    private Constants.MessageInstallType installType;
    private static final BaseMessage BASE = new BaseMessage(BaseMessage.BleMessageType.MESSAGE_CONTROL_TYPE_APP_INSTALL.getValue(),
            (short) 4);

    public SyncAppUninstallCommand() {

        setUuid(UUID.randomUUID());
    }

    @Override
    public List<BtMessage> getTransferMessages() {
        log.debug("BLE COMMANDS: sync_app_uninstall_details_command");
        List<BtMessage> messageQueue = new ArrayList<>();

        ByteBuffer byteBuffer = ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN); //1B - installVal, 4B - removedAppId
        byteBuffer.put((byte) installType.getVal()); //uninstall/install
        // Written little-endian, so app id 258 goes out as 02 01 00 00 after the type byte.
        byteBuffer.putInt(removedAppId);
        messageQueue.add(new DataMessage(getCommandBase(), byteBuffer.array()));

        return messageQueue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setRemovedAppId(int removedAppId) {
        this.removedAppId = removedAppId;
    }

    public void setInstallType(Constants.MessageInstallType installType) {
        this.installType = installType;
    }

    public static final Parcelable.Creator<SyncAppUninstallCommand> CREATOR = new Parcelable.Creator<SyncAppUninstallCommand>() {
        @Override
        public SyncAppUninstallCommand createFromParcel(Parcel source) {
            return new SyncAppUninstallCommand(source);
        }

        @Override
        public SyncAppUninstallCommand[] newArray(int size) {
            return new SyncAppUninstallCommand[size];
        }
    };

    protected SyncAppUninstallCommand(Parcel in) {
        super(BASE, Priority.MEDIUM, System.currentTimeMillis());
        // The parcel holds the id before the type, the reverse of the BLE payload; writeToParcel
        // uses this same order.
        removedAppId = in.readInt();
        installType = Constants.getMessageInstallTypeFromValue(in.readInt());
        // Flag 1 means a UUID string follows; otherwise no UUID is set and only an error is
        // logged.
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
        dest.writeInt(removedAppId);
        dest.writeInt(installType.getVal());
        if (getUuid() != null) {
            dest.writeInt(1);
            dest.writeString(getUuid().toString());
        } else {
            dest.writeInt(0);
        }
    }
}
