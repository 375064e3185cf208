/*
 * Lets Android's AccountManager create accounts and hand out tokens for this app. addAccount
 * always answers with an intent that opens LoginActivity in adding mode. getAuthToken first takes
 * a token AccountManager already holds, then tries a blocking Retrofit login with the stored
 * password. Only if both leave it without a token does it return an intent that opens
 * LoginActivity for that account. The remaining operations give fixed answers.
 */
package com.jalveza.android.cloud_communication.phone_account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalveza.android.cloud_communication.AccountHandler;
import com.jalveza.android.cloud_communication.SyncServiceInterface;
import com.jalveza.android.cloud_communication.UrlConfig;
import com.jalveza.android.models.LoginResponseModel;
import com.jalveza.android.ui.onboarding_experience.LoginActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

/**
 * Authenticator for accounts of type com.jalveza.android. New accounts and expired logins are
 * sent to LoginActivity, which stores the account, its password and the "Full access" token.
 */
public class Authenticator extends AbstractAccountAuthenticator {

    private static final Logger log = LoggerFactory.getLogger(Authenticator.class);

    /**
     * Context used to reach AccountManager and to build the LoginActivity intents.
     */
    private final Context mContext;

    public Authenticator(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Returning a bundle with KEY_INTENT instead of an account makes AccountManager start
     * LoginActivity; the authenticator response travels in the intent so that activity can report
     * the outcome.
     */
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) throws NetworkErrorException {
        log.debug("Authenticator - addAccount");
        Intent intent = new Intent(mContext, LoginActivity.class);
        intent.putExtra(LoginActivity.ARG_ACCOUNT_TYPE, accountType);
        intent.putExtra(LoginActivity.ARG_AUTH_TYPE, authTokenType);
        intent.putExtra(LoginActivity.ARG_IS_ADDING_ACCOUNT, true);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);

        Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    /**
     * AccountManager calls this only when it holds no token. With a stored password the account
     * logs in again (this runs on a binder thread, so the blocking call is allowed); otherwise the
     * user is sent to LoginActivity with the account name filled in.
     */
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) throws NetworkErrorException {
        AccountManager accountManager = AccountManager.get(mContext);
        // Reads the cached token without any network call; below, an empty string is treated the
        // same as null.
        String authToken = accountManager.peekAuthToken(account, authTokenType);

        if (TextUtils.isEmpty(authToken)) {
            String password = accountManager.getPassword(account);
            if (password != null) {
                try {
                    // A new RestAdapter is built on every call, pointed at the API v1 endpoint.
                    SyncServiceInterface syncService = new RestAdapter.Builder()
                            .setEndpoint(UrlConfig.getApiV1Uri()).build().create(SyncServiceInterface.class);
                    LoginResponseModel loginResponse = syncService.userLogin(
                            AccountHandler.prepareUserDataForLogin(mContext, account.name, password));
                    authToken = loginResponse.getToken();
                } catch (RetrofitError error) {
                    // Any Retrofit failure, network or HTTP, is only logged here, so the method
                    // falls through to the interactive login below.
                    log.error("Authenticator - login with the stored password failed: " + error.getMessage());
                }
            }
        }

        // A token from the cache or from the login is returned directly with the account's name
        // and type, so no screen is shown.
        if (!TextUtils.isEmpty(authToken)) {
            Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
            return result;
        }

        // Also reached when the login succeeded but gave an empty token, since only the token is
        // checked.
        Intent intent = new Intent(mContext, LoginActivity.class);
        intent.putExtra(LoginActivity.ARG_ACCOUNT_TYPE, account.type);
        intent.putExtra(LoginActivity.ARG_AUTH_TYPE, authTokenType);
        intent.putExtra(LoginActivity.ARG_ACCOUNT_NAME, account.name);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);

        Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // Uses the token type string itself as the label shown to the user.
        return authTokenType;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features)
            throws NetworkErrorException {
        // Reports false whatever features are asked for, so callers that filter accounts by
        // feature match none.
        Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        // Editing authenticator properties is not offered; any call throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
            throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) throws NetworkErrorException {
        return null;
    }
}
