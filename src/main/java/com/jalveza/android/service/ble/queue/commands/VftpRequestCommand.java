/*
 * Builds the six-byte VFTP request payload that names a file by type and id, and sends it as a
 * single BLE data message. msgType, fileType and fileId must be set before getTransferMessages.
 * The Parcel constructor reads back exactly what writeToParcel writes, ending with an optional
 * UUID.
 */
package com.jalveza.android.service.ble.queue.commands;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalveza.android.service.ble.messages.BaseMessage;
import com.jalveza.android.service.ble.messages.BtMessage;
import com.jalveza.android.service.ble.messages.DataMessage;
import com.jalveza.android.service.ble.queue.BaseCommand;
import com.jalveza.android.utils.Constants;
import com.jalveza.android.utils.Constants.VftpFileType;
import com.jalveza.android.utils.Constants.VftpMessageType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VftpRequestCommand extends BaseCommand {

    private static final Logger log = LoggerFactory.getLogger(VftpRequestCommand.class);

    private VftpMessageType msgType;
    private VftpFileType fileType;
    private int fileId;

    private static final BaseMessage BASE = new BaseMessage(BaseMessage.BleMessageType.MESSAGE_CONTROL_TYPE_VFTP.getValue(), (short) 0);

    public VftpRequestCommand() {
        setUuid(UUID.randomUUID());
    }

    @Override
    public List<BtMessage> getTransferMessages() {
        log.debug("BLE COMMANDS: vftp_request");
        List<BtMessage> messages = new ArrayList<>();

        // Relative puts advance the position, so the order of the three puts is the wire order:
        // message type byte, file type byte, then the 4-byte id.
        ByteBuffer bb = ByteBuffer.allocate(1 * 2 + 4).order(ByteOrder.LITTLE_ENDIAN);
        bb.put((byte) msgType.getVal());
        bb.put((byte) fileType.getVal());
        // Little-endian, so fileId 1 is sent as 01 00 00 00 after the two type bytes.
        bb.putInt(fileId);

        // The three puts fill the buffer exactly, so array() yields the complete six-byte payload.
        messages.add(new DataMessage(getCommandBase(), bb.array()));

        return messages;
    }

    public void setMsgType(VftpMessageType msgType) {
        this.msgType = msgType;
    }

    public void setFileType(VftpFileType fileType) {
        this.fileType = fileType;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public static final Parcelable.Creator<VftpRequestCommand> CREATOR = new Parcelable.Creator<VftpRequestCommand>() {
        public VftpRequestCommand createFromParcel(Parcel in) {
            return new VftpRequestCommand(in);
        }

        public VftpRequestCommand[] newArray(int size) {
            return new VftpRequestCommand[size];
        }
    };

    protected VftpRequestCommand(Parcel in) {
        super(BASE, Priority.MEDIUM, System.currentTimeMillis());

        // Same order as writeToParcel: message type, file type, id, then the UUID marker.
        int type = in.readInt();
        msgType = Constants.VftpMessageType.getType(type);
        fileType = Constants.getVftpFileTypeFromValue(in.readInt());
        fileId = in.readInt();

        int hasUuid = in.readInt();

        // Only a marker of 1 is followed by a string; any other value means none was written and
        // the UUID stays unset.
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
        dest.writeInt(msgType.getVal());
        dest.writeInt(fileType.getVal());
        dest.writeInt(fileId);

        // The marker lets the Parcel constructor decide whether a string follows.
        if (getUuid() != null) {
            dest.writeInt(1);
            dest.writeString(getUuid().toString());
        } else {
            dest.writeInt(0);
        }
    }
}
