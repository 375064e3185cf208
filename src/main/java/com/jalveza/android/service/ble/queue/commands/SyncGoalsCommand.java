/*
 * Packs a list of activity goals into a single BLE goal message and carries that list through a
 * Parcel. The message starts with a count byte, followed by five bytes per goal: a one-byte type
 * code and a four-byte little-endian value. A null or empty list produces no messages at all. In
 * the parcel each goal is stored as two ints, its type's value and its goal value, and the
 * constructor maps the type back through Constants.
 */
package com.jalveza.android.service.ble.queue.commands;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalveza.android.models.GoalModel;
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

public class SyncGoalsCommand extends BaseCommand {

    private static final Logger log = LoggerFactory.getLogger(SyncGoalsCommand.class);

    /**
     * Type codes written as the first byte of each goal entry in the payload.
     */
    private static final byte STEPS = 0x00;
    private static final byte CALORIES = 0x01;
    private static final byte DISTANCE = 0x02;
    private static final byte SLEEP = 0x03;
    /**
     * One type byte plus a four-byte int value.
     */
    private static final int GOAL_INFO_SIZE = 5;

    private static final BaseMessage BASE = new BaseMessage(
            BaseMessage.BleMessageType.MESSAGE_CONTROL_TYPE_GOAL.getValue(),
            (short) 0);

    private List<GoalModel> goals;

    public SyncGoalsCommand() {
        setUuid(UUID.randomUUID());
    }

    public List<BtMessage> getTransferMessages() {

        log.debug("BLE COMMANDS: sync_goals");

        List<BtMessage> transferMessages = new ArrayList<>();

        // Returning an empty list means nothing is sent for a missing or empty goal list.
        if (goals == null || goals.size() < 1) {

            return transferMessages;
        }

        // Three goals need 3 * 5 + 1 = 16 bytes. The leading count is the list size cast to a
        // byte, so it wraps above 255.
        ByteBuffer data = ByteBuffer.allocate(goals.size() * GOAL_INFO_SIZE + 1).order(ByteOrder.LITTLE_ENDIAN);
        data.put((byte)goals.size());

        for (GoalModel goal : goals){

            if (goal.getType() == Constants.GoalType.STEPS) {

                data.put(STEPS);
                data.putInt(goal.getValue());

            } else if (goal.getType() == Constants.GoalType.CALORIES) {

                data.put(CALORIES);
                data.putInt(goal.getValue());

            } else if (goal.getType() == Constants.GoalType.DISTANCE) {

                data.put(DISTANCE);
                data.putInt(goal.getValue());

            } else if (goal.getType() == Constants.GoalType.SLEEP) {

                data.put(SLEEP);
                // Sleep goals are sent as the value times four, so 8 becomes 32. The other types
                // are sent unchanged.
                data.putInt(goal.getValue() * 4);

            } else {

                // An unmatched type writes nothing. Its five reserved bytes then stay zero at the
                // buffer's end, while the count byte still includes it.
                log.error("Sync goal has incorrect arguments");
            }

        }

        DataMessage dataMessage = new DataMessage(getCommandBase(), data.array());
        transferMessages.add(dataMessage);

        return transferMessages;
    }

    public void setGoals(List<GoalModel> goals) {
        this.goals = goals;
    }

    public static final Parcelable.Creator<SyncGoalsCommand> CREATOR = new Parcelable.Creator<SyncGoalsCommand>() {

        @Override
        public SyncGoalsCommand createFromParcel(Parcel source) {
            return new SyncGoalsCommand(source);
        }

        @Override
        public SyncGoalsCommand[] newArray(int size) {
            return new SyncGoalsCommand[size];
        }

    };

    protected SyncGoalsCommand(Parcel in) {
        super(BASE, Priority.MEDIUM, System.currentTimeMillis());

        // Reads the count, then that many type and value int pairs, then the UUID flag, mirroring
        // writeToParcel.
        int size = in.readInt();
        goals = new ArrayList<>();
        for (int x=0; x<size; x++) {

            GoalModel goal = new GoalModel();
            goal.setType(Constants.getGoalTypeFromValue(in.readInt()));
            goal.setValue(in.readInt());

            goals.add(goal);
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

        // A null list is parceled as count zero and comes back as an empty list.
        if (goals != null) {

            dest.writeInt(goals.size());
            for (GoalModel goal : goals){

                // Each goal's type must be non-null, or getVal throws.
                dest.writeInt(goal.getType().getVal());
                dest.writeInt(goal.getValue());
            }
        } else {

            dest.writeInt(0);
        }

        // The flag tells the constructor whether a UUID string follows.
        if (getUuid() != null) {
            dest.writeInt(1);
            dest.writeString(getUuid().toString());
        } else {
            dest.writeInt(0);
        }
    }

}
