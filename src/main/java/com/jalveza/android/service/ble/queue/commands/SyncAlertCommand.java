/*
 * Sends an already-packed alert byte array to the watch as a single DataMessage, and moves that
 * array between processes as a Parcelable. The command does no encoding of its own. setPackedAlert
 * supplies the bytes and getTransferMessages forwards them unchanged. The parcel format is a
 * length, then the bytes, then an optional UUID.
 */
package com.jalveza.android.service.ble.queue.commands;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalveza.android.service.ble.messages.BaseMessage;
import com.jalveza.android.service.ble.messages.BtMessage;
import com.jalveza.android.service.ble.messages.DataMessage;
import com.jalveza.android.service.ble.queue.BaseCommand;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncAlertCommand extends BaseCommand {
    private static final Logger log = LoggerFactory.getLogger(SyncAlertCommand.class);

    private byte[] packedAlert;
    private static final BaseMessage BASE = new BaseMessage(BaseMessage.BleMessageType.MESSAGE_CONTROL_TYPE_ALERT.getValue(),
            (short) 0);

    public SyncAlertCommand() {
        setUuid(UUID.randomUUID());
    }

    @Override
    public List<BtMessage> getTransferMessages() {
        log.debug("BLE COMMANDS: sync_alert");
        List<BtMessage> messageQueue = new ArrayList<>();;
        // A null array yields an empty message list, so nothing is sent.
        if (packedAlert != null) {
            // Copying into a buffer of the same size leaves the bytes unchanged; byte order has no
            // effect on single-byte puts.
            ByteBuffer byteBuffer = ByteBuffer.allocate(packedAlert.length).order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put(packedAlert);
            messageQueue.add(new DataMessage(getCommandBase(), byteBuffer.array()));
        }
        return messageQueue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setPackedAlert(byte[] packedAlert) {
        this.packedAlert = packedAlert;
    }

    public static final Parcelable.Creator<SyncAlertCommand> CREATOR = new Parcelable.Creator<SyncAlertCommand>() {
        @Override
        public SyncAlertCommand createFromParcel(Parcel source) {
            return new SyncAlertCommand(source);
        }

        @Override
        public SyncAlertCommand[] newArray(int size) {
            return new SyncAlertCommand[size];
        }
    };

    protected SyncAlertCommand(Parcel in) {
        // The timestamp passed here is taken when the command is unparcelled.
        super(BASE, Priority.MEDIUM, System.currentTimeMillis());
        // The explicit length sizes the target array, because readByteArray needs an array whose
        // length matches the one written.
        int length = in.readInt();
        packedAlert = new byte[length];
        in.readByteArray(packedAlert);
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
        // packedAlert must be non-null here, otherwise reading its length throws.
        int length = packedAlert.length;
        dest.writeInt(length);
        dest.writeByteArray(packedAlert);
        if (getUuid() != null) {
            dest.writeInt(1);
            dest.writeString(getUuid().toString());
        } else {
            dest.writeInt(0);
        }
    }
}
