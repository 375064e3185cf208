/*
 * Sends one complication update for a watch face element to the watch, built from a
 * ChangeComplicationModel, and carries that model across processes as a Parcelable.
 * getTransferMessages packs the app id, watch face id, element id, element type, a length byte and
 * the value's bytes into a single little-endian DataMessage. writeToParcel and the Parcel
 * constructor share one field order and use marker ints for the optional value and the UUID.
 */
package com.jalveza.android.service.ble.queue.commands;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalveza.android.models.ChangeComplicationModel;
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

public class SyncStreamChangeComplicationCommand extends BaseCommand {

    public static final Parcelable.Creator<SyncStreamChangeComplicationCommand> CREATOR = new Parcelable.Creator<SyncStreamChangeComplicationCommand>() {
        @Override
        public SyncStreamChangeComplicationCommand createFromParcel(Parcel in) {
            return new SyncStreamChangeComplicationCommand(in);
        }

        @Override
        public SyncStreamChangeComplicationCommand[] newArray(int size) {
            return new SyncStreamChangeComplicationCommand[size];
        }
    };
    private final static Logger log = LoggerFactory.getLogger(SyncStreamChangeComplicationCommand.class);

    /**
     * Message header passed to the superclass only by the Parcel constructor.
     */
    private static final BaseMessage BASE = new BaseMessage(BaseMessage.BleMessageType.MESSAGE_CONTROL_TYPE_CHANGE_COMPLICATION.getValue(), (short) 1);
    private ChangeComplicationModel complication;

    public SyncStreamChangeComplicationCommand() {
        super();
        setUuid(UUID.randomUUID());
    }

    /**
     * Returns an empty list, not null, when no complication is set, otherwise one message. The
     * buffer is a 4-byte app id, three single bytes for watch face id, element id and element
     * type, one length byte, then the value bytes: value "12" gives 7 + 1 + 2 = 10 bytes.
     */
    @Override
    public List<BtMessage> getTransferMessages() {

        log.debug("BLE COMMANDS: sync_stream_change_complication");
        List<BtMessage> transferMessages = new ArrayList<>();

        if(complication != null) {
            ByteBuffer data = ByteBuffer.allocate(
                    7 + 1 + ((complication.getValue() != null) ? complication.getValue().getBytes().length : 0))
                    .order(ByteOrder.LITTLE_ENDIAN);

            // Little-endian, so an app id of 1 goes out as 01 00 00 00.
            data.putInt(complication.getAppId());
            data.put(complication.getWatchfaceId());
            data.put(complication.getElementId());
            data.put((byte)(complication.getElementType().getVal()));
            // This length byte is taken from the model as stored, while the buffer is sized from
            // the value's encoded bytes.
            data.put(complication.getLength());

            if(complication != null && complication.getValue() != null) {

                data.put(complication.getValue().getBytes());
            }

            log.debug("SYNC_STREAM_COMPLICATION: app id = " + complication.getAppId() +
                    " wf = " + complication.getWatchfaceId() +
                    " eid = " + complication.getElementId() + " " + complication.getValue());

            DataMessage dataMessage = new DataMessage(getCommandBase(), data.array());
            transferMessages.add(dataMessage);
        }
        return transferMessages;
    }

    public void setComplication(ChangeComplicationModel complication) {
        this.complication = complication;
    }

    /**
     * Reads in writeToParcel's order, mapping the element type int back through
     * Constants.getElementTypeFromValue; a model is created here even before any field is read.
     */
    protected SyncStreamChangeComplicationCommand(Parcel in) {
        super(BASE, Priority.MEDIUM, System.currentTimeMillis());

        complication = new ChangeComplicationModel();
        complication.setAppId(in.readInt());
        complication.setWatchfaceId((byte) in.readByte());
        complication.setElementId((byte) in.readByte());
        complication.setElementType(Constants.getElementTypeFromValue(in.readInt()));
        complication.setLength((byte) in.readByte());

        // A positive marker means a string follows, so an empty value written with marker 1 comes
        // back as empty, not null.
        int strLength = in.readInt();
        if(strLength > 0) {
            complication.setValue(in.readString());
        } else {
            complication.setValue(null);
        }

        int isUuidExisting = in.readInt();
        if (isUuidExisting == 1) {
            String readUuid = in.readString();
            setUuid(UUID.fromString(readUuid));
        } else {
            log.error("UUID missing in TIME SYNC");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Needs a complication to be set, since every field is read from it directly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(complication.getAppId());
        dest.writeByte(complication.getWatchfaceId());
        dest.writeByte(complication.getElementId());
        dest.writeInt(complication.getElementType().getVal());
        dest.writeByte(complication.getLength());
        String value = complication.getValue();
        // A null value is written as marker 0 and logged; the Parcel constructor then restores it
        // as null.
        if(value == null)
        {
            dest.writeInt(0);
            log.error("BLE COMMANDS: sync_stream_change_complication: Null value");
        }
        else {
            // a positive marker so an empty value is still read back
            dest.writeInt(1);
            dest.writeString(value);
        }

        // Writes marker 1 and the UUID string, or marker 0 alone, which the Parcel constructor
        // checks before reading.
        if(getUuid() != null) {
            dest.writeInt(1);
            dest.writeString(getUuid().toString());
        } else {
            dest.writeInt(0);
        }
    }
}
