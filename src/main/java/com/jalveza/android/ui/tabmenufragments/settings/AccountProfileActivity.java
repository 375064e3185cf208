/*
 * Builds the profile screen from five labelled rows, fills their values from
 * SharedPreferencesHelper in updateValues on every resume, and routes each edit through a dialog.
 * The name, time-format and unit-system dialogs write their preference and then call
 * onProfileChanged, which refreshes the rows and pushes the settings to the watch and the cloud.
 * The language row only opens LanguageActivity, and the email row has no click handler, so it is
 * shown but not editable. Facebook login results reach the callback registered in onCreate only
 * because onActivityResult forwards them to mCallbackManager.
 */
package com.jalveza.android.ui.tabmenufragments.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.jalveza.android.R;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.service.ble.BluetoothManager;
import com.jalveza.android.ui.BaseActivity;
import com.jalveza.android.ui.tabmenufragments.settings.models.SettingsValueElementView;
import com.jalveza.android.ui.tabmenufragments.settings.views.LanguageActivity;
import com.jalveza.android.utils.AnalyticsHelper;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.SharedPreferencesHelper;

import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Account profile: the login address, the greeting name shown on the watch, the time format, the
 * unit system and the language. Every edit needs a connected watch; it is stored with its dirty
 * flag, sent to the watch at once and synced to the cloud.
 * Started with "share" = true by SocialMediaManager when the watch asks to share to Facebook and
 * there is no Facebook token: the screen then runs the Facebook login with publish permission and,
 * once logged in, starts the share again.
 */
public class AccountProfileActivity extends BaseActivity {

    private static final Logger log = LoggerFactory.getLogger(AccountProfileActivity.class);

    /**
     * Boolean intent extra; when true, onCreate starts the Facebook publish login once the screen
     * and its callback are set up.
     */
    private static final String EXTRA_SHARE = "share";

    /**
     * Rows bound in onCreate; updateValues rewrites the value of every one of them, so a new row
     * also needs a line there.
     */
    private SettingsValueElementView mEmail,
                                    mName,
                                    mTimeFormat,
                                    mUnitSystem,
                                    mLanguage;

    /**
     * Receives the Facebook SDK's login results; it has to exist before
     * logInWithPublishPermissions runs and is fed from onActivityResult.
     */
    private CallbackManager mCallbackManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.label_account_profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_account_profile);

        mEmail = (SettingsValueElementView) findViewById(R.id.account_profile_email);
        mName = (SettingsValueElementView) findViewById(R.id.account_profile_name);
        mTimeFormat = (SettingsValueElementView) findViewById(R.id.account_profile_time_format);
        mUnitSystem = (SettingsValueElementView) findViewById(R.id.account_profile_unit_system);
        mLanguage = (SettingsValueElementView) findViewById(R.id.account_profile_language);

        mEmail.setLabel(getString(R.string.account_profile_email));
        mName.setLabel(getString(R.string.account_profile_name));
        mTimeFormat.setLabel(getString(R.string.account_profile_time_format));
        mUnitSystem.setLabel(getString(R.string.account_profile_unit_system));
        mLanguage.setLabel(getString(R.string.language_options_title));

        mName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Editing depends on the watch connection because onProfileChanged sends the new
                // value to the watch straight away.
                if (Helpers.checkWatchConnectionWithAlert(AccountProfileActivity.this)) {
                    showNameDialog();
                }
            }
        });

        mTimeFormat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Helpers.checkWatchConnectionWithAlert(AccountProfileActivity.this)) {
                    // The item index is the stored value: TIME_FORMAT_24 = 0, TIME_FORMAT_12 = 1.
                    showChoiceDialog(R.string.account_profile_time_format, R.array.account_profile_time_formats,
                            getTimeFormat(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // A tap applies the choice at once, with no confirm button;
                                    // the dialog is dismissed only after the change has been saved
                                    // and sent.
                                    SharedPreferencesHelper.setTimeFormatPreference(which, AccountProfileActivity.this);
                                    onProfileChanged();
                                    dialog.dismiss();
                                }
                            });
                }
            }
        });

        mUnitSystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Helpers.checkWatchConnectionWithAlert(AccountProfileActivity.this)) {
                    // The item index is the stored value: UNIT_SYSTEM_METRIC = 0, UNIT_SYSTEM_IMPERIAL = 1.
                    showChoiceDialog(R.string.account_profile_unit_system, R.array.account_profile_unit_systems,
                            getUnitSystem(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // As with the time format, picking the row that is already
                                    // checked still runs onProfileChanged and sends the settings
                                    // again.
                                    SharedPreferencesHelper.setUnitSystemFormatPreference(which, AccountProfileActivity.this);
                                    onProfileChanged();
                                    dialog.dismiss();
                                }
                            });
                }
            }
        });

        mLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No connection check is made before opening LanguageActivity; the row is
                // refreshed by onResume when the user comes back.
                startActivity(new Intent(AccountProfileActivity.this, LanguageActivity.class));
            }
        });

        // Registered on every create, whether or not "share" was passed; onSuccess retries the
        // share through SocialMediaManager.
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                log.debug("SOCIAL MEDIA: Facebook login done, sharing again.");
                VectorApplication.getSocialMediaManager().shareActivity();
            }

            @Override
            public void onCancel() {
                log.debug("SOCIAL MEDIA: Facebook login canceled.");
            }

            @Override
            public void onError(FacebookException error) {
                log.debug("SOCIAL MEDIA: Facebook login error: " + error.getMessage());
            }
        });

        AnalyticsHelper.logEvent(this, AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_SCREEN,
                AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_SET,
                AnalyticsHelper.AnalyticsLabel.ANALYTICS_LABEL_SETTINGS_ACCOUNT_PROFILE);

        // Runs after registerCallback so the login result has a receiver; the result comes back
        // through onActivityResult.
        if (getIntent().getBooleanExtra(EXTRA_SHARE, false)) {
            LoginManager.getInstance().logInWithPublishPermissions(this, Collections.singletonList("publish_actions"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also refreshes the language after a return from LanguageActivity.
        updateValues();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super keeps BaseActivity's forwarding to the install manager; this line adds the
        // Facebook login results, without which the callback registered in onCreate never runs.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void updateValues() {
        mEmail.setValue(SharedPreferencesHelper.getAccountAddress(this));

        String name = SharedPreferencesHelper.getGreetingUserName(this);
        // TextUtils.isEmpty covers both null and "", so a name that was never set shows the
        // profile_set prompt instead of a blank value.
        mName.setValue(TextUtils.isEmpty(name) ? getString(R.string.profile_set) : name);

        // The stored constant is used as the array index, e.g. TIME_FORMAT_12 = 1 selects the
        // second entry, so the order of the arrays must match the constants.
        mTimeFormat.setValue(getResources().getStringArray(R.array.account_profile_time_formats)[getTimeFormat()]);
        mUnitSystem.setValue(getResources().getStringArray(R.array.account_profile_unit_systems)[getUnitSystem()]);
        mLanguage.setValue(getResources().getConfiguration().locale.getDisplayLanguage());
    }

    /**
     * Derives the current format from Helpers.is24hFormat rather than reading the preference
     * directly, and maps it to the 0/1 constant used as both the dialog's checked item and the
     * array index.
     */
    private int getTimeFormat() {
        return Helpers.is24hFormat(this) ? SharedPreferencesHelper.TIME_FORMAT_24 : SharedPreferencesHelper.TIME_FORMAT_12;
    }

    /**
     * Same mapping for units: Helpers.isMetricFormat true gives 0, false gives 1.
     */
    private int getUnitSystem() {
        return Helpers.isMetricFormat(this) ? SharedPreferencesHelper.UNIT_SYSTEM_METRIC : SharedPreferencesHelper.UNIT_SYSTEM_IMPERIAL;
    }

    private void showNameDialog() {
        final EditText nameInputField = new EditText(this);
        nameInputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        // Prefilled with the current name; setSelection after show puts the cursor at its end.
        nameInputField.setText(SharedPreferencesHelper.getGreetingUserName(this));

        new AlertDialog.Builder(this, R.style.SettingsDialogStyle)
                .setTitle(R.string.account_profile_name)
                .setView(nameInputField)
                .setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Trimmed, so "  abc " is stored as "abc" and whitespace-only input counts
                        // as empty; an empty name only shows a toast, and nothing is saved or
                        // sent.
                        String name = nameInputField.getText().toString().trim();
                        if (TextUtils.isEmpty(name)) {
                            Toast.makeText(AccountProfileActivity.this, R.string.error_input_empty, Toast.LENGTH_LONG).show();
                        } else {
                            SharedPreferencesHelper.setGreetingUserName(name, AccountProfileActivity.this);
                            onProfileChanged();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
        // An empty prefill gives selection 0, which is still a valid position.
        nameInputField.setSelection(nameInputField.getText().length());
    }

    /**
     * Shared by the time-format and unit-system rows; checkedItem marks the current value,
     * listener gets the tapped index, and Cancel is the only button.
     */
    private void showChoiceDialog(int titleId, int itemsId, int checkedItem, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this, R.style.SettingsDialogStyle)
                .setTitle(titleId)
                .setSingleChoiceItems(itemsId, checkedItem, listener)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * The setters have already set the field's dirty flag, so sendSettings carries only the
     * changed fields.
     */
    private void onProfileChanged() {
        AnalyticsHelper.logEvent(this, AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_ACCOUNT_PROFILE,
                AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_CHANGED, (AnalyticsHelper.AnalyticsLabel) null);

        updateValues();

        // Set before sendSettings and the cloud sync, so both run with the flag already raised.
        SharedPreferencesHelper.setBooleanPreference("flag_changed_activity_profile", true, this);
        BluetoothManager.sendSettings(this);
        Helpers.triggerUserSettingsSyncToCloud(this);
    }
}
