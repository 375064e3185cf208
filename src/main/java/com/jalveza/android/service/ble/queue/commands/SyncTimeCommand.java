/*
 * Builds a 16-byte little-endian time sync message from a stored current time, the phone's default
 * time zone offset and a DST window, and packs those values into a Parcel and back. setDstInfo and
 * setCrtTime must be called before getTransferMessages or writeToParcel, because dstInfo is
 * dereferenced without a check.
 */
package com.jalveza.android.service.ble.queue.commands;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalveza.android.models.DstInfoModel;
import com.jalveza.android.service.ble.messages.BaseMessage;
import com.jalveza.android.service.ble.messages.BtMessage;
import com.jalveza.android.service.ble.messages.DataMessage;
import com.jalveza.android.service.ble.queue.BaseCommand;
import com.jalveza.android.utils.DateTimeUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncTimeCommand extends BaseCommand {

    private static final Logger log = LoggerFactory.getLogger(SyncTimeCommand.class);
    /**
     * Time control message type with subtype 2, passed to BaseCommand by the Parcel constructor.
     */
    private static final BaseMessage BASE = new BaseMessage(BaseMessage.BleMessageType.MESSAGE_CONTROL_TYPE_TIME.getValue(), (short) 2);

    private DstInfoModel dstInfo;
    private long crtTime;

    public static final Parcelable.Creator<SyncTimeCommand> CREATOR = new Parcelable.Creator<SyncTimeCommand>() {
        @Override
        public SyncTimeCommand createFromParcel(Parcel in) {
            return new SyncTimeCommand(in);
        }

        @Override
        public SyncTimeCommand[] newArray(int size) {
            return new SyncTimeCommand[size];
        }
    };

    public SyncTimeCommand() {this.setUuid(UUID.randomUUID());}

    @Override
    public List<BtMessage> getTransferMessages() {

        log.debug("BLE COMMANDS: sync_time");

        List<BtMessage> messages = new ArrayList<BtMessage>();
        // 16 bytes = int time (4) + short zone offset (2) + int DST start (4) + int DST end (4) +
        // short DST offset (2).
        ByteBuffer buff = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        TimeZone tz = TimeZone.getDefault();
        // getRawOffset leaves out daylight saving, which is sent separately. For UTC+2 it returns
        // 7200000 ms, which becomes 120 minutes.
        int timezoneOffset = tz.getRawOffset();
        short offsetMinutes = (short) (timezoneOffset/1000/60);

        // DST bounds in Vector time, expressed in minutes
        int start = (int) DateTimeUtils.getVectorTimeFromUnixTime((int) (dstInfo.getStart() / 1000)) / 60;
        // Both bounds are divided by 1000 before conversion, so the DstInfoModel values are in
        // milliseconds.
        int end = (int) DateTimeUtils.getVectorTimeFromUnixTime((int) (dstInfo.getEnd() / 1000)) / 60;
        // The DST offset is also in milliseconds, so one hour (3600000) becomes 60.
        int dstOffset = (int) (dstInfo.getDstOffset() / 1000 / 60);

        log.debug("BLE COMMANDS: TIME SYNC - offset = " + offsetMinutes + " dstStart = " + start + " dstEnd = " + end + " dstOffset = " + dstOffset + " | crt time = " + crtTime);
        log.debug("BLE COMMANDS: TIME SYNC crt time in Vector time = " + DateTimeUtils.getVectorTimeFromUnixTime((int) crtTime));

        // crtTime is cast to int with no division, unlike the DST bounds, so it must already be in
        // the unit getVectorTimeFromUnixTime takes.
        buff.putInt(DateTimeUtils.getVectorTimeFromUnixTime((int) crtTime));
        buff.putShort(offsetMinutes);
        buff.putInt(start);
        buff.putInt(end);
        buff.putShort((short) dstOffset);

        messages.add(new DataMessage(this.getCommandBase(), buff.array()));

        return messages;
    }



    public void setDstInfo(DstInfoModel val) {
        // val must be non-null, since its fields are read for logging before it is stored.
        log.debug("TIME SYNC - END: start = " + val.getStart() + " | end = " + val.getEnd() + " | offset = " +val.getDstOffset());
        dstInfo = val;
    }

    public void setCrtTime(long val) {
        crtTime = val;
    }

    protected SyncTimeCommand(Parcel in) {
        // HIGH priority, whereas SyncStreamUpdateCommand and the settings commands use MEDIUM.
        super(BASE, Priority.HIGH, System.currentTimeMillis());
        // Read order must match writeToParcel: crtTime, DST start, end and offset, then the UUID
        // flag and string.
        crtTime = in.readLong();
        dstInfo = new DstInfoModel();
        dstInfo.setStart(in.readLong());
        dstInfo.setEnd(in.readLong());
        dstInfo.setDstOffset(in.readLong());

        // UUID
        int hasUuid = in.readInt();
        if (hasUuid == 1) {
            String msgUuid = in.readString();
            this.setUuid(UUID.fromString(msgUuid));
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
        dest.writeLong(crtTime);

        dest.writeLong(dstInfo.getStart());
        dest.writeLong(dstInfo.getEnd());
        dest.writeLong(dstInfo.getDstOffset());

        // UUID
        if (this.getUuid() != null) {
            dest.writeInt(1);
            dest.writeString(this.getUuid().toString());
        } else {
            dest.writeInt(0);
        }
    }
}
