/*
 * Builds and sends account-related cloud requests: registering a watch against a user account,
 * removing a local account on logout, and filling the user models for login and sign-up.
 * registerWatch does its work on a new background thread, because it blocks while fetching the
 * account's auth token. It then builds a Retrofit adapter against the v1 API and posts the CPU ids
 * stored in shared preferences. The token returned by the server replaces the account's stored
 * token. The two prepare methods only assemble models and make no network call.
 */
package com.jalveza.android.cloud_communication;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;

import com.jalveza.android.RemotePushNotificationsInitializer;
import com.jalveza.android.models.CpuRegisterUnregisterModel;
import com.jalveza.android.models.LocalSettingsModel;
import com.jalveza.android.models.ServerResponseModel;
import com.jalveza.android.models.UserModel;
import com.jalveza.android.utils.SettingsHelper;
import com.jalveza.android.utils.SharedPreferencesHelper;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;

public class AccountHandler {
    private static final Logger log = LoggerFactory.getLogger(AccountHandler.class);

    /**
     * Returns at once; success or failure shows only in the log and in the account and preference
     * state changed on the worker thread. Concurrent calls each start their own thread, with no
     * coordination between them.
     */
    public static void registerWatch(final String serialNumber, final Account account, final Context context) {

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                AccountManager am = AccountManager.get(context);

                try {
                    // blockingGetAuthToken waits for the authenticator, so it must not run on the
                    // main thread. That is why the whole body sits inside the Runnable.
                    final String authToken = am.blockingGetAuthToken(account,
                                           "Full access", true);

                    RestAdapter.Builder restBuilder = new RestAdapter.Builder()
                            .setRequestInterceptor(new RequestInterceptor() {
                                @Override
                                public void intercept(RequestFacade request) {
                                    request.addHeader("Content-Type", "application/json");

                                    if (authToken == null || authToken.isEmpty()) {
                                        log.debug("No token saved in shared preferences");
                                    }

                                    request.addHeader("Authorization", authToken);
                                }
                            });

                    // Each call builds a new adapter, so the token captured in the interceptor is
                    // the one fetched just above.
                    RestAdapter restAdapter = restBuilder.setEndpoint(UrlConfig.getApiV1Uri()).build();
                    SyncServiceInterface restInterface = restAdapter.create(SyncServiceInterface.class);

                    ServerResponseModel response = null;
                    String watchVersion = null;
                    String updateToken = null;

                    log.info("Trying to register watch with name = " + serialNumber + " account = " + account.name + "CPU id " + SharedPreferencesHelper.getWatchOldCpuId(context));
                    // Registration needs the old CPU id, so the method returns before any network
                    // call when it is missing. The new CPU id may still be null here.
                    if(SharedPreferencesHelper.getWatchOldCpuId(context) == null) {
                        log.debug("Can't register watch, missing CPU id");
                        return;
                    }

                    try {
                        // watchVersion is never assigned, so the model always carries a null
                        // version.
                        response = restInterface.registerWatch(serialNumber, new CpuRegisterUnregisterModel(SharedPreferencesHelper.getWatchOldCpuId(context), SharedPreferencesHelper.getWatchNewCpuId(context), watchVersion));
                        log.debug("CLOUD CALLS: register_watch");

                        updateToken = response.getToken();

                    } catch (RetrofitError error) {
                        RetrofitErrorHandler.handleRetrofitError(error);
                    }

                    // The token is the only success signal. A RetrofitError, or a response without
                    // a token, leaves updateToken null and falls into the error branch.
                    if (updateToken != null && !updateToken.isEmpty()) {

                        am.setAuthToken(account, "com.jalveza.android", updateToken);

                        // Both flags are cleared only after a successful registration. After a
                        // failure they keep their previous values.
                        SharedPreferencesHelper.setBooleanPreference("bonded_watch_dirty", false, context);
                        SharedPreferencesHelper.setBooleanPreference("flag_get_cpu_id", false, context);
                        log.debug("Watch registered. Saved update token. Serial was: " + serialNumber);
                    } else {
                        log.error("Did not manage to register watch. Token was: " + updateToken);
                    }
                } catch (OperationCanceledException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (AuthenticatorException e) {
                    e.printStackTrace();
                }
            }
        });

        t.start();
    }

    /**
     * Removes only the first account of this type whose name equals login. It returns true as soon
     * as removal is requested: removeAccount is asynchronous and has no callback here, so the
     * account may still exist when the method returns. An unknown login returns false.
     */
    public static boolean userLogOut(String login, AccountManager am) {

        Account[] accounts = am.getAccountsByType("com.jalveza.android");
        boolean currentlyLoggedOut = false;
        for (int i = 0; i < accounts.length; i++) {
            if (accounts[i].name.equals(login)) {
                am.removeAccount(accounts[i], null, null);
                currentlyLoggedOut = true;
                break;
            }
        }
        return currentlyLoggedOut;
    }

    /**
     * Fills only the fields needed for login, plus the push endpoint ARN for this device, which
     * the push initializer supplies for the given context.
     */
    public static UserModel prepareUserDataForLogin(Context appContext, String username, String password) {

        UserModel user = new UserModel();

        user.setUsername(username);
        user.setPassword(password);
        user.setDeviceType("android");
        user.setEndpointArn(RemotePushNotificationsInitializer.getEndpointArn(appContext));

        return user;
    }

    /**
     * Unlike login, sign-up also sends the full name, the marketing opt-in flag and the phone's
     * time format and unit system. These are wrapped in a LocalSettingsModel, and only its
     * preferences are attached to the user.
     */
    public static UserModel prepareUserDataForSignUp(Context appContext, String username, String password, String fullName, boolean isOKToSpam) {

        LocalSettingsModel localSettingsModel = new LocalSettingsModel();

        localSettingsModel.setTimeFormat(SettingsHelper.getPhoneTimeFormat(appContext));
        localSettingsModel.setUnitSystem(SettingsHelper.getPhoneUnitSystem(appContext));

        final UserModel user = new UserModel();
        user.setUsername(username);
        user.setPassword(password);
        user.setName(fullName);
        user.setDeviceType("android");
        user.setRegisterForUpdates(isOKToSpam);
        user.setEndpointArn(RemotePushNotificationsInitializer.getEndpointArn(appContext));
        user.setPreferences(localSettingsModel.getPreferences());

        return user;
    }
}
