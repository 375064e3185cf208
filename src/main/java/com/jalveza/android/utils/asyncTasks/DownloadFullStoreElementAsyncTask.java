/*
 * Downloads the full details of one store element by uuid in the background and saves the app to
 * the local database on success. doInBackground takes the first account of the app's account type,
 * blocks for an auth token and keeps the downloaded container in mApp. onPostExecute, on the main
 * thread, checks that container and either saves the app or posts an AppInstallInterruptedEvent
 * with reason UNKNOWN. The Activity is held weakly, so once it is collected nothing is saved or
 * posted.
 */
package com.jalveza.android.utils.asyncTasks;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.jalveza.android.R;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.cloud_communication.CloudCommunicationHandler;
import com.jalveza.android.managers.CloudAppsManager;
import com.jalveza.android.models.CloudElementSummary;
import com.jalveza.android.models.DownloadedAppContainer;
import com.jalveza.android.models.DownloadedAppDetails;
import com.jalveza.android.utils.Constants;
import com.jalveza.android.utils.Helpers;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

public class DownloadFullStoreElementAsyncTask extends AsyncTask<String, Void, Intent> {

    private static final Logger log = LoggerFactory.getLogger(DownloadFullStoreElementAsyncTask.class);

    private static final int RUNNING_APPS_LIMIT = 12;
    private int COUNT_APPS = 20;
    private List<CloudElementSummary> mStoreElementsList;
    private DownloadedAppContainer mApp;
    private ArrayList<CloudElementSummary> mRunningApps;
    private String mUuid;

    /**
     * Held weakly so the running task does not keep a finished Activity alive. Each phase reads it
     * again and skips its work if it has been collected.
     */
    WeakReference<Activity> pActivity;

    public DownloadFullStoreElementAsyncTask(String elementUuid, Activity activity) {
        pActivity = new WeakReference<>(activity);
        this.mUuid = elementUuid;
    }

    @Override
    protected Intent doInBackground(String... params) {
        Thread.currentThread().setName("AT_DownloadAppThread");
        Activity activity = pActivity.get();
        Intent res;

        if (activity == null) {
            res = null;
        } else {
            log.debug("Started download of full element from store");
            res = new Intent();
            try {
                AccountManager mAccountManager = AccountManager.get(pActivity.get());
                Account[] accountArray = mAccountManager.getAccountsByType("com.jalveza.android");
                // With no account, an Intent carrying the string resource id under "ERR_MSG" is
                // returned. onPostExecute treats any ERR_MSG as a failed install.
                if (accountArray.length < 1) {
                    Log.d("Store-Apps:", "There should be at least one account in Accounts & sync");
                    res.putExtra("ERR_MSG", R.string.error_no_account_found);
                    return res;
                }

                Account account = accountArray[0];
                // Blocks until a token is available, which is why this runs in doInBackground.
                // Passing true lets the account manager show a notification when the user must act
                // for a token.
                String accessToken = mAccountManager.blockingGetAuthToken(account, "Full access", true);

                log.debug("STORE: Download full tore element async task");
                mApp = CloudCommunicationHandler.downloadAppFromLoadedAppList(mUuid, accessToken);
            } catch (OperationCanceledException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (AuthenticatorException e) {
                e.printStackTrace();
            } catch (RetrofitError error) {
                error.printStackTrace();
            }
        }

        return res;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onPostExecute(Intent result) {
        Activity activity = pActivity.get();
        if (activity != null) {
            if (result.hasExtra("ERR_MSG")) {
                log.debug("Error at downloading system apps: " + activity.getString(result.getIntExtra("ERR_MSG", R.string.error_no_account_found)));
                VectorApplication.getEventBus().post(new AppInstallInterruptedEvent(mUuid, Constants.AppInstallFailReasons.UNKNOWN));
            } else if (mApp == null || mApp.data == null || mApp.data.app == null || !Helpers.checkAppStreams(mApp)) {
                VectorApplication.getEventBus().post(new AppInstallInterruptedEvent(mUuid, Constants.AppInstallFailReasons.UNKNOWN));
            } else {
                DownloadedAppDetails mAppModel = mApp.data.app;
                if (mApp.data.app.name != null) {
                    log.debug("DOWNLOAD: Complete download for app = " + mApp.data.app.name);
                }

                // Insert the downloaded app in DB
                CloudAppsManager.saveAppToDatabase(mAppModel, 0, activity.getApplicationContext());
            }
        }
    }
}
