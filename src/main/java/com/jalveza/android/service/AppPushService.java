/*
 * Handles a push message for a cloud app on IntentService's worker thread. onHandleIntent needs
 * the key and appUuid extras and an account of the app's type. If the app has no positive local id
 * or is not installed, it starts SyncUpdatesService and drops the push. Otherwise it gets an auth
 * token with a blocking call, downloads the push payload for the key and passes the converted
 * response to AppDataRequesterHelper under that app id. Every exception is printed and swallowed,
 * so the service always ends normally.
 */
package com.jalveza.android.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.IntentService;
import android.content.Intent;

import com.jalveza.android.cloud_communication.CloudCommunicationHandler;
import com.jalveza.android.cloud_communication.SyncUpdatesService;
import com.jalveza.android.database.CloudAppsDatabaseHandler;
import com.jalveza.android.managers.CloudAppsManager;
import com.jalveza.android.models.AppCallbackProxyResponse;
import com.jalveza.android.utils.AppDataRequesterHelper;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppPushService extends IntentService {
    private static final Logger log = LoggerFactory.getLogger(AppPushService.class);

    /**
     * Intent extra names that senders must use for the push hash key and the app's UUID.
     */
    public static final String KEY = "key";
    public static final String APP_UUID = "appUuid";

    public AppPushService(String name) {
        super(name);
    }

    /**
     * The platform creates the service through this no-argument constructor; the name labels the
     * worker thread.
     */
    public AppPushService() {
        super("AppPushService");
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String hashKey = intent.getStringExtra(KEY);
        String appUuid = intent.getStringExtra(APP_UUID);

        // Only appUuid's null value is rejected; an empty appUuid passes through to the database
        // lookup.
        if(hashKey==null || hashKey.isEmpty() || appUuid == null) {
            log.error("Receiving Push without a hash key or mAppId. Doing nothing...");
            return;
        }

        AccountManager mAccountManager = AccountManager.get(this);
        Account[] myAccounts = mAccountManager.getAccountsByType("com.jalveza.android");

        // Only the first account is used for the token.
        if(myAccounts.length < 1) {
            log.error("There should be at least one account in Accounts & sync");
            return;
        }

        Account mAccount = myAccounts[0];
        int mAppId = CloudAppsDatabaseHandler.getAppId(appUuid, this);

        // A non-positive id or an app that is not installed makes this push undeliverable here, so
        // a SyncUpdatesService run is started instead.
        if(mAppId <= 0 || !CloudAppsManager.isAppInstalled(appUuid, this)) {
            startService(new Intent(this, SyncUpdatesService.class));
            return;
        }

        try {
            // Blocking is allowed because this runs off the main thread. With notifyAuthFailure
            // true, a notification is shown if credentials are needed, and the token can come back
            // null.
            String mAuthToken = mAccountManager.blockingGetAuthToken(mAccount, "Full access", true);
            AppCallbackProxyResponse.PushResponseRoot mResponse = CloudCommunicationHandler.getAppPushData(mAuthToken, hashKey);
            // A null response means nothing is delivered to the app.
            if (mResponse != null) {
                AppDataRequesterHelper
                        .receiveResponseFromOtherChannels(this, mAppId, AppCallbackProxyResponse.fromPushResponse(mResponse.data.appPushData));
            }
        } catch (OperationCanceledException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (AuthenticatorException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
