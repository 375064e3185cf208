/*
 * Fetches the allowed option values for one stream setting from the cloud on a background thread
 * and hands them to a callback on the UI thread. onPreExecute shows the optional progress view,
 * doInBackground gets an auth token for the first account of a fixed type and passes the stream,
 * setting name, current value and user settings to
 * CloudCommunicationHandler.getStreamSettingOptions, and onPostExecute hides the view and picks
 * success or error. The authExpired flag carries one specific HTTP status from the background step
 * to onPostExecute, which then also posts a StreamAuthExpiredEvent.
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
import com.jalveza.android.events.StreamAuthExpiredEvent;
import com.jalveza.android.models.Stream;
import com.jalveza.android.models.StreamPropertyValueModel;
import com.jalveza.android.models.settings.Setting;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

public class GetStreamSettingOptionsAsyncTask extends AsyncTask<String , Void, List<StreamPropertyValueModel>> {

    private static final Logger log = LoggerFactory.getLogger(GetStreamSettingOptionsAsyncTask.class);

    /**
     * Held weakly so a pending task does not keep the context alive; both doInBackground and
     * onPostExecute check whether it has been cleared.
     */
    WeakReference<Context> pContext;

    private View mProgressBar;
    private StreamSettingOptionsCallback callback;

    /**
     * Set only in doInBackground and read in onPostExecute, where it takes precedence over every
     * other outcome.
     */
    private boolean authExpired = false;

    Stream stream;

    String settingName;

    String currentValue;

    Map<String, Setting> userSettings;

    public GetStreamSettingOptionsAsyncTask(Stream stream, String settingName, String currentValue,Map<String, Setting> userSettings
            , StreamSettingOptionsCallback callback, Context context, View pb){
        pContext = new WeakReference<>(context);
        this.stream = stream;
        this.settingName = settingName;
        this.currentValue = currentValue;
        this.userSettings = userSettings;
        this. mProgressBar = pb;
        this.callback = callback;
    }

    @Override
    protected List<StreamPropertyValueModel> doInBackground(String... params) {

        // Names the worker thread so the request can be told apart in logs and thread dumps.
        Thread.currentThread().setName("AT_GetStreamAuthMethodAsyncTask");

        final String ACCOUNT_TYPE = "com.jalveza.android";
        final String AUTH_TOKEN_TYPE = "Full access";
        List<StreamPropertyValueModel> toReturn = null;

        if (pContext.get() != null) {
            try {
                Account account;
                AccountManager am = AccountManager.get(pContext.get());
                Account[] accounts = am.getAccountsByType(ACCOUNT_TYPE);
                // With no matching account, toReturn stays null and onPostExecute reports an
                // error.
                if (accounts.length < 1){
                    log.error("There should be at least one account in Accounts & sync");
                } else {
                    account = accounts[0];

                    // This call blocks the worker thread until the account manager answers, which
                    // is why it runs in doInBackground.
                    String token = am.blockingGetAuthToken(account, AUTH_TOKEN_TYPE, true);
                    // The context is read again because it may have been cleared during the
                    // blocking token request.
                    final Context cntx = pContext.get();
                    if(cntx != null) {
                        try {
                            List<StreamPropertyValueModel> streamPropertyValueModelList = CloudCommunicationHandler.getStreamSettingOptions(stream, settingName,currentValue,userSettings,token);
                            // A null list leaves toReturn null, which onPostExecute turns into an
                            // error callback.
                            if (streamPropertyValueModelList != null){
                                toReturn = streamPropertyValueModelList;
                            }
                        } catch (RetrofitError e) {
                            // Only a response carrying the auth-error status marks expiry;
                            // failures without a response or with other statuses end as a plain
                            // error.
                            if (e.getResponse() != null && e.getResponse().getStatus() == CloudCommunicationHandler.STREAM_APP_AUTH_ERROR_STATUS_CODE) {
                                authExpired = true;
                            }
                        } catch (Exception e){
                            log.debug("Error in getting stream auth method ");
                        }

                    }
                }

            } catch (OperationCanceledException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (AuthenticatorException e) {
                e.printStackTrace();
            }
}

        return toReturn;
    }

    /**
     * Shows the progress bar on the UI thread before the request starts.
     */
    protected void onPreExecute() {

        if(mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }


    }

    /**
     * The system calls this to perform work in the UI thread and delivers
     * the result from doInBackground()
     */
    protected  void onPostExecute(List<StreamPropertyValueModel> result) {

        // Hidden before any branch so the view is cleared in every outcome.
        if(mProgressBar != null){
            mProgressBar.setVisibility(View.INVISIBLE);
        }

        // Stream auth expired
        if(authExpired) {
            // With a null stream nothing is delivered, neither callback nor event.
            if (stream != null) {
                callback.onOptionsReceivedError();
                VectorApplication.getEventBus().post(new StreamAuthExpiredEvent(stream));
            }
            return;
        }

        // Context no longer available
        if (pContext == null || pContext.get() == null) {
            callback.onOptionsReceivedError();
            return;
        }

        if(result != null) {
            callback.onOptionsReceivedSuccess(result);
        } else {
            callback.onOptionsReceivedError();
        }
    }


    /**
     * Each run calls one of these methods, except the auth-expired case with a null stream.
     */
    public interface StreamSettingOptionsCallback{
        void onOptionsReceivedSuccess(List<StreamPropertyValueModel> streamPropertyValueModels);
        void onOptionsReceivedError();
    }
}
