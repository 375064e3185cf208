/*
 * Builds the reply to a watch's notification details request from the requested fields and the
 * notification they refer to. The reply starts with 0x00 and the notification's four id bytes. It
 * then gets one record per request, in list order: a field type byte, length bytes from
 * Helpers.returnIntTwoByte, and the field text cut to the allowed size. The id is the array the
 * notification holds when this message is constructed, so setUniqueId must run on the notification
 * before this message is built.
 */
package com.jalveza.android.service.ble.messages;

import com.jalveza.android.utils.Helpers;

import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationDetailsMessage extends BtMessage {
    private static final long serialVersionUID = 1L;
    private Logger log = LoggerFactory.getLogger(NotificationDetailsMessage.class);

    private byte[] notificationId;
    private List<NotificationRequestMessage.RequestDetails> requests;
    private NotificationInfoMessage notification;
    private UUID uuid;

    public static final byte ID_TITLE = 0x01;
    public static final byte APP_IDENTIFIER = 0x00;
    public static final byte ID_MESSAGE = 0x03;

    public NotificationDetailsMessage(List<NotificationRequestMessage.RequestDetails> requests, NotificationInfoMessage notification) {
        notificationId = notification.getBtByteId();
        this.requests = requests;
        this.notification = notification;
        uuid = UUID.randomUUID();
    }

    @Override
    public BaseMessage.MessageType getMessageType() {
        return BaseMessage.MessageType.NOTIFICATION_DETAILS;
    }

    @Override
    public byte[] serialize() {
        // Request types other than title, message and app identifier match no case and add
        // nothing.
        byte[] rawData = {0x00, notificationId[0], notificationId[1], notificationId[2], notificationId[3]};
        for (NotificationRequestMessage.RequestDetails request : requests) {
            switch (request.getFieldType()) {
                case ID_TITLE:
                    String title = notification.getTitle();
                    rawData = composeResponseMessage(rawData, request.getFieldType(), title, request.getSize());
                    break;
                case ID_MESSAGE:
                    String message = notification.getAdditionalInfo();
                    rawData = composeResponseMessage(rawData, request.getFieldType(), message,request.getSize());
                    break;
                case APP_IDENTIFIER:
                    String appIdentifier = notification.getPackageName();
                    // The parser records app identifier requests with size -1, so a fixed limit of
                    // 30 bytes is used in place of the requested size.
                    int APP_IDENTIFIER_DEFAULT_SIZE = 30;
                    rawData = composeResponseMessage(rawData, request.getFieldType(), appIdentifier, APP_IDENTIFIER_DEFAULT_SIZE);
                    break;
            }
        }

        return rawData;
    }

    /**
     * Returns a new array with one record appended, or the input array itself when size is zero or
     * negative. The + 3 leaves room for the field type byte and a two-byte length. For a 5-byte
     * prefix, title "Hello" and size 3, bytesToSend is "Hel" and the result has 5 + 1 + 2 + 3 = 11
     * bytes: the prefix, 0x01, two length bytes, then the three text bytes.
     */
    private byte[] composeResponseMessage(byte[] notificationId, byte fieldType, String dataToTransfer, int size) {
        byte[] newMessage;
        if (size <= 0) {
            log.error("Notification details request has asked for " + size + " data bytes.");
            newMessage = notificationId;
        } else {
            log.debug("Notification details request sent from watch with needed number of bytes = " + size);

            // String.getBytes uses the platform default charset, and the size limit counts bytes,
            // not characters.
            byte[] dataToTransferBytes = dataToTransfer.getBytes();
            byte[] bytesToSend;
            if (dataToTransferBytes.length > size) {
                bytesToSend = new byte[size];
                System.arraycopy(dataToTransferBytes,0,bytesToSend,0,size);
            } else {
                bytesToSend = new byte[dataToTransferBytes.length];
                System.arraycopy(dataToTransferBytes, 0, bytesToSend, 0, dataToTransferBytes.length);
            }



            newMessage = new byte[notificationId.length + bytesToSend.length + 3];
            System.arraycopy(notificationId, 0, newMessage, 0, notificationId.length);

            int index = notificationId.length;
            newMessage[index] = fieldType;

            index += 1;
            byte[] length = Helpers.returnIntTwoByte(bytesToSend.length);
            System.arraycopy(length, 0, newMessage, index, length.length);
            System.arraycopy(bytesToSend,0,newMessage,index + length.length, bytesToSend.length);

        }

        return newMessage;
    }

    public UUID getUuid() {
        return uuid;
    }
}
