/*
 * Retrofit declarations of POST calls to the cloud for login, watch registration and
 * unregistration, account creation, and uploading activity, sleep and watch log lists. Every
 * method returns a model rather than taking a Callback, so with Retrofit 1 each call runs
 * synchronously on the calling thread, and Android forbids network calls on the main thread.
 */
package com.jalveza.android.cloud_communication;

import com.jalveza.android.models.CpuRegisterUnregisterModel;
import com.jalveza.android.models.LoginResponseModel;
import com.jalveza.android.models.ServerResponseModel;
import com.jalveza.android.models.SleepCloud;
import com.jalveza.android.models.UserActivityDataModel;
import com.jalveza.android.models.UserModel;
import com.jalveza.android.models.WatchLogDataModel;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public interface SyncServiceInterface {

    @POST("/account/login")
    LoginResponseModel userLogin(@Body UserModel user);

    /**
     * The {watchSerialNo} segment is filled from the annotated parameter.
     */
    @POST("/watch/register_UsingCpuID/{watchSerialNo}")
    ServerResponseModel registerWatch(@Path("watchSerialNo") String watchSerialNo, @Body CpuRegisterUnregisterModel cpuRegisterUnregisterModel);

    @POST("/watch/unregister_UsingCpuID/{watchSerialNo}")
    ServerResponseModel unregisterWatch(@Path("watchSerialNo") String watchSerialNo, @Body CpuRegisterUnregisterModel cpuRegisterUnregisterModel);

    @POST("/activity")
    ServerResponseModel syncActivities(@Body List<UserActivityDataModel> userActivityDataList);

    @POST("/activity/sleep")
    ServerResponseModel syncActivitiesSleep(@Body List<SleepCloud> sleepList);

    @POST("/account")
    ServerResponseModel createAccount(@Body UserModel userModel);

    @POST("/logdata")
    ServerResponseModel syncLogs(@Body List<WatchLogDataModel> watchLogsModel);



}
