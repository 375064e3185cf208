/*
 * Turns a firmware image file into the sequence of BLE messages for a system update.
 * getTransferMessages reads the file named by pathToFile and sends its first 16 bytes as a header
 * message. The rest follows as numbered, fixed-size data messages, all under the command base.
 * setPathToFile must be called before messages are built. The parcel carries the path and the
 * UUID, and the protected constructor restores them with the system-update header at version 1.
 */
package com.jalveza.android.service.ble.queue.commands;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalveza.android.service.ble.messages.BaseMessage;
import com.jalveza.android.service.ble.messages.BtMessage;
import com.jalveza.android.service.ble.messages.DataMessage;
import com.jalveza.android.service.ble.queue.BaseCommand;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class KernelUpdateCommand extends BaseCommand {

    private static final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(KernelUpdateCommand.class);
    /**
     * System-update header at version 1 for instances restored from a parcel.
     */
    private static final BaseMessage BASE = new BaseMessage(
            BaseMessage.BleMessageType.MESSAGE_CONTROL_TYPE_SYSTEM_UPDATE.getValue(),
            (short) 1);

    public static final Parcelable.Creator<KernelUpdateCommand> CREATOR =
            new Parcelable.Creator<KernelUpdateCommand>() {

                @Override
                public KernelUpdateCommand createFromParcel(Parcel source) {
                    return new KernelUpdateCommand(source);
                }

                @Override
                public KernelUpdateCommand[] newArray(int size) {
                    return new KernelUpdateCommand[size];
                }
            };

    private String pathToFile;

    public KernelUpdateCommand() {
        setUuid(UUID.randomUUID());
    }


    /**
     * Bytes of file data per message; with a 1-byte type and a 2-byte sequence number, each data
     * message is 549 bytes.
     */
    private static final int BLOCK_SIZE = 546;

    @Override
    public List<BtMessage> getTransferMessages() {
        List<BtMessage> messages = new ArrayList<>();

        log.debug("BLE COMMANDS: kernel_update_command");
        DataMessage dataMessage;
        byte data[];

        RandomAccessFile input = null;
        try {
            File softwareOSFile = new File(pathToFile);

            input = new RandomAccessFile(softwareOSFile, "r");
            // Everything after the 16-byte header is sent in blocks; a file of 16 bytes or less
            // gives a count of zero or below, so only the header message is produced.
            int totalBytes = (int) input.length() - 16;
            int readStartByte = 0;
            short seqMsg = 0;
            byte[] HEADER_64_WORD_BUFFER = new byte[16];
            input.read(HEADER_64_WORD_BUFFER, 0, 16);

            // Header message: marker byte 0x66 followed by the 16 header bytes, 17 bytes in all.
            ByteBuffer buffer = ByteBuffer.allocate(17).order(ByteOrder.LITTLE_ENDIAN);
            buffer.put((byte) 0x66);
            buffer.put(HEADER_64_WORD_BUFFER);
            data = buffer.array();

            dataMessage = new DataMessage(getCommandBase(), data);
            messages.add(dataMessage);

            byte[] MAIN_BUFFER = new byte[BLOCK_SIZE];


            // Example: a 1016-byte file gives totalBytes 1000, so two blocks of 546 and 454 bytes
            // with sequence numbers 0 and 1, after the header message.
            while (readStartByte < totalBytes) {
                int numReadBytes = Math.min(BLOCK_SIZE, totalBytes - readStartByte);

                int offset = 0;
                // read may return fewer bytes than asked, so this loops until the block is full or
                // end of file is reached.
                while (offset < numReadBytes) {
                    int read = input.read(MAIN_BUFFER, offset, numReadBytes - offset);
                    if (read == -1) {
                        break;
                    }
                    offset += read;
                }

                // Advances by the planned block size even when end of file stopped the inner loop
                // early.
                readStartByte += numReadBytes;

                buffer = ByteBuffer.allocate(549).order(ByteOrder.LITTLE_ENDIAN);
                buffer.put((byte) 2);
                buffer.putShort(seqMsg);
                // The whole 546-byte buffer is copied, so every data message, the last included,
                // is 549 bytes long.
                buffer.put(MAIN_BUFFER);

                data = buffer.array();
                dataMessage = new DataMessage(getCommandBase(), data);
                messages.add(dataMessage);

                // seqMsg is a short, so after 32767 it wraps to -32768; that happens past 32768
                // blocks, about 17.9 MB of data.
                seqMsg++;
            }
        } catch (FileNotFoundException e) {
            // Thrown while opening the file, before any message is added, so the returned list is
            // empty.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // A read failure discards the messages built so far, so callers get an empty list
            // rather than a partial image.
            messages.clear();
        } finally {
            // Closes the file on every path, including after an exception.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return messages;
    }


    public void setPathToFile(String pathToFile) {
        this.pathToFile = pathToFile;
    }

    protected KernelUpdateCommand(Parcel in) {
        super(BASE, Priority.HIGH, System.currentTimeMillis());

        // The path is read first, matching the first write in writeToParcel.
        pathToFile = in.readString();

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
        dest.writeString(pathToFile);

        if (getUuid() != null) {
            dest.writeInt(1);
            dest.writeString(getUuid().toString());
        } else {
            dest.writeInt(0);
        }
    }
}
