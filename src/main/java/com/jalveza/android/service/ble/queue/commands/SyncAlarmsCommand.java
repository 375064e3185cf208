/*
 * Builds the payload that syncs a list of alarms to the watch over BLE, and carries that list
 * between processes as a Parcelable. A caller creates the command and hands it alarms through
 * setAlarmList. getTransferMessages then packs those alarms into one little-endian DataMessage.
 * writeToParcel and the Parcel constructor are a matched pair: the constructor reads the fields
 * back in exactly the order they were written, ending with an optional UUID.
 */
package com.jalveza.android.service.ble.queue.commands;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalveza.android.service.ble.messages.BaseMessage;
import com.jalveza.android.service.ble.messages.BtMessage;
import com.jalveza.android.service.ble.messages.DataMessage;
import com.jalveza.android.service.ble.queue.BaseCommand;
import com.jalveza.android.ui.tabmenufragments.settings.models.Alarm;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncAlarmsCommand extends BaseCommand {
    private static final Logger log = LoggerFactory.getLogger(SyncAlarmsCommand.class);

    /**
     * Set only through setAlarmList or the Parcel constructor. It may stay null, and then
     * getTransferMessages produces no message.
     */
    private List<Alarm> alarmList;
    /**
     * Message base that the Parcel constructor hands to BaseCommand, shared by every unparcelled
     * instance.
     */
    private static final BaseMessage BASE = new BaseMessage(BaseMessage.BleMessageType.MESSAGE_CONTROL_TYPE_ALARM.getValue(),
            (short) 1);

    private static final int ALARM_INFO_SIZE = 3;

    /**
     * Only assigns a fresh random UUID; the message base, priority and timestamp that the Parcel
     * constructor passes to BaseCommand are not supplied here.
     */
    public SyncAlarmsCommand() {

        setUuid(UUID.randomUUID());
    }

    @Override
    public List<BtMessage> getTransferMessages() {
        log.debug("BLE COMMANDS: sync_alarm_command");
        List<BtMessage> messageQueue = new ArrayList<>();;
        // A null list produces no message at all. An empty one is sent as a count of 0, which
        // clears the watch's alarms after the last one is deleted.
        if (alarmList != null) {
            // Worked size for two alarms named "Wake" and "Gym": 1 + (3 + 4 + 1) + (3 + 3 + 1) =
            // 16 bytes. getBytes uses the platform default charset, so names are counted in
            // encoded bytes, not characters.
            int size = 1; //size of number of alarms.
            int count = 0;
            for (Alarm alarm : alarmList) {
                // All three loops use the same skip test. If one loop's test changed, the bytes
                // put would no longer match the allocated size, and the buffer would overflow or
                // keep trailing zeros.
                if (alarm != null && alarm.getName() != null && alarm.getName().getBytes() != null) {
                    size += ALARM_INFO_SIZE; // 3 bytes - hour, minute, enabled
                    size += alarm.getName().getBytes().length;
                    size += 1; //for the name size
                    count++;
                }
            }

            ByteBuffer byteBuffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
            int hours, minutes;
            byte enabled;
            log.debug("SYNC_ALARMS - alarm list size = " + alarmList.size());
            // Only alarms that passed the test are counted, and the count is stored in a single
            // byte. The layout then holds every time triple first and every length-prefixed name
            // after, e.g. [2][h][m][e][h][m][e][4]Wake[3]Gym.
            byteBuffer.put((byte) count);
            for (Alarm alarm : alarmList) {
                if (alarm != null && alarm.getName() != null && alarm.getName().getBytes() != null) {
                    hours = alarm.getNumberOfHours();
                    minutes = alarm.getNumberOfMinutes();
                    enabled = alarm.getIsEnabled();
                    // Hours and minutes are each narrowed to one byte.
                    byteBuffer.put((byte) hours);
                    byteBuffer.put((byte) minutes);
                    byteBuffer.put(enabled);
                    log.debug("SYNC_ALARMS: " + hours + ":" + minutes + " " + enabled + " " + alarm.getName());
                }
            }
            for (Alarm alarm : alarmList) {
                if (alarm != null && alarm.getName() != null && alarm.getName().getBytes() != null) {
                    // Each name gets a one-byte length prefix followed by its raw encoded bytes,
                    // in the same alarm order as the time triples.
                    byteBuffer.put((byte) alarm.getName().getBytes().length);
                    byteBuffer.put(alarm.getName().getBytes());
                }
            }

            messageQueue.add(new DataMessage(getCommandBase(), byteBuffer.array()));
        } else {
            log.debug("BLE COMMANDS: alarm list is null.");
        }
        return messageQueue;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    public void setAlarmList(List<Alarm> alarms) {
        this.alarmList = alarms;
    }

    public static final Parcelable.Creator<SyncAlarmsCommand> CREATOR = new Parcelable.Creator<SyncAlarmsCommand>() {
        @Override
        public SyncAlarmsCommand createFromParcel(Parcel source) {
            return new SyncAlarmsCommand(source);
        }

        @Override
        public SyncAlarmsCommand[] newArray(int size) {
            return new SyncAlarmsCommand[size];
        }
    };

    /**
     * The timestamp is the moment of unparcelling, not when the command was first built.
     */
    protected SyncAlarmsCommand(Parcel in) {
        super(BASE, Priority.MEDIUM, System.currentTimeMillis());
        int listSize = in.readInt();
        alarmList = new ArrayList<>();
        for (int i = 0; i < listSize; i ++) {
            Alarm alarm = new Alarm();
            alarm.setId(in.readLong());
            alarm.setNumberOfHours(in.readInt());
            alarm.setNumberOfMinutes(in.readInt());
            alarm.setIsEnabled(in.readByte());
            int stringLength = in.readInt();
            // A name written as null and one written as empty both come back as "", because a
            // string follows only a positive length.
            if (stringLength > 0) {
                alarm.setName(in.readString());
            } else {
                alarm.setName("");
            }
            alarmList.add(alarm);
        }
        // Flag 1 means a UUID string follows; otherwise no UUID is set here and only an error is
        // logged.
        int hasUUID = in.readInt();
        if (hasUUID == 1) {
            String uuidStr = in.readString();
            setUuid(UUID.fromString(uuidStr));
        } else {
            log.error("UUID missing in TIME SYNC");
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list and every element in it must be non-null here, unlike getTransferMessages,
        // which skips null entries.
        dest.writeInt(alarmList.size());
        for (int i = 0; i < alarmList.size(); i ++) {
            Alarm alarm = alarmList.get(i);
            dest.writeLong(alarm.getId());
            dest.writeInt(alarm.getNumberOfHours());
            dest.writeInt(alarm.getNumberOfMinutes());
            dest.writeByte(alarm.getIsEnabled());
            // This length counts chars and serves the reader only as a present-or-absent flag for
            // the name.
            int stringLength = alarm.getName() == null ? 0 : alarm.getName().length();
            dest.writeInt(stringLength);
            if (stringLength > 0) {
                dest.writeString(alarm.getName());
            }
        }
        if (getUuid() != null) {
            dest.writeInt(1);
            dest.writeString(getUuid().toString());
        } else {
            dest.writeInt(0);
        }
    }
}
