/*
 * Runs one-time upgrade steps by comparing the running app version with the version name stored in
 * shared preferences. Both names are turned into integers by the same parser. Each step is gated
 * on those two numbers: setting a sync-to-cloud flag, clearing the Google Fit dirty flags for
 * steps, distance and calories, and re-logging in the stored account. The re-login is asynchronous
 * and finishes after migrateApp returns. An account that cannot be re-logged in is removed.
 */
package com.jalveza.android.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;

import com.jalveza.android.cloud_communication.AccountHandler;
import com.jalveza.android.cloud_communication.CloudManagerHandler;
import com.jalveza.android.database.DatabaseManager;
import com.jalveza.android.models.LoginResponseModel;
import com.jalveza.android.models.UserModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * This class is used for application migration.
 *
 * It uses the pattern of application versioning: M.m.hf
 * M - major version number
 * m - minor version number
 * hf - hotfix version number
 *
 * Migration is the task of preparing the system for compatibility with the new support components,
 * or updating/patching the old ones.
 *
 * The version number is computed as M * 100 + m * 10 + hf.
 */
public class MigrationHelper {

    private static final Logger log = LoggerFactory.getLogger(MigrationHelper.class);

    /**
     * Entry point; a null name stops here before any step runs, so nothing is migrated.
     */
    public static void migrateApp(String currentVersion, Context context) {
        if (currentVersion == null) {
            log.error("Trying to decide if migration is needed, but the current app version is null.");
            return;
        }

        int version = getVersionNumberFromName(currentVersion);
        executeMigration(version, context);
    }

    private static int getVersionNumberFromName(String currentVersion) {
        if (currentVersion == null) {
            log.error("The version name should never be null.");
            return -1;
        }

        // A suffix after the first hyphen is dropped before parsing, e.g. "2.1.3-beta" becomes
        // "2.1.3" and then 2*100 + 1*10 + 3 = 213.
        int prefixEndPosition = currentVersion.indexOf('-');
        String temp = currentVersion;

        if (prefixEndPosition != -1) {
            temp = currentVersion.substring(0, prefixEndPosition);

            log.debug("MIGRATION - current version is " + currentVersion +
                    ". The prefix is: " + temp);
        }

        String[] versions = temp.split("\\.");

        // Names with fewer than three dot-separated parts yield -1. Parts beyond the third are
        // ignored.
        if (versions == null || versions.length < 3) {
            log.error("The version name should contain 3 numbers: major, minor and hotfix.");
            return -1;
        }

        String majorVersion = versions[0];
        String minorVersion = versions[1];
        String hotfixVersion = versions[2];

        log.debug("MIGRATION - version numbers: " + majorVersion + "." + minorVersion +
                "." + hotfixVersion);

        // A part that is not an integer makes Integer.parseInt throw NumberFormatException, which
        // reaches the caller of migrateApp.
        return Integer.parseInt(majorVersion) * 100 + Integer.parseInt(minorVersion) * 10 +
                Integer.parseInt(hotfixVersion);
    }

    private static void executeMigration(int version, Context context) {
        log.debug("MIGRATION - execute migration for version : " + version);

        // A missing preference gives null, which the parser maps to -1. Nothing in this method
        // writes the preference back, so repeated calls compare against whatever other code last
        // saved.
        int previousVersion = getVersionNumberFromName(
                SharedPreferencesHelper.getStringPreference("current_app_version", null, context));

        if (version >= 110) {
            // Only applies when upgrading from below 110 or from an unknown previous version.
            if (previousVersion < 110 || previousVersion == -1) {
                log.debug("MIGRATION - version >= 110 and prev < 110 => SYNC DEFAULTS TO CLOUD");
                SharedPreferencesHelper.setBooleanPreference("flag_sync_defaults_to_cloud", true, context);
            }
        }

        if (version >= 110) {
            // A -1 previous version also satisfies this check, so an unknown previous version
            // clears the three flags as well.
            if (previousVersion <= 130) {
                DatabaseManager.getInstance().setGoogleFitDirtyFlagToFalse(Constants.GoogleFitData.STEPS);
                DatabaseManager.getInstance().setGoogleFitDirtyFlagToFalse(Constants.GoogleFitData.DISTANCE);
                DatabaseManager.getInstance().setGoogleFitDirtyFlagToFalse(Constants.GoogleFitData.CALORIES);
            }
        }

        // Gated only on the previous version, not on the current one, and skipped when the user
        // still needs to log in anyway.
        if (previousVersion <= 180) {
            log.debug("MIGRATION: RE-LOGIN: <= 180");
            if (!Helpers.needsLogin(context)) {
                final AccountManager accountManager = AccountManager.get(context);

                if (accountManager != null) {
                    // Only the first account of this type is re-logged in; any others are left
                    // untouched.
                    Account[] accounts = accountManager.getAccountsByType("com.jalveza.android");
                    if (accounts != null && accounts.length >= 1) {
                        final Account account = accounts[0];
                        try {
                            final String password = accountManager.getPassword(account);
                            if (password != null) {
                                log.debug("MIGRATION: RE-LOGIN: Trying re-login");
                                UserModel userModel = AccountHandler.prepareUserDataForLogin(context,
                                        account.name, password);
                                // The login runs asynchronously. On success the new token is
                                // stored for that account under the "Full access" token type. On
                                // failure it is only logged, and the account is kept.
                                CloudManagerHandler.accountLogin(userModel, new Callback<LoginResponseModel>() {

                                    @Override
                                    public void success(LoginResponseModel loginResponseModel, Response response) {
                                        log.debug("MIGRATION: RE-LOGIN: Relogin success");
                                        final String authToken = loginResponseModel.getToken();
                                        final String authTokenType = "Full access";
                                        if (accountManager != null) {
                                            log.debug("MIGRATION: RE-LOGIN: Save new token");
                                            accountManager.setAuthToken(account, authTokenType,
                                                    authToken);
                                        } else {
                                            log.debug("MIGRATION: RE-LOGIN: No account manager to save in");
                                            Helpers.logoutDrivenResets(context);
                                        }
                                    }

                                    @Override
                                    public void failure(RetrofitError retrofitError) {
                                        log.error("AUTHENTICATOR: Error at login.");
                                    }
                                });
                            } else {
                                // Without a stored password no re-login is possible, so the
                                // account is removed instead.
                                log.debug("MIGRATION: RE-LOGIN: Null pass");
                                //Can't get password at this installation
                                logoutUser(accountManager, account);
                            }
                        } catch (Exception e) {
                            log.error("MIGRATION: Exception at auto-relogin in migration: " + e.getMessage());
                            // Any exception while reading the password or starting the login also
                            // removes the account.
                            logoutUser(accountManager, account);
                        }
                    }
                }
            }
        }
    }

    private static void logoutUser(final AccountManager accountManager, final Account account) {
        if (account != null && accountManager != null) {
            // Below API 22 the older asynchronous removeAccount is used, with no callback or
            // handler. From API 22 on, removeAccountExplicitly removes the account directly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1)
                accountManager.removeAccount(account, null, null);
            else {
                accountManager.removeAccountExplicitly(account);
            }
        } else {
            log.debug("MIGRATION: Null account/account manager at logoutUser attempt.");
        }
    }
}
