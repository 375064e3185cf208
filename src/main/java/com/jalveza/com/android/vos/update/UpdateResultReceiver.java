/*
 * Turns update status codes into app state. Each code received is recorded as the current status,
 * with one exception. The code then drives shared-preference flags and the stored update-mode
 * state, and most codes also post a matching event on the application event bus. setContext must
 * be called before the first result, because every call reads preferences through mContext. The
 * progress from progress results is kept and sent with the broken-update event on error. Finished
 * and finished-part results record which kernel or bootloader update was applied and start
 * SyncUpdatesService.
 */
package com.jalveza.com.android.vos.update;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import com.jalveza.android.VectorApplication;
import com.jalveza.android.cloud_communication.SyncUpdatesService;
import com.jalveza.android.events.UpdateInstallingEvent;
import com.jalveza.android.events.VerifyUpdateEvent;
import com.jalveza.android.events.WaitingForWatchEvent;
import com.jalveza.android.events.WatchNotConnectedEvent;
import com.jalveza.android.events.WatchUpdateBrokenEvent;
import com.jalveza.android.events.WatchUpdateCompletedEvent;
import com.jalveza.android.events.WatchUpdateProgressIncreasedEvent;
import com.jalveza.android.models.SoftwareUpdateData;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.SharedPreferencesHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateResultReceiver extends ResultReceiver {
    private static final Logger log = LoggerFactory.getLogger(UpdateResultReceiver.class);

    /**
     * The sender must use these same numeric codes; any unlisted code is still stored as the
     * current status but triggers no action.
     */
    public static final int STATUS_RUNNING = 0;
    public static final int STATUS_FINISHED = 1;
    public static final int STATUS_ERROR = 2;
    public static final int STATUS_INACTIVE = -1;
    public static final int STATUS_UPDATE_PROGRESS = 3;
    public static final int STATUS_NOT_CONNECTED = 4;
    public static final int STATUS_WAIT_WATCH = 5;
    public static final int STATUS_VERIFY_UPDATE = 6;
    public static final int STATUS_FINISHED_PART = 7;
    public static final int STATUS_WAIT_WATCH_FOR_VERIFY_UPDATE = 8;

    public static final int STATUS_SET_INSTALLING_UPDATE_IN_PROGRESS = 9;
    /**
     * Null until setContext is called; the preference reads at the start of onReceiveResult depend
     * on it.
     */
    private Context mContext;
    /**
     * Starts at STATUS_INACTIVE (-1) until the first result arrives.
     */
    private int mCurrentStatus = STATUS_INACTIVE;
    /**
     * Starts at 0 and is never reset here, so an ERROR after a new run with no progress yet
     * reports the previous run's value.
     */
    private int lastProgress;

    public UpdateResultReceiver(Handler handler) {
        super(handler);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        Log.d("UPDATE STATUS", "" + resultCode);
        // Once FINISHED (1) is recorded, a later ERROR (2) leaves the status at finished; the
        // ERROR branch below still runs and posts its event.
        if(!(getCurrentStatus() == 1 && resultCode == 2)) {
            setCurrentStatus(resultCode);
        }

        // Both are read before the switch and default to -1 when no multi-part install is stored;
        // the RUNNING, WAIT_WATCH, VERIFY and FINISHED_PART events carry them.
        int crtPart = SharedPreferencesHelper.getIntPreference("crt_install_part", -1, mContext);
        int totalParts = SharedPreferencesHelper.getIntPreference("total_install_parts", -1, mContext);

        switch (resultCode){
            case STATUS_RUNNING:
                log.info("UPDATE: RUNNING status received");

                log.debug("WatchUpdateThread - Entering installing update state");
                VectorApplication.getEventBus().post(new UpdateInstallingEvent(crtPart, totalParts));
                Helpers.setUpdateModeState(SharedPreferencesHelper.STATE_INSTALLING_UPDATE, mContext);
                break;
            case STATUS_FINISHED:
                log.info("UPDATE: FINISHED status received");
                Helpers.setUpdateModeState(SharedPreferencesHelper.STATE_INACTIVE, mContext);
                // Finishing a mandatory kernel update also clears the compatibility-check flag.
                if(SharedPreferencesHelper.getBooleanPreference("mandatory_kernel_update", false, mContext)) {
                    SharedPreferencesHelper.setBooleanPreference("mandatory_kernel_update", false, mContext);
                    Log.d("COMPATIBILITY: ", "FLAG COMPAT false at update finished");
                    SharedPreferencesHelper.setBooleanPreference("check_compatibility", false, mContext);
                }

                if(Helpers.isForceOta(mContext)){
                    SharedPreferencesHelper.setBooleanPreference("flag_is_force_ota", false, mContext);
                }

                // resultData must be non-null here; a missing "software_update" entry gives null,
                // which handleConfirmForAnUpdate accepts.
                SoftwareUpdateData softwareUpdate = (SoftwareUpdateData) resultData.getSerializable("software_update");
                handleConfirmForAnUpdate(softwareUpdate);
                log.debug("STATE - inactive at update finished");
                VectorApplication.getEventBus().post(new WatchUpdateCompletedEvent());

                // Part counters go back to -1 so later events report no multi-part install in
                // progress.
                SharedPreferencesHelper.setIntPreference("crt_install_part", -1, mContext);
                SharedPreferencesHelper.setIntPreference("total_install_parts", -1, mContext);
                SharedPreferencesHelper.setBooleanPreference("flag_sync_system_apps", true, mContext);
                SharedPreferencesHelper.setBooleanPreference("flag_sync_settings_from_cloud", true, mContext);
                Helpers.resetLocaleFlag(mContext);
                break;
            case STATUS_ERROR:
                log.info("UPDATE: ERROR status received");
                SharedPreferencesHelper.setIntPreference("crt_install_part", -1, mContext);
                SharedPreferencesHelper.setIntPreference("total_install_parts", -1, mContext);

                // Reports the last progress seen, e.g. 42 if the final progress result carried 42.
                VectorApplication.getEventBus().post(new WatchUpdateBrokenEvent(lastProgress));
                Helpers.setUpdateModeState(SharedPreferencesHelper.STATE_UPDATE_BROKEN, mContext);
                break;
            case STATUS_UPDATE_PROGRESS:
                // Bundle.getInt returns 0 when "update" is absent.
                lastProgress = resultData.getInt("update");
                log.info("UPDATE: UPDATE PROGRESS status received " + lastProgress);
                VectorApplication.getEventBus().post(new WatchUpdateProgressIncreasedEvent(lastProgress));
                Helpers.setUpdateModeState(SharedPreferencesHelper.STATE_INSTALLING_UPDATE, mContext);
                break;
            case STATUS_NOT_CONNECTED:
                log.info("UPDATE: NOT CONNECTED status received");
                SharedPreferencesHelper.setIntPreference("crt_install_part", -1, mContext);
                SharedPreferencesHelper.setIntPreference("total_install_parts", -1, mContext);

                Helpers.setUpdateModeState(SharedPreferencesHelper.STATE_UPDATE_BROKEN, mContext);
                VectorApplication.getEventBus().post(new WatchNotConnectedEvent());
                break;
            case STATUS_WAIT_WATCH:
                log.info("UPDATE: WAIT WATCH status received");
                Helpers.setUpdateModeState(SharedPreferencesHelper.STATE_WAITING_FOR_WATCH, mContext);
                VectorApplication.getEventBus().post(new WaitingForWatchEvent(crtPart, totalParts));
                break;
            case STATUS_VERIFY_UPDATE:
                log.info("UPDATE: VERIFY UPDATE status received");
                Helpers.setUpdateModeState(SharedPreferencesHelper.STATE_VERIFY_UPDATE, mContext);
                VectorApplication.getEventBus().post(new VerifyUpdateEvent(crtPart, totalParts));
                break;
            // Unlike FINISHED, this confirms the completed part but keeps the part counters and
            // stays in the installing state, because more parts follow.
            case STATUS_FINISHED_PART:
                log.info("UPDATE: FINISHED PART status received");
                log.debug("WatchUpdateThread - Entering installing update state after finishing a part of the update.");
                SoftwareUpdateData softwareUpdate_part = (SoftwareUpdateData) resultData.getSerializable("software_update");
                handleConfirmForAnUpdate(softwareUpdate_part);
                VectorApplication.getEventBus().post(new UpdateInstallingEvent(crtPart, totalParts));
                Helpers.setUpdateModeState(SharedPreferencesHelper.STATE_INSTALLING_UPDATE, mContext);
                break;
            case STATUS_WAIT_WATCH_FOR_VERIFY_UPDATE:
                log.info("UPDATE: WAIT WATCH FOR VERIFY UPDATE status received");
                Helpers.setUpdateModeState(SharedPreferencesHelper.STATE_VERIFY_UPDATE, mContext);
                VectorApplication.getEventBus().post(new VerifyUpdateEvent(crtPart, totalParts));
                break;
            // Only sets the stored state; no event is posted.
            case STATUS_SET_INSTALLING_UPDATE_IN_PROGRESS:
                Helpers.setUpdateModeState(SharedPreferencesHelper.STATE_INSTALLING_UPDATE, mContext);
                break;
            default:
                break;
        }

    }

    /**
     * Matches the type without regard to case: kernel ids go to "update_id" and bootloader ids to
     * "update_id_bootloader", and both set "flag_confirm_update". A null update or any other type
     * stores nothing, yet SyncUpdatesService is started in every case.
     */
    private void handleConfirmForAnUpdate(SoftwareUpdateData softwareUpdate) {
        log.debug("UPDATE: confirm for " + (softwareUpdate != null ? softwareUpdate.getType() : null));
        if(softwareUpdate != null && softwareUpdate.getType() != null &&
                softwareUpdate.getType().equalsIgnoreCase("kernel")){
            SharedPreferencesHelper.setLongPreference("update_id", softwareUpdate.getId(), mContext);
            SharedPreferencesHelper.setBooleanPreference("flag_confirm_update", true, mContext);
        }else if(softwareUpdate != null && softwareUpdate.getType() != null &&
                softwareUpdate.getType().equalsIgnoreCase("bootloader")){
            SharedPreferencesHelper.setLongPreference("update_id_bootloader", softwareUpdate.getId(), mContext);
            SharedPreferencesHelper.setBooleanPreference("flag_confirm_update", true, mContext);
        }
        mContext.startService(new Intent(mContext, SyncUpdatesService.class));
    }

    public int getCurrentStatus() {
        return mCurrentStatus;
    }

    /**
     * Sets the status directly and skips the finished-over-error guard in onReceiveResult.
     */
    public void setCurrentStatus(int mCurrentStatus) {
        this.mCurrentStatus = mCurrentStatus;
    }

    public int getLastProgress() {
        return lastProgress;
    }

    public void setContext(Context context){
        mContext = context;
    }
}
