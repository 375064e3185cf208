package com.jalveza.android.managers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalveza.android.R;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.cloud_communication.CloudManagerHandler;
import com.jalveza.android.cloud_communication.PushNotificationHandler;
import com.jalveza.android.cloud_communication.SyncUpdatesService;
import com.jalveza.android.database.CloudAppsDatabaseHandler;
import com.jalveza.android.database.StreamsDatabaseHandler;
import com.jalveza.android.events.StreamAuthExpiredEvent;
import com.jalveza.android.events.StreamDeletedEvent;
import com.jalveza.android.events.StreamDownloadCompletedEvent;
import com.jalveza.android.models.ChangeComplicationModel;
import com.jalveza.android.models.DownloadedAppDetails;
import com.jalveza.android.models.Element;
import com.jalveza.android.models.PushUpdateRoute;
import com.jalveza.android.models.Stream;
import com.jalveza.android.models.StreamChannelSettings;
import com.jalveza.android.models.StreamDownloadResponse;
import com.jalveza.android.models.StreamPlacementModel;
import com.jalveza.android.models.StreamValueModel;
import com.jalveza.android.models.Watchface;
import com.jalveza.android.models.settings.Setting;
import com.jalveza.android.scheduler.BatteryAlarm;
import com.jalveza.android.service.ble.BluetoothManager;
import com.jalveza.android.utils.Constants;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Helper class for streams management.
 */
public class StreamsManager {

    private static final Logger log = LoggerFactory.getLogger(StreamsManager.class);

    /**
     * Get a stream from the local stream database.
     *
     * @param streamUUID The ID of the stream we need to retrieve.
     * @param context Context.
     * @return The stream with UUID streamUUID from the database, or null if not found.
     */
    public static Stream getStreamFromDb(String streamUUID, Context context) {
        return StreamsDatabaseHandler.getStreamFromDb(streamUUID, context);
    }

    /**
     * Save stream to the local stream database.
     *
     * @param stream The stream to be saved in the database.
     * @param context Context.
     */
    public static boolean saveStreamToDatabase(Stream stream, Context context) {
        boolean res = false;
        if (stream == null) {
            log.error("Trying to save null stream.");
        } else {
            log.debug("Stream save to db - name = "+stream.getName());
            res = StreamsDatabaseHandler.saveStream(stream, context);
            if(res)
                VectorApplication.getEventBus().post(new StreamDownloadCompletedEvent(stream));
        }
        return res;
    }


    /**
     * Removes stream from local streams database.
     *
     * @param streamUUID
     * @param context
     * @return
     */
    public static boolean deleteStreamFromDatabase(String streamUUID, Context context) {
        boolean result = false;

        Stream stream = StreamsDatabaseHandler.getStreamFromDb(streamUUID, context);

        if(stream!=null) {
            log.debug("Stream remove from db - name = "+stream.getName());
            // Clear every complication on the watch that currently shows this stream.
            List<PushUpdateRoute> routesList = StreamsDatabaseHandler.getPushUpdateRoutesAssociatedToStream(streamUUID,context);
            for (PushUpdateRoute route : routesList) {
                ChangeComplicationModel model = new ChangeComplicationModel();
                model.setAppId(route.getAppId());
                model.setWatchfaceId((byte) route.getWatchfaceId().intValue());
                model.setElementId((byte) route.getFieldId().intValue());
                model.setElementType(Constants.ElementType.PROT_ELEMENT_TYPE_NONE);
                model.setLength((byte) 0);
                sendStreamUpdate(model, context);
            }

            StreamsDatabaseHandler.markStreamForRemoval(streamUUID, context);

            if (SharedPreferencesHelper.getIsOfflineMode(context)) {
                StreamsDatabaseHandler.hardDeleteStream(stream.getUuid(), context);
                VectorApplication.getEventBus().post(new StreamDeletedEvent(stream));
            } else {
                notifyCloud(context);
            }

            if (stream != null)
                result = true;
        }
        else
        {
            log.error("Stream is null: "+streamUUID);
        }

        return result;
    }

    /**
     * Set up standard stream on a complication
     * @param stream - Stream object.
     * @param streamChannelSettings - Details of the channel.
     * @param appUuid - The cloud app UUID.
     * @param appId - The cloud app ID.
     * @param watchfaceId - The watchface ID.
     * @param elementId - The element (complication) ID.
     * @param isSubscribed - Used for placing streams back on watchface after restoring the database (e.g. Reinstall).
     * @param context - Context.
     */
    public static void placeStreamOnFace(final Stream stream, StreamChannelSettings streamChannelSettings, final String appUuid, final int appId, final int watchfaceId, final int elementId, boolean isSubscribed, final Context context) {

        if (stream == null||stream.getName()==null|| stream.getStreamType()==null) {
            log.error("Trying to place a null stream or a stream with a null name or type on a face.");
        }else{
            log.debug("Stream add to face - stream name = " + stream.getName() +" stream type = "+ stream.getStreamType()+" isSubscribed = "+isSubscribed);
            if (stream.getStreamType().equals(Stream.StreamTypes.WATCH_SOURCE.getVal())) {
                ChangeComplicationModel model = getWatchSourceSetUpDataForLocalStreams(stream,streamChannelSettings, appId, watchfaceId, elementId);
                if (model != null) {
                    log.debug("Debug - place default stream (simple) " + stream.getName() + " on  app = " + appId + " face = " + watchfaceId + " element = " + elementId);
                    StreamsDatabaseHandler.activateStream(stream, streamChannelSettings, appId, watchfaceId, elementId, context);
                    sendStreamUpdate(model, context);
                } else {
                    return;
                }
            }
            if (stream.getStreamType().equals(Stream.StreamTypes.STANDALONE.getVal())||
                    stream.getStreamType().equals(Stream.StreamTypes.MOBILE_SOURCE.getVal())) {

                StreamsDatabaseHandler.activateStream(stream,streamChannelSettings, appId, watchfaceId, elementId,context);
            }


            if(!isSubscribed) {
                log.debug("SUBSCRIBE: to stream " + stream.getName() + " for appUuid = " + appUuid);
                final StreamPlacementModel subscriptionModel = new StreamPlacementModel();
                subscriptionModel.setAppId(appId);
                subscriptionModel.setElementId(elementId);
                subscriptionModel.setWatchFaceId(watchfaceId);
                subscriptionModel.setAppUuid(appUuid);
                CloudManagerHandler.subscribeStream(context, stream.getUuid(), subscriptionModel,streamChannelSettings, new Callback<StreamDownloadResponse>() {
                            @Override
                            public void success(StreamDownloadResponse streamDownloadResponse, Response response) {
                                if (streamDownloadResponse.getData() != null && streamDownloadResponse.getData().getStream() != null) {
                                    Stream responseStream = streamDownloadResponse.getData().getStream();

                                    if(responseStream.getChannelSettings() != null && responseStream.getChannelSettings().getUniqueLabel() != null) {
                                        final StreamValueModel modelData = responseStream.getStreamData();
                                        final StreamChannelSettings channelSettings = responseStream.getChannelSettings();
                                        log.debug("Stream - standalone - channel label - " + responseStream.getChannelSettings().getUniqueLabel());
                                        stream.setChannelSettings(responseStream.getChannelSettings());
                                        if ((stream.getStreamType().equalsIgnoreCase(Stream.StreamTypes.STANDALONE.name())) ||
                                                stream.getStreamType().equalsIgnoreCase(Stream.StreamTypes.MOBILE_SOURCE.name())) {
                                            onPostExecuteSubscribeStream(stream, stream.getChannelSettings(), subscriptionModel.getAppId() != null ? subscriptionModel.getAppId() : -1, subscriptionModel.getWatchFaceId() != null ? subscriptionModel.getWatchFaceId() : -1, subscriptionModel.getElementId() != null ? subscriptionModel.getElementId() : -1, modelData, context);
                                        } else if (stream.getStreamType().equalsIgnoreCase(Stream.StreamTypes.WATCH_SOURCE.name())) {
                                            StreamsDatabaseHandler.activateStream(stream, channelSettings, subscriptionModel.getAppId() != null ? subscriptionModel.getAppId() : -1, subscriptionModel.getWatchFaceId() != null ? subscriptionModel.getWatchFaceId() : -1, subscriptionModel.getElementId() != null ? subscriptionModel.getElementId() : -1, context);
                                        }
                                    } else {
                                        this.failure(RetrofitError.unexpectedError(streamDownloadResponse.getMessage(), new Throwable()));
                                    }
                                } else {
                                    this.failure(RetrofitError.unexpectedError("Unexpected", new Throwable()));
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                if(error != null && error.getResponse() != null) {
                                    log.debug("SUBSCRIBE: Error message = " + error.getMessage());
                                    if(error.getResponse() != null && error.getResponse().getStatus() == 901) {
                                        log.error("Subscribe error: 901");
                                        VectorApplication.getEventBus().post(new StreamAuthExpiredEvent(stream));
                                    }

                                    if (!error.getUrl().equals("Unexpected") && !SharedPreferencesHelper.getIsOfflineMode(context))
                                    try {
                                        if (!TextUtils.isEmpty(error.getMessage())) {
                                            Helpers.displayNotificationAlertDialog(error.getMessage(), 3000, context);
                                        } else {
                                            Helpers.displayNotificationAlertDialog(context.getResources().getString(R.string.wrong_stream_option), 3000, context);
                                        }
                                    } catch (Exception e) {
                                            log.error("Subscribe error: There was a problem with the stream option. Please try again.");
                                    }
                                } else {
                                    try {
                                        Helpers.displayNotificationAlertDialog(context.getResources().getString(R.string.wrong_stream_option),3000, context);
                                    } catch (Exception e) {
                                        log.error("Subscribe error: There was a problem with the stream option. Please try again.");
                                    }
                                }
                            }
                        }
                );

            }
        }
    }

    /**
     * Method called on post execute of a stream subscription handler.
     * Responsible for setting up default update value of the stream and sending it via BT to the watch.
     * For the phone battery stream it resets the battery update timer to be able to get the battery update on the watch.
     *
     * @param stream
     * @param channelSettings
     * @param appId
     * @param watchfaceId
     * @param elementId
     * @param modelData - the streamValueModel to be set at stream activation time.
     * @param context
     */
    public static void onPostExecuteSubscribeStream(Stream stream, StreamChannelSettings channelSettings, int appId, int watchfaceId, int elementId, StreamValueModel modelData, Context context) {
        ChangeComplicationModel model = new ChangeComplicationModel();
        model.setAppId(appId);
        model.setWatchfaceId((byte) watchfaceId);
        model.setElementId((byte) elementId);
        model.setElementType(Constants.ElementType.PROT_ELEMENT_TYPE_CLOUD_TEXT);
        model.setLength((byte) 0);

        if (Helpers.isLiveStream(stream)) {
            model.setValue(context.getString(R.string.no_data));
            model.setElementType(Constants.ElementType.PROT_ELEMENT_TYPE_LIVE_STREAM);

            Helpers.displayNotificationAlertDialog(context.getString(R.string.live_stream_warning), 3000, context);
        }

        StreamsDatabaseHandler.activateStream(stream, channelSettings, appId, watchfaceId, elementId, context);
        sendStreamUpdate(model, context);

        // if server has set up a default value for this stream on such complication, we need to send it to watch.
        if (modelData != null && modelData.getPayload() != null) {
            Gson gson = new Gson();
            String streamUpdates = gson.toJson(modelData);
            PushNotificationHandler.pushNotification(streamUpdates, context);
        }

        if(channelSettings.getUniqueLabel().equals("21F1FC164BE69DA33A39BDE17402A120")) {
            SharedPreferencesHelper.setLongPreference("update_phone_battery", -1L, context);
            Intent intent = new Intent(context, BatteryAlarm.class);
            intent.putExtra("manuallyFired", true);
            context.sendBroadcast(intent);

            log.debug("[BATTERY ALARM]: Registering intent for stream " + stream.getName() + " channel label" + stream.getLabelText());
        }
    }

    /**
     *  Restore local streams from database on a re-install or clear storage
     * */
    public static void triggerRestoreStreams(Context context) {
        List<Stream> streamList =  StreamsDatabaseHandler.getStreamsWithGivenState(Stream.State.INSTALLED, context);
        for(int i =0; i < streamList.size(); i++) {
            Stream stream = streamList.get(i);
            String uuid = CloudAppsDatabaseHandler.getAppUuid(stream.getStreamPlacement().getAppId(), context);
            placeStreamOnFace(stream, stream.getChannelSettings(), uuid, stream.getStreamPlacement().getAppId(), stream.getStreamPlacement().getWatchFaceId(), stream.getStreamPlacement().getElementId(), true, context);
            log.debug("RESTORE STREAMS - "+stream.getId()+" "+stream.getName()+" "+stream.getStreamPlacement().getAppId());
        }
    }


    /**
     * Display default value from the app set up
     * @param stream - Stream object
     * @param streamChannelSettings - Details of the channel.
     * @param defaultDisplayType - The type of the element the stream is placed on.
     * @param appId - The cloud app ID.
     * @param watchfaceId - The watchface ID.
     * @param elementId - The element (complication) ID.
     * @param context - Context.
     * */
    private static void placeDefaultStreamOnFace(Stream stream, StreamChannelSettings streamChannelSettings, String defaultDisplayType, int appId, int watchfaceId, int elementId, Context context) {

        if (stream == null||stream.getName()==null||stream.getStreamType()==null) {
            log.error("Trying to place a null stream or a stream with a null name or type on a face.");
        }else{
            log.debug("Default Stream add to face - stream name = " + stream.getName() +" stream type = "+ stream.getStreamType() + " stream uuid = "+stream.getUuid()+" channel setting (label) = "+(streamChannelSettings != null ? streamChannelSettings.getUniqueLabel() : null));

            if (stream.getStreamType().equals(Stream.StreamTypes.WATCH_SOURCE.getVal())) {
                ChangeComplicationModel model = getWatchSourceSetUpDataForLocalStreams(stream,streamChannelSettings, appId, watchfaceId, elementId);
                if (model != null) {
                    log.debug("Debug - place default stream (simple) " + stream.getName() + " on  app = " + appId + " face = " + watchfaceId + " element = " + elementId);
                    StreamsDatabaseHandler.activateStream(stream, streamChannelSettings, appId, watchfaceId, elementId, context);
                    sendStreamUpdate(model, context);
                }
            } else if (stream.getStreamType().equals(Stream.StreamTypes.STANDALONE.getVal())||stream.getStreamType().equals(Stream.StreamTypes.MOBILE_SOURCE.getVal())) {

                StreamsDatabaseHandler.activateStream(stream,streamChannelSettings, appId, watchfaceId, elementId,context);
                ChangeComplicationModel model = getStandaloneSetUpData( appId, watchfaceId, elementId);
                sendStreamUpdate(model, context);
            }
            else if(stream.getStreamType().equals(Stream.StreamTypes.APP_PRIVATE.getVal())||stream.getStreamType().equals(Stream.StreamTypes.APP_PUBLIC.getVal())){
                StreamsDatabaseHandler.activateStream(stream,streamChannelSettings, appId, watchfaceId, elementId,context);
                ChangeComplicationModel model=getAppPrivateSetUpData(defaultDisplayType, appId, watchfaceId, elementId);
                sendStreamUpdate(model, context);
            }
        }
    }


    /**
     * Builds local action for set up default on watch.
     * @param stream
     * @param streamChannelSettings
     * @param appId
     * @param watchfaceId
     * @param elementId
     * @return ChangeComplicationModel
     */
    private static ChangeComplicationModel getWatchSourceSetUpDataForLocalStreams(Stream stream, StreamChannelSettings streamChannelSettings, int appId, int watchfaceId, int elementId) {
        Setting settings;
        ChangeComplicationModel model = null;

        if (stream == null) {
            log.error("Trying to set up a stream on the watch but the stream is null.");
        } else {
            if (streamChannelSettings != null) {
                if(streamChannelSettings.getUserSettings() == null || streamChannelSettings.getUserSettings().values() == null || !streamChannelSettings.getUserSettings().values().iterator().hasNext()) {
                    log.error("Trying to set up a stream with channel settings non null, yet userSettings field not correct.");
                    return model;
                }

                Iterator<Setting> i = streamChannelSettings.getUserSettings().values().iterator();
                settings = i.next();
            } else {
                if(stream.getStreamPossibleSettings() == null || stream.getStreamPossibleSettings().getDefaults() == null || stream.getStreamPossibleSettings().getDefaults().values() == null ||
                        !stream.getStreamPossibleSettings().getDefaults().values().iterator().hasNext()) {
                    log.error("Trying to set up a stream with channel settings non null, yet userSettings field not correct.");
                    return model;
                }
                
                Iterator<Setting> i = stream.getStreamPossibleSettings().getDefaults().values().iterator();
                settings = i.next();
            }

            if (settings.type != null) {
                String defaultValue = settings.value + '\u0000';
                String type = settings.type;
                model = new ChangeComplicationModel();
                model.setAppId(appId);
                model.setWatchfaceId((byte) watchfaceId);
                model.setElementId((byte) elementId);

                if (type.equals(Stream.SettingsDefaultTypes.SYSTEM_VARS.getVal())) {
                    model.setElementType(Constants.ElementType.PROT_ELEMENT_TYPE_SYSTEM_VARS);
                    log.debug("Stream - type " + (int) (byte) Constants.ElementType.PROT_ELEMENT_TYPE_SYSTEM_VARS.getVal());
                } else if (type.equals(Stream.SettingsDefaultTypes.DIGITAL_TIME.getVal())) {
                    model.setElementType(Constants.ElementType.PROT_ELEMENT_TYPE_DIGITAL_TIME);
                    log.debug("Stream - type " + (int) (byte) Constants.ElementType.PROT_ELEMENT_TYPE_DIGITAL_TIME.getVal());
                } else if (type.equals(Stream.SettingsDefaultTypes.TIMEZONE.getVal())) {
                    model.setElementType(Constants.ElementType.PROT_ELEMENT_TYPE_TIMEZONE);
                    log.debug("Stream - type " + (int) (byte) Constants.ElementType.PROT_ELEMENT_TYPE_TIMEZONE.getVal());
                } else if (type.equals(Stream.SettingsDefaultTypes.LIVE_STREAM.getVal())) {
                    model.setElementType(Constants.ElementType.PROT_ELEMENT_TYPE_LIVE_STREAM);
                    log.debug("Stream - type " + (int) (byte) Constants.ElementType.PROT_ELEMENT_TYPE_LIVE_STREAM.getVal());
                } else {
                    model.setElementType(Constants.ElementType.PROT_ELEMENT_TYPE_NONE);
                    log.debug("Error! No stream type " + type);
                }

                model.setLength((byte) defaultValue.getBytes().length);
                log.debug("Stream - default val = " + defaultValue);
                model.setValue(defaultValue);
            }
        }

        return model;
    }

    /**
     * Builds local action for set up data on watch for app private streams.
     * @param defaultDisplayType
     * @param appId
     * @param watchfaceId
     * @param elementId
     * @return ChangeComplicationModel
     */
    private static ChangeComplicationModel getAppPrivateSetUpData(String defaultDisplayType, int appId, int watchfaceId, int elementId){
        String defaultValue ="\u0000";
        ChangeComplicationModel model=new ChangeComplicationModel();
        model.setAppId(appId);
        model.setWatchfaceId((byte)watchfaceId);
        model.setElementId((byte) elementId);
        if(defaultDisplayType.equalsIgnoreCase(Element.Type.LONG_TEXT_ELEMENT.getLabel())){
            model.setElementType(Constants.ElementType.PROT_ELEMENT_TYPE_CLOUD_LONG_TEXT);
        }else if(defaultDisplayType.equalsIgnoreCase(Element.Type.TEXT_ELEMENT.getLabel())){
            model.setElementType(Constants.ElementType.PROT_ELEMENT_TYPE_CLOUD_TEXT);
        }
        model.setLength((byte) defaultValue.getBytes().length);
        model.setValue(defaultValue);
        return model;
    }

    /**
     * Builds local action for set up data on watch for standalone setUp.
     * @param appId
     * @param watchfaceId
     * @param elementId
     * @return ChangeComplicationModel
     */
    private static ChangeComplicationModel getStandaloneSetUpData (int appId, int watchfaceId, int elementId){

        String defaultValue ="\u0000";
        ChangeComplicationModel model=new ChangeComplicationModel();
        model.setAppId(appId);
        model.setWatchfaceId((byte)watchfaceId);
        model.setElementId((byte) elementId);
        model.setElementType(Constants.ElementType.PROT_ELEMENT_TYPE_CLOUD_TEXT);
        model.setLength((byte)defaultValue.getBytes().length);
        model.setValue(defaultValue);
        return model;

    }

    public static ChangeComplicationModel getWatchDisableStreamData(int appId, int watchfaceId, int elementId) {
        ChangeComplicationModel model = new ChangeComplicationModel();
        model.setAppId(appId);
        model.setWatchfaceId((byte)watchfaceId);
        model.setElementId((byte) elementId);
        model.setElementType(Constants.ElementType.PROT_ELEMENT_TYPE_NONE);
        model.setLength((byte)0);

        return model;
    }

    /**
     * Remove stream from the face.
     * Unsubscribe call is required to be sent to the server.
     *
     * @param stream The stream we want to remove from the complication.
     * @param appId ID of the cloud app.
     * @param watchfaceId ID of the watchface.
     * @param elementId ID of the complication.
     * @param context Context.
     * @return True if everything went well, false otherwise.
     */
    public static boolean removeStreamFromFace(Stream stream, int appId, int watchfaceId, int elementId, Context context) {
        boolean result = true;

        if (stream == null) {
            log.error("Trying to remove from face a null stream");
            result = false;
        } else {
            requestUnsubscribeFromChannel(stream, appId, watchfaceId, elementId, context);
        }

        return result;
    }

    /**
     * Clear local streams and send request to the cloud to clear linked streams (if any) when deleting an app from phone.
     *
     * @param appId The ID of the app that was uninstalled
     * @param context
     */
    public static void clearStreamsFromUninstalledApp(int appId, Context context) {
        List<Element> placeholders = CloudAppsManager.getElementsAssociatedToApp(appId, context);
        for (Element placeholder : placeholders) {

            Stream activeStream = getStreamActiveOnPlaceholder(appId, 0, placeholder.getId(), context);

            if (activeStream!=null) {

                String streamChannelLabel = StreamsDatabaseHandler.getActiveStreamChannelLabel(activeStream, appId, 0, placeholder.getId(), context);

                log.debug("Clearing streams for uninstall - stream name = " + activeStream.getName() + " app = "+appId+ " element = "+placeholder.getId());
                int watchFaceId = 0;
                int elementId = placeholder.getId();
                StreamChannelSettings streamChannelSettings = new StreamChannelSettings();
                streamChannelSettings.setUniqueLabel(streamChannelLabel);

                requestUnsubscribeFromChannel(activeStream, appId, watchFaceId, elementId, context);
            }
        }
    }

    /**
     * Mark the stream placement for unsubscribe in the local database and notify the cloud.
     *
     * @param stream The stream we want to remove from the complication.
     * @param appId ID of the cloud app.
     * @param watchfaceId ID of the watchface.
     * @param elementId ID of the complication.
     * @param context Context.
     */
    private static void requestUnsubscribeFromChannel(Stream stream, int appId, int watchfaceId, int elementId, Context context) {
        StreamsDatabaseHandler.markStreamForUnsubscribe(stream.getUuid(), appId, watchfaceId, elementId, context);

        VectorApplication.getLiveStreamManager().refreshLiveStreamManager(appId, watchfaceId);

        notifyCloud(context);
    }

    /**
     * Starts the Sync Updates Service so pending changes are sent to the server.
     *
     * @param context
     */
    private static void notifyCloud(Context context) {
        Intent syncUpdatesIntent = new Intent(context, SyncUpdatesService.class);
        context.startService(syncUpdatesIntent);
    }

    /**
     * Get saved streams from the local stream database.
     *
     * @param context
     * @return List of streams.
     */
    public static List<Stream> getSavedStreams(Context context) {
        List<Stream> savedStreams = StreamsDatabaseHandler.getUniqueAvailableStreams(context);
        return savedStreams;
    }

    /**
     * Check if stream has already been stored in the database.
     *
     * @param streamUUID
     * @param context
     * @return True if the stream has been stored in the database, false otherwise.
     */
    public static boolean isStreamSaved(String streamUUID, Context context) {
        List<Stream> savedStreams = StreamsDatabaseHandler.getUniqueAvailableStreams(context);

        for (Stream stream : savedStreams) {
            if (Helpers.stringsAreTheSame(streamUUID, stream.getUuid())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Check if stream with a certain UUID has already been saved.
     * @param streamUUID - the UUID of the streams we need to check for.
     * @param context - Context.
     * @param availableStreamsList - the list of Streams to check against.
     * @return true if the stream is already saved on the database, false otherwise.
     */
    public static boolean isStreamSaved(String streamUUID, Context context, List<Stream> availableStreamsList) {
        for (Stream stream : availableStreamsList) {
            if (stream.getUuid().equals(streamUUID)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Try to get the stream currently placed on a complication.
     *
     * @param appId ID of the cloud app that generated the stream.
     * @param watchfaceId ID of the watchface to which the complication belongs to.
     * @param elementIndex ID of the complication.
     * @param context Context
     * @return If complication has a stream attached to it, returns the stream. Otherwise, it returns null.
     */
    public static Stream getStreamActiveOnPlaceholder(int appId, int watchfaceId, int elementIndex, Context context) {
        return StreamsDatabaseHandler.getActiveStream(appId, watchfaceId, elementIndex, context);
    }

    /**
     * Gets the list of active streams that correspond to an UUID
     * @param streamUUID - the uuid of the stream
     * @param context - Context.
     * @return - list of active streams.
     */
    public static List<Stream> getActiveStreamsByUuid(String streamUUID, Context context) {
        return StreamsDatabaseHandler.getActiveStreams(streamUUID, context);
    }

    /**
     * Gets the live streams set up for an app and a watchface.
     *
     * @param context
     * @param appId
     * @param watchfaceId
     * @return List of streams set up on the specified app and watchface.
     */
    public static List<Stream> getActiveLiveStreamsForAppAndWatchface(Context context, int appId, int watchfaceId) {
        return StreamsDatabaseHandler.getActiveLiveStreamsForAppAndWatchface(context, appId, watchfaceId);
    }

    /**
     * Sends the stream update to the watch.
     *
     * @param model The stream update we want to send to the watch.
     * @param context Context.
     */
    public static void sendStreamUpdate(ChangeComplicationModel model, Context context) {
        // Check if there are any problems with the update.
        if (model == null || (model.getLength() > 1 && model.getValue() == null)) {
            log.error("STREAMS - CHANGE COMPL - Should have value string.");
        } else if (model.getElementType() == null) {
            log.error("Element type should never be NULL!");
        } else {
            log.debug("STREAMS - CHANGE COMPL - appID = " + model.getAppId() + " wID = " + (int) model.getWatchfaceId() + " eID = " + (int) model.getElementId() + " eType = " + model.getElementType().name() + " length = " + (int) model.getLength() + " value = " + model.getValue());
            BluetoothManager.sendSyncComplication(context, model);
        }
    }

    /**
     * Just checks if there is another element on an installed watchface that uses the same stream channel.
     * @return True is the stream is used by some other watchface, false otherwise.
     */
    private static boolean isStreamChannelInUse(String channelLabel, Context context) {
        int count = StreamsDatabaseHandler.getStreamChannelActiveCount(channelLabel, context);

        if (count > 0) {
            return  true;
        }

        return false;
    }

    /**
     * Method to set up default values on the watch face from downloaded app stream data.
     *
     * @param fullApp
     * @param context
     */
    public static void setUpDefaultsOnWatchface(DownloadedAppDetails fullApp, Context context) {
        if (fullApp != null) {
            log.debug("Set up defaults on watch - app name = " + fullApp.name + " app id = " + fullApp.id);
            int appId = fullApp.id;
            StreamValueModel defaultValuesForStream = fullApp.streamData;

            if (fullApp.streams != null) {
                List<Stream> availableStreamsList = fullApp.streams;

                if (fullApp.content != null && fullApp.content.watchfaces != null) {
                    List<Watchface> watchfaces = fullApp.content.watchfaces;
                    for (Watchface watchface : watchfaces) {
                        int watchfaceId = watchface.getId();
                        List<Element> fields = watchface.getElements();
                        if (fields != null) {
                            for (Element field : fields) {
                                int fieldId = field.getId();
                                String fieldType = field.getType();
                                String streamUUID = field.getDefaultStreamUUID();
                                if (streamUUID != null) {
                                    StreamChannelSettings channelSettings = field.getDefaultStreamChannelSettings();
                                    if(channelSettings != null) {
                                        Stream stream = getStreamWithUuidFromList(streamUUID, availableStreamsList);
                                        placeDefaultStreamOnFace(stream, channelSettings, fieldType, appId, watchfaceId, fieldId, context);
                                        //save it to our db
                                        saveStreamToDatabase(stream, context);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // if server has set up a default value, we need to send it to watch.
            if (defaultValuesForStream != null) {
                Gson gson = new Gson();
                String streamUpdates = gson.toJson(defaultValuesForStream);
                log.debug("SET UP STREAM - place default value " + streamUpdates);
                PushNotificationHandler.pushNotification(streamUpdates, context);
            }
        }
    }

    /**
     * Get Stream object with a specific uuid from a list of streams.
     *
     * @param streamUUID
     * @param availableStreamsList
     * @return stream if there is one in the list with the matching UUID. Otherwise, null.
     */
    private static Stream getStreamWithUuidFromList(String streamUUID, List<Stream> availableStreamsList){
        if (availableStreamsList != null) {
            for (Stream stream : availableStreamsList) {
                if (stream.getUuid() != null && stream.getUuid().equals(streamUUID)) {
                    return stream;
                }
            }
        }

        return null;
    }

    /**
     * Simply store update message between restarts.
     *
     * @param streamChannelLabel
     * @param value
     * @param secondsToLive
     * @param context
     * @return
     */
    public static int setUpdateData(String streamChannelLabel, String value, int secondsToLive, Context context) {
        return StreamsDatabaseHandler.setUpdateData(streamChannelLabel, value, secondsToLive,context);
    }

    /**
     * Get all PushUpdateRoute-s (active stream placements), that match the app and watchface ids.
     * @param context
     * @param appId - the id of the app to match values against.
     * @param watchfaceId
     */
    public static List<PushUpdateRoute> getUpdatesForLiveStream(Context context, Integer appId, Integer watchfaceId) {

        List<PushUpdateRoute> list = StreamsDatabaseHandler.getUpdatedValues(context);
        List<PushUpdateRoute> removeStreams = new ArrayList<>();


        for (PushUpdateRoute route : list) {
            if (!(route.getAppId().equals(appId) && route.getWatchfaceId().equals(watchfaceId))) {
                removeStreams.add(route);
            }
        }

        list.removeAll(removeStreams);
        return list;
    }

    /**
     * Get all stream updates.
     *
     * @param context
     * @return - the list of PushUpdateRoute configurations with stream updates active.
     */
    public static List<PushUpdateRoute> getUpdates(Context context) {
        List<PushUpdateRoute> list = StreamsDatabaseHandler.getUpdatedValues(context);

        return list;
    }

    /**
     * Get back the latest updated values
     * @param context
     * */
    public static List<PushUpdateRoute> getLastUpdates(Context context){
        List<PushUpdateRoute> list = StreamsDatabaseHandler.getLastUpdatedValues(context);
        return list;
    }

    /**
     * Clears the dirty flag of the given placement.
     */
    public static void markAsUnmodified(int appId, int watchfaceId, int fieldId, Context context) {
        StreamsDatabaseHandler.cleanDirtyFieldForPlacement(appId, watchfaceId, fieldId, context);
    }

    /** Set up default streams on default app */
    public static void setDefaultStreamsOnDefaultApp(DownloadedAppDetails fullAppDetails, Context context){
        Gson gson;
        String defaultStreamSettingsString;

        if(fullAppDetails != null && fullAppDetails.content != null && fullAppDetails.content.watchfaces!= null){
            List<Watchface> watchfaces = fullAppDetails.content.watchfaces;
            for (Watchface watchface:watchfaces) {
                if(watchface!= null && watchface.getElements()!=null) {
                    List<Element> elements = watchface.getElements();

                    for (Element element : elements) {
                        if (element != null && element.getDefaultStreamUUID() != null) {
                            Stream stream = StreamsDatabaseHandler.getStreamFromDb(element.getDefaultStreamUUID(), context);
                            if(stream!=null) {
                                if(element.getType()!=null && fullAppDetails.id != null && watchface.getId() !=null && element.getId()!=null) {
                                    log.debug("DEFAULT STREAM "+stream.getName()+" set on app "+fullAppDetails.name);

                                    gson = new Gson();
                                    defaultStreamSettingsString = gson.toJson(element.getDefaultStreamChannelSettings());
                                    log.debug("DEFAULT STREAM - "+defaultStreamSettingsString);


                                    log.debug("Debug - place default stream (def app)" + stream.getName() + " on  app = " + fullAppDetails.id + " face = " + watchface.getId() + " element = " + element.getId());
                                    log.debug("Setup - default stream on def app ");
                                    placeDefaultStreamOnFace(stream, element.getDefaultStreamChannelSettings(), element.getType(), fullAppDetails.id, watchface.getId(), element.getId(), context);
                                }
                            }
                        }
                    }
                }
            }

            // if server has set up a default value, we need to send it to watch.
            StreamValueModel defaultValuesForStream = fullAppDetails.streamData;
            if (defaultValuesForStream != null) {
                gson = new Gson();
                String streamUpdates = gson.toJson(defaultValuesForStream);
                log.debug("SET UP STREAM - place default value " + streamUpdates);
                PushNotificationHandler.pushNotification(streamUpdates, context);
            }
        }
    }
}
