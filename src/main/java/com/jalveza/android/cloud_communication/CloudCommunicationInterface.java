/*
 * Declares blocking Retrofit calls to the cloud API: each method returns the parsed response
 * object directly, so a call holds the calling thread until the server answers, and a failure
 * arrives as a thrown exception rather than through a callback. Braced path segments are filled
 * from the matching @Path arguments, and each @Body argument is serialized as the request body.
 * Most routes here also appear in CloudManagerInterface with a trailing Callback, so the two
 * interfaces reach the same server routes in blocking and non-blocking form.
 */
package com.jalveza.android.cloud_communication;

import com.google.gson.annotations.SerializedName;
import com.jalveza.android.models.AppAdditionalDataRequestModel;
import com.jalveza.android.models.AppCallbackProxyResponse;
import com.jalveza.android.models.AppOptionsRequest;
import com.jalveza.android.models.AuthCredentialsRequest;
import com.jalveza.android.models.AuthMethodResponse;
import com.jalveza.android.models.BaseCloudRequestModel;
import com.jalveza.android.models.CloudRequestModel;
import com.jalveza.android.models.ContextualItem;
import com.jalveza.android.models.CpuRegisterUnregisterModel;
import com.jalveza.android.models.DefaultStreamsModel;
import com.jalveza.android.models.DownloadedAppContainer;
import com.jalveza.android.models.LocalSettingsModel;
import com.jalveza.android.models.PossibleSettingsResponse;
import com.jalveza.android.models.RemoteSettingsModel;
import com.jalveza.android.models.ResponseContextual;
import com.jalveza.android.models.RetrievedCloudAppsContainer;
import com.jalveza.android.models.RetrievedFullAppsContainer;
import com.jalveza.android.models.RetrievedStreamsContainer;
import com.jalveza.android.models.ServerResponseModel;
import com.jalveza.android.models.StoreQuery;
import com.jalveza.android.models.StreamOptionsRequest;
import com.jalveza.android.models.StreamSettingOptionsResponse;
import com.jalveza.android.models.UpdateDefaultsModel;

import java.util.HashMap;
import java.util.List;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.QueryMap;

/**
 * Cloud communication methods.
 */
public interface CloudCommunicationInterface {

    /**
     * Posts to the same route as notifyAppStateChange with the state segment fixed to RUNNING, so
     * getApp(u, b) and notifyAppStateChange(u, "RUNNING", b) build the same request.
     */
    @POST("/app/change_app_state/{uuid}/RUNNING")
    DownloadedAppContainer getApp(@Path("uuid") String uuid, @Body BaseCloudRequestModel userId);

    /**
     * The trailing slash is part of the route, and osId is a Long, so it appears in the path as
     * its decimal digits.
     */
    @POST("/watch/confirm_update/{osId}/")
    ServerResponseModel confirmUpdateWithCpuId(@Path("osId") Long osId, @Body CpuRegisterUnregisterModel details);

    /**
     * The caller's newState string becomes a path segment of the route; both state-change calls
     * parse the reply into a DownloadedAppContainer.
     */
    @POST("/app/change_app_state/{uuid}/{newAppState}")
    DownloadedAppContainer notifyAppStateChange(@Path("uuid") String uuid, @Path("newAppState") String newState,
                                                @Body BaseCloudRequestModel userId);

    /**
     * Reads are sent as POST so the filter criteria in CloudRequestModel travel in the body, not
     * in the query string.
     */
    @POST("/stream/streams")
    RetrievedStreamsContainer getFilteredStreams(@Body CloudRequestModel requestModel);

    /**
     * Takes the same filter body as getFilteredStreams, but queries the app list and parses the
     * reply into RetrievedCloudAppsContainer.
     */
    @POST("/app/apps")
    RetrievedCloudAppsContainer getFilteredApps(@Body CloudRequestModel requestModel);

    @POST("/stream/streams/default")
    DefaultStreamsModel getDefaultStreams(@Body CloudRequestModel requestModel);

    /**
     * Returns the same container type as updateDefaults, so callers can handle the default list
     * and the updated list with the same code.
     */
    @POST("/app/apps/default")
    RetrievedFullAppsContainer getDefaults(@Body CloudRequestModel requestModel);

    @POST("/app/updateDefaults/")
    RetrievedFullAppsContainer updateDefaults(@Body UpdateDefaultsModel requestModel);

    //callback request
    @POST("/app/proxy/{uuid}/{version}")
    AppCallbackProxyResponse callAppCallback(@Path("uuid") String uuid, @Path("version") String version, @Body AppAdditionalDataRequestModel requestModel);

    //push data query
    @GET("/app/getPushData")
    AppCallbackProxyResponse.PushResponseRoot getAppPushData(@QueryMap HashMap<String, String> options);


    //AUTHENTICATION
    @POST("/app/{uuid}/authMethod")
    AuthMethodResponse getAppAuthMethod (@Path("uuid") String uuid, @Body BaseCloudRequestModel baseAuthRequest);

    /**
     * itemUUID fills the {uuid} segment; Retrofit matches placeholders by the annotation value,
     * not by the Java parameter name.
     */
    @POST ("/app/{uuid}/getOptions")
    StreamSettingOptionsResponse getAppSettingOptions(@Path("uuid") String itemUUID, @Body AppOptionsRequest streamOptions);

    @POST("/app/{uuid}/getSettings")
    PossibleSettingsResponse getAppSettings (@Path("uuid") String uuid, @Body AuthCredentialsRequest baseAuthRequest);

    /**
     * streamVersion is an Integer that fills a path segment, and Retrofit rejects a null path
     * value with an exception before sending.
     */
    @POST("/stream/{streamUUID}/{streamVersion}/getOptions")
    StreamSettingOptionsResponse getStreamSettingOptions(@Path("streamUUID") String streamUUID, @Path("streamVersion") Integer streamVersion, @Body StreamOptionsRequest streamOptions);

    @POST ("/stream/{streamUUID}/{streamVersion}/getSettings")
    PossibleSettingsResponse getStreamSettings (@Path("streamUUID") String uuid, @Path("streamVersion") Integer streamVersion, @Body BaseCloudRequestModel baseAuthRequest);



    //ACCOUNT
    @PUT("/account")
    @SerializedName("alarmSettings")
    ServerResponseModel putSettingsInCloud(@Body LocalSettingsModel localSettingsModel);

    /**
     * Takes no arguments and sends no body, so nothing in this call's own parameters selects which
     * account's settings come back.
     */
    @GET("/account/me")
    RemoteSettingsModel getSettingsFromCloud();

    /**
     * Sends the whole list as one JSON array; getContextualFromCloud reads the same route back
     * with GET.
     */
    @POST("/account/contextual")
    ServerResponseModel syncContextualInCloud(@Body List<ContextualItem> contextualItem);

    @GET("/account/contextual")
    ResponseContextual getContextualFromCloud();

    //store
    @GET("/store")
    StoreQuery queryStore(@Header("versionInfo") String version, @QueryMap HashMap<String, String> options);
}
