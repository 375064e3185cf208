/*
 * Fetches the possible settings of a Stream, stores them on that Stream, and announces the result
 * on the application event bus instead of through a listener. doInBackground gets a "Full access"
 * token for the first account of type com.jalveza.android and calls
 * CloudCommunicationHandler.getStreamSettings. It sets callIsOk on success and authExpired when
 * the reply status equals STREAM_APP_AUTH_ERROR_STATUS_CODE. onPostExecute hides the progress view
 * and posts either StreamAuthExpiredEvent or StreamPossibleSettingsReceivedEvent; other failures
 * are only logged.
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
import com.jalveza.android.events.StreamAuthExpiredEvent;
import com.jalveza.android.events.StreamPossibleSettingsReceivedEvent;
import com.jalveza.android.models.Stream;
import com.jalveza.android.models.settings.PossibleSettings;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

public class GetStreamPossibleSettingsAsyncTask extends AsyncTask<String, Void, Intent> {

    private static final Logger log = LoggerFactory.getLogger(GetStreamPossibleSettingsAsyncTask.class);

    Stream stream;
    WeakReference<Context> pContext;


    private View mProgressBar;
    boolean callIsOk;

    /**
     * Checked first in onPostExecute. When it is true, only the expiry event is posted, whatever
     * else happened.
     */
    private boolean authExpired = false;
    /**
     * elemId and streamPosInList are not used by the request; they are passed unchanged into
     * StreamPossibleSettingsReceivedEvent.
     */
    int elemId;
    int streamPosInList;


    public GetStreamPossibleSettingsAsyncTask(Stream stream, Context context, int streamPositionInList, int elemId, View progressBar) {
        pContext = new WeakReference<>(context);
        this.stream = stream;
        this.streamPosInList = streamPositionInList;
        this.elemId = elemId;
        mProgressBar = progressBar;
    }

    @Override
    protected void onPreExecute() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Intent doInBackground(String... data) {
        Thread.currentThread().setName("AT_GetStreamPossibleSettingsAsyncTask");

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
                // The extra holds a string resource id, which onPostExecute resolves with
                // getString for the log line.
                intent.putExtra("ERR_MSG", R.string.error_no_account_found);
                return intent;
            }
            Account account = accountArray[0];

            String token = accountManager.blockingGetAuthToken(account, "Full access", true);

            Context context = pContext.get();
            if (context == null) {
                // Returns null here; onPostExecute skips the success and ERR_MSG checks because it
                // tests the Intent for null first.
                return intent;
            }

            // Reset before the call; only a stored result sets it to true.
            callIsOk = false;
            try {
                PossibleSettings streamPossibleSettings = CloudCommunicationHandler.getStreamSettings(stream, token);
                // The settings live on the Stream itself, and the success event carries that
                // Stream along with the two positions.
                stream.setStreamSettings(streamPossibleSettings);
                callIsOk = true;
            } catch (RetrofitError error) {
                if (error.getResponse() != null && error.getResponse().getStatus() == CloudCommunicationHandler.STREAM_APP_AUTH_ERROR_STATUS_CODE) {
                    authExpired = true;
                }
            } catch (Exception e) {
                log.debug("Error in getting stream auth method ");
                callIsOk = false;
            }

        } catch (OperationCanceledException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (AuthenticatorException e) {
            e.printStackTrace();
        }

        // Returned for success and caught failures alike; callIsOk and authExpired carry the
        // outcome.
        return new Intent();
    }

    @Override
    protected void onPostExecute(Intent intent) {

        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.INVISIBLE);
        }

        // There is no listener, so failures other than auth expiry produce only log output.
        if (authExpired) {
            if (stream != null) {
                VectorApplication.getEventBus().post(new StreamAuthExpiredEvent(stream));
            }
        } else {

            if (stream != null) {
                if (pContext != null && pContext.get() != null) {
                    if (intent != null) {
                        if (intent.hasExtra("ERR_MSG")) {
                            log.debug("Error at downloading system apps: " + pContext.get().getString(intent.getIntExtra("ERR_MSG", 0)));
                        } else if (callIsOk) {
                            VectorApplication.getEventBus().post(new StreamPossibleSettingsReceivedEvent(stream, streamPosInList, elemId));
                        }
                    }
                }
            }

            // Logs the failure while the Context is alive; no event is posted for it.
            if (!callIsOk && pContext.get() != null) {
                log.error("Get Stream Auth Method call did not end as expected. Exception has been caught.");
            }
        }
    }
}
