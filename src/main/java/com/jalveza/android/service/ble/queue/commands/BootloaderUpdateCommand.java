/*
 * Builds the message sequence that sends an update image file to the device over BLE.
 * getTransferMessages reads the file at pathToFile, which must be set first: the first 16 bytes go
 * into one leading message, and the rest is cut into 546-byte blocks, each sent with a marker byte
 * and a 16-bit block index. Only the Parcel constructor assigns the header and HIGH priority; the
 * no-argument constructor only creates a random UUID.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BootloaderUpdateCommand extends BaseCommand {

    private static final Logger log = LoggerFactory.getLogger(BootloaderUpdateCommand.class);

    private static final BaseMessage BASE = new BaseMessage(BaseMessage.BleMessageType.MESSAGE_CONTROL_TYPE_SYSTEM_UPDATE.getValue(), (short) 1);
    private static final int BLOCK_SIZE = 546;

    private String pathToFile;

    public BootloaderUpdateCommand() {
        this.setUuid(UUID.randomUUID());
    }

    @Override
    public List<BtMessage> getTransferMessages() {
        log.debug("BLE COMMANDS: boot_update");
        List<BtMessage> messages = new ArrayList<>();

        DataMessage dataMessage;
        ByteBuffer b;
        RandomAccessFile input = null;

        try {

            File softwareOSFile = new File(pathToFile);

            input = new RandomAccessFile(softwareOSFile, "r");

            int position;
            short packets = 0;
            // Counts the image bytes after the leading 16; e.g. a 1108-byte file gives 1092, sent
            // as two blocks.
            int size = (int) input.length() - 16;// 16 bytes == signature
            int totalBlockNb = (int) Math.ceil(((float)size) / ((float)(BLOCK_SIZE)));

            position = 0;
            int id = 0x65;
            byte[] header_buff = new byte[16];
            b = ByteBuffer.allocate(1 + 16).order(ByteOrder.LITTLE_ENDIAN);
            // The leading message is 17 bytes: the fixed id byte, then the first 16 bytes of the
            // file. Reading them also moves the file pointer, so block reads start at offset 16.
            b.put((byte) (id & 0xFF));

            input.read(header_buff, 0, 16);
            b.put(header_buff);
            dataMessage = new DataMessage(this.getCommandBase(), b.array());
            messages.add(dataMessage);

            // This is the main loop of bootloader service

            byte[] bleBuffer = new byte[BLOCK_SIZE];
            while(position < size) {

                int bytesRead2 = 0;

                int rest = BLOCK_SIZE;

                // The last block is shortened to what remains; with size 600 the first pass reads
                // 546 bytes and the second reads 54, ending at position 600.
                if(position + rest > size)
                    rest = size - position;

                while(bytesRead2 < rest) {

                    // read may return fewer bytes than requested, so this loop keeps reading until
                    // rest bytes are in place or the end of the file is reached.
                    int read = input.read(bleBuffer, bytesRead2, rest - bytesRead2);

                    if(read == -1){
                        break;
                    }

                    bytesRead2 += read;

                }

                position += rest;

                // 1 byte marker + 2 bytes packet index + block
                b = ByteBuffer.allocate(BLOCK_SIZE + 3).order(ByteOrder.LITTLE_ENDIAN);
                // The whole 546-byte buffer is appended, so every block message is 549 bytes
                // whatever rest was. The index goes low byte first, e.g. block 300 becomes 0x2C,
                // 0x01.
                b.put((byte) 1).put((byte)(packets & 0xFF)).put((byte)((packets >> 8) & 0xFF))
                        .put(bleBuffer);

                dataMessage = new DataMessage(this.getCommandBase(), b.array());
                messages.add(dataMessage);

                packets++;
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Any I/O failure drops the messages built so far, so the caller receives an empty
            // list.
            messages.clear();
        } catch (IOException e) {
            e.printStackTrace();
            messages.clear();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // If an I/O error occurs, an empty list is returned.
        return messages;
    }

    public void setPathToFile (String path) {
        this.pathToFile = path;
    }


    public static final Parcelable.Creator<BootloaderUpdateCommand> CREATOR
            = new Parcelable.Creator<BootloaderUpdateCommand>() {
        @Override
        public BootloaderUpdateCommand createFromParcel(Parcel in) {
            return new BootloaderUpdateCommand(in);
        }

        @Override
        public BootloaderUpdateCommand[] newArray(int size) {
            return new BootloaderUpdateCommand[size];
        }
    };

    /**
     * Reads fields in the order writeToParcel writes them: the path, a 1/0 flag, then the UUID
     * string when the flag is 1. The timestamp is not parcelled, so the rebuilt command takes the
     * current time.
     */
    protected BootloaderUpdateCommand(Parcel in) {
        super(BASE, Priority.HIGH, System.currentTimeMillis());
        pathToFile = in.readString();

        int uuidSet = in.readInt();
        if(uuidSet == 1) {
            String uuidString = in.readString();
            this.setUuid(UUID.fromString(uuidString));
        }
        else {
            log.error("UUID missing in BOOT UPDATE");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pathToFile);
        if(this.getUuid() != null) {
            dest.writeInt(1);
            dest.writeString(this.getUuid().toString());
        }
        else {
            dest.writeInt(0);
        }
    }
}
