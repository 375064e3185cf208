/*
 * Builds one push-data message for a single watch-face element and carries the same fields across
 * a Parcel. Callers fill the fields through the setters. getTransferMessages then packs them into
 * a little-endian header, followed by the raw payload, and wraps the result in one DataMessage
 * with the command base. writeToParcel and the Parcel constructor must keep the same order: seven
 * ints, the payload length and bytes, then the UUID marker and string. The element type travels as
 * its numeric value and is mapped back through a fixed switch.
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

public class PushDataCommand extends BaseCommand {

    private static final Logger log = LoggerFactory.getLogger(PushDataCommand.class);
    /**
     * Command base passed to the base class by the Parcel constructor, paired there with medium
     * priority.
     */
    private static final BaseMessage BASE = new BaseMessage(BaseMessage.BleMessageType.MESSAGE_CONTROL_TYPE_PUSH.getValue(),
                                                            (short)3);

    /**
     * All are held as full ints, but watchfaceId, elementId and ttlType are cut to their low byte
     * when packed, so 300 goes out as 44. appId, ttl and dataId keep all four bytes.
     */
    private int appId, watchfaceId, elementId, dataId, ttl, ttlType;
    private Constants.AppElementType appElementType;


    /**
     * Payload copied after the header; it must be set before getTransferMessages, which otherwise
     * logs an error and returns an empty list.
     */
    private byte[] commandBytes;

    public PushDataCommand() {
        this.setUuid(UUID.randomUUID());
    }

    @Override
    public List<BtMessage> getTransferMessages() {
        log.debug("BLE COMMANDS: push_data");
        List<BtMessage> retVal = new ArrayList<>();

        // Both checks end with an empty list rather than an exception, so a command missing its
        // payload or element type sends no message at all.
        if(commandBytes == null) {
            log.error("BLE COMMANDS: command bytes are null.");
        }
        else if(appElementType == null) {
            log.error("BLE COMMANDS: no app element type found.");
        }
        else {
            boolean isTextElement = false;
            if(appElementType == Constants.AppElementType.ELEMENT_TYPE_TEXT_COMPLICATION) {
                isTextElement = true;
            }

            // text complications carry 8 extra zero bytes before the payload
            ByteBuffer buffer = ByteBuffer.allocate(16 + (isTextElement ? 8 : 0) +
                    commandBytes.length).order(ByteOrder.LITTLE_ENDIAN);
            // Header is 4+1+1+1+4+4+1 = 16 bytes, matching the fixed part of the allocation. A
            // 10-byte payload for a text complication gives 16 + 8 + 10 = 34 bytes in total.
            buffer.putInt(appId);
            buffer.put((byte)watchfaceId);
            buffer.put((byte)elementId);
            // The element type goes on the wire as the low byte of getVal(), while the Parcel
            // keeps the full int.
            buffer.put((byte)appElementType.getVal());
            buffer.putInt(ttl);
            buffer.putInt(dataId);
            buffer.put((byte)ttlType);
            // The eight zero bytes sit between the ttlType byte and the payload, at offsets 16
            // through 23, which shifts the payload to offset 24.
            if(isTextElement) {
                buffer.put((byte)0);
                buffer.put((byte)0);
                buffer.put((byte)0);
                buffer.put((byte)0);
                buffer.put((byte)0);
                buffer.put((byte)0);
                buffer.put((byte)0);
                buffer.put((byte)0);
            }
            // The buffer was sized exactly, so after this put array() holds the whole message with
            // no unused bytes at the end.
            buffer.put(commandBytes);

            DataMessage dataMessage = new DataMessage(this.getCommandBase(), buffer.array());
            retVal.add(dataMessage);
        }

        return retVal;
    }

    public void setDataId(int dataId) {
        this.dataId = dataId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setAppElementType(Constants.AppElementType appElementType) {
        this.appElementType = appElementType;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public void setWatchfaceId(int watchfaceId) {
        this.watchfaceId = watchfaceId;
    }

    public void setElementId(int elementId) {
        this.elementId = elementId;
    }

    public void setTtlType(int ttlType) {
        this.ttlType = ttlType;
    }

    public void setCommandBytes(byte[] commandBytes) {
        this.commandBytes = commandBytes;
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them; the time passed to the
     * base is taken now, not read from the parcel.
     */
    protected PushDataCommand(Parcel in) {
        super(BASE, Priority.MEDIUM, System.currentTimeMillis());
        appId = in.readInt();
        watchfaceId = in.readInt();
        elementId = in.readInt();
        // Values 0 to 12 map to element types. Any other value leaves appElementType null, so
        // getTransferMessages would then log an error and send nothing.
        switch (in.readInt()) {
            case 0:
                appElementType = Constants.AppElementType.ELEMENT_TYPE_NONE;
                break;
            case 1:
                appElementType = Constants.AppElementType.ELEMENT_TYPE_TEXT;
                break;
            case 2:
                appElementType = Constants.AppElementType.ELEMENT_TYPE_LINE;
                break;
            case 3:
                appElementType = Constants.AppElementType.ELEMENT_TYPE_IMAGE;
                break;
            case 4:
                appElementType = Constants.AppElementType.ELEMENT_TYPE_RECTANGLE;
                break;
            case 5:
                appElementType = Constants.AppElementType.ELEMENT_TYPE_NORMAL_HAND;
                break;
            case 6:
                appElementType = Constants.AppElementType.ELEMENT_TYPE_BITMAP_HAND;
                break;
            case 7:
                appElementType = Constants.AppElementType.ELEMENT_TYPE_TEXT_MULTIPLE_LINES;
                break;
            case 8:
                appElementType = Constants.AppElementType.ELEMENT_TYPE_TEXT_COMPLICATION;
                break;
            case 9:
                appElementType = Constants.AppElementType.ELEMENT_TYPE_LIST;
                break;
            case 10:
                appElementType = Constants.AppElementType.ELEMENT_TYPE_GAUGE;
                break;
            case 11:
                appElementType = Constants.AppElementType.ELEMENT_TYPE_DYNAMIC_IMAGE;
                break;
            case 12:
                appElementType = Constants.AppElementType.ELEMENT_TYPE_NUM;
                break;
            default:
                break;
        }
        ttl = in.readInt();
        dataId = in.readInt();
        ttlType = in.readInt();
        // The stored length sizes the array before readByteArray fills it, so it must equal the
        // count writeToParcel recorded.
        int arraySize = in.readInt();
        commandBytes = new byte[arraySize];
        in.readByteArray(commandBytes);


        // Marker 1 means a UUID string follows. Any other value reads no string and only logs,
        // leaving the UUID as the base class already holds it.
        int uuidMarker = in.readInt();
        if (uuidMarker == 1) {

            String uuidString = in.readString();

            this.setUuid(UUID.fromString(uuidString));

        } else {
            log.error("UUID missing in TIME SYNC");
        }

    }

    public static final Parcelable.Creator<PushDataCommand> CREATOR = new Parcelable.Creator<PushDataCommand>() {
        @Override
        public PushDataCommand createFromParcel(Parcel in) {
            return new PushDataCommand(in);
        }

        @Override
        public PushDataCommand[] newArray(int size) {
            return new PushDataCommand[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(appId);
        dest.writeInt(watchfaceId);
        dest.writeInt(elementId);
        // This numeric value is what the switch in the Parcel constructor maps back to an element
        // type.
        dest.writeInt(appElementType.getVal());
        dest.writeInt(ttl);
        dest.writeInt(dataId);
        dest.writeInt(ttlType);
        dest.writeInt(commandBytes.length);
        dest.writeByteArray(commandBytes);

        // Marker 1 plus the UUID string, or 0 alone, tells the reader whether a string follows.
        if (this.getUuid() != null) {

            dest.writeInt(1);
            dest.writeString(this.getUuid().toString());
        } else {
            dest.writeInt(0);
        }
    }
}
