/*
 * Sends the activity alert settings as one 3-byte settings message. Callers set the three alert
 * flags, and getTransferMessages builds the payload through getWarningData. In the Parcel, each
 * flag is stored as an int, 1 or 0, followed by the UUID marker and string.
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

public class SyncActivityOptionsCommand extends BaseCommand {

    private static final Logger log = LoggerFactory.getLogger(SyncActivityOptionsCommand.class);
    /**
     * Settings-type base given to instances rebuilt by the Parcel constructor, with medium
     * priority.
     */
    private static final BaseMessage BASE = new BaseMessage(BaseMessage.BleMessageType.MESSAGE_CONTROL_SETTINGS.getValue(),
                                                            (short)0);

    /**
     * Each flag maps to one bit of the payload's last byte: 1, 2 and 4, in the order declared.
     */
    private boolean goalAchievementAlert, goalAlmostAlert, activityReminder;

    public SyncActivityOptionsCommand() {
        this.setUuid(UUID.randomUUID());
    }


    @Override
    public List<BtMessage> getTransferMessages() {
        log.debug("BLE COMMAND: sync_activity_options");
        byte[] settings = getWarningData();
        DataMessage dataMessage = new DataMessage(this.getCommandBase(), settings);

        List<BtMessage> retval = new ArrayList<>();
        retval.add(dataMessage);
        return retval;
    }

    /**
     * Layout: a leading byte 1, the low byte of the activity-alerts settings type value, then the
     * flag mask. The three puts fill the buffer exactly.
     */
    private byte[] getWarningData() {
        ByteBuffer dataBytes = ByteBuffer.allocate(3).order(ByteOrder.LITTLE_ENDIAN);
        dataBytes.put((byte) 1);
        dataBytes.put((byte) Constants.SettingsType.SETTING_TYPE_ACTIVITY_ALERTS.getValue());
        // alert flags packed as a bit mask
        byte goalAchievement = (byte) (goalAchievementAlert ? 1 : 0);
        // Because the bits are distinct, OR combines them without overlap. Achievement plus
        // reminder gives 1 | 4 = 5; all three give 7; none gives 0.
        byte goalAlmost = (byte) (goalAlmostAlert ? 2 : 0);
        byte activityRem = (byte) (activityReminder ? 4 : 0);
        byte value = (byte) (goalAchievement | goalAlmost | activityRem);
        log.debug("BLE SYNC ACTIVITY: " + value);
        dataBytes.put(value);

        return dataBytes.array();
    }

    public void setGoalAchievementAlert(boolean goalAchievementAlert) {
        this.goalAchievementAlert = goalAchievementAlert;
    }

    public void setGoalAlmostAlert(boolean goalAlmostAlert) {
        this.goalAlmostAlert = goalAlmostAlert;
    }

    public void setActivityReminder(boolean activityReminder) {
        this.activityReminder = activityReminder;
    }

    protected SyncActivityOptionsCommand(Parcel in) {

        super(BASE, Priority.MEDIUM, System.currentTimeMillis());
        // Only 1 reads as true, matching the 1 or 0 writeToParcel stores. The read order must stay
        // achievement, almost, reminder.
        this.goalAchievementAlert = in.readInt() == 1 ? true : false;
        this.goalAlmostAlert = in.readInt() == 1 ? true : false;
        this.activityReminder = in.readInt() == 1 ? true : false;

        // Marker 1 means a UUID string follows; any other value reads no string and only logs.
        int uuidMarker = in.readInt();
        if (uuidMarker == 1) {

            String uuidString = in.readString();

            this.setUuid(UUID.fromString(uuidString));

        } else {
            log.error("UUID missing in TIME SYNC");
        }
    }

    public static final Parcelable.Creator<SyncActivityOptionsCommand> CREATOR = new Parcelable.Creator<SyncActivityOptionsCommand>() {
        @Override
        public SyncActivityOptionsCommand createFromParcel(Parcel in) {
            return new SyncActivityOptionsCommand(in);
        }

        @Override
        public SyncActivityOptionsCommand[] newArray(int size) {
            return new SyncActivityOptionsCommand[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags are written in the same order the Parcel constructor reads them, before the
        // UUID marker.
        dest.writeInt(this.goalAchievementAlert ? 1 : 0);
        dest.writeInt(this.goalAlmostAlert ? 1 : 0);
        dest.writeInt(this.activityReminder ? 1 : 0);

        if (this.getUuid() != null) {

            dest.writeInt(1);
            dest.writeString(this.getUuid().toString());
        } else {
            dest.writeInt(0);
        }
    }
}
