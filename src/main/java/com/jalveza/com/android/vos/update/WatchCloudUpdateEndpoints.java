package com.jalveza.com.android.vos.update;

import android.content.Context;

import com.jalveza.android.cloud_communication.CloudManagerHandler;
import com.jalveza.android.models.CpuRegisterUnregisterModel;
import com.jalveza.android.models.ServerResponseModel;
import com.jalveza.android.utils.SharedPreferencesHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Cloud calls that close a watch OS update.
 */
public class WatchCloudUpdateEndpoints {

    private static final Logger log = LoggerFactory.getLogger(WatchCloudUpdateEndpoints.class);

    /**
     * Tells the cloud that image updateId (kernel or bootloader) is now on the watch. On success
     * the stored id of that type goes back to -1; flag_confirm_update, shared by both types, is
     * cleared once neither id is left. A failure keeps both, so the next sync sends it again.
     */
    public static void confirmUpdateDoneOnWatchWithCpuId(final Context context, long updateId,
                                                         final UpdateService.UpdateType updateType,
                                                         CpuRegisterUnregisterModel cpuModel) {
        CloudManagerHandler.confirmUpdateDoneOnWatchWithCpuId(context, updateId, updateType, cpuModel,
                new Callback<ServerResponseModel>() {
                    @Override
                    public void success(ServerResponseModel serverResponseModel, Response response) {
                        log.debug("UPDATE: cloud confirmed the " + updateType.name() + " update");
                        if (updateType == UpdateService.UpdateType.BOOTLOADER) {
                            SharedPreferencesHelper.setLongPreference("update_id_bootloader", -1L, context);
                        } else {
                            SharedPreferencesHelper.setLongPreference("update_id", -1L, context);
                        }

                        if (SharedPreferencesHelper.getLongPreference("update_id", -1L, context) == -1
                                && SharedPreferencesHelper.getLongPreference("update_id_bootloader", -1L, context) == -1) {
                            SharedPreferencesHelper.setBooleanPreference("flag_confirm_update", false, context);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        log.error("UPDATE: failed to confirm the " + updateType.name() + " update: " + error.getMessage());
                    }
                });
    }
}
