/*
 * Runs each cloud REST call the app makes through one static method. Most methods look up the
 * first account of the app's own account type, fetch its auth token on a new thread, build a
 * Retrofit 1 interface for one of three API endpoints and pass the caller's callback to the
 * request inside a GenericCloudCallback. populateSystemData stamps request bodies that extend
 * BaseCloudRequestModel with device type, app version, push endpoint, watch shape and CPU id. Some
 * methods instead flatten that data into a JSON string through getJSONFromSystemData. The wrapper
 * updates the shared offline status before forwarding, while errors raised before the request
 * reaches Retrofit skip the wrapper and go straight to the caller's callback.
 */
package com.jalveza.android.cloud_communication;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.jalveza.android.R;
import com.jalveza.android.RemotePushNotificationsInitializer;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.cloud_communication.syncadapter.CloudErrorHandler;
import com.jalveza.android.database.CloudAppsDatabaseHandler;
import com.jalveza.android.database.StreamsDatabaseHandler;
import com.jalveza.android.models.AppAdditionalDataRequestModel;
import com.jalveza.android.models.AppCallbackProxyResponse;
import com.jalveza.android.models.AppOptionsRequest;
import com.jalveza.android.models.AuthCredentialsRequest;
import com.jalveza.android.models.AuthMethodResponse;
import com.jalveza.android.models.BaseCloudRequestModel;
import com.jalveza.android.models.ChannelSettingsChange;
import com.jalveza.android.models.CloudElementSummary;
import com.jalveza.android.models.CloudRequestModel;
import com.jalveza.android.models.ContextualItem;
import com.jalveza.android.models.CpuRegisterUnregisterModel;
import com.jalveza.android.models.DefaultStreamsModel;
import com.jalveza.android.models.DownloadedAppContainer;
import com.jalveza.android.models.Filter;
import com.jalveza.android.models.LocalSettingsModel;
import com.jalveza.android.models.LoginResponseModel;
import com.jalveza.android.models.NewsletterItem;
import com.jalveza.android.models.NewsletterResponse;
import com.jalveza.android.models.PossibleSettingsResponse;
import com.jalveza.android.models.RemoteSettingsModel;
import com.jalveza.android.models.ResponseContextual;
import com.jalveza.android.models.RetrievedFullAppsContainer;
import com.jalveza.android.models.ServerResponseModel;
import com.jalveza.android.models.ShareServerResponse;
import com.jalveza.android.models.ShareValuesItem;
import com.jalveza.android.models.SleepCloud;
import com.jalveza.android.models.SoftwareUpdateModel;
import com.jalveza.android.models.StoreQuery;
import com.jalveza.android.models.Stream;
import com.jalveza.android.models.StreamChannelSettings;
import com.jalveza.android.models.StreamDownloadResponse;
import com.jalveza.android.models.StreamLogItem;
import com.jalveza.android.models.StreamOptionsRequest;
import com.jalveza.android.models.StreamPlacementModel;
import com.jalveza.android.models.StreamSettingOptionsResponse;
import com.jalveza.android.models.SyncResponse;
import com.jalveza.android.models.UpdateDefaultsModel;
import com.jalveza.android.models.UserActivityDataModel;
import com.jalveza.android.models.UserModel;
import com.jalveza.android.models.WatchLogDataModel;
import com.jalveza.android.models.WatchOsDetailsModel;
import com.jalveza.android.models.WatchType;
import com.jalveza.android.models.cloud.AppsOption;
import com.jalveza.android.models.cloud.AuthCredentialsCloudModel;
import com.jalveza.android.models.settings.Setting;
import com.jalveza.android.ui.chart.model.CloudActivityResponse;
import com.jalveza.android.ui.tabmenufragments.store.cloud.model.RatingCloudItem;
import com.jalveza.android.ui.tabmenufragments.store.cloud.model.RatingItemGetResponse;
import com.jalveza.android.ui.tabmenufragments.store.cloud.model.RatingItemPostResponse;
import com.jalveza.android.ui.tabmenufragments.store.cloud.model.RecommendQuery;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.OfflineUtils;
import com.jalveza.android.utils.SharedPreferencesHelper;
import com.jalveza.com.android.vos.update.SystemInfo;
import com.jalveza.com.android.vos.update.UpdateService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class CloudManagerHandler {

    /**
     * Shared SLF4J logger. The handler methods mostly log at debug level before building a
     * request, and getJSONFromSystemData and populateSystemData log at error level.
     */
    private static final Logger log = LoggerFactory.getLogger(CloudManagerHandler.class);

    /**
     * Ping the cloud to check connectivity.
     * @param cb The callback receiving the result.
     */
    public static void checkCloudStatus(Callback<ServerResponseModel> cb) {
        // Runs on a fresh thread so the caller never waits on interface setup. No account is
        // looked up, and the caller's cb is passed to Retrofit unwrapped, so this ping does not
        // refresh the offline status.
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    // An empty token still goes through the authenticated builder. Its interceptor
                    // logs that no token is saved and then sends an Authorization header whose
                    // value is the empty string.
                    CloudManagerInterface cloudManagerInterface = retrieveStoreInterface("", 1);
                    cloudManagerInterface.checkCloudStatus(cb);
                } catch (Exception e) {
                    // Any exception while building the interface or queuing the call becomes an
                    // unexpected RetrofitError with the message "Unexpected" and is delivered on
                    // this worker thread.
                    RetrofitError err = RetrofitError.unexpectedError("Unexpected", e);
                    cb.failure(err);
                }
            }
        };
        t.start();
    }

    /**
     * Calls the cloud callback of a Vector app with the given request data.
     * @param appAdditionalDataRequestModel object containing params for the callback function.
     */
    public static void getAppAdditionalData(Context context, String vectorAppUuid, String type, AppAdditionalDataRequestModel appAdditionalDataRequestModel, Callback<AppCallbackProxyResponse> cb) {

        log.debug("CLOUD CALLS: download_app_from_loaded_app_list");
        // The AccountManager is read on the calling thread. Only the account lookup and the
        // no-account failure happen before the worker thread starts.
        final AccountManager accountManager = AccountManager.get(context);

        // Only accounts of the app's own type count. The first one in the returned array is the
        // one whose token is used.
        final Account[] accounts = accountManager.getAccountsByType("com.jalveza.android");

        // The wrapper holds the caller's cb and context. When Retrofit reports the outcome, the
        // wrapper updates the offline status and then forwards the outcome to cb.
        GenericCloudCallback<AppCallbackProxyResponse> callback = new GenericCloudCallback<>();
        callback.callback = cb;
        callback.context = context;
        // With no account, the failure is delivered at once on the caller's thread with the
        // localized no-account message, and no thread is started.
        if (accounts.length < 1) {
            log.debug("Sync-Defaults: There should be at least one account in Accounts & sync");
            cb.failure(RetrofitError.unexpectedError(context.getResources().getString(R.string.error_no_account_found), new Throwable()));
        } else {
            final Account account = accounts[0];
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        // blockingGetAuthToken waits for the authenticator, which is why this runs
                        // off the calling thread. With notifyAuthFailure true, AccountManager
                        // posts a notification and returns null when the user must sign in again,
                        // and that null becomes the Authorization value.
                        String authToken = accountManager.blockingGetAuthToken(account, "Full access", true);
                        CloudManagerInterface cloudManagerInterface = retrieveStoreInterface(authToken, 1);

                        // The request model is sent as the caller built it; populateSystemData is
                        // not applied to it in this method. The UUID and the type string are
                        // passed through unchanged.
                        cloudManagerInterface.callAppCallback(vectorAppUuid, type, appAdditionalDataRequestModel, callback);

                    } catch (AuthenticatorException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Account", e);
                        cb.failure(err);
                    } catch (OperationCanceledException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Canceled", e);
                        cb.failure(err);
                    } catch (Exception e) {
                        RetrofitError err = RetrofitError.unexpectedError("Unexpected", e);
                        cb.failure(err);
                    }
                }
            };
            t.start();
        }
    }

    /**
     * Sync the application order to the cloud.
     */
    public static void syncOrder(Context context, Callback<ServerResponseModel> cb){
        log.debug("CLOUD_CALLS: sync_order");
        // Uploads the local running order of apps as a list of UUIDs, together with a
        // compatibility string chosen from the watch shape.
        final AccountManager accountManager = AccountManager.get(context);

        final Account[] accounts = accountManager.getAccountsByType("com.jalveza.android");

        GenericCloudCallback<ServerResponseModel> callback = new GenericCloudCallback<>();
        callback.callback = cb;
        callback.context = context;
        if(accounts.length < 1) {
            log.debug("Sync-Order: There should be at least one account in Accounts & sync");
            cb.failure(RetrofitError.unexpectedError(context.getResources().getString(R.string.error_no_account_found), new Throwable()));
        } else {
            final Account account = accounts[0];
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        String authToken = accountManager.blockingGetAuthToken(account, "Full access", true);
                        CloudManagerInterface cloudManagerInterface = retrieveStoreInterface(authToken, 1);

                        // The cast requires the database handler to return an ArrayList. Any other
                        // List type would throw ClassCastException, and the final catch reports
                        // that as "Unexpected".
                        ArrayList<String> appUuidsInRunningOrder = (ArrayList<String>) CloudAppsDatabaseHandler.getAppUuidsInRunningOrder(context);
                        String deviceCompatibility = null;
                        // equals is called on the stored shape, so a null shape throws
                        // NullPointerException, which is reported as "Unexpected". Exactly "round"
                        // selects ROUND_240's enum name and every other value selects
                        // SQUARE_144's.
                        if(SharedPreferencesHelper.getWatchShape(context).equals("round")) {
                            deviceCompatibility = WatchType.ROUND_240.name();
                        } else {
                            deviceCompatibility = WatchType.SQUARE_144.name();
                        }

                        // The shape string sent here is the enum constant's name(), while
                        // populateSystemData uses asString() for the same shape.
                        cloudManagerInterface.syncOrderToCloud(deviceCompatibility, appUuidsInRunningOrder, callback);
                    } catch (AuthenticatorException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Account", e);
                        cb.failure(err);
                    } catch (OperationCanceledException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Canceled", e);
                        cb.failure(err);
                    } catch (Exception e) {
                        RetrofitError err = RetrofitError.unexpectedError("Unexpected", e);
                        cb.failure(err);
                    }
                }
            };
            t.start();

        }
    }



    /**
     * Requests one store app by UUID to add it to the running list, after first checking locally
     * that the list has room. The body carries only the system data.
     */
    public static void downloadAppFromLoadedAppList(final Context context, final String uuid, Callback<DownloadedAppContainer> cb) {

        log.debug("download_app_from_loaded_app_list");

        final AccountManager accountManager = AccountManager.get(context);

        final Account[] accounts = accountManager.getAccountsByType("com.jalveza.android");

        GenericCloudCallback<DownloadedAppContainer> callback = new GenericCloudCallback<>();
        callback.callback = cb;
        callback.context = context;
        if (accounts.length < 1) {
            log.debug("Sync-Defaults: There should be at least one account in Accounts & sync");
            cb.failure(RetrofitError.unexpectedError(context.getResources().getString(R.string.error_no_account_found), new Throwable()));
        } else {
            final Account account = accounts[0];
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        String authToken = accountManager.blockingGetAuthToken(account, "Full access", true);
                        CloudManagerInterface cloudManagerInterface = retrieveStoreInterface(authToken, 1);
                        // Counts the apps stored locally in the RUNNING state. This count alone
                        // decides whether the cloud is contacted.
                        ArrayList<CloudElementSummary> runningApps = CloudAppsDatabaseHandler.getAppsWithGivenState(context, CloudAppsDatabaseHandler.AppState.RUNNING);
                        // At most 12 apps may be in the running list
                        if(runningApps.size() < 12) {
                            BaseCloudRequestModel baseCloudRequestModel = new BaseCloudRequestModel();
                            populateSystemData(baseCloudRequestModel);

                            cloudManagerInterface.getApp(uuid, baseCloudRequestModel, callback);

                            log.debug("CLOUD CALL - APP to RUNNING - uuid = " + uuid + ". Details 2.0.2");
                        } else {
                            // With 12 or more running apps the cloud is never called and cb gets a
                            // bare "Fail" error. For example, 11 running apps send the request and
                            // 12 do not.
                            cb.failure(RetrofitError.unexpectedError("Fail", new Throwable()));
                        }
                    } catch (AuthenticatorException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Account", e);
                        cb.failure(err);
                    } catch (OperationCanceledException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Canceled", e);
                        cb.failure(err);
                    } catch (Exception e) {
                        RetrofitError err = RetrofitError.unexpectedError("Unexpected", e);
                        cb.failure(err);
                    }
                }
            };
            t.start();
        }
    }

    /**
     * Fetches a stream by UUID. The body is a freshly built ChannelSettingsChange on which only
     * the system data is set here; no channel settings are added to it.
     */
    public static void downloadStream(final Context context, final String uuid, Callback<StreamDownloadResponse> cb) {
        log.debug("CLOUD CALLS: download_stream");
        final AccountManager accountManager = AccountManager.get(context);

        final Account[] accounts = accountManager.getAccountsByType("com.jalveza.android");

        GenericCloudCallback<StreamDownloadResponse> callback = new GenericCloudCallback<>();
        callback.callback = cb;
        callback.context = context;
        if(accounts.length < 1) {
            log.debug("Sync-Defaults: There should be at least one account in Accounts & sync");
            cb.failure(RetrofitError.unexpectedError(context.getResources().getString(R.string.error_no_account_found), new Throwable()));
        } else {
            final Account account = accounts[0];
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        String authToken = accountManager.blockingGetAuthToken(account, "Full access", true);
                        CloudManagerInterface cloudManagerInterface = retrieveStoreInterface(authToken, 1);

                        ChannelSettingsChange channelSettingsChange = new ChannelSettingsChange();
                        populateSystemData(channelSettingsChange);

                        cloudManagerInterface.downloadStream(uuid, channelSettingsChange, callback);
                    } catch (AuthenticatorException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Account", e);
                        cb.failure(err);
                    } catch (OperationCanceledException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Canceled", e);
                        cb.failure(err);
                    } catch (Exception e) {
                        RetrofitError err = RetrofitError.unexpectedError("Unexpected", e);
                        cb.failure(err);
                    }
                }
            };
            t.start();
        }
    }

    /**
     * Reads the stored rating of an element from the API v2 endpoint (apiUrl 2). The interface
     * receives platform first and uuid second, the reverse of this method's parameter order.
     */
    public static void getRating(final Context context, final String uuid, final String platform, Callback<RatingItemGetResponse> cb) {
        log.debug("CLOUD CALLS: download_stream");
        final AccountManager accountManager = AccountManager.get(context);

        final Account[] accounts = accountManager.getAccountsByType("com.jalveza.android");

        GenericCloudCallback<RatingItemGetResponse> callback = new GenericCloudCallback<>();
        callback.callback = cb;
        callback.context = context;
        if (accounts.length < 1) {
            log.debug("Sync-Defaults: There should be at least one account in Accounts & sync");
            cb.failure(RetrofitError.unexpectedError(context.getResources().getString(R.string.error_no_account_found), new Throwable()));
        } else {
            final Account account = accounts[0];
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        String authToken = accountManager.blockingGetAuthToken(account, "Full access", true);
                        CloudManagerInterface cloudManagerInterface = retrieveStoreInterface(authToken, 2);
                        cloudManagerInterface.getRating(platform, uuid, callback);
                    } catch (AuthenticatorException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Account", e);
                        cb.failure(err);
                    } catch (OperationCanceledException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Canceled", e);
                        cb.failure(err);
                    } catch (Exception e) {
                        RetrofitError err = RetrofitError.unexpectedError("Unexpected", e);
                        cb.failure(err);
                    }
                }
            };
            t.start();
        }
    }

    /**
     * Reads the user's newsletter subscriptions. No body and no system data are sent, only the
     * Authorization and Content-Type headers.
     */
    public static void getNewsletterSettings(final Context context, final Callback<NewsletterResponse> cb) {
        log.debug("CLOUD CALLS: set_newsletter_settings");
        final AccountManager accountManager = AccountManager.get(context);

        final Account[] accounts = accountManager.getAccountsByType("com.jalveza.android");

        GenericCloudCallback<NewsletterResponse> callback = new GenericCloudCallback<>();
        callback.callback = cb;
        callback.context = context;
        if (accounts.length < 1) {
            log.debug("Sync-Defaults: There should be at least one account in Accounts & sync");
            cb.failure(RetrofitError.unexpectedError(context.getResources().getString(R.string.error_no_account_found), new Throwable()));
        } else {
            final Account account = accounts[0];
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        String authToken = accountManager.blockingGetAuthToken(account, "Full access", true);
                        CloudManagerInterface cloudManagerInterface = retrieveStoreInterface(authToken, 1);
                        cloudManagerInterface.getNewsletter(callback);
                    } catch (AuthenticatorException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Account", e);
                        cb.failure(err);
                    } catch (OperationCanceledException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Canceled", e);
                        cb.failure(err);
                    } catch (Exception e) {
                        RetrofitError err = RetrofitError.unexpectedError("Unexpected", e);
                        cb.failure(err);
                    }
                }
            };
            t.start();
        }
    }

    /**
     * Writes the given newsletter items to the cloud as passed. The reply uses the same
     * NewsletterResponse type as getNewsletterSettings.
     */
    public static void setNewsletterSettings(final Context context, final List<NewsletterItem> list, final Callback<NewsletterResponse> cb) {
        log.debug("CLOUD CALLS: set_newsletter_settings");
        final AccountManager accountManager = AccountManager.get(context);

        final Account[] accounts = accountManager.getAccountsByType("com.jalveza.android");

        GenericCloudCallback<NewsletterResponse> callback = new GenericCloudCallback<>();
        callback.callback = cb;
        callback.context = context;
        if (accounts.length < 1) {
            log.debug("Sync-Defaults: There should be at least one account in Accounts & sync");
            cb.failure(RetrofitError.unexpectedError(context.getResources().getString(R.string.error_no_account_found), new Throwable()));
        } else {
            final Account account = accounts[0];
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        String authToken = accountManager.blockingGetAuthToken(account, "Full access", true);
                        CloudManagerInterface cloudManagerInterface = retrieveStoreInterface(authToken, 1);
                        cloudManagerInterface.setNewsletter(list, callback);
                    } catch (AuthenticatorException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Account", e);
                        cb.failure(err);
                    } catch (OperationCanceledException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Canceled", e);
                        cb.failure(err);
                    } catch (Exception e) {
                        RetrofitError err = RetrofitError.unexpectedError("Unexpected", e);
                        cb.failure(err);
                    }
                }
            };
            t.start();
        }
    }

    /**
     * Posts a rating to the v2 endpoint. The system data is gathered into a BaseCloudRequestModel
     * and then flattened by getJSONFromSystemData into a string that travels next to the rating.
     * The model object itself is not sent.
     */
    public static void addRating(final Context context, final String uuid, final String platform, final RatingCloudItem ratingInfo, Callback<RatingItemPostResponse> cb) {
        log.debug("CLOUD CALLS: download_stream");
        final AccountManager accountManager = AccountManager.get(context);

        final Account[] accounts = accountManager.getAccountsByType("com.jalveza.android");

        GenericCloudCallback<RatingItemPostResponse> callback = new GenericCloudCallback<>();
        callback.callback = cb;
        callback.context = context;
        if (accounts.length < 1) {
            log.debug("Sync-Defaults: There should be at least one account in Accounts & sync");
            cb.failure(RetrofitError.unexpectedError(context.getResources().getString(R.string.error_no_account_found), new Throwable()));
        } else {
            final Account account = accounts[0];
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        String authToken = accountManager.blockingGetAuthToken(account, "Full access", true);
                        CloudManagerInterface cloudManagerInterface = retrieveStoreInterface(authToken, 2);
                        BaseCloudRequestModel baseCloudRequestModel = new BaseCloudRequestModel();
                        populateSystemData(baseCloudRequestModel);
                        String defaultHeader = getJSONFromSystemData(baseCloudRequestModel);
                        cloudManagerInterface.addRating(platform, uuid, ratingInfo, defaultHeader, callback);
                    } catch (AuthenticatorException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Account", e);
                        cb.failure(err);
                    } catch (OperationCanceledException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Canceled", e);
                        cb.failure(err);
                    } catch (Exception e) {
                        RetrofitError err = RetrofitError.unexpectedError("Unexpected", e);
                        cb.failure(err);
                    }
                }
            };
            t.start();
        }
    }

    /**
     * Fetches activity data for an interval type at epochTime, with the caller's time zone offset
     * in minutes. No thread is started here, so the token lookup blocks the calling thread.
     * AccountManager forbids that wait on the main thread: there its IllegalStateException comes
     * back through cb as an "Unexpected" failure.
     */
    public static void getActivityFromCloud(final Context context, String intervalType, long epochTime, int timeZoneOffsetMinutes, Callback<CloudActivityResponse> cb) {
        log.debug("CLOUD CALLS: get_activity_from_cloud");
        final AccountManager accountManager = AccountManager.get(context);

        final Account[] accounts = accountManager.getAccountsByType("com.jalveza.android");

        GenericCloudCallback<CloudActivityResponse> callback = new GenericCloudCallback<>();
        callback.callback = cb;
        callback.context = context;
        if (accounts.length < 1) {
            log.debug("Sync-Defaults: There should be at least one account in Accounts & sync");
            cb.failure(RetrofitError.unexpectedError(context.getResources().getString(R.string.error_no_account_found), new Throwable()));
        } else {
            final Account account = accounts[0];

            // All failures in this block, including the no-account case above, are delivered
            // synchronously on the caller's thread before the method returns.
            try {
                String authToken = accountManager.blockingGetAuthToken(account, "Full access", true);
                CloudManagerInterface cloudManagerInterface = retrieveStoreInterface(authToken, 1);
                cloudManagerInterface.getActivity(intervalType, epochTime, timeZoneOffsetMinutes, callback);

            } catch (AuthenticatorException e) {
                RetrofitError err = RetrofitError.unexpectedError("Account", e);
                cb.failure(err);
            } catch (OperationCanceledException e) {
                RetrofitError err = RetrofitError.unexpectedError("Canceled", e);
                cb.failure(err);
            } catch (Exception e) {
                RetrofitError err = RetrofitError.unexpectedError("Unexpected", e);
                cb.failure(err);

            }

        }
    }

    /**
     * Check if a Vector App has auth method (OAuth etc.) and return it's auth method and authIds
     */
    public static void getAppAuthMethod(final Context context, final String uuid, final Callback<AuthMethodResponse> cb) {

        // Asks which authorization scheme an app needs. The body is only the system data, and the
        // app is identified by the UUID in the call.
        log.debug("CLOUD CALLS: getAppAuthMethod");

        final AccountManager accountManager = AccountManager.get(context);

        final Account[] accounts = accountManager.getAccountsByType("com.jalveza.android");

        GenericCloudCallback<AuthMethodResponse> callback = new GenericCloudCallback<>();
        callback.callback = cb;
        callback.context = context;
        if(accounts.length < 1) {
            log.debug("Sync-Defaults: There should be at least one account in Accounts & sync");
            cb.failure(RetrofitError.unexpectedError(context.getResources().getString(R.string.error_no_account_found), new Throwable()));
        } else {
            final Account account = accounts[0];
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        String authToken = accountManager.blockingGetAuthToken(account, "Full access", true);
                        CloudManagerInterface cloudManagerInterface = retrieveStoreInterface(authToken, 1);
                        BaseCloudRequestModel baseCloudRequestModel = new BaseCloudRequestModel();
                        populateSystemData(baseCloudRequestModel);

                        cloudManagerInterface.getAppAuthMethod(uuid, baseCloudRequestModel, callback);
                    } catch (AuthenticatorException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Account", e);
                        cb.failure(err);
                    } catch (OperationCanceledException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Canceled", e);
                        cb.failure(err);
                    } catch (Exception e) {
                        RetrofitError err = RetrofitError.unexpectedError("Unexpected", e);
                        cb.failure(err);
                    }
                }
            };
            t.start();
        }
    }

    /**
     * Check if a Vector Stream has auth method (OAuth etc.) and return it's auth method and authIds.
     */
    public static void getStreamAuthMethod(final Context context, final String uuid, final Callback<AuthMethodResponse> cb) {
        // Differs from getAppAuthMethod in also sending the stream's version. The version is read
        // from the local database on the worker thread.
        log.debug("CLOUD CALLS: getStreamAuthMethod");

        final AccountManager accountManager = AccountManager.get(context);

        final Account[] accounts = accountManager.getAccountsByType("com.jalveza.android");

        GenericCloudCallback<AuthMethodResponse> callback = new GenericCloudCallback<>();
        callback.callback = cb;
        callback.context = context;
        if(accounts.length < 1) {
            log.debug("Sync-Defaults: There should be at least one account in Accounts & sync");
            cb.failure(RetrofitError.unexpectedError(context.getResources().getString(R.string.error_no_account_found), new Throwable()));
        } else {
            final Account account = accounts[0];
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        String authToken = accountManager.blockingGetAuthToken(account, "Full access", true);
                        CloudManagerInterface cloudManagerInterface = retrieveStoreInterface(authToken, 1);

                        // getStreamFromDb runs on the worker thread. If it finds no stream and
                        // returns null, stream.getVersion() throws, and cb gets an "Unexpected"
                        // failure instead of a request.
                        Stream stream = StreamsDatabaseHandler.getStreamFromDb(uuid, context);
                        BaseCloudRequestModel baseCloudRequestModel = new BaseCloudRequestModel();
                        populateSystemData(baseCloudRequestModel);

                        cloudManagerInterface.getStreamAuthMethod(uuid, stream.getVersion(), baseCloudRequestModel, callback);
                    } catch (AuthenticatorException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Account", e);
                        cb.failure(err);
                    } catch (OperationCanceledException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Canceled", e);
                        cb.failure(err);
                    } catch (Exception e) {
                        RetrofitError err = RetrofitError.unexpectedError("Unexpected", e);
                        cb.failure(err);
                    }
                }
            };
            t.start();
        }
    }

    /**
     * Fetches the settings an app can offer. The body is a freshly constructed
     * AuthCredentialsRequest, and the interface is built for v1.
     */
    public static void getAppSettings(final Context context, final String uuid, final Map<String, String> credentialsMap, Callback<PossibleSettingsResponse> cb) {
        log.debug("CLOUD CALLS: getAppSettings");
        final AccountManager accountManager = AccountManager.get(context);

        final Account[] accounts = accountManager.getAccountsByType("com.jalveza.android");

        GenericCloudCallback<PossibleSettingsResponse> callback = new GenericCloudCallback<>();
        callback.callback = cb;
        callback.context = context;
        if(accounts.length < 1) {
            log.debug("Sync-Defaults: There should be at least one account in Accounts & sync");
            cb.failure(RetrofitError.unexpectedError(context.getResources().getString(R.string.error_no_account_found), new Throwable()));
        } else {
            final Account account = accounts[0];
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        String authToken = accountManager.blockingGetAuthToken(account, "Full access", true);
                        CloudManagerInterface cloudManagerInterface = retrieveStoreInterface(authToken, 1);
                        cloudManagerInterface.getAppSettings(uuid, new AuthCredentialsRequest(), callback);
                    } catch (AuthenticatorException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Account", e);
                        cb.failure(err);
                    } catch (OperationCanceledException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Canceled", e);
                        cb.failure(err);
                    } catch (Exception e) {
                        RetrofitError err = RetrofitError.unexpectedError("Unexpected", e);
                        cb.failure(err);
                    }
                }
            };
            t.start();
        }
    }

    /**
     * Builds the same kind of request as getStreamAuthMethod, but takes UUID and version from the
     * Stream argument instead of the database. A null stream therefore fails on the worker thread
     * as "Unexpected".
     */
    public static void getStreamSettings(final Context context, final Stream stream, final Callback<PossibleSettingsResponse> cb){
        log.debug("CLOUD CALLS: getStreamSettings");
        final AccountManager accountManager = AccountManager.get(context);

        final Account[] accounts = accountManager.getAccountsByType("com.jalveza.android");

        GenericCloudCallback<PossibleSettingsResponse> callback = new GenericCloudCallback<>();
        callback.callback = cb;
        callback.context = context;
        if(accounts.length < 1) {
            log.debug("Sync-Defaults: There should be at least one account in Accounts & sync");
            cb.failure(RetrofitError.unexpectedError(context.getResources().getString(R.string.error_no_account_found), new Throwable()));
        } else {
            final Account account = accounts[0];
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        String authToken = accountManager.blockingGetAuthToken(account, "Full access", true);
                        CloudManagerInterface cloudManagerInterface = retrieveStoreInterface(authToken, 1);
                        BaseCloudRequestModel request = new BaseCloudRequestModel();
                        populateSystemData(request);

                        cloudManagerInterface.getStreamSettings(stream.getUuid(), stream.getVersion(), request, callback);
                    } catch (AuthenticatorException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Account", e);
                        cb.failure(err);
                    } catch (OperationCanceledException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Canceled", e);
                        cb.failure(err);
                    } catch (Exception e) {
                        RetrofitError err = RetrofitError.unexpectedError("Unexpected", e);
                        cb.failure(err);
                    }
                }
            };
            t.start();
        }
    }

    /**
     * Fetches the options of a dependent app setting. The AppOptionsRequest carries the selection
     * just made, the query parameter and the map of settings chosen so far, and populateSystemData
     * then adds the system data to it.
     */
    public static void getAppSettingOptions(final Context context, final String vectorAppUuid, final String afterWhatUserSelection, final String requestQueryParam, final Map<String, String> authCredentials, final Map<String, Setting> userSettings, final Callback<StreamSettingOptionsResponse> cb) {
        log.debug("CLOUD CALLS: getStreamSettings");
        final AccountManager accountManager = AccountManager.get(context);

        final Account[] accounts = accountManager.getAccountsByType("com.jalveza.android");

        GenericCloudCallback<StreamSettingOptionsResponse> callback = new GenericCloudCallback<>();
        callback.callback = cb;
        callback.context = context;
        if(accounts.length < 1) {
            log.debug("Sync-Defaults: There should be at least one account in Accounts & sync");
            cb.failure(RetrofitError.unexpectedError(context.getResources().getString(R.string.error_no_account_found), new Throwable()));
        } else {
            final Account account = accounts[0];
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        String authToken = accountManager.blockingGetAuthToken(account, "Full access", true);
                        CloudManagerInterface cloudManagerInterface = retrieveStoreInterface(authToken, 1);
                        AppOptionsRequest request = new AppOptionsRequest(afterWhatUserSelection, requestQueryParam, userSettings);
                        populateSystemData(request);

                        cloudManagerInterface.getAppSettingOptions(vectorAppUuid, request, callback);
                    } catch (AuthenticatorException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Account", e);
                        cb.failure(err);
                    } catch (OperationCanceledException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Canceled", e);
                        cb.failure(err);
                    } catch (Exception e) {
                        RetrofitError err = RetrofitError.unexpectedError("Unexpected", e);
                        cb.failure(err);
                    }
                }
            };
            t.start();
        }
    }


    /**
     * Requests a share link of the given type for the share values item, on v1. With no account,
     * this method logs through android.util.Log and reports the literal message "No account"
     * instead of the localized resource string.
     */
    public static void getShareLink(final Context context, final String type, final ShareValuesItem shareValuesItem, Callback<ShareServerResponse> cb) {
        log.debug("CLOUD CALLS: getShareLink");
        final AccountManager accountManager = AccountManager.get(context);

        final Account[] accounts = accountManager.getAccountsByType("com.jalveza.android");

        GenericCloudCallback<ShareServerResponse> callback = new GenericCloudCallback<>();
        callback.callback = cb;
        callback.context = context;
        if(accounts.length < 1) {
            Log.d("Sync-Defaults:", "There should be at least one account in Accounts & sync");
            cb.failure(RetrofitError.unexpectedError("No account", new Throwable()));
        } else {
            final Account account = accounts[0];
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        String authToken = accountManager.blockingGetAuthToken(account, "Full access", true);
                        CloudManagerInterface cloudManagerInterface = retrieveStoreInterface(authToken, 1);
                        cloudManagerInterface.getShareLink(type, shareValuesItem, callback);
                    } catch (AuthenticatorException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Account", e);
                        cb.failure(err);
                    } catch (OperationCanceledException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Canceled", e);
                        cb.failure(err);
                    } catch (Exception e) {
                        RetrofitError err = RetrofitError.unexpectedError("Unexpected", e);
                        cb.failure(err);
                    }
                }
            };
            t.start();
        }
    }

    /**
     * Upload the push notification endpoint ARN to the cloud.
     * @param context
     */
    public static void updateAccountInfo(final Context context, Callback<SyncResponse> cb){
        // Sends a UserModel on which only the push endpoint is set. The token is fetched first,
        // and all other UserModel fields keep whatever the constructor gives them.
        final AccountManager accountManager = AccountManager.get(context);

        final Account[] accounts = accountManager.getAccountsByType("com.jalveza.android");

        GenericCloudCallback<SyncResponse> callback = new GenericCloudCallback<>();
        callback.callback = cb;
        callback.context = context;
        if(accounts.length < 1) {
            log.debug("Sync-Defaults: There should be at least one account in Accounts & sync");
            cb.failure(RetrofitError.unexpectedError(context.getResources().getString(R.string.error_no_account_found), new Throwable()));
        } else {
            final Account account = accounts[0];
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        String authToken = accountManager.blockingGetAuthToken(account, "Full access", true);

                        UserModel user = new UserModel();

                        // The endpoint comes from the push notification initializer on each call,
                        // so the value uploaded is whatever that initializer holds at this moment.
                        user.setEndpointArn(RemotePushNotificationsInitializer.getEndpointArn(context));

                        CloudManagerInterface cloudManagerInterface = retrieveStoreInterface(authToken, 1);
                        cloudManagerInterface.updateInfo(user, callback);

                    } catch (AuthenticatorException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Account", e);
                        cb.failure(err);
                    } catch (OperationCanceledException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Canceled", e);
                        cb.failure(err);
                    } catch (Exception e) {
                        RetrofitError err = RetrofitError.unexpectedError("Unexpected", e);
                        cb.failure(err);
                    }
                }
            };
            t.start();
        }
    }

    /**
     * Subscribes a stream to a single placement. The given StreamPlacementModel becomes the only
     * entry of the channel settings' subscription list, and those settings are sent as the new
     * channel settings with the state "SUBSCRIBED".
     */
    public static void subscribeStream(final Context context, final String streamUuid, final StreamPlacementModel subscriptionModel, final StreamChannelSettings channelSettings, Callback<StreamDownloadResponse> cb) {
        log.debug("CLOUD CALLS: subscribe_stream");
        final AccountManager accountManager = AccountManager.get(context);

        final Account[] accounts = accountManager.getAccountsByType("com.jalveza.android");

        GenericCloudCallback<StreamDownloadResponse> callback = new GenericCloudCallback<>();
        callback.callback = cb;
        callback.context = context;
        if(accounts.length < 1) {
            log.debug("Sync-Defaults: There should be at least one account in Accounts & sync");
            cb.failure(RetrofitError.unexpectedError(context.getResources().getString(R.string.error_no_account_found), new Throwable()));
        } else {
            final Account account = accounts[0];
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        String authToken = accountManager.blockingGetAuthToken(account, "Full access", true);
                        CloudManagerInterface cloudManagerInterface = retrieveStoreInterface(authToken, 1);
                        List<StreamPlacementModel> subscriptions = new ArrayList<>();
                        subscriptions.add(subscriptionModel);
                        log.debug("SUBSCRIBE: on app with uuid = " + subscriptionModel.getAppUuid());
                        // This writes into the caller's channelSettings object, replacing any list
                        // it held, so the caller sees the one-item subscription list afterwards.
                        channelSettings.setSubscriptions(subscriptions);

                        ChannelSettingsChange channelSettingsChange = new ChannelSettingsChange();

                        channelSettingsChange.setNewChannelSettings(channelSettings);

                        // The version sent with the state change comes from the local database
                        // copy of the stream. A missing stream makes getVersion throw, which is
                        // reported as "Unexpected".
                        Stream stream = StreamsDatabaseHandler.getStreamFromDb(streamUuid, context);
                        populateSystemData(channelSettingsChange);


                        // This JSON is built only for the debug line below; Retrofit serializes
                        // the request body on its own.
                        Gson gson = new Gson();
                        String settingsToString = gson.toJson(channelSettingsChange);

                        log.debug("SUBSCRIBE stream - " + settingsToString + " uuid = " + streamUuid);

                        cloudManagerInterface.changeStreamState(streamUuid, stream.getVersion(), "SUBSCRIBED", channelSettingsChange, callback);
                    } catch (AuthenticatorException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Account", e);
                        cb.failure(err);
                    } catch (OperationCanceledException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Canceled", e);
                        cb.failure(err);
                    } catch (Exception e) {
                        RetrofitError err = RetrofitError.unexpectedError("Unexpected", e);
                        cb.failure(err);
                    }
                }
            };
            t.start();
        }
    }

    /**
     * Sends the state "UNSUBSCRIBE_FROM_CHANNEL" with the caller's own ChannelSettingsChange.
     * populateSystemData fills that object in place, so the caller's object gains the system
     * fields.
     */
    public static void unsubscribeChannel(final Context context, final Stream stream, final ChannelSettingsChange channelSettingsChange, Callback<StreamDownloadResponse> cb) {
        log.debug("CLOUD CALLS: unsubscribe_channel");
        final AccountManager accountManager = AccountManager.get(context);

        final Account[] accounts = accountManager.getAccountsByType("com.jalveza.android");

        GenericCloudCallback<StreamDownloadResponse> callback = new GenericCloudCallback<>();
        callback.callback = cb;
        callback.context = context;
        if (accounts.length < 1) {
            log.debug("Sync-Defaults: There should be at least one account in Accounts & sync");
            cb.failure(RetrofitError.unexpectedError(context.getResources().getString(R.string.error_no_account_found), new Throwable()));
        } else {
            final Account account = accounts[0];
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        String authToken = accountManager.blockingGetAuthToken(account, "Full access", true);
                        CloudManagerInterface cloudManagerInterface = retrieveStoreInterface(authToken, 1);

                        populateSystemData(channelSettingsChange);

                        log.debug("UNSUBSCRIBE stream - " + stream.getName());

                        cloudManagerInterface.changeStreamState(stream.getUuid(), stream.getVersion(), "UNSUBSCRIBE_FROM_CHANNEL", channelSettingsChange, callback);
                    } catch (AuthenticatorException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Account", e);
                        cb.failure(err);
                    } catch (OperationCanceledException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Canceled", e);
                        cb.failure(err);
                    } catch (Exception e) {
                        RetrofitError err = RetrofitError.unexpectedError("Unexpected", e);
                        cb.failure(err);
                    }
                }
            };
            t.start();
        }
    }

    /**
     * Sends the state "UNINSTALLED". The stream's current channel settings go in as the old
     * settings, and no new settings are set on the change.
     */
    public static void uninstallStream(final Context context, final Stream stream, Callback<StreamDownloadResponse> cb) {
        log.debug("CLOUD CALLS: uninstall_stream");
        final AccountManager accountManager = AccountManager.get(context);

        final Account[] accounts = accountManager.getAccountsByType("com.jalveza.android");
        GenericCloudCallback<StreamDownloadResponse> callback = new GenericCloudCallback<>();
        callback.callback = cb;
        callback.context = context;
        if (accounts.length < 1) {
            log.debug("Sync-Defaults: There should be at least one account in Accounts & sync");
            cb.failure(RetrofitError.unexpectedError(context.getResources().getString(R.string.error_no_account_found), new Throwable()));
        } else {
            final Account account = accounts[0];
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        String authToken = accountManager.blockingGetAuthToken(account, "Full access", true);
                        CloudManagerInterface cloudManagerInterface = retrieveStoreInterface(authToken, 1);

                        ChannelSettingsChange channelSettingsChange = new ChannelSettingsChange();

                        channelSettingsChange.setOldChannelSettings(stream.getChannelSettings());
                        populateSystemData(channelSettingsChange);

                        cloudManagerInterface.changeStreamState(stream.getUuid(), stream.getVersion(), "UNINSTALLED", channelSettingsChange, callback);
                    } catch (AuthenticatorException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Account", e);
                        cb.failure(err);
                    } catch (OperationCanceledException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Canceled", e);
                        cb.failure(err);
                    } catch (Exception e) {
                        RetrofitError err = RetrofitError.unexpectedError("Unexpected", e);
                        cb.failure(err);
                    }
                }
            };
            t.start();
        }
    }

    /**
     * Asks for the default app set filtered by watch shape. getShapeFilters yields a single AND
     * filter on deviceCompatibility, passed as the fourth CloudRequestModel argument with the
     * first three null.
     */
    public static void getDefaultApps(final Context context, Callback<RetrievedFullAppsContainer> cb) {
        log.debug("CLOUD CALLS: get_list_of_defaults_from_store");
        final AccountManager accountManager = AccountManager.get(context);

        final Account[] accounts = accountManager.getAccountsByType("com.jalveza.android");

        GenericCloudCallback<RetrievedFullAppsContainer> callback = new GenericCloudCallback<>();
        callback.callback = cb;
        callback.context = context;
        if (accounts.length < 1) {
            log.debug("Sync-Defaults: There should be at least one account in Accounts & sync");
            cb.failure(RetrofitError.unexpectedError(context.getResources().getString(R.string.error_no_account_found), new Throwable()));

        } else {
            final Account account = accounts[0];

            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        String authToken = accountManager.blockingGetAuthToken(account, "Full access", true);
                        // The shape is read on the worker thread. A null value makes
                        // getShapeFilters throw NullPointerException, which is reported as
                        // "Unexpected".
                        String shape = SharedPreferencesHelper.getWatchShape(context);

                        List<Filter> andFilterList = getShapeFilters(shape);
                        CloudRequestModel cloudRequestModel = new CloudRequestModel(null, null, null, andFilterList);

                        Gson gson = new Gson();
                        String filtersJson = gson.toJson(cloudRequestModel);
                        log.debug("Default filters sent to cloud: " + filtersJson);

                        CloudManagerInterface cloudManagerInterface = retrieveStoreInterface(authToken, 1);
                        // populateSystemData runs after the filters were logged, so the logged
                        // JSON lacks the system fields that are actually sent.
                        populateSystemData(cloudRequestModel);
                        cloudManagerInterface.getAppDefaults(cloudRequestModel, callback);

                    } catch (AuthenticatorException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Account", e);
                        cb.failure(err);
                    } catch (OperationCanceledException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Canceled", e);
                        cb.failure(err);
                    } catch (Exception e) {
                        RetrofitError err = RetrofitError.unexpectedError("Unexpected", e);
                        cb.failure(err);
                    }
                }
            };
            t.start();
        }
    }

    /**
     * Works like getDefaultApps but sends no filters: all four CloudRequestModel arguments are
     * null, and only the system data is added.
     */
    public static void getDefaultsStreams(final Context context, Callback<DefaultStreamsModel> cb ){
        log.debug("CLOUD CALLS: get_defaults_streams");
        final AccountManager accountManager = AccountManager.get(context);
        final Account[] accounts = accountManager.getAccountsByType("com.jalveza.android");
        GenericCloudCallback<DefaultStreamsModel> callback = new GenericCloudCallback<>();
        callback.callback = cb;
        callback.context = context;
        if (accounts.length < 1) {
            log.debug("Sync-Defaults: There should be at least one account in Accounts & sync");
            cb.failure(RetrofitError.unexpectedError(context.getResources().getString(R.string.error_no_account_found), new Throwable()));

        } else {
            final Account account = accounts[0];

            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        String authToken = accountManager.blockingGetAuthToken(account, "Full access", true);

                        CloudRequestModel cloudRequestModel = new CloudRequestModel(null, null, null, null);
                        CloudManagerInterface cloudManagerInterface = retrieveStoreInterface(authToken, 1);
                        populateSystemData(cloudRequestModel);
                        cloudManagerInterface.getDefaultStreams(cloudRequestModel, callback);

                    } catch (AuthenticatorException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Account", e);
                        cb.failure(err);
                    } catch (OperationCanceledException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Canceled", e);
                        cb.failure(err);
                    } catch (Exception e) {
                        RetrofitError err = RetrofitError.unexpectedError("Unexpected", e);
                        cb.failure(err);
                    }
                }
            };
            t.start();
        }
    }

    /**
     * Fetches the options of one stream setting, named by settingNameKey, given the user's current
     * choice and the earlier choices. UUID and version come from the Stream argument.
     */
    public static void getStreamSettingsOptions(final Context context, final Stream stream, final String settingNameKey, final String userSelection, final Map<String, Setting> previousUserSelections, final Callback<StreamSettingOptionsResponse> cb) {
        final AccountManager accountManager = AccountManager.get(context);
        final Account[] accounts = accountManager.getAccountsByType("com.jalveza.android");
        GenericCloudCallback<StreamSettingOptionsResponse> callback = new GenericCloudCallback<>();
        callback.callback = cb;
        callback.context = context;

        if (accounts.length < 1) {
            log.debug("Sync-Defaults: There should be at least one account in Accounts & sync");
            cb.failure(RetrofitError.unexpectedError(context.getResources().getString(R.string.error_no_account_found), new Throwable()));
        } else {
            final Account account = accounts[0];
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        String authToken = accountManager.blockingGetAuthToken(account, "Full access", true);
                        CloudManagerInterface cloudManagerInterface = retrieveStoreInterface(authToken, 1);
                        StreamOptionsRequest request = new StreamOptionsRequest(settingNameKey, userSelection, previousUserSelections);
                        populateSystemData(request);
                        cloudManagerInterface.getStreamSettingOptions(stream.getUuid(), stream.getVersion(), request, callback);
                    } catch (AuthenticatorException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Account", e);
                        cb.failure(err);
                    } catch (OperationCanceledException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Canceled", e);
                        cb.failure(err);
                    } catch (Exception e) {
                        RetrofitError err = RetrofitError.unexpectedError("Unexpected", e);
                        cb.failure(err);
                    }
                }
            };
            t.start();
        }
    }

    /**
     * Stores auth credentials for the element identified by element_type and uuid. Here the names
     * are swapped against the other methods: cb is the wrapper and callback is the caller's.
     */
    public static void setAuthCredentials(final Context context, final String element_type, final String uuid, final AuthCredentialsCloudModel body, final Callback<HashMap<String, String>> callback) {
        final AccountManager accountManager = AccountManager.get(context);
        final Account[] accounts = accountManager.getAccountsByType("com.jalveza.android");
        GenericCloudCallback<HashMap<String, String>> cb = new GenericCloudCallback<>();
        cb.callback = callback;
        cb.context = context;

        if (accounts.length < 1) {
            log.debug("Sync-Defaults: There should be at least one account in Accounts & sync");
            callback.failure(RetrofitError.unexpectedError(context.getResources().getString(R.string.error_no_account_found), new Throwable()));

        } else {
            final Account account = accounts[0];
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        // The caller's body is filled in place with the system data before the
                        // token is fetched.
                        populateSystemData(body);
                        String authToken = accountManager.blockingGetAuthToken(account, "Full access", true);
                        CloudManagerInterface cloudInterface = retrieveStoreInterface(authToken, 1);
                        cloudInterface.setAuthCredetentialsForStream(element_type, uuid, body, cb);

                    } catch (OperationCanceledException e) {
                        e.printStackTrace();
                        RetrofitError err = RetrofitError.unexpectedError("Unexpected", e);
                        callback.failure(err);
                    } catch (IOException e) {
                        e.printStackTrace();
                        RetrofitError err = RetrofitError.unexpectedError("Unexpected", e);
                        callback.failure(err);
                    } catch (AuthenticatorException e) {
                        e.printStackTrace();
                        RetrofitError err = RetrofitError.unexpectedError("Unexpected", e);
                        callback.failure(err);
                    }
                }
            };
            t.start();
        }
    }

    /**
     * Pushes the watch's current app arrangement, as built by Helpers.getCurrentWatchAppsState, to
     * the cloud as the new defaults.
     */
    public static void syncDefaultsToCloud(final Context context, final Callback<RetrievedFullAppsContainer> callback) {
        final AccountManager accountManager = AccountManager.get(context);
        final Account[] accounts = accountManager.getAccountsByType("com.jalveza.android");
        GenericCloudCallback<RetrievedFullAppsContainer> cb = new GenericCloudCallback<>();
        cb.callback = callback;
        cb.context = context;

        if (accounts.length < 1) {
            log.debug("Sync-Defaults: There should be at least one account in Accounts & sync");
            callback.failure(RetrofitError.unexpectedError(context.getResources().getString(R.string.error_no_account_found), new Throwable()));

        } else {
            final Account account = accounts[0];
            Thread t = new Thread() {
                @Override
                public void run() {

                    try {
                        String authToken = accountManager.blockingGetAuthToken(account, "Full access", true);
                        CloudManagerInterface cloudInterface = retrieveStoreInterface(authToken, 1);
                        UpdateDefaultsModel rotd = Helpers.getCurrentWatchAppsState(context);

                        // The running app ids are read only to log them. The data actually sent is
                        // whatever rotd holds.
                        List<Integer> runningApps = CloudAppsDatabaseHandler.getAppIdsInRunningOrder(context);
                        for (Integer i : runningApps) {
                            log.debug("SETUP: running apps = " + i);
                        }
                        log.debug("SETUP: What gets synced as defaults = " + rotd.toString());
                        log.debug("SETUP: Trying to sync defaults to cloud.");

                        cloudInterface.updateDefaults(rotd, cb);
                    } catch (OperationCanceledException e) {
                        e.printStackTrace();
                        RetrofitError err = RetrofitError.unexpectedError("Canceled", e);
                        callback.failure(err);
                    } catch (IOException e) {
                        e.printStackTrace();
                        RetrofitError err = RetrofitError.unexpectedError("Unexpected", e);
                        callback.failure(err);
                    } catch (AuthenticatorException e) {
                        e.printStackTrace();
                        RetrofitError err = RetrofitError.unexpectedError("Account", e);
                        callback.failure(err);
                    } catch (Exception e) {
                        RetrofitError err = RetrofitError.unexpectedError("Unexpected", e);
                        callback.failure(err);
                    }
                }
            };
            t.start();
        }
    }

    /**
     * Uses the account passed in by the caller, so there is no no-account branch. The size log
     * runs on the calling thread and throws there if listSleep is null, before any thread starts.
     */
    public static void syncSleep(Context context, Account account, List<SleepCloud> listSleep, Callback<ServerResponseModel> callback) {
        log.debug("Sleep to sync: " + listSleep.size());
        GenericCloudCallback<ServerResponseModel> cb = new GenericCloudCallback<>();
        cb.callback = callback;
        cb.context = context;

        final AccountManager accountManager = AccountManager.get(context);

        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    // The token is fetched on the worker thread for the given account.
                    String authToken = accountManager.blockingGetAuthToken(account, "Full access", true);

                    // An empty or null token is only logged. The upload still goes out with that
                    // value as the Authorization header.
                    if (TextUtils.isEmpty(authToken)) {
                        log.error("The user should be authenticated before data is being synced");
                    }

                    // The one-argument overload always builds the authenticated interface for API
                    // v1.
                    CloudManagerInterface cloudInterface = retrieveStoreInterface(authToken);
                    cloudInterface.syncActivitiesSleep(listSleep, cb);
                } catch (AuthenticatorException e) {
                    RetrofitError err = RetrofitError.unexpectedError("Account", e);
                    callback.failure(err);
                } catch (OperationCanceledException e) {
                    RetrofitError err = RetrofitError.unexpectedError("Canceled", e);
                    callback.failure(err);
                } catch (Exception e) {
                    RetrofitError err = RetrofitError.unexpectedError("Unexpected", e);
                    callback.failure(err);
                }
            }
        };
        t.start();
    }

    /**
     * Follows the same steps as syncSleep, uploading activity records instead of sleep records.
     * The caller supplies the account, and the list size is logged on the calling thread.
     */
    public static void syncActivity(Context context, Account account, List<UserActivityDataModel> listActivity, Callback<ServerResponseModel> callback) {
        log.debug("Activity to sync: " + listActivity.size());
        GenericCloudCallback<ServerResponseModel> cb = new GenericCloudCallback<>();
        cb.callback = callback;
        cb.context = context;

        final AccountManager accountManager = AccountManager.get(context);

        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    String authToken = accountManager.blockingGetAuthToken(account, "Full access", true);

                    // As in syncSleep, a missing token is logged and the request is sent anyway.
                    if (TextUtils.isEmpty(authToken)) {
                        log.error("The user should be authenticated before data is being synced");
                    }

                    CloudManagerInterface cloudInterface = retrieveStoreInterface(authToken);
                    cloudInterface.syncActivities(listActivity, cb);
                } catch (AuthenticatorException e) {
                    RetrofitError err = RetrofitError.unexpectedError("Account", e);
                    callback.failure(err);
                } catch (OperationCanceledException e) {
                    RetrofitError err = RetrofitError.unexpectedError("Canceled", e);
                    callback.failure(err);
                } catch (Exception e) {
                    RetrofitError err = RetrofitError.unexpectedError("Unexpected", e);
                    callback.failure(err);
                }
            }
        };
        t.start();
    }

    /**
     * Follows the same steps as syncSleep for watch log entries, uploaded through syncLogs on v1.
     */
    public static void syncLogs(Context context, Account account, List<WatchLogDataModel> listLogs, Callback<ServerResponseModel> callback) {
        log.debug("Activity to sync: " + listLogs.size());
        GenericCloudCallback<ServerResponseModel> cb = new GenericCloudCallback<>();
        cb.callback = callback;
        cb.context = context;

        final AccountManager accountManager = AccountManager.get(context);

        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    String authToken = accountManager.blockingGetAuthToken(account, "Full access", true);

                    if (TextUtils.isEmpty(authToken)) {
                        log.error("The user should be authenticated before data is being synced");
                    }

                    CloudManagerInterface cloudInterface = retrieveStoreInterface(authToken);
                    cloudInterface.syncLogs(listLogs, cb);
                } catch (AuthenticatorException e) {
                    RetrofitError err = RetrofitError.unexpectedError("Account", e);
                    callback.failure(err);
                } catch (OperationCanceledException e) {
                    RetrofitError err = RetrofitError.unexpectedError("Canceled", e);
                    callback.failure(err);
                } catch (Exception e) {
                    RetrofitError err = RetrofitError.unexpectedError("Unexpected", e);
                    callback.failure(err);
                }
            }
        };
        t.start();
    }


    /**
     * Syncs the given streams with expired TTL to the cloud
     */
    public static void syncStreamTtlExpiredToCloud(final Context context, final List<StreamLogItem> list, final Callback<ServerResponseModel> callback) {
        // Reports stream log items whose TTL expired. The system data is passed as a JSON string
        // argument, not inside the list.
        final AccountManager accountManager = AccountManager.get(context);
        final Account[] accounts = accountManager.getAccountsByType("com.jalveza.android");
        GenericCloudCallback<ServerResponseModel> cb = new GenericCloudCallback<>();
        cb.callback = callback;
        cb.context = context;

        if (accounts.length < 1) {
            log.debug("Sync-Defaults: There should be at least one account in Accounts & sync");
            callback.failure(RetrofitError.unexpectedError(context.getResources().getString(R.string.error_no_account_found), new Throwable()));
        } else {
            final Account account = accounts[0];
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        String authToken = accountManager.blockingGetAuthToken(account, "Full access", true);
                        CloudManagerInterface cloudInterface = retrieveStoreInterface(authToken, 1);

                        BaseCloudRequestModel baseCloudRequestModel = new BaseCloudRequestModel();
                        populateSystemData(baseCloudRequestModel);
                        String defaultHeader = getJSONFromSystemData(baseCloudRequestModel);
                        cloudInterface.syncStreamLogExpired(defaultHeader, list, cb);
                    } catch (OperationCanceledException e) {
                        e.printStackTrace();
                        RetrofitError err = RetrofitError.unexpectedError("Canceled", e);
                        callback.failure(err);
                    } catch (IOException e) {
                        e.printStackTrace();
                        RetrofitError err = RetrofitError.unexpectedError("Unexpected", e);
                        callback.failure(err);
                    } catch (AuthenticatorException e) {
                        e.printStackTrace();
                        RetrofitError err = RetrofitError.unexpectedError("Account", e);
                        callback.failure(err);
                    }
                }
            };
            t.start();
        }
    }

    /**
     * Use this method to confirm the success or failure of an update, after we have the new CPU id.
     */
    public static void confirmUpdateDoneOnWatchWithCpuId(final Context context, final Long updateNumber, final UpdateService.UpdateType updateType, final CpuRegisterUnregisterModel cpuRegisterUnregisterModel, final Callback<ServerResponseModel> callback) {
        // Confirms the result of update updateNumber on v2, sending the CPU id model. updateType
        // is used only in the log line.
        final AccountManager accountManager = AccountManager.get(context);
        final Account[] accounts = accountManager.getAccountsByType("com.jalveza.android");
        GenericCloudCallback<ServerResponseModel> cb = new GenericCloudCallback<>();
        cb.callback = callback;
        cb.context = context;

        if (accounts.length < 1) {
            log.debug("Sync-Defaults: There should be at least one account in Accounts & sync");
            callback.failure(RetrofitError.unexpectedError(context.getResources().getString(R.string.error_no_account_found), new Throwable()));
        } else {
            final Account account = accounts[0];
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        String authToken = accountManager.blockingGetAuthToken(account, "Full access", true);
                        CloudManagerInterface cloudInterface = retrieveStoreInterface(authToken, 2);

                        log.info("UPDATE: Confirm update for VOS with cpu id for " + updateType.name());

                        cloudInterface.confirmUpdateWithCpuId(updateNumber, cpuRegisterUnregisterModel, cb);
                    } catch (AuthenticatorException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Account", e);
                        callback.failure(err);
                    } catch (OperationCanceledException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Canceled", e);
                        callback.failure(err);
                    } catch (Exception e) {
                        RetrofitError err = RetrofitError.unexpectedError("Unexpected", e);
                        callback.failure(err);
                    }
                }
            };
            t.start();
        }
    }


    /**
     * Asks v2 for the software update of type updateType that fits the watch described by
     * watchOsDetailsModel.
     */
    public static void retrieveUpdateDetails(final Context context, final WatchOsDetailsModel watchOsDetailsModel, final String updateType, Callback<SoftwareUpdateModel> callback) {
        log.debug("COMPATIBILITY - Started retrieval of system update details for compatibility");

        final AccountManager accountManager = AccountManager.get(context);
        final Account[] accounts = accountManager.getAccountsByType("com.jalveza.android");
        GenericCloudCallback<SoftwareUpdateModel> cb = new GenericCloudCallback<>();
        cb.callback = callback;
        cb.context = context;

        if (accounts.length < 1) {
            log.debug("Sync-Defaults: There should be at least one account in Accounts & sync");
            callback.failure(RetrofitError.unexpectedError(context.getResources().getString(R.string.error_no_account_found), new Throwable()));
        } else {
            final Account account = accounts[0];
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        String authToken = accountManager.blockingGetAuthToken(account, "Full access", true);
                        CloudManagerInterface cloudInterface = retrieveStoreInterface(authToken, 2);

                        cloudInterface.getSoftwareUpdate(updateType, watchOsDetailsModel, cb);
                    } catch (AuthenticatorException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Account", e);
                        callback.failure(err);
                    } catch (OperationCanceledException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Canceled", e);
                        callback.failure(err);
                    } catch (Exception e) {
                        RetrofitError err = RetrofitError.unexpectedError("Unexpected", e);
                        callback.failure(err);
                    }
                }
            };
            thread.start();
        }
    }

    /**
     * Downloads the contextual settings stored in the cloud from v1. No body is sent.
     */
    public static void downloadContextualSettings(Context context, Callback<ResponseContextual> callback) {

        final AccountManager accountManager = AccountManager.get(context);
        final Account[] accounts = accountManager.getAccountsByType("com.jalveza.android");
        GenericCloudCallback<ResponseContextual> cb = new GenericCloudCallback<>();
        cb.callback = callback;
        cb.context = context;

        if (accounts.length < 1) {
            log.debug("Sync-Defaults: There should be at least one account in Accounts & sync");
            callback.failure(RetrofitError.unexpectedError(context.getResources().getString(R.string.error_no_account_found), new Throwable()));
        } else {
            final Account account = accounts[0];

            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        String authToken = accountManager.blockingGetAuthToken(account, "Full access", true);
                        CloudManagerInterface cloudInterface = retrieveStoreInterface(authToken);
                        cloudInterface.getContextualFromCloud(cb);
                    } catch (AuthenticatorException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Account", e);
                        callback.failure(err);
                    } catch (OperationCanceledException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Canceled", e);
                        callback.failure(err);
                    } catch (Exception e) {
                        RetrofitError err = RetrofitError.unexpectedError("Unexpected", e);
                        callback.failure(err);
                    }
                }
            };
            t.start();
        }
    }


    /**
     * Upload the contextual settings from the phone to the cloud.
     */
    public static void uploadUserContextualSettings(Context context, Callback<ServerResponseModel> callback) {

        // Packs the phone's contextual settings through Helpers and uploads the resulting list to
        // v1.
        final AccountManager accountManager = AccountManager.get(context);
        final Account[] accounts = accountManager.getAccountsByType("com.jalveza.android");
        GenericCloudCallback<ServerResponseModel> cb = new GenericCloudCallback<>();
        cb.callback = callback;
        cb.context = context;

        if (accounts.length < 1) {
            log.debug("Upload-contextual: There should be at least one account in Accounts & sync");
            callback.failure(RetrofitError.unexpectedError(context.getResources().getString(R.string.error_no_account_found), new Throwable()));
        } else {
            final Account account = accounts[0];
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        String authToken = accountManager.blockingGetAuthToken(account, "Full access", true);
                        CloudManagerInterface cloudInterface = retrieveStoreInterface(authToken);
                        // Packing reads from the application context rather than the caller's
                        // context, and happens on the worker thread after the token is fetched.
                        List<ContextualItem> packed = Helpers.packContextualSettingsForUpload(context.getApplicationContext());
                        cloudInterface.syncContextualInCloud(packed, cb);
                    } catch (AuthenticatorException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Account", e);
                        callback.failure(err);
                    } catch (OperationCanceledException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Canceled", e);
                        callback.failure(err);
                    } catch (Exception e) {
                        RetrofitError err = RetrofitError.unexpectedError("Unexpected", e);
                        callback.failure(err);
                    }
                }
            };
            t.start();
        }
    }

    /***********************************************************************************************
     * START SETTINGS ------------------
     **********************************************************************************************/

    /**
     * Upload watch settings from phone to the cloud.
     * @param context Context of the caller.
     * @param callback Callback for the work done in background.
     */
    public static void uploadUserSettings(Context context, Callback<ServerResponseModel> callback) {

        // Packs the user's watch settings into a LocalSettingsModel and uploads it to v1.
        final AccountManager accountManager = AccountManager.get(context);
        final Account[] accounts = accountManager.getAccountsByType("com.jalveza.android");
        GenericCloudCallback<ServerResponseModel> cb = new GenericCloudCallback<>();
        cb.callback = callback;
        cb.context = context;

        if (accounts.length < 1) {
            log.debug("Upload-contextual: There should be at least one account in Accounts & sync");
            callback.failure(RetrofitError.unexpectedError(context.getResources().getString(R.string.error_no_account_found), new Throwable()));
        } else {
            final Account account = accounts[0];
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        String authToken = accountManager.blockingGetAuthToken(account, "Full access", true);
                        CloudManagerInterface cloudInterface = retrieveStoreInterface(authToken);
                        LocalSettingsModel packed = Helpers.packUserSettingsForUpload(context.getApplicationContext());
                        // The packed settings are serialized once more here just for the debug
                        // log; Retrofit serializes them again when sending.
                        log.debug("UPDATE SETTINGS: " + new Gson().toJson(packed));
                        cloudInterface.putSettingsInCloud(packed, cb);
                    } catch (AuthenticatorException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Account", e);
                        callback.failure(err);
                    } catch (OperationCanceledException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Canceled", e);
                        callback.failure(err);
                    } catch (Exception e) {
                        RetrofitError err = RetrofitError.unexpectedError("Unexpected", e);
                        callback.failure(err);
                    }
                }
            };
            t.start();
        }
    }

    /**
     * Download watch settings from the cloud.
     */
    public static void downloadUserSettings(Context context, Callback<RemoteSettingsModel> callback) {

        // Fetches the user's watch settings from v1. No body is sent, and the RemoteSettingsModel
        // result is forwarded to the callback unchanged.
        final AccountManager accountManager = AccountManager.get(context);
        final Account[] accounts = accountManager.getAccountsByType("com.jalveza.android");
        GenericCloudCallback<RemoteSettingsModel> cb = new GenericCloudCallback<>();
        cb.callback = callback;
        cb.context = context;

        if (accounts.length < 1) {
            log.debug("Download-settings: There should be at least one account in Accounts & sync");
            callback.failure(RetrofitError.unexpectedError(context.getResources().getString(R.string.error_no_account_found), new Throwable()));
        } else {
            final Account account = accounts[0];
            Thread t = new Thread() {

                @Override
                public void run() {
                    try {
                        String authToken = accountManager.blockingGetAuthToken(account, "Full access", true);
                        CloudManagerInterface cloudInterface = retrieveStoreInterface(authToken);
                        cloudInterface.getSettingsFromCloud(cb);
                    } catch (AuthenticatorException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Account", e);
                        callback.failure(err);
                    } catch (OperationCanceledException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Canceled", e);
                        callback.failure(err);
                    } catch (Exception e) {
                        RetrofitError err = RetrofitError.unexpectedError("Unexpected", e);
                        callback.failure(err);
                    }
                }
            };
            t.start();
        }

    }

    /***********************************************************************************************
     * END SETTINGS ------------------
     **********************************************************************************************/

    public static void queryStore(Context context, AppsOption appOption, int offset, String keyword, Callback<StoreQuery> cb) {
        // Runs a paged store search on v2 with five results per page. Type, shape, page and
        // keyword all travel as query parameters, and the system data travels as a JSON string.
        final AccountManager accountManager = AccountManager.get(context);
        final Account[] accounts = accountManager.getAccountsByType("com.jalveza.android");
        GenericCloudCallback<StoreQuery> callback = new GenericCloudCallback<>();
        callback.callback = cb;
        callback.context = context;

        if (accounts.length < 1) {
            log.debug("Download-settings: There should be at least one account in Accounts & sync");
            cb.failure(RetrofitError.unexpectedError(context.getResources().getString(R.string.error_no_account_found), new Throwable()));
        } else {
            final Account account = accounts[0];
            Thread t = new Thread() {

                @Override
                public void run() {
                    try {
                        String authToken = accountManager.blockingGetAuthToken(account, "Full access", true);
                        CloudManagerInterface cloudInterface = retrieveStoreInterface(authToken, 2);
                        HashMap<String, String> params = new HashMap<>();
                        // offset counts pages, not items: offset 0 gives from=0 and offset 3 gives
                        // from=15, each with size 5.
                        params.put("from", (offset*5)+"");
                        params.put("size", "5");
                        // Only WATCHFACE, APP and STREAM add a type parameter. Any other
                        // AppsOption, or null, leaves the type out, so the query is not narrowed
                        // by type.
                        if(appOption == AppsOption.WATCHFACE) {
                            params.put("type", "watchface");
                        } else if(appOption == AppsOption.APP) {
                            params.put("type", "app");
                        } else if(appOption == AppsOption.STREAM) {
                            params.put("type", "stream");
                        }

                        // Case-sensitive shape check. A null shape queries SQUARE_144 elements.
                        if("round".equals(SharedPreferencesHelper.getWatchShape(context))) {
                            // Sends the enum constant's name(), for example ROUND_240. Because the
                            // check above is case-sensitive, "ROUND" queries SQUARE_144 here even
                            // though populateSystemData would mark the device as ROUND_240.
                            params.put("compatibility", WatchType.ROUND_240.name());
                        } else {
                            params.put("compatibility", WatchType.SQUARE_144.name());
                        }
                        // A null or empty keyword sends no q parameter.
                        if(!TextUtils.isEmpty(keyword)) {
                            params.put("q", keyword);
                        }
                        BaseCloudRequestModel baseCloudRequestModel = new BaseCloudRequestModel();
                        populateSystemData(baseCloudRequestModel);
                        // The system data is passed as a JSON string argument instead of being put
                        // into the query map.
                        String defaultHeader = getJSONFromSystemData(baseCloudRequestModel);
                        cloudInterface.queryStore(defaultHeader, params, callback);
                    } catch (AuthenticatorException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Account", e);
                        cb.failure(err);
                    } catch (OperationCanceledException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Canceled", e);
                        cb.failure(err);
                    } catch (Exception e) {
                        RetrofitError err = RetrofitError.unexpectedError("Unexpected", e);
                        cb.failure(err);
                    }
                }
            };
            t.start();
        }
    }

    /**
     * Use this method to perform the call to get the slideshow configuration from the Store.
     * @param context The caller's context.
     * @param cb The callback to be run in background.
     */
    public static void getStoreSlideshow(final Context context, Callback<RecommendQuery> cb) {
        log.debug("Get store slideshow");
        final AccountManager accountManager = AccountManager.get(context);
        final Account[] accounts = accountManager.getAccountsByType("com.jalveza.android");
        GenericCloudCallback<RecommendQuery> callback = new GenericCloudCallback<>();
        callback.callback = cb;
        callback.context = context;

        if (accounts.length < 1) {
            log.debug("Download-settings: There should be at least one account in Accounts & sync");
            cb.failure(RetrofitError.unexpectedError(context.getResources().getString(R.string.error_no_account_found), new Throwable()));
        } else {
            final Account account = accounts[0];
            // The slideshow is fetched from v2 with no body and no system data.
            Thread t = new Thread() {

                @Override
                public void run() {
                    try {
                        String authToken = accountManager.blockingGetAuthToken(account, "Full access", true);
                        CloudManagerInterface cloudInterface = retrieveStoreInterface(authToken, 2);
                        cloudInterface.getStoreSlideshow(callback);
                    } catch (AuthenticatorException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Account", e);
                        cb.failure(err);
                    } catch (OperationCanceledException e) {
                        RetrofitError err = RetrofitError.unexpectedError("Canceled", e);
                        cb.failure(err);
                    } catch (Exception e) {
                        RetrofitError err = RetrofitError.unexpectedError("Unexpected", e);
                        cb.failure(err);
                    }
                }
            };
            t.start();
        }
    }

    /**
     * Logs in without an account or token. retrieveStoreInterface(int) adds only the JSON
     * Content-Type header and no error handler, and the wrapper gets no context.
     */
    public static void accountLogin(final UserModel userInfo, Callback<LoginResponseModel> cb) {
        log.debug("Account login.");

        GenericCloudCallback<LoginResponseModel> callback = new GenericCloudCallback<>();
        callback.callback = cb;

            // Any exception while building the interface or queuing the call reaches cb as
            // "Unexpected", bypassing the wrapper.
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        CloudManagerInterface cloudInterface = retrieveStoreInterface(1);
                        cloudInterface.userLogin(userInfo, callback);
                    } catch (Exception e) {
                        RetrofitError err = RetrofitError.unexpectedError("Unexpected", e);
                        cb.failure(err);
                    }
                }
            };
            t.start();
    }
    /**
     * Creates an account on v1 without authorization, with the same thread and error handling as
     * accountLogin.
     */
    public static void accountSignUp(final UserModel userInfo, Callback<ServerResponseModel> cb) {
        log.debug("Account sign up.");

        GenericCloudCallback<ServerResponseModel> callback = new GenericCloudCallback<>();
        callback.callback = cb;

            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        CloudManagerInterface cloudInterface = retrieveStoreInterface(1);
                        cloudInterface.createAccount(userInfo, callback);
                    } catch (Exception e) {
                        RetrofitError err = RetrofitError.unexpectedError("Unexpected", e);
                        cb.failure(err);
                    }
                }
            };
            t.start();
    }

    /**
     * Uploads a file as multipart form data to the base API endpoint (apiUrl 0), with the system
     * data as a JSON string. A single catch reports every exception, including token failures, as
     * "Unexpected".
     */
    public static void uploadWatchFile(final Context context, File multipartFile, Callback<ServerResponseModel> cb) {
        log.debug("CRASH LOGS: Send watch logs.");

        final AccountManager accountManager = AccountManager.get(context);
        final Account[] accounts = accountManager.getAccountsByType("com.jalveza.android");
        GenericCloudCallback<ServerResponseModel> callback = new GenericCloudCallback<>();
        callback.callback = cb;
        callback.context = context;

        if (accounts.length < 1) {
            log.debug("CRASH LOGS: There should be at least one account in Accounts & sync");
            cb.failure(RetrofitError.unexpectedError(context.getResources().getString(R.string.error_no_account_found), new Throwable()));
        } else {
            final Account account = accounts[0];
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        String authToken = accountManager.blockingGetAuthToken(account, "Full access", true);
                        BaseCloudRequestModel baseCloudRequestModel = new BaseCloudRequestModel();
                        populateSystemData(baseCloudRequestModel);
                        String defaultHeader = getJSONFromSystemData(baseCloudRequestModel);
                        // The multipart builder leaves Content-Type to the multipart body and sets
                        // no CloudErrorHandler.
                        CloudManagerInterface cloudInterface = CloudManagerHandler.retrieveStoreInterfaceForMultipart(authToken, 0);
                        // The file is wrapped with the MIME type multipart/form-data and handed to
                        // Retrofit as is.
                        TypedFile typedFile = new TypedFile("multipart/form-data", multipartFile);
                        cloudInterface.uploadWatchFile(typedFile, defaultHeader, callback);
                    } catch (Exception e) {
                        RetrofitError err = RetrofitError.unexpectedError("Unexpected", e);
                        cb.failure(err);
                    }
                }
            };
            t.start();
        }

    }

    /**
     * Method to format the default system data into a JSON string to be added into the headers
     * from the request.
     *
     * @param model Model with the system data.
     * @return JSON string with system data.
     */
    private static String getJSONFromSystemData(BaseCloudRequestModel model) {
        // The keys mirror BaseCloudRequestModel's getters. org.json's put removes a key whose
        // value is null, so a model whose cpuId was never set produces JSON without cpuId.
        JSONObject gsonMappings;
        String s = "";

        try {
            gsonMappings = new JSONObject();
            gsonMappings.put("deviceType", model.getDeviceType());
            gsonMappings.put("appVersion", model.getAppVersion());
            gsonMappings.put("kernelVersion", model.getKernelVersion());
            gsonMappings.put("endpointArn", model.getEndpointArn());
            gsonMappings.put("deviceCompatibility", model.getDeviceCompatibility());
            gsonMappings.put("cpuId", model.getCpuId());
            s = gsonMappings.toString();
        } catch (JSONException exception) {
            // On a JSONException the error is logged and the empty string initialized above is
            // returned, and that empty string is what the request then carries.
            log.error("CloudManagerHandler: Exception while formatting the JSON " + exception.getMessage());
        }

        return s;

    }

    /**
     * Fills the shared system fields on any request model from global state: the application
     * context and saved preferences, never the caller's context. Every value is written into the
     * model in place.
     */
    private static void populateSystemData(BaseCloudRequestModel baseCloudRequestModel) {
        Context context = VectorApplication.getAppContext();
        // Reads the system info last saved in preferences. When none is stored, the kernel version
        // is left as the model already had it.
        SystemInfo systemInfo = VectorApplication.getPrefInstance().getObject("last_known_system_info", SystemInfo.class);
        if(systemInfo != null) {
            baseCloudRequestModel.setKernelVersion(Helpers.getSystemInfoAsString(systemInfo, "kernel"));
        }

        baseCloudRequestModel.setDeviceType("android");
        // The app version is this fixed string and is not read from the package info.
        baseCloudRequestModel.setAppVersion("2.0.2");
        // The push endpoint is read afresh on each call, so every request carries the endpoint
        // known at that moment.
        baseCloudRequestModel.setEndpointArn(RemotePushNotificationsInitializer.getEndpointArn(context));
        String watcShape = SharedPreferencesHelper.getWatchShape(context);
        // A null shape leaves deviceCompatibility unset. Unlike the checks in syncOrder,
        // queryStore and getShapeFilters, this comparison ignores case, so "ROUND" maps to
        // ROUND_240 here.
        if(watcShape == null) {
            log.error("populateSystemData: Shape is null!");
        } else {
            if(watcShape.equalsIgnoreCase("round")) {
                baseCloudRequestModel.setDeviceCompatibility(WatchType.ROUND_240.asString());
            } else {
                baseCloudRequestModel.setDeviceCompatibility(WatchType.SQUARE_144.asString());
            }
        }

        // The CPU id is copied only when one is saved; otherwise any value already on the model
        // stays. The preference is read twice, once to test and once to copy.
        if(SharedPreferencesHelper.getWatchNewCpuId(context) != null) {
            baseCloudRequestModel.setCpuId(SharedPreferencesHelper.getWatchNewCpuId(context));
        }

    }

    /**
     * Shortcut for the authenticated interface on API v1.
     */
    public static CloudManagerInterface retrieveStoreInterface(String token) {
        return retrieveStoreInterface(token, 1);
    }

    /**
     * Builds an unauthenticated interface: only Content-Type is added and no error handler is set.
     * apiUrl 2 selects v2, and every other value falls back to v1, including 0, which the
     * authenticated builder maps to the base URI.
     */
    public static CloudManagerInterface retrieveStoreInterface(int apiUrl) {

        log.debug("CLOUD CALLS: retrieve_store_interface");
        RestAdapter restAdapter = null;
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setRequestInterceptor(new RequestInterceptor() {

                    @Override
                    public void intercept(RequestFacade request) {
                        request.addHeader("Content-Type", "application/json");

                    }
                });

        switch (apiUrl) {
            case 1:
                restAdapter = builder
                        .setEndpoint(UrlConfig.getApiV1Uri())
                        .build();
                break;
            case 2:
                restAdapter = builder
                        .setEndpoint(UrlConfig.getApiV2Uri())
                        .build();
                break;

            default:
                restAdapter = builder
                        .setEndpoint(UrlConfig.getApiV1Uri())
                        .build();
                break;
        }
        // A new RestAdapter and proxy are created on every call; nothing is cached between
        // requests.
        CloudManagerInterface cloudService = restAdapter.create(CloudManagerInterface.class);

        return cloudService;
    }

    /**
     * Builds an authenticated interface. The interceptor adds the raw token, with no scheme
     * prefix, as the Authorization header on every request, and CloudErrorHandler handles
     * failures. apiUrl 0 is the base API URI, 1 is v1, 2 is v2 and any other value is v1.
     */
    public static CloudManagerInterface retrieveStoreInterface(final String authToken, int apiUrl) {

        log.debug("[CLOUD CALLS]: retrieve_store_interface");
        RestAdapter restAdapter = null;
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setRequestInterceptor(new RequestInterceptor() {

                    @Override
                    public void intercept(RequestFacade request) {
                        request.addHeader("Content-Type", "application/json");

                        // A missing token is only logged. The header is added anyway with that
                        // null or empty value.
                        if (authToken == null || authToken.isEmpty()) {
                            log.debug("No token saved in shared preferences");
                        }
                        request.addHeader("Authorization", authToken);
                    }
                })
                .setErrorHandler(new CloudErrorHandler());

        // The interceptor runs on every request made through this interface, so the token captured
        // here is reused for each call.
        switch (apiUrl) {
            case 0:
                restAdapter = builder
                        .setEndpoint(UrlConfig.getApiUri())
                        .build();
                break;
            case 1:
                restAdapter = builder
                        .setEndpoint(UrlConfig.getApiV1Uri())
                        .build();
                break;
            case 2:
                restAdapter = builder
                        .setEndpoint(UrlConfig.getApiV2Uri())
                        .build();
                break;

            default:
                restAdapter = builder
                        .setEndpoint(UrlConfig.getApiV1Uri())
                        .build();
                break;
        }

        CloudManagerInterface cloudService = restAdapter.create(CloudManagerInterface.class);

        return cloudService;
    }

    /**
     * Uses the same endpoint mapping as the authenticated builder, but adds no JSON Content-Type
     * header, so the multipart body sets its own, and sets no CloudErrorHandler.
     */
    public static CloudManagerInterface retrieveStoreInterfaceForMultipart(final String authToken, int apiUrl) {

        log.debug("CLOUD CALLS: retrieve_store_interface");
        RestAdapter restAdapter = null;
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setRequestInterceptor(new RequestInterceptor() {

                    @Override
                    public void intercept(RequestFacade request) {
                        // As in the authenticated builder, a missing token is only logged and the
                        // Authorization header is still added.
                        if (authToken == null || authToken.isEmpty()) {
                            log.debug("No token saved in shared preferences");
                        }
                        request.addHeader("Authorization", authToken);
                    }
                });

        switch (apiUrl) {
            case 0:
                restAdapter = builder
                        .setEndpoint(UrlConfig.getApiUri())
                        .build();
                break;
            case 1:
                restAdapter = builder
                        .setEndpoint(UrlConfig.getApiV1Uri())
                        .build();
                break;
            case 2:
                restAdapter = builder
                        .setEndpoint(UrlConfig.getApiV2Uri())
                        .build();
                break;

            default:
                restAdapter = builder
                        .setEndpoint(UrlConfig.getApiV1Uri())
                        .build();
                break;
        }

        CloudManagerInterface cloudService = restAdapter.create(CloudManagerInterface.class);

        return cloudService;
    }


    /**
     * Returns a one-element AND list holding a single deviceCompatibility filter with one value.
     * Exactly "round" gives ROUND_240's asString() and anything else gives SQUARE_144's; a null
     * shape throws NullPointerException.
     */
    private static List<Filter> getShapeFilters(String shape) {
        log.debug("CLOUD CALLS: get_shape_filters");
        ArrayList<String> shapesSupported = new ArrayList<>();

        if(shape.equals("round")) {
            shapesSupported.add(WatchType.ROUND_240.asString());
        } else {
            shapesSupported.add(WatchType.SQUARE_144.asString());
        }

        Filter shapeFilter = new Filter("deviceCompatibility", shapesSupported);

        List<Filter> andFilterList = new ArrayList<>();
        andFilterList.add(shapeFilter);
        return andFilterList;
    }



    /**
     * Wraps a caller's callback to keep OfflineUtils' cloud status current. Any success marks the
     * cloud reachable, and a failure marks it unreachable only when there is no response or the
     * status is 0. For example, a 404 keeps the status as it was, while a failure with no response
     * marks the cloud offline.
     */
    static class GenericCloudCallback<T> implements Callback<T> {
        /**
         * The caller's callback. Each handler method sets it right after construction, and
         * forwarding would throw NullPointerException if it were left null.
         */
        Callback<T> callback;
        /**
         * Set by most handler methods and left null by accountLogin and accountSignUp.
         */
        Context context;
        @Override
        public void success(T t, Response response) {

            // The status is refreshed before forwarding, so the caller's success handler already
            // sees the online state.
            OfflineUtils.refreshOfflineCloudStatus(true);
            callback.success(t, response);
        }

        @Override
        public void failure(RetrofitError error) {
            // A real HTTP status means the server answered, so only a missing response or status 0
            // counts as offline.
            if(error.getResponse() == null || error.getResponse().getStatus() == 0) {
                OfflineUtils.refreshOfflineCloudStatus(false);
            }
            callback.failure(error);
        }
    }

}
