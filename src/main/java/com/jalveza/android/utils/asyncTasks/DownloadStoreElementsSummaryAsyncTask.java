/*
 * Queries one page of store elements in the background, optionally filtered by search text, and
 * posts the result as a LoadedStoreAppsEvent. doInBackground gets a token for the first account of
 * the app's type and builds the paging, type, watch-shape and query options. It also turns the
 * device details gathered by populateSystemData into a JSON string, calls queryStore and keeps the
 * result in storeElements. onPreExecute and onPostExecute show and hide the optional progress bar
 * on the main thread. The event is posted only when a result arrived and no error was recorded.
 */
package com.jalveza.android.utils.asyncTasks;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.jalveza.android.R;
import com.jalveza.android.RemotePushNotificationsInitializer;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.cloud_communication.CloudCommunicationHandler;
import com.jalveza.android.cloud_communication.CloudCommunicationInterface;
import com.jalveza.android.events.LoadedStoreAppsEvent;
import com.jalveza.android.models.BaseCloudRequestModel;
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

public class DownloadStoreElementsSummaryAsyncTask extends AsyncTask<Integer, Void, Intent> {

    private static final Logger log = LoggerFactory.getLogger(DownloadStoreElementsSummaryAsyncTask.class);
    /**
     * Page size. Each request asks for this many elements, and the integer parameter is a
     * zero-based page index scaled by it.
     */
    private static final int COUNT_ELEMENTS = 5;
    private StoreQuery storeElements;

    /**
     * Held weakly so a pending query does not keep a closed Activity alive. A collected Activity
     * makes doInBackground skip the request and onPostExecute skip the event.
     */
    WeakReference<Activity> pActivity;

    private CircularProgressBar mProgressBar;
    private AppsOption option;
    private String mQuery;

    public DownloadStoreElementsSummaryAsyncTask(AppsOption option, Activity activity, CircularProgressBar progressBar,
                                                 String query) {
        pActivity = new WeakReference<>(activity);
        this.option = option;
        mProgressBar = progressBar;
        this.mQuery = query;
    }

    @Override
    protected Intent doInBackground(Integer... params) {
        Thread.currentThread().setName("AT_DownloadAppThread");
        Activity activity = pActivity.get();
        Intent res;

        if (activity == null) {
            res = null;
        } else {
            log.debug("Started download of elements summary from store " + option.name());
            res = new Intent();
            try {
                AccountManager mAccountManager = AccountManager.get(pActivity.get());
                Account[] accountArray = mAccountManager.getAccountsByType("com.jalveza.android");
                // A missing account is the only path that stores ERR_MSG in this task.
                if (accountArray.length < 1) {
                    Log.d("Store-Apps:", "There should be at least one account in Accounts & sync");
                    res.putExtra("ERR_MSG", R.string.error_no_account_found);
                    return res;
                }

                Account account = accountArray[0];
                String accessToken = mAccountManager.blockingGetAuthToken(account, "Full access", true);

                HashMap<String, String> options = new HashMap<>();
                options.put("from", params[0]*COUNT_ELEMENTS + "");
                options.put("size", COUNT_ELEMENTS + "");

                // Any other option adds no "type" key, so the store is queried without a type
                // filter.
                if (this.option == AppsOption.WATCHFACE) {
                    options.put("type", "watchface");
                } else if (this.option == AppsOption.APP) {
                    options.put("type", "app");
                }

                String mWatchShape = SharedPreferencesHelper.getWatchShape(activity.getApplicationContext());

                // Only an exact "round" selects ROUND_240. Any other shape, including null, falls
                // back to SQUARE_144. The options use the enum name(), while populateSystemData
                // uses asString().
                if ("round".equals(mWatchShape)) {
                    options.put("compatibility", WatchType.ROUND_240.name());
                } else {
                    options.put("compatibility", WatchType.SQUARE_144.name());
                }

                // A null or empty query adds no "q" key.
                if (!TextUtils.isEmpty(this.mQuery)) {
                    options.put("q", this.mQuery);
                }

                Log.d("Options",  options.toString());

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

                BaseCloudRequestModel systemData = new BaseCloudRequestModel();
                populateSystemData(systemData);

                // The first argument is the device JSON and the second is the option map. Any
                // exception caught below leaves storeElements null.
                storeElements = storeCommsInterface.queryStore(
                        getJSONFromSystemData(systemData),
                        options);
            } catch (OperationCanceledException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (AuthenticatorException e) {
                e.printStackTrace();
            } catch (RetrofitError error) {
                error.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return res;
    }

    @Override
    protected void onPreExecute() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPostExecute(Intent result) {
        Activity activity = pActivity.get();

        // The bar is hidden before the Activity check, so it is reset even when the Activity is
        // gone.
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.INVISIBLE);
        }

        if (activity != null) {
            // ERR_MSG is set only for a missing account. Auth, network and other failures reach
            // the storeElements == null branch instead and are only logged.
            if (result.hasExtra("ERR_MSG")) {
                log.debug("Error at downloading system apps: " + activity.getString(result.getIntExtra("ERR_MSG", 0)));
            } else if (storeElements == null) {
                log.error("Problem at loading store apps.");
            } else {
                VectorApplication.getEventBus().post(new LoadedStoreAppsEvent(option, storeElements));
            }
        }
    }

    /**
     * Copies the model's six fields into a JSON object. org.json removes a key whose value is
     * null, so unset fields are left out of the string. On a JSONException the method returns an
     * empty string, and that empty string is still passed to queryStore.
     */
    private static String getJSONFromSystemData(BaseCloudRequestModel c2sRequestModel) {
        JSONObject systemInfo = new JSONObject();
        String result;

        try {
            systemInfo.put("deviceType", c2sRequestModel.getDeviceType());
            systemInfo.put("appVersion", c2sRequestModel.getAppVersion());
            systemInfo.put("kernelVersion", c2sRequestModel.getKernelVersion());
            systemInfo.put("endpointArn", c2sRequestModel.getEndpointArn());
            systemInfo.put("deviceCompatibility", c2sRequestModel.getDeviceCompatibility());
            systemInfo.put("cpuId", c2sRequestModel.getCpuId());

            result = systemInfo.toString();
        } catch (JSONException e) {
            log.error("CloudManagerHandler: Exception while formatting the JSON " + e.getMessage());
            result = "";
        }

        return result;
    }

    /**
     * Fills the request model from application-wide state rather than from the task's Activity.
     * The kernel version is set only when system info was stored, and cpuId only when its
     * preference is non-null. A null watch shape leaves device compatibility unset and logs an
     * error. Any shape other than "round", compared here without regard to case, maps to
     * SQUARE_144.
     */
    private static void populateSystemData(BaseCloudRequestModel requestModel) {

        Context context = VectorApplication.getAppContext();

        SystemInfo mKernelVersionObject = VectorApplication.getPrefInstance().getObject("last_known_system_info", SystemInfo.class);

        if (mKernelVersionObject != null) {
            requestModel.setKernelVersion(Helpers.getSystemInfoAsString(mKernelVersionObject, "kernel"));
        }

        requestModel.setDeviceType("android");
        // The app version sent to the store is this fixed string, not the installed package's
        // versionName.
        requestModel.setAppVersion("2.0.2");
        requestModel.setEndpointArn(RemotePushNotificationsInitializer.getEndpointArn(context));

        String mWatchShape = SharedPreferencesHelper.getWatchShape(context);

        if (mWatchShape == null) {
            log.error("populateSystemData: Shape is null!");
        } else {
            if (mWatchShape.equalsIgnoreCase("round")) {
                requestModel.setDeviceCompatibility(WatchType.ROUND_240.asString());
            } else {
                requestModel.setDeviceCompatibility(WatchType.SQUARE_144.asString());
            }
        }
        if (SharedPreferencesHelper.getWatchNewCpuId(context) != null) {
            requestModel.setCpuId(SharedPreferencesHelper.getWatchNewCpuId(context));
        }
    }
}
