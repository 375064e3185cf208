/*
 * Wraps the app-store cloud API behind static methods, each following the same steps. First build
 * a Retrofit interface with retrieveStoreInterface. Then stamp the request with device details
 * through populateSystemData, which reads the app context, stored system info and watch
 * preferences. Finally call the endpoint and hand any RetrofitError to RetrofitErrorHandler. The
 * methods differ in what happens after a failure. Some return null or an empty list, some rethrow
 * the error to the caller, and getAppPushData swallows every exception. notifyCloudAppStateChange
 * alone runs on its own thread, and on success it updates the local cloud-apps database to match.
 */
package com.jalveza.android.cloud_communication;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;

import com.google.gson.Gson;
import com.jalveza.android.RemotePushNotificationsInitializer;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.cloud_communication.syncadapter.CloudErrorHandler;
import com.jalveza.android.database.CloudAppsDatabaseHandler;
import com.jalveza.android.models.AppAdditionalDataRequestModel;
import com.jalveza.android.models.AppCallbackProxyResponse;
import com.jalveza.android.models.AppOptionsRequest;
import com.jalveza.android.models.AuthCredentialsRequest;
import com.jalveza.android.models.AuthMethod;
import com.jalveza.android.models.BaseCloudRequestModel;
import com.jalveza.android.models.CloudRequestModel;
import com.jalveza.android.models.DownloadedAppContainer;
import com.jalveza.android.models.DownloadedAppDetails;
import com.jalveza.android.models.Filter;
import com.jalveza.android.models.PossibleSettingsResponse;
import com.jalveza.android.models.RetrievedFullAppsContainer;
import com.jalveza.android.models.Stream;
import com.jalveza.android.models.StreamOptionsRequest;
import com.jalveza.android.models.StreamPropertyValueModel;
import com.jalveza.android.models.StreamSettingOptionsResponse;
import com.jalveza.android.models.UpdateDefaultsModel;
import com.jalveza.android.models.WatchType;
import com.jalveza.android.models.settings.PossibleSettings;
import com.jalveza.android.models.settings.Setting;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.SharedPreferencesHelper;
import com.jalveza.com.android.vos.update.SystemInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public class CloudCommunicationHandler {

    public static int STREAM_APP_AUTH_ERROR_STATUS_CODE = 901;

    private static final Logger log = LoggerFactory.getLogger(CloudCommunicationHandler.class);

    /**
     * Returns an empty list, not null, when the call fails, because rootList starts out empty. A
     * RetrofitError replaces it only on success.
     */
    public static List<DownloadedAppDetails> getListOfDefaultsFromStore(Context appContext, String authToken) {

        log.debug("CLOUD CALLS: get_list_of_defaults_from_store");

        String watchType = SharedPreferencesHelper.getWatchShape(appContext);
        List<Filter> shapeFilters = getShapeFilters(watchType);

        CloudRequestModel appsRequest = new CloudRequestModel(null, null, null, shapeFilters);
        final Gson gson = new Gson();
        // This JSON is logged before populateSystemData runs, so the logged payload lacks the
        // device fields that are actually sent.
        String stuff = gson.toJson(appsRequest);
        log.debug("Default filters sent to cloud: " + stuff);

        final CloudCommunicationInterface storeInterface = retrieveStoreInterface(authToken, 1);

        RetrievedFullAppsContainer retrievedFullAppsContainer;
        List<DownloadedAppDetails> rootList = new ArrayList<DownloadedAppDetails>();

        populateSystemData(appsRequest);

        try {
            log.debug("Getting default apps.");
            retrievedFullAppsContainer = storeInterface.getDefaults(appsRequest);
            rootList = retrievedFullAppsContainer.data.apps;
        } catch (RetrofitError error) {
            RetrofitErrorHandler.handleRetrofitError(error);
        }

        return rootList;
    }

    /**
     * Any value other than exactly "round" becomes the square filter. So null, "square" and
     * "Round" all give SQUARE_144. The result is a list holding one deviceCompatibility filter.
     */
    private static List<Filter> getShapeFilters(String watchType) {
        log.debug("CLOUD CALLS: get_shape_filters");

        ArrayList<String> shapes = new ArrayList<>();
        if ("round".equals(watchType)) {
            shapes.add(WatchType.ROUND_240.asString());
        } else {
            shapes.add(WatchType.SQUARE_144.asString());
        }
        Filter shapeFiltering = new Filter("deviceCompatibility", shapes);
        List<Filter> andFilters = new ArrayList<>();
        andFilters.add(shapeFiltering);

        return andFilters;
    }

    /**
     * Rethrows the RetrofitError after handling it, so callers must catch it themselves; there is
     * no null fallback here.
     */
    public static AppCallbackProxyResponse getAppAdditionalData(String uuid, String additionalDataType, AppAdditionalDataRequestModel appCustomData, String authToken) {

        log.debug("Auth token present: " + (authToken != null));
        log.debug("CLOUD CALLS: download_app_from_loaded_app_list");
        final CloudCommunicationInterface storeInterface = retrieveStoreInterface(authToken, 1);

        populateSystemData(appCustomData);

        try {
            return storeInterface.callAppCallback(uuid, additionalDataType, appCustomData);
        } catch ( RetrofitError error) {
            RetrofitErrorHandler.handleRetrofitError(error);
            throw error;
        }
    }

    /**
     * Returns null when the request fails, so callers must check before reading the container.
     */
    public static DownloadedAppContainer downloadAppFromLoadedAppList(String uuid, String authToken) {

        log.debug("Auth token present: " + (authToken != null));
        log.debug("CLOUD CALLS: download_app_from_loaded_app_list");
        final CloudCommunicationInterface storeInterface = retrieveStoreInterface(authToken, 1);
        DownloadedAppContainer result = null;

        BaseCloudRequestModel baseRequest = new BaseCloudRequestModel();
        populateSystemData(baseRequest);

        try {
            result = storeInterface.getApp(uuid, baseRequest);

        } catch ( RetrofitError error) {
            RetrofitErrorHandler.handleRetrofitError(error);
        }
        return result;
    }

    /**
     * Acts only for the states RUNNING and UNINSTALL, compared without case; anything else,
     * including null, returns silently. It uses the first account of this type, and if the device
     * has several, the others are ignored. The request data is filled on the calling thread; the
     * token fetch and the network call run on a new thread.
     */
    public static void notifyCloudAppStateChange(int dbAppEntryId, String dbAppUUId, String state, Context appContext) {
        final AccountManager accountManager = AccountManager.get(appContext);
        Account[] accounts = accountManager.getAccountsByType("com.jalveza.android");

        if (state == null || (!state.equalsIgnoreCase(CloudAppsDatabaseHandler.AppState.RUNNING.name())
                && !state.equalsIgnoreCase(CloudAppsDatabaseHandler.AppState.UNINSTALL.name()))) {
            return;
        }

        if (accounts == null || accounts.length < 1) {
            log.error("Should not attempt to sync data to cloud while no account is logged in.");
            return;
        }

        if (accounts[0] == null) {
            log.error("Should not attempt to sync data to cloud while the only account identified is null.");
            return;
        }

        final Account account = accounts[0];
        // The parameters are copied into final locals so the anonymous Runnable can capture them.
        final String newState = state;
        final String uuid = dbAppUUId;
        final int appId = dbAppEntryId;
        final Context context = appContext;
        final BaseCloudRequestModel extraInfo = new BaseCloudRequestModel();

        populateSystemData(extraInfo);

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    final String authToken = accountManager.blockingGetAuthToken(account, "Full access", true);
                    final CloudCommunicationInterface storeInterface = retrieveStoreInterface(authToken, 1);

                    try {
                        log.debug("CLOUD CALL - APP to " + newState + " - uuid = " + uuid + ". Details " + extraInfo.getAppVersion() + " " + extraInfo.getDeviceType() + " " + extraInfo.getKernelVersion());
                        // The local database changes only after this call succeeds. A
                        // RetrofitError skips both branches below, so the local row stays as it
                        // was.
                        storeInterface.notifyAppStateChange(uuid, newState, extraInfo);

                        log.debug("CLOUD CALL - " + newState + " " + CloudAppsDatabaseHandler.AppState.RUNNING.name());
                        if (newState.equalsIgnoreCase(CloudAppsDatabaseHandler.AppState.RUNNING.name())) {
                            if (context != null) {
                                log.debug("CLOUD CALL - mark cloud as unmodified");
                                // For RUNNING the row is found by UUID and marked unmodified.
                                CloudAppsDatabaseHandler.markCloudAppAsUnmodified(uuid, context);
                            }
                        } else if (newState.equalsIgnoreCase(CloudAppsDatabaseHandler.AppState.UNINSTALL.name())) {
                            if (context != null) {
                                log.debug("CLOUD CALL - uninstall -> delete app");
                                // For UNINSTALL the row is deleted by its numeric id rather than
                                // by UUID.
                                CloudAppsDatabaseHandler.hardDeleteApp(appId, context);
                            }
                        }
                    } catch (RetrofitError error) {
                        RetrofitErrorHandler.handleRetrofitError(error);
                    }

                } catch (OperationCanceledException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (AuthenticatorException e) {
                    e.printStackTrace();
                }
            }
        });

        t.start();
    }

    /**
     * Returns null when the call fails.
     */
    public static AuthMethod getAppAuthMethod(String appUuid, String authToken) {

        log.debug("CLOUD CALLS: getAppAuthMethod");
        CloudCommunicationInterface storeInterface = retrieveStoreInterface(authToken);

        BaseCloudRequestModel request = new BaseCloudRequestModel();
        populateSystemData(request);

        AuthMethod result = null;
        try {
            result = storeInterface.getAppAuthMethod(appUuid, request).getAuthMethod();
        } catch (RetrofitError e) {
            RetrofitErrorHandler.handleRetrofitError(e);
        }
        return result;
    }

    /**
     * Fills the caller's request object in place, then rethrows any RetrofitError. The null branch
     * is reached only when the call succeeds but the response itself is null.
     */
    public static PossibleSettings getAppSettings(String appUuid, AuthCredentialsRequest authCredentialsRequest, String authToken) {

        log.debug("CLOUD CALLS: getAppSettings");
        CloudCommunicationInterface storeInterface = retrieveStoreInterface(authToken);
        populateSystemData(authCredentialsRequest);

        PossibleSettingsResponse response = null;
        try {
            response = storeInterface.getAppSettings(appUuid, authCredentialsRequest);
        } catch (RetrofitError e) {
            RetrofitErrorHandler.handleRetrofitError(e);
            throw e;
        }
        return response != null ? response.getStreamPossibleSettings() : null;
    }

    /**
     * Settings are looked up by the stream's UUID and version together, so each version can have
     * its own settings. Errors are rethrown, as in getAppSettings.
     */
    public static PossibleSettings getStreamSettings(Stream stream, String authToken) {

        log.debug("CLOUD CALLS: getStreamAuthMethod");
        CloudCommunicationInterface storeInterface = retrieveStoreInterface(authToken);

        BaseCloudRequestModel baseCloudRequestModel = new BaseCloudRequestModel();
        populateSystemData(baseCloudRequestModel);

        PossibleSettingsResponse response = null;
        try {
            response = storeInterface.getStreamSettings(stream.getUuid(), stream.getVersion(), baseCloudRequestModel);
        } catch ( RetrofitError e) {
            RetrofitErrorHandler.handleRetrofitError(e);
            throw e;
        }
        return response != null ? response.getStreamPossibleSettings() : null;
    }

    /**
     * populateSystemData runs inside the try block, but only a RetrofitError is caught; the method
     * returns null on such a failure.
     */
    public static List<StreamPropertyValueModel> getAppSettingOptions(String uuid, AppOptionsRequest settingOptionsRequest, String authToken) {

        final CloudCommunicationInterface storeInterface = retrieveStoreInterface(authToken, 1);
        StreamSettingOptionsResponse root = null;

        try {
            populateSystemData(settingOptionsRequest);
            root = storeInterface.getAppSettingOptions(uuid, settingOptionsRequest);
        } catch (RetrofitError e) {
            RetrofitErrorHandler.handleRetrofitError(e);
        }
        return root != null ? root.getOptions() : null ;
    }

    /**
     * The setting name, search text and current settings go into one request, so the options
     * returned can depend on values already chosen. Errors are rethrown to the caller.
     */
    public static List<StreamPropertyValueModel> getStreamSettingOptions(Stream stream, String settingName, String searchString, Map<String, Setting> currentSettings, String authToken) {
        log.debug("CLOUD CALLS: getStreamSettingOptions");
        final CloudCommunicationInterface storeInterface = retrieveStoreInterface(authToken, 1);

        try {
            StreamOptionsRequest streamOptionsRequest = new StreamOptionsRequest(settingName, searchString, currentSettings);
            populateSystemData(streamOptionsRequest);

            StreamSettingOptionsResponse  streamSettingOptionsResponse = storeInterface.getStreamSettingOptions(stream.getUuid(), stream.getVersion(), streamOptionsRequest);

            return streamSettingOptionsResponse.getOptions();
        } catch (RetrofitError e) {
            RetrofitErrorHandler.handleRetrofitError(e);
            throw e;
        }
    }

    /**
     * The push key is sent as a request header named "key", not in a body. Every exception is
     * swallowed, so null is the only failure signal.
     */
    public static AppCallbackProxyResponse.PushResponseRoot getAppPushData(String authToken, String pushKey) {
        log.debug("CLOUD CALLS: get app push data");
        final CloudCommunicationInterface storeInterface = retrieveStoreInterface(authToken, 1);
        AppCallbackProxyResponse.PushResponseRoot result = null;
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("key", pushKey);

        try {
            result = storeInterface.getAppPushData(headerMap);
        } catch ( RetrofitError error) {
            RetrofitErrorHandler.handleRetrofitError(error);
        } catch (Exception e) {}

        return  result;
    }

    /**
     * Sends the watch's current app state, as built by Helpers, as the new defaults. The
     * running-order ids are read only for logging. Returns null when the call fails or the
     * response has no data. getListOfDefaultsFromStore returns an empty list in the same
     * situation.
     */
    public static List<DownloadedAppDetails> syncDefaultsToCloud(String authToken, Context context) {

        CloudCommunicationInterface cloudCommunicationInterface = retrieveStoreInterface(authToken, 1);
        RetrievedFullAppsContainer retrievedFullAppsContainer = null;

        UpdateDefaultsModel updateDefaultsModel = Helpers.getCurrentWatchAppsState(context);

        List<Integer> runningIds = CloudAppsDatabaseHandler.getAppIdsInRunningOrder(context);

        for (Integer id : runningIds) {
            log.debug("SETUP: running apps = " + id);
        }

        log.debug("SETUP: What gets synced as defaults = " + updateDefaultsModel.toString());

        try {
            log.debug("SETUP: Trying to sync defaults to cloud.");
            retrievedFullAppsContainer = cloudCommunicationInterface.updateDefaults(updateDefaultsModel);
            log.debug("SETUP: Managed to sync defaults to cloud.");

        } catch (RetrofitError error) {
            log.debug("SETUP: error at syncing defaults to cloud: " + error.getResponse());
            RetrofitErrorHandler.handleRetrofitError(error);
        }

        List<DownloadedAppDetails> rootList = null;
        if (retrievedFullAppsContainer != null && retrievedFullAppsContainer.data != null) {
            log.debug("SETUP: Returning apps.");
            rootList = retrievedFullAppsContainer.data.apps;
        }

        return rootList;
    }

    /**
     * Shortcut for the v1 API.
     */
    public static CloudCommunicationInterface retrieveStoreInterface(String authToken) {
        return retrieveStoreInterface(authToken, 1);
    }

    /**
     * Builds a new adapter on every call, so each interface carries the token it was given.
     * Version 2 selects the v2 endpoint; 1 and any other value, such as 0 or 3, use v1.
     */
    public static CloudCommunicationInterface retrieveStoreInterface(String authToken, int version) {
        log.debug("CLOUD CALLS: retrieve_store_interface");
        final RestAdapter.Builder restAdapterBuilder = new RestAdapter.Builder()
                .setRequestInterceptor(new VectorRequestInterceptor(authToken))
                .setErrorHandler(new CloudErrorHandler());


        RestAdapter restAdapter;
        switch (version) {
            case 1:
                restAdapter = restAdapterBuilder.setEndpoint(UrlConfig.getApiV1Uri()).build();
                break;
            case 2:
                restAdapter = restAdapterBuilder.setEndpoint(UrlConfig.getApiV2Uri()).build();
                break;
            default:
                restAdapter = restAdapterBuilder.setEndpoint(UrlConfig.getApiV1Uri()).build();
                break;
        }

        CloudCommunicationInterface storeInterface = restAdapter.create(CloudCommunicationInterface.class);
        return storeInterface;
    }

    /**
     * Modifies the given model in place and returns nothing, so it must run before the model is
     * sent. The kernel version is set only when system info has been saved, and the CPU id only
     * when a new one is stored.
     */
    private static void populateSystemData(BaseCloudRequestModel cloudRequestModel) {

        Context appContext = VectorApplication.getAppContext();

        SystemInfo lastKnownSystemInfo = VectorApplication.getPrefInstance().getObject("last_known_system_info", SystemInfo.class);

        if (lastKnownSystemInfo != null) {
            cloudRequestModel.setKernelVersion(Helpers.getSystemInfoAsString(lastKnownSystemInfo, "kernel"));
        }
        cloudRequestModel.setDeviceType("android");
        cloudRequestModel.setAppVersion("2.0.2");
        cloudRequestModel.setEndpointArn(RemotePushNotificationsInitializer.getEndpointArn(appContext));

        // Setting watch shape for cloud call.
        String shape = SharedPreferencesHelper.getWatchShape(appContext);

        if (shape == null) {
            log.error("populateSystemData: Shape is null!");
        } else if (shape.equalsIgnoreCase("round")) {
            cloudRequestModel.setDeviceCompatibility(WatchType.ROUND_240.asString());
        } else {
            cloudRequestModel.setDeviceCompatibility(WatchType.SQUARE_144.asString());
        }

        if (SharedPreferencesHelper.getWatchNewCpuId(appContext) != null) {
            cloudRequestModel.setCpuId(SharedPreferencesHelper.getWatchNewCpuId(appContext));
        }

    }
}
