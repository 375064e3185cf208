/*
 * Declares the callback-based Retrofit calls for accounts, watch registration and updates,
 * activity and log sync, file upload, the store, ratings, streams and apps. A method with a void
 * return and a trailing Callback is run by Retrofit off the calling thread, and its outcome comes
 * back later through the callback's success or failure. The second createAccount and registerWatch
 * instead return their response and block until it arrives. @Header("versionInfo") attaches a
 * caller-supplied version string to the upload, store query, rating and stream-expiry calls.
 */
package com.jalveza.android.cloud_communication;

import com.google.gson.annotations.SerializedName;
import com.jalveza.android.models.AppAdditionalDataRequestModel;
import com.jalveza.android.models.AppCallbackProxyResponse;
import com.jalveza.android.models.AppOptionsRequest;
import com.jalveza.android.models.AuthCredentialsRequest;
import com.jalveza.android.models.AuthMethodResponse;
import com.jalveza.android.models.BaseCloudRequestModel;
import com.jalveza.android.models.ChannelSettingsChange;
import com.jalveza.android.models.CloudRequestModel;
import com.jalveza.android.models.ContextualItem;
import com.jalveza.android.models.CpuRegisterUnregisterModel;
import com.jalveza.android.models.DefaultStreamsModel;
import com.jalveza.android.models.DownloadedAppContainer;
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
import com.jalveza.android.models.StreamDownloadResponse;
import com.jalveza.android.models.StreamLogItem;
import com.jalveza.android.models.StreamOptionsRequest;
import com.jalveza.android.models.StreamSettingOptionsResponse;
import com.jalveza.android.models.SyncResponse;
import com.jalveza.android.models.UpdateDefaultsModel;
import com.jalveza.android.models.UserActivityDataModel;
import com.jalveza.android.models.UserModel;
import com.jalveza.android.models.WatchLogDataModel;
import com.jalveza.android.models.WatchOsDetailsModel;
import com.jalveza.android.models.cloud.AuthCredentialsCloudModel;
import com.jalveza.android.ui.chart.model.CloudActivityResponse;
import com.jalveza.android.ui.tabmenufragments.store.cloud.model.RatingCloudItem;
import com.jalveza.android.ui.tabmenufragments.store.cloud.model.RatingItemGetResponse;
import com.jalveza.android.ui.tabmenufragments.store.cloud.model.RatingItemPostResponse;
import com.jalveza.android.ui.tabmenufragments.store.cloud.model.RecommendQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.QueryMap;
import retrofit.mime.TypedFile;

/**
 * Each callback receives either the body type named in its generic argument or a RetrofitError, as
 * the upload handler in FileManager shows.
 */
public interface CloudManagerInterface {

    /**
     * Create account on Cloud from phone via POST call.
     *
     * @param userInfo
     * @param callback
     */
    @POST("/account")
    void createAccount(@Body UserModel userInfo, Callback<ServerResponseModel> callback);

    /**
     * Blocking twin of the callback createAccount above: the route and body are the same, but the
     * ServerResponseModel is returned directly, so the caller waits for the network round trip.
     */
    @POST("/account")
    ServerResponseModel createAccount(@Body UserModel userInfo);


    /**
     * Sync account on Cloud from phone.
     *
     * @param userInfo Instance of UserModel that will be sent as JSON to Cloud API.
     * @param callback
     */
    @PUT("/account/deviceInfo")
    void updateInfo(@Body UserModel userInfo, Callback<SyncResponse> callback);


    /**
     * Register watch
     *
     * @param cpuIdBody
     */
    @POST("/watch/register_UsingCpuID/{watchSerialNo}")
    ServerResponseModel registerWatch(@Path("watchSerialNo") String watchSerialNo, @Body CpuRegisterUnregisterModel cpuIdBody);



    /**
     * Check the status of the API server.
     *
     * @param callback
     */
    @GET("/details")
    void checkCloudStatus(Callback<ServerResponseModel> callback);


    /**
     * Confirm update with cpu_id.
     *
     * @param cpuIdBody
     */
    @POST("/watch/confirm_update/{osId}/")
    void confirmUpdateWithCpuId(@Path("osId") Long osId, @Body CpuRegisterUnregisterModel cpuIdBody,
                                Callback<ServerResponseModel> callback);


    /**
     * Sync activities with the Cloud.
     *
     * @param activities List of activities
     * @param callback
     */
    @POST("/activity")
    void syncActivities(@Body List<UserActivityDataModel> activities,
                        Callback<ServerResponseModel> callback);

    /**
     * Sync log data with the Cloud.
     *
     * @param logData
     * @param callback
     */
    @POST("/logdata")
    void syncLogs(@Body List<WatchLogDataModel> logData,
                  Callback<ServerResponseModel> callback);

    /**
     * Sync sleep data with the Cloud.
     *
     * @param sleepData
     * @param callback
     */
    @POST("/activity/sleep")
    void syncActivitiesSleep(@Body List<SleepCloud> sleepData,
                             Callback<ServerResponseModel> callback);

    /**
     * device fills the path, and the body is the list of strings in the order given; the signature
     * requires an ArrayList, so a caller holding another List type must copy it first.
     */
    @POST("/account/sync/{device}")
    void syncOrderToCloud(@Path("device") String device,
                          @Body ArrayList<String> order,
                          Callback<ServerResponseModel> callback);


    /**
     * Sent as multipart form data: the TypedFile becomes the part named "file", and the version
     * string travels in the versionInfo header rather than in a part.
     */
    @Multipart
    @POST("/upload/watchFile")
    void uploadWatchFile(@Part("file") TypedFile file, @Header("versionInfo") String version,
                         Callback<ServerResponseModel> callback);


    /**
     * Query the STORE for available elements.
     *
     * @param version
     * @param options
     * @param callback
     */
    @GET("/store")
    void queryStore(@Header("versionInfo") String version, @QueryMap HashMap<String, String> options,
                    Callback<StoreQuery> callback);

    /**
     * Query the STORE for slideshow images.
     *
     * @param callback
     */
    @GET("/store/slideshow")
    void getStoreSlideshow(Callback<RecommendQuery> callback);

    /**
     * Rating calls
     */

    // get all user rates for a channel
    @GET("/store/rate/{type}/{uuid}")
    void getRating(@Path("type") String type, @Path("uuid") String uuid, Callback<RatingItemGetResponse> callback);

    // add a user rating for a channel
    @POST("/store/rate/{type}/{uuid}")
    void addRating(@Path("type") String type, @Path("uuid") String uuid, @Body RatingCloudItem rating, @Header("versionInfo") String version,
                   Callback<RatingItemPostResponse> callback);





    /**
     * The request has no body, so the activity type, end timestamp and timezone offset written
     * into the path are the whole query.
     */
    @GET("/activity/{type}/{tsEnd}/{tsTimezoneOffset}")
    void getActivity(@Path("type") String type,
                     @Path("tsEnd") long endTime,
                     @Path("tsTimezoneOffset") int tzOffset,
                     Callback<CloudActivityResponse> callback);

    /**
     * Sends the ShareValuesItem as the body of a POST, and the reply is parsed into
     * ShareServerResponse.
     */
    @POST("/activity/share/{type}")
    void getShareLink(@Path("type") String type, @Body ShareValuesItem values, Callback<ShareServerResponse> callback);


    /**
     * Watch software update with CLOUD
     * @param updateType
     * @param osInfoBody
     * @param callback
     */
    @POST("/watch/get_update/{updateType}/")
    void getSoftwareUpdate(@Path("updateType") String updateType,
                                @Body WatchOsDetailsModel osInfoBody,
                                Callback<SoftwareUpdateModel> callback);


    /**
     * Download stream (change its state to DOWNLOADED).
     * @param streamUUID
     * @param changeParams
     * @param callback
     */
    @POST("/stream/change_stream_state/{streamUUID}/DOWNLOADED/")
    void downloadStream(@Path("streamUUID") String streamUUID,
                             @Body ChannelSettingsChange changeParams,
                             Callback<StreamDownloadResponse> callback);


    /***
     * Stream log expired
     */
    @POST("/stream/expired")
    void syncStreamLogExpired(@Header("versionInfo") String version, @Body List<StreamLogItem> items, Callback<ServerResponseModel> callback);


    /**
     * Change stream state
     * @param streamUUID
     * @param streamVersion
     * @param state
     * @param changeParams
     * @param callback
     */
    @POST("/stream/change_stream_state/{streamUUID}/{streamVersion}/{state}/")
    void changeStreamState(@Path("streamUUID") String streamUUID,
                             @Path("streamVersion") Integer streamVersion,
                             @Path("state") String state,
                             @Body ChannelSettingsChange changeParams,
                             Callback<StreamDownloadResponse> callback);


    /**
     * GET and PUT on this route both reply with a NewsletterResponse.
     */
    @GET("/account/newsletters")
    void getNewsletter(Callback<NewsletterResponse> newsletterItems);

    /**
     * Sends the full newsletter list as the body of a PUT to the same route that getNewsletter
     * reads.
     */
    @PUT("/account/newsletters")
    void setNewsletter(@Body List<NewsletterItem> newsletterItems, Callback<NewsletterResponse> newsletterResponse);


    /**
     * Get app (change its state to RUNNING).
     * @param uuid
     * @param userId
     * @param callback
     */
    @POST("/app/change_app_state/{uuid}/RUNNING")
    void getApp(@Path("uuid") String uuid, @Body BaseCloudRequestModel userId, Callback<DownloadedAppContainer> callback);


    /**
     * Notify app state change.
     * @param uuid - uuid of the app
     * @param newState - the new state
     * @param userId - who
     * @param callback - callback to treat response
     */
    @POST("/app/change_app_state/{uuid}/{newAppState}")
    void notifyAppStateChange(@Path("uuid") String uuid, @Path("newAppState") String newState, @Body BaseCloudRequestModel userId, Callback<DownloadedAppContainer> callback);


    //callback request
    @POST("/app/proxy/{uuid}/{version}")
    void callAppCallback(@Path("uuid") String uuid, @Path("version") String version, @Body AppAdditionalDataRequestModel requestModel, Callback<AppCallbackProxyResponse> callback);

    /**
     * Callback form of the default-apps route; its name differs from getDefaults in
     * CloudCommunicationInterface, but it builds the same request.
     */
    @POST("/app/apps/default")
    void getAppDefaults(@Body CloudRequestModel requestModel, Callback<RetrievedFullAppsContainer> callback);

    /**
     * Same route and body as the blocking updateDefaults, with the result delivered through the
     * callback instead of returned.
     */
    @POST("/app/updateDefaults/")
    void updateDefaults(@Body UpdateDefaultsModel requestModel, Callback<RetrievedFullAppsContainer> callback);


    //AUTHENTICATION

    @POST("/app/{uuid}/authMethod")
    void getAppAuthMethod (@Path("uuid") String uuid, @Body BaseCloudRequestModel baseAuthRequest, Callback<AuthMethodResponse> callback);

    /**
     * itemUUID fills {uuid}; the body is an AppOptionsRequest, while the reply type is the same
     * one getStreamSettingOptions uses.
     */
    @POST("/app/{uuid}/getOptions")
    void getAppSettingOptions(@Path("uuid") String itemUUID, @Body AppOptionsRequest streamOptions, Callback<StreamSettingOptionsResponse> callback);

    /**
     * Unlike getStreamSettings, which sends a BaseCloudRequestModel, the app variant sends an
     * AuthCredentialsRequest as its body.
     */
    @POST("/app/{uuid}/getSettings")
    void getAppSettings (@Path("uuid") String uuid, @Body AuthCredentialsRequest baseAuthRequest, Callback<PossibleSettingsResponse> callback);

    /**
     * Stream routes carry both the UUID and the version in the path, so the same stream at two
     * versions means two distinct URLs, and a null streamVersion cannot fill the path.
     */
    @POST("/stream/{streamUUID}/{streamVersion}/authMethod")
    void getStreamAuthMethod (@Path("streamUUID") String streamUUID, @Path("streamVersion") Integer streamVersion, @Body BaseCloudRequestModel baseAuthRequest, Callback<AuthMethodResponse> callback);

    /**
     * Stream counterpart of getAppSettingOptions, keyed by UUID and version and sending a
     * StreamOptionsRequest body.
     */
    @POST("/stream/{streamUUID}/{streamVersion}/getOptions")
    void getStreamSettingOptions(@Path("streamUUID") String streamUUID, @Path("streamVersion") Integer streamVersion, @Body StreamOptionsRequest streamOptions, Callback<StreamSettingOptionsResponse> callback);

    /**
     * The Java parameter is named uuid, but it fills {streamUUID}; the reply type is shared with
     * getAppSettings.
     */
    @POST ("/stream/{streamUUID}/{streamVersion}/getSettings")
    void getStreamSettings (@Path("streamUUID") String uuid, @Path("streamVersion") Integer streamVersion, @Body BaseCloudRequestModel baseAuthRequest, Callback<PossibleSettingsResponse> callback);

    /**
     * storeElement fills the first path segment, so this one method serves any top-level route
     * that accepts /{itemUUID}/setAuth; the reply is parsed as a flat string-to-string map rather
     * than a model class.
     */
    @POST("/{storeElement}/{itemUUID}/setAuth")
    void setAuthCredetentialsForStream(@Path("storeElement") String storeElement, @Path("itemUUID") String itemUUID, @Body AuthCredentialsCloudModel authCredentials, Callback<HashMap<String, String>> callback);



    /**
     * Same PUT /account route and LocalSettingsModel body as the blocking putSettingsInCloud in
     * CloudCommunicationInterface.
     */
    @PUT("/account")
    @SerializedName("alarmSettings")
    void putSettingsInCloud(@Body LocalSettingsModel localSettingsModel, Callback<ServerResponseModel> callback);

    /**
     * GET on /account/me with no arguments; the reply is parsed into RemoteSettingsModel.
     */
    @GET("/account/me")
    void getSettingsFromCloud(Callback<RemoteSettingsModel> callback);

    /**
     * Paired with getContextualFromCloud on the same route: the POST uploads the list, and the GET
     * reads it back as a ResponseContextual.
     */
    @POST("/account/contextual")
    void syncContextualInCloud(@Body List<ContextualItem> contextualItem, Callback<ServerResponseModel> callback);

    /**
     * Get the contextual items from the Cloud.
     *
     * @param callback
     */
    @GET("/account/contextual")
    void getContextualFromCloud(Callback<ResponseContextual> callback);


    /**
     * Login phone user
     * @param user
     * @param callback
     */
    @POST("/account/login")
    void userLogin(@Body UserModel user,Callback<LoginResponseModel> callback);


    /**
     * Passive streams
     */

     @POST("/stream/streams/default")
     void getDefaultStreams(@Body CloudRequestModel filters, Callback<DefaultStreamsModel> retrofitCallback);


}
