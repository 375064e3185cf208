/*
 * Sends a two-byte VFTP status reply as one BLE data message, holding the message type followed by
 * the status value. status and msgType must both be set before getTransferMessages runs. Parcel
 * support writes and reads the two values plus an optional UUID, and both sides must keep the same
 * order.
 */
package com.jalveza.android.service.ble.queue.commands;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalveza.android.service.ble.messages.BaseMessage;
import com.jalveza.android.service.ble.messages.BtMessage;
import com.jalveza.android.service.ble.messages.DataMessage;
import com.jalveza.android.service.ble.queue.BaseCommand;
import com.jalveza.android.utils.Constants;
import com.jalveza.android.utils.Constants.VftpMessageType;
import com.jalveza.android.utils.Constants.VftpStatus;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VftpStatusCommand extends BaseCommand {

    private static final Logger log = LoggerFactory.getLogger(VftpStatusCommand.class);

    private VftpStatus status;
    private VftpMessageType msgType;


    private static final BaseMessage BASE = new BaseMessage(BaseMessage.BleMessageType.MESSAGE_CONTROL_TYPE_VFTP.getValue(), (short) 0);

    public VftpStatusCommand() {
        setUuid(UUID.randomUUID());
    }

    @Override
    public List<BtMessage> getTransferMessages() {
        log.debug("BLE COMMANDS: vftp_status");
        List<BtMessage> messages = new ArrayList<>();

        // Each value is cast to one byte, so only the low 8 bits of getVal() reach the device.
        ByteBuffer bb = ByteBuffer.allocate(2 * 1).order(ByteOrder.LITTLE_ENDIAN);
        // Wire order is message type then status, the reverse of the parcel order.
        bb.put((byte)msgType.getVal());
        bb.put((byte)status.getVal());

        messages.add(new DataMessage(getCommandBase(), bb.array()));

        return messages;
    }

    public void setStatus(VftpStatus status) {
        this.status = status;
    }

    public void setMsgType(VftpMessageType msgType) {
        this.msgType = msgType;
    }


    public static final Parcelable.Creator<VftpStatusCommand> CREATOR = new Parcelable.Creator<VftpStatusCommand>() {
        public VftpStatusCommand createFromParcel(Parcel in) {
            return new VftpStatusCommand(in);
        }

        public VftpStatusCommand[] newArray(int size) {
            return new VftpStatusCommand[size];
        }
    };

    protected VftpStatusCommand(Parcel in) {
        super(BASE, Priority.MEDIUM, System.currentTimeMillis());

        // Status is read first to match writeToParcel, so swapping these two reads would mix the
        // values up.
        int stat = in.readInt();
        status = Constants.getVftpStatusFromValue(stat);
        msgType = Constants.VftpMessageType.getType(in.readInt());

        // A marker of 1 means a UUID string follows; otherwise the UUID stays unset and an error
        // is logged.
        int hasUuid = in.readInt();

        if(hasUuid == 1) {
            String uuid = in.readString();
            setUuid(UUID.fromString(uuid));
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
        dest.writeInt(status.getVal());
        dest.writeInt(msgType.getVal());

        // The 0/1 marker lets the reader know whether to consume a string.
        if (getUuid() != null) {
            dest.writeInt(1);
            dest.writeString(getUuid().toString());
        } else {
            dest.writeInt(0);
        }

    }
}
