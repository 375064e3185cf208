/*
 * Describes a phone notification or call event to be sent to the watch. It keeps the texts that
 * NotificationDetailsMessage reads for its reply, plus the Android status bar identifiers it was
 * built from. serialize produces an eight-byte record: four bytes chosen by the type code, then
 * the four bytes of btId. btId starts as a new four-byte array and is replaced by setUniqueId,
 * which also gives getBtIntId its value.
 */
package com.jalveza.android.service.ble.messages;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

public class NotificationInfoMessage extends BtMessage {

    private static final long serialVersionUID = 1L;

    /**
     * Type codes for the type field and getDataForTransfer; 0x08 has no constant and no case.
     */
    public static final short PHONE_CALL = 0x00;
    public static final short REMOVE_PHONE_CALL = 0x01;
    public static final short SMS = 0x02;
    public static final short REMOVE_SMS = 0x03;
    public static final short SOCIAL = 0x04;
    public static final short REMOVE_SOCIAL = 0x05;
    public static final short MISSED_CALL = 0x06;
    public static final short REMOVE_MISSED_CALL = 0x07;

    public static final short REMOVE_NOTIFICATION = 0x09;

    private String title;
    private String additionalInfo;
    private String packageName;
    private int statusBarNotificationId;
    private String stbnTag;
    private String stbnKey;
    private Context context;
    private UUID uuid;

    private short type;
    private byte[] btId;

    /**
     * Reference id compared by isCall. It is a public static array, so any change to its contents
     * affects isCall everywhere.
     */
    public static byte[] callId = {0x00, 0x00, 0x00, 0x00};

    private String containerId = null;

    public NotificationInfoMessage(
            String containerId,
            short type,
            String title,
            String additionalInfo,
            String packageName,
            int statusBarNotificationId,
            String stbnTag,
            String stbnKey) {

        btId = new byte[4];
        uuid = UUID.randomUUID();
        this.containerId = containerId;
        this.type = type;
        this.title = title;
        this.additionalInfo = additionalInfo;
        this.packageName = packageName;
        this.statusBarNotificationId = statusBarNotificationId;
        this.stbnKey = stbnKey;
        this.stbnTag = stbnTag;
    }

    /**
     * Same as the other constructor, but leaves containerId null.
     */
    public NotificationInfoMessage(
            short type,
            String title,
            String additionalInfo,
            String packageName,
            int statusBarNotificationId,
            String stbnTag,
            String stbnKey) {

        this.type = type;
        this.title = title;
        this.additionalInfo = additionalInfo;
        this.packageName = packageName;
        this.statusBarNotificationId = statusBarNotificationId;
        this.stbnKey = stbnKey;
        this.stbnTag = stbnTag;
        btId = new byte[4];
        uuid = UUID.randomUUID();

    }

    /**
     * True only for a non-null array of exactly four bytes equal element by element to callId;
     * null or any other length gives false.
     */
    public static boolean isCall(byte[] id) {
        if (id != null) {
            if (id.length == 4) {
                for (int i = 0; i < 4; i++) {
                    if (id[i] != callId[i]) {
                        return false;
                    }
                }
                return true;
            }else {
                return false;
            }
        }
        return false;
    }

    public byte[] getBtByteId() {
        return btId;
    }

    /**
     * Reads btId as a little-endian int, the inverse of setUniqueId.
     */
    public int getBtIntId() {
        ByteBuffer data = ByteBuffer.wrap(btId).order(ByteOrder.LITTLE_ENDIAN);
        return data.getInt();
    }

    public short getType() {
        return type;
    }

    public void setType(short type) {
        this.type = type;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public String getPackageName(){
        return packageName;
    }

    /**
     * Replaces btId with a new array, so an array obtained earlier from getBtByteId keeps the old
     * bytes. For example, setUniqueId(258) stores {0x02, 0x01, 0x00, 0x00}.
     */
    public void setUniqueId(int id) {
        btId = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(id).array();
    }

    public byte[] getDataForTransfer() {

        // The four type bytes follow this pattern. Byte 0 is 0x00 for add types and 0x02 for
        // remove types, and byte 1 is always 0x00. Byte 2 is 0x01 for calls, 0x02 for missed
        // calls, and 0x04 for SMS, social and generic removals. Byte 3 is 0x01 for add and 0x00
        // for remove.
        byte[] protocol = new byte[8];
        switch (type) {
            case PHONE_CALL:
                protocol[0] = (byte) 0x00;
                protocol[1] = (byte) 0x00;
                protocol[2] = (byte) 0x01;
                protocol[3] = (byte) 0x01;
                break;

            case REMOVE_PHONE_CALL:
                protocol[0] = (byte) 0x02;
                protocol[1] = (byte) 0x00;
                protocol[2] = (byte) 0x01;
                protocol[3] = (byte) 0x00;
                break;

            case SMS:
                protocol[0] = (byte) 0x00;
                protocol[1] = (byte) 0x00;
                protocol[2] = (byte) 0x04;
                protocol[3] = (byte) 0x01;
                break;

            case REMOVE_SMS:
                protocol[0] = (byte) 0x02;
                protocol[1] = (byte) 0x00;
                protocol[2] = (byte) 0x04;
                protocol[3] = (byte) 0x00;
                break;

            // SOCIAL produces the same four bytes as SMS, and REMOVE_SOCIAL and
            // REMOVE_NOTIFICATION produce the same bytes as REMOVE_SMS.
            case SOCIAL:
                protocol[0] = (byte) 0x00;
                protocol[1] = (byte) 0x00;
                protocol[2] = (byte) 0x04;
                protocol[3] = (byte) 0x01;
                break;

            case REMOVE_SOCIAL:
                protocol[0] = (byte) 0x02;
                protocol[1] = (byte) 0x00;
                protocol[2] = (byte) 0x04;
                protocol[3] = (byte) 0x00;
                break;

            case MISSED_CALL:
                protocol[0] = (byte) 0x00;
                protocol[1] = (byte) 0x00;
                protocol[2] = (byte) 0x02;
                protocol[3] = (byte) 0x01;
                break;

            case REMOVE_MISSED_CALL:
                protocol[0] = (byte) 0x02;
                protocol[1] = (byte) 0x00;
                protocol[2] = (byte) 0x02;
                protocol[3] = (byte) 0x00;
                break;

            case REMOVE_NOTIFICATION:
                protocol[0] = (byte) 0x02;
                protocol[1] = (byte) 0x00;
                protocol[2] = (byte) 0x04;
                protocol[3] = (byte) 0x00;
                break;
        }

        // Any other type matches no case and leaves the first four bytes at their default of zero;
        // the id bytes are copied in every case.
        protocol[4] = btId[0];
        protocol[5] = btId[1];
        protocol[6] = btId[2];
        protocol[7] = btId[3];

        return protocol;
    }

    public String getTitle(){
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContainerId() {
        return containerId;
    }

    /**
     * No constructor sets the context; it stays null until setContext is called.
     */
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public BaseMessage.MessageType getMessageType() {
        return BaseMessage.MessageType.NOTIFICATION;
    }

    @Override
    public byte[] serialize() {
        return getDataForTransfer();
    }

    public int getStatusBarNotificationId() {
        return statusBarNotificationId;
    }

    public String getStbnTag() {
        return stbnTag;
    }

    public String getStbnKey() {
        return stbnKey;
    }

    public UUID getUuid() {
        return uuid;
    }
}
