/*
 * Turns outgoing messages into lists of GATT packets of at most 20 bytes, and rebuilds incoming
 * data packets into messages for the Bluetooth worker thread. Data messages are framed by pack:
 * each packet gets a one-byte header holding a 6-bit transmission id and a 2-bit fragment status,
 * and multi-packet frames put a little-endian packet count after the first header. send then cuts
 * the framed bytes into 20-byte writes, while notifications skip framing and are only cut. On
 * receive, unpack reads the header, tracks per-id state in rxStatus and collects fragments in the
 * single rxBuffer, and finished messages are posted to the worker handler.
 */
package com.jalveza.android.service.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Message;

import com.jalveza.android.events.ChannelBusyException;
import com.jalveza.android.events.FrameOverflowException;
import com.jalveza.android.service.ble.messages.BtMessage;
import com.jalveza.android.service.ble.messages.DataMessage;
import com.jalveza.android.service.ble.messages.NotificationRequestMessage;
import com.jalveza.android.service.ble.models.Packet;
import com.jalveza.android.service.ble.models.RxBuffer;
import com.jalveza.android.utils.ByteManipulationUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultTransformer implements Transformer {


    private static final Logger log = LoggerFactory.getLogger(DefaultTransformer.class);
    /**
     * Bytes per GATT write; one byte is the header, so each packet carries at most 19 payload
     * bytes.
     */
    private final int MAX_PACKET_LENGTH = 20;
    /**
     * 64 ids fit the 6 header bits left above the 2 status bits: the largest, 63 << 2 = 252, still
     * fits in one byte.
     */
    private final int STATUS_LIST_SIZE = 0x00040;
    /**
     * Outgoing id table: LAST_FRAGMENT marks an id as taken, NO_FRAGMENTS marks it free.
     */
    private FrameStatus[] txStatus = new FrameStatus[STATUS_LIST_SIZE];
    /**
     * Last fragment status accepted for each incoming transmission id.
     */
    private FrameStatus[] rxStatus = new FrameStatus[STATUS_LIST_SIZE];
    private final int RX_BUFFER_SIZE = 0x00200;
    /**
     * Single reassembly buffer of 512 bytes; middle and last fragments are accepted only for the
     * id it currently reports.
     */
    private RxBuffer rxBuffer = new RxBuffer(RX_BUFFER_SIZE);
    /**
     * Starts at 0, so the first id handed out is 1.
     */
    private byte lastAssignedID = 0x0000;
    private final int MAX_PAYLOAD_LENGTH;
    private final int MAX_FRAME_LENGTH;
    private BluetoothWorkerThreadHandler mWorkerHandler;


    /**
     * Values are the 2-bit status field in the low bits of each packet header.
     */
    private enum FrameStatus {
        NO_FRAGMENTS((byte) 0x00),
        FIRST_FRAGMENT((byte) 0x01),
        MORE_FRAGMENTS((byte) 0x02),
        LAST_FRAGMENT((byte) 0x03);

        private final byte value;

        FrameStatus(byte value) {
            this.value = value;
        }

        /**
         * Returns null for anything outside 0..3; unpack masks the header to two bits, so it
         * always gets a status there.
         */
        public static FrameStatus getStatusByValue(byte value) {
            FrameStatus status;

            switch (value) {
                case 0x00:
                    status = NO_FRAGMENTS;
                    break;
                case 0x01:
                    status = FIRST_FRAGMENT;
                    break;
                case 0x02:
                    status = MORE_FRAGMENTS;
                    break;
                case 0x03:
                    status = LAST_FRAGMENT;
                    break;
                default:
                    status = null;
            }
            return status;
        }

        public byte getValue() {
            return value;
        }
    }


    public DefaultTransformer(BluetoothWorkerThreadHandler handler) {

        mWorkerHandler = handler;
        MAX_PAYLOAD_LENGTH = MAX_PACKET_LENGTH - 1;
        // Worked value: ceil(65535 / 20.0) = 3277, minus 2 is 3275, and 65535 - 3275 = 62260
        // bytes.
        MAX_FRAME_LENGTH = 0xFFFF - (short) (Math.ceil(0xFFFF / (double) MAX_PACKET_LENGTH) - 2); // should be very careful with brackets

        // Every slot must start non-null: unpack switches on getReceptionStatus, and a null there
        // would throw NullPointerException.
        for (int i = 0; i < STATUS_LIST_SIZE; i++) {
            txStatus[i] = FrameStatus.NO_FRAGMENTS;
            rxStatus[i] = FrameStatus.NO_FRAGMENTS;
        }
    }


    /**
     * Creates one or more {@link BleGattPacket} for the message such that
     * each packet contains up to 20 bytes and when the list is sent, the message gets to be sent piece by piece.
     *
     * @param message the {@link BtMessage} to get sent
     * @return a list of packets to send or null if the message is invalid.
     */
    @Override
    public synchronized List<BleGattPacket> packMessageForDevice(BtMessage message, final BluetoothGattCharacteristic tx) {

        // DATA is framed by pack and then split; both notification types are split as-is. Framing
        // exceptions are logged, not rethrown, so the caller sees null for them, for a null
        // characteristic and for any other type.
        switch (message.getMessageType()) {
            case NOTIFICATION:
                if (tx != null) {
                    return send(tx, message.serialize());
                } else {
                    log.error("BLE CALLS: Tried to send notification to device but characteristic was null.");
                }
                break;

            case DATA:
                if (tx != null) {
                    try {
                        return send(tx, pack(message.serialize()));
                    } catch (FrameOverflowException e) {
                        e.printStackTrace();
                        log.error("BLE CALLS: Can't send data (Frame overflow) " + e.getMessage());
                    } catch (ChannelBusyException e) {
                        e.printStackTrace();
                        log.error("BLE CALLS: Can't send data (Channel busy) " + e.getMessage());
                    }
                } else {
                    log.error("BLE CALLS: Tried to send data to device but characteristic was null.");
                }
                break;

            case NOTIFICATION_DETAILS:

                log.debug("BLE CALLS: Sending notification details");
                if (tx != null) {
                    return send(tx, message.serialize());
                } else {
                    log.error("BLE CALLS: Tried to send notification details to device but characteristic was null.");
                }
                break;

            default:
                log.error("BLE CALLS: Trying to pack message for device, but message is neither NOTIFICATION, DATA nor NOTIFICATION_DETAILS");
                break;
        }
        return null;
    }

    /**
     * creates the packets so a message to be sent to the device
     */
    private List<BleGattPacket> send(BluetoothGattCharacteristic characteristic, byte[] data) {


        log.debug("Trying to send on characteristic: " + characteristic.getUuid());


        // One 20-byte buffer is reused for every chunk.
        byte[] serializedPacket = new byte[MAX_PAYLOAD_LENGTH + 1];
        List<BleGattPacket> packets = new ArrayList<>();
        int packetLength;
        int dataPointer = 0;

        // Example: 45 bytes give chunks of 20, 20 and 5; empty data gives an empty list.
        while (dataPointer < data.length) {
            // packets hold up to 20 bytes; the last packet is sent with the exact length of the remaining data
            if (data.length - dataPointer < MAX_PACKET_LENGTH) {
                packetLength = data.length - dataPointer;
            } else {
                packetLength = MAX_PACKET_LENGTH;
            }
            System.arraycopy(data, dataPointer, serializedPacket, 0, packetLength);
            dataPointer += packetLength;
            // The length says how many buffer bytes count, since a short last chunk leaves earlier
            // bytes in the tail.
            BleGattPacket packet = new BleGattPacket(characteristic.getUuid(), serializedPacket, packetLength);
            packets.add(packet);
        }
        return packets;
    }


    /********************************************
     * THIS FRAGMENT HANDLES ALL THE LOGIC ABOUT PACKING DATA MESSAGES  AND BLE PACKETS
     */

    /**
     * computes the number of packets required to send all the data
     */
    public short getNumPacks(byte[] rawData) {

        short numPacks = 1;

        if (rawData.length > MAX_PAYLOAD_LENGTH) {
            // The extra 2 bytes are the packet count stored in the first packet. Example: 40 bytes
            // give ceil(42 / 19) = 3 packets carrying 17, 19 and 4 bytes; 19 bytes fit in one
            // packet, while 20 need two (17 + 3).
            numPacks = (short) (int) Math.ceil((float) (rawData.length + 2) / (float) MAX_PAYLOAD_LENGTH);
        }

        return numPacks;
    }

    /**
     * Frames raw bytes as packets of one header byte plus up to 19 payload bytes, all written back
     * to back into one array. Every packet but the last is exactly 20 bytes, so send's 20-byte
     * cuts fall on packet boundaries.
     */
    private byte[] pack(byte[] rawData) throws FrameOverflowException, ChannelBusyException {

        byte[] data;
        byte transmissionID;

        // Input longer than 62260 bytes is rejected before an id is taken.
        if (rawData.length > MAX_FRAME_LENGTH) {
            throw new FrameOverflowException();
        }

        log.debug("Protocol pack method - unpacked data: " + ByteManipulationUtils.byteArrayToString(rawData));

        Packet packet = new Packet(MAX_PAYLOAD_LENGTH);
        short packetIndex = 0;
        int rawDataIndex = 0;
        int dataIndex = 0;
        int payloadLength;
        short numPacks = 0;

        transmissionID = getTransmissionId();
        // -1 comes back only when all 64 ids are marked taken.
        if (transmissionID == -1) {
            throw new ChannelBusyException();
        }

        numPacks = getNumPacks(rawData);

        if (rawData.length > MAX_PAYLOAD_LENGTH) {
            // One header byte per packet plus two count bytes: 40 input bytes give 3 + 2 + 40 =
            // 45, which send cuts into 20, 20 and 5.
            data = new byte[numPacks + 2 + rawData.length];
        } else {
            data = new byte[rawData.length + 1];
        }
        if (numPacks == 1) {
            // just a single packet has to be sent
            packet.header = (byte) ((transmissionID << 2) | frameStatus(packetIndex, numPacks).getValue());
            System.arraycopy(rawData, rawDataIndex, packet.payload, 0, rawData.length);
            payloadLength = rawData.length + 1;
            System.arraycopy(packet.serialize(), 0, data, dataIndex, payloadLength);
            dataIndex += payloadLength;
        } else {
            // header of first packet
            packet.header = (byte) ((transmissionID << 2) | frameStatus(packetIndex++, numPacks).getValue());
            // The packet count goes into the first two payload bytes, little-endian, leaving 17
            // bytes for data.
            System.arraycopy(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(numPacks).array(), 0, packet.payload, 0, 2);
            payloadLength = MAX_PAYLOAD_LENGTH - 2;
            System.arraycopy(rawData, rawDataIndex, packet.payload, 2, payloadLength);
            rawDataIndex += payloadLength;
            // The first packet is always a full 20 bytes.
            payloadLength = MAX_PAYLOAD_LENGTH + 1;
            System.arraycopy(packet.serialize(), 0, data, dataIndex, payloadLength);
            dataIndex += payloadLength;
            // additional packets for medium and long frames
            while (rawDataIndex < rawData.length) {
                // frameStatus marks the final index LAST_FRAGMENT and those between
                // MORE_FRAGMENTS.
                packet.header = (byte) ((transmissionID << 2) | frameStatus(packetIndex++, numPacks).getValue());
                payloadLength = rawData.length - rawDataIndex;
                // Only the final chunk can be shorter than 19 bytes.
                if (payloadLength >= MAX_PAYLOAD_LENGTH) {
                    payloadLength = MAX_PAYLOAD_LENGTH;
                }
                System.arraycopy(rawData, rawDataIndex, packet.payload, 0, payloadLength);
                rawDataIndex += payloadLength;
                payloadLength += 1;
                System.arraycopy(packet.serialize(), 0, data, dataIndex, payloadLength);
                dataIndex += payloadLength;
            }
        }

        // release transmission ID
        releaseTransmissionId(transmissionID);

        return data;
    }

    /**
     * Round-robin search: first from lastAssignedID + 1 up to 63, then from 0 up to lastAssignedID
     * itself. The id found is marked taken and remembered. Example: after id 63 the first loop
     * starts at 64 and does nothing, so the second loop hands out 0.
     */
    private byte getTransmissionId() {
        byte i;

        for (i = (byte) (lastAssignedID + 1); i < STATUS_LIST_SIZE; i++) {
            if (txStatus[i] == FrameStatus.NO_FRAGMENTS) {
                txStatus[i] = FrameStatus.LAST_FRAGMENT;
                lastAssignedID = i;
                return i;
            }
        }

        for (i = (byte) (((byte) 0) % STATUS_LIST_SIZE); i < (lastAssignedID + 1); i++) {
            if (txStatus[i] == FrameStatus.NO_FRAGMENTS) {
                txStatus[i] = FrameStatus.LAST_FRAGMENT;
                lastAssignedID = i;
                return i;
            }
        }

        return -1;
    }

    private void releaseTransmissionId(byte transmissionID) {
        // Ids outside 0..63 throw instead of indexing out of the table.
        if ((transmissionID < 0) || (transmissionID >= STATUS_LIST_SIZE)) {
            throw new RuntimeException("Protocol release transmission id - invalid transmission id " + transmissionID);
        }

        txStatus[transmissionID] = FrameStatus.NO_FRAGMENTS;
    }

    /**
     * Example: with 3 packets, indexes 0, 1 and 2 give FIRST, MORE and LAST; with 2 packets they
     * give FIRST and LAST; with 1 packet, NO_FRAGMENTS.
     */
    private FrameStatus frameStatus(short n, short frameLength) {

        if (n > frameLength) {
            throw new RuntimeException("Protocol - invalid number of packets: " + n + " is larger than the frame's length " + frameLength);
        }

        return
                (frameLength == 1) ? FrameStatus.NO_FRAGMENTS :
                        (n == 0) ? FrameStatus.FIRST_FRAGMENT :
                                (n == (frameLength - 1)) ? FrameStatus.LAST_FRAGMENT :
                                        FrameStatus.MORE_FRAGMENTS;
    }


    @Override
    public void unpackMessageFromDevice(byte[] data, UUID packetId) {

        if (packetId.equals(BleService.UUID_BLE_SHIELD_RX)) {

            log.debug("Received request for more details from device");

            NotificationRequestMessage message = new NotificationRequestMessage(data);

            dispatchMessageToHandlerIfAlive(BluetoothWorkerThreadHandler.MessageType.MESSAGE_TYPE_NOTIFICATION_DETAILS_REQUEST, message);

        } else {
            if (packetId.equals(BleService.UUID_BLE_SHIELD_DATA_RX)) {

                DataMessage message = unpack(data);

                if (message != null) {
                    dispatchMessageToHandlerIfAlive(BluetoothWorkerThreadHandler.MessageType.MESSAGE_TYPE_RECEIVE_MESSAGE_FROM_DEVICE, message);
                } else {
                    log.error("Protocol - Unpacked message is null!");
                }

            } else {
                log.error("Protocol - unpacking message: Should not get here at this time");
            }
        }


    }

    /**
     * Returns a message only for a single-packet frame or a completed last fragment. Every other
     * packet, valid or dropped, returns null after updating rxStatus.
     */
    private DataMessage unpack(byte[] packet) {

        byte[] rawData;
        byte packetHeader;
        byte transmissionId;
        FrameStatus status;
        short numPackets;

        if (packet.length == 0) {
            return null;
        }

        packetHeader = packet[0];
        // Masking with 0xFF stops sign extension, so ids 32..63 don't come out negative. Example:
        // header 0x85 gives id 33 and status 1, FIRST_FRAGMENT.
        transmissionId = (byte) ((packetHeader & 0x00FF) >> 2);
        status = FrameStatus.getStatusByValue((byte) (packetHeader & 0x03));

        DataMessage unpackedMessage = null;

        switch (status) {
            case NO_FRAGMENTS:

                rawData = new byte[packet.length - 1];
                System.arraycopy(packet, 1, rawData, 0, rawData.length);
                unpackedMessage = new DataMessage(rawData);
                setReceptionStatus(transmissionId, status);
                break;

            case FIRST_FRAGMENT:

                // packet length must be exactly 20 bytes
                if (packet.length != MAX_PAYLOAD_LENGTH + 1) {
                    setReceptionStatus(transmissionId, FrameStatus.NO_FRAGMENTS);
                    break;
                }

                // Count at offsets 1-2, data from offset 3: 17 bytes.
                numPackets = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN).getShort(1);
                rawData = new byte[packet.length - 2 - 1];
                System.arraycopy(packet, 3, rawData, 0, rawData.length);
                // A -1 from the buffer resets the id instead of marking the frame started.
                if (rxBuffer.initialize(rawData, transmissionId, numPackets) == -1) {
                    setReceptionStatus(transmissionId, FrameStatus.NO_FRAGMENTS);
                    break;
                }

                setReceptionStatus(transmissionId, status);
                break;

            case MORE_FRAGMENTS:

                // If this id's state is NO_FRAGMENTS or LAST_FRAGMENT, neither case matches and
                // the fragment is ignored without a log.
                switch (getReceptionStatus(transmissionId)) {
                    case FIRST_FRAGMENT:
                    case MORE_FRAGMENTS:
                        if (transmissionId == rxBuffer.getReceptionId()) {

                            // Middle fragments are always full-size, like the first one.
                            if (packet.length != MAX_PAYLOAD_LENGTH + 1) {
                                setReceptionStatus(transmissionId, FrameStatus.NO_FRAGMENTS);
                                break;
                            }

                            rawData = new byte[packet.length - 1];
                            System.arraycopy(packet, 1, rawData, 0, rawData.length);
                            if (rxBuffer.add(rawData) == -1) {
                                setReceptionStatus(transmissionId, FrameStatus.NO_FRAGMENTS);
                                break;
                            }

                            setReceptionStatus(transmissionId, status);
                        } else {
                            log.error("Protocol - dropping middle fragment of RX " + transmissionId +
                                    " because of invalid sequence status");
                            setReceptionStatus(transmissionId, FrameStatus.NO_FRAGMENTS);
                        }
                        break;
                }

                break;

            case LAST_FRAGMENT:

                switch (getReceptionStatus(transmissionId)) {
                    case FIRST_FRAGMENT:
                    case MORE_FRAGMENTS:
                        if (transmissionId == rxBuffer.getReceptionId()) {

                            // A last fragment must carry at least 2 payload bytes after its
                            // header.
                            if (packet.length < 2 + 1) {
                                log.error("Protocol - dropping last fragment of RX " + transmissionId +
                                        " because of incorrect packet length");
                                setReceptionStatus(transmissionId, FrameStatus.NO_FRAGMENTS);
                                break;
                            }

                            rawData = new byte[packet.length - 1];
                            System.arraycopy(packet, 1, rawData, 0, rawData.length);
                            // There is no break here, so the packet count check below still runs
                            // after a failed add.
                            if (rxBuffer.add(rawData) == -1) {
                                log.error("Protocol - dropping last fragment of RX " + transmissionId +
                                        " because of insufficient space in reception buffer");
                                setReceptionStatus(transmissionId, FrameStatus.NO_FRAGMENTS);
                            }

                            // On a count mismatch the id is left at LAST_FRAGMENT, so later middle
                            // or last fragments for it are ignored until a first or single packet
                            // arrives.
                            if (rxBuffer.getPackets() != rxBuffer.getTotalPackets()) {
                                log.error("Protocol - dropping frame for RX " + transmissionId +
                                        " because of incorrect number of packets: expected " + rxBuffer.getTotalPackets() + ", got " + rxBuffer.getPackets());
                                setReceptionStatus(transmissionId, status);
                                break;
                            }
                            // The buffer's bytes become the message; rxStatus for this id keeps
                            // its previous value.
                            unpackedMessage = new DataMessage(rxBuffer.getBuffer());
                        } else {
                            log.error("Protocol - dropping last fragment of RX " + transmissionId +
                                    " because of invalid sequence status");
                        }
                        break;
                }
        }

        return unpackedMessage;
    }


    private void invalidateRxBufferIfNeeded() {
        if (rxBuffer.getReceptionId() != -1) {
            log.debug("Protocol unpacking data - invalidating buffer for rx");
            rxBuffer.invalidate();
        }
    }


    private FrameStatus getReceptionStatus(byte rid) {
        // Ids come from 6 header bits, so unpack always passes 0..63; other values throw.
        if ((rid < 0) || (rid >= STATUS_LIST_SIZE)) {
            throw new RuntimeException("Protocol - invalid reception id " + rid);
        }

        return rxStatus[rid];
    }

    private void setReceptionStatus(byte rid, FrameStatus status) {
        if ((rid < 0) || (rid >= STATUS_LIST_SIZE)) {
            throw new RuntimeException("Protocol - invalid reception id " + rid);
        }

        rxStatus[rid] = status;
    }

    /**
     * Posts the message with the type's ordinal as what and the message as obj. If the worker
     * thread is terminating or no longer alive, the message is dropped without a log.
     */
    private void dispatchMessageToHandlerIfAlive(BluetoothWorkerThreadHandler.MessageType messageType, Object message) {

        // before sending message, check if wrk thread is still alive
        if (!mWorkerHandler.isHandlerThreadTerminating() &&
                mWorkerHandler.getLooper().getThread().isAlive()) {

            Message msg = Message.obtain(mWorkerHandler, BluetoothWorkerThreadHandler.MessageType.getOrdinal(messageType), message);
            mWorkerHandler.sendMessage(msg);
        }
    }


}
