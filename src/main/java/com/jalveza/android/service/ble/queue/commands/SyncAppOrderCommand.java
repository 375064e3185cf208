/*
 * Sends the watch the order of installed apps as a list of app ids, and carries that list between
 * processes as a Parcelable. getTransferMessages packs a one-byte count followed by each id as a
 * four-byte little-endian int. writeToParcel and the Parcel constructor store a count followed by
 * the ids, then an optional UUID.
 */
package com.jalveza.android.service.ble.queue.commands;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalveza.android.service.ble.messages.BaseMessage;
import com.jalveza.android.service.ble.messages.BtMessage;
import com.jalveza.android.service.ble.messages.DataMessage;
import com.jalveza.android.service.ble.queue.BaseCommand;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncAppOrderCommand extends BaseCommand {
    private static final Logger log = LoggerFactory.getLogger(SyncAppOrderCommand.class);

    /**
     * Stays null until setAppIdsInOrder is called; the Parcel constructor always replaces it with
     * a list, which may be empty.
     */
    private List<Integer> appIdsInOrder;
    private static final BaseMessage BASE = new BaseMessage(BaseMessage.BleMessageType.MESSAGE_CONTROL_TYPE_WATCHFACE_ORDER.getValue(),
            (short) 0);

    public SyncAppOrderCommand() {

        setUuid(UUID.randomUUID());
    }

    @Override
    public List<BtMessage> getTransferMessages() {
        log.debug("BLE COMMANDS: sync_app_order");
        List<BtMessage> messageQueue = new ArrayList<>();;
        int size = 1; //size of number of applications.
        // Unlike the alarm sync, a null or empty list sends nothing at all rather than a zero
        // count.
        if (appIdsInOrder != null && appIdsInOrder.size() >= 1) {
            // For ids [7, 300] the size is 1 + 4 * 2 = 9 bytes, laid out as 02 | 07 00 00 00 | 2C
            // 01 00 00.
            size += (4 * appIdsInOrder.size());

            ByteBuffer byteBuffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
            // The count is stored in a single byte, while each id keeps its full four bytes, in
            // list order.
            byteBuffer.put((byte) appIdsInOrder.size());

            for (Integer appId : appIdsInOrder) {
                byteBuffer.putInt(appId);
            }

            messageQueue.add(new DataMessage(getCommandBase(), byteBuffer.array()));
        }
        return messageQueue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setAppIdsInOrder(List<Integer> appIdsInOrder) {
        this.appIdsInOrder = appIdsInOrder;
    }

    public static final Parcelable.Creator<SyncAppOrderCommand> CREATOR = new Parcelable.Creator<SyncAppOrderCommand>() {
        @Override
        public SyncAppOrderCommand createFromParcel(Parcel source) {
            return new SyncAppOrderCommand(source);
        }

        @Override
        public SyncAppOrderCommand[] newArray(int size) {
            return new SyncAppOrderCommand[size];
        }
    };

    protected SyncAppOrderCommand(Parcel in) {
        super(BASE, Priority.MEDIUM, System.currentTimeMillis());
        // The read order mirrors writeToParcel: the count, that many ids, then the UUID flag.
        int listSize = in.readInt();
        appIdsInOrder = new ArrayList<>();
        for (int i = 0; i < listSize; i++) {
            appIdsInOrder.add(in.readInt());
        }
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
        // A null list is written as a zero count, so it comes back from the Parcel as an empty
        // list.
        if (appIdsInOrder == null) {
            dest.writeInt(0);
        } else {
            int listCount = appIdsInOrder.size();
            dest.writeInt(listCount);
            for (Integer appId : appIdsInOrder) {
                dest.writeInt(appId);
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
