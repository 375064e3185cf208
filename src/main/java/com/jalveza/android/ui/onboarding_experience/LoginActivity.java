/*
 * Runs the onboarding screen where the user logs in, registers, or skips into offline mode,
 * cross-fading between a button panel and login or register panels. Submitting goes through
 * submitLogin or submitRegister, which check the fields and then call the cloud handler
 * asynchronously. A successful reply is packed into an Intent and passed to finishLogin, which
 * registers the account with AccountManager, records the logged-in state in preferences, posts a
 * LoginStateChangedEvent and calls goToMain. finishLoginOffline follows the same path with a fixed
 * local account. mVisiblePanel is shared by the click handlers and onBackPressed to track which
 * panel is showing.
 */
package com.jalveza.android.ui.onboarding_experience;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalveza.android.MainActivity;
import com.jalveza.android.R;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.cloud_communication.AccountHandler;
import com.jalveza.android.cloud_communication.CloudManagerHandler;
import com.jalveza.android.events.LoginStateChangedEvent;
import com.jalveza.android.models.CloudStatus;
import com.jalveza.android.models.LoginResponseModel;
import com.jalveza.android.models.ServerResponseModel;
import com.jalveza.android.models.UserModel;
import com.jalveza.android.ui.view.widgets.SpokeProgressDialog;
import com.jalveza.android.utils.CloudStatusCodes;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.NetworkUtils;
import com.jalveza.android.utils.SharedPreferencesHelper;
import com.jalveza.android.utils.UIUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Extends AccountAuthenticatorActivity so that setAccountAuthenticatorResult can hand the account
 * bundle back to whoever asked for the account. It implements OnCheckedChangeListener so the terms
 * checkbox can turn the register button on and off.
 */
public class LoginActivity extends AccountAuthenticatorActivity implements CompoundButton.OnCheckedChangeListener {
    public static final String KEY_ERROR_MESSAGE = "ERR_MSG";
    public static final String PARAM_USER_PASSWORD = "USER_PASSWORD";
    public static final String ACTION_TYPE = "action_type";
    /**
     * SIGN_UP and LOGIN are stored under ACTION_TYPE in the result Intent, so finishLogin can tell
     * which flow produced it. finishLogin treats -1 as "no action given".
     */
    public static final Integer SIGN_UP = 0;
    public static final Integer LOGIN = 1;
    /**
     * These keys are read from the launching Intent. ARG_IS_ADDING_ACCOUNT chooses between
     * addAccountExplicitly and setPassword, and is taken as true when absent. ARG_ACCOUNT_NAME
     * prefills the login username. ARG_AUTH_TYPE and ARG_ACCOUNT_TYPE give the token type and the
     * account type.
     */
    public static final String ARG_IS_ADDING_ACCOUNT = "IS_ADDING_ACCOUNT";
    public static final String ARG_ACCOUNT_NAME = "ACCOUNT_NAME";
    public static final String ARG_AUTH_TYPE = "AUTH_TYPE";
    public static final String ARG_ACCOUNT_TYPE = "ACCOUNT_TYPE";
    public static final String ARG_CONFIRM_CREDENTIALS = "CONFIRM_CREDENTIALS";

    private static Logger log = LoggerFactory.getLogger(LoginActivity.class);

    private TextView mBtLogin;
    private TextView mBtVectorRegister;
    private TextView mBtVectorLogin;
    private TextView mBtFbLogin;
    private TextView mBtRegister;
    private TextView mBtLoginCancel;
    private TextView mBtRegisterCancel;
    private TextView mBtRecoverPass;
    private TextView mBtSkip;
    private TextView mLegalTermsLink;
    private TextView mLbInfo;
    private EditText mTxLoginUsername;
    private EditText mTxLoginPassword;
    private EditText mTxRegisterUsername;
    private EditText mTxRegisterPassword;
    private EditText mTxRegisterName;

    private RelativeLayout mContainerButtons;
    private RelativeLayout mContainerRegister;
    private RelativeLayout mContainerLogin;

    private CheckBox mAgreeToTerms;
    private CheckBox mRegisterForUpdates;

    private ImageView mImgFbLogin;

    private ScrollView mScrollView;

    SpokeProgressDialog loadingDialog = null;

    /**
     * Holds the platform's short animation time and is used as the duration of every panel
     * cross-fade.
     */
    private int mShortAnimationDuration;
    /**
     * Tracks the visible panel: 0 is the button panel, 1 is login and 2 is register. The click
     * handlers write it and onBackPressed reads it.
     */
    private int mVisiblePanel;

    /**
     * Copied from the launching Intent's "ignore_board" extra and forwarded unchanged to
     * MainActivity in goToMain.
     */
    private boolean mIgnoreBoard;

    private AccountManager mAccountManager;
    /**
     * Holds the token type that finishLogin and finishLoginOffline use when caching the auth
     * token. It comes from ARG_AUTH_TYPE, with "Full access" used when that extra is missing.
     */
    private String mAuthTokenType;

    /**
     * A single listener is shared by both password fields. Pressing Done in the login password
     * field submits the login, and in the register password field submits the registration.
     * Returning false leaves the action unconsumed, so the editor's default Done handling still
     * runs.
     */
    TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (EditorInfo.IME_ACTION_DONE == actionId) {
                switch (v.getId()) {
                    case R.id.txLoginPassword:
                        submitLogin();
                        break;
                    case R.id.txRegisterPassword:
                        submitRegister();
                        break;
                    default:
                        break;
                }
            }
            return false;
        }
    };


    @Override
    protected void onResume() {
        super.onResume();

        // This repeats the onCreate check so that a screen the user returns to also jumps to
        // MainActivity once the "unpaired_from_phone_settings" flag is set.
        if(SharedPreferencesHelper.getBooleanPreference("unpaired_from_phone_settings", false, this)) {
            goToMain();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_onboarding_login);
        getWindow().setBackgroundDrawable(null);

        // The extra defaults to false when the launching Intent doesn't carry it.
        mIgnoreBoard = getIntent().getBooleanExtra("ignore_board", false);

        // goToMain calls finish(), but this method keeps running, so all the view binding below
        // still happens.
        if(SharedPreferencesHelper.getBooleanPreference("unpaired_from_phone_settings", false, this)) {
            goToMain();
        }

        // Starts on the button panel, matching the visibility that initControls sets.
        mVisiblePanel = 0;

        mBtSkip = (TextView)findViewById(R.id.btSkip);

        // The skip button is shown only while offline mode is stored. INVISIBLE rather than GONE
        // keeps its layout space either way.
        if(SharedPreferencesHelper.getIsOfflineMode(this)) {
            mBtSkip.setVisibility(View.VISIBLE);
        } else {
            mBtSkip.setVisibility(View.INVISIBLE);
        }
        mBtRecoverPass = (TextView)findViewById(R.id.btRecoverPass);
        mLbInfo = (TextView)findViewById(R.id.lbInfo);

        mContainerButtons = (RelativeLayout)findViewById(R.id.containerButtons);
        mBtFbLogin = (TextView)findViewById(R.id.btFbLogin);
        mBtVectorLogin = (TextView)findViewById(R.id.btVectorLogin);
        mBtVectorRegister = (TextView)findViewById(R.id.btVectorRegister);
        mImgFbLogin = (ImageView)findViewById(R.id.imgFbLogin);

        mContainerLogin = (RelativeLayout)findViewById(R.id.containerLogin);
        mTxLoginUsername = (EditText)findViewById(R.id.txLoginUsername);
        mTxLoginPassword = (EditText)findViewById(R.id.txLoginPassword);
        mBtLogin = (TextView)findViewById(R.id.btLogin);
        mBtLoginCancel = (TextView)findViewById(R.id.btLoginCancel);

        mContainerRegister = (RelativeLayout)findViewById(R.id.containerRegister);
        mTxRegisterName = (EditText)findViewById(R.id.txRegisterName);
        mTxRegisterUsername = (EditText)findViewById(R.id.txRegisterUsername);
        mTxRegisterPassword = (EditText)findViewById(R.id.txRegisterPassword);
        mBtRegister = (TextView)findViewById(R.id.btRegister);
        mBtRegisterCancel = (TextView)findViewById(R.id.btRegisterCancel);
        mScrollView = (ScrollView) findViewById(R.id.scrollView);

        mLegalTermsLink = (TextView) findViewById(R.id.legalTermsLink);

        mAgreeToTerms = (CheckBox) findViewById(R.id.cbAgreeToTerms);
        mRegisterForUpdates = (CheckBox) findViewById(R.id.cbRegisterForUpdates);

        mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        // This manager is the one finishLogin and finishLoginOffline use to add the account or
        // update its password.
        mAccountManager = AccountManager.get(getBaseContext());

        // Checked by default. Its state is sent with the sign-up data in singUpCall.
        mRegisterForUpdates.setChecked(true);

        String username = getIntent().getStringExtra(ARG_ACCOUNT_NAME);
        mAuthTokenType = getIntent().getStringExtra(ARG_AUTH_TYPE);

        if (mAuthTokenType == null) {
            mAuthTokenType = "Full access";
        }

        // Prefills the login username when the caller named an existing account.
        if (username != null) {
            mTxLoginUsername.setText(username);
        }

        // Both of these views are hidden, and no click listener is set on them anywhere in this
        // class.
        mBtFbLogin.setVisibility(View.INVISIBLE);
        mImgFbLogin.setVisibility(View.INVISIBLE);

        // The register button starts disabled and drawn in the vector_metal_grey_st colour. It
        // stays that way until onCheckedChanged sees the terms box checked, which matches the box
        // starting unchecked.
        mAgreeToTerms.setOnCheckedChangeListener(this);
        mBtRegister.setEnabled(false);
        mBtRegister.setTextColor(getResources().getColor(R.color.vector_metal_grey_st));


        initControls();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaches the shared editor listener from both password fields and drops the reference,
        // pairing with the attachment at the end of initControls.
        mTxLoginPassword.setOnEditorActionListener(null);
        mTxRegisterPassword.setOnEditorActionListener(null);

        mOnEditorActionListener = null;
    }

    /**
     * Only the button container starts visible. The login and register containers start INVISIBLE
     * so crossFadePanels can fade them in. Each navigation handler sets mVisiblePanel, the info
     * label and the scroll view before the fade. crossFadePanels is always called with the
     * incoming panel first and the outgoing panel second.
     */
    private void initControls() {
        mContainerButtons.setVisibility(View.VISIBLE);
        mContainerLogin.setVisibility(View.INVISIBLE);
        mContainerRegister.setVisibility(View.INVISIBLE);

        mBtVectorLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login panel shows the info label and removes the scroll view.
                mVisiblePanel = 1;
                mLbInfo.setVisibility(View.VISIBLE);
                mScrollView.setVisibility(View.GONE);
                UIUtils.crossFadePanels(mContainerLogin, mContainerButtons, mShortAnimationDuration);
            }
        });

        mBtVectorRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The register panel does the reverse of the login panel: it hides the info label
                // and shows the scroll view.
                mVisiblePanel = 2;
                mLbInfo.setVisibility(View.GONE);
                mScrollView.setVisibility(View.VISIBLE);
                UIUtils.crossFadePanels(mContainerRegister, mContainerButtons, mShortAnimationDuration);
            }
        });

        mBtLoginCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling from login returns to state 0 with the same view settings as
                // onBackPressed, so the two paths must stay in step.
                mVisiblePanel = 0;
                mLbInfo.setVisibility(View.VISIBLE);
                mScrollView.setVisibility(View.GONE);
                UIUtils.crossFadePanels(mContainerButtons, mContainerLogin, mShortAnimationDuration);

            }
        });

        mBtRegisterCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVisiblePanel = 0;
                mLbInfo.setVisibility(View.VISIBLE);
                mScrollView.setVisibility(View.GONE);
                UIUtils.crossFadePanels(mContainerButtons, mContainerRegister, mShortAnimationDuration);
            }
        });

        mBtLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitLogin();
            }
        });

        mBtRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRegister();
            }
        });

        mBtRecoverPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens password recovery only when the device is online. Otherwise it shows the
                // recover_error notice with a duration argument of 1500.
                if (NetworkUtils.isOnline(LoginActivity.this)) {
                    Intent intent = new Intent(LoginActivity.this, RecoverPassActivity.class);
                    startActivity(intent);
                } else {
                    Helpers.displayNotificationAlertDialog(getString(R.string.recover_error),
                            1500, LoginActivity.this);
                }
            }
        });

        mLegalTermsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The legal terms screen follows the same online check as password recovery.
                if(NetworkUtils.isOnline(LoginActivity.this)) {
                    Intent intent = new Intent(LoginActivity.this, LegalTermsActivity.class);
                    startActivity(intent);
                } else {
                    Helpers.displayNotificationAlertDialog(getString(R.string.terms_error),
                            1500, LoginActivity.this);
                }
            }
        });

        mBtSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skip goes straight to offline mode with no confirmation, unlike the dialog that
                // submitLogin and submitRegister show.
                finishLoginOffline();

            }
        });

        // Attached last, after all the views are bound. onDestroy removes it again.
        mTxRegisterPassword.setOnEditorActionListener(mOnEditorActionListener);
        mTxLoginPassword.setOnEditorActionListener(mOnEditorActionListener);
    }

    @Override
    public void onBackPressed() {

        // From the login or register panel, Back returns to the button panel instead of leaving.
        // For example, with mVisiblePanel at 1 it becomes 0 and the login panel fades out. The
        // default Back behaviour runs only from the button panel.
        if (mVisiblePanel == 1) {
            mVisiblePanel = 0;
            mLbInfo.setVisibility(View.VISIBLE);
            mScrollView.setVisibility(View.GONE);
            UIUtils.crossFadePanels(mContainerButtons, mContainerLogin, mShortAnimationDuration);
        } else if (mVisiblePanel == 2) {
            mVisiblePanel = 0;
            mLbInfo.setVisibility(View.VISIBLE);
            mScrollView.setVisibility(View.GONE);
            UIUtils.crossFadePanels(mContainerButtons, mContainerRegister, mShortAnimationDuration);
        } else {
            super.onBackPressed();
        }
    }

    public void submitRegister() {

        // When a CloudStatus object is stored under "prefs_cloud_status", registration is not
        // attempted at all. The user is offered offline mode instead, before any field is checked.
        CloudStatus cloudStatus = VectorApplication.getPrefInstance().getObject("prefs_cloud_status", CloudStatus.class);

        if (cloudStatus != null) {
            switchToOfflineDialog();
        } else {

            // Name, email and password must all be filled in before any value is read.
            if (TextUtils.isEmpty(mTxRegisterName.getText()) || TextUtils.isEmpty(mTxRegisterUsername.getText()) || TextUtils.isEmpty(mTxRegisterPassword.getText())) {
                Helpers.displayNotificationAlertDialog(getString(R.string.missing_registration_information),
                        1500, this);
            } else {
                // Checks run in order: empty fields, then password length, then the terms box. For
                // example, the password "abc12" has 5 characters and shows pass_length, while
                // "abc123" passes on to the terms check.
                final String name = mTxRegisterName.getText().toString();
                final String username = mTxRegisterUsername.getText().toString();
                final String password = mTxRegisterPassword.getText().toString();

                if (password == null || password.length() < 6) {
                    Helpers.displayNotificationAlertDialog(getString(R.string.pass_length),
                            1500, this);

                } else {
                    if (!mAgreeToTerms.isChecked()) {
                        Helpers.displayNotificationAlertDialog(getString(R.string.error_agree_to_terms_not_checked),
                                1500, this);
                    } else {


                        // Takes the account type from the launching Intent, falling back to the
                        // app's own type, so the result Intent always carries one.
                        String accType = getIntent().getStringExtra(ARG_ACCOUNT_TYPE);

                        if (accType == null) {
                            accType = "com.jalveza.android";
                        }

                        final String accountType = accType;
                        singUpCall(username, password, name, accountType);
                    }
                }

            }
        }
    }

    private void singUpCall(final String username, final String password, final String name, final String accountType) {
        // This flag is set before the request. Only a successful reply that carries a token clears
        // it again.
        SharedPreferencesHelper.setBooleanPreference("flag_send_parse_installation_id", true, LoginActivity.this);
        UserModel userModel = AccountHandler.prepareUserDataForSignUp(
                LoginActivity.this, username, password, name,
                mRegisterForUpdates.isChecked());

        CloudManagerHandler.accountSignUp(userModel, new Callback<ServerResponseModel>() {
            @Override
            public void success(ServerResponseModel serverResponseModel, Response response) {
                // A success with a null token shows invalid_token and stops here. A token causes
                // the name, type, token, password and SIGN_UP action to be packed into an Intent
                // for finishLogin.
                final String authToken = serverResponseModel.getToken();
                Bundle data = new Bundle();
                if (authToken != null) {
                    data.putString(AccountManager.KEY_ACCOUNT_NAME, username);
                    data.putString(AccountManager.KEY_ACCOUNT_TYPE, accountType);
                    data.putString(AccountManager.KEY_AUTHTOKEN, authToken);
                    data.putString(PARAM_USER_PASSWORD, password);
                    SharedPreferencesHelper.setBooleanPreference("flag_send_parse_installation_id", false, getApplicationContext());
                    // Marks system apps for syncing once the account is set up.
                    SharedPreferencesHelper.setBooleanPreference("flag_sync_system_apps", true, getApplicationContext());


                    Intent res = new Intent();
                    res.putExtras(data);
                    res.putExtra(ACTION_TYPE, SIGN_UP);

                    finishLogin(res);
                } else {
                    Helpers.displayNotificationAlertDialog(getResources().getString(R.string.invalid_token),
                            3000, LoginActivity.this);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                log.error("SIGNUP: Error at signup.");
                Bundle data = new Bundle();
                // When the server gave no HTTP reply, as with a network error, getResponse() is
                // null and the generic retry message is shown.
                Response response = error.getResponse();
                if (response != null) {
                    int status = response.getStatus();

                    // Maps the HTTP status to a message resource. -1 means the status has no
                    // mapping, so the generic retry message is used instead.
                    int statusCodeMessageResId = CloudStatusCodes.getDefaultStringIdForStatus(status);
                    log.debug("SIGNUP: error = " + status);
                    if (statusCodeMessageResId != -1) {
                        Helpers.displayNotificationAlertDialog(getResources().getString(statusCodeMessageResId),
                                3000, LoginActivity.this);
                    } else {
                        Helpers.displayNotificationAlertDialog(getResources().getString(R.string.error_occurred_retry),
                                3000, LoginActivity.this);
                    }
                } else {
                    Helpers.displayNotificationAlertDialog(getResources().getString(R.string.error_occurred_retry),
                            3000, LoginActivity.this);
                }
            }
        });
    }

    public void submitLogin() {

        // This check is the same one submitRegister makes: a stored cloud status diverts to the
        // offline dialog before the fields are read.
        CloudStatus cloudStatus = VectorApplication.getPrefInstance().getObject("prefs_cloud_status", CloudStatus.class);

        if (cloudStatus != null) {
            switchToOfflineDialog();
        } else {

            if (TextUtils.isEmpty(mTxLoginUsername.getText()) || TextUtils.isEmpty(mTxLoginPassword.getText())) {
                Helpers.displayNotificationAlertDialog(getString(R.string.missing_login_info),
                        1500, this);
            } else {
                final String username = mTxLoginUsername.getText().toString();
                final String password = mTxLoginPassword.getText().toString();

                String accType = getIntent().getStringExtra(ARG_ACCOUNT_TYPE);

                if (accType == null) {
                    accType = "com.jalveza.android";
                }

                final String accountType = accType;

                // The request runs asynchronously. Nothing else happens on this screen until one
                // of the two callbacks runs.
                UserModel userInfo = AccountHandler.prepareUserDataForLogin(this, username, password);
                CloudManagerHandler.accountLogin(userInfo, new Callback<LoginResponseModel>() {
                    @Override
                    public void success(LoginResponseModel loginResponseModel, Response response) {
                        // A successful login turns offline mode off and stores the update type
                        // that the server returned.
                        SharedPreferencesHelper.setOfflineModeStatus(LoginActivity.this, false);
                        SharedPreferencesHelper.setBooleanPreference("flag_send_parse_installation_id", false, getApplicationContext());
                        SharedPreferencesHelper.setStringPreference("account_update_type",
                                loginResponseModel.getData().getUpdateType(), LoginActivity.this);

                        Bundle data = new Bundle();
                        // The account name comes from the server's reply data, not from the typed
                        // username. The stored password is the one that was typed.
                        data.putString(AccountManager.KEY_ACCOUNT_NAME, loginResponseModel.getData().getUsername());
                        data.putString(AccountManager.KEY_ACCOUNT_TYPE, accountType);
                        data.putString(AccountManager.KEY_AUTHTOKEN, loginResponseModel.getToken());
                        data.putString(PARAM_USER_PASSWORD, password);

                        Intent res = new Intent();
                        res.putExtras(data);
                        // LOGIN tells finishLogin to skip the empty-name check that it applies
                        // only to sign-ups.
                        res.putExtra(ACTION_TYPE, LOGIN);

                        finishLogin(res);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        log.error("AUTHENTICATOR: Error at login.");
                        Bundle data = new Bundle();
                        Response response = error.getResponse();
                        if (response != null) {
                            int status = response.getStatus();
                            // Errors are reported the same way as in singUpCall: a mapped status
                            // message, or else the generic retry message.
                            int statusCodeMessageResId = CloudStatusCodes.getDefaultStringIdForStatus(status);
                            log.debug("LOGIN: error = " + status);
                            if (statusCodeMessageResId != -1) {
                                Helpers.displayNotificationAlertDialog(getResources().getString(statusCodeMessageResId),
                                        3000, LoginActivity.this);
                            } else {
                                Helpers.displayNotificationAlertDialog(getResources().getString(R.string.error_occurred_retry),
                                        3000, LoginActivity.this);
                            }
                        } else {
                            log.debug("LOGIN: undef error " + response);
                            Helpers.displayNotificationAlertDialog(getResources().getString(R.string.error_occurred_retry),
                                    3000, LoginActivity.this);
                        }
                    }
                });
            }
        }
    }

    private void switchToOfflineDialog() {
        // The dialog can't be cancelled, so the user must choose. Yes enters offline mode through
        // finishLoginOffline, and No dismisses the dialog and leaves the current panel in place.
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.switch_to_offline_message))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        finishLoginOffline();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Follows the same steps as finishLogin, but with a fixed account name and password and an
     * empty auth token, and it turns offline mode on first.
     */
    private void finishLoginOffline() {
        log.debug("finishLogin()");
        SharedPreferencesHelper.setOfflineModeStatus(LoginActivity.this, true);
        SharedPreferencesHelper.setBooleanPreference("check_compatibility", true, this);
        VectorApplication.sSetupWatchActive = false;

        String accountUsername = "offline@account.example";
        String accountPassword = "1234";

        // Uses the app's own account type directly, not the type from the launching Intent.
        final Account account = new Account(accountUsername, "com.jalveza.android");
        Helpers.setCurrentUpdateState(LoginActivity.this, SharedPreferencesHelper.STATE_INACTIVE);

        // Defaults to true when the extra is absent. A false value only updates the password of
        // the existing account.
        if (getIntent().getBooleanExtra(ARG_IS_ADDING_ACCOUNT, true)) {
            log.debug("finishLogin - addAccountExplicitly");
            String authToken = "";
            String authTokenType = mAuthTokenType;

            // Creating the account on the device and setting the auth token we got
            // (Not setting the auth token will cause another call to the server to authenticate the user)
            boolean success = mAccountManager.addAccountExplicitly(account, accountPassword, null);

            // addAccountExplicitly returns false when the account already exists. That case is
            // only logged, and the token is still set below.
            if (success) {
                log.debug("Account added successfully");
            } else {
                log.debug("Account was not added");
            }
            mAccountManager.setAuthToken(account, authTokenType, authToken);
        } else {
            log.debug("finishLogin - setPassword");
            mAccountManager.setPassword(account, accountPassword);
        }

        SharedPreferencesHelper.setAccountAddress(accountUsername, this);

        SharedPreferencesHelper.setLoggedInStatus(true, this);
        VectorApplication.getEventBus().post(new LoginStateChangedEvent(true));

        // The authenticator result carries the fixed name, the app's account type and an empty
        // token. It is delivered when goToMain finishes the activity.
        Bundle offlineBundle = new Bundle();
        offlineBundle.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.jalveza.android");
        offlineBundle.putString(AccountManager.KEY_ACCOUNT_NAME, accountUsername);
        offlineBundle.putString(AccountManager.KEY_AUTHTOKEN, "");
        setAccountAuthenticatorResult(offlineBundle);

        // Showing a confirmation message
        Toast.makeText(getBaseContext(), getString(R.string.logged_into) + getString(R.string.offline), Toast.LENGTH_SHORT).show();

        // These flags request settings and app syncing and mark the bonded watch for an update
        // before MainActivity starts.
        SharedPreferencesHelper.setBooleanPreference("flag_sync_settings_from_cloud", true, this);
        SharedPreferencesHelper.setBooleanPreference("flag_sync_system_apps", true, this);
        SharedPreferencesHelper.setBooleanPreference("bonded_watch_dirty", true, this);
        Helpers.mandatoryRequestsAtConnect(this);

        goToMain();
    }

    /**
     * Expects an Intent built by submitLogin or singUpCall. A missing ACTION_TYPE reads as -1,
     * which only logs an error and does nothing else.
     */
    private void finishLogin(Intent intent) {
        log.debug("finishLogin()");
        SharedPreferencesHelper.setBooleanPreference("check_compatibility", true, this);
        VectorApplication.sSetupWatchActive = false;

        Integer action = intent.getIntExtra(ACTION_TYPE, -1);

        if (action != null && action != -1) {
            String accountUsername = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            // For a sign-up, a null or empty account name shows sign_up_error and stops. For
            // example, a sign-up result with the name "" never creates an account. A login goes
            // ahead without this check.
            if (action == SIGN_UP && (accountUsername == null || accountUsername.isEmpty())) {
                Helpers.displayNotificationAlertDialog(getString(R.string.sign_up_error),
                        2000, this);
            } else {
                String accountPassword = intent.getStringExtra(PARAM_USER_PASSWORD);

                // The account type comes from the result intent. submitLogin and submitRegister
                // fall back to "com.jalveza.android" when the launching intent gives none.
                final Account account = new Account(accountUsername, intent.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE));
                Helpers.setCurrentUpdateState(LoginActivity.this, SharedPreferencesHelper.STATE_INACTIVE);

                // The launching Intent's flag, which defaults to true, chooses between creating a
                // new device account and updating the password of an existing one.
                if (getIntent().getBooleanExtra(ARG_IS_ADDING_ACCOUNT, true)) {
                    log.debug("finishLogin - addAccountExplicitly");
                    String authToken = intent.getStringExtra(AccountManager.KEY_AUTHTOKEN);
                    String authTokenType = mAuthTokenType;

                    // Creating the account on the device and setting the auth token we got
                    // (Not setting the auth token will cause another call to the server to authenticate the user)
                    boolean success = mAccountManager.addAccountExplicitly(account, accountPassword, null);

                    // A false result means the account already existed. It is only logged, and
                    // setAuthToken still stores the new token.
                    if (success) {
                        log.debug("Account added successfully");
                    } else {
                        log.debug("Account was not added");
                    }
                    mAccountManager.setAuthToken(account, authTokenType, authToken);
                } else {
                    log.debug("finishLogin - setPassword");
                    mAccountManager.setPassword(account, accountPassword);
                }

                // The account address and logged-in flag are saved before the event is posted, so
                // subscribers see the new state when they read preferences.
                SharedPreferencesHelper.setAccountAddress(accountUsername, this);

                SharedPreferencesHelper.setLoggedInStatus(true, this);
                VectorApplication.getEventBus().post(new LoginStateChangedEvent(true));

                // Showing a confirmation message
                Toast.makeText(getBaseContext(), getString(R.string.logged_into) + intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME), Toast.LENGTH_SHORT).show();

                // All of the result Intent's extras become the authenticator result: name, type,
                // token, password and action. It is sent when goToMain calls finish().
                setAccountAuthenticatorResult(intent.getExtras());
                SharedPreferencesHelper.setBooleanPreference("flag_sync_settings_from_cloud", true, this);
                SharedPreferencesHelper.setBooleanPreference("flag_sync_system_apps", true, this);
                SharedPreferencesHelper.setBooleanPreference("bonded_watch_dirty", true, this);
                // Called after the sync flags above are set, so the requests it makes see them.
                Helpers.mandatoryRequestsAtConnect(this);

                goToMain();
            }
        } else {
            log.error("FinishLogin called with something different than login or sign up.");
        }
    }

    private void goToMain() {
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity instance to the top of the task, removing the
        // activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("ignore_board", mIgnoreBoard);
        startActivity(intent);

        // Finishing means Back from MainActivity doesn't return to this screen. Every path that
        // calls goToMain ends this activity.
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the terms checkbox has this listener attached. Checking it enables the register
        // button in vector_metal_grey, and unchecking it restores the disabled
        // vector_metal_grey_st state set in onCreate. The break sits outside the case braces but
        // still ends the case.
        switch (buttonView.getId()) {
            case R.id.cbAgreeToTerms: {
                if (isChecked) {
                    mBtRegister.setEnabled(true);
                    mBtRegister.setTextColor(getResources().getColor(R.color.vector_metal_grey));
                } else {
                    mBtRegister.setEnabled(false);
                    mBtRegister.setTextColor(getResources().getColor(R.color.vector_metal_grey_st));
                }
            }
            break;
            default:
                break;
        }
    }
}
