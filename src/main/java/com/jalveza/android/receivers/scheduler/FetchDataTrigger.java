/*
 * Runs a periodic background sync each time its alarm fires. onReceive first holds a partial wake
 * lock while it may ask the paired device over Bluetooth for activity data recorded since the last
 * sync. Then, if an account of the app's type exists, it sends the push endpoint to the cloud,
 * requests an immediate sync of the content provider, records the trigger time and uploads expired
 * standalone streams. setAlarm schedules the repeating broadcast to this receiver and cancelAlarm
 * removes it; both build the same intent with request code 0, so they refer to one PendingIntent.
 */
package com.jalveza.android.receivers.scheduler;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.jalveza.android.RemotePushNotificationsInitializer;
import com.jalveza.android.cloud_communication.CloudManagerHandler;
import com.jalveza.android.database.StreamsDatabaseHandler;
import com.jalveza.android.models.ServerResponseModel;
import com.jalveza.android.models.Stream;
import com.jalveza.android.models.StreamLogItem;
import com.jalveza.android.service.ble.BluetoothManager;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.SharedPreferencesHelper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FetchDataTrigger extends BroadcastReceiver {

    private static final Logger log = LoggerFactory.getLogger(FetchDataTrigger.class);

    /**
     * Repeat interval in milliseconds: the product is computed in int as 10,800,000, which fits,
     * and is then widened to long for AlarmManager.
     */
    public static final long TIME_BEFORE_NEXT_ALARM = 1000 * 60 * 60 * 3; //3hours

    @Override
    public void onReceive(Context context, Intent intent) {
        // The wake lock is released before the account and cloud steps, so it covers only the
        // state check and the Bluetooth request.
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        wl.acquire();

        int currentState = Helpers.getCurrentUpdateState(context);

        // The request goes out only when the update state is inactive and all three flags read
        // false. flag_sync_system_apps defaults to true, so an unset preference blocks the
        // request.
        if (currentState == SharedPreferencesHelper.STATE_INACTIVE) {
            if (!SharedPreferencesHelper.getBooleanPreference("check_compatibility", false, context)
                    && !SharedPreferencesHelper.getBooleanPreference("flag_sync_system_apps", true, context)
                    && !SharedPreferencesHelper.getBooleanPreference("flag_sync_defaults_to_cloud", false, context)) {
                // The requested window runs from the stored last-sync timestamp to now, both as
                // int values from Helpers.
                int lastUpdateTimestamp = Helpers.getActivitySyncLastTimestamp(context);
                int currentTimestamp = Helpers.getCurrentTime();

                BluetoothManager.sendActivityRequest(context, lastUpdateTimestamp, currentTimestamp);
            }
        }

        wl.release();

        AccountManager am = AccountManager.get(context);
        Account[] myAccounts = am.getAccountsByType("com.jalveza.android");
        // Only the first account of the type is used; with none, the whole cloud part is skipped.
        if(myAccounts!=null && myAccounts.length >= 1) {
            RemotePushNotificationsInitializer.syncEndpointArnToCloud(context);

            // MANUAL together with EXPEDITED asks the platform to run the sync now rather than
            // waiting for its own scheduling.
            Bundle b = new Bundle();
            b.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            b.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true); //fire sync adapter instantly
            ContentResolver.requestSync(myAccounts[0], "com.jalveza.android.database.contentprovider", b); //fire sync adapter

            SharedPreferencesHelper.setLongPreference("pref_last_triggered_alarm_sync",
                    System.currentTimeMillis(), context);

            log.debug("Sync expired streams to cloud");
            final List<StreamLogItem> streamLogItemList = StreamsDatabaseHandler.getExpiredStreamsByType(context, Stream.StreamTypes.STANDALONE.name());
            if (streamLogItemList.size() > 0) {
                // The upload is asynchronous, so onReceive returns before it ends; both callbacks
                // only log, and nothing here retries a failed upload.
                CloudManagerHandler.syncStreamTtlExpiredToCloud(context, streamLogItemList, new Callback<ServerResponseModel>() {
                    @Override
                    public void success(ServerResponseModel serverResponseModel, Response response) {
                        log.debug("Synced expired streams to cloud: " + streamLogItemList.size());
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        log.error("Failed to sync expired streams to cloud: " + error.getKind().toString() + " "
                                + error.getMessage());
                    }
                });
            }
        }
    }

    /**
     * The first trigger is now, and RTC_WAKEUP wakes the device for each later one. Inexact
     * repeating lets the system shift deliveries. Because the PendingIntent matches the existing
     * one, calling this again replaces the alarm instead of adding a second one.
     */
    public static void setAlarm(Context context) {
        AlarmManager am=(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, FetchDataTrigger.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), TIME_BEFORE_NEXT_ALARM, pi);
    }

    /**
     * Flags play no part in PendingIntent matching, so this matches the intent built in setAlarm.
     */
    public static void cancelAlarm(Context context) {
        // If the alarm has been set, cancel it.
        Intent intent = new Intent(context, FetchDataTrigger.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }
}
