/*
 * Requests the list of allowed values for one named setting of a cloud element and hands it to an
 * AppSettingOptionsCallback. The constructor builds an AppOptionsRequest from the setting name,
 * its current value and the user's other settings, and setLocation can add a location before
 * execute. doInBackground gets a "Full access" token for the first account of type
 * com.jalveza.android. It returns what CloudCommunicationHandler.getAppSettingOptions gives, or
 * null on any failure, and notes a 901 reply in hasAuthError. onPostExecute hides the progress
 * view and calls exactly one callback method.
 */
package com.jalveza.android.utils.asyncTasks;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.jalveza.android.VectorApplication;
import com.jalveza.android.cloud_communication.CloudCommunicationHandler;
import com.jalveza.android.events.AppAuthExpiredEvent;
import com.jalveza.android.models.AppOptionsRequest;
import com.jalveza.android.models.CloudElementSummary;
import com.jalveza.android.models.StreamPropertyValueModel;
import com.jalveza.android.models.VectorLocation;
import com.jalveza.android.models.settings.Setting;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

public class GetAppSettingOptionsAsyncTask extends AsyncTask<String, Void, List<StreamPropertyValueModel>> {

    private static final Logger log = LoggerFactory.getLogger(GetAppSettingOptionsAsyncTask.class);

    CloudElementSummary app;
    WeakReference<Context> pContext;

    /**
     * Set on the worker thread for a 901 reply, and read in onPostExecute to post
     * AppAuthExpiredEvent.
     */
    private boolean hasAuthError;

    private AppSettingOptionsCallback callback;
    private AppOptionsRequest model;
    private View mProgressBar;

    /**
     * Kept alongside the request, which is built from the same name, value and settings map.
     */
    String settingName;
    String currentValue;
    Map<String, Setting> userSettings;

    public GetAppSettingOptionsAsyncTask(CloudElementSummary app, String name, String value, Map<String, Setting> userSettings, AppSettingOptionsCallback callback, Context context, View progressBar) {
        pContext = new WeakReference<>(context);
        this.app = app;

        settingName = name;
        currentValue = value;
        this.userSettings = userSettings;

        mProgressBar = progressBar;

        this.callback = callback;

        // The request is built once here. setLocation changes it, so setLocation must run before
        // execute.
        model = new AppOptionsRequest(name, value, userSettings);
    }

    //--------------------------------------------------------------------------------------------------

    public GetAppSettingOptionsAsyncTask setLocation(VectorLocation location) {
        model.setLocation(location);
        return this;
    }

    //--------------------------------------------------------------------------------------------------

    @Override
    protected void onPreExecute() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected List<StreamPropertyValueModel> doInBackground(String... data) {
        Thread.currentThread().setName("AT_GetStreamAuthMethodAsyncTask");

        if (pContext.get() == null) {
            return null;
        }

        try {
            // First we get auth token.
            AccountManager accountManager = AccountManager.get(pContext.get());

            Account[] accountArray = accountManager.getAccountsByType("com.jalveza.android");
            // With no account the result is null and the callback gets onOptionsReceivedError.
            if (accountArray.length < 1) {
                log.error("There should be at least one account in Accounts & sync");
                return null;
            }
            Account account = accountArray[0];

            // Blocks until a token arrives. Account and I/O failures fall into the outer catches
            // and give a null result.
            String token = accountManager.blockingGetAuthToken(account, "Full access", true);

            Context context = pContext.get();
            if (context == null) {
                return null;
            }

            try {
                // Any non-null list, including an empty one, later counts as success.
                return CloudCommunicationHandler.getAppSettingOptions(app.getUuid(), model, token);
            } catch (RetrofitError error) {
                if (error.getResponse() != null && error.getResponse().getStatus() == 901) {
                    hasAuthError = true;
                }
            } catch (Exception e) {
                // Other failures are only logged and end with a null result.
                log.debug("Error in getting app setting options method ");
            }

        } catch (OperationCanceledException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (AuthenticatorException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(List<StreamPropertyValueModel> data) {

        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.INVISIBLE);
        }

        // If the Context is gone, the error path runs even when data arrived, so a late reply is
        // reported as an error.
        if (pContext == null || pContext.get() == null) {

            if (hasAuthError) {
                // In both error branches, the expiry event is posted before the error callback.
                VectorApplication.getEventBus().post(new AppAuthExpiredEvent(app));
            }

            callback.onOptionsReceivedError();
        } else if (data != null) {
             callback.onOptionsReceivedSuccess(data);
        } else {
            if (hasAuthError) {
                VectorApplication.getEventBus().post(new AppAuthExpiredEvent(app));
            }

            callback.onOptionsReceivedError();
        }
    }

    /**
     * Called on the main thread from onPostExecute, with one method called per finished execution.
     */
    public interface AppSettingOptionsCallback {
        public void onOptionsReceivedSuccess(List<StreamPropertyValueModel> result);
        public void onOptionsReceivedError();
    }
}
