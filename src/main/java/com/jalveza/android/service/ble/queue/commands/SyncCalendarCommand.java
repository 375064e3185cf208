/*
 * Turns a list of calendar events into BLE data messages, one per event, and carries that list
 * across processes as a Parcelable. Each message holds an index byte, two four-byte little-endian
 * timestamps, then a NUL-terminated title and location, each capped at 40 bytes. A null or empty
 * list still yields one placeholder message with all-zero fields. In the parcel a byte length
 * precedes each string, so a zero length can stand for a null or empty value. The reading
 * constructor follows the same order and replaces a missing title with "No Title".
 */
package com.jalveza.android.service.ble.queue.commands;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalveza.android.models.CalendarEventModel;
import com.jalveza.android.service.ble.messages.BaseMessage;
import com.jalveza.android.service.ble.messages.BtMessage;
import com.jalveza.android.service.ble.messages.DataMessage;
import com.jalveza.android.service.ble.queue.BaseCommand;
import com.jalveza.android.utils.DateTimeUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncCalendarCommand extends BaseCommand {

    private static final Logger log = LoggerFactory.getLogger(SyncCalendarCommand.class);

    private static final BaseMessage BASE = new BaseMessage(
            BaseMessage.BleMessageType.MESSAGE_CONTROL_TYPE_CALENDAR_EVENTS.getValue(),
            (short) 0);

    private List<CalendarEventModel> events;

    /**
     * Byte caps for title and location, with the terminating zero byte counted inside the cap.
     */
    private static final int MAX_LENGTH_TITLE = 40;
    private static final int MAX_LENGTH_LOCATION = 40;

    public SyncCalendarCommand() {
        setUuid(UUID.randomUUID());
    }

    public List<BtMessage> getTransferMessages() {

        log.debug("BLE COMMANDS: sync_calendar_command");

        List<BtMessage> transferMessages = new ArrayList<>();

        // A null or empty list sends one 11-byte placeholder: index 0, zero start and end, and a
        // single zero byte for each string.
        if (events == null || events.size() <= 0) {

            //add dummy event
            log.debug("CALENDAR: Dummy.");

            String name = "\0";
            String location = "\0";

            // The 9 counts one index byte plus two four-byte timestamps.
            int commandLength = 9 + name.getBytes().length + location.getBytes().length;

            ByteBuffer data = ByteBuffer.allocate(commandLength).order(ByteOrder.LITTLE_ENDIAN);
            data.put((byte) 0x00);
            data.putInt(0); //start timestamp
            data.putInt(0); //end timestamp
            data.put(name.getBytes());
            data.put(location.getBytes());

            DataMessage dataMessage = new DataMessage(getCommandBase(), data.array());
            transferMessages.add(dataMessage);

            return transferMessages;
        }

        for (CalendarEventModel event : events) {

            String name = event.getName();
            log.debug("CALENDAR: Event name = " + name);
            String location = event.getLocation();

            // The appended NUL marks where each string ends in the payload. A null value becomes
            // the terminator alone.
            if(name == null) {
                name = "\0";
            } else {
                name = name + "\0";
            }
            if(location == null) {
                location = "\0";
            } else {
                location = location + "\0";
            }

            log.debug("CALENDAR: Event to send" + event.getStartTimestamp() + " " + event.getEndTimestamp());

            // Milliseconds are divided down to whole seconds and narrowed to int before
            // DateTimeUtils converts them. For example, 1700000000123 ms becomes 1700000000.
            int startTimestamp = DateTimeUtils.getVectorTimeFromUnixTime( (int)(event.getStartTimestamp().getTime() / 1000L) );
            int endTimestamp = DateTimeUtils.getVectorTimeFromUnixTime( (int)(event.getEndTimestamp().getTime() / 1000L) );

            byte[] titleBytes;
            byte[] locationBytes;

            // Over-long text keeps its first 39 bytes plus a zero byte. A 50-byte title therefore
            // becomes exactly 40 bytes and stays terminated. The cut is made on bytes, so it can
            // split a multi-byte character.
            if (name.getBytes().length > MAX_LENGTH_TITLE) {

                byte[] subArray = Arrays.copyOfRange(name.getBytes(), 0, MAX_LENGTH_TITLE - 1);
                titleBytes = new byte[subArray.length + 1];
                Arrays.fill(titleBytes, (byte) 0);
                System.arraycopy(subArray, 0, titleBytes, 0, subArray.length);
            } else {

                titleBytes = name.getBytes();
            }

            // Location gets the same 39-bytes-plus-terminator cut when it exceeds 40 bytes.
            if (location.getBytes().length > MAX_LENGTH_LOCATION) {

                byte[] subArray = Arrays.copyOfRange(location.getBytes(), 0, MAX_LENGTH_LOCATION - 1);
                locationBytes = new byte[subArray.length + 1];
                Arrays.fill(locationBytes, (byte) 0);
                System.arraycopy(subArray, 0, locationBytes, 0, subArray.length);
            } else {

                locationBytes = location.getBytes();
            }

            // Each message is sized to its own event. An untruncated title of 6 bytes and location
            // of 1 byte give 16 bytes.
            int commandLength = 9 + titleBytes.length + locationBytes.length;
            log.debug("CAL: Event to send " + name + " start-end: " + startTimestamp + "***" + endTimestamp);
            ByteBuffer data = ByteBuffer.allocate(commandLength).order(ByteOrder.LITTLE_ENDIAN);
            // The index comes from the model, unlike the placeholder's fixed 0.
            data.put(event.getIndex());
            data.putInt(startTimestamp); //start timestamp
            data.putInt(endTimestamp); //end timestamp
            data.put(titleBytes);
            data.put(locationBytes);

            DataMessage dataMessage = new DataMessage(getCommandBase(), data.array());
            transferMessages.add(dataMessage);
        }

        return transferMessages;
    }

    public void setEvents(List<CalendarEventModel> events) {
        this.events = events;
    }

    public static final Parcelable.Creator<SyncCalendarCommand> CREATOR = new Parcelable.Creator<SyncCalendarCommand>() {

        @Override
        public SyncCalendarCommand createFromParcel(Parcel source) {
            return new SyncCalendarCommand(source);
        }

        @Override
        public SyncCalendarCommand[] newArray(int size) {
            return new SyncCalendarCommand[size];
        }

    };

    protected SyncCalendarCommand(Parcel in) {
        super(BASE, Priority.MEDIUM, System.currentTimeMillis());

        // Reads in exactly the order writeToParcel wrote. That order is the count, then for each
        // event the name length and name, the location length and location, the start and end
        // millis and the index, then the UUID flag.
        int size = in.readInt();
        events = new ArrayList<>();

        for (int x=0; x<size; x++) {

            int nameLength = in.readInt();

            String name;
            // The stored length only signals whether a string follows; its value is not otherwise
            // used.
            if (nameLength > 0) {
                name = in.readString();
            } else {
                // Null or empty titles come back as "No Title", so a parcel round trip changes
                // them.
                name = "No Title";
            }

            int locationLength = in.readInt();
            // A missing location comes back as the empty string, not null.
            String location = "";
            if (locationLength > 0) {
                location = in.readString();
            }

            final Date start = new Date(in.readLong());
            final Date end = new Date(in.readLong());

            byte index = in.readByte();

            CalendarEventModel event = new CalendarEventModel(name, location, start, end);
            event.setIndex(index);
            events.add(event);
        }

        int uuidExists = in.readInt();
        if (uuidExists == 1) {
            String dataUUID = in.readString();
            setUuid(UUID.fromString(dataUUID));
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

        // A null list is written as a count of zero, which the constructor reads back as an empty
        // list.
        if (events != null) {

            dest.writeInt(events.size());
            for (CalendarEventModel event : events){

                // A null or empty name writes length 0 and no string, matching the reader's
                // greater-than-zero check.
                if (event.getName() != null && !event.getName().isEmpty()) {

                    log.debug("CALENDAR: Name = " + event.getName());
                    dest.writeInt(event.getName().getBytes().length);
                    dest.writeString(event.getName());
                } else {
                    dest.writeInt(0);
                    log.error("BLE COMMANDS: sync_calendar: Null name");
                }

                if (event.getLocation() != null && !event.getLocation().isEmpty()) {

                    log.debug("CALENDAR: Location = " + event.getLocation());
                    dest.writeInt(event.getLocation().getBytes().length);
                    dest.writeString(event.getLocation());
                } else {
                    dest.writeInt(0);
                    log.error("BLE COMMANDS: sync_calendar: Null location");
                }

                log.debug("CALENDAR: start/end = " + event.getStartTimestamp().getTime() + " " + event.getEndTimestamp().getTime());
                // Start and end are written as raw milliseconds, so both must be non-null here.
                dest.writeLong(event.getStartTimestamp().getTime());
                dest.writeLong(event.getEndTimestamp().getTime());

                dest.writeByte(event.getIndex());
            }
        } else {

            dest.writeInt(0);
        }

        if (getUuid() != null) {
            dest.writeInt(1);
            dest.writeString(getUuid().toString());
        } else {
            dest.writeInt(0);
        }
    }

}
