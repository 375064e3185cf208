/*
 * Queries one page of stream summaries in the background and posts the apps list of the result as
 * a LoadedStoreStreamsEvent. It follows the same steps as the elements-summary task: account
 * token, paging and shape options, device JSON, then queryStore. The differences are that the type
 * is always "stream" and the JSON carries only device type, app version and kernel version. Every
 * caught failure also records a retry message under "ERR_MSG". The progress bar is dereferenced
 * without a null check in onPreExecute and onPostExecute, so a non-null bar must be supplied.
 */
package com.jalveza.android.utils.asyncTasks;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.jalveza.android.R;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.cloud_communication.CloudCommunicationHandler;
import com.jalveza.android.cloud_communication.CloudCommunicationInterface;
import com.jalveza.android.events.LoadedStoreStreamsEvent;
import com.jalveza.android.models.StoreQuery;
import com.jalveza.android.models.VInfo;
import com.jalveza.android.models.WatchType;
import com.jalveza.android.models.cloud.AppsOption;
import com.jalveza.android.ui.view.circularprogress.CircularProgressBar;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.SharedPreferencesHelper;
import com.jalveza.com.android.vos.update.SystemInfo;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

public class DownloadStoreStreamsSummaryAsyncTask extends AsyncTask<Integer, Void, Intent> {

    private static final Logger log = LoggerFactory.getLogger(DownloadStoreStreamsSummaryAsyncTask.class);
    /**
     * Page size. params[0] is a zero-based page index, so page 4 sends from=20 and size=5.
     */
    private int COUNT_STREAMS = 5;
    private StoreQuery storeElements;

    WeakReference<Activity> pActivity;

    private CircularProgressBar mProgressBar;
    /**
     * Used for logging and passed through to the event. It does not filter the query, which always
     * asks for "stream".
     */
    private AppsOption streamType;

    public DownloadStoreStreamsSummaryAsyncTask(AppsOption type, Activity activity, CircularProgressBar progressBar) {
        pActivity = new WeakReference<>(activity);
        streamType = type;
        mProgressBar = progressBar;
    }

    @Override
    protected Intent doInBackground(Integer... params) {
        Thread.currentThread().setName("AT_DownloadAppThread");
        Activity activity = pActivity.get();
        Intent res;

        if (activity == null) {
            res = null;
        } else {
            log.debug("Started download of elements summary from store " + streamType.name());
            res = new Intent();
            try {
                AccountManager mAccountManager = AccountManager.get(pActivity.get());
                Account[] accountArray = mAccountManager.getAccountsByType("com.jalveza.android");
                // A missing account returns at once with the no-account message as ERR_MSG.
                if (accountArray.length < 1) {
                    Log.d("Store-Streams:", "There should be at least one account in Accounts & sync");
                    res.putExtra("ERR_MSG", R.string.error_no_account_found);
                    return res;
                }

                Account account = accountArray[0];
                mAccountManager.blockingGetAuthToken(account, "Full access", true);
                String accessToken = mAccountManager.blockingGetAuthToken(account, "Full access", true);

                HashMap<String, String> options = new HashMap<>();
                options.put("from", params[0]*COUNT_STREAMS + "");
                options.put("size", COUNT_STREAMS + "");
                options.put("type", "stream");

                String mWatchShape = SharedPreferencesHelper.getWatchShape(activity.getApplicationContext());

                // Only an exact "round" selects ROUND_240. Any other shape, including null, falls
                // back to SQUARE_144.
                if ("round".equals(mWatchShape)) {
                    options.put("compatibility", WatchType.ROUND_240.name());
                } else {
                    options.put("compatibility", WatchType.SQUARE_144.name());
                }

                CloudCommunicationInterface storeCommsInterface = CloudCommunicationHandler.retrieveStoreInterface(accessToken, 2);
                VInfo vInfo = new VInfo();
                vInfo.setDeviceType("android");

                PackageManager packageManager = activity.getPackageManager();
                String packageName = activity.getPackageName();
                try {
                    vInfo.setAppVersion(packageManager.getPackageInfo(packageName, 0).versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // The kernel version comes from the system info last stored in preferences under
                // "last_known_system_info".
                vInfo.setKernelVersion(Helpers.getSystemInfoAsString(VectorApplication.getPrefInstance().getObject("last_known_system_info", SystemInfo.class), "kernel"));

                // JSONObject.put declares JSONException, which is why that checked exception is
                // caught below.
                JSONObject json = new JSONObject();
                json.put("deviceType", vInfo.getDeviceType());
                json.put("appVersion", vInfo.getAppVersion());
                json.put("kernelVersion", vInfo.getKernelVersion());

                storeElements = storeCommsInterface.queryStore(json.toString(), options);
            } catch (OperationCanceledException e) {
                e.printStackTrace();
                res.putExtra("ERR_MSG", R.string.error_occurred_retry);
            } catch (IOException e) {
                e.printStackTrace();
                res.putExtra("ERR_MSG", R.string.error_occurred_retry);
            } catch (AuthenticatorException e) {
                e.printStackTrace();
                res.putExtra("ERR_MSG", R.string.error_occurred_retry);
            } catch (JSONException e) {
                e.printStackTrace();
                res.putExtra("ERR_MSG", R.string.error_occurred_retry);
            } catch (RetrofitError error) {
                error.printStackTrace();
                res.putExtra("ERR_MSG", R.string.error_occurred_retry);
            }
        }

        return res;
    }

    @Override
    protected void onPreExecute() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPostExecute(Intent result) {
        Activity activity = pActivity.get();
        // The bar is set GONE, which also frees its layout space, before the Activity check, so it
        // is hidden even when the Activity is gone.
        mProgressBar.setVisibility(View.GONE);
        if (activity != null) {
            if (result.hasExtra("ERR_MSG")) {
                log.debug("Error at downloading system apps: " + activity.getString(result.getIntExtra("ERR_MSG", R.string.error_occurred_retry)));
            } else if (storeElements == null) {
                log.error("Problem at loading store apps.");
            } else {
                // Only the apps list inside the query result's data is forwarded, together with
                // the stream type.
                VectorApplication.getEventBus().post(new LoadedStoreStreamsEvent(streamType, storeElements.getData().getApps()));
            }
        }
    }
}
