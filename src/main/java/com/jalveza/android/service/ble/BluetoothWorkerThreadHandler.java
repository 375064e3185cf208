/*
 * Runs the BLE work on one Looper thread: handleMessage turns each message's what code into a
 * MessageType and routes its payload to command queueing, notification sending, incoming-data
 * handling, connection-state tracking or link commands. Outgoing commands wait in a priority
 * queue, and only one is in progress at a time. Its messages are packed into GATT packets tagged
 * with the command UUID, index and total, then handed to the transceiver's buffer. Per-packet
 * results come back as MESSAGE_TYPE_PACKET_SENT_TO_BLE and post PROGRESS, SUCCESS or FAIL
 * CommandStatusEvents before the next command starts. mConnectionState gates sending, and a
 * disconnect empties the queue.
 */
package com.jalveza.android.service.ble;

import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalveza.android.MainActivity;
import com.jalveza.android.R;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.events.BleTrulyConnectedReceivedEvent;
import com.jalveza.android.events.CommandStatusEvent;
import com.jalveza.android.events.InstallAppEvent;
import com.jalveza.android.events.LinkStateChangedEvent;
import com.jalveza.android.models.BtResponse;
import com.jalveza.android.service.VersionMonitor;
import com.jalveza.android.service.ble.messages.BtMessage;
import com.jalveza.android.service.ble.messages.NotificationDetailsMessage;
import com.jalveza.android.service.ble.messages.NotificationInfoMessage;
import com.jalveza.android.service.ble.messages.NotificationRequestMessage;
import com.jalveza.android.service.ble.queue.BaseCommand;
import com.jalveza.android.service.ble.queue.PriorityComparator;
import com.jalveza.android.service.nls.ToolbarNotifications;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The handler on the worker thread running the BLE requests
 * Remarks: The handler and the messages coming from main thread will run synchronized on the worker thread, so there
 * should be no problem of timing/sync for methods or members of the handler
 */

public class BluetoothWorkerThreadHandler extends Handler {

    private static final Logger log = LoggerFactory.getLogger(BluetoothWorkerThreadHandler.class);

    // Messages types that can be passed to Worker Thread Handler
    protected enum MessageType {
        MESSAGE_TYPE_DATA,
        MESSAGE_TYPE_NOTIFICATION,
        MESSAGE_TYPE_NOTIFICATION_DETAILS_REQUEST,
        MESSAGE_TYPE_RECEIVE_MESSAGE_FROM_DEVICE,
        MESSAGE_TYPE_RECEIVE_RAW_DATA_FROM_DEVICE,
        MESSAGE_TYPE_READ_RSSI,
        MESSAGE_TYPE_BLE_CONNECTION_STATE_CHANGED,
        MESSAGE_TYPE_BLE_PACKET_FOR_DEVICE,
        MESSAGE_TYPE_BLE_COMMAND,
        MESSAGE_TYPE_FORGET_WATCH,
        MESSAGE_TYPE_HANDLER_THREAD_STOPPING,
        MESSAGE_TYPE_QUEUE_COMMAND,
        MESSAGE_TYPE_PACKET_SENT_TO_BLE,
        MESSAGE_TYPE_TIMEOUT,
        MESSAGE_TYPE_RESPONSE_APP_INSTALL_RECEIVED,
        UNDEFINED;
        /**
         * Scans all values for the one identical to type, so a null type matches nothing and
         * yields -1.
         */
        public static int getOrdinal(MessageType type){
            int ordinal = -1;

            for(MessageType mt : MessageType.values()) {
                if(type == mt) {
                    ordinal = mt.ordinal();
                    break;
                }
            }
            return ordinal;
        }
        /**
         * Codes outside 0..values().length-1 map to UNDEFINED, which handleMessage sends to its
         * default branch. With the 16 constants here, what = 16 or what = -1 both give UNDEFINED.
         */
        public static MessageType getType(int index) {
            return index < MessageType.values().length && index >= 0 ? MessageType.values() [index] : UNDEFINED;
        }
    }

    private Transceiver mTransceiver;
    private Transformer mTransformer;
    private ResponseRouter mResponseRouter;
    private NotificationsManager mNotificationsManager;
    private Context mContext;
    /**
     * Holds one of the BluetoothProfile STATE_* values. It starts as DISCONNECTED and is changed
     * only in receivedConnectionStateChanged. Command sending and notification sending both
     * require STATE_CONNECTED.
     */
    private int mConnectionState;
    /**
     * Holds BaseCommand objects ordered by PriorityComparator, so poll() returns the head by that
     * ordering rather than the oldest entry.
     */
    private PriorityQueue mQueue;
    /**
     * The command whose packets are currently with the transceiver. Null means the slot is free
     * and requestSendCommandToDevice may poll the next one.
     */
    private BaseCommand mCommandInProgress;
    /**
     * Set to true only by MESSAGE_TYPE_HANDLER_THREAD_STOPPING and read through
     * isHandlerThreadTerminating().
     */
    private boolean isHandlerThreadTerminating;

    public BluetoothWorkerThreadHandler(Context context, Looper loop) {
        super(loop);
        this.mContext = context;
        // The transceiver, transformer and response router are each given this handler.
        mTransceiver = new DefaultTransceiver(this, context);
        mTransformer = new DefaultTransformer(this);
        mResponseRouter = new ResponseRouter(this, context);
        mNotificationsManager = NotificationsManager.getInstance();

        mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
        setIsHandlerThreadTerminating(false);

        // 11 is only the initial capacity; the queue grows as commands are added.
        mQueue = new PriorityQueue(11, new PriorityComparator());
        mCommandInProgress = null;
    }

    /**
     * Does not start sending; handleMessage calls requestSendCommandToDevice right after this.
     */
    private void addToQueue(BaseCommand bleCommand) {

        if (bleCommand == null) {
            log.error("QUEUE: Received NULL command!!");
            return;
        }

        // While the link is not connected, a FAIL status with index and total of -1 is posted for
        // the command. The command is still added to the queue below.
        if (mConnectionState != BluetoothProfile.STATE_CONNECTED) {
            VectorApplication.getEventBus().post(new CommandStatusEvent(bleCommand.getUuid(), CommandStatusEvent.Status.FAIL, -1, -1));
        }
        mQueue.add(bleCommand);

        log.debug("BLE CALLS: ADDED command! priority = " + bleCommand.getPriority()
                + " cmd type =" + bleCommand.getClass().getSimpleName()
                + " command in progress status = " + (mCommandInProgress != null)
                + " connection status = " + mConnectionState);
    }

    /**
     * Notifications bypass the command queue and mCommandInProgress and go straight to the
     * transceiver buffer. No CommandStatusEvent tracks them, and they are dropped whole when the
     * link is not connected.
     */
    private void sendNotification(NotificationInfoMessage notification) {

        List<BtMessage> notificationMessagesArray;

        if (mConnectionState != BluetoothProfile.STATE_CONNECTED) {
            log.info("BLE CALLS: Received notification but the watch is disconnected.");
            return;
        }

        //processes notification details and add notification prefix & suffix
        notificationMessagesArray =  mNotificationsManager.processNotification(notification);

        BluetoothGattCharacteristic characteristic = mTransceiver.getCharacteristic(BleService.UUID_BLE_SHIELD_TX);

        // A null result from processNotification means nothing is sent. Each returned message is
        // packed separately on the TX characteristic and tagged with the notification's UUID.
        if (notificationMessagesArray != null) {
            for (BtMessage message : notificationMessagesArray) {
                //packages notification messages and adds them to send-queue
                packNotificationsAndSendToBle(message, characteristic, notification.getUuid());
            }
        }
    }

    /**
     * There is no connection check here. DETAILS replies go out on the TX_NOT_INFO characteristic,
     * while the two action types are handed to the response router unchanged.
     */
    public void receiveNotificationDetailsRequest(NotificationRequestMessage notificationRequest) {

        List<BtMessage> list;

        switch (notificationRequest.getRequestType()) {
            case DETAILS:
                NotificationDetailsMessage notificationDetails = mNotificationsManager.processNotificationDetailsRequest(notificationRequest);
                list = new ArrayList<>();
                list.add(notificationDetails);

                BluetoothGattCharacteristic characteristic = mTransceiver.getCharacteristic(BleService.UUID_BLE_SHIELD_TX_NOT_INFO);
                // The packets carry the UUID of the details message, not of the request.
                packNotificationsAndSendToBle(notificationDetails, characteristic, notificationDetails.getUuid());
                break;

            case POSITIVE_ACTION:
                log.debug("BLE CALLS: Got positive action request.");
                //TODO [refactor] send only "notificationRequest" instead of message details.
                mResponseRouter.processDataFromRemoteDevice(notificationRequest);
                break;
            case NEGATIVE_ACTION:
                log.debug("BLE CALLS: Got negative action request.");
                //TODO [refactor] send only "notificationRequest" instead of message details.
                mResponseRouter.processDataFromRemoteDevice(notificationRequest);
                break;
            default:
                //Should not get here. A NotificationRequest can only be of the before mentioned types.
                log.error("Should not get here. Notification request should be positive action, negative action or details request.");
                break;
        }
    }

    public void receiveMessageFromDevice(BtMessage r){
        mResponseRouter.processDataFromRemoteDevice(r);
    }

    private void receiveRawDataFromDevice(BtResponse r){
        // Only the raw bytes and their source UUID are passed on; the transformer does the
        // unpacking.
        mTransformer.unpackMessageFromDevice(r.data, r.uuid);
    }

    /**
     * Takes the next command from the queue and hands its packets to the transceiver, if the watch is connected
     * and no other command is in progress. Commands that cannot be packed are failed and the next one is tried.
     */
    private void requestSendCommandToDevice() {
        // All three conditions are needed. Without the in-progress check, a second command's
        // packets would interleave with the first in the transceiver buffer, and per-packet
        // results could no longer be matched.
        if (mConnectionState == BluetoothProfile.STATE_CONNECTED && !mQueue.isEmpty() && !isCommandInProgress()) {
            // poll() removes the command from the queue, so from here on it lives only in
            // mCommandInProgress until it completes or fails.
            mCommandInProgress = (BaseCommand) mQueue.poll();
            List<BtMessage> allMessagesInCommand = mCommandInProgress.getTransferMessages();

            if (allMessagesInCommand != null && allMessagesInCommand.size() > 0) {
                BluetoothGattCharacteristic characteristic = mTransceiver.getCharacteristic(BleService.UUID_BLE_SHIELD_DATA_TX);
                List<BleGattPacket> packets = packCommandAndSendToBle(allMessagesInCommand, characteristic, mCommandInProgress.getUuid());

                if (packets.size() > 0) {
                    sendToBle(packets);
                } else {
                    log.debug("BLE CALLS: After packing ... packets size is 0.");
                    VectorApplication.getEventBus().post(new CommandStatusEvent(mCommandInProgress.getUuid(), CommandStatusEvent.Status.FAIL, -1, -1));
                    mCommandInProgress = null;
                    // This recursion ends once the queue is empty or a command packs into at least
                    // one packet. Each unpackable command in a row adds one stack frame.
                    requestSendCommandToDevice();
                }

            } else {
                log.debug("BLE CALLS: Command is NOT OK and will be dropped. Request send next.");
                VectorApplication.getEventBus().post(new CommandStatusEvent(mCommandInProgress.getUuid(), CommandStatusEvent.Status.FAIL, -1, -1));
                mCommandInProgress = null;
                requestSendCommandToDevice();
            }
        }

    }

    /**
     * index is zero-based, so the last packet has index total-1. With total = 3, indexes 0 and 1
     * post PROGRESS, and index 2 posts SUCCESS, frees the slot and starts the next queued command.
     */
    private void packetSendWithSuccess(int index, int total) {

        if (!isCommandInProgress()) {
            log.error("BLE CALLS: Received command executed successfully but there is NO command IN PROGRESS.");
        } else {

            // A result for the last packet counts as success for the whole command, no matter
            // which earlier packets were reported.
            if (index + 1 == total) {
                log.debug("BLE CALLS: CALLBACK: Command successfully sent. Call callback for command = " + mCommandInProgress.getClass().getSimpleName());

                VectorApplication.getEventBus().post(new CommandStatusEvent(mCommandInProgress.getUuid(), CommandStatusEvent.Status.SUCCESS, index, total));

                mCommandInProgress = null;
                requestSendCommandToDevice();
            } else {
                VectorApplication.getEventBus().post(new CommandStatusEvent(mCommandInProgress.getUuid(), CommandStatusEvent.Status.PROGRESS, index, total));
            }
        }

    }

    /**
     * Any single failed packet fails the whole command with the index and total of that packet.
     * The next queued command is started at once.
     */
    private void packetSendFailed(int index, int total) {
        if (!isCommandInProgress()) {
            log.error("BLE CALLS: CALLBACK: Received command failed but there is NO command IN PROGRESS.");
        } else {

            log.debug("BLE CALLS: Command send failed. Call callback for command = " + mCommandInProgress.getClass().getSimpleName());

            VectorApplication.getEventBus().post(new CommandStatusEvent(mCommandInProgress.getUuid(), CommandStatusEvent.Status.FAIL, index, total));

            mCommandInProgress = null;
            requestSendCommandToDevice();
        }
    }

    /**
     * If the transformer returns null, addDetailsToBlePackets turns it into an empty list, so
     * nothing is buffered.
     */
    private void packNotificationsAndSendToBle(BtMessage message, BluetoothGattCharacteristic characteristic, UUID cmdUuid){
        List<BleGattPacket> data = mTransformer.packMessageForDevice(message, characteristic);
        data = addDetailsToBlePackets(data, cmdUuid);

        mTransceiver.addPacketsToBuffer(data);
    }

    private List<BleGattPacket> packCommandAndSendToBle(List<BtMessage> allMessages, BluetoothGattCharacteristic characteristic, UUID cmdUuid) {

        log.debug("BLE CALLS: pack and send to BLE. connectivity = " + mConnectionState + " command in send = " + (mCommandInProgress != null));

        List<BleGattPacket> allGattPackets = new ArrayList<>();
        for (int i = 0; i < allMessages.size(); i++) {

            BtMessage message = allMessages.get(i);

            // One null part voids the whole command, as does a part the transformer cannot pack
            // (null, e.g. once the link is closed and its characteristics are gone). The empty
            // result makes the caller post FAIL and move on.
            if (message == null) {
                log.error("BLE CALLS: Null command partial message in command.");
                return new ArrayList<>();
            }

            List<BleGattPacket> data = mTransformer.packMessageForDevice(message, characteristic);
            if (data == null) {
                return new ArrayList<>();
            }
            allGattPackets.addAll(data);
        }

        // Tagging happens over the combined list, so index and total span the whole command. For
        // example, two messages packed into 2 and 3 packets get indexes 0..4 with total 5,
        // matching the check in packetSendWithSuccess.
        allGattPackets = addDetailsToBlePackets(allGattPackets, cmdUuid);

        return allGattPackets;
    }

    private void sendToBle(List<BleGattPacket> gattPackets){
        mTransceiver.addPacketsToBuffer(gattPackets);
    }

    private void receivedBleCommand(int bleCmd){

        // Code mapping: 0 connect, 1 disconnect, 2 close GATT, 3 reconnect, 4 forget watch, 5
        // stop. Any other value is ignored.
        switch (bleCmd){
            case 0:
                handleBleConnect(mContext);
                break;
            case 1:
                handleBleDisconnect();
                break;
            case 2:
                handleBleCloseGatt();
                break;
            case 3:
                handleReconnect();
                break;
            case 4:
                handleForgetWatch();
                break;
            case 5:
                // The queue and the in-progress command are dropped before the transceiver is
                // destroyed. No FAIL events are posted for them.
                mQueue.clear();
                mCommandInProgress = null;
                handleStop();
                break;
            default:
                break;
        }

    }

    /**
     * Acts only from DISCONNECTED; in any other state the request is ignored. The context must be
     * the BleService, because it is cast to call startForeground with a "disconnected"
     * notification before connecting.
     */
    private void handleBleConnect(Context context) {
        log.debug("Trying to connect to watch. Current connection status is " + mConnectionState);

        if (mConnectionState == BluetoothProfile.STATE_DISCONNECTED) {
            Notification noti = ToolbarNotifications.buildNotification(context.getString(R.string.disconnected_from_watch), "JalveZa",
                    R.drawable.ic_disconnected, context, MainActivity.class);
            ((BleService)context).startForeground(123456, noti);


            mTransceiver.connect();
            // Clears the forget flag that handleForgetWatch sets.
            SharedPreferencesHelper.setBooleanPreference("flag_action_forget_requested", false, mContext);
        }
    }

    /**
     * The order matters. The forget flag is set and the queue emptied first so nothing more is
     * sent. The GATT is closed before the bond is removed, and the stored address is read before
     * unpairAndForgetWatch clears it.
     */
    private void handleForgetWatch(){
        SharedPreferencesHelper.setBooleanPreference("flag_action_forget_requested", true, mContext);
        //Clear Queue && set commandInProgress to null
        mQueue.clear();
        mCommandInProgress = null;
        handleBleCloseGatt();
        unpairAndForgetWatch(SharedPreferencesHelper.getBondedDeviceAddress(mContext));

        Intent pair = new Intent(mContext, MainActivity.class);
        pair.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        pair.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity context.
        // Together with CLEAR_TASK, it replaces any existing task with a fresh MainActivity.
        pair.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(pair);
        BluetoothManager.stop(mContext);
    }


    private void unpairAndForgetWatch(String pairedDeviceAddress) {
        // With a null address, equals never matches below, so no device is unpaired, but the
        // stored watch data is still cleared.
        if (pairedDeviceAddress == null) //TODO if this is null, unpairing is bad
            log.error("There should be a paired device at this point. Trying to forget a device though none was saved as paired.");

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        for (BluetoothDevice device : pairedDevices) {
            if (!(device.getAddress() == null) && device.getAddress().equals(pairedDeviceAddress)) {
                Helpers.unpairDevice(device);
            }
        }

        // Copies the current watch shape into previous_watch_shape before the stored shape is set
        // to null.
        SharedPreferencesHelper.setStringPreference("previous_watch_shape", SharedPreferencesHelper.getWatchShape(mContext), mContext);
        SharedPreferencesHelper.setBondedDeviceAddress(null, mContext);
        SharedPreferencesHelper.setBondedDeviceName(null, mContext);
        SharedPreferencesHelper.setWatchOldCpuId(null, mContext);
        SharedPreferencesHelper.setWatchNewCpuId(null, mContext);
        SharedPreferencesHelper.setWatchShape(null, mContext);
    }

    /**
     * Outside STATE_CONNECTED, this does nothing.
     */
    private void handleBleDisconnect(){
        if (mConnectionState == BluetoothProfile.STATE_CONNECTED)
            mTransceiver.disconnect();
    }

    private void handleBleCloseGatt(){
        mTransceiver.closeConnection();
    }

    /**
     * Ends both the transceiver and the response router's executor service. receivedBleCommand
     * clears the queue before calling this.
     */
    private void handleStop(){
        mTransceiver.destroy();
        mResponseRouter.shutDownExecutorService();
    }

    private void handleReconnect(){
        mTransceiver.reconnect();
    }

    private void receiveReadRssi(){
        mTransceiver.readRssi();
    }

    private void receivedConnectionStateChanged(int newState){
        //The connection status has changed (eg: connect, disconnect, reconnect)
        switch (newState){
            case BluetoothProfile.STATE_DISCONNECTED:
                BleService.isConnectedToWatch = false;
                mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
                ToolbarNotifications.updateVectorNotification(mContext.getString(R.string.disconnected_from_watch),
                        "JalveZa", R.drawable.ic_disconnected, mContext, MainActivity.class);

                // Leaving STATE_CONNECTED also empties the queue, so commands queued while
                // disconnected do not survive to the next connection.
                mQueue.clear();
                mCommandInProgress = null;
                //The data-channel queue is cleared and the command in progress is unset (callback is not triggered).
                VectorApplication.getEventBus().post(new LinkStateChangedEvent());
                VectorApplication.getEventBus().post(new InstallAppEvent(2, mContext.getResources().getString(R.string.alert_watch_not_connected)));

                break;
            case BluetoothProfile.STATE_CONNECTING:
                mConnectionState = BluetoothProfile.STATE_CONNECTING;
                BleService.isConnectedToWatch = false;
                ToolbarNotifications.updateVectorNotification(mContext.getString(R.string.connected_to_watch),
                        "JalveZa", R.drawable.ic_sync, mContext, MainActivity.class);
                break;
            case BluetoothProfile.STATE_CONNECTED:
                // The in-progress slot is freed on every CONNECTED report, including the one that
                // triggers a reconnect below.
                mCommandInProgress = null;

                // The flag defaults to true, so the first CONNECTED report after it is unset
                // triggers a reconnect instead. mConnectionState is not updated on that path, so
                // sending stays blocked until the next CONNECTED report.
                boolean needsDisconnectConnect = SharedPreferencesHelper.getBooleanPreference("flag_check_for_connect_disconnect_need", true, mContext);
                if (needsDisconnectConnect && newState == BluetoothProfile.STATE_CONNECTED){
                    SharedPreferencesHelper.setBooleanPreference("flag_check_for_connect_disconnect_need", false, mContext);
                    log.debug("Transceiver - Needs disconnect - connect after first pair.");

                    BluetoothManager.reconnect(mContext);
                    break;
                }

                // Only from here on does the handler treat the link as connected for commands and
                // notifications.
                BleService.isConnectedToWatch = true;
                mConnectionState = BluetoothProfile.STATE_CONNECTED;

                ToolbarNotifications.updateVectorNotification(mContext.getString(R.string.connected_to_watch), "JalveZa",
                        R.drawable.ic_connected, mContext, MainActivity.class);

                Helpers.mandatoryRequestsAtConnect(mContext);

                VectorApplication.getEventBus().post(new BleTrulyConnectedReceivedEvent());
                VectorApplication.getEventBus().post(new LinkStateChangedEvent());

                // When check_compatibility is false or absent, connection syncs start immediately.
                if (!SharedPreferencesHelper.getBooleanPreference("check_compatibility", false, mContext)) {
                    log.debug("SYNC_APPS: truly connected - no need to check compatibility.");
                    VersionMonitor.startConnectionSyncs(mContext);
                }

                break;
            case BluetoothProfile.STATE_DISCONNECTING:
                mConnectionState = BluetoothProfile.STATE_DISCONNECTING;
                BleService.isConnectedToWatch = false;
                break;
            default:
                break;
        }
    }

    private void setIsHandlerThreadTerminating(boolean val) {
        isHandlerThreadTerminating = val;
    }

    public boolean isHandlerThreadTerminating() {
        return isHandlerThreadTerminating;
    }

    /**
     * Packet results that arrive while no command is in progress are ignored without a log. This
     * includes notification packets sent while idle.
     */
    private void handlePacketSentToBle(BleGattPacket bleGattPacket) {
        if (isCommandInProgress()) {
            log.debug("BLE CALLS: [progress]:" + mCommandInProgress.getClass().getSimpleName() + " " + bleGattPacket.getIndex() + " 1 <?> " + bleGattPacket.getTotalPackets()
                            + " | " + bleGattPacket.getStatus() + " || " + mCommandInProgress.getUuid() + " " + bleGattPacket.getPacketUuid());

            // A UUID mismatch, for example a notification packet sent during a command, is only
            // logged and does not affect the command.
            if (mCommandInProgress.getUuid() == bleGattPacket.getPacketUuid()) {
                if (bleGattPacket.getStatus() == BleGattPacket.Status.SUCCESS) {

                    packetSendWithSuccess(bleGattPacket.getIndex(), bleGattPacket.getTotalPackets());
                } else {
                    packetSendFailed(bleGattPacket.getIndex(), bleGattPacket.getTotalPackets());
                }
            } else {
                log.error("BLE CALLS: CALLBACK: [progress] Not the same uuid.");
            }
        }
    }

    private boolean isCommandInProgress() {
        return mCommandInProgress != null;
    }

/** Dispatches the messages posted to the worker thread */
    @Override
    public void handleMessage(Message msg) {
        // Cases in this switch are listed by MessageType. The what value must be the ordinal of
        // that type, as getOrdinal returns.
        switch (MessageType.getType(msg.what)) {
            case MESSAGE_TYPE_QUEUE_COMMAND:
                BaseCommand command = (BaseCommand) msg.obj;

                addToQueue(command);
                requestSendCommandToDevice();
                break;
            case MESSAGE_TYPE_NOTIFICATION:
                NotificationInfoMessage notification = (NotificationInfoMessage) msg.obj;

                sendNotification(notification);
                break;
            case MESSAGE_TYPE_NOTIFICATION_DETAILS_REQUEST:
                NotificationRequestMessage notificationRequest = (NotificationRequestMessage) msg.obj;

                receiveNotificationDetailsRequest(notificationRequest);
                break;
            case MESSAGE_TYPE_RECEIVE_RAW_DATA_FROM_DEVICE:
                BtResponse r = (BtResponse) msg.obj;
                receiveRawDataFromDevice(r);
                break;
            case MESSAGE_TYPE_RECEIVE_MESSAGE_FROM_DEVICE:

                BtMessage response = (BtMessage) msg.obj;
                receiveMessageFromDevice(response);
                break;
            case MESSAGE_TYPE_BLE_CONNECTION_STATE_CHANGED:
                // The boxed state is unboxed when passed to receivedConnectionStateChanged.
                Integer newState = (Integer) msg.obj;
                log.debug("Received connection state changed in Handler: " + newState);

                receivedConnectionStateChanged(newState);
                break;
            case MESSAGE_TYPE_BLE_COMMAND:
                log.debug("QUEUE: MESSAGES: Worker thread received MSG_TYPE_BLE_COMMAND:");
                // The payload is an Integer code that receivedBleCommand maps to a link action.
                int commandType = (Integer) msg.obj;

                receivedBleCommand(commandType);
                break;
            case MESSAGE_TYPE_HANDLER_THREAD_STOPPING:
                log.debug("Handler going into stopping mode (not receiving any more requests from now)");
                // This only records the flag; later messages are still dispatched normally.
                setIsHandlerThreadTerminating(true);
                break;
            case MESSAGE_TYPE_READ_RSSI:
                receiveReadRssi();
                break;
            case MESSAGE_TYPE_PACKET_SENT_TO_BLE:
                BleGattPacket bleGattPacket = (BleGattPacket) msg.obj;

                handlePacketSentToBle(bleGattPacket);

                break;
            // MessageType values that have no case here, including UNDEFINED, end up in this
            // branch and are only logged.
            default:
                log.debug("Should not get here. Problem with message type in BluetoothWorkerThreadHandler.");
                break;
        }
    }

    /**
     * Mutates the packets in place and returns the same list. A null list or any null element
     * discards the whole batch by returning an empty list, which callers treat as nothing to send.
     */
    private List<BleGattPacket> addDetailsToBlePackets (List<BleGattPacket> packets, UUID cmdUuid) {

        if (packets == null) {
            log.error("BLE: null packet list for extra details.");
            return new ArrayList<>();
        }

        int total = packets.size();

        for (BleGattPacket pckt: packets) {
            if (pckt == null) {
                log.error("BLE: null packet in the list for extra details.");
                return new ArrayList<>();
            }
            pckt.setPacketUuid(cmdUuid);
            // indexOf gives the position of the first equal element. With distinct packets, this
            // makes indexes 0..total-1 in list order.
            pckt.setIndex(packets.indexOf(pckt));
            pckt.setTotalPackets(total);
        }

        return packets;
    }
}
