/*
 * Android service that feeds Bluetooth work to a dedicated HandlerThread through
 * BluetoothWorkerThreadHandler. onCreate starts that thread and counts service creations in
 * preferences. onStartCommand turns each start intent into a worker message: a queued GATT
 * command, a system command, or a watch notification. A push update is instead handled directly.
 * startSticky, changed by system commands and by the absence of a bonded watch, decides whether
 * Android may restart the service. onDestroy queues a stop message and a GATT close, then lets the
 * thread quit after they run.
 */
package com.jalveza.android.service.ble;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import com.jalveza.android.cloud_communication.PushNotificationHandler;
import com.jalveza.android.models.CalendarEventModel;
import com.jalveza.android.service.ble.messages.NotificationInfoMessage;
import com.jalveza.android.service.ble.queue.BaseCommand;
import com.jalveza.android.utils.SharedPreferencesHelper;

import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BleService extends Service {

    private final static Logger log = LoggerFactory.getLogger(BleService.class);

    /**
     * Parsed once from the string constants; UUID.fromString accepts either letter case.
     */
    public static final UUID UUID_BLE_SHIELD_TX_NOT_INFO= UUID.fromString(BleGattAttributes.BLE_SHIELD_TX_NOT_INFO);

    public static final UUID UUID_BLE_SHIELD_TX = UUID.fromString(BleGattAttributes.BLE_SHIELD_TX);
    public static final UUID UUID_BLE_SHIELD_RX = UUID.fromString(BleGattAttributes.BLE_SHIELD_RX);

    public static final UUID UUID_BLE_SHIELD_DATA_RX = UUID.fromString(BleGattAttributes.BLE_SHIELD_DATA_RX);
    public static final UUID UUID_BLE_SHIELD_DATA_TX = UUID.fromString(BleGattAttributes.BLE_SHIELD_DATA_TX);

    public static final UUID UUID_BLE_SHIELD_SERVICE = UUID.fromString(BleGattAttributes.BLE_SHIELD_SERVICE);
    public static final UUID UUID_BLE_SHIELD_DATA_SERVICE = UUID.fromString(BleGattAttributes.BLE_SHIELD_DATA_SERVICE);

    public final static String ACTION_GATT_RSSI = "ACTION_GATT_RSSI";
    public static final String EXTRA_DATA = "EXTRA_DATA";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "ACTION_GATT_SERVICES_DISCOVERED";



    static final public String PUSH_UPDATE = "PUSH_UPDATE";
    static final public String NOTIFICATION_PAYLOAD = "notification_payload";
    static final public String NOTIFICATION = "service_notification";

    /**
     * Only read through the getter in this class.
     */
    protected static boolean isConnectedToWatch = false;
    public static boolean getIsConnectedToWatch() {
        return isConnectedToWatch;
    }

    static final public String SYSTEM_COMMAND = "service_command";
    /**
     * Codes arrive as the int extra SYSTEM_COMMAND and reach the worker boxed as Message.obj.
     */
    public static final int SYSTEM_COMMAND_CONNECT = 0;
    public static final int SYSTEM_COMMAND_DISCONNECT = 1;
    public static final int SYSTEM_COMMAND_CLOSE = 2;
    public static final int SYSTEM_COMMAND_RECONNECT = 3;
    public static final int SYSTEM_COMMAND_FORGET_WATCH = 4;
    public static final int SYSTEM_COMMAND_STOP = 5;

    static final public String SERIALIZED_DATA_COMMAND = "serialized_command";
    static final public String SERIALIZED_DATA_COMMAND_BUNDLE = "serialized_command_bundle";

    static final public String SERVICE_SEND = "service_send";

    private final IBinder fServiceBinder = new ServiceBinder();

    /**
     * Chooses between START_STICKY and START_NOT_STICKY. It starts true, and is cleared when no
     * watch is bonded or on disconnect, close or forget.
     */
    private boolean startSticky = true;

    public static Map<String, CalendarEventModel> calendarEventsForToday = null;

    /**
     * Worker thread that schedules different bluetooth tasks
     * */

    private BluetoothWorkerThreadHandler mWorkerThreadHandler;
    private HandlerThread mWorkerThread = null;

    /**
     * getService is package-private, so only code in this package can reach the service instance
     * through the binder.
     */
    public class ServiceBinder extends Binder {
        BleService getService() {
            return BleService.this;
        }
    }

    @Override
    public void onCreate() {

        //create and start the worker thread
        this.mWorkerThread = new HandlerThread("BluetoothWorkerThread");
        // The thread must be started before getLooper(), which returns null for a thread that is
        // not alive.
        this.mWorkerThread.start();
        this.mWorkerThreadHandler = new BluetoothWorkerThreadHandler(this, this.mWorkerThread.getLooper());

        // Counts every creation of the service: a stored 3 is logged as 3 and saved as 4.
        int counterKilled = SharedPreferencesHelper.getIntPreference("counter_service_killed", 0, this);
        log.debug("Vector Service has been created. Previous kills = " + counterKilled);
        SharedPreferencesHelper.setIntPreference("counter_service_killed", ++counterKilled, this);
    }

    /**
     * Without a bonded watch the intent is ignored and START_NOT_STICKY is returned. A null
     * intent, as delivered when Android restarts a sticky service, triggers a connect. Otherwise
     * the first matching extra is handled.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        //no associated watch
        if (SharedPreferencesHelper.getBondedDeviceAddress(this) == null) {

            //don't let the system restart the service while no watch is associated
            this.startSticky = false;

        } else if (intent == null ) {

            //call the initialization method of GATT
            Message m = Message.obtain(this.mWorkerThreadHandler, BluetoothWorkerThreadHandler.MessageType.getOrdinal(BluetoothWorkerThreadHandler.MessageType.MESSAGE_TYPE_BLE_COMMAND), SYSTEM_COMMAND_CONNECT);
            // Connect is sent without changing startSticky, so a restart keeps the current
            // stickiness.
            this.mWorkerThreadHandler.sendMessage(m);

            if (this.startSticky) {
                return Service.START_STICKY;
            } else {
                return Service.START_NOT_STICKY;
            }

        } else {

            // Extras are checked in a fixed order, and only the first present one is acted on.
            if (intent.hasExtra(SERIALIZED_DATA_COMMAND_BUNDLE)) {

                //any bytes that need to be written to the watch
                BaseCommand gattCmd = intent.getExtras().getBundle(SERIALIZED_DATA_COMMAND_BUNDLE)
                        .getParcelable(SERIALIZED_DATA_COMMAND);
                Message m = Message.obtain(this.mWorkerThreadHandler, BluetoothWorkerThreadHandler.MessageType.getOrdinal(BluetoothWorkerThreadHandler.MessageType.MESSAGE_TYPE_QUEUE_COMMAND), gattCmd);
                this.mWorkerThreadHandler.sendMessage(m);

            } else if (intent.hasExtra(SYSTEM_COMMAND)) {

                //a system command
                int cmd = intent.getExtras().getInt(SYSTEM_COMMAND);
                // Updates startSticky before forwarding, so the return value below already
                // reflects this command.
                this.processServiceCommand(cmd);

            } else if (intent.hasExtra(NOTIFICATION_PAYLOAD)) {

                log.debug("onStartCommand - we have notification");

                NotificationInfoMessage notificationInfoMessage = (NotificationInfoMessage) intent.getExtras().getSerializable(NOTIFICATION_PAYLOAD);

                if (notificationInfoMessage != null) {

                    // The application context is attached before the message crosses to the worker
                    // thread.
                    notificationInfoMessage.setContext(getApplicationContext());

                    Message m = Message.obtain(mWorkerThreadHandler,
                            BluetoothWorkerThreadHandler.MessageType.getOrdinal(BluetoothWorkerThreadHandler.MessageType.MESSAGE_TYPE_NOTIFICATION),
                            notificationInfoMessage);
                    mWorkerThreadHandler.sendMessage(m);
                    log.debug("BLEService: Notification sent to Bluetooth");
                } else {
                    log.error("BLEService: Notification info is null");
                }

            } else if (intent.hasExtra(PUSH_UPDATE)) {

                String updateIds = intent.getExtras().getString(PUSH_UPDATE);

                log.debug("onStartCommand - we have push notification: "+updateIds);

                // Unlike the other cases, this runs on the thread calling onStartCommand, not on
                // the worker.
                PushNotificationHandler.pushNotification(updateIds, getApplicationContext());
            }

            if (this.startSticky) {
                return Service.START_STICKY;
            } else {
                return Service.START_NOT_STICKY;
            }
        }

        // Reached only when no watch is bonded.
        return Service.START_NOT_STICKY;
    }

    /**
     * CONNECT and RECONNECT set stickiness, while DISCONNECT, CLOSE and FORGET_WATCH clear it.
     * STOP and unknown codes leave it alone, and every code is still forwarded to the worker.
     */
    private void processServiceCommand(int command) {

        switch (command) {
            case SYSTEM_COMMAND_CONNECT:
                this.startSticky = true;
                break;
            case SYSTEM_COMMAND_RECONNECT:
                this.startSticky = true;
                break;
            case SYSTEM_COMMAND_DISCONNECT:
            case SYSTEM_COMMAND_CLOSE:
            case SYSTEM_COMMAND_FORGET_WATCH:
                this.startSticky = false;
                break;
            default:
                break;
        }

        //send the command to the worker thread
        Message m = Message.obtain(this.mWorkerThreadHandler, BluetoothWorkerThreadHandler.MessageType.getOrdinal(BluetoothWorkerThreadHandler.MessageType.MESSAGE_TYPE_BLE_COMMAND), command);
        this.mWorkerThreadHandler.sendMessage(m);
    }



    @Override
    public IBinder onBind(Intent intent) {
        // The same binder instance is returned for every bind.
        return fServiceBinder;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        log.debug("onDestroy for Service has been called.");

        //stop the handler before proceeding
        if (!mWorkerThreadHandler.isHandlerThreadTerminating() && mWorkerThreadHandler.getLooper().getThread().isAlive()) {
            // Sent only if the handler is not already stopping and its thread is alive. Both
            // messages go to the same queue, so the stop notice is handled before the close.
            Message mStopRequestToHandlerThread = Message.obtain(mWorkerThreadHandler,
                    BluetoothWorkerThreadHandler.MessageType.getOrdinal(BluetoothWorkerThreadHandler.MessageType.MESSAGE_TYPE_HANDLER_THREAD_STOPPING));
            mWorkerThreadHandler.sendMessage(mStopRequestToHandlerThread);

            //close all GATT connections
            Message m = Message.obtain(this.mWorkerThreadHandler, BluetoothWorkerThreadHandler.MessageType.getOrdinal(BluetoothWorkerThreadHandler.MessageType.MESSAGE_TYPE_BLE_COMMAND), SYSTEM_COMMAND_CLOSE);
            this.mWorkerThreadHandler.sendMessage(m);

            log.debug("Stop self");
            // quitSafely still delivers messages already due, so the two just queued run before
            // the looper ends; delayed ones are dropped.
            this.mWorkerThread.quitSafely();

        }
    }

}
