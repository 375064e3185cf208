/*
 * Requests activity data for a time range as one 8-byte message. Each stored time is passed
 * through DateTimeUtils.getVectorTimeFromUnixTime and written as a little-endian int, start first.
 * The isVosOver077 flag travels in the Parcel as one byte, and the Parcel constructor uses it to
 * pick BASE_1 or BASE_0 as the command base.
 */
package com.jalveza.android.service.ble.queue.commands;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalveza.android.service.ble.messages.BaseMessage;
import com.jalveza.android.service.ble.messages.BtMessage;
import com.jalveza.android.service.ble.messages.DataMessage;
import com.jalveza.android.service.ble.queue.BaseCommand;
import com.jalveza.android.utils.DateTimeUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncActivityCommand extends BaseCommand {

    private static final Logger log = LoggerFactory.getLogger(SyncActivityCommand.class);
    /**
     * Both bases share the activity control type and differ only in the second value; the Parcel
     * constructor chooses between them with isVosOver077.
     */
    private static final BaseMessage BASE_1 = new BaseMessage(BaseMessage.BleMessageType.MESSAGE_CONTROL_TYPE_ACTIVITY.getValue(), (short)1);
    private static final BaseMessage BASE_0 = new BaseMessage(BaseMessage.BleMessageType.MESSAGE_CONTROL_TYPE_ACTIVITY.getValue(), (short)0);

    /**
     * Set through the setters before getTransferMessages; if left unset, both stay 0 and are
     * converted like any other value.
     */
    private int startTime, endTime;
    private boolean isVosOver077;

    public SyncActivityCommand(boolean isVosOver077) {

        this.isVosOver077 = isVosOver077;

        this.setUuid(UUID.randomUUID());
    }

    @Override
    public List<BtMessage> getTransferMessages() {

        log.debug("BLE COMMAND: sync_get_activity");
        List<BtMessage> retVal = new ArrayList<>();

        // Eight bytes fit the two converted ints exactly: start at offsets 0-3, end at 4-7.
        ByteBuffer buffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(DateTimeUtils.getVectorTimeFromUnixTime(startTime));
        buffer.putInt(DateTimeUtils.getVectorTimeFromUnixTime(endTime));

        DataMessage message = new DataMessage(this.getCommandBase(), buffer.array());
        retVal.add(message);

        return retVal;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    protected SyncActivityCommand(Parcel in) {

        // The base starts as null and is set below once the flag has been read, so the flag must
        // be read before setCommandBase.
        super(null, Priority.LOW, System.currentTimeMillis());
        this.startTime = in.readInt();
        this.endTime = in.readInt();
        // Any byte other than 1 reads back as false.
        this.isVosOver077 = in.readByte() == 1 ? true : false;

        if (this.isVosOver077) {
            this.setCommandBase(BASE_1);
        }
        else {
            this.setCommandBase(BASE_0);
        }


        // Marker 1 means a UUID string follows; otherwise no string is read and only an error is
        // logged.
        int uuidMarker = in.readInt();
        if (uuidMarker == 1) {

            String uuidString = in.readString();

            this.setUuid(UUID.fromString(uuidString));

        } else {
            log.error("UUID missing in TIME SYNC");
        }
    }

    public static final Parcelable.Creator<SyncActivityCommand> CREATOR = new Parcelable.Creator<SyncActivityCommand>() {
        @Override
        public SyncActivityCommand createFromParcel(Parcel in) {
            return new SyncActivityCommand(in);
        }

        @Override
        public SyncActivityCommand[] newArray(int size) {
            return new SyncActivityCommand[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.startTime);
        dest.writeInt(this.endTime);
        // The flag is a single byte here, so the reader must use readByte at this position,
        // between the two times and the UUID marker.
        dest.writeByte((byte) (this.isVosOver077 ? 1 : 0));

        if (this.getUuid() != null) {

            dest.writeInt(1);
            dest.writeString(this.getUuid().toString());
        } else {
            dest.writeInt(0);
        }
    }
}
