/*
 * Models the four-byte header that starts BLE messages: a little-endian short type code followed
 * by a little-endian short version. Received code values become BleMessageType constants through
 * getBleMessageTypeFromValue. The separate MessageType enum labels the app-side category that each
 * BtMessage subclass reports from getMessageType. The header is either given directly or read from
 * the first four bytes of a raw buffer. It holds no payload; DataMessage keeps the payload
 * alongside it.
 */
package com.jalveza.android.service.ble.messages;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseMessage {
    /**
     * Category tags returned by BtMessage.getMessageType, independent of the numeric codes sent
     * over BLE.
     */
    public enum MessageType {
        DATA,
        NOTIFICATION,
        NOTIFICATION_REQ,
        NOTIFICATION_DETAILS,
        PUSH_NOTIFICATION,
        ACTION_REJECT_CALL,
        ACTION_ANSWER_CALL
    }

    private static final Logger log = LoggerFactory.getLogger(BaseMessage.class);

    /**
     * Wire codes for the type field. The numbering has gaps, and 3, 7, 13, 21, 22, 27 and 28 have
     * no constant. UNKNOWN holds -1, which is written as the bytes FF FF when encoded as a short.
     */
    public enum BleMessageType {

        MESSAGE_CONTROL_TYPE_COMMAND((short) 0x00),
        MESSAGE_CONTROL_TYPE_TIME((short) 0x01),
        MESSAGE_CONTROL_TYPE_BATTERY((short) 0x02),
        MESSAGE_CONTROL_TYPE_ACTIVITY((short) 0x04),
        MESSAGE_CONTROL_TYPE_ACTIVITY_TOTALS((short) 0x05),
        MESSAGE_CONTROL_TYPE_BTN_PRESS((short) 0x06),
        MESSAGE_CONTROL_TYPE_SYSTEM_UPDATE((short) 0x08),
        MESSAGE_CONTROL_TYPE_SYSTEM_INFO((short) 0x09),
        MESSAGE_CONTROL_TYPE_ALARM((short) 0x0a),
        MESSAGE_CONTROL_TYPE_BLE_SPEED((short) 0x0b),
        MESSAGE_CONTROL_TYPE_BLE_TRULY_CONNECTED((short) 0x0c),
        MESSAGE_CONTROL_TYPE_GOAL((short) 0x0e),
        MESSAGE_CONTROL_TYPE_APP_INSTALL((short) 0x0f),
        MESSAGE_CONTROL_TYPE_WATCHFACE_ORDER((short) 0x10),
        MESSAGE_CONTROL_TYPE_PUSH((short) 0x11),
        MESSAGE_CONTROL_TYPE_FRESH_START((short) 0x12),
        MESSAGE_CONTROL_SETTINGS((short) 0x13),
        MESSAGE_CONTROL_TYPE_CALENDAR_EVENTS((short) 0x14),
        MESSAGE_CONTROL_TYPE_UUID((short) 0x17),
        MESSAGE_CONTROL_TYPE_CHANGE_COMPLICATION((short) 0x18),
        MESSAGE_CONTROL_TYPE_SEND_LOGS((short) 0x19),
        MESSAGE_CONTROL_TYPE_SERIAL_NUMBER((short) 0x1a),
        MESSAGE_CONTROL_TYPE_REQUEST_DATA((short) 0x1d),
        MESSAGE_CONTROL_TYPE_VFTP((short) 0x1e),
        MESSAGE_CONTROL_TYPE_ALERT((short) 0x1f),
        MESSAGE_CONTROL_TYPE_WATCHFACE_DATA((short) 0x20),

        UNKNOWN((short) -0x01);

        private short value;

        private BleMessageType(short val) {
            this.value = val;
        }

        public short getValue() {
            return this.value;
        }
    }

    /**
     * Holds the raw short code, which may match no BleMessageType; version is carried through
     * unchanged.
     */
    private short type;
    private short version;

    /**
     * Maps a received type code to its constant with a decimal switch that mirrors the hex values
     * in BleMessageType, so any new constant needs a matching case here. For example, 0x1e arrives
     * as 30 and yields MESSAGE_CONTROL_TYPE_VFTP. Codes in the gaps, negative values and anything
     * above 32 fall to the default branch.
     */
    public static BleMessageType getBleMessageTypeFromValue(short val) {
        BleMessageType bmt;
        switch (val) {
            case 0:
                bmt = BleMessageType.MESSAGE_CONTROL_TYPE_COMMAND;
                break;
            case 1:
                bmt = BleMessageType.MESSAGE_CONTROL_TYPE_TIME;
                break;
            case 2:
                bmt = BleMessageType.MESSAGE_CONTROL_TYPE_BATTERY;
                break;
            case 4:
                bmt = BleMessageType.MESSAGE_CONTROL_TYPE_ACTIVITY;
                break;
            case 5:
                bmt = BleMessageType.MESSAGE_CONTROL_TYPE_ACTIVITY_TOTALS;
                break;
            case 6:
                bmt = BleMessageType.MESSAGE_CONTROL_TYPE_BTN_PRESS;
                break;
            case 8:
                bmt = BleMessageType.MESSAGE_CONTROL_TYPE_SYSTEM_UPDATE;
                break;
            case 9:
                bmt = BleMessageType.MESSAGE_CONTROL_TYPE_SYSTEM_INFO;
                break;
            case 10:
                bmt = BleMessageType.MESSAGE_CONTROL_TYPE_ALARM;
                break;
            case 11:
                bmt = BleMessageType.MESSAGE_CONTROL_TYPE_BLE_SPEED;
                break;
            case 12:
                bmt = BleMessageType.MESSAGE_CONTROL_TYPE_BLE_TRULY_CONNECTED;
                break;
            case 14:
                bmt = BleMessageType.MESSAGE_CONTROL_TYPE_GOAL;
                break;
            case 15:
                bmt = BleMessageType.MESSAGE_CONTROL_TYPE_APP_INSTALL;
                break;
            case 16:
                bmt = BleMessageType.MESSAGE_CONTROL_TYPE_WATCHFACE_ORDER;
                break;
            case 17:
                bmt = BleMessageType.MESSAGE_CONTROL_TYPE_PUSH;
                break;
            case 18:
                bmt = BleMessageType.MESSAGE_CONTROL_TYPE_FRESH_START;
                break;
            case 19:
                bmt = BleMessageType.MESSAGE_CONTROL_SETTINGS;
                break;
            case 20:
                bmt = BleMessageType.MESSAGE_CONTROL_TYPE_CALENDAR_EVENTS;
                break;
            case 23:
                bmt = BleMessageType.MESSAGE_CONTROL_TYPE_UUID;
                break;
            case 24:
                bmt = BleMessageType.MESSAGE_CONTROL_TYPE_CHANGE_COMPLICATION;
                break;
            case 25:
                bmt = BleMessageType.MESSAGE_CONTROL_TYPE_SEND_LOGS;
                break;
            case 26:
                bmt = BleMessageType.MESSAGE_CONTROL_TYPE_SERIAL_NUMBER;
                break;
            case 29:
                bmt = BleMessageType.MESSAGE_CONTROL_TYPE_REQUEST_DATA;
                break;
            case 30:
                bmt = BleMessageType.MESSAGE_CONTROL_TYPE_VFTP;
                break;
            case 31:
                bmt = BleMessageType.MESSAGE_CONTROL_TYPE_ALERT;
                break;
            case 32:
                bmt = BleMessageType.MESSAGE_CONTROL_TYPE_WATCHFACE_DATA;
                break;
            // Unmapped codes are logged as errors and reported as UNKNOWN instead of throwing, so
            // callers must check for UNKNOWN themselves.
            default:
                log.error("Trying to identify BLE Message type -> UNKNOWN code = " + (int) val);
                bmt = BleMessageType.UNKNOWN;
                break;
        }

        return bmt;
    }

    /**
     * Stores the codes as raw shorts without checking them against BleMessageType.
     */
    public BaseMessage(short type, short version) {
        this.type = type;
        this.version = version;
    }

    /**
     * Reads the header from the start of rawData in little-endian order, so bytes 09 00 01 00 give
     * type 9 and version 1. Bytes after the first four are ignored. Fewer than four bytes make
     * ByteBuffer.getShort throw BufferUnderflowException.
     */
    public BaseMessage(byte[] rawData) {
        ByteBuffer data = ByteBuffer.wrap(rawData).order(ByteOrder.LITTLE_ENDIAN);
        this.type = data.getShort();
        this.version = data.getShort();
    }

    public short getType() {
        return type;
    }

    public short getVersion() {
        return version;
    }
}
