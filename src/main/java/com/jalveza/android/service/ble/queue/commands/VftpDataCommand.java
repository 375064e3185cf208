/*
 * Splits a file's content into numbered data packets for a VFTP transfer over BLE. The command can
 * also be passed between components as a Parcelable. setFile must be called before
 * getTransferMessages, which asks VftpHelpers how many packages the content needs and builds one
 * DataMessage per package. The Parcel constructor rebuilds the file's metadata and content in the
 * same field order that writeToParcel writes them, so the two methods must change together.
 */
package com.jalveza.android.service.ble.queue.commands;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalveza.android.managers.transfer_manager.VftpFile;
import com.jalveza.android.managers.transfer_manager.VftpHelpers;
import com.jalveza.android.service.ble.messages.BaseMessage;
import com.jalveza.android.service.ble.messages.BtMessage;
import com.jalveza.android.service.ble.messages.DataMessage;
import com.jalveza.android.service.ble.queue.BaseCommand;
import com.jalveza.android.utils.Constants;
import com.jalveza.android.utils.Constants.VftpMessageType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VftpDataCommand extends BaseCommand {
    private static final Logger log = LoggerFactory.getLogger(VftpDataCommand.class);

    private VftpFile file;
    private VftpMessageType msgType;


    /**
     * Header shared by every instance: the VFTP control message type with a zero short. Only the
     * Parcel constructor hands it to the superclass.
     */
    private static final BaseMessage BASE = new BaseMessage(BaseMessage.BleMessageType.MESSAGE_CONTROL_TYPE_VFTP.getValue(), (short) 0);

    /**
     * A new command gets a random UUID, while a rebuilt one takes its UUID from the parcel
     * instead.
     */
    public VftpDataCommand() {
        setUuid(UUID.randomUUID());
    }

    @Override
    public List<BtMessage> getTransferMessages() {
        log.debug("BLE COMMANDS: vftp_data");
        List<BtMessage> messages = new ArrayList<>();

        int packageCount = VftpHelpers.getPackageCount(file.getFileContent().length);


        // Builds one message per package, so if getPackageCount returns 0 the returned list is
        // empty.
        for (int i = 0; i < packageCount; i++) {

            log.debug("VFTP - pack_file_section: " + i + " of " + packageCount + ". Full content size = " + file.getFileContent().length);
            int packageSize = VftpHelpers.getDataPackageSize(i, file.getFileContent().length);

            // message type (1 byte) + package index (2 bytes) + file section
            ByteBuffer bb = ByteBuffer.allocate(1 + 2 + 1 * packageSize).order(ByteOrder.LITTLE_ENDIAN);
            bb.put((byte)VftpMessageType.VFTP_MESSAGE_TYPE_DATA.getVal());
            // Little-endian order puts the low byte first, so package 258 (0x0102) is sent as 02
            // 01.
            bb.putShort((short) i);
            // The buffer has room for exactly packageSize section bytes. getFileSection must
            // return no more than getDataPackageSize gives for the same index, or put throws
            // BufferOverflowException; fewer bytes leave trailing zeros.
            bb.put(VftpHelpers.getFileSection(i, file.getFileContent()));

            messages.add(new DataMessage(getCommandBase(), bb.array()));
        }



        return messages;
    }

    public void setFile(VftpFile file) {
        this.file = file;
    }

    public void setMsgType(VftpMessageType msgType) {
        this.msgType = msgType;
    }


    public static final Parcelable.Creator<VftpDataCommand> CREATOR = new Parcelable.Creator<VftpDataCommand>() {
        public VftpDataCommand createFromParcel(Parcel in) {
            return new VftpDataCommand(in);
        }

        public VftpDataCommand[] newArray(int size) {
            return new VftpDataCommand[size];
        }
    };

    protected VftpDataCommand(Parcel in) {
        super(BASE, Priority.MEDIUM, System.currentTimeMillis());

        // Read order must mirror writeToParcel exactly: message type, file type, id, both sizes,
        // the two flag bytes, the content, then the UUID marker.
        msgType = Constants.VftpMessageType.getType(in.readInt());

        file = new VftpFile();
        file.setType(Constants.getVftpFileTypeFromValue(in.readInt()));
        file.setFileId(in.readInt());
        // Sizes travel as ints and are cast back to short. writeInt sign-extends a short, so the
        // cast restores the same value.
        file.setUncompressedSize((short) in.readInt());
        file.setCompressedSize((short) in.readInt());
        file.setIsCompressed(in.readByte() == 1);
        file.setIsForced(in.readByte() == 1);

        // The explicit length lets the array be allocated before readByteArray fills it, and
        // readByteArray expects that length to match what was written.
        int size = in.readInt();
        byte fileContent[] = new byte[size];
        in.readByteArray(fileContent);
        file.setFileContent(fileContent);

        // A marker of 1 means a UUID string follows. Any other value leaves the UUID unset by this
        // constructor and only logs an error.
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

        dest.writeInt(file.getType().getVal());
        dest.writeInt(file.getFileId());
        dest.writeInt(file.getUncompressedSize());
        dest.writeInt(file.getCompressedSize());
        dest.writeByte((byte) (file.getIsCompressed() ? 1 : 0));
        dest.writeByte((byte) (file.getIsForced() ? 1 : 0));
        dest.writeInt(file.getFileContent().length);
        dest.writeByteArray(file.getFileContent());


        // The 0/1 marker tells the Parcel constructor whether to read a string next.
        if (getUuid() != null) {
            dest.writeInt(1);
            dest.writeString(getUuid().toString());
        } else {
            dest.writeInt(0);
        }
    }


}
