/*
 * Turns a push message (a JSON string) into app actions. A top-level type 7 message only updates
 * the store badge count. Any other message must carry a version "v" of 0 or 1 and an entry array
 * "p", and each entry is dispatched by its own "type": OS update opens the watch update screen,
 * app update starts AppPushService, stream auth expiry posts a system notification, activity
 * alerts are stored in Realm, and stream data updates local stream values and forwards pending
 * routes over Bluetooth. Two static fields carry state between calls: refreshAlert makes one
 * refresh event follow all alerts of a message, and lastAlertTimestamp keeps alert timestamps
 * strictly increasing.
 */
package com.jalveza.android.cloud_communication;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.NotificationCompat;

import com.google.gson.Gson;
import com.jalveza.android.MainActivity;
import com.jalveza.android.R;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.database.DatabaseManager;
import com.jalveza.android.database.StreamsDatabaseHandler;
import com.jalveza.android.events.RefreshActivityAlertsEvent;
import com.jalveza.android.events.StoreCountBadgeEvent;
import com.jalveza.android.managers.StreamsManager;
import com.jalveza.android.models.ChannelSettingsChange;
import com.jalveza.android.models.PushUpdateRoute;
import com.jalveza.android.models.Stream;
import com.jalveza.android.models.StreamChannelSettings;
import com.jalveza.android.models.StreamDownloadResponse;
import com.jalveza.android.models.StreamPlacementModel;
import com.jalveza.android.models.StreamUnsubscribeModel;
import com.jalveza.android.models.StreamValueModel;
import com.jalveza.android.service.AppPushService;
import com.jalveza.android.service.ble.BluetoothManager;
import com.jalveza.android.service.ble.messages.PushOsUpdate;
import com.jalveza.android.ui.tabmenufragments.activity.models.ActivityAlert;
import com.jalveza.android.ui.tabmenufragments.activity.models.LongObject;
import com.jalveza.android.ui.tabmenufragments.activity.models.StringObject;
import com.jalveza.android.utils.SharedPreferencesHelper;
import com.jalveza.com.android.vos.update.UpdateWatchActivity;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PushNotificationHandler {
    /**
     * Codes matched against the "type" field: at the top level only 7 is checked, and inside each
     * payload entry the switch below handles the rest.
     */
    public static final int PUSH_OS_AUTO_UPDATE = 0;
    public static final int PUSH_OS_UPDATE = 1;
    public static final int PUSH_CONFIG = 2;
    public static final int PUSH_DATA = 3;
    public static final int PUSH_APP_UPDATE = 4;
    public static final int PUSH_STREAM_AUTH_EXPIRED = 5;
    public static final int PUSH_APP_AUTH_EXPIRED = 6;
    public static final int PUSH_STORE_NEW = 7;
    public static final int PUSH_ACTIVITY_ALERTS = 10;
    public static final int PUSH_MULTICHANNEL = 11;
    public static final String TYPE = "type";
    private static final Logger log = LoggerFactory.getLogger(PushNotificationHandler.class);
    public static final String STREAM_UUID = "streamUUID";
    public static final String STORE_COUNT = "count";
    public static final String VERSION = "v";
    public static final String PAYLOAD = "p";

    /**
     * Set by any activity-alert entry and cleared when the single refresh event is posted after
     * the loop. A PUSH_DATA entry returns before that point, so a flag set earlier in the same
     * message stays set until a later message reaches the end of the loop.
     */
    private static boolean refreshAlert = false;
    /**
     * Last timestamp given to an alert. It starts at 0 in each process, so the first alert simply
     * takes the clock time.
     */
    private static long lastAlertTimestamp;

    /**
     * Errors parsing the outer message are logged and swallowed here; errors in one payload entry
     * are caught inside the loop, so the remaining entries still run.
     */
    public static void pushNotification(String data, Context context) {
        if (data == null) {
            log.error("PushNotification: Push data is null");
            return;
        }

        log.debug("PushNotification: "+data);

        try {
            JSONObject dataJSON = new JSONObject(data);

            // A store message is handled on its own and no payload is read. For example,
            // {"type":7,"count":3} sets the count to 3, posts the badge event and sets the
            // launcher badge to 3; without "count" nothing happens.
            if (dataJSON.has(TYPE) && dataJSON.getInt(TYPE) == PUSH_STORE_NEW) {
                if (dataJSON.has(STORE_COUNT)) {
                    VectorApplication.sStoreCount = dataJSON.getInt(STORE_COUNT);
                    VectorApplication.getEventBus().post(new StoreCountBadgeEvent());
                    ShortcutBadger.applyCount(context, VectorApplication.sStoreCount);
                }
            } else {
                // getPayload parses the string again and returns null for a missing "v", a version
                // other than 0 or 1, or a missing "p", so all of these end here with only a log
                // line.
                JSONArray payload = getPayload(data);
                if (payload == null) {
                    log.error("Payload of push notification is null.");
                    return;
                }

                Gson gson = new Gson();

                for (int i = 0; i < payload.length(); ++i) {
                    try {
                        JSONObject obj = payload.getJSONObject(i);
                        // An entry without "type" throws JSONException, which is logged, and the
                        // loop moves on to the next entry.
                        switch (obj.getInt(TYPE)) {
                            case PUSH_OS_AUTO_UPDATE:
                                break;
                            case PUSH_OS_UPDATE:
                                handleOsUpdate(new PushOsUpdate(obj), context);

                                break;
                            case PUSH_CONFIG:
                                break;
                            case PUSH_DATA: {
                                // Gson reads the whole message string, not this entry, so
                                // StreamValueModel sees the top-level "v" and "p". The return ends
                                // the method: later entries are skipped and the alert refresh
                                // check below is not reached.
                                StreamValueModel streamValueModel = gson.fromJson(data, StreamValueModel.class);
                                handleIncomingStreamDataVersion2(streamValueModel, context);

                                return;
                            }
                            case PUSH_APP_UPDATE: {
                                // Both "cacheKey" and "appUuid" are required; if either is
                                // missing, getString throws and the service is not started.
                                Intent appPushService = new Intent(context,AppPushService.class);
                                appPushService.putExtra("key", obj.getString("cacheKey"));
                                appPushService.putExtra("appUuid", obj.getString("appUuid"));
                                context.startService(appPushService);
                                break;
                            }
                            case PUSH_STREAM_AUTH_EXPIRED:
                                handleStreamAuthExpired(obj.getString("streamUUID"), context);
                                break;
                            case PUSH_APP_AUTH_EXPIRED:
                                break;
                            case PUSH_ACTIVITY_ALERTS:
                                // The flag is set before the alert is parsed, so the refresh event
                                // is still posted when handleActivityAlert throws for this entry.
                                refreshAlert = true;
                                handleActivityAlert(obj);
                                break;
                            default:
                                log.error("Push notification should have a predefined type. Should not get here.");
                                break;
                        }
                    } catch (JSONException e) {
                        log.error("Could not parse malformed JSON: " + e.toString());
                        e.printStackTrace();
                    } catch (Exception e) {
                        log.error("Push notification general exception. This handler is here in order to avoid app crash. Should not get here.");
                        e.printStackTrace();
                    }
                }

                // One event per message, however many alert entries it held.
                if (refreshAlert) {
                    refreshAlert = false;
                    VectorApplication.getEventBus().post(new RefreshActivityAlertsEvent());
                }
            }
        }
        catch (JSONException e) {
            log.error("Push not a json object");
            e.printStackTrace();
        }
        catch (NullPointerException e) {
            log.error("Push must not be null");
            e.printStackTrace();
        }
    }

    /**
     * A missing "activityType", "message", "longValues" or "stringValues" throws JSONException,
     * which the caller logs for this entry. The timestamp is the phone's receive time, not a value
     * from the push; it is the primary key, so an alert landing in the same millisecond as the last
     * one takes the next millisecond.
     */
    private static void handleActivityAlert(JSONObject obj) throws JSONException {
        ActivityAlert alert = new ActivityAlert();
        alert.setActivityType(obj.getString("activityType"));
        // Examples: clock 1005 and last 1001 give 1005; clock 1000 and last 1000 give 1001.
        lastAlertTimestamp = Math.max(Calendar.getInstance().getTimeInMillis(), lastAlertTimestamp + 1);
        alert.setTimestamp(lastAlertTimestamp);
        alert.setType(obj.getInt(TYPE));
        alert.setMessage(obj.getString("message"));
        alert.setUuid(UUID.randomUUID().toString());

        JSONArray longValueArray = obj.getJSONArray("longValues");
        RealmList<LongObject> longList = new RealmList<>();

        for (int i = 0; i < longValueArray.length(); ++i) {
            longList.add(new LongObject(Long.valueOf(longValueArray.getLong(i))));
        }

        alert.setLongValues(longList);

        JSONArray stringValueArray = obj.getJSONArray("stringValues");
        RealmList<StringObject> stringList = new RealmList<>();

        for (int i = 0; i < stringValueArray.length(); ++i) {
            stringList.add(new StringObject(stringValueArray.getString(i)));
        }

        alert.setStringValues(stringList);

        // A Realm instance is opened and closed here around the single write.
        Realm realm = Realm.getDefaultInstance();
        DatabaseManager.getInstance().createActivityAlert(realm, alert);
        realm.close();
    }

    // For changes to stream
    private static void handleIncomingStreamDataVersion2(StreamValueModel streamValueModel, Context context){
        // Only version 1 is handled; any other version, or a missing version or payload, does
        // nothing, including the Bluetooth forwarding below.
        if (streamValueModel != null) {
            Integer version = streamValueModel.getV();

            if (streamValueModel.getV() != null ) {
                List<StreamValueModel.Payload> updatesList = streamValueModel.getPayload();
                if (updatesList != null) {
                    switch (version) {
                        case 1:
                            for (StreamValueModel.Payload update : updatesList) {
                                String channelLabel = update.getChannelLabel();
                                String streamUUID = update.getStreamUUID();
                                String value = update.getData();
                                Integer secondsToLive = update.getSecondsToLive();
                                Integer ttl = update.getTtl();

                                // A missing label or value in any one update returns from the
                                // whole method, so the updates after it and the Bluetooth
                                // forwarding are skipped.
                                if (channelLabel == null || value == null || context == null) {
                                    return;
                                }
                                // Seconds the value stays valid; -1 when neither field is present.
                                // secondsToLive takes priority. Otherwise ttl is read as an
                                // absolute time in epoch seconds, for example ttl 1700 at now 1600
                                // gives 100, and a ttl in the past gives a negative number.
                                int validity = -1;
                                if (secondsToLive != null) {
                                    validity = secondsToLive.intValue();
                                } else if (ttl != null) {
                                    validity = (int) ((ttl - (System.currentTimeMillis() / 1000)) );
                                }


                                // The returned count is the number of rows changed; zero means no
                                // local stream holds this channel label.
                                int updatedRows = StreamsManager.setUpdateData(channelLabel,value,validity,context);
                                log.debug("Updated rows count = "+updatedRows+" value for update = "+value);
                                // No local row took the value, so the channel is unsubscribed in
                                // the cloud.
                                if (updatedRows < 1) {
                                    StreamChannelSettings streamChannelSettings = new StreamChannelSettings();
                                    streamChannelSettings.setUniqueLabel(channelLabel);

                                    log.debug("Received update for non-existing stream");
                                    // The list always holds exactly one model, so the loop body
                                    // runs once.
                                    List<StreamUnsubscribeModel> detailsForStreamsToUnsubscribe = new ArrayList<>();
                                    detailsForStreamsToUnsubscribe.add(setStreamUnsubscribeModel(streamUUID, streamChannelSettings));

                                    for (final StreamUnsubscribeModel streamUnsModel : detailsForStreamsToUnsubscribe) {
                                        StreamPlacementModel model;
                                        // setStreamUnsubscribeModel sets the subscription model to
                                        // null, so on this path an empty StreamPlacementModel is
                                        // always created.
                                        if (streamUnsModel.getSubscriptionModel() == null) {
                                            model = new StreamPlacementModel();
                                        } else {
                                            model = streamUnsModel.getSubscriptionModel();
                                        }

                                        final ChannelSettingsChange channelSettingsChange = new ChannelSettingsChange();
                                        channelSettingsChange.setOldChannelSettings(getChannelSettingsChange(streamUnsModel, model));

                                        // The stream may be absent from the database; the success
                                        // callback then routes to failure, which does nothing.
                                        final Stream stream = StreamsDatabaseHandler.getStreamFromDb(streamUnsModel.getStreamUuid(), context);

                                        // Final copy so the anonymous callback can capture the
                                        // model.
                                        final StreamPlacementModel subscriptionModel = model;
                                        CloudManagerHandler.unsubscribeChannel(context, stream, channelSettingsChange, new Callback<StreamDownloadResponse>() {
                                            @Override
                                            public void success(StreamDownloadResponse streamDownloadResponse, Response response) {

                                                if (stream != null) {
                                                    onStreamUnsubscribeChannelSuccess(context, stream, streamUnsModel, subscriptionModel);
                                                } else {
                                                    failure(RetrofitError.unexpectedError("Unexpected", new Throwable()));
                                                }

                                            }

                                            @Override
                                            public void failure(RetrofitError error) {
                                            }
                                        });
                                    }


                                }

                            }

                            // After every update has been applied, each pending route from
                            // StreamsManager is sent to the watch.
                            List<PushUpdateRoute> pushUpdateRoutes = StreamsManager.getUpdates(context);
                            for (PushUpdateRoute route : pushUpdateRoutes) {
                                BluetoothManager.sendStreamValue(context, route);
                            }

                            break;
                    }
                }
            }
        }


    }

    /**
     * Runs only after the cloud accepts the unsubscribe. It acts only when the placement has app,
     * watch face and element ids: it deactivates the stream at that placement, and it also deletes
     * the stream from the database when the stream is app private or app public.
     */
    private static void onStreamUnsubscribeChannelSuccess(Context context,
                                                          Stream stream,
                                                          StreamUnsubscribeModel streamUnsModel,
                                                          StreamPlacementModel subscriptionModel) {
        if (subscriptionModel.getAppId() != null && subscriptionModel.getWatchFaceId() != null && subscriptionModel.getElementId() != null) {

            log.debug("Stream remove from face - stream name = "+stream.getName());
            StreamsDatabaseHandler.deactivateStream(stream, subscriptionModel.getAppId(),subscriptionModel.getWatchFaceId(),
                    subscriptionModel.getElementId(), context);

            if (stream.getStreamType() != null &&
                    (stream.getStreamType().equals(Stream.StreamTypes.APP_PRIVATE.getVal()) ||
                            stream.getStreamType().equals(Stream.StreamTypes.APP_PUBLIC.getVal()))) {
                StreamsManager.deleteStreamFromDatabase(stream.getUuid(), context);
            }

            // For this one hard-coded stream UUID, the "update_phone_battery" preference is also
            // reset to -1.
            if(streamUnsModel.getStreamUuid().equals("560e9eb0e48057d1360d3700b9c77777")) {
                SharedPreferencesHelper.setLongPreference("update_phone_battery",-1L,context);
            }

        } else {
            log.error("Unsubscribe with no info for stream: " + stream.getName());
        }


    }
    /**
     * Only the UUID and channel settings are filled in; the stream and subscription model are left
     * null, so callers supply their own defaults.
     */
    private static StreamUnsubscribeModel setStreamUnsubscribeModel(String streamUuid, StreamChannelSettings streamChannelSettings) {
        StreamUnsubscribeModel streamUnsubscribeModel = new StreamUnsubscribeModel();
        streamUnsubscribeModel.setStream(null);
        streamUnsubscribeModel.setStreamUuid(streamUuid);
        streamUnsubscribeModel.setSubscriptionModel(null);
        streamUnsubscribeModel.setChannelSettings(streamChannelSettings);

        return  streamUnsubscribeModel;
    }

    /**
     * Reuses the model's own settings object when there is one, changing it in place, and replaces
     * its subscription list with a single-entry list.
     */
    private static StreamChannelSettings getChannelSettingsChange(StreamUnsubscribeModel streamUnsModel,
                                                                  StreamPlacementModel subscriptionModel) {
        StreamChannelSettings settings;

        if (streamUnsModel.getChannelSettings() == null) {
            settings = new StreamChannelSettings();
        } else {
            settings = streamUnsModel.getChannelSettings();
        }

        List<StreamPlacementModel> subscriptions = new ArrayList<>();
        subscriptions.add(subscriptionModel);
        settings.setSubscriptions(subscriptions);

        return settings;
    }

    /**
     * org.json's get throws when "v" is absent, so a missing version lands in the catch and the
     * method returns null. Example: {"v":1,"p":[...]} returns the array, while {"v":2,...} logs
     * and returns null.
     */
    private static JSONArray getPayload(String data) {
        JSONArray payload = null;

        try {
            JSONObject obj = new JSONObject(data);
            if (obj.get(VERSION)!=null) {
                int version = obj.getInt(VERSION);
                switch (version) {
                    case 0:
                    case 1:
                        payload = obj.getJSONArray(PAYLOAD);
                        break;
                    default:
                        log.error("JSON needs to have a version field. Should not get here.");
                        break;
                }
            }
        } catch (JSONException e) {
            log.error("Could not parse malformed JSON: " + e.toString());
            e.printStackTrace();
        }
        return payload;
    }

    private static void handleOsUpdate(PushOsUpdate osUpdate, Context context) {
        log.debug("handleOsUpdate(..)");

        String receivedUrl = osUpdate.getUrl();
        // Without a URL the update entry is ignored.
        if (receivedUrl != null) {
            log.debug("URL: " + receivedUrl);
            log.debug("TEST - push notif handler.");
            Intent updateOsActivity = new Intent(context, UpdateWatchActivity.class);
            // The context is not necessarily an Activity, and Android requires NEW_TASK to start
            // an activity from a non-Activity context.
            updateOsActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            updateOsActivity.putExtra("update_kernel_file_url.vos", receivedUrl);
            context.startActivity(updateOsActivity);
        }
    }

    /**
     * Nothing is shown when the stream is not found locally. The notification opens MainActivity
     * with action 1, its own id and the stream UUID, both from the body and from the button.
     */
    public static void handleStreamAuthExpired(String streamUUID, Context context) {
        Stream stream = StreamsManager.getStreamFromDb(streamUUID, context);

        if (stream != null) {
            NotificationCompat.Builder builder;

            builder = (NotificationCompat.Builder) new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(context.getString(R.string.label_oauth_login_expired_notification_title))
                    .setContentText(context.getString(R.string.label_oauth_login_expired_notification_text, stream.getName()))
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                    .setAutoCancel(true); // clear notification after click

            // The millisecond clock cast to int keeps only its low 32 bits; the same value is used
            // as the notification id and as the PendingIntent request code.
            int notification_id = (int) System.currentTimeMillis();

            Intent resultIntent = new Intent(context, MainActivity.class);
            resultIntent.putExtra("action", 1);
            resultIntent.putExtra("notification_id", notification_id);
            resultIntent.putExtra("streamUUID", streamUUID);
            // Intent equality ignores extras, so this and the action intent below resolve to the
            // same PendingIntent (same activity and request code). Using the notification id as the
            // request code keeps each notification's extras separate.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notification_id, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);

            // Create the re-connect action/button
            PendingIntent contentIntent;
            Intent actionIntent = new Intent(context, MainActivity.class);
            actionIntent.putExtra("action", 1);
            actionIntent.putExtra("notification_id", notification_id);
            actionIntent.putExtra("streamUUID", streamUUID);
            contentIntent = PendingIntent.getActivity(context, notification_id, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            builder.addAction(0, context.getString(R.string.label_oauth_login_expired_notification_action_text), contentIntent);

            NotificationManager mNotificationManager =  (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(notification_id, builder.build());
        }
    }
}
