/*
 * Asks the cloud for the authentication method of one cloud element, stores it on that
 * CloudElementSummary, and tells a SimpleBooleanListener whether it worked. doInBackground gets a
 * "Full access" token for the first account of type com.jalveza.android and calls
 * CloudCommunicationHandler.getAppAuthMethod. The outcome travels in the callIsOk field rather
 * than in the returned Intent, whose only signal is the ERR_MSG extra set when no account exists.
 * onPostExecute hides the progress view and reads both.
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
import com.jalveza.android.cloud_communication.CloudCommunicationHandler;
import com.jalveza.android.models.AuthMethod;
import com.jalveza.android.models.CloudElementSummary;
import com.jalveza.android.ui.listeners.SimpleBooleanListener;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetAppAuthMethodAsyncTask extends AsyncTask<String, Void, Intent> {

    private static final Logger log = LoggerFactory.getLogger(GetAppAuthMethodAsyncTask.class);

    CloudElementSummary app;
    WeakReference<Context> pContext;


    private SimpleBooleanListener listener;


    private View mProgressBar;
    /**
     * False until the auth method has been stored. Written on the worker thread and read in
     * onPostExecute to choose between onSuccess and onFailure.
     */
    boolean callIsOk;


    public GetAppAuthMethodAsyncTask(CloudElementSummary app, Context context, SimpleBooleanListener listener, View progressBar) {
        pContext = new WeakReference<>(context);
        this.app = app;
        mProgressBar = progressBar;

        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Intent doInBackground(String... data) {
        Thread.currentThread().setName("AT_GetAppAuthMethodAsyncTask");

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
                // The error text's resource id travels as an int extra. callIsOk stays false, so
                // onPostExecute reports onFailure.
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

            callIsOk = false;
            try {
                AuthMethod authMethod = CloudCommunicationHandler.getAppAuthMethod(app.getUuid(), token);

                // The listener receives no data, so callers read the result from this same
                // CloudElementSummary afterwards.
                app.setAuthMethod(authMethod);
                callIsOk = true;
            } catch (Exception e) {
                log.debug("Error in getting app auth method ");
                callIsOk = false;
            }

        } catch (OperationCanceledException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (AuthenticatorException e) {
            e.printStackTrace();
        }

        // The same empty Intent is returned after success and after caught failures; callIsOk
        // tells them apart.
        return new Intent();
    }

    @Override
    protected void onPostExecute(Intent intent) {

        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.INVISIBLE);
        }

        // Success is reported only when app is non-null and the Context is still alive.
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

        // Covers a missing account, token errors and failed calls. If the Context has been
        // collected, the listener is not called at all.
        if (!callIsOk && pContext.get() != null) {
            log.error("Get Stream Auth Method call did not end as expected. Exception has been caught.");
            listener.onFailure();
        }
    }
}
