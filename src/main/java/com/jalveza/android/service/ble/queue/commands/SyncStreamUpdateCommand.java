/*
 * Turns a PushUpdateRoute into one little-endian BLE data message that carries a stream value for
 * a single element of a watch face, and packs the route into a Parcel and back.
 * getTransferMessages picks an element type code from the route's element and stream type strings,
 * then writes a fixed header followed by the NUL-terminated text. It then posts a
 * StreamValueSentToWatchEvent on the application event bus. setRoute must be called before the
 * message is built, or the returned list is empty. The Parcel constructor must read fields in
 * exactly the order writeToParcel writes them.
 */
package com.jalveza.android.service.ble.queue.commands;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalveza.android.VectorApplication;
import com.jalveza.android.events.StreamValueSentToWatchEvent;
import com.jalveza.android.models.Element;
import com.jalveza.android.models.PushUpdateRoute;
import com.jalveza.android.models.Stream;
import com.jalveza.android.service.ble.messages.BaseMessage;
import com.jalveza.android.service.ble.messages.BtMessage;
import com.jalveza.android.service.ble.messages.DataMessage;
import com.jalveza.android.service.ble.queue.BaseCommand;
import com.jalveza.android.utils.Constants;
import com.jalveza.android.utils.Helpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncStreamUpdateCommand extends BaseCommand {

    private static final Logger log = LoggerFactory.getLogger(SyncStreamUpdateCommand.class);
    /**
     * Shared header for every instance: the push control message type with subtype 3, handed to
     * BaseCommand by the Parcel constructor.
     */
    private static final BaseMessage BASE = new BaseMessage(BaseMessage.BleMessageType.MESSAGE_CONTROL_TYPE_PUSH.getValue(), (short) 3);

    /**
     * Source of every payload field; it stays null until setRoute is called, and while null
     * getTransferMessages returns an empty list.
     */
    private PushUpdateRoute route;

    public static final Parcelable.Creator<SyncStreamUpdateCommand> CREATOR = new Parcelable.Creator<SyncStreamUpdateCommand>() {
        @Override
        public SyncStreamUpdateCommand createFromParcel(Parcel in) {
            return new SyncStreamUpdateCommand(in);
        }

        @Override
        public SyncStreamUpdateCommand[] newArray(int size) {
            return new SyncStreamUpdateCommand[size];
        }
    };

    /**
     * New commands get a random UUID, while the Parcel constructor restores the UUID that was
     * written.
     */
    public SyncStreamUpdateCommand() { this.setUuid(UUID.randomUUID());}

    @Override
    public List<BtMessage> getTransferMessages() {

        log.debug("BLE COMMANDS: sync_stream_update");
        List<BtMessage> messages = new ArrayList<BtMessage>();

        if (route != null) {
            int appId = route.getAppId();
            int watchfaceId = route.getWatchfaceId();
            int elementId = route.getFieldId();
            String streamType = route.getStreamType();
            // A terminating NUL is always appended, so null data becomes the one-byte "\0" and
            // "Hi" becomes "Hi\0". The buffer later adds one more zero byte after this text.
            String updateData = route.getUpdateData() == null ? "\0" : route.getUpdateData() + "\0";
            // Default code kept when the element type string matches none of the branches below.
            int elementType = 8;
            String elementTypeString = route.getElementType();

            log.debug("Stream type = " + streamType + " Element type = " + elementTypeString);

            // Order matters: a text element fed from the watch-source stream is tested before the
            // plain text-element branch, which would otherwise send it as a text complication.
            if (elementTypeString.equalsIgnoreCase(Element.Type.TEXT_ELEMENT.getLabel()) && streamType.equalsIgnoreCase(Stream.StreamTypes.WATCH_SOURCE.getVal())) {
                elementType = Constants.AppElementType.ELEMENT_TYPE_NONE.getVal();
            } else if (elementTypeString.equalsIgnoreCase(Element.Type.TEXT_ELEMENT.getLabel())) {
                elementType = Constants.AppElementType.ELEMENT_TYPE_TEXT_COMPLICATION.getVal();
            } else if (elementTypeString.equalsIgnoreCase(Element.Type.LONG_TEXT_ELEMENT.getLabel())) {
                elementType = Constants.AppElementType.ELEMENT_TYPE_TEXT_MULTIPLE_LINES.getVal();
            }

            log.debug("STREAM FIELD: Update: app = " + appId + " face = " + watchfaceId + " element = " + elementId + " data = " + updateData);

            if (updateData != null && updateData.getBytes() !=null) {

                // Multi-line text elements use a shorter header
                int payloadSize = elementType == Constants.AppElementType.ELEMENT_TYPE_TEXT_MULTIPLE_LINES.getVal()?
                        updateData.getBytes().length + 12 + 1 + 4 +1:
                        updateData.getBytes().length + 19 +1 +4 +1;


                // The size matches the bytes written below. There are 16 header bytes (int app id,
                // three single bytes, int time to live, int zero, control byte), then 1 padding
                // byte for multi-line or 8 for other types, then the text and a final zero. For
                // "Hi\0" that is 3 + 18 = 21 bytes for multi-line and 3 + 25 = 28 otherwise.
                // getBytes counts encoded bytes, so multi-byte characters are sized by their byte
                // length.
                ByteBuffer buff = ByteBuffer.allocate(payloadSize).order(ByteOrder.LITTLE_ENDIAN);

                buff.putInt(appId);
                // Watch face id, element id and element type are cast to a byte, so only their low
                // 8 bits are sent; an id of 256 goes out as 0.
                buff.put((byte) watchfaceId);
                buff.put((byte) elementId);
                buff.put((byte) elementType);
                // A null time to live is sent as -1.
                if (route.getSecondsToLive() != null) {
                    buff.putInt(route.getSecondsToLive());
                } else {
                    buff.putInt(-1);
                }
                buff.putInt(0);
                // The control byte comes from Helpers.setBit applied to 0x01 with index 0.
                byte controlByte = Helpers.setBit((byte) 0x01, (byte) 0);
                buff.put(controlByte);

                // Non-multi-line elements get eight zero bytes here against one for multi-line,
                // which is the 7-byte gap between the two payloadSize formulas.
                if (elementType != Constants.AppElementType.ELEMENT_TYPE_TEXT_MULTIPLE_LINES.getVal()) {
                    buff.put((byte) 0);
                    buff.put((byte) 0);
                    buff.put((byte) 0);
                    buff.put((byte) 0);
                    buff.put((byte) 0);
                    buff.put((byte) 0);
                    buff.put((byte) 0);
                    buff.put((byte) 0);
                }else{
                    buff.put((byte) 0);
                }
                buff.put(updateData.getBytes());
                // Extra zero after the already NUL-terminated text; it is the trailing +1 in
                // payloadSize.
                buff.put((byte) 0);

                // buff.array() returns the whole backing array, which is exactly full because
                // payloadSize equals the bytes written.
                messages.add(new DataMessage(this.getCommandBase(), buff.array()));

                // The event is posted as soon as the message is built here, and only when all
                // three ids are non-null.
                if (route != null && route.getAppId() != null && route.getFieldId() != null
                        && route.getWatchfaceId() != null) {
                    VectorApplication.getEventBus().post(new StreamValueSentToWatchEvent(route.getAppId(), route.getWatchfaceId(), route.getFieldId()));
                }
            }

        }

        return messages;
    }

    /**
     * Replaces the route read by both getTransferMessages and writeToParcel; passing null makes
     * the command send nothing.
     */
    public void setRoute(PushUpdateRoute val) {
        route = val;
    }

    protected SyncStreamUpdateCommand(Parcel in) {
        // The queue timestamp is the moment of unparceling, not when the command was first
        // created.
        super(BASE, Priority.MEDIUM, System.currentTimeMillis());

        // A route object is always created, even when the flag says none was written; its fields
        // then stay unset.
        route = new PushUpdateRoute();

        int routeNotNull = in.readInt();

        // writeToParcel writes 1 for a present route and -1 for none.
        if (routeNotNull != -1) {

            route.setAppId(in.readInt());
            route.setWatchfaceId(in.readInt());
            route.setFieldId(in.readInt());
            // A null time to live was written as -1, so it comes back as -1 rather than null; the
            // payload bytes come out the same either way.
            route.setSecondsToLive(in.readInt());

            // Each string is preceded by its length, or -1 for null. The length serves only as a
            // presence flag, because readString carries its own length.
            int uniqueLabelLength = in.readInt();
            if (uniqueLabelLength >= 0) {
                route.setChannelUniqueLabel(in.readString());
            }

            int updateDataLength = in.readInt();
            if (updateDataLength >= 0) {
                route.setUpdateData(in.readString());
            }

            String streamType;
            String elementType;
            int streamTypeLength = in.readInt();
            if (streamTypeLength >= 0) {
                streamType = in.readString();
                route.setStreamType(streamType);
            }
            int elementTypeLength = in.readInt();
            if (elementTypeLength >= 0) {
                elementType = in.readString();
                route.setElementType(elementType);
            }
        }
        // UUID
        int hasUuid = in.readInt();
        // The UUID is read only when the flag is 1; otherwise nothing is set here and an error is
        // logged.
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
        // Layout: route flag, three ids, time to live, four length-prefixed strings, then the UUID
        // flag and string. The Parcel constructor reads the same sequence.
        if (this.route == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);

            dest.writeInt(route.getAppId());
            dest.writeInt(route.getWatchfaceId());
            dest.writeInt(route.getFieldId());
            if (route.getSecondsToLive() != null) {
                dest.writeInt(route.getSecondsToLive());
            } else {
                dest.writeInt(-1);
            }

            // Each null string is written as -1 with no string after it, and is logged as an
            // error.
            if (route.getChannelUniqueLabel() == null) {
                dest.writeInt(-1);
                log.error("BLE COMMANDS: sync_stream_update_command: Null unique label");
            } else {
                dest.writeInt(route.getChannelUniqueLabel().length());
                dest.writeString(route.getChannelUniqueLabel());
            }

            if (route.getUpdateData() == null) {
                dest.writeInt(-1);
                log.error("BLE COMMANDS: sync_stream_update_command: Null update data");
            } else {
                dest.writeInt(route.getUpdateData().length());
                dest.writeString(route.getUpdateData());
            }

            if (route.getStreamType() == null) {
                dest.writeInt(-1);
                log.error("BLE COMMANDS: sync_stream_update_command: Null stream type");
            } else {
                dest.writeInt(route.getStreamType().length());
                dest.writeString(route.getStreamType());
            }

            if (route.getElementType() == null) {
                dest.writeInt(-1);
                log.error("BLE COMMANDS: sync_stream_update_command: Null element type");
            } else {
                dest.writeInt(route.getElementType().length());
                dest.writeString(route.getElementType());
            }
        }

        // UUID
        if (this.getUuid() != null) {
            dest.writeInt(1);
            dest.writeString(this.getUuid().toString());
        } else {
            dest.writeInt(0);
        }

        log.error("BLE COMMANDS: sync_stream_update_command: Null update data");
    }
}
