/*
 * Runs one data request from the watch for a cloud app and sends the reply back over Bluetooth. A
 * request is filled in by setData or setBinaryData, which both end in initApp to load the app and
 * decide whether a location fix is needed, and is then handed to enqueueRequest. A static
 * QueueManager keeps one FIFO queue per app id and starts only the request at its head.
 * performDataRequest checks connectivity, may wait for an accurate location, and starts
 * GetAppAdditionalDataAsyncTask with this object as its callback. The callbacks send data or
 * alerts to the watch and take the request off its queue, which starts the next one for that app;
 * the error callbacks do both only while the watch is connected.
 */
package com.jalveza.android.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.provider.Settings;
import android.support.v7.app.NotificationCompat;
import android.text.format.Time;
import android.util.Base64;

import com.jalveza.android.MainActivity;
import com.jalveza.android.R;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.database.CloudAppsDatabaseHandler;
import com.jalveza.android.events.AppListReloadEvent;
import com.jalveza.android.managers.CloudAppsManager;
import com.jalveza.android.managers.incoming_data_handlers.AppHelper;
import com.jalveza.android.models.AlertMessage;
import com.jalveza.android.models.AppCallbackProxyResponse;
import com.jalveza.android.models.CloudElementSummary;
import com.jalveza.android.models.DownloadedAppDetails;
import com.jalveza.android.models.Element;
import com.jalveza.android.models.EventDestination;
import com.jalveza.android.models.VectorLocation;
import com.jalveza.android.receivers.NotificationDismissReceiver;
import com.jalveza.android.service.ble.BluetoothManager;
import com.jalveza.android.service.ble.messages.BaseMessage;
import com.jalveza.android.utils.asyncTasks.GetAppAdditionalDataAsyncTask;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each instance stands for one request; its public fields are the request's inputs, set before
 * enqueueRequest and read when the task is built.
 */
public class AppDataRequesterHelper implements GetAppAdditionalDataAsyncTask.Callback {

    private static final Logger log = LoggerFactory.getLogger(AppDataRequesterHelper.class);

    /**
     * Protocol version written right after the message type in every header built by
     * packErrorData.
     */
    public static final Short VERSION = 3;

    private static final String WATCH_NO_INTERNET_ERROR = "AAAAAQAAAABObyBpbnRlcm5ldAAAAAAAAAAAAAAAAAAAAAAAAAAA";
    private static final String WATCH_NO_GPS_ERROR = "AAAAAQAAAABObyBpbnRlcm5ldAAAAAAAAAAAAAAAAAAAAAAAAAAA";
    private static final String WATCH_PLEASE_LOGIN = "AAAAAQAAAABQbGVhc2UgbG9naW4AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA==";
    private static final String WATCH_ERROR = "AAAAAQAAAABFcnJvci4uLgAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA==";

    /**
     * Seconds added to the converted current time in packErrorData to form an error payload's TTL.
     */
    private static final int TTL_ERROR_SECONDS = 10;
    /**
     * Process-wide flags, shared by all requests, that allow at most one GPS-disabled and one
     * auth-expired notification; the notify methods set them and this class does not clear them.
     */
    public static boolean HAS_LOCATION_NOTIFICATION = false;
    public static boolean HAS_AUTH_EXPIRED_NOTIFICATION = false;

    /**
     * Integer value passed through to the cloud task, taken from setData's value or from the last
     * four bytes read by parseData.
     */
    public int param;
    public DownloadedAppDetails app;
    public EventDestination.ButtonWatch button;
    public String buttonType;
    public String buttonEvent;
    public int watchfaceId;
    public int mAppId;
    /**
     * Set only by parseData; setData leaves it at 0, so initApp then looks up element 0.
     */
    public int elementId;
    /**
     * Used only for button requests, where it goes to the task in place of elementId.
     */
    public int identifier;

    public CloudElementSummary cloudElementSummary;

    /**
     * Decided in initApp; when true, canPerformRequest also checks GPS and the task is started
     * only after an accurate fix.
     */
    private boolean appNeedsLocation = false;
    /**
     * Filled from the accurate fix just before the task is built; null for requests that need no
     * location, and cleared again once a reply arrives.
     */
    private VectorLocation location = null;
    public boolean callReturned = false;
    /**
     * Set once the checks pass, or up front by receiveResponseFromOtherChannels; handleAppQueue
     * skips a head with this set, so it does not start the request a second time.
     */
    public boolean callWasLaunched = false;
    protected Context context;
    /**
     * Last response passed to onSuccess, which may be null.
     */
    AppCallbackProxyResponse callResult = null;
    private LocationHelper locationHelper;
    /**
     * Set by onError, onAuthError and onGpsTimeoutError respectively, and only ever set to true in
     * this class.
     */
    public boolean receivedError = false;
    public boolean receivedAuthError = false;
    public boolean receivedGpsTimeoutError = false;
    
    /**
     * Delivers a response that arrived outside the normal task path. callWasLaunched is set before
     * enqueueing so that the handleAppQueue inside addRequestToQueue does not start a cloud
     * request if this helper becomes the head; onSuccess then sends the data with identifier 0 and
     * removes the helper, starting whichever request waits behind it.
     */
    public static void receiveResponseFromOtherChannels(final Context context, final int appId, final AppCallbackProxyResponse response) {
        AppDataRequesterHelper helper = new AppDataRequesterHelper(context);
        helper.mAppId = appId;
        helper.initApp();
        helper.callWasLaunched = true;
        helper.enqueueRequest();
        helper.onSuccess(response, 0);
    }

    /**
     * Static, so every helper in the process shares the same per-app queues.
     */
    private static QueueManager queue = new QueueManager();

    /**
     * Keeps requests for the same app id in arrival order and starts only the head of each queue;
     * queues for different app ids do not affect each other.
     */
    private static class QueueManager {
        private Map<Integer, Queue<AppDataRequesterHelper>> queues;

        public QueueManager() {
            queues = new HashMap<>();
        }

        /**
         * Creates the app's queue on first use; the LinkedBlockingQueue is unbounded, so put does
         * not wait for space. Ending with handleAppQueue means a request added to an empty queue
         * starts at once, on the caller's thread, while one added behind others waits its turn.
         */
        public QueueManager addRequestToQueue(AppDataRequesterHelper request) {
            Integer appId = request.mAppId;
            if (!queues.containsKey(appId)) {
                queues.put(appId, new LinkedBlockingQueue<AppDataRequesterHelper>());
            }
            LinkedBlockingQueue<AppDataRequesterHelper> queue =
                    (LinkedBlockingQueue<AppDataRequesterHelper>) queues.get(appId);
            try {
                queue.put(request);
            } catch (InterruptedException e) {
            }
            handleAppQueue(appId);
            return this;
        }

        /**
         * Starts the head only if it has not been launched, so calling this repeatedly while a
         * request is in flight does nothing. Expects a queue to exist for appId, which both
         * callers ensure.
         */
        public void handleAppQueue(Integer appId) {
            Queue<AppDataRequesterHelper> queue = queues.get(appId);
            AppDataRequesterHelper head = queue.peek();
            if (head != null && !head.callWasLaunched) {
                head.performDataRequest();
            }
        }

        /**
         * Removes by identity, as this class does not override equals, whether the request is at
         * the head or further back, then calls handleAppQueue so the next waiting request starts.
         * Example: with queue [A launched, B], removing A leaves B at the head and launches it;
         * removing a request that is absent only rechecks the head.
         */
        public QueueManager removeRequestFromQueue(AppDataRequesterHelper request) {
            Integer appId = request.mAppId;
            if (queues.containsKey(appId)) {
                Queue<AppDataRequesterHelper> queue = queues.get(appId);
                if (queue.peek() == request) {
                    queue.remove();
                } else if (queue.contains(request)) {
                    queue.remove(request);
                }
                handleAppQueue(appId);
            }
            return this;
        }

        /**
         * False when the app id has never had a queue.
         */
        public boolean contains(AppDataRequesterHelper request) {
            Integer appId = request.mAppId;
            return !queues.containsKey(appId) ? false : queues.get(appId).contains(request);
        }
    }

    public AppDataRequesterHelper(Context ctx) {
        this.context = ctx;
    }

    /**
     * Order matters: parseData must set mAppId, watchfaceId and elementId before initApp looks
     * them up.
     */
    public AppDataRequesterHelper setBinaryData(byte[] bytedata) {
        parseData(bytedata);
        initApp();
        return this;
    }

    /**
     * buttonIndex is stored as buttonType; initApp runs last so it sees the new ids and button.
     */
    public AppDataRequesterHelper setData(int appId,
                                          int watchfaceId,
                                          EventDestination.ButtonWatch button,
                                          int identifier,
                                          int value,
                                          String buttonIndex,
                                          String buttonEvent) {
        this.mAppId = appId;
        this.watchfaceId = watchfaceId;
        this.button = button;
        this.identifier = identifier;
        this.param = value;
        this.buttonType = buttonIndex;
        this.buttonEvent = buttonEvent;
        initApp();
        return this;
    }

    /**
     * Always posts AppListReloadEvent, but posts the notification only while
     * HAS_AUTH_EXPIRED_NOTIFICATION is false. Needs app to be loaded, since its name fills the
     * notification text.
     */
    protected void markAppAsAuthExpired() {
        VectorApplication.getEventBus().post(new AppListReloadEvent());
        if (!HAS_AUTH_EXPIRED_NOTIFICATION) {
            NotificationCompat.Builder mBuilder;
            int notification_id;
            NotificationManager mNotificationManager;

            // Dismissing the notification broadcasts to NotificationDismissReceiver with a type
            // string naming this kind of notification.
            Intent deleteIntent = new Intent(context, NotificationDismissReceiver.class);
            deleteIntent.putExtra("notification_type", "notification_type_auth_expired_data_request");
            PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0,
                    deleteIntent, 0);

            mBuilder =
                    (NotificationCompat.Builder) new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(context.getString(R.string.label_oauth_login_expired_notification_title))
                            .setContentText(context.getString(
                                    R.string.label_oauth_login_expired_notification_text, app.name))
                            .setDefaults(NotificationCompat.DEFAULT_SOUND |
                                    NotificationCompat.DEFAULT_VIBRATE)
                            .setAutoCancel(true)
                            .setDeleteIntent(deletePendingIntent);

            // Millisecond time cast to int keeps only the low 32 bits, giving a new id for each
            // post.
            notification_id = (int) System.currentTimeMillis();

            Intent resultIntent = new Intent(context, MainActivity.class);
            // Both the tap and the action button open MainActivity with action 2 and this app's
            // id.
            resultIntent.putExtra("action", 2);
            resultIntent.putExtra("app_id", mAppId);

            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.setContentIntent(pendingIntent);

            Intent goToSettings = new Intent(context, MainActivity.class);
            goToSettings.putExtra("action", 2);
            goToSettings.putExtra("app_id", mAppId);

            PendingIntent enableLocationIntent =
                    PendingIntent.getActivity(context, 0, goToSettings, PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.addAction(0, context.getString(R.string.label_oauth_login_expired_notification_action_text),
                    enableLocationIntent);

            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(notification_id, mBuilder.build());

            HAS_AUTH_EXPIRED_NOTIFICATION = true;
        }
    }

    /**
     * Same pattern as markAppAsAuthExpired, guarded by HAS_LOCATION_NOTIFICATION; the tap opens
     * MainActivity with action 3 and the action button opens the system location source settings.
     * Request code 1, unlike the 0 used for the auth-expired notification, keeps its dismiss
     * broadcast and MainActivity PendingIntents apart from those, whose intents differ only in
     * extras and would otherwise be shared.
     */
    protected void notifyUserForGpsDisabled() {
        if (!HAS_LOCATION_NOTIFICATION) {
            NotificationCompat.Builder mBuilder;
            int notification_id;
            NotificationManager mNotificationManager;

            Intent deleteIntent = new Intent(context, NotificationDismissReceiver.class);
            deleteIntent.putExtra("notification_type", "notification_type_gps_disabled_data_request");
            PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 1,
                    deleteIntent, 0);

            mBuilder =
                    (NotificationCompat.Builder) new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(context.getString(R.string.label_gps_disabled_notification_title))
                            .setContentText(context.getString(
                                    R.string.label_gps_disabled_notification_text, app.name))
                            .setDefaults(NotificationCompat.DEFAULT_SOUND |
                                    NotificationCompat.DEFAULT_VIBRATE)
                            .setAutoCancel(true)
                            .setDeleteIntent(deletePendingIntent);

            notification_id = (int) System.currentTimeMillis();

            Intent resultIntent = new Intent(context, MainActivity.class);
            resultIntent.putExtra("action", 3);
            resultIntent.putExtra("app_id", mAppId);

            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.setContentIntent(pendingIntent);

            Intent locationSettingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            PendingIntent enableLocationIntent =
                    PendingIntent.getActivity(context, 0, locationSettingsIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.addAction(0, context.getString(R.string.label_gps_disabled_notification_action_text),
                    enableLocationIntent);

            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(notification_id, mBuilder.build());

            HAS_LOCATION_NOTIFICATION = true;
        }
    }

    /**
     * Call after setData or setBinaryData; if no other request for the app is queued, this request
     * starts within this call.
     */
    public void enqueueRequest() {
        queue.addRequestToQueue(this);
    }

    /**
     * Reached from handleAppQueue for a head not yet launched. When a check fails it has already
     * alerted the watch and removed this request, so nothing more is done here.
     */
    protected void performDataRequest() {
        if (canPerformRequest()) {
            callWasLaunched = true;
            if (appNeedsLocation) {
                _doPerformRequestWithLocation();
            } else {
                _doPerformRequest();
            }
        }
    }

    /**
     * Button presses use the constructor taking button and identifier; element requests pass
     * elementId instead. location is attached either way and is null unless a fix was obtained.
     */
    private void _doPerformRequest() {
        log.debug("AppDataRequesterHelper - performing request");
        if (button == null) {
            new GetAppAdditionalDataAsyncTask(
                        app,
                        cloudElementSummary,
                        this.watchfaceId,
                        this.elementId,
                        this.param,
                        AppDataRequesterHelper.this,
                        context,
                        null,
                        buttonType,
                        buttonEvent
                    )
                    .setLocation(location)
                    .execute();
        } else {
            new GetAppAdditionalDataAsyncTask(
                        app,
                        cloudElementSummary,
                        this.watchfaceId,
                        this.button,
                        this.identifier,
                        this.param,
                        AppDataRequesterHelper.this,
                        context,
                        null,
                        buttonType,
                        buttonEvent
                    )
                    .setLocation(location)
                    .execute();
        }
    }

    private void _doPerformRequestWithLocation() {
        getLocationHelper().startLocationUpdates(new LocationHelper.VectorLocationCallback() {
            // Intermediate fixes are ignored; the request waits for an accurate one.
            @Override
            public void onLocation(Location location) {

            }

            @Override
            public void onAccurateLocation(Location loc) {
                location = VectorLocation.fromLocation(loc);
                // Updates stop before the request is sent so the helper does not keep delivering
                // fixes.
                getLocationHelper().stopLocationUpdates();
                _doPerformRequest();
            }

            @Override
            public void onTimeoutError() {
                // Updates stop on timeout too, and the request ends with the no-GPS path instead
                // of a cloud call.
                getLocationHelper().stopLocationUpdates();
                onGpsTimeoutError();
            }
        });
    }

    /**
     * Both checks run even after a failed GPS check, because &= does not short-circuit, so the
     * watch can receive both alerts; each failed check removes this request itself.
     */
    protected boolean canPerformRequest() {
        boolean canPerform = true;
        if (appNeedsLocation) {
            canPerform &= testForGPSConnection();
        }
        canPerform &= testForInternetConnection();
        return canPerform;
    }

    /**
     * Called when no accurate fix arrives in time. The no-GPS alert and the removal from the queue
     * happen only while the watch is connected.
     */
    public void onGpsTimeoutError() {
        callReturned = true;
        receivedGpsTimeoutError = true;
        if (Helpers.isWatchConnected()) {
            BluetoothManager.sendAlert(context,
                    AppHelper.packCustomAlert(mAppId,
                            elementId,
                            watchfaceId,
                            context.getString(R.string.alert),
                            context.getString(R.string.no_gps_error),
                            context.getString(R.string.button_retry)));
            queue.removeRequestFromQueue(this);
        }
    }

    /**
     * A reply counts as usable only when data.data.response.commands is non-null; anything less
     * goes to onError with no popup, which picks the alert text. With the watch disconnected the
     * reply is only kept in callResult and the request is removed.
     */
    @Override
    public void onSuccess(AppCallbackProxyResponse data, int identifier) {
        log.debug("AppDataRequesterHelper - response ok");
        callReturned = true;
        callResult = data;
        if (Helpers.isWatchConnected()) {
            if (data != null && data.data != null && data.data.response != null && data.data.response.commands != null) {
                location = null;
                // An app popup, if present, reaches the watch as an alert before the data
                // commands.
                if (data.data.response.appPopup != null) {
                    BluetoothManager.sendAlert(context, AppHelper.packMessageForAlerts(data.data.response.appPopup));
                }
                sendReceivedData(data, identifier);
                queue.removeRequestFromQueue(this);
            } else {
                onError(null);
            }
        } else {
            queue.removeRequestFromQueue(this);
        }
    }

    /**
     * A popup, when given, is sent as it is; otherwise the alert text depends on connectivity at
     * this moment: server unavailable while online, no internet while offline. Each alert offers a
     * retry button.
     */
    @Override
    public void onError(AlertMessage popup) {
        log.debug("AppDataRequesterHelper - cloud error");
        callReturned = true;
        receivedError = true;
        if (Helpers.isWatchConnected()) {
            if (NetworkUtils.isOnline(context)) {
                location = null;
                if (popup != null) {
                    BluetoothManager.sendAlert(context, AppHelper.packMessageForAlerts(popup));
                } else {
                    BluetoothManager.sendAlert(context,
                            AppHelper.packCustomAlert(mAppId,
                                    elementId,
                                    watchfaceId,
                                    context.getString(R.string.alert),
                                    context.getString(R. string.server_unavailable),
                                    context.getString(R.string.button_retry)));
                }
            } else {
                BluetoothManager.sendAlert(context,
                        AppHelper.packCustomAlert(mAppId,
                                elementId,
                                watchfaceId,
                                context.getString(R.string.alert),
                                context.getString(R. string.error_no_internet_connection_small),
                                context.getString(R.string.button_retry)));
            }
            queue.removeRequestFromQueue(this);
        }
    }

    /**
     * Alerts the watch, then marks the app as auth expired, reloading the app list and maybe
     * posting the one-time notification, before removing the request; all of this only while the
     * watch is connected.
     */
    @Override
    public void onAuthError(AlertMessage popup) {
        log.debug("AppDataRequesterHelper - auth error");
        callReturned = true;
        receivedAuthError = true;
        if (Helpers.isWatchConnected()) {
            location = null;

            if (popup != null) {
                BluetoothManager.sendAlert(context, AppHelper.packMessageForAlerts(popup));
            } else {
                BluetoothManager.sendAlert(context,
                        AppHelper.packCustomAlert(mAppId,
                                elementId,
                                watchfaceId,
                                context.getString(R.string.alert),
                                context.getString(R. string.please_login),
                                context.getString(R.string.button_retry)));
            }

            markAppAsAuthExpired();
            queue.removeRequestFromQueue(this);
        }
    }

    /**
     * Besides returning false when offline, alerts the watch and removes this request, which can
     * start the next queued request for the app before this method returns.
     */
    protected boolean testForInternetConnection() {
        boolean shouldPerform;

        if (!NetworkUtils.isOnline(context)) {
            log.debug("AppDataRequesterHelper - will not perform request - no internet");
            shouldPerform = false;
            BluetoothManager.sendAlert(context,
                    AppHelper.packCustomAlert(mAppId,
                            elementId,
                            watchfaceId,
                            context.getString(R.string.alert),
                            context.getString(R. string.error_no_internet_connection_small),
                            context.getString(R.string.button_retry)));
            queue.removeRequestFromQueue(this);
        } else {
            shouldPerform = true;
        }

        return shouldPerform;
    }

    /**
     * Like the internet check, this removes the request from the queue on failure. It adds a phone
     * notification to the watch alert.
     */
    protected boolean testForGPSConnection() {
        boolean shouldPerform;

        if (!getLocationHelper().isAvailable()) {
            log.debug("AppDataRequesterHelper - will not perform request - no gps");
            shouldPerform = false;
            BluetoothManager.sendAlert(context,
                    AppHelper.packCustomAlert(mAppId,
                            elementId,
                            watchfaceId,
                            context.getString(R.string.alert),
                            context.getString(R.string.no_gps_error),
                            context.getString(R.string.button_retry)));
            // The notification is posted only while its static flag is false, so later GPS
            // failures alert only the watch.
            notifyUserForGpsDisabled();
            queue.removeRequestFromQueue(this);
        } else {
            shouldPerform = true;
        }

        return shouldPerform;
    }

    /**
     * Created on first use and kept, so stopLocationUpdates reaches the same helper that
     * startLocationUpdates used.
     */
    protected LocationHelper getLocationHelper() {
        if (locationHelper == null) {
            locationHelper = new LocationHelper(context);
        }
        return locationHelper;
    }

    /**
     * Handles each command in order: element_data in any letter case, or a missing type, pushes
     * decoded binary data to an element; exactly "command" switches the watch's active app; any
     * other type is skipped. dataID goes with every push; onSuccess passes the identifier it
     * received.
     */
    protected void sendReceivedData(AppCallbackProxyResponse data, int dataID){

        List<AppCallbackProxyResponse.Command> commands = new ArrayList<>();
        if ((data.data != null) && (data.data.response != null) && (data.data.response.commands != null)) {
            for (int i = 0; i < data.data.response.commands.size(); i++) {
                AppCallbackProxyResponse.Command cmd = data.data.response.commands.get(i);

                if (cmd.messageType == null || cmd.messageType.equalsIgnoreCase("element_data")) {

                    byte[] binaryData = android.util.Base64.decode(cmd.command, android.util.Base64.DEFAULT);
                    // The target app id comes from the command's app uuid through the local
                    // database, not from mAppId.
                    int cloudAppId = CloudAppsDatabaseHandler.getAppId(cmd.appUuid, context);
                    byte statusByte = 1;
                    statusByte = Helpers.setBit(statusByte, (byte) 0);
                    BluetoothManager.sendPushData(context, binaryData, cloudAppId, cmd.watchfaceId, cmd.elementId, Constants.getElementType(cmd.elementType), cmd.getTTLForWatch(), dataID, statusByte);
                } else
                    if (cmd.messageType.equals("command")) {
                        int cloudAppId;
                        // An mAppId parameter overrides this request's app; Integer.valueOf throws
                        // NumberFormatException on non-numeric text.
                        if (cmd.parameters.containsKey("mAppId")) {
                            cloudAppId = Integer.valueOf(cmd.parameters.get("mAppId"));
                        } else {
                            cloudAppId = mAppId;
                        }

                        // Defaults, used when the parameters leave them out: UP_IN animation and
                        // no alert.
                        int animationType = Constants.WatchAnimation.UP_IN.getWatchValue();
                        boolean alert = false;

                        if (cmd.parameters.containsKey("animation")) {
                            String glanceAnimationType = cmd.parameters.get("animation");
                            animationType = Constants.WatchAnimation.fromString(glanceAnimationType).getWatchValue();
                        }

                        if (cmd.parameters.containsKey("alert")) {
                            // Only the exact string true turns the alert on; "True" or "1" give
                            // false.
                            alert = (cmd.parameters.get("alert").equals("true"));
                        }

                        // watchfaceId is required: a missing key gives null, and
                        // Integer.valueOf(null) throws NumberFormatException.
                        int cloudWatchfaceId = Integer.valueOf(cmd.parameters.get("watchfaceId"));
                        BluetoothManager.sendChangeActiveAppRequest(context, cloudAppId, cloudWatchfaceId, animationType, true, alert);
                    }
            }
        }
    }

    /**
     * Header sizes are 2+2+4+1+1+1+4 = 15 bytes, matching the allocation, so a 20-byte decoded
     * payload gives a 35-byte array; all multi-byte values are little-endian.
     */
    protected byte[] packErrorData(int appId, int watchfaceId, int elementId, String base64data, String type) {

        Time now = new Time();
        now.setToNow();
        // Seconds since the epoch, cast to int before conversion to the watch's time base.
        int unix = (int) (now.toMillis(false) / 1000);

        int ttl = DateTimeUtils.getVectorTimeFromUnixTime(unix);
        ttl += TTL_ERROR_SECONDS;

        byte[] payloadData = android.util.Base64.decode(base64data, android.util.Base64.DEFAULT);
        ByteBuffer bb;

        // header: type, version, app id, watchface id, element id, element type, ttl
        bb = ByteBuffer.allocate(payloadData.length + 4 + 4 + 1 + 1 + 1 + 4);
        bb = bb.order(ByteOrder.LITTLE_ENDIAN);

        bb.putShort(BaseMessage.BleMessageType.MESSAGE_CONTROL_TYPE_PUSH.getValue());
        bb.putShort(VERSION);

        bb.putInt(appId);
        // The casts keep the low 8 bits, so an id of 256 is written as 0.
        bb.put((byte)watchfaceId);
        bb.put((byte)elementId);
        bb.put((byte) Constants.getElementType(type).getVal());
        bb.putInt(ttl);

        bb.put(payloadData);

        // The buffer is exactly full, so its whole backing array is the message.
        return bb.array();
    }

    /**
     * Falls back to list whenever the app, its content, the watchface, its elements or the element
     * is null.
     */
    protected String getElementType(int watchfaceId, int elementId) {
        String type = "list";
        if (app != null && app.content != null && app.content.watchfaces != null &&
            app.content.watchfaces.get(watchfaceId) != null &&
            app.content.watchfaces.get(watchfaceId).getElements() != null &&
            app.content.watchfaces.get(watchfaceId).getElements() != null &&
            app.content.watchfaces.get(watchfaceId).getElements().get(elementId) != null) {
            type = ((Element) app.content.watchfaces.get(watchfaceId).getElements().get(elementId)).getType();
        }
        return type;
    }

    /**
     * Expects at least 10 little-endian bytes: app id as int, watchface id and element id as one
     * byte each, param as int; fewer throw BufferUnderflowException. The two single bytes are read
     * signed, so 0x80 and above come out negative. Example: 05 00 00 00 02 03 0A 00 00 00 gives
     * app 5, watchface 2, element 3, param 10.
     */
    protected void parseData(byte[] date) {
        ByteBuffer b;
        b = ByteBuffer.wrap(date).order(ByteOrder.LITTLE_ENDIAN);

        this.mAppId = b.getInt();
        this.watchfaceId = b.get();
        this.elementId = b.get();
        this.param = b.getInt();
    }

    /**
     * Reloads the app details and summary for mAppId, then decides appNeedsLocation from the
     * button's requirements for button requests, otherwise from the datasource requirements of the
     * element at watchfaceId and elementId. Any exception on the way, such as a null app or
     * missing element, leaves it false, so the request runs without location.
     */
    protected void initApp() {
        this.app = CloudAppsManager.getFullAppDetails(this.mAppId, context);
        this.cloudElementSummary = CloudAppsDatabaseHandler.getAppSummaryWithId(this.mAppId, context);
        // Reset first so a repeated initApp call does not keep an earlier true.
        appNeedsLocation = false;

        try {
            if (this.button != null) {
                appNeedsLocation = button.requirements.contains("sendLocation");
            } else {
                appNeedsLocation = ((Element) this.app.content.watchfaces.get(watchfaceId).getElements().get(elementId)).getDatasource().requirements.contains("sendLocation");
            }
        } catch (Exception e) {}
    }
}
