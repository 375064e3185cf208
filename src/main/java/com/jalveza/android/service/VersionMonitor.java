/*
 * Decides whether the paired watch's OS and this app are compatible, and opens the screen that
 * fits the result. startCompatibilityChecks starts from the system info cached in preferences. If
 * that info or the cloud request model is missing, it asks the watch for system info again.
 * Otherwise it checks offline or asks the cloud for an update summary. handleResponseFromServer
 * turns the cloud's message code into a CompatibilityStatus and posts it on the application event
 * bus. The handle* methods set preference flags and start MainActivity or UpdateWatchActivity in a
 * fresh task.
 */
package com.jalveza.android.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalveza.android.MainActivity;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.cloud_communication.CloudManagerHandler;
import com.jalveza.android.events.CheckCompatibilityResultEvent;
import com.jalveza.android.events.CloudMessageModel;
import com.jalveza.android.events.ErrorMessageFromCloudEvent;
import com.jalveza.android.models.SoftwareUpdateModel;
import com.jalveza.android.models.WatchOsDetailsModel;
import com.jalveza.android.service.ble.BluetoothManager;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.OfflineUtils;
import com.jalveza.android.utils.SharedPreferencesHelper;
import com.jalveza.com.android.vos.update.SystemInfo;
import com.jalveza.com.android.vos.update.UpdateWatchActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class VersionMonitor {

    private static final Logger log = LoggerFactory.getLogger(VersionMonitor.class);

    /**
     * handleResponseFromServer posts only COMPATIBLE, INCOMPATIBLE_OLD_APP_VERSION and
     * INCOMPATIBLE_OLD_WATCH_VERSION; nothing in this class produces the two COMPATIBLE_UPDATE_*
     * values.
     */
    public enum CompatibilityStatus {
        COMPATIBLE,
        INCOMPATIBLE_OLD_WATCH_VERSION,
        INCOMPATIBLE_OLD_APP_VERSION,
        COMPATIBLE_UPDATE_FOR_WACTH,
        COMPATIBLE_UPDATE_FOR_APP
    }

    /**
     * Delegates to handleCompatibleVersions, so a connection reopens the main screen only when the
     * check_compatibility flag is set.
     */
    public static void startConnectionSyncs(Context context) {
        handleCompatibleVersions(context);
    }

    public static void startCompatibilityChecks(final Context context) {
        log.debug("Compatibility test");

        // A null result means no system info has been stored under this key yet.
        SystemInfo currentVersions = VectorApplication.getPrefInstance()
                .getObject("last_known_system_info", SystemInfo.class);

        if (currentVersions == null) {
            log.debug("REQUEST - get system info at start compat checks");
            // This path posts no compatibility result event; it only asks the watch for its system
            // info.
            BluetoothManager.sendSystemInfoRequest(context);
        } else {
            log.debug("Compatibility - last know vos details = " +
                    Helpers.getSystemInfoAsString(currentVersions, "kernel"));

            // A null model means the cloud request cannot be built, so system info is requested
            // from the watch instead of sending an incomplete request.
            WatchOsDetailsModel newWatchOsDetails = Helpers.getModelForVosUpdateRequest(context);
            if (newWatchOsDetails == null) {
                log.error("CHECK COMPATIBILITY - null OS details object for cloud request is null");
                BluetoothManager.sendSystemInfoRequest(context);
            } else {

                // In offline mode the cached versions are checked locally and the cloud is never
                // contacted.
                if (SharedPreferencesHelper.getIsOfflineMode(context)) {
                    OfflineUtils.checkCompatibilityOffline(context, currentVersions);
                } else {
                    CloudManagerHandler.retrieveUpdateDetails(context, newWatchOsDetails, "summary", new Callback<SoftwareUpdateModel>() {
                        @Override
                        public void success(SoftwareUpdateModel softwareUpdateModel, Response response) {

                            // The cloud's verdict arrives in the error message field. A null body
                            // or a reply without that field is sent through failure() as a
                            // synthetic RetrofitError, so both cases post the same error event.
                            if (softwareUpdateModel != null && softwareUpdateModel.getErrorMessage() != null) {
                                CloudMessageModel cloudMessage = softwareUpdateModel.getErrorMessage();

                                handleResponseFromServer(cloudMessage);
                            } else {
                                Throwable cause = new Throwable();
                                RetrofitError errorCause = RetrofitError.unexpectedError("Unexpected", cause);
                                failure(errorCause);
                            }
                        }
                        @Override
                        public void failure(RetrofitError error) {
                            // For the synthetic unexpected error there is no HTTP response, so
                            // getBody() yields null.
                            VectorApplication.getEventBus().post(new ErrorMessageFromCloudEvent(error.getBody(), null));
                        }
                    });
                }
            }
        }
    }

    public static void handleResponseFromServer(CloudMessageModel cloudMessage) {

        String cloudMessageTxt = null;
        if (cloudMessage != null) {
            cloudMessageTxt = cloudMessage.getText();
        }

        // Codes map as follows: WATCH_ALREADY_UP_TO_DATE gives COMPATIBLE, APP_UPDATE_AVAILABLE
        // gives INCOMPATIBLE_OLD_APP_VERSION, and WATCH_UPDATE_AVAILABLE gives
        // INCOMPATIBLE_OLD_WATCH_VERSION. Any other code posts nothing.
        if (cloudMessage.getCode().intValue() == CloudMessageModel.MessageCode.WATCH_ALREADY_UP_TO_DATE.getVal()) {
            log.debug("COMPATIBILITY RESPONSE - ALREADY UP TO DATE");
            VectorApplication.getEventBus().post(new CheckCompatibilityResultEvent(CompatibilityStatus.COMPATIBLE, cloudMessageTxt));
        } else if (cloudMessage.getCode().intValue() == CloudMessageModel.MessageCode.APP_UPDATE_AVAILABLE.getVal()) {
            log.debug("COMPATIBILITY RESPONSE - APP UPDATE AVAILABLE");
            VectorApplication.getEventBus().post(new CheckCompatibilityResultEvent(CompatibilityStatus.INCOMPATIBLE_OLD_APP_VERSION, cloudMessageTxt));

        } else if (cloudMessage.getCode().intValue() == CloudMessageModel.MessageCode.WATCH_UPDATE_AVAILABLE.getVal()) {
            log.debug("COMPATIBILITY RESPONSE - WATCH UPDATE AVAILABLE");
            VectorApplication.getEventBus().post(new CheckCompatibilityResultEvent(CompatibilityStatus.INCOMPATIBLE_OLD_WATCH_VERSION, cloudMessageTxt));
        }
    }

    public static void handleCompatibleVersions(Context context) {

        log.debug("COMPATIBILITY: FLAG COMPAT false at compatible versions");
        // The flag defaults to false when unset. Clearing it before the launch means repeated
        // calls start MainActivity only once each time the flag is set.
        if (SharedPreferencesHelper.getBooleanPreference("check_compatibility", false, context) == true) {
            SharedPreferencesHelper.setBooleanPreference("check_compatibility", false, context);

            log.debug("MAIN_ACTIVITY", "Version Monitor - handleCompatibleVersions");
            Intent updateIntent = new Intent(context, MainActivity.class);
            // NEW_TASK lets a non-Activity context start the activity, and CLEAR_TASK together
            // with it discards the existing task so MainActivity becomes its root.
            updateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            updateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(updateIntent);
        }
    }

    public static void handleIncompatibleOlderWatchVersion(Context context) {
        // Marks the kernel update as mandatory before the update screen opens; force_ota below is
        // also set to true.
        SharedPreferencesHelper.setBooleanPreference("mandatory_kernel_update", true, context);

        log.debug("TEST - incompatible watch v");
        Intent updateIntent = new Intent(context, UpdateWatchActivity.class);
        updateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        updateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        updateIntent.putExtra("force_ota", true);

        context.startActivity(updateIntent);
    }

    public static void handleIncompatibleOlderAppVersion(Context context, String cloudMessage) {
        // Marks the app update as mandatory. The cloud text travels in a Bundle under
        // force_app_update, and putExtras merges it alongside force_ota.
        SharedPreferencesHelper.setBooleanPreference("mandatory_app_update", true, context);

        Intent updateIntent = new Intent(context, UpdateWatchActivity.class);
        log.debug("TEST - incompatible app v");
        updateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        updateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        updateIntent.putExtra("force_ota", true);

        Bundle bundle = new Bundle();
        bundle.putString("force_app_update", cloudMessage);
        updateIntent.putExtras(bundle);

        context.startActivity(updateIntent);
    }
}
