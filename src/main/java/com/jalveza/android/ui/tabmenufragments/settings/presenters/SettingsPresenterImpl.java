/*
 * Routes taps on settings rows to actions: each SettingsOption maps to a handler that either
 * launches a screen through the held Activity or shows a notice or an OK/Cancel dialog. The watch
 * update runs three checks in a fixed order before launching; reset and logout do their work only
 * in the OK handler of their dialog, clearing stored preferences, account and watch state. A tap
 * counter, cleared by onPause, keeps the About screen behind repeated taps for accounts whose
 * update type is neither production nor stage.
 */
package com.jalveza.android.ui.tabmenufragments.settings.presenters;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.jalveza.android.R;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.cloud_communication.AccountHandler;
import com.jalveza.android.events.LoginStateChangedEvent;
import com.jalveza.android.models.LoginResponseModel;
import com.jalveza.android.service.ble.BluetoothManager;
import com.jalveza.android.ui.bug_reporting.SupportActivity;
import com.jalveza.android.ui.onboarding_experience.LoginActivity;
import com.jalveza.android.ui.onboarding_experience.OnboardingActivity;
import com.jalveza.android.ui.tabmenufragments.settings.AboutActivity;
import com.jalveza.android.ui.tabmenufragments.settings.AccountProfileActivity;
import com.jalveza.android.ui.tabmenufragments.settings.ActivityInfoActivity;
import com.jalveza.android.ui.tabmenufragments.settings.AlertsAndNotificationsActivity;
import com.jalveza.android.ui.tabmenufragments.settings.ContextualActivity;
import com.jalveza.android.ui.tabmenufragments.settings.WatchActivity;
import com.jalveza.android.ui.tabmenufragments.settings.views.AlarmActivity;
import com.jalveza.android.ui.tabmenufragments.settings.views.NewsletterActivity;
import com.jalveza.android.ui.tabmenufragments.settings.views.SettingsView;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.SharedPreferencesHelper;
import com.jalveza.com.android.vos.update.UpdateWatchActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsPresenterImpl implements SettingsPresenter {
    private static final Logger log = LoggerFactory.getLogger(SettingsPresenterImpl.class);

    //Constants
    private static final int CLICKS_TO_UNLOCK_HIDDEN_MENU = 10;

    //Members
    private Activity mActivity;
    /**
     * Used only by reset, to ask for the pair screen when no watch is bonded.
     */
    private SettingsView mView;
    /**
     * Taps counted in onAboutClicked; reset to zero on pause and after the About screen opens, so
     * the taps must come within one visible session.
     */
    private int mCounterClickOnAppVersion = 0;

    public SettingsPresenterImpl(Activity activity, SettingsView view) {
        mActivity = activity;
        mView = view;
    }

    @Override
    public void onOptionClicked(SettingsOption option) {
        // An option without a case here is ignored.
        switch (option) {
            case CONTEXTUAL:
                onContextualClicked();
                break;
            case WATCH:
                onWatchClicked();
                break;
            case SUPPORT:
                onSupportClicked();
                break;
            case NEWSLETTER:
                onNewsletterClicked();
                break;
            case TOUR:
                onTourClicked();
                break;
            case RESET_SETTINGS:
                onResetSettingsClicked();
                break;
            case ABOUT:
                onAboutClicked();
                break;
            case ALARMS:
                onAlarmsClicked();
                break;
            case ALERTS:
                onAlertsClicked();
                break;
            case UPDATE_WATCH:
                onUpdateWatchClicked();
                break;
            case ACTIVITY_INFO:
                onActivityInfoClicked();
                break;
            case LOGOUT:
                onLogoutClicked();
                break;
            case ACCOUNT_PROFILE:
                onAccountProfileClicked();
                break;
        }
    }

    @Override
    public void onPause() {
        // Leaving the screen drops any partial progress towards the About screen.
        mCounterClickOnAppVersion = 0;
    }

    private void onAccountProfileClicked() {
        Intent intent = new Intent(mActivity, AccountProfileActivity.class);
        mActivity.startActivity(intent);
    }

    private void onActivityInfoClicked() {
        Intent intent = new Intent(mActivity, ActivityInfoActivity.class);
        mActivity.startActivity(intent);
    }

    private void onAlertsClicked() {
        Intent intent = new Intent(mActivity, AlertsAndNotificationsActivity.class);
        mActivity.startActivity(intent);
    }

    private void onContextualClicked() {
        Intent intent = new Intent(mActivity, ContextualActivity.class);
        mActivity.startActivity(intent);
    }

    private void onWatchClicked() {
        Intent intent = new Intent(mActivity, WatchActivity.class);
        mActivity.startActivity(intent);
    }

    private void onAlarmsClicked() {
        Intent intent = new Intent(mActivity, AlarmActivity.class);
        mActivity.startActivity(intent);
    }

    private void onSupportClicked() {
        Intent intent = new Intent(mActivity, SupportActivity.class);
        mActivity.startActivity(intent);
    }

    private void onNewsletterClicked() {
        Intent intent = new Intent(mActivity, NewsletterActivity.class);
        mActivity.startActivity(intent);
    }

    private void onTourClicked() {
        Intent intent = new Intent(mActivity, OnboardingActivity.class);
        // Marks this launch with the boolean extra simple_exit set to true.
        intent.putExtra("simple_exit", true);
        mActivity.startActivity(intent);
    }

    private void onUpdateWatchClicked() {
        // Checks run in the order internet, pairing, live connection; the first that fails shows
        // its own notice, passing 1500 as the display length, and the update screen is not opened.
        if(Helpers.isInternetEnabled(mActivity)) {
            if(Helpers.isMobilePairedToWatch(mActivity)) {
                if(Helpers.isWatchConnected()) {
                    log.debug("TEST - settings request update search");
                    Intent intent = new Intent(mActivity, UpdateWatchActivity.class);
                    // REORDER_TO_FRONT brings an existing UpdateWatchActivity instance forward
                    // instead of stacking a second one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    mActivity.startActivity(intent);
                } else {
                    Helpers.displayNotificationAlertDialog(mActivity.getResources().getString(R.string.alert_watch_not_connected), 1500, mActivity);
                }
            } else {
                Helpers.displayNotificationAlertDialog(mActivity.getResources().getString(R.string.no_bond_detected), 1500, mActivity);
            }
        }
        else {
            Helpers.displayNotificationAlertDialog(mActivity.getString(R.string.error_no_internet_connection_small), 1500, mActivity);
        }
    }

    private void onResetSettingsClicked() {
        // A null bonded name means no watch is paired, so there is nothing to unpair and the pair
        // screen is requested instead.
        final String bondedWatchName = SharedPreferencesHelper.getBondedDeviceName(mActivity);
        if(bondedWatchName == null) {
            //call pair
            mView.triggerPairScreen();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.SettingsDialogStyle);
            builder.setTitle(R.string.unpair_watch_question)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // OK clears local state first: update type, user settings and the
                            // database are reset before the account logout is tried.
                            SharedPreferencesHelper.setStringPreference("account_update_type",
                                    null, mActivity);
                            Helpers.resetUserSettings(mActivity);
                            Helpers.resetDatabase(mActivity);

                            String username = SharedPreferencesHelper.getAccountAddress(mActivity);

                            // The logout result decides only whether the extra logout resets run;
                            // every step after this block runs either way.
                            boolean isLoggedOut =  AccountHandler.userLogOut(username,AccountManager.get(mActivity.getBaseContext()));

                            if(isLoggedOut) {
                                SharedPreferencesHelper.setStringPreference("account_update_type",
                                        null, mActivity);
                                SharedPreferencesHelper.setAccountAddress(null, mActivity);
                                SharedPreferencesHelper.setLoggedInStatus(false, mActivity);
                                Helpers.logoutDrivenResets(mActivity);
                            }

                            VectorApplication application = (VectorApplication)mActivity.getApplication();
                            VectorApplication.getLiveStreamManager().clearLiveStreamManager();

                            // Account address and logged-in flag are cleared here whatever the
                            // logout returned, so they end up cleared even when it failed.
                            SharedPreferencesHelper.setAccountAddress(null, mActivity);
                            SharedPreferencesHelper.setLoggedInStatus(false, mActivity);

                            // The watch is forgotten last, after all stored account state has been
                            // cleared.
                            BluetoothManager.forgetWatch(mActivity);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        // Cancel does nothing beyond the dialog's own dismissal.
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            // Create the AlertDialog object and show it
            builder.create().show();
        }
    }

    private void onLogoutClicked() {
        // With no logged-in status the tap does nothing and no dialog appears.
        if(SharedPreferencesHelper.getLoggedInStatus(mActivity) == true) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.SettingsDialogStyle);
            builder.setMessage(R.string.logout_account_question)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Only a true result moves on; on false the dialog closes and the user
                            // stays on this screen.
                            boolean ok = Helpers.logoutDrivenResets(mActivity);
                            if(ok == true) {
                                // Subscribers learn of the logout before the login screen starts
                                // and this activity is finished.
                                VectorApplication.getEventBus().post(new LoginStateChangedEvent(false));
                                Intent loginIntent = new Intent(mActivity, LoginActivity.class);
                                mActivity.startActivity(loginIntent);
                                mActivity.finish();
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            // Create the AlertDialog object and show it
            builder.create().show();
        }
    }

    private void onAboutClicked() {
        // The stored update type decides whether taps are counted at all.
        String userUpdateType = SharedPreferencesHelper.getStringPreference("account_update_type", null, mActivity);

        // Only a non-null type matching neither PRODUCTION nor STAGE counts taps; for those two,
        // or when nothing is stored, taps do nothing.
        if (userUpdateType != null && !userUpdateType.equals(LoginResponseModel.UpdateType.PRODUCTION.getVal()) && !userUpdateType.equals(LoginResponseModel.UpdateType.STAGE.getVal())) {

            // Example: taps 1 to 10 raise the counter from 0 to 10; tap 11 sees 10 >= 10, resets
            // it to 0 and opens AboutActivity.
            if(mCounterClickOnAppVersion >= CLICKS_TO_UNLOCK_HIDDEN_MENU) {
                mCounterClickOnAppVersion = 0;
                Intent intent = new Intent(mActivity, AboutActivity.class);
                mActivity.startActivity(intent);
            } else {
                mCounterClickOnAppVersion++;
            }
        }
    }
}
