/*
 * Uploads locally changed activity, watch-log and sleep data to the server when the Android sync
 * framework calls onPerformSync. Unless offline mode is set, a background thread fetches an auth
 * token for the account, builds a Retrofit service that carries that token, and then runs the
 * Google Fit trigger and the activity, log and sleep uploads in turn. Logs and sleep are read from
 * the content provider as rows with dirty_field = 1, and they are marked clean only after the
 * server accepts them. Activities come from Realm and are marked through DatabaseManager in a
 * callback. mSyncService must be built before syncLogs or syncSleep run.
 */
package com.jalveza.android.cloud_communication.syncadapter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.jalveza.android.cloud_communication.CloudManagerHandler;
import com.jalveza.android.cloud_communication.RetrofitErrorHandler;
import com.jalveza.android.cloud_communication.SyncServiceInterface;
import com.jalveza.android.cloud_communication.UrlConfig;
import com.jalveza.android.cloud_communication.VectorRequestInterceptor;
import com.jalveza.android.cloud_communication.phone_account.AccountGeneral;
import com.jalveza.android.database.DatabaseManager;
import com.jalveza.android.database.VectorContentProvider;
import com.jalveza.android.models.ServerResponseModel;
import com.jalveza.android.models.SleepCloud;
import com.jalveza.android.models.SleepIds;
import com.jalveza.android.models.UserActivityDataModel;
import com.jalveza.android.models.WatchLogDataModel;
import com.jalveza.android.service.FitnessClientService;
import com.jalveza.android.ui.chart.model.CloudActivityDay;
import com.jalveza.android.utils.SharedPreferencesHelper;

import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Handle the transfer of data between a server and an
 * app, using the Android sync adapter framework.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {


    public static final int LOGIN_USER = 1;
    public static final int CREATE_ACCOUNT = 2;
    public static final int REGSITER_WATCH = 3;
    public static final int UNREGISTER_WATCH = 4;

    public static final int SYNC_DATA = 5;
    public static final int SYNC_LOGS = 6;

    public static final String REQ_TO_SERVER = "req_type";

    private Logger log = LoggerFactory.getLogger(SyncAdapter.class);

    private RestAdapter mRestAdapter;
    /**
     * This is rebuilt on every sync with that run's token. syncLogs and syncSleep call it
     * directly, so they only work after onPerformSync has set it.
     */
    private SyncServiceInterface mSyncService;

    private AccountManager mAccountManager;
    private ContentResolver mResolver;

    private Context mContext;


    public static final String AUTHORITY = "com.jalveza.android.database.contentprovider";


    /**
     * Set up the sync adapter
     */
    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);


        /*
         * If your app uses a content resolver, get an instance of it
         * from the incoming Context
         */
        mContext = context;

        // Used by the provider queries in syncLogs and syncSleep and by the updates in
        // clearDirtyFieldForRows.
        mResolver = context.getContentResolver();
        // Used only to fetch the auth token inside the sync thread.
        mAccountManager = AccountManager.get(context);
    }

    /**
     * Set up the sync adapter, optionally allowing parallel syncs.
     */
    public SyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        // Same setup as the two-argument constructor. allowParallelSyncs is only passed on to the
        // framework base class.
        super(context, autoInitialize, allowParallelSyncs);
        /*
         * If your app uses a content resolver, get an instance of it
         * from the incoming Context
         */
        mContext = context;
        mResolver = context.getContentResolver();
        mAccountManager = AccountManager.get(context);
    }


    /**
     * All the work runs on a new thread, so this method returns as soon as that thread starts,
     * before any upload has finished. Of the framework arguments, only the account is read.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {

        // Offline mode skips the whole sync, including the Google Fit trigger.
        if (SharedPreferencesHelper.getIsOfflineMode(mContext)) {
            log.debug("SyncAdapter - Stop sync, we are in offline mode");
        } else {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // With no account the thread logs an error and ends without any network work.
                    if (account == null) {
                        log.error("No account to perform sync to cloud.");
                    } else {
                        try {
                            // This blocks the worker thread until AccountManager returns a token
                            // of the full-access type. Passing true lets the system notify the
                            // user when the account needs attention, in which case the result can
                            // be null.
                            String authToken = mAccountManager.blockingGetAuthToken(account, AccountGeneral.AUTH_TOKEN_TYPE_FULL_ACCESS, true);

                            // A null or empty token stops the sync before any service is built or
                            // any request is made.
                            if (TextUtils.isEmpty(authToken)) {
                                log.error("The user should be authenticated before data is being synced");
                                return;
                            }

                            // The interceptor is built with this run's token, so requests from the
                            // service created below go out with it.
                            RestAdapter.Builder builder = new RestAdapter.Builder().setRequestInterceptor(new VectorRequestInterceptor(authToken));

                            // Create a new RestAdapter and RestService
                            mRestAdapter = builder.setEndpoint(UrlConfig.getApiV1Uri()).build();

                            // The service is created fresh on each sync and stored in the field
                            // that the log and sleep uploads read.
                            mSyncService = mRestAdapter.create(SyncServiceInterface.class);

                            log.debug("CLOUD CALLS: try_sync_activities_&_logs");

                            // Runs first and does not wait for the service it may start. The three
                            // uploads that follow run one after another on this same thread.
                            syncToGoogleFit();

                            syncActivities();
                            syncLogs();
                            syncSleep();
                        } catch (OperationCanceledException e) {
                            // A failure of any of these three kinds from the token call is
                            // printed, and none of the four sync steps runs for this pass.
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (AuthenticatorException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Reads the flag_sync_to_google_fit preference, which defaults to false. Only when it is true
     * does this start FitnessClientService with a plain intent, and nothing here checks the
     * outcome.
     */
    private void syncToGoogleFit() {

        boolean isSyncToGoogleFitEnabled = SharedPreferencesHelper.getBooleanPreference("flag_sync_to_google_fit", false, getContext());

        // Check if the sync from Vector to Google Fit was enabled.
        if (isSyncToGoogleFitEnabled) {
            log.debug("FITNESS_API: Triggered by sync adapter");
            Intent syncToGoggleFit = new Intent(getContext(), FitnessClientService.class);
            getContext().startService(syncToGoggleFit);
        }
    }

    /**
     * Sends every sleep row still marked dirty in a single request, then clears the mark only for
     * the rows it sent, using start_time as the key.
     */
    private void syncSleep() {

        log.debug("Trying to sync sleep to cloud.");

        // Only start_time and stop_time are fetched, and the selection limits the rows to those
        // not yet uploaded.
        Cursor curSleep = mResolver.query(VectorContentProvider.CONTENT_URI_SLEEP,
                new String[]{"start_time",
                        "stop_time"},
                        "dirty_field = 1",
                                null, null);

        List<SleepCloud> listSleep = new ArrayList<>();
        List<String> sentSleepIds = new ArrayList<>();

        if (curSleep != null && curSleep.moveToFirst()) {

            do {

                // start_time is read as an int and turned into its decimal string, so 12345
                // becomes "12345". The same string is the id sent to the server and the key used
                // later to clear the row.
                String id = ""+curSleep.getInt(curSleep.getColumnIndex("start_time"));
                SleepIds ids = new SleepIds(id);

                // stop_time goes through the same int-to-string conversion.
                String end_time = ""+curSleep.getInt(curSleep.getColumnIndex("stop_time"));

                listSleep.add(new SleepCloud(ids, end_time));
                sentSleepIds.add(id);

            } while (curSleep.moveToNext());

        }
        // The cursor is closed even when it held no rows.
        if (curSleep != null) {
            curSleep.close();
        }

        // With no dirty rows, no request is made at all.
        if (listSleep.size() > 0) {
            try {
                log.debug("Sleep to sync: " + listSleep.size());
                // This is a synchronous call on the worker thread. A RetrofitError skips the
                // clearing step below, so the same rows are sent again on the next sync.
                ServerResponseModel resp = mSyncService.syncActivitiesSleep(listSleep);

                log.info("Sleep sync successfully. Received message: " + resp.getMessage());
                log.debug("CLOUD CALLS: sync_sleep");

                clearDirtyFieldForRows(VectorContentProvider.CONTENT_URI_SLEEP, "start_time", sentSleepIds);


            } catch (RetrofitError error) {
                // After an error the rows keep dirty_field = 1 and are retried on the next pass.
                RetrofitErrorHandler.handleRetrofitError(error);
            }
        }
    }

    /**
     * Reads activity days from Realm through DatabaseManager and converts each one to
     * UserActivityDataModel. It then hands them to CloudManagerHandler together with the first
     * account of this app's type, not the account given to onPerformSync.
     */
    private void syncActivities() {

        log.debug("Trying to sync activity to cloud.");


        // This Realm instance is closed on both exits below: the early return with no account and
        // the normal end of the method.
        Realm realm = Realm.getDefaultInstance();
        List< com.jalveza.android.ui.chart.model.CloudActivityDay > activities = DatabaseManager.getInstance().getAllActivityForCloudSync(realm);

        List<UserActivityDataModel> listActivities = new ArrayList<>();
        List<Long> timestampsToClear = new ArrayList<>();

        for (CloudActivityDay activity : activities) {

            // getVal is turned into a string. Every other field is passed through unchanged.
            UserActivityDataModel vectorActivity = new UserActivityDataModel(""+activity.getVal(),
                    activity.getEffTime(),
                    activity.getAvgAmpl(),
                    activity.getAvgPeriod(),
                    activity.getCal(),
                    activity.getDist(),
                    activity.getTimezone(),
                    activity.getActivityType(),
                    activity.getTimestamp(),
                    activity.getOffset());

            listActivities.add(vectorActivity);

            // Timestamps are collected in the same loop, so they match the sent activities one for
            // one and serve as the keys for marking them.
            timestampsToClear.add(activity.getTimestamp());
        }

        if (listActivities.size() > 0) {

                    AccountManager accountManager = AccountManager.get(getContext());

                    Account[] accounts = accountManager.getAccountsByType(AccountGeneral.ACCOUNT_TYPE);

                    // With no account of this type the activities stay unsynced, and the Realm is
                    // closed before returning.
                    if (accounts.length < 1) {

                        Log.d("Sync-Defaults:", "There should be at least one account in Accounts & sync");
                        realm.close();
                        return;
                    }

                    // When several accounts exist, the first one returned is used.
                    Account account = accounts[0];

                    CloudManagerHandler.syncActivity(getContext(), account, listActivities, new Callback<ServerResponseModel>() {
                        @Override
                        public void success(ServerResponseModel serverResponse, Response response) {

                            // The sent timestamps reach DatabaseManager.updateCloudDirty only on
                            // success. The failure branch is empty, so nothing is marked after a
                            // failed upload.
                            DatabaseManager.getInstance().updateCloudDirty(timestampsToClear);

                        }

                        @Override
                        public void failure(RetrofitError error) {

                        }
                    });
        }

        // This runs whether or not the callback above has already been called.
        realm.close();
    }

    /**
     * Same flow as syncSleep but for watch logs: the dirty rows are read, all twelve counters plus
     * the timestamp are copied into WatchLogDataModel, the list is sent in one request, and the
     * sent rows are cleared by timestamp.
     */
    private void syncLogs() {

        log.debug("Trying to sync logs to cloud.");

        Cursor curLogs = mResolver.query(VectorContentProvider.CONTENT_URI_LOGS,
                new String[]{"timestamp",
                        "log_battery_voltage",
                        "log_shaker_count",
                        "log_backlight_count",
                        "log_connects",
                        "log_button_presses",
                        "log_disconnects",
                        "log_secs_disconnected",
                        "log_received_packets",
                        "log_notification",
                        "log_transmitted_packets",
                        "log_glance_count",
                        "log_offset"},
                        "dirty_field = 1",
                        null, null);

        List<WatchLogDataModel> listLogs = new ArrayList<>();
        List<String> sentLogIds = new ArrayList<>();

        if (curLogs != null && curLogs.moveToFirst()) {

            do {
                WatchLogDataModel vectorLog = new WatchLogDataModel();

                // Each column is looked up by name and read as an int, so the projection order
                // above does not matter.
                int offset = curLogs.getInt(curLogs.getColumnIndex("log_offset"));
                int noNot = curLogs.getInt(curLogs.getColumnIndex("log_notification"));
                int noGlances = curLogs.getInt(curLogs.getColumnIndex("log_glance_count"));
                int noRxBLE = curLogs.getInt(curLogs.getColumnIndex("log_received_packets"));
                int noTxBLE = curLogs.getInt(curLogs.getColumnIndex("log_transmitted_packets"));
                int noDisconn = curLogs.getInt(curLogs.getColumnIndex("log_disconnects"));
                int noConn = curLogs.getInt(curLogs.getColumnIndex("log_connects"));
                int noButtonPress = curLogs.getInt(curLogs.getColumnIndex("log_button_presses"));
                int noBacklightActivations = curLogs.getInt(curLogs.getColumnIndex("log_backlight_count"));
                int noShakerActivations = curLogs.getInt(curLogs.getColumnIndex("log_shaker_count"));
                int batteryLevel = curLogs.getInt(curLogs.getColumnIndex("log_battery_voltage"));
                int disconnectPeriod = curLogs.getInt(curLogs.getColumnIndex("log_secs_disconnected"));
                // timestamp is the record's id for the server and, as a string, the key used later
                // to clear the row.
                int ts = curLogs.getInt(curLogs.getColumnIndex("timestamp"));

                vectorLog.setOffset(offset);
                vectorLog.setNoNot(noNot);
                vectorLog.setNoGlances(noGlances);
                vectorLog.setNoRxBLE(noRxBLE);
                vectorLog.setNoTxBLE(noTxBLE);
                vectorLog.setNoDisconn(noDisconn);
                vectorLog.setNoConn(noConn);
                vectorLog.setNoButtonPress(noButtonPress);
                vectorLog.setNoBacklightActivations(noBacklightActivations);
                vectorLog.setNoShakerActivations(noShakerActivations);
                vectorLog.setBatteryLevel(batteryLevel);
                vectorLog.setDisconnectPeriod(disconnectPeriod);
                vectorLog.setId(ts);

                listLogs.add(vectorLog);
                // String.valueOf gives the same decimal form that the timestamp column is matched
                // against in clearDirtyFieldForRows.
                sentLogIds.add(String.valueOf(ts));

            } while (curLogs.moveToNext());

        }
        if (curLogs != null) {
            curLogs.close();
        }


        if (listLogs.size() > 0) {
            try {
                log.debug("Logs to sync: " + listLogs.size());
                // This is a synchronous request. A RetrofitError jumps past the clearing step, so
                // the logs stay dirty for the next sync.
                ServerResponseModel resp = mSyncService.syncLogs(listLogs);

                log.info("Logs sync successfully. Received message: " + resp.getMessage());
                log.debug("CLOUD CALLS: sync_logs");

                clearDirtyFieldForRows(VectorContentProvider.CONTENT_URI_LOGS, "timestamp", sentLogIds);

            } catch (RetrofitError error) {
                // The error is passed to RetrofitErrorHandler, and the rows keep dirty_field = 1.
                RetrofitErrorHandler.handleRetrofitError(error);
            }
        }
    }

    private void updateDirtyFieldInTable(Uri tableUri, int dirtyValue) {
        ContentValues cv = new ContentValues();
        cv.put("dirty_field", dirtyValue);

        mResolver.update(tableUri, cv, "dirty_field = 1", null);
    }

    /**
     * Issues one update per key, setting dirty_field to 0 where the row is still dirty and
     * keyColumn equals the key. The key is bound as a selection argument, while keyColumn is
     * concatenated into the SQL; the callers here pass the fixed names start_time and timestamp.
     * For example, keys ["10","20"] give two updates, and an empty list gives none.
     */
    private void clearDirtyFieldForRows(Uri tableUri, String keyColumn, List<String> keys) {
        ContentValues cv = new ContentValues();
        cv.put("dirty_field", 0);

        for (String key : keys) {
            mResolver.update(tableUri, cv, "dirty_field = 1 AND " + keyColumn + " = ?", new String[]{key});
        }
    }
}
