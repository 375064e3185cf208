/*
 * Fetches the possible settings of a cloud element, stores them on its CloudElementSummary, and
 * reports the result to a SimpleBooleanListener. The request body is an AuthCredentialsRequest
 * made in the constructor, and setLocation can add a location to it before execute. doInBackground
 * gets a "Full access" token for the first account of type com.jalveza.android and calls
 * CloudCommunicationHandler.getAppSettings. It records success in callIsOk and a status 901 reply
 * in hasAuthError. onPostExecute hides the progress view, calls the listener at most once and only
 * while the Context is alive, and posts AppAuthExpiredEvent on an auth error.
 */
package com.jalveza.android.utils.asyncTasks;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.jalveza.android.R;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.cloud_communication.CloudCommunicationHandler;
import com.jalveza.android.events.AppAuthExpiredEvent;
import com.jalveza.android.models.AuthCredentialsRequest;
import com.jalveza.android.models.CloudElementSummary;
import com.jalveza.android.models.VectorLocation;
import com.jalveza.android.models.settings.PossibleSettings;
import com.jalveza.android.ui.listeners.SimpleBooleanListener;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

public class GetAppPossibleSettingsAsyncTask extends AsyncTask<String, Void, Intent> {

    private static final Logger log = LoggerFactory.getLogger(GetAppPossibleSettingsAsyncTask.class);


    /**
     * Set only for a 901 reply. It makes onPostExecute post AppAuthExpiredEvent for this app even
     * when the Context is gone.
     */
    private boolean hasAuthError = false;
    CloudElementSummary app;
    WeakReference<Context> pContext;


    private SimpleBooleanListener listener;
    /**
     * Created in the constructor so setLocation can fill it before the task runs.
     */
    private AuthCredentialsRequest model;

    private View mProgressBar;
    boolean callIsOk;


    public GetAppPossibleSettingsAsyncTask(CloudElementSummary app, Context context, SimpleBooleanListener listener, View progressBar) {
        pContext = new WeakReference<>(context);
        this.app = app;
        mProgressBar = progressBar;

        model = new AuthCredentialsRequest();

        this.listener = listener;
    }

    //--------------------------------------------------------------------------------------------------

    public GetAppPossibleSettingsAsyncTask setLocation(VectorLocation location) {
        model.setLocation(location);
        // Returns this so the call can be chained into execute.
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
    protected Intent doInBackground(String... data) {
        Thread.currentThread().setName("AT_GetAppPossibleSettingsAsyncTask");

        if (pContext.get() == null) {
            return null;
        }

        Intent intent = null;

        try {
            // First we get auth token.
            AccountManager accountManager = AccountManager.get(pContext.get());

            Account[] accountArray = accountManager.getAccountsByType("com.jalveza.android");
            if (accountArray.length < 1) {
                log.error("There should be at least one account in Accounts & sync");
                intent = new Intent();
                intent.putExtra("ERR_MSG", R.string.error_no_account_found);
                return intent;
            }
            Account account = accountArray[0];

            String token = accountManager.blockingGetAuthToken(account, "Full access", true);

            Context context = pContext.get();
            if (context == null) {
                return intent;
            }

            // Reset before the call. A RetrofitError leaves it false, so auth errors also reach
            // onFailure.
            callIsOk = false;
            try {
                PossibleSettings possibleSettings = CloudCommunicationHandler.getAppSettings(app.getUuid(), model, token);

                // The settings are kept on the CloudElementSummary; the listener only learns
                // whether the call succeeded or failed.
                app.setAppPossibleSettings(possibleSettings);
                callIsOk = true;
            } catch (RetrofitError error) {
                if (error.getResponse() != null && error.getResponse().getStatus() == 901) {
                    hasAuthError = true;
                }
            } catch (Exception e) {
                log.debug("Error in getting app settings");
                callIsOk = false;
            }

        } catch (OperationCanceledException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (AuthenticatorException e) {
            e.printStackTrace();
        }

        // Returned for success and caught failures alike; callIsOk and hasAuthError carry the
        // outcome.
        return new Intent();
    }

    @Override
    protected void onPostExecute(Intent intent) {

        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.INVISIBLE);
        }

        if (app != null) {
            if (pContext != null && pContext.get() != null) {
                if (callIsOk) {
                    if (intent.hasExtra("ERR_MSG")) {
                        log.debug("Error at downloading system apps: " + intent.getStringExtra("ERR_MSG"));
                        listener.onFailure();
                    } else {
                        listener.onSuccess();
                    }
                }
            }
        }

        // Also runs after the no-account path, because that path returns before callIsOk is set.
        if (!callIsOk && pContext.get() != null) {
            listener.onFailure();
            log.error("Get App Settings call did not end as expected. Exception has been caught.");
        }

        // Posted after the listener call and regardless of the Context, so subscribers learn of
        // the expired auth even when the screen is gone.
        if (hasAuthError) {
            VectorApplication.getEventBus().post(new AppAuthExpiredEvent(app));
        }
    }
}
