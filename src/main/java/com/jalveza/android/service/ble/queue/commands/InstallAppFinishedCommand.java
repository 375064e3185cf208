/*
 * Builds the BLE message that tells the device an app installation has finished, identified by app
 * id, and carries it across Android parcels. getTransferMessages packs a 6-byte little-endian
 * payload into one DataMessage under the command base. When restored from a parcel, that base is
 * the app-install type at version 4. The parcel holds the app id, an int UUID presence marker and
 * the UUID string, read back in that order.
 */
package com.jalveza.android.service.ble.queue.commands;

import android.content.Context;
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

public class InstallAppFinishedCommand extends BaseCommand {

    private static final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(InstallAppFinishedCommand.class);
    /**
     * App-install header at version 4, used by every instance restored from a parcel.
     */
    private static final BaseMessage BASE = new BaseMessage(
            BaseMessage.BleMessageType.MESSAGE_CONTROL_TYPE_APP_INSTALL.getValue(),
            (short) 4);

    /**
     * Must be set through setAppId before getTransferMessages; it defaults to 0.
     */
    private int appId;
    /**
     * Not written to the parcel, so an unparcelled instance has a null context.
     */
    private Context context;

    public static final Parcelable.Creator<InstallAppFinishedCommand> CREATOR =
            new Parcelable.Creator<InstallAppFinishedCommand>() {

                @Override
                public InstallAppFinishedCommand createFromParcel(Parcel source) {
                    return new InstallAppFinishedCommand(source);
                }

                @Override
                public InstallAppFinishedCommand[] newArray(int size) {
                    return new InstallAppFinishedCommand[size];
                }
            };

    public InstallAppFinishedCommand() {
        setUuid(UUID.randomUUID());
    }



    @Override
    public List<BtMessage> getTransferMessages() {
        log.debug("BLE COMMANDS: install_app_finished");
        List<BtMessage> getMessages = new ArrayList<>();

        // Layout is 1 byte of finish type, a 4-byte app id and 1 zero byte, 6 bytes in all. For
        // appId 258 the id bytes are 0x02 0x01 0x00 0x00.
        ByteBuffer payload = ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN);

        // Narrowed to one byte, so only the low 8 bits of getVal() are sent.
        payload.put((byte)Constants.MessageInstallType.INSTALL_MESSAGE_TYPE_FINISH.getVal());
        payload.putInt(appId);
        payload.put((byte) 0);

        DataMessage message = new DataMessage(getCommandBase(), payload.array());
        getMessages.add(message);

        return getMessages;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    protected InstallAppFinishedCommand(Parcel in) {
        super(BASE, Priority.MEDIUM, System.currentTimeMillis());

        // The app id is read first because writeToParcel writes it first.
        appId = in.readInt();

        int val = in.readInt();
        if (val == 1) {
            String uuidString = in.readString();
            setUuid(UUID.fromString(uuidString));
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
        // Order here is app id, marker, string; the parcel constructor depends on it.
        dest.writeInt(appId);

        if (getUuid() != null) {
            dest.writeInt(1);
            dest.writeString(getUuid().toString());
        } else {
            dest.writeInt(0);
        }
    }
}
