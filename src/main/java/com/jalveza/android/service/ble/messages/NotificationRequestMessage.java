/*
 * Parses a request the watch sends about a notification: byte 0 selects the kind, bytes 1 to 4
 * carry the notification id, and the rest depends on the kind. A 0x00 request asks for details and
 * lists the wanted fields from byte 5 on. A 0x02 request is an action whose byte 5 picks positive
 * or negative. All parsing happens in the constructor, which logs malformed input instead of
 * throwing, so the request type, id and field list may stay null. serialize returns null, so this
 * message has no outgoing byte form.
 */
package com.jalveza.android.service.ble.messages;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationRequestMessage extends BtMessage {
    private static final long serialVersionUID = 1L;
    private static final Logger log = LoggerFactory.getLogger(NotificationRequestMessage.class);

    private List<RequestDetails> mRequestInfoNeeded;
    private byte[] mId;
    private NotificationRequestType mRequestType;

    /**
     * Same field type values that NotificationDetailsMessage switches on when building the reply.
     */
    private static final byte ID_TITLE = 0x01;
    private static final byte APP_IDENTIFIER = 0x00;
    private static final byte ID_MESSAGE = 0x03;
    public enum NotificationRequestType {DETAILS, POSITIVE_ACTION, NEGATIVE_ACTION}

    public NotificationRequestMessage(byte[] rawData) {
        // An empty array leaves the request type, id and field list all null.
        if (rawData.length == 0) {
            log.error("Notification request is empty.");
            return;
        }
        switch (rawData[0]) {
            case 0x00:
                // Details request
                log.debug("Received notification details request");
                mRequestType = NotificationRequestType.DETAILS;
                populateDetailsRequestFields(rawData);
                populateIdField(rawData);
                break;
            case 0x02:
                // Action requests
                // Firstly, check if message is correctly built
                if (rawData.length < 6) {
                    // No request type is set here; the id is still read when the array has at
                    // least five bytes.
                    log.error("Action request should have at least 6 bytes.");
                    populateIdField(rawData);
                } else {
                    switch (rawData[5]) {
                        case 0x00:
                            log.debug("Received notification positive action request");
                            mRequestType = NotificationRequestType.POSITIVE_ACTION;
                            populateIdField(rawData);
                            break;
                        case 0x01:
                            log.debug("Received notification negative action request");
                            mRequestType = NotificationRequestType.NEGATIVE_ACTION;
                            populateIdField(rawData);
                            break;
                        default:
                            log.error("Should not get here. Request type should be one of the treated case. It is: " + rawData[5]);
                            populateIdField(rawData);
                            break;
                    }
                }
                break;
            // Unknown kinds also keep a null request type; only the id is read.
            default:
                log.error("Should not get here. Notification request should have one of the treated types.");
                populateIdField(rawData);
                break;
        }


    }

    /**
     * Walks field entries from byte 5 onward. Title (0x01) and message (0x03) take three bytes
     * each: a type byte and a little-endian 16-bit size. App identifier (0x00) is one byte,
     * recorded with size -1. For 01 20 00 03 00 01, the list becomes a title of 32 bytes, then a
     * message of 256 bytes.
     */
    private void populateDetailsRequestFields(byte[] rawData) {
        mRequestInfoNeeded = new ArrayList<>();
        int i = 5;
        int size;
        while (i < rawData.length)
        {
            switch (rawData[i]) {
                case ID_TITLE:
                    // A title or message byte without two size bytes after it ends parsing,
                    // keeping the entries already collected.
                    if (i + 2 >= rawData.length) {
                        log.error("Notification details request is truncated at title field.");
                        return;
                    }
                    size = (rawData[i+1] & 0xff) + (rawData[i+2] & 0xff)*256;
                    mRequestInfoNeeded.add(new RequestDetails(ID_TITLE, size));
                    i+=3;
                    break;
                case ID_MESSAGE:
                    if (i + 2 >= rawData.length) {
                        log.error("Notification details request is truncated at message field.");
                        return;
                    }
                    size = (rawData[i+1] & 0xff) + (rawData[i+2] & 0xff)*256;
                    mRequestInfoNeeded.add(new RequestDetails(ID_MESSAGE, size));
                    i+=3;
                    break;
                case APP_IDENTIFIER:
                    mRequestInfoNeeded.add(new RequestDetails(APP_IDENTIFIER, -1));
                    i++;
                    break;
                // Other bytes are skipped one at a time, so the walk always advances and ends.
                default:
                    // Skip unknown field types
                    i++;
                    continue;
            }
        }
    }

    /**
     * Copies bytes 1 to 4 as the id. With fewer than five bytes mId stays null, and getIntId and
     * getStringId need it set.
     */
    private void populateIdField(byte[] rawData) {
        if (rawData.length < 5) {
            log.error("Request has length < 5. Cannot contain ID.");
        } else {
            mId = new byte[4];
            mId[0] = rawData[1];
            mId[1] = rawData[2];
            mId[2] = rawData[3];
            mId[3] = rawData[4];
        }
    }

    public List<RequestDetails> getRequestInfoNeeded() {
        return mRequestInfoNeeded;
    }

    public NotificationRequestType getRequestType() {
        return mRequestType;
    }

    @Override
    public BaseMessage.MessageType getMessageType() {
        return BaseMessage.MessageType.NOTIFICATION_REQ;
    }

    @Override
    public byte[] serialize() {
        return null;
    }

    public byte[] getId() {
        return mId;
    }

    /**
     * Reads the id as a little-endian int, matching the encoding of
     * NotificationInfoMessage.setUniqueId.
     */
    public int getIntId() {
        ByteBuffer data = ByteBuffer.wrap(mId).order(ByteOrder.LITTLE_ENDIAN);
        return data.getInt();
    }

    public String getStringId() {
        return Base64.encodeToString(mId, android.util.Base64.DEFAULT);
    }

    /**
     * One requested field: its type byte and the byte limit sent by the watch, or -1 for app
     * identifier.
     */
    public class RequestDetails

    {
        private Byte fieldType;
        private int size;

        public RequestDetails(Byte fieldType, int size)
        {
            this.fieldType = fieldType;
            this.size = size;
        }

        public Byte getFieldType() {
            return fieldType;
        }

        public int getSize() {
            return size;
        }

        public String toString()
        {
            return "field type = " + fieldType + "; size = " + size;
        }
    }
}
