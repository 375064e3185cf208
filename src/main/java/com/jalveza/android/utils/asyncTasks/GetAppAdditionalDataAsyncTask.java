/*
 * Sends one app event, from either a watchface element or a watch button, to the cloud and reports
 * the answer through a Callback. A constructor builds an AppAdditionalDataRequestModel, and
 * setLocation can add a location to it before execute. doInBackground gets a "Full access" token
 * for the first account of type com.jalveza.android and calls
 * CloudCommunicationHandler.getAppAdditionalData. receivedAuthError and mAlertMessage are written
 * on the worker thread and read in onPostExecute, which hides the progress view and calls exactly
 * one of onSuccess, onError or onAuthError.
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
import com.jalveza.android.managers.incoming_data_handlers.AppHelper;
import com.jalveza.android.models.AlertMessage;
import com.jalveza.android.models.AppAdditionalDataRequestModel;
import com.jalveza.android.models.AppCallbackProxyResponse;
import com.jalveza.android.models.CloudElementSummary;
import com.jalveza.android.models.DownloadedAppDetails;
import com.jalveza.android.models.EventDestination;
import com.jalveza.android.models.VectorLocation;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

public class GetAppAdditionalDataAsyncTask extends AsyncTask<String, Void, AppCallbackProxyResponse> {

    private static final Logger log = LoggerFactory.getLogger(GetAppAdditionalDataAsyncTask.class);

    /**
     * Set only when the cloud call fails with HTTP status 901. onPostExecute then calls
     * onAuthError and posts AppAuthExpiredEvent instead of calling onError.
     */
    private Boolean receivedAuthError = false;
    DownloadedAppDetails app;
    /**
     * Stays null when the first constructor's checks fail, for example watchfacePositionInList 2
     * with only two watchfaces. doInBackground then returns null and the callback gets an error.
     */
    AppAdditionalDataRequestModel model;
    CloudElementSummary cloudElementSummary;
    private Callback callback;

    /**
     * Filled only from a RetrofitError, so onError and onAuthError may receive null after a token
     * failure or another kind of failure.
     */
    private AlertMessage mAlertMessage;

    /**
     * Held weakly so a pending task does not keep the Context alive; each check re-reads it and
     * treats null as gone.
     */
    WeakReference<Context> pContext;
    private View mProgressBar;

    /**
     * Targets the element at elementPositionInList inside the watchface at
     * watchfacePositionInList. Both positions are also sent as the element id and the watchface
     * id, and argument is sent as the single value in args.
     */
    public GetAppAdditionalDataAsyncTask(DownloadedAppDetails app , CloudElementSummary cloudElementSummary, int watchfacePositionInList, int elementPositionInList, int argument, Callback callback, Context context, View progressBar, String button, String buttonAction) {
        pContext = new WeakReference<>(context);
        mProgressBar = progressBar;
        this.callback = callback;
        this.app = app;
        this.cloudElementSummary = cloudElementSummary;

        // Walks the app content one level at a time, so any null or out-of-range index leaves
        // model null instead of throwing.
        if (app != null && app.content != null && app.content.watchfaces != null && app.content.watchfaces.size() > watchfacePositionInList && app.content.watchfaces.get(watchfacePositionInList) != null && app.content.watchfaces.get(watchfacePositionInList).getElements() != null && app.content.watchfaces.get(watchfacePositionInList).getElements().size() > elementPositionInList && app.content.watchfaces.get(watchfacePositionInList).getElements().get(elementPositionInList) != null && app.content.watchfaces.get(watchfacePositionInList).getElements().get(elementPositionInList).getDatasource() != null) {
            model = new AppAdditionalDataRequestModel();

            model.setSingleValueInArgs(argument);
            model.appEventData = new AppAdditionalDataRequestModel.EventData();
            model.appEventData.appId = app.id;
            model.appEventData.elementId = elementPositionInList;
            model.appEventData.watchfaceId = watchfacePositionInList;

            model.appEventData.elementType = app.content.watchfaces.get(watchfacePositionInList).getElements().get(elementPositionInList).getType();
            model.remoteMethod = app.content.watchfaces.get(watchfacePositionInList).getElements().get(elementPositionInList).getDatasource().remoteMethod;
            model.userSettings = this.app.getUserSettings();
            model.appEventData.button = button;
            model.appEventData.buttonAction = buttonAction;
        }
    }

    /**
     * Targets a watch button: the element id, type and remote method come from the ButtonWatch,
     * and identifier and argument go in as a value pair. Nothing is checked here, so app and
     * button must be non-null.
     */
    public GetAppAdditionalDataAsyncTask(DownloadedAppDetails app , CloudElementSummary cloudElementSummary, int watchfacePositionInList, EventDestination.ButtonWatch button, int identifier, int argument, Callback callback, Context context, View progressBar, String buttonOfAction, String buttonAction) {
        pContext = new WeakReference<>(context);
        mProgressBar = progressBar;
        this.callback = callback;
        this.app = app;
        this.cloudElementSummary = cloudElementSummary;

        model = new AppAdditionalDataRequestModel();

        model.setValuePairsInArgs(identifier, argument);
        model.appEventData = new AppAdditionalDataRequestModel.EventData();
        model.appEventData.appId = app.id;
        model.appEventData.elementId = button.elementId;
        model.appEventData.watchfaceId = watchfacePositionInList;

        model.appEventData.elementType = button.elementType;
        model.appEventData.button = buttonOfAction;
        model.appEventData.buttonAction = buttonAction;
        model.remoteMethod = button.remoteMethod;
        model.userSettings = this.app.getUserSettings();
    }

    //--------------------------------------------------------------------------------------------------

    public GetAppAdditionalDataAsyncTask setLocation(VectorLocation location) {
        // The model stays unset when the element has no datasource
        if (model != null) {
            model.location = location;
        }
        // Returns this for chaining. Call it before execute, because doInBackground sends the
        // model.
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
    protected AppCallbackProxyResponse doInBackground(String... data) {

        Thread.currentThread().setName("AT_GetAppAdditionalDataAsyncTask");

        if (pContext.get() == null) {
            return null;
        }

        try {
            // First we get auth token.
            AccountManager accountManager = AccountManager.get(pContext.get());

            // Only the first account of this type is used. With no account the result is null and
            // the callback gets onError.
            Account[] accountArray = accountManager.getAccountsByType("com.jalveza.android");
            if (accountArray.length < 1) {
                log.error("There should be at least one account in Accounts & sync");
                return null;
            }
            Account account = accountArray[0];

            // Blocks until a token arrives, so it must run off the main thread. With
            // notifyAuthFailure set to true, the platform may notify the user to sign in again.
            String token = accountManager.blockingGetAuthToken(account, "Full access", true);

            // Read again because the Context may have been collected while the token call blocked.
            Context context = pContext.get();
            if (context == null) {
                return null;
            }

            if (model == null) {
                return null;
            }

            try {
                return CloudCommunicationHandler.getAppAdditionalData(app.uuid, app.contentPVersion, model, token);
            } catch (RetrofitError error) {

                if (error.getResponse() != null && error.getResponse().getStatus() == 901) {
                    receivedAuthError = true;
                }

                mAlertMessage = AppHelper.getAlertFromRetrofitError(error);
            } catch (Exception e) {
                // Other failures are only logged, and the task ends with a null result and a null
                // alert message.
                log.debug("Error in getting additional data for app " + e.getMessage());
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

    /**
     * Picks one callback. If the Context is gone, the auth-error or plain error path runs even
     * when data arrived. Otherwise, non-null data leads to onSuccess, a 901 reply leads to
     * onAuthError, and anything else leads to onError.
     */
    @Override
    protected void onPostExecute(AppCallbackProxyResponse data) {

        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.INVISIBLE);
        }

        if (pContext == null || pContext.get() == null) {

            if (receivedAuthError) {
                callback.onAuthError(mAlertMessage);
                VectorApplication.getEventBus().post(new AppAuthExpiredEvent(cloudElementSummary));
            } else {
                callback.onError(mAlertMessage);
            }
        } else if (data != null) {
            // model is non-null here, because a null model returns before the call is made. The
            // first args value, or 0 when args is empty, is passed back as the result.
            if (model.args.size() >= 1) {
                callback.onSuccess(data, model.args.get(0));
            } else {
                callback.onSuccess(data, 0);
            }
        } else if (receivedAuthError) {
            callback.onAuthError(mAlertMessage);
            VectorApplication.getEventBus().post(new AppAuthExpiredEvent(cloudElementSummary));
        } else {
            callback.onError(mAlertMessage);
        }
    }

    public interface Callback {
        void onSuccess(AppCallbackProxyResponse res, int result);
        void onError(AlertMessage alertMessage);
        void onAuthError(AlertMessage alertMessage);
    }
}
