/*
 * Packs a VFTP put header into one 12-byte BLE data message: message type, real and compressed
 * sizes, compression and forced flags, file type and file id. Each field is set through its setter
 * before getTransferMessages runs, and msgType and fileType must not be null there. writeToParcel
 * and the Parcel constructor carry the same fields in the same order.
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

public class VftpPutCommand extends BaseCommand {
    private static final Logger log = LoggerFactory.getLogger(VftpPutCommand.class);

    private VftpMessageType msgType;
    private short realSize;
    private boolean isCompressed;
    private boolean isForced;
    private short compressedSize;
    private VftpFileType fileType;
    private int fileId;



    private static final BaseMessage BASE = new BaseMessage(BaseMessage.BleMessageType.MESSAGE_CONTROL_TYPE_VFTP.getValue(), (short) 0);

    public VftpPutCommand() {
        setUuid(UUID.randomUUID());
    }

    @Override
    public List<BtMessage> getTransferMessages() {
        log.debug("BLE COMMANDS: vftp_put");
        List<BtMessage> messages = new ArrayList<>();

        // Absolute puts fix each field's offset: type at 0, real size at 1–2, flags at 3,
        // compressed size at 4–5, file type at 6 and id at 7–10. Byte 11 is never written and
        // stays zero from allocate.
        ByteBuffer bb = ByteBuffer.allocate(3 * 4).order(ByteOrder.LITTLE_ENDIAN);
        bb.put(0, (byte) msgType.getVal());
        // Little-endian, so a real size of 300 (0x012C) goes out as 2C 01.
        bb.putShort(1, realSize);
        // bit 0: compressed, bit 1: forced
        byte flags = 0;
        if(isCompressed) {
            flags = 1;
        }

        // The OR keeps the compressed bit: compressed and forced gives 1|2 = 3, and forced alone
        // gives 2.
        if(isForced) {
            flags = (byte) (flags | 2);
        }

        bb.put(3, flags);
        bb.putShort(4, compressedSize);
        bb.put(6, (byte) fileType.getVal());
        bb.putInt(7, fileId);

        // array() returns the whole 12-byte backing array, since absolute puts neither move the
        // position nor shrink the limit.
        messages.add(new DataMessage(getCommandBase(), bb.array()));

        return messages;
    }

    public void setMsgType(VftpMessageType msgType) {
        this.msgType = msgType;
    }

    public void setRealSize(short realSize) {
        this.realSize = realSize;
    }

    public void setIsCompressed(boolean isCompressed) {
        this.isCompressed = isCompressed;
    }

    public void setIsForced(boolean force) { isForced = force; }

    public void setCompressedSize(short compressedSize) {
        this.compressedSize = compressedSize;
    }

    public void setFileType(VftpFileType fileType) {
        this.fileType = fileType;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public static final Parcelable.Creator<VftpPutCommand> CREATOR = new Parcelable.Creator<VftpPutCommand>() {
        public VftpPutCommand createFromParcel(Parcel in) {
            return new VftpPutCommand(in);
        }

        public VftpPutCommand[] newArray(int size) {
            return new VftpPutCommand[size];
        }
    };

    protected VftpPutCommand(Parcel in) {
        super(BASE, Priority.MEDIUM, System.currentTimeMillis());

        // Fields are read in the order writeToParcel writes them. In the parcel the two flag bytes
        // sit between realSize and compressedSize, unlike the wire layout.
        msgType = Constants.VftpMessageType.getType(in.readInt());
        // Shorts travel as ints, and casting back restores the value that writeInt sign-extended.
        realSize = (short) in.readInt();
        isCompressed = (in.readByte() == 1);
        isForced = (in.readByte() == 1);
        compressedSize = (short) in.readInt();
        fileType = Constants.getVftpFileTypeFromValue(in.readInt());
        fileId = in.readInt();


        // A marker of 1 means a UUID string follows. Any other value leaves the UUID unset here
        // and logs an error.
        int hasUuid = in.readInt();
        if (hasUuid == 1) {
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
        dest.writeInt(realSize);
        dest.writeByte((byte) (isCompressed ? 1 : 0));
        dest.writeByte((byte) (isForced ? 1 : 0));
        dest.writeInt(compressedSize);
        dest.writeInt(fileType.getVal());
        dest.writeInt(fileId);

        // Writing 0 instead of a string keeps the reader from consuming a string that was never
        // written.
        if (getUuid() != null) {
            dest.writeInt(1);
            dest.writeString(getUuid().toString());
        } else {
            dest.writeInt(0);
        }
    }


}
