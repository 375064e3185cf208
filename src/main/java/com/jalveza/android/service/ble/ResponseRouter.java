/*
 * Routes messages decoded from the watch to phone-side handlers. processDataFromRemoteDevice first
 * switches on the message kind. DATA messages are then dispatched by the control type in their
 * base header to sync helpers, event-bus posts or preference writes. NOTIFICATION_REQ messages
 * carry a watch button action that either rejects an incoming call or dismisses a queued
 * notification through the shared NotificationsManager. Most handlers run on the caller's thread;
 * only activity sync goes to a single-thread executor, and once shutDownExecutorService stops it,
 * later activity messages are dropped.
 */
package com.jalveza.android.service.ble;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Base64;

import com.jalveza.android.VectorApplication;
import com.jalveza.android.events.BleSpeedReceivedEvent;
import com.jalveza.android.events.ReceivedAppOrderEvent;
import com.jalveza.android.events.UpdateProgress;
import com.jalveza.android.events.WatchUuidInfoReceivedEvent;
import com.jalveza.android.managers.WatchActionRequestManager;
import com.jalveza.android.managers.incoming_data_handlers.ActivitySync;
import com.jalveza.android.managers.incoming_data_handlers.AlarmsSync;
import com.jalveza.android.managers.incoming_data_handlers.AppHelper;
import com.jalveza.android.managers.incoming_data_handlers.BatterySync;
import com.jalveza.android.managers.incoming_data_handlers.SyncWatchLogs;
import com.jalveza.android.managers.incoming_data_handlers.WatchInfoSync;
import com.jalveza.android.service.ble.messages.BaseMessage;
import com.jalveza.android.service.ble.messages.BtMessage;
import com.jalveza.android.service.ble.messages.DataMessage;
import com.jalveza.android.service.ble.messages.NotificationInfoMessage;
import com.jalveza.android.service.ble.messages.NotificationRequestMessage;
import com.jalveza.android.service.ble.speed_control.BleSpeedInfo;
import com.jalveza.android.service.ble.speed_control.BleTrulyConnected;
import com.jalveza.android.service.nls.NLService;
import com.jalveza.android.service.nls.PhoneCallHandler;
import com.jalveza.android.utils.AppInstallManager;
import com.jalveza.android.utils.ByteManipulationUtils;
import com.jalveza.android.utils.Constants;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.SharedPreferencesHelper;
import com.jalveza.com.android.vos.update.SystemInfo;
import com.jalveza.com.android.vos.update.UpdateStatus;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResponseRouter {
    private static final Logger log = LoggerFactory.getLogger(ResponseRouter.class);

    private Context mContext;
    private BluetoothWorkerThreadHandler mWorkerHandler;
    private ExecutorService pool;
    private NotificationsManager notificationManager;

    public ResponseRouter(BluetoothWorkerThreadHandler workerHandler, Context context) {
        // Holds the application context rather than the one passed in, so this long-lived router
        // does not keep the caller's context alive.
        mContext = context.getApplicationContext();
        mWorkerHandler = workerHandler;
        // A single worker runs activity sync batches one at a time, in the order they arrive.
        pool = Executors.newSingleThreadExecutor();
        notificationManager = NotificationsManager.getInstance();
    }

    public void shutDownExecutorService() {
        // shutdownNow interrupts a running sync and discards queued ones; the isShutdown check
        // below then skips later activity messages.
        pool.shutdownNow();
    }

    ///////////// PROCESS BYTE ARRAY SENT/RECEIVED FROM/TO THE WATCH //////////////
    public void processDataFromRemoteDevice(final BtMessage msg) {
        // Each decoded message from the watch comes through here; kinds other than DATA and
        // NOTIFICATION_REQ are only logged.
        BaseMessage.MessageType type = msg.getMessageType();

        switch (type) {
            case DATA:  // DATA type message
                final DataMessage dataMsg = (DataMessage) msg;

                if (dataMsg == null) {
                    log.error("dataMsg is null.");
                    break;
                }

                if (dataMsg.base == null) {
                    log.error("dataMsg.base is null.");
                    break;
                }

                // The control type is read from the base header's type value, not from the
                // payload.
                switch (BaseMessage.getBleMessageTypeFromValue(dataMsg.base.getType())) {

                    case MESSAGE_CONTROL_TYPE_WATCHFACE_ORDER:
                        VectorApplication.getEventBus().post(new ReceivedAppOrderEvent(dataMsg.getData()));
                        break;

                    case MESSAGE_CONTROL_TYPE_ALARM:
                        log.debug("BLE CALLS/RESP: Changes in alarms from watch.");
                        AlarmsSync.syncAlarms(dataMsg, mContext);
                        break;

                    case MESSAGE_CONTROL_TYPE_COMMAND:
                        // The first two payload bytes form a little-endian command code; for
                        // example, bytes 0x05 0x00 read as 5. A payload shorter than two bytes
                        // makes getShort throw BufferUnderflowException, and codes not listed
                        // below are ignored silently.
                        ByteBuffer b = ByteBuffer.wrap(dataMsg.getData()).order(ByteOrder.LITTLE_ENDIAN);
                        short command = b.getShort();

                        switch (command) {
                            case Constants.COMMAND_ACTIVITY_ANNOUNCE:
                                log.debug("BLE CALL: Activity announcement.");
                                ActivitySync.requestActivityCausedByWatchAnnouncement(mContext);
                                break;

                            case Constants.COMMAND_CRASH_ANNOUNCE:
                                log.debug("BLE CALLS/RESP: Crash announcement from watch.");
                                SyncWatchLogs.receivedCrashAnnouncement(mContext);
                                break;

                            case Constants.COMMAND_FIND_MY_PHONE:
                                log.debug("BLE CALL: Find my phone");
                                WatchActionRequestManager.findPhone(mContext);
                                break;

                            case Constants.COMMAND_SHARE_ACTIVITY:
                                VectorApplication.getSocialMediaManager().shareActivity();
                                break;
                        }
                        break;

                    case MESSAGE_CONTROL_TYPE_SEND_LOGS:
                        log.debug("BLE CALLS/RESP: crash logs received.");
                        SyncWatchLogs.receivedCrashLogs(mContext, dataMsg);
                        break;

                    case MESSAGE_CONTROL_TYPE_BATTERY:
                        log.debug("BLE CALLS/RESP: Received battery sync");
                        BatterySync.syncBatteryFromWatch(dataMsg, mContext);
                        break;

                    case MESSAGE_CONTROL_TYPE_ACTIVITY:
                        log.debug("BLE CALLS/RESP: Received activity sync");
                        // Activity sync runs on the executor instead of the calling thread; after
                        // shutdown the message is dropped without a log entry.
                        if (!pool.isShutdown()) {
                            pool.execute(new Runnable() {
                                @Override
                                public void run() {
                                    ActivitySync.syncActivityFromWatch(dataMsg, mContext);
                                }
                            });
                        }
                        break;

                    case MESSAGE_CONTROL_TYPE_ACTIVITY_TOTALS:
                        log.debug("BLE CALLS/RESP: Received activity totals sync");
                        ActivitySync.syncActivityTotals(dataMsg, mContext);
                        break;

                    case MESSAGE_CONTROL_TYPE_BTN_PRESS:
                        log.debug("BLE CALLS/RESP: Received button press sync");
                        AppHelper.handleButtonPressed(mContext, dataMsg);
                        break;

                    case MESSAGE_CONTROL_TYPE_SYSTEM_UPDATE:
                        log.debug("BLE CALLS/RESP: Received system update sync");
                        VectorApplication.getEventBus().post(new UpdateProgress(new UpdateStatus(dataMsg.getData())));
                        break;

                    case MESSAGE_CONTROL_TYPE_SYSTEM_INFO:
                        log.debug("BLE CALLS/RESP: Received system info."+ByteManipulationUtils.byteArrayToString(dataMsg.getData()));
                        // The header version is passed along with the payload, so SystemInfo can
                        // read the bytes by version.
                        SystemInfo info = new SystemInfo(dataMsg.getData(), dataMsg.getBase().getVersion());
                        WatchInfoSync.syncWatchSystemInfo(info, mContext);
                        break;

                    case MESSAGE_CONTROL_TYPE_UUID:
                        log.debug("BLE CALLS/RESP: Received uuid info.");
                        BaseMessage base = dataMsg.getBase();
                        WatchUuidInfoReceivedEvent event = new WatchUuidInfoReceivedEvent(dataMsg.getData(), base.getVersion());
                        VectorApplication.getEventBus().post(event);
                        // The event goes both to the bus subscribers and to the local handler that
                        // saves the watch id.
                        handleWatchUuidInfoReceived(event);
                        break;

                    case MESSAGE_CONTROL_TYPE_SERIAL_NUMBER:
                        log.debug("BLE CALLS/RESP: serial number received.");
                        WatchInfoSync.syncSerialNumber(dataMsg, mContext);
                        break;
                    case MESSAGE_CONTROL_TYPE_FRESH_START:
                        // Only logged; no sync is started from this branch.
                        log.info("BLE CALLS/RESP: Received FRESH_START - needs to do sync.");
                        break;

                    case MESSAGE_CONTROL_TYPE_BLE_SPEED:
                        log.debug("BLE CALLS/RESP: Received ble speed sync");
                        VectorApplication.getEventBus().post(new BleSpeedReceivedEvent(new BleSpeedInfo(dataMsg.getData())));
                        break;

                    case MESSAGE_CONTROL_TYPE_BLE_TRULY_CONNECTED:
                        log.debug("BLE CALLS/RESP: Received ble truly connected");
                        BleTrulyConnected ble = new BleTrulyConnected(dataMsg.getData());
                        // The connection number from the payload is saved under
                        // counter_watch_connection_number_new and also passed to
                        // Helpers.getConnectionDetails. Connection-driven syncs start only when
                        // that returns 0 and the check_compatibility flag, default false, is not
                        // set.
                        SharedPreferencesHelper.setIntPreference("counter_watch_connection_number_new", ble.getConnectionNumber(), mContext);

                        int connectionDetails = Helpers.getConnectionDetails(ble.getConnectionNumber(), mContext);

                        if (!SharedPreferencesHelper.getBooleanPreference("check_compatibility", false, mContext)
                                && connectionDetails == 0) {
                            Helpers.startConnectionEstablishedDrivenSyncs(connectionDetails, mContext);
                        }
                        break;

                    case MESSAGE_CONTROL_TYPE_REQUEST_DATA:
                        log.debug("BLE CALLS/RESP: Requesting data for app");
                        AppHelper.handleDataRequest(mContext, dataMsg);
                        break;

                    case MESSAGE_CONTROL_TYPE_VFTP:
                        log.debug("BLE CALLS/RESP: Received VFTP message");
                        VectorApplication.getTransferManager().receivedVftpMessage(dataMsg);
                        break;

                    case MESSAGE_CONTROL_TYPE_APP_INSTALL:
                        log.debug("BLE CALLS/RESP: App install message from watch.");
                        AppInstallManager.receivedInstallMessageFromWatch(dataMsg);
                        break;

                    case MESSAGE_CONTROL_TYPE_WATCHFACE_DATA:
                        log.debug("LIVE_STREAM: Received watchface data request");
                        // Watchface data requests are ignored while the app install manager
                        // reports setup mode.
                        if (!VectorApplication.getAppInstallManager().isInSetupMode())
                            AppHelper.handleWatchfaceRequest(mContext, dataMsg);
                        break;

                    default:
                        log.debug("BLE CALLS/RESP: Response router - should not get here - default for data " +
                                dataMsg.base.getVersion());
                        break;
                }

                break;
            case NOTIFICATION_REQ: // notification action request
                NotificationRequestMessage.NotificationRequestType reqType = ((NotificationRequestMessage)msg).getRequestType();
                // The raw id bytes decide, through NotificationInfoMessage.isCall, whether the
                // action targets a phone call or a queued notification.
                byte[] id = ((NotificationRequestMessage)msg).getId();
                System.out.println("Dismiss call " + reqType);
                if(NotificationInfoMessage.isCall(id)) {
                    switch (reqType) {
                        // A positive action on a call needs no handling here; only a negative
                        // action rejects the call.
                        case POSITIVE_ACTION:
                            break;
                        case NEGATIVE_ACTION:
                            PhoneCallHandler.rejectCall(mContext);
                            break;
                        default:
                            log.error("Should not get here. Only positive and negative actions are treated.");
                            break;
                    }
                } else {
                    switch (reqType) {
                        case POSITIVE_ACTION: // positive buttons are ignored
                            break;
                        case NEGATIVE_ACTION: //remove request
                            // Without a bound listener service this request removes nothing; the
                            // service is started instead, and the watch press has no effect on the
                            // queue.
                            if(NLService.reference != null) {
                                int notifId = ((NotificationRequestMessage) msg).getIntId();
                                NotificationInfoMessage notification = notificationManager.getNotification(notifId);
                                // A package name is required before removal. Because FREE slots
                                // still return their message, a repeated dismiss for the same id
                                // runs the group check again.
                                if(notification != null && notification.getPackageName() != null) {
                                    log.debug("Notifications - button remove " + notification.getContainerId());
                                    notificationManager.removeSingleNotificationsFromQueueReceivedFromWatch(notification);
                                }
                            } else {
                                Intent intent = new Intent(mContext, NLService.class);
                                mContext.startService(intent);
                            }
                            break;
                        default: log.error("Should not get here. Only positive and negative actions are treated.");
                            break;
                    }
                }
                break;

            default:
                log.debug("Logic - sendResponseData - should not get here");
                break;
        }
    }

    /**
     * Stores the uuid bytes Base64-encoded with default flags, as the old CPU id for header
     * version 0 and as the new one for any other version. bonded_watch_dirty is set to true even
     * when no uuid bytes arrived.
     */
    private void handleWatchUuidInfoReceived(WatchUuidInfoReceivedEvent event) {
        if (event.getUuidInfo() != null) {
            String uuidBase64 = Base64.encodeToString(event.getUuidInfo(), 0);

            short version = event.getVersion();
            if (version == 0) {
                log.debug("UUID: Old uuid received");
                SharedPreferencesHelper.setWatchOldCpuId(uuidBase64, mContext);
            } else {
                log.debug("UUID: New uuid received");
                SharedPreferencesHelper.setWatchNewCpuId(uuidBase64, mContext);
            }
        }

        SharedPreferencesHelper.setBooleanPreference("bonded_watch_dirty", true, mContext);
    }

    /////////////   BASE METHOD   -   constructs message Object & passes it to the Bluetooth Worker Thread //////
    private void dispatchMessageToHandlerIfAlive(BluetoothWorkerThreadHandler.MessageType type, Object extra) {
        // The termination flag and looper thread liveness are checked under the handler's monitor,
        // and only then is a Message sent whose what is the type's ordinal and whose obj is extra.
        // If either check fails, the message is dropped silently.
        synchronized (mWorkerHandler) {

            if (!mWorkerHandler.isHandlerThreadTerminating() &&
                    mWorkerHandler.getLooper().getThread().isAlive()) {
                Message msg = Message.obtain(
                        mWorkerHandler,
                        BluetoothWorkerThreadHandler.MessageType.getOrdinal(type), extra);
                mWorkerHandler.sendMessage(msg);
            }

        }

    }
}
