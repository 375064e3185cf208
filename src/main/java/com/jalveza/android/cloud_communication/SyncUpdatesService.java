/*
 * Runs background sync between the phone and the cloud. Each start command first checks login,
 * connectivity and offline mode. It then replays pending local changes: the installation id, watch
 * registration, update confirmation, stream deletes, unsubscribes and subscribes, default apps
 * setup, user settings and cloud app states. Most steps are driven by boolean flags in shared
 * preferences. Retrofit callbacks and AsyncTasks clear a flag when their request succeeds, so a
 * flag left set is read again on a later start. Results reach the UI through the application event
 * bus and static fields on VectorApplication such as sAppList, sSetupWatchActive and hasError.
 */
package com.jalveza.android.cloud_communication;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalveza.android.R;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.database.CloudAppsDatabaseHandler;
import com.jalveza.android.database.StreamsDatabaseHandler;
import com.jalveza.android.events.InstallAppEvent;
import com.jalveza.android.events.RefreshWatchmakerUi;
import com.jalveza.android.events.StreamDeletedEvent;
import com.jalveza.android.events.UserSettingsUpdateEvent;
import com.jalveza.android.managers.CloudAppsManager;
import com.jalveza.android.managers.StreamsManager;
import com.jalveza.android.models.AppIdentification;
import com.jalveza.android.models.AppInfoModel;
import com.jalveza.android.models.ChannelSettingsChange;
import com.jalveza.android.models.CloudStatus;
import com.jalveza.android.models.ContextualItem;
import com.jalveza.android.models.CpuRegisterUnregisterModel;
import com.jalveza.android.models.DefaultStreamsModel;
import com.jalveza.android.models.DownloadedAppDetails;
import com.jalveza.android.models.LocalSettingsModel;
import com.jalveza.android.models.NewsletterItem;
import com.jalveza.android.models.NewsletterResponse;
import com.jalveza.android.models.RemoteSettingsModel;
import com.jalveza.android.models.ResponseContextual;
import com.jalveza.android.models.RetrievedFullAppsContainer;
import com.jalveza.android.models.ServerResponseModel;
import com.jalveza.android.models.Stream;
import com.jalveza.android.models.StreamChannelSettings;
import com.jalveza.android.models.StreamDownloadResponse;
import com.jalveza.android.models.StreamPlacementModel;
import com.jalveza.android.models.StreamUnsubscribeModel;
import com.jalveza.android.models.SyncResponse;
import com.jalveza.android.utils.AppSignatureRetriever;
import com.jalveza.android.utils.CloudStatusCodes;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.NetworkUtils;
import com.jalveza.android.utils.SharedPreferencesHelper;
import com.jalveza.com.android.vos.update.UpdateService;
import com.jalveza.com.android.vos.update.WatchCloudUpdateEndpoints;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

/**
 * onBind returns null, so the service is only ever started. The START_STICKY result lets the
 * system recreate it after it is killed, and that rerun goes through the same flag checks.
 */
public class SyncUpdatesService extends Service {

    private static final Logger log = LoggerFactory.getLogger(SyncUpdatesService.class);

    /**
     * Builds a new Retrofit proxy on each call, with a VectorRequestInterceptor constructed around
     * the given token. Each background task therefore fetches a token first and then creates its
     * own interface. The endpoint comes from UrlConfig.getApiV1Uri.
     */
    private static CloudCommunicationInterface retrieveAppStoreInterface(final String authToken) {
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setRequestInterceptor(new VectorRequestInterceptor(authToken));

        // Plain Gson with no custom adapters or naming policy, so JSON fields map onto model
        // fields by their exact Java names.
        Gson gson = new GsonBuilder().create();

        RestAdapter restAdapter = builder
                .setEndpoint(UrlConfig.getApiV1Uri())
                .setConverter(new GsonConverter(gson))
                .build();

        CloudCommunicationInterface cloudService = restAdapter.create(CloudCommunicationInterface.class);

        return cloudService;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Paired with the unregister in onDestroy, so the service is on the bus only while it
        // exists.
        VectorApplication.getEventBus().register(this);
    }

    @Override
    public void onDestroy() {
        VectorApplication.getEventBus().unregister(this);
        super.onDestroy();
    }

    /**
     * The intent is never read. A sticky restart, which delivers a null intent, therefore runs
     * exactly the same steps as an explicit start.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // When a login is needed, nothing is synced. The service only probes the cloud status and
        // stops. A successful probe clears the stored cloud status, and a failed one stores a
        // CloudStatus stamped with the current time in milliseconds.
        if (Helpers.needsLogin(this)) {
            CloudManagerHandler.checkCloudStatus(new Callback<ServerResponseModel>() {
                @Override
                public void success(ServerResponseModel serverResponseModel, Response response) {
                    VectorApplication.getPrefInstance().putObject("prefs_cloud_status", null);
                }

                @Override
                public void failure(RetrofitError error) {
                    CloudStatus cloudStatus = new CloudStatus(System.currentTimeMillis());
                    VectorApplication.getPrefInstance().putObject("prefs_cloud_status", cloudStatus);
                }
            });

            // stopSelf runs right away, before the status callback fires. The callbacks only write
            // through VectorApplication's static preference instance, so they do not need this
            // service alive. START_NOT_STICKY keeps the system from restarting the service on its
            // own in this case.
            stopSelf();
            return START_NOT_STICKY;
        }

        int statusCode = NetworkUtils.getConnectivityStatusString(getApplicationContext());

        // 0 means no connectivity
        if (statusCode == 0 ||
                SharedPreferencesHelper.getIsOfflineMode(this)) {
            // With no network or in offline mode, the method returns without stopping and without
            // touching any flag. Every pending change therefore stays queued for the next start.
            return START_STICKY;
        }

        // Each of the next four steps checks its own preference flags or database rows. The steps
        // that use Retrofit callbacks only issue their requests here, so their network work
        // overlaps instead of running in sequence.
        syncParseInstallationId(this);

        registerWatchIfNeeded(this);

        confirmSystemUpdateIfNeeded(this);

        syncStreamStateChangesIfNeeded(this);

        log.debug("SETUP: need to check compatibility.");

        // Default apps and settings are synced only while check_compatibility is false, which is
        // its default. Default sync is also skipped while sSetupWatchActive is set, and
        // handleSyncDefaults sets that field itself, so a running setup is not started a second
        // time. Settings sync is not held back by that field.
        if ( !SharedPreferencesHelper.getBooleanPreference("check_compatibility", false, this) ) {
            log.debug("SETUP: no need to check compatibility.");
            log.debug("SETUP: sSetupWatchActive = " + VectorApplication.sSetupWatchActive);
            log.debug("SYNC_APPS: sync from cloud - check compat not needed.");
            if ( !VectorApplication.sSetupWatchActive ) {
                handleSyncDefaults(this);
            }
            syncSettingsIfNeeded(this);
        }

        // Cloud app state changes are reported on every connected start, whatever the
        // compatibility flag says.
        notifyCloudAppChangesToCloud(this);

        return START_STICKY;
    }

    /**
     * Sends account info only while flag_send_parse_installation_id is set. Only the success
     * callback clears the flag. A failure just logs, so the same request goes out again on the
     * next connected start.
     */
    private void syncParseInstallationId(final Context context) {
        boolean syncInstallationId = SharedPreferencesHelper.getBooleanPreference("flag_send_parse_installation_id", false, context);

        if (syncInstallationId) {
            CloudManagerHandler.updateAccountInfo(this, new Callback<SyncResponse>() {
                @Override
                public void success(SyncResponse syncResponse, Response response) {
                    SharedPreferencesHelper.setBooleanPreference("flag_send_parse_installation_id",
                            false, context);
                }

                @Override
                public void failure(RetrofitError error) {
                    log.error("Failed to update user account: " + error.getMessage());
                }
            });
        }
    }

    /**
     * Returning null refuses binding, so clients can only start this service with an intent.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Replays three kinds of stream change kept as states in the streams database: marked for
     * delete, unsubscribe and subscribe. The marked rows are read fresh on every start. The delete
     * and unsubscribe failure callbacks change nothing locally, so those streams keep their marked
     * state and are picked up again next time. A null or empty list for any state skips that part.
     */
    private void syncStreamStateChangesIfNeeded(final Context context) {
        log.debug("SYNC STREAM STATE");

        final List<Stream> streamsMarkedForDelete = StreamsDatabaseHandler.getStreamsWithGivenState(Stream.State.MARKED_FOR_DELETE, context);

        if (streamsMarkedForDelete != null && streamsMarkedForDelete.size() > 0) {
            // One uninstall request per marked stream, all issued without waiting on each other.
            // Each callback captures its own stream, so a success removes exactly that stream's
            // row and posts a StreamDeletedEvent for it.
            for (final Stream stream: streamsMarkedForDelete) {
                CloudManagerHandler.uninstallStream(context, stream, new Callback<StreamDownloadResponse>() {
                    @Override
                    public void success(StreamDownloadResponse streamDownloadResponse, Response response) {
                        log.debug("Uninstall stream: " + stream.getName());
                        StreamsDatabaseHandler.hardDeleteStream(stream.getUuid(), context);
                        VectorApplication.getEventBus().post(new StreamDeletedEvent(stream));
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        log.error("Fail uninstall stream: " + stream.getName());
                    }
                });
            }
        }

        // Unsubscribes run in two passes. First each marked stream is wrapped in a
        // StreamUnsubscribeModel holding its uuid, placement and channel settings. Then one
        // request is sent per model.
        final List<Stream> streamsMarkedForUnsubscribe = StreamsDatabaseHandler.getStreamsWithGivenState(Stream.State.MARKED_FOR_UNSUBSCRIBE, context);
        List<StreamUnsubscribeModel> detailsForUnsubscribe = new ArrayList<>();

        if (streamsMarkedForUnsubscribe != null && streamsMarkedForUnsubscribe.size() > 0) {
            for (Stream stream: streamsMarkedForUnsubscribe) {
                log.debug("UNSUBSCRIBE REQUESTED for " + stream.getName());

                detailsForUnsubscribe.add(setStreamUnsubscribeModel(stream));
            }

            for (final StreamUnsubscribeModel streamUnsModel: detailsForUnsubscribe) {
                final String streamToUnsUuid = streamUnsModel.getStreamUuid();
                StreamPlacementModel model;

                // A stream without a placement gets an empty StreamPlacementModel. The settings
                // change and the success handler then always have a non-null placement to read
                // from.
                if (streamUnsModel.getSubscriptionModel() == null) {
                    model = new StreamPlacementModel();
                } else {
                    model = streamUnsModel.getSubscriptionModel();
                }

                // Copied into a final local so the anonymous callback below can capture it, as
                // Java requires.
                final StreamPlacementModel subscriptionModel = model;

                // The stream is looked up again by uuid rather than taken from the model. If the
                // row is gone, the call is still made with a null stream, and the success handler
                // treats that case as a failure.
                final Stream stream = StreamsDatabaseHandler.getStreamFromDb(streamToUnsUuid, context);

                // Only the old channel settings are filled in. They are the stream's settings with
                // their subscription list replaced by this one placement.
                ChannelSettingsChange channelSettingsChange = new ChannelSettingsChange();
                channelSettingsChange.setOldChannelSettings(getChannelSettingsChange(streamUnsModel, subscriptionModel));

                CloudManagerHandler.unsubscribeChannel(context, stream, channelSettingsChange, new Callback<StreamDownloadResponse>() {
                    @Override
                    public void success(StreamDownloadResponse streamDownloadResponse, Response response) {
                        if (stream != null) {
                            onStreamUnsubscribeChannelSuccess(context, stream, streamUnsModel, subscriptionModel);
                        } else {
                            // A missing local stream is routed into failure, which does nothing.
                            // No local state is changed in that case.
                            failure(RetrofitError.unexpectedError("Unexpected", new Throwable()));
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
            }
        }

        // Subscribes are not sent from this method directly. Each marked stream is handed to
        // StreamsManager.placeStreamOnFace with the ids stored in its placement.
        // getStreamPlacement is read without a null check, so every stream in this state must
        // carry a placement.
        List<Stream> markedForSubscribe = StreamsDatabaseHandler.getStreamsWithGivenState(Stream.State.MARKED_FOR_SUBSCRIBE, context);

        if (markedForSubscribe != null && markedForSubscribe.size() > 0) {
            for (int i = 0; i < markedForSubscribe.size(); i++) {
                Stream stream = markedForSubscribe.get(i);

                StreamsManager.placeStreamOnFace(stream, stream.getChannelSettings(),
                        stream.getStreamPlacement().getAppUuid(),
                        stream.getStreamPlacement().getAppId(),
                        stream.getStreamPlacement().getWatchFaceId(),
                        stream.getStreamPlacement().getElementId(),
                        false,
                        context);
            }
        }
    }

    /**
     * Bundles what the unsubscribe pass needs for one stream. The placement and the channel
     * settings may be null here, and the caller and getChannelSettingsChange replace a null with
     * an empty object.
     */
    private static StreamUnsubscribeModel setStreamUnsubscribeModel(Stream stream) {
        StreamUnsubscribeModel streamUnsubscribeModel = new StreamUnsubscribeModel();
        streamUnsubscribeModel.setStream(stream);
        streamUnsubscribeModel.setStreamUuid(stream.getUuid());
        streamUnsubscribeModel.setSubscriptionModel(stream.getStreamPlacement());
        streamUnsubscribeModel.setChannelSettings(stream.getChannelSettings());

        return streamUnsubscribeModel;
    }

    /**
     * Returns the model's channel settings, or a new object when there are none, with its
     * subscriptions set to a one-element list. Example: settings whose subscriptions are [A, B],
     * passed with placement C, come back with subscriptions [C]. The setter is called on the
     * object returned by getChannelSettings, not on a fresh copy made here.
     */
    private static StreamChannelSettings getChannelSettingsChange(StreamUnsubscribeModel streamUnsModel, StreamPlacementModel subscriptionModel) {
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
     * Runs after the cloud accepted an unsubscribe. The stream is deactivated for the app id,
     * watch face id and element id of this one placement. Streams of type APP_PRIVATE or
     * APP_PUBLIC are also deleted from the database, while every other type stays there, only
     * deactivated.
     */
    private static void onStreamUnsubscribeChannelSuccess(final Context context, final Stream stream, final StreamUnsubscribeModel streamUnsModel, final StreamPlacementModel subscriptionModel) {
        log.debug("Stream remove from face - stream name = " + stream.getName());
        StreamsDatabaseHandler.deactivateStream(stream, subscriptionModel.getAppId(), subscriptionModel.getWatchFaceId(),
                subscriptionModel.getElementId(), context);

        // The null check must come first because equals is called on the stored type string. That
        // string is compared with the getVal value of each of the two enum constants.
        if (stream.getStreamType() != null && (
                stream.getStreamType().equals(Stream.StreamTypes.APP_PRIVATE.getVal()) ||
                        stream.getStreamType().equals(Stream.StreamTypes.APP_PUBLIC.getVal())
        )) {
            StreamsManager.deleteStreamFromDatabase(stream.getUuid(), context);
        }

        // Unsubscribing this one specific stream uuid also resets update_phone_battery to -1.
        if (streamUnsModel.getStreamUuid().equals("560e9eb0e48057d1360d3700b9c77777")) {
            SharedPreferencesHelper.setLongPreference("update_phone_battery", -1L, context);
        }
    }

    /**
     * Tells the cloud that a system update finished on the watch, as two separate steps for KERNEL
     * and BOOTLOADER. Each step needs its boolean flag and a stored update id. Each request
     * carries the old and new watch CPU ids and the bonded device name. No preference is changed
     * in this method.
     */
    private void confirmSystemUpdateIfNeeded(Context context) {
        boolean needsConfirmKernel = SharedPreferencesHelper.getBooleanPreference("flag_confirm_update", false, context);
        boolean needsConfirmBootloader = SharedPreferencesHelper.getBooleanPreference("flag_confirm_update", false, context);

        if (needsConfirmKernel) {
            // -1 is the default returned when no id was ever stored, so no confirmation is sent
            // without a real update id.
            long updateId = SharedPreferencesHelper.getLongPreference("update_id", -1l, context);
            if (updateId != -1) {
                WatchCloudUpdateEndpoints.confirmUpdateDoneOnWatchWithCpuId(
                        this,
                        updateId,
                        UpdateService.UpdateType.KERNEL,
                        new CpuRegisterUnregisterModel(SharedPreferencesHelper.getWatchOldCpuId(context),
                                SharedPreferencesHelper.getWatchNewCpuId(context),
                                SharedPreferencesHelper.getBondedDeviceName(context)));
            }
        }
        if (needsConfirmBootloader) {
            // The bootloader step reads its id from its own key, update_id_bootloader. It is sent
            // only when that value is not -1.
            long updateId = SharedPreferencesHelper.getLongPreference("update_id_bootloader", -1l, context);
            if (updateId != -1) {

                WatchCloudUpdateEndpoints.confirmUpdateDoneOnWatchWithCpuId(
                        this,
                        updateId,
                        UpdateService.UpdateType.BOOTLOADER,
                        new CpuRegisterUnregisterModel(SharedPreferencesHelper.getWatchOldCpuId(context),
                                SharedPreferencesHelper.getWatchNewCpuId(context),
                                SharedPreferencesHelper.getBondedDeviceName(context)));
            }
        }
    }

    /**
     * Reports each cloud app whose local state changed, one call per app, passing the stored state
     * string unchanged. Entries missing an app id or an app uuid are skipped, because the call
     * needs both. An empty map sends nothing. The map returned by the database handler must not be
     * null, since it is iterated directly.
     */
    private void notifyCloudAppChangesToCloud(Context context) {
        log.debug("CLOUD CALL - service to notify app changes.");

        HashMap<AppIdentification, String> modifiedAppsMap = CloudAppsDatabaseHandler.getModifiedCloudAppsList(context);

        for (Map.Entry<AppIdentification, String> entry : modifiedAppsMap.entrySet())
        {
            final String state = entry.getValue();
            final AppIdentification appIdentification = entry.getKey();
            final Integer appId = appIdentification.getAppId();
            final String appUuid = appIdentification.getAppUuid();

            if (appId == null || appUuid == null) {
                continue;
            }

            log.debug("CLOUD CALL - trying to notify about: " + appId + " " + state);
            CloudCommunicationHandler.notifyCloudAppStateChange(appId, appUuid, state, context);
        }
    }

    /**
     * Registers the bonded watch with the cloud account while bonded_watch_dirty is set. It needs
     * at least one account of the app's account type and a stored bonded device name. If either is
     * missing, it logs and returns without touching the flag, so the attempt repeats on the next
     * start. Only the first account returned is used.
     */
    private void registerWatchIfNeeded(Context context) {
        final boolean needToRegister = SharedPreferencesHelper.getBooleanPreference("bonded_watch_dirty", false, context);

        if (needToRegister) {
            AccountManager accountManager = AccountManager.get(context);
            final Account[] accounts = accountManager.getAccountsByType("com.jalveza.android");
            if (accounts.length < 1) {
                log.error("No account found in account manager. Needed for completing registration.");
                return;
            }

            final String watchUniqueName = SharedPreferencesHelper.getBondedDeviceName(context);
            if (watchUniqueName == null) {
                log.error("No paired watch was found in order to complete registration.");
                return;
            }

            AccountHandler.registerWatch(watchUniqueName, accounts[0], context);
        }
    }


    /**
     * Chooses between two setup modes. When flag_sync_system_apps is set, which is its default, it
     * downloads the default streams and then the default apps. Otherwise, when
     * flag_sync_defaults_to_cloud is set, it pushes the local defaults up in a background task.
     * Both modes need a bonded device address and a logged-in account. Both report errors as an
     * InstallAppEvent with code 2 and set hasError.
     */
    private void handleSyncDefaults(final Context context) {

        // Example: with flag_sync_system_apps stored as false and flag_sync_defaults_to_cloud
        // false or unset, the method returns here. An unset flag_sync_system_apps reads as true
        // and passes this check.
        if (  !SharedPreferencesHelper.getBooleanPreference("flag_sync_system_apps", true, context)
                &&
                !SharedPreferencesHelper.getBooleanPreference("flag_sync_defaults_to_cloud", false, context)) {
            log.debug("SETUP: Sync with cloud - Default apps - Sync apps flag not set. Sync to cloud flag not set either.");
            return;
        }
        if (SharedPreferencesHelper.getBondedDeviceAddress(context) == null) {
            log.debug("Sync with cloud - Default apps - No paired device.");
            return;
        }
        if (!isAccountLoggedIn()) {
            log.debug("Sync with cloud - Default apps - No account found.");
            return;
        }

        log.debug("SETUP: SYNC WITH CLOUD - Retrieving defaults. Flag set to " + SharedPreferencesHelper.getBooleanPreference("flag_sync_system_apps", true, this));
        if ( SharedPreferencesHelper.getBooleanPreference("flag_sync_system_apps", true, this) ) {

            // reset the default apps tables
            Helpers.resetDefaultAppsTables(this);

            // Set before the request goes out, so a start command arriving meanwhile skips default
            // sync. Nothing in this class clears the field again.
            VectorApplication.sSetupWatchActive = true;

            // Default streams come first. Default apps are requested only from inside the streams
            // success callback, after each non-null stream has been saved, so within one run the
            // two requests never overlap.
            CloudManagerHandler.getDefaultsStreams(this,
                                new Callback<DefaultStreamsModel>() {
                                    @Override
                                    public void success(DefaultStreamsModel defaultStreamsModel, Response response) {
                                        // A response with no model or no data is reported as a
                                        // stream download error, not treated as an empty list.
                                        if (defaultStreamsModel != null && defaultStreamsModel.getData() != null) {
                                            List<Stream> defaultStreams = defaultStreamsModel.getData().getStreams();
                                            Gson gson;


                                            // Null entries are skipped. Each stream's channel
                                            // settings are logged as JSON before the stream is
                                            // saved.
                                            for (Stream stream : defaultStreams) {
                                                if (stream != null) {
                                                    gson = new Gson();
                                                    log.debug("DEFAULT STREAM - " + stream.getName() + " " + gson.toJson(stream.getChannelSettings()));
                                                    if (SyncUpdatesService.this != null) {
                                                        StreamsManager.saveStreamToDatabase(stream, SyncUpdatesService.this);
                                                    }
                                                }
                                            }

                                            CloudManagerHandler.getDefaultApps(SyncUpdatesService.this,
                                                    new Callback<RetrievedFullAppsContainer>() {
                                                        @Override
                                                        public void success(RetrievedFullAppsContainer retrievedFullAppsContainer, Response response) {
                                                            // The downloaded apps replace the shared app list. A
                                                            // non-empty list sets the total to its size and
                                                            // zeroes the other two counters, then posts
                                                            // InstallAppEvent code 0 and RefreshWatchmakerUi.
                                                            // Example: 5 apps give sTotalInstalledApps 5,
                                                            // sCorrectlyInstalledApps 0 and sInstalledCount 0.
                                                            // An empty list is reported with code 2 and sets
                                                            // hasError. The data and apps fields are read
                                                            // without null checks.
                                                            VectorApplication.sAppList = retrievedFullAppsContainer.data.apps;

                                                            if (VectorApplication.sAppList.size() !=0) {
                                                                VectorApplication.sTotalInstalledApps = VectorApplication.sAppList.size();
                                                                VectorApplication.sCorrectlyInstalledApps = 0;
                                                                VectorApplication.sInstalledCount = 0;
                                                                VectorApplication.getEventBus().post(new InstallAppEvent(0, null));
                                                                VectorApplication.getEventBus().post(new RefreshWatchmakerUi());
                                                            } else {
                                                                VectorApplication.hasError = true;
                                                                VectorApplication.getEventBus().post(new InstallAppEvent(2, getResources().getString(R.string.error_setup_apps_list_not_ok)));
                                                            }
                                                        }

                                                        @Override
                                                        public void failure(RetrofitError error) {
                                                            handleRetrieveAppDefaultsFailure(error);
                                                        }
                                                    });

                                        } else {
                                            VectorApplication.hasError = true;
                                            VectorApplication.getEventBus().post(new InstallAppEvent(2, getResources().getString(R.string.error_default_streams_download)));

                                        }
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        handleRetrieveStreamDefaultsFailure(error);
                                    }
                    });
        } else if (SharedPreferencesHelper.getBooleanPreference("flag_sync_defaults_to_cloud", false, this)) {
            log.debug("SETUP: SYNC WITH CLOUD - Storing defaults to cloud. Flag set to " + SharedPreferencesHelper.getBooleanPreference("flag_sync_defaults_to_cloud", true, this));
            VectorApplication.sSetupWatchActive = true;

            // The task runs on AsyncTask's worker and reports back on the main thread, with its
            // result or error posted as an InstallAppEvent.
            new SyncDefaultsToCloudAsyncTask(this).execute();
        }
    }

    /**
     * Turns a failed default apps request into exactly one InstallAppEvent with code 2, and sets
     * hasError first. For an UNEXPECTED error, the message is the request URL. For an HTTP error,
     * it is the string CloudStatusCodes maps the status to, unless that mapping is -1. Every other
     * case, including a null error or no response, uses error_generic_default_apps. Example: a
     * status that maps to -1 gives the generic text.
     */
    private void handleRetrieveAppDefaultsFailure(RetrofitError error) {

        VectorApplication.hasError = true;

        if (error == null) {
            VectorApplication.getEventBus().post(new InstallAppEvent(2, getResources().getString(R.string.error_generic_default_apps)));
        } else {
            if (error.getKind() == RetrofitError.Kind.UNEXPECTED) {
                String errorMessage = error.getUrl();
                VectorApplication.getEventBus().post(new InstallAppEvent(2, errorMessage));
            } else {
                Response response = error.getResponse();
                if (response != null) {
                    int status = response.getStatus();
                    int statusCodeMessageResId = CloudStatusCodes.getDefaultStringIdForStatus(status);

                    log.debug("DEFAULT APPS: error = " + status);

                    if (statusCodeMessageResId != -1) {
                        VectorApplication.getEventBus().post(new InstallAppEvent(2, getResources().getString(statusCodeMessageResId)));
                    } else {
                        VectorApplication.getEventBus().post(new InstallAppEvent(2, getResources().getString(R.string.error_generic_default_apps)));
                    }
                } else {
                    VectorApplication.getEventBus().post(new InstallAppEvent(2, getResources().getString(R.string.error_generic_default_apps)));
                }
            }
        }
    }

    /**
     * Uses the same message selection as the default apps handler, with
     * error_default_streams_download as the fallback text. It also sets hasError before posting.
     */
    private void handleRetrieveStreamDefaultsFailure(RetrofitError error) {

        VectorApplication.hasError = true;

        if (error == null) {
            VectorApplication.getEventBus().post(new InstallAppEvent(2, getResources().getString(R.string.error_default_streams_download)));
        } else {
            if (error.getKind() == RetrofitError.Kind.UNEXPECTED) {
                String errorMessage = error.getUrl();
                VectorApplication.getEventBus().post(new InstallAppEvent(2, errorMessage));
            } else {

                Response response = error.getResponse();

                if (response != null) {
                    int status = response.getStatus();
                    int statusCodeMessageResId = CloudStatusCodes.getDefaultStringIdForStatus(status);

                    log.debug("DEFAULT STREAM: error = " + status);

                    if (statusCodeMessageResId != -1) {
                        VectorApplication.getEventBus().post(new InstallAppEvent(2, getResources().getString(statusCodeMessageResId)));
                    } else {
                        VectorApplication.getEventBus().post(new InstallAppEvent(2, getResources().getString(R.string.error_default_streams_download)));
                    }
                } else {
                    VectorApplication.getEventBus().post(new InstallAppEvent(2, getResources().getString(R.string.error_default_streams_download)));
                }
            }
        }
    }

    /**
     * Picks one direction per start. With both flags set, only the upload runs, and its success
     * clears the download flag as well, so the local settings win and the pending download is
     * dropped. With only the download flag set, it downloads. With only the upload flag set, it
     * uploads. With neither set, nothing happens.
     */
    private void syncSettingsIfNeeded(Context context) {

        if (SharedPreferencesHelper.getBooleanPreference("flag_sync_settings_from_cloud", false, context) && SharedPreferencesHelper.getBooleanPreference("flag_sync_settings_to_cloud", false, context)) {
            log.debug("ALARMS - SYNC TO CLOUD");

            syncSettingsToCloud();
        } else if (SharedPreferencesHelper.getBooleanPreference("flag_sync_settings_from_cloud", false, context)) {
            log.debug("ALARMS - SYNC FROM CLOUD");

            syncSettingsFromCloud();
        } else if (SharedPreferencesHelper.getBooleanPreference("flag_sync_settings_to_cloud", false, context)) {
            log.debug("ALARMS - SYNC TO CLOUD");

            syncSettingsToCloud();
        }
    }

    private void syncSettingsToCloud() {
        // Without an account, the upload is not attempted and no flag is changed.
        if (isAccountLoggedIn()) {
            // Only the user-settings upload clears the flags. The contextual upload below runs in
            // parallel, whatever the outcome of this request. The upload flag is cleared before the
            // settings are packed, so a change made meanwhile sets it again and goes up next; a
            // failed upload sets it again.
            SharedPreferencesHelper.setBooleanPreference("flag_sync_settings_to_cloud", false, SyncUpdatesService.this);
            CloudManagerHandler.uploadUserSettings(this, new Callback<ServerResponseModel>() {
                @Override
                public void success(ServerResponseModel serverResponse, Response response) {

                    // A successful upload also clears the download flag, since the cloud now holds
                    // the settings just sent.
                    SharedPreferencesHelper.setBooleanPreference("flag_sync_settings_from_cloud", false, SyncUpdatesService.this);
                }

                @Override
                public void failure(RetrofitError error) {
                    SharedPreferencesHelper.setBooleanPreference("flag_sync_settings_to_cloud", true, SyncUpdatesService.this);
                }
            });

            new UploadUserContextualSettingsAsyncTask(SyncUpdatesService.this).execute();
        } else {
            log.error("SyncUpdatesService - Trying to sync settings to cloud but user is not logged in.");
        }
    }

    /**
     * Starts three downloads at once: user settings and contextual settings as AsyncTasks, and
     * newsletter settings through Retrofit. Each success clears both sync flags, pushes changes to
     * the watch and posts UserSettingsUpdateEvent, so these steps can run up to three times for a
     * single start. Without an account, nothing is requested and the flags stay set.
     */
    private void syncSettingsFromCloud() {
        if (isAccountLoggedIn()) {
            new DownloadUserSettingsAsyncTask(SyncUpdatesService.this).execute();

            new DownloadContextualSettingsAsyncTask(SyncUpdatesService.this).execute();

            CloudManagerHandler.getNewsletterSettings(this, new Callback<NewsletterResponse>() {

                @Override
                public void success(NewsletterResponse newsletterResponse, Response response) {
                    if (newsletterResponse != null && newsletterResponse.getData() != null && newsletterResponse.getData().getNewsletters() != null) {

                        for (int i = 0; i < newsletterResponse.getData().getNewsletters().size(); i ++) {
                            NewsletterItem item = newsletterResponse.getData().getNewsletters().get(i);

                            // Two named lists map onto two preferences, and any other newsletter
                            // name is ignored. getName is called on every item, so each item must
                            // have a non-null name.
                            if (item.getName().equals("MOBILE_APP_NEWSLETTER_LIST")) {
                                SharedPreferencesHelper.setBooleanPreference("pref_news_app", item.isSubscribed(), SyncUpdatesService.this);
                            }

                            if (item.getName().equals("MOBILE_APP_MARKETING_NEWSLETTER_LIST")) {
                                SharedPreferencesHelper.setBooleanPreference("pref_news_news", item.isSubscribed(), SyncUpdatesService.this);
                            }
                        }

                        // A response missing data or a newsletter list, or a failed request,
                        // leaves both flags set. Only the AsyncTask downloads can clear them in
                        // that case.
                        SharedPreferencesHelper.setBooleanPreference("flag_sync_settings_from_cloud", false, SyncUpdatesService.this);
                        SharedPreferencesHelper.setBooleanPreference("flag_sync_settings_to_cloud", false, SyncUpdatesService.this);

                        Helpers.syncChangesFromCloudToWatch(SyncUpdatesService.this.getApplicationContext());
                        VectorApplication.getEventBus().post(new UserSettingsUpdateEvent());
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    log.error("SyncUpdatesService - Newsletter get settings error");
                }
            });
        } else {
            log.error("SyncUpdatesService - Trying to sync settings from cloud but user is not logged in.");
        }

    }


    /**
     * Logged in means that at least one account of the app's account type exists in
     * AccountManager. No token is checked here.
     */
    private boolean isAccountLoggedIn() {
        AccountManager accountManager = AccountManager.get(this);
        Account[] accounts = accountManager.getAccountsByType("com.jalveza.android");

        return accounts.length >= 1;
    }

    /**
     * An inner class, so onPostExecute can use the enclosing service's resources and application
     * context directly. pService is still read in both phases, to decide whether to report the
     * result or a generic error.
     */
    private class SyncDefaultsToCloudAsyncTask extends AsyncTask<String, Void, Intent> {

        WeakReference<Service> pService;
        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask runs these phases in
         * order on different threads and makes the first phase's writes visible to the second.
         */
        List<DownloadedAppDetails> updatedDefaultApps = null;

        public SyncDefaultsToCloudAsyncTask(Service service) {
            pService = new WeakReference<Service>(service);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Intent doInBackground(String... params) {

            // Names the pooled worker thread for logs and traces. AsyncTask reuses its threads, so
            // the name stays on the thread after this task ends.
            Thread.currentThread().setName("AT_SyncDefaults");

            Service service = pService.get();

            // With the service already collected, the result is null. onPostExecute reads pService
            // again before it touches the intent.
            if (service == null) {
                return null;
            }

            log.debug("Sync defaults to cloud");

            try {
                AccountManager accountManager = AccountManager.get(pService.get());
                final Account[] accounts = accountManager.getAccountsByType("com.jalveza.android");
                Intent res;

                if (accounts.length < 1) {
                    Log.d("Sync-Defaults:", "There should be at least one account in Accounts & sync");
                    res = new Intent();
                    res.putExtra("ERR_MSG", service.getString(R.string.error_no_account_found));
                    return res;
                }
                final Account account = accounts[0];
                // Blocks this worker thread until AccountManager returns a token for the "Full
                // access" type. With true as the last argument, a failed authentication shows a
                // notification and returns null instead of a token.
                String authToken = accountManager.blockingGetAuthToken(account, "Full access", true);

                // A null list means the cloud sync failed, and it is reported through ERR_MSG. The
                // exceptions caught below leave updatedDefaultApps null and are reported through
                // ERR_MSG after the try.
                updatedDefaultApps = CloudCommunicationHandler.syncDefaultsToCloud(authToken, pService.get());
                if (updatedDefaultApps == null) {
                    res = new Intent();
                    res.putExtra("ERR_MSG", service.getString(R.string.error_server_generic_message));
                    return res;
                }

                for (DownloadedAppDetails app: updatedDefaultApps) {
                    log.debug("SETUP: Returned app. " + app.name);
                }

            } catch (OperationCanceledException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (AuthenticatorException e) {
                e.printStackTrace();
            }

            if (updatedDefaultApps == null) {
                Intent res = new Intent();
                res.putExtra("ERR_MSG", service.getString(R.string.error_server_generic_message));
                return res;
            }

            // An intent without extras means success. onPostExecute tells the outcomes apart only
            // by the ERR_MSG extra.
            return new Intent();
        }

        @Override
        protected void onPostExecute(Intent intent) {
            Service service = pService.get();

            if (service != null) {
                // Here ERR_MSG holds the message text itself, while the three static tasks below
                // store a string resource id in it.
                if (intent.hasExtra("ERR_MSG")) {
                    log.debug("Error at downloading system apps: " + intent.getStringExtra("ERR_MSG"));

                    VectorApplication.hasError = true;

                    String errorMessage = intent.getStringExtra("ERR_MSG");
                    VectorApplication.getEventBus().post(new InstallAppEvent(2, errorMessage));
                } else {
                    // A non-null but empty result posts nothing and leaves hasError unchanged.
                    // Only a non-empty list updates the database and the install list.
                    if (updatedDefaultApps != null && updatedDefaultApps.size() != 0) {
                        log.debug("SETUP: Synced apps back from cloud. ");
                        // The cloud's order is written to the apps database first. A reversed copy
                        // then becomes the shared install list. Example: [A, B, C] is stored as it
                        // came and installed as [C, B, A].
                        CloudAppsManager.updateAppsDatabase(updatedDefaultApps, SyncUpdatesService.this.getApplicationContext());

                        if (updatedDefaultApps != null && updatedDefaultApps.size() != 0) {
                            List<DownloadedAppDetails> tempElements = new ArrayList<>(updatedDefaultApps);
                            Collections.reverse(tempElements);
                            updatedDefaultApps = tempElements;
                        }

                        VectorApplication.sAppList = updatedDefaultApps;

                        if (VectorApplication.sAppList != null && VectorApplication.sAppList.size() != 0) {
                            VectorApplication.sTotalInstalledApps = VectorApplication.sAppList.size();
                            VectorApplication.sCorrectlyInstalledApps = 0;
                            VectorApplication.sInstalledCount = 0;
                            VectorApplication.getEventBus().post(new InstallAppEvent(0, null));
                            VectorApplication.getEventBus().post(new RefreshWatchmakerUi());
                        } else {
                            VectorApplication.hasError = true;
                            String errorMessage = getResources().getString(R.string.error_setup_apps_list_not_ok);
                            VectorApplication.getEventBus().post(new InstallAppEvent(2, errorMessage));
                        }
                    }
                }
            } else {
                // When the service is gone, the task posts a generic default apps error with code
                // 2 and sets hasError, instead of using the result.
                String errorMessage = getResources().getString(R.string.error_generic_default_apps);
                VectorApplication.getEventBus().post(new InstallAppEvent(2, errorMessage));
                VectorApplication.hasError = true;
            }
        }
    }

    /**
     * Static, so it reaches the service only through pService. On the worker thread it fetches a
     * token, downloads the remote settings and applies them with Helpers.updateUserSettings.
     * syncedOk is set only after both steps finish, and onPostExecute clears the flags only when
     * it is true.
     */
    private static class DownloadUserSettingsAsyncTask extends AsyncTask<String, Void, Intent> {

        WeakReference<Service> pService;
        boolean syncedOk = false;

        public DownloadUserSettingsAsyncTask(Service service) {
            pService = new WeakReference<Service>(service);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Intent doInBackground(String... params) {

            Thread.currentThread().setName("AT_RetrieveUserSettingsThread");

            Service service = pService.get();

            if (service == null) {
                return null;
            }

            log.debug("Started downloading user settings");

            try {
                AccountManager accountManager = AccountManager.get(pService.get());
                final Account[] accounts = accountManager.getAccountsByType("com.jalveza.android");
                if (accounts.length < 1) {
                    log.debug("User settings download - There should be at least one account in Accounts & sync");
                    Intent res = new Intent();
                    // ERR_MSG carries a string resource id as an int, which onPostExecute reads
                    // back with getIntExtra and resolves through getString.
                    res.putExtra("ERR_MSG", R.string.error_no_account_found);
                    return res;
                }
                final Account account = accounts[0];
                String authToken = accountManager.blockingGetAuthToken(account, "Full access", true);
                final CloudCommunicationInterface cloudService = retrieveAppStoreInterface(authToken);
                try {
                    RemoteSettingsModel remoteSettings = cloudService.getSettingsFromCloud();
                    log.debug("CLOUD CALLS: get_settings_from_cloud");
                    Helpers.updateUserSettings(remoteSettings, service.getApplicationContext());

                    syncedOk = true;
                } catch (RetrofitError error) {
                    // Retrofit errors go to RetrofitErrorHandler. syncedOk stays false, so both
                    // flags remain set for the next start.
                    RetrofitErrorHandler.handleRetrofitError(error);
                }
            } catch (OperationCanceledException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (AuthenticatorException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                log.warn("There seem to be internet problems.");
            }

            // Every path other than the missing-account one returns an empty intent. A failure
            // therefore reaches onPostExecute with no extra and syncedOk false, and no flag is
            // changed.
            return new Intent();
        }

        @Override
        protected void onPostExecute(Intent intent) {
            Service service = pService.get();
            if (service != null) {
                if (intent.hasExtra("ERR_MSG")) {
                    log.debug("Error at downloading user settings: " + service.getString(intent.getIntExtra("ERR_MSG", 0)));
                } else if (syncedOk) {
                    SharedPreferencesHelper.setBooleanPreference("flag_sync_settings_from_cloud", false, service);
                    SharedPreferencesHelper.setBooleanPreference("flag_sync_settings_to_cloud", false, service);

                    Helpers.syncChangesFromCloudToWatch(service.getApplicationContext());
                    VectorApplication.getEventBus().post(new UserSettingsUpdateEvent());
                }
            }

            // Runs after the download whatever its outcome, including the missing-account case, as
            // long as the service is alive and pref_notif_first_time is true, its default. It
            // builds the initial list of apps with notifications enabled.
            if (service != null && SharedPreferencesHelper.getBooleanPreference("pref_notif_first_time", true, service)) {
                instantiateSupportedAppsList(service);
            }
        }
    }

    /**
     * Follows the same flow as the download task, but for the upload direction. It packs the local
     * settings, puts them in the cloud, then calls Helpers.resetFlagsForChangedSettings. Both
     * flags are cleared only when all three steps complete.
     */
    private static class UploadUserSettingsAsyncTask extends AsyncTask<String, Void, Intent> {

        WeakReference<Service> pService;
        boolean syncedOk = false;

        public UploadUserSettingsAsyncTask(Service service) {
            pService = new WeakReference<Service>(service);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Intent doInBackground(String... params) {

            Thread.currentThread().setName("AT_RetrieveUserSettingsThread");

            Service service = pService.get();

            if (service == null) {
                return null;
            }

            log.debug("Started uploading user settings");

            try {
                AccountManager accountManager = AccountManager.get(pService.get());
                final Account[] accounts = accountManager.getAccountsByType("com.jalveza.android");
                if (accounts.length < 1) {
                    log.debug("User settings upload - There should be at least one account in Accounts & sync");
                    Intent res = new Intent();
                    res.putExtra("ERR_MSG", R.string.error_no_account_found);
                    return res;
                }
                final Account account = accounts[0];
                String authToken = accountManager.blockingGetAuthToken(account, "Full access", true);
                final CloudCommunicationInterface cloudService = retrieveAppStoreInterface(authToken);
                try {
                    // Packing, the upload and the flag reset run in this order on the worker
                    // thread. A RetrofitError from putSettingsInCloud skips the reset call and
                    // leaves syncedOk false.
                    final LocalSettingsModel localSettingsModel = Helpers.packUserSettingsForUpload(service.getApplicationContext());
                    log.debug("UPDATE SETTINGS: " + new Gson().toJson(localSettingsModel));
                    cloudService.putSettingsInCloud(localSettingsModel);
                    log.debug("CLOUD CALLS: put_settings_in_cloud");
                    Helpers.resetFlagsForChangedSettings(service);

                    syncedOk = true;
                } catch (RetrofitError error) {
                    RetrofitErrorHandler.handleRetrofitError(error);
                }
            } catch (OperationCanceledException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (AuthenticatorException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                log.warn("There seem to be internet problems.");
            }

            return new Intent();
        }

        @Override
        protected void onPostExecute(Intent intent) {
            Service service = pService.get();
            if (service != null) {
                if (intent.hasExtra("ERR_MSG")) {
                    log.debug("Error at downloading user settings: " + service.getString(intent.getIntExtra("ERR_MSG", 0)));
                } else if (syncedOk) {
                    SharedPreferencesHelper.setBooleanPreference("flag_sync_settings_to_cloud", false, service);
                    SharedPreferencesHelper.setBooleanPreference("flag_sync_settings_from_cloud", false, service);
                }
            }
        }
    }

    /**
     * Builds the list of package names with notifications enabled, on a new thread because it
     * scans the installed apps. If app_not_all already exists, it only clears
     * pref_notif_first_time. Otherwise it enables system notifications and each app returned for
     * USER_APP and SYSTEM_APP, then adds phone_call, stores the list and calls
     * Helpers.triggerUserSettingsSyncToCloud.
     */
    private static void instantiateSupportedAppsList(final Context context) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Read back as a raw List, so its elements are expected to be package name strings
                // written by the put below.
                List<String> notifList = VectorApplication.getPrefInstance().getObject("app_not_all", List.class);
                if (notifList == null) {
                    notifList = new ArrayList<String>();
                    SharedPreferencesHelper.setSystemNotification(true, context);

                    List<AppInfoModel> supportedAppsList = AppSignatureRetriever.getInstalledApps(AppSignatureRetriever.AppType.USER_APP, context);
                    supportedAppsList.addAll(AppSignatureRetriever.getInstalledApps(AppSignatureRetriever.AppType.SYSTEM_APP, context));

                    if (supportedAppsList != null) {
                        for (int i=0; i < supportedAppsList.size(); i++) {
                            notifList.add(supportedAppsList.get(i).packetName);
                            SharedPreferencesHelper.setSupportedAppNotification(supportedAppsList.get(i).packetName, true, context);
                        }

                        // pref_notif_first_time is cleared only after every returned package has
                        // been added and enabled.
                        SharedPreferencesHelper.setBooleanPreference("pref_notif_first_time", false, context);
                    }

                    SharedPreferencesHelper.setSupportedAppNotification("phone_call", true, context);

                    // Phone calls are added to the monitored apps list separately
                    if (!notifList.contains("phone_call")) {
                        notifList.add("phone_call");
                    }

                    // Stored under app_not_all, so any later run takes the else branch and only
                    // clears the first-time flag. Example: two apps found give [pkg1, pkg2,
                    // phone_call].
                    VectorApplication.getPrefInstance().putObject("app_not_all", notifList);

                    Helpers.triggerUserSettingsSyncToCloud(context);
                } else {
                    SharedPreferencesHelper.setBooleanPreference("pref_notif_first_time", false, context);
                }
            }
        });

        thread.start();
    }

    /**
     * Follows the same flow as DownloadUserSettingsAsyncTask, but for contextual settings fetched
     * with getContextualFromCloud and applied by Helpers.updateContextualSettings. On success it
     * clears both flags, syncs to the watch and posts UserSettingsUpdateEvent. Unlike the user
     * settings task, it never builds the notification app list.
     */
    private static class DownloadContextualSettingsAsyncTask extends AsyncTask<String, Void, Intent> {

        WeakReference<Service> pService;
        boolean syncedOk = false;

        public DownloadContextualSettingsAsyncTask(Service service) {
            pService = new WeakReference<Service>(service);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Intent doInBackground(String... params) {

            Thread.currentThread().setName("AT_RetrieveUserSettingsThread");

            Service service = pService.get();

            if (service == null) {
                return null;
            }

            log.debug("Started downloading user settings");

            try {
                AccountManager accountManager = AccountManager.get(pService.get());
                final Account[] accounts = accountManager.getAccountsByType("com.jalveza.android");
                if (accounts.length < 1) {
                    log.debug("User settings download - There should be at least one account in Accounts & sync");
                    Intent res = new Intent();
                    res.putExtra("ERR_MSG", R.string.error_no_account_found);
                    return res;
                }
                final Account account = accounts[0];
                String authToken = accountManager.blockingGetAuthToken(account, "Full access", true);
                final CloudCommunicationInterface cloudService = retrieveAppStoreInterface(authToken);
                try {
                    ResponseContextual contextualFromCloud = cloudService.getContextualFromCloud();
                    log.debug("CLOUD CALLS: get_settings_from_cloud");

                    Helpers.updateContextualSettings(contextualFromCloud, service.getApplicationContext());

                    syncedOk = true;
                } catch (RetrofitError error) {
                    RetrofitErrorHandler.handleRetrofitError(error);
                }
            } catch (OperationCanceledException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (AuthenticatorException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                log.warn("There seem to be internet problems.");
            }

            return new Intent();
        }

        @Override
        protected void onPostExecute(Intent intent) {
            Service service = pService.get();
            if (service != null) {
                if (intent.hasExtra("ERR_MSG")) {
                    log.debug("Error at downloading user settings: " + service.getString(intent.getIntExtra("ERR_MSG", 0)));
                    // After an ERR_MSG, the method returns before the syncedOk check, so an
                    // account error never clears the flags.
                    return;
                }

                if (syncedOk) {
                    SharedPreferencesHelper.setBooleanPreference("flag_sync_settings_from_cloud", false, service);
                    SharedPreferencesHelper.setBooleanPreference("flag_sync_settings_to_cloud", false, service);

                    Helpers.syncChangesFromCloudToWatch(service.getApplicationContext());
                    VectorApplication.getEventBus().post(new UserSettingsUpdateEvent());
                }
            }
        }
    }

    /**
     * Started next to the user settings upload in syncSettingsToCloud, and runs independently of
     * it. It packs the contextual items, sends them with syncContextualInCloud, then calls
     * Helpers.resetFlagsForContextual. A RetrofitError skips the reset call and leaves syncedOk
     * false.
     */
    private static class UploadUserContextualSettingsAsyncTask extends AsyncTask<String, Void, Intent> {

        WeakReference<Service> pService;
        boolean syncedOk = false;

        public UploadUserContextualSettingsAsyncTask(Service service) {
            pService = new WeakReference<Service>(service);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Intent doInBackground(String... params) {

            Thread.currentThread().setName("AT_SyncUserContextualSettingsThread");

            Service service = pService.get();

            if (service == null) {
                return null;
            }

            log.debug("Started uploading user contextual settings");

            try {
                AccountManager accountManager = AccountManager.get(pService.get());
                final Account[] accounts = accountManager.getAccountsByType("com.jalveza.android");
                if (accounts.length < 1) {
                    log.debug("User settings upload - There should be at least one account in Accounts & sync");
                    Intent res = new Intent();
                    res.putExtra("ERR_MSG", R.string.error_no_account_found);
                    return res;
                }
                final Account account = accounts[0];
                String authToken = accountManager.blockingGetAuthToken(account, "Full access", true);
                final CloudCommunicationInterface cloudService = retrieveAppStoreInterface(authToken);
                try {
                    final List<ContextualItem> contextualItemList = Helpers.packContextualSettingsForUpload(service.getApplicationContext());
                    cloudService.syncContextualInCloud(contextualItemList);

                    log.debug("CLOUD CALLS: put_contextual_in_cloud");
                    Helpers.resetFlagsForContextual(service);

                    syncedOk = true;
                } catch (RetrofitError error) {
                    RetrofitErrorHandler.handleRetrofitError(error);
                }
            } catch (OperationCanceledException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (AuthenticatorException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                log.warn("There seem to be internet problems.");
            }

            return new Intent();
        }

        @Override
        protected void onPostExecute(Intent intent) {
            Service service = pService.get();
            if (service != null) {
                if (intent.hasExtra("ERR_MSG")) {
                    log.debug("Error at downloading user settings: " + service.getString(intent.getIntExtra("ERR_MSG", 0)));
                } else if (syncedOk) {
                    // A successful contextual upload also clears the download flag. The upload flag
                    // is left to the user-settings upload, so a change made meanwhile still goes up.
                    SharedPreferencesHelper.setBooleanPreference("flag_sync_settings_from_cloud", false, service);
                }
            }
        }
    }

}
