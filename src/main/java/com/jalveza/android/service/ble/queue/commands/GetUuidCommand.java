/*
 * Builds the BLE request that asks the device for its UUID and moves it through Android parcels.
 * getTransferMessages sends the same 2-byte little-endian command id twice: first under a version
 * 1 header, then under a version 0 header. It uses these fixed headers instead of the instance's
 * command base. Only the UUID travels in the parcel, as an int presence marker followed by the
 * string.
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

public class GetUuidCommand extends BaseCommand {

    private static final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(GetUuidCommand.class);
    /**
     * Version 0 header, sent second.
     */
    private static final BaseMessage
    BASE_OLD = new BaseMessage(
            BaseMessage.BleMessageType.MESSAGE_CONTROL_TYPE_COMMAND.getValue(),
            (short)0);
    /**
     * Version 1 header, sent first.
     */
    private static final BaseMessage
    BASE_NEW = new BaseMessage(
            BaseMessage.BleMessageType.MESSAGE_CONTROL_TYPE_COMMAND.getValue(),
            (short)1);


    public GetUuidCommand() {
        setUuid(UUID.randomUUID());
    }

    public static final Parcelable.Creator<GetUuidCommand> CREATOR = new Parcelable.Creator<GetUuidCommand>() {
        @Override
        public GetUuidCommand createFromParcel(Parcel source) {
            return new GetUuidCommand(source);
        }

        @Override
        public GetUuidCommand[] newArray(int size) {
            return new GetUuidCommand[size];
        }
    };


    @Override
    public List<BtMessage> getTransferMessages() {
        log.debug("BLE COMMANDS: get_uuid_command");
        // Calls getUuid().toString(), so the UUID must be set before messages are built.
        log.debug("BLE CALLS: GET UUID: getMessages = "+getUuid().toString());

        List<BtMessage> getMessages = new ArrayList<>();

        ByteBuffer payload;
        payload = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN);
        payload.putShort(Constants.COMMAND_GET_UUID);

        // Both messages wrap the same backing array from payload.array(), so they carry identical
        // bytes; the list holds the new-header message first and the old-header message second.
        DataMessage getUuidMessage = new DataMessage(BASE_NEW, payload.array());
        getMessages.add(getUuidMessage);
        getUuidMessage = new DataMessage(BASE_OLD, payload.array());
        getMessages.add(getUuidMessage);

        return getMessages;
    }


    protected GetUuidCommand(Parcel in) {
        // HIGH priority and a null base; no base is set afterwards because getTransferMessages
        // uses its own static headers.
        super(null, Priority.HIGH, System.currentTimeMillis());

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

        // Must match the parcel constructor, which reads the marker int and then, only when it is
        // 1, the string.
        if (getUuid() != null) {
            dest.writeInt(1);
            dest.writeString(getUuid().toString());
        } else {
            dest.writeInt(0);
        }
    }
}
