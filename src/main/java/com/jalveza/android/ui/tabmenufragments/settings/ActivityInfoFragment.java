/*
 * Settings screen for the user's activity profile (gender, birth date, height, weight), three
 * watch alert switches, a weekly newsletter switch and a Google Fit sync toggle, plus a status
 * line for the watch link and language uploads. onCreate registers on the event bus, and
 * onCreateView binds the views, fills labels and stored values, then attaches listeners. Profile
 * edits go through dialogs that check the input and then pass it to a handle*Received method. That
 * method writes shared preferences, refreshes the row, sets syncSettingsNeeded and starts a cloud
 * sync. onPause pushes the settings to the watch once if any change was flagged, and onDestroy
 * unbinds and unregisters.
 */
package com.jalveza.android.ui.tabmenufragments.settings;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.otto.Subscribe;
import com.jalveza.android.MainActivity;
import com.jalveza.android.R;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.events.AgeChangedEvent;
import com.jalveza.android.events.BondStateChangedEvent;
import com.jalveza.android.events.LanguageFileProgress;
import com.jalveza.android.events.LinkStateChangedEvent;
import com.jalveza.android.events.TriggerBuildFitnessClientEvent;
import com.jalveza.android.managers.SyncWatchSettingsManager;
import com.jalveza.android.service.ble.BluetoothManager;
import com.jalveza.android.ui.tabmenufragments.settings.helpers.DateOfBirthPickerFragment;
import com.jalveza.android.ui.tabmenufragments.settings.models.PreferenceSwitchEnablerView;
import com.jalveza.android.ui.tabmenufragments.settings.models.SettingsSectionView;
import com.jalveza.android.ui.tabmenufragments.settings.models.SettingsToggleWithSummaryView;
import com.jalveza.android.ui.tabmenufragments.settings.models.SettingsValueElementView;
import com.jalveza.android.utils.AnalyticsHelper;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.SharedPreferencesHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivityInfoFragment extends Fragment  {

    /**
     * These values match the row indexes of the gender choice dialog, where index 0 is logged as
     * female and 1 as male. They are stored as is in preferences.
     */
    public static final int GENDER_FEMALE = 0;
    public static final int GENDER_MALE = 1;
    /**
     * Marks a gender with no stored value. updateGenderValueField shows a placeholder for it, and
     * getDefaultChoiceForGender maps it to GENDER_FEMALE.
     */
    public static final int UNSET_VALUE = -1;

    private static final Logger log = LoggerFactory.getLogger(ActivityInfoFragment.class);

    /**
     * Set once in onCreate from the host activity. It is used for strings, preferences and
     * building EditTexts for as long as the fragment lives.
     */
    private Context mContext;

    /**
     * These value rows are found by id in onCreateView, not bound by ButterKnife. Each is given a
     * label, a formatted value and a click listener there.
     */
    private SettingsValueElementView mGender,
                            mAge,
                            mHeight,
                            mWeight;
    @Bind(R.id.activity_alerts)
    SettingsSectionView mAlertsSection;
    @Bind(R.id.activity_reminder)
    PreferenceSwitchEnablerView mActivityReminder;
    @Bind(R.id.weekly_newsletter)
    PreferenceSwitchEnablerView mWeeklyNewsletter;
    @Bind(R.id.goal_achievement_alert)
    PreferenceSwitchEnablerView mGoalAchievementAlert;
    @Bind(R.id.goal_almost_alert)
    PreferenceSwitchEnablerView mGoalAlmostAlert;

    @Bind(R.id.section_newsletter)
    SettingsSectionView mNewsletterSection;

    private SettingsToggleWithSummaryView mSyncToGoogleFit;

    /**
     * mTempChoiceGender holds the row the user has picked in the open gender dialog. Nothing is
     * saved until OK is pressed.
     */
    private int mTempChoiceGender,
                mTempChoiceActivityLevel;

    /**
     * This is a text line, not an image. It shows "link lost", the offline-mode badge or the
     * language upload progress, and is hidden when none applies.
     */
    private TextView mLinkStateImage;

    /**
     * Set to true by the handle*Received methods when a stored profile value actually changes.
     * onPause reads it and clears it, so several edits lead to one settings push to the watch.
     */
    private boolean syncSettingsNeeded = false;

    /**
     * Height bounds are in cm and both ends are excluded: 60 is rejected and 61 is accepted.
     * Weight bounds are in kg and both ends are included: 15 and 254 are accepted.
     */
    private static final int MIN_HEIGHT = 60;
    private static final int MAX_HEIGHT = 254;
    private static final int MIN_WEIGHT = 15;
    private static final int MAX_WEIGHT = 254;

    /**
     * Android recreates fragments through a public no-argument constructor, so this one has to
     * stay.
     */
    public ActivityInfoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = ActivityInfoFragment.this.getActivity();

        // Registering here lets the @Subscribe methods below receive events. It is paired with
        // unregister in onDestroy, and both must stay to avoid double registration.
        VectorApplication.getEventBus().register(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_activity_info_layout, container, false);
        // Binding must happen before labelsSetUp and listenerSetUp, because both use the bound
        // switch and section fields.
        ButterKnife.bind(this, view);

        // Assigned before setUpLinkLostState, which uses this view in its disconnected branch
        // without a null check.
        mLinkStateImage = (TextView) view.findViewById(R.id.link_lost);
        setUpLinkLostState();

        mGender = (SettingsValueElementView) view.findViewById(R.id.activityInfoGender);
        mAge = (SettingsValueElementView) view.findViewById(R.id.activityInfoAge);
        mHeight = (SettingsValueElementView) view.findViewById(R.id.activityInfoHeight);
        mWeight = (SettingsValueElementView) view.findViewById(R.id.activityInfoWeight);
        mSyncToGoogleFit = (SettingsToggleWithSummaryView) view.findViewById(R.id.activity_info_sync_to_google_fit);

        // Labels and stored switch states are set before listenerSetUp attaches the switch
        // listeners, so the initial states are applied while no listener is present.
        labelsSetUp();
        valuesSetUp();
        listenerSetUp();

        mGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every profile editor first needs a connected watch. Otherwise it shows an alert
                // and opens no dialog.
                if (!Helpers.isWatchConnected()) {
                    Helpers.displayNotificationAlertDialog("" + getResources().getText(R.string.alert_watch_not_connected), 1500, getActivity());
                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SettingsDialogStyle);

                    // The pending choice is reset to the stored value, so pressing OK without
                    // tapping a row saves nothing new. Example: stored 1 goes through
                    // handleGenderSelected(1), which matches and writes nothing. Stored -1
                    // defaults to 0, and since -1 != 0 that stores female.
                    mTempChoiceGender = getDefaultChoiceForGender();

                    builder.setTitle(R.string.select_gender)
                            .setSingleChoiceItems(R.array.activity_info_gender, getDefaultChoiceForGender(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    log.debug("Gender selected: " + (which == 0 ? "female" : "male"));
                                    // Only records the tapped row. Cancel discards it, because the
                                    // next opening resets it at the start.
                                    mTempChoiceGender = which;
                                }
                            })
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    log.debug("Gender selected and clicked ok.");
                                    // For gender the analytics event is logged on OK. The age,
                                    // height and weight editors log it when the editor opens.
                                    AnalyticsHelper.logEvent(mContext, AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_ACTIVITY_PROFILE, AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_CHANGED, (AnalyticsHelper.AnalyticsLabel) null);
                                    handleGenderSelected(mTempChoiceGender);
                                    // Clears the pending choice back to what is now stored, so it
                                    // does not keep a stale pick.
                                    mTempChoiceGender = getDefaultChoiceForGender();
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });

                    builder.create().show();

                }
            }
        });

        mAge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!Helpers.isWatchConnected()) {
                    Helpers.displayNotificationAlertDialog(""+ getResources().getText(R.string.alert_watch_not_connected), 1500, getActivity());
                } else {
                    // This fragment stores a new birth date only when an AgeChangedEvent reaches
                    // handleAgeChangedEvent. Nothing is read back from the picker here.
                    DialogFragment newFragment = new DateOfBirthPickerFragment();
                    newFragment.show(getActivity().getFragmentManager(), "datePicker");

                    AnalyticsHelper.logEvent(mContext, AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_ACTIVITY_PROFILE, AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_CHANGED, (AnalyticsHelper.AnalyticsLabel) null);
                }
            }
        });

        mHeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!Helpers.isWatchConnected()) {
                    Helpers.displayNotificationAlertDialog(""+ getResources().getText(R.string.alert_watch_not_connected), 1500, getActivity());
                } else {

                    // Metric format uses a single centimetre field. Otherwise a two-field layout
                    // asks for feet and inches.
                    boolean isMetric = Helpers.isMetricFormat(getActivity());

                    AnalyticsHelper.logEvent(mContext, AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_ACTIVITY_PROFILE, AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_CHANGED, (AnalyticsHelper.AnalyticsLabel) null);

                    if (isMetric) {

                        final EditText mainValueInputField = new EditText(mContext);
                        mainValueInputField.setInputType(InputType.TYPE_CLASS_NUMBER);

                        // A stored -1 means no height yet, so the field shows an example hint
                        // instead of a value.
                        int previouslyRegisteredHeight = SharedPreferencesHelper.getActivityInfoHeight(mContext);
                        if (previouslyRegisteredHeight != -1) {
                            String text = Integer.toString(previouslyRegisteredHeight);
                            mainValueInputField.setText(text);
                        } else {
                            mainValueInputField.setHint(R.string.example_height);
                        }

                        new AlertDialog.Builder(getActivity()).create();

                        new AlertDialog.Builder(getActivity(), R.style.SettingsDialogStyle)
                                .setTitle(R.string.set_height_cm)
                                .setView(mainValueInputField)
                                .setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        try {

                                            // The checks run in order: empty input, then any
                                            // leading '0' (this rejects "0" as well as "060"),
                                            // then parsing. The range check is left to
                                            // handleMetricHeightInputReceived.
                                            if (TextUtils.isEmpty(mainValueInputField.getText().toString())) {
                                                Toast.makeText(getActivity(), R.string.error_input_empty, Toast.LENGTH_LONG).show();
                                            } else if (mainValueInputField.getText().toString().charAt(0) == '0') {
                                                Toast.makeText(getActivity(), R.string.error_input_number_starts_with_0, Toast.LENGTH_LONG).show();
                                            } else {

                                                int height = Integer.parseInt(mainValueInputField.getText().toString());
                                                handleMetricHeightInputReceived(height);
                                            }

                                        } catch (NumberFormatException ex) {
                                            // Integer.parseInt throws for digit strings beyond
                                            // Integer.MAX_VALUE, such as "99999999999", and that
                                            // is reported as a number that is too big.
                                            Toast.makeText(getActivity(), R.string.error_input_number_too_big, Toast.LENGTH_LONG).show();
                                        }

                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).show();
                        // Called after show() so the cursor sits at the end of any prefilled text.
                        mainValueInputField.setSelection(mainValueInputField.getText().length());
                    } else {

                        LayoutInflater inflater = getActivity().getLayoutInflater();
                        View dialogLayout = inflater.inflate(R.layout.dialog_imperial_height_layout, null);

                        final EditText mainValueInputField = (EditText) dialogLayout.findViewById(R.id.feetValueEditText);
                        final EditText secondaryValueInputField = (EditText) dialogLayout.findViewById(R.id.inchesValueEditText);
                        mainValueInputField.setInputType(InputType.TYPE_CLASS_NUMBER);
                        secondaryValueInputField.setInputType(InputType.TYPE_CLASS_NUMBER);

                        // Imperial height is read from its own feet and inches keys, not converted
                        // from the stored cm value. A stored -1 leaves its field empty.
                        int previouslyRegisteredHeightFeet = SharedPreferencesHelper.getIntPreference("activity_info_height_feet",-1,getActivity());
                        int previouslyRegisteredHeightInches = SharedPreferencesHelper.getIntPreference("activity_info_height_inches",-1,getActivity());

                        if(previouslyRegisteredHeightFeet != -1) {
                            if (previouslyRegisteredHeightFeet != 0) {
                                String text = Integer.toString(previouslyRegisteredHeightFeet);
                                mainValueInputField.setText(text);
                            } else {
                                mainValueInputField.setText("0");
                            }
                        }
                        if(previouslyRegisteredHeightInches != -1) {
                            if (previouslyRegisteredHeightInches != 0) {
                                String text = Integer.toString(previouslyRegisteredHeightInches);
                                secondaryValueInputField.setText(text);
                            } else {
                                secondaryValueInputField.setText("0");
                            }
                        }

                        new AlertDialog.Builder(getActivity(), R.style.SettingsDialogStyle)
                                .setTitle(R.string.set_height)
                                .setView(dialogLayout)
                                .setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        try {
                                            // Both fields empty is an error. A single empty field
                                            // is allowed and counts as 0 below.
                                            if(TextUtils.isEmpty(mainValueInputField.getText().toString()) && TextUtils.isEmpty(secondaryValueInputField.getText().toString())) {
                                                Toast.makeText(getActivity(), R.string.error_input_empty, Toast.LENGTH_LONG).show();
                                            } else if(!TextUtils.isEmpty(mainValueInputField.getText().toString()) && mainValueInputField.getText().toString().charAt(0) == '0' && mainValueInputField.getText().toString().length() > 1) {
                                                Toast.makeText(getActivity(), R.string.error_input_number_starts_with_0, Toast.LENGTH_LONG).show();
                                            } else if(!TextUtils.isEmpty(secondaryValueInputField.getText().toString()) && secondaryValueInputField.getText().toString().charAt(0) == '0' && secondaryValueInputField.getText().toString().length() > 1) {
                                                Toast.makeText(getActivity(), R.string.error_input_number_starts_with_0, Toast.LENGTH_LONG).show();
                                            } else if(!TextUtils.isEmpty(mainValueInputField.getText().toString()) && !TextUtils.isEmpty(secondaryValueInputField.getText().toString())
                                                    && mainValueInputField.getText().toString().charAt(0) == '0' && secondaryValueInputField.getText().toString().charAt(0) == '0'){
                                                Toast.makeText(getActivity(), R.string.error_all_input_numbers_start_with_0, Toast.LENGTH_LONG).show();
                                            } else {

                                                int feet = 0;
                                                int inches = 0;

                                                // Empty fields keep their 0 default, and only
                                                // non-empty ones are parsed.
                                                if(!TextUtils.isEmpty(mainValueInputField.getText().toString())) {
                                                    feet = Integer.parseInt(mainValueInputField.getText().toString());
                                                }
                                                if(!TextUtils.isEmpty(secondaryValueInputField.getText().toString())) {
                                                    inches = Integer.parseInt(secondaryValueInputField.getText().toString());
                                                }
                                                handleImperialHeightInputReceived(feet, inches);
                                            }
                                        } catch (NumberFormatException ex) {
                                            Toast.makeText(getActivity(), R.string.error_input_number_too_big, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).show();
                        // The cursor is moved to the end only in fields that have text, after the
                        // dialog is shown.
                        if(!TextUtils.isEmpty(mainValueInputField.getText().toString())) {
                            mainValueInputField.setSelection(mainValueInputField.getText().length());
                        }
                        if(!TextUtils.isEmpty(secondaryValueInputField.getText().toString())) {
                            secondaryValueInputField.setSelection(secondaryValueInputField.getText().length());
                        }
                    }
                }
            }
        });

        mWeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!Helpers.isWatchConnected()) {
                    Helpers.displayNotificationAlertDialog(""+ getResources().getText(R.string.alert_watch_not_connected), 1500, getActivity());
                } else {

                    boolean isMetric = Helpers.isMetricFormat(getActivity());

                    AnalyticsHelper.logEvent(mContext, AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_ACTIVITY_PROFILE, AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_CHANGED, (AnalyticsHelper.AnalyticsLabel) null);

                    final EditText inputField = new EditText(mContext);

                    int previouslyRegisteredWeight;
                    // The prefill uses the unit currently in use. Kg comes from the metric weight
                    // preference, and lbs from the separate "activity_info_weight_lbs" key that
                    // handleWeightInputReceived keeps in step.
                    if (isMetric) {
                        previouslyRegisteredWeight = SharedPreferencesHelper.getActivityInfoWeight(mContext);
                    } else {
                        previouslyRegisteredWeight = SharedPreferencesHelper.getIntPreference("activity_info_weight_lbs", -1, getActivity());
                    }

                    if (previouslyRegisteredWeight != -1) {
                        String text = Integer.toString(previouslyRegisteredWeight);
                        inputField.setText(text);
                    } else {
                        if (isMetric) {
                            inputField.setHint(R.string.example_weight_metric);
                        } else {
                            inputField.setHint(R.string.example_weight_imperial);
                        }
                    }

                    inputField.setInputType(InputType.TYPE_CLASS_NUMBER);

                    new AlertDialog.Builder(getActivity(), R.style.SettingsDialogStyle)
                            .setTitle(isMetric ? R.string.set_weight_metric : R.string.set_weight_imperial)
                            .setView(inputField)
                            .setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    try {
                                        // Same checks as the metric height dialog: not empty, no
                                        // leading '0', must fit in an int. The range is checked in
                                        // kg by handleWeightInputReceived.
                                        if (TextUtils.isEmpty(inputField.getText().toString())) {
                                            Toast.makeText(getActivity(), R.string.error_input_empty, Toast.LENGTH_LONG).show();
                                        } else if (inputField.getText().toString().charAt(0) == '0') {
                                            Toast.makeText(getActivity(), R.string.error_input_number_starts_with_0, Toast.LENGTH_LONG).show();
                                        } else {

                                            int weight = Integer.parseInt(inputField.getText().toString());

                                            handleWeightInputReceived(weight);
                                        }
                                    } catch (NumberFormatException ex) {
                                        Toast.makeText(getActivity(), R.string.error_input_number_too_big, Toast.LENGTH_LONG).show();
                                    }
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).show();
                    inputField.setSelection(inputField.getText().length());
                }
            }
        });

        mSyncToGoogleFit.setOnCheckChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // With no watch connected, the switch is set back to its previous state and
                // nothing is stored.
                if(!Helpers.isWatchConnected()) {
                    Helpers.displayNotificationAlertDialog(""+ getResources().getText(R.string.alert_watch_not_connected), 1500, getActivity());
                    mSyncToGoogleFit.setSwitch(!isChecked);
                } else {
                    AnalyticsHelper.logEvent(mContext, AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_GOOGLE_FIT, AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_CHANGED, (AnalyticsHelper.AnalyticsLabel) null);
                    // The preference follows the switch in both directions. Turning it on also
                    // writes true again through the activity context.
                    SharedPreferencesHelper.setBooleanPreference("flag_sync_to_google_fit", isChecked, mContext);
                    if (isChecked) {
                        mSyncToGoogleFit.setSummary(getResources().getString(R.string.summary_enable_google_fit_syn_on));
                        SharedPreferencesHelper.setBooleanPreference("flag_sync_to_google_fit", true, getActivity());

                        // The event is posted before goToMain finishes the host activity, so
                        // subscribers get it while this screen is still attached.
                        VectorApplication.getEventBus().post(new TriggerBuildFitnessClientEvent());
                        goToMain();
                    } else {
                        mSyncToGoogleFit.setSummary(getResources().getString(R.string.summary_enable_google_fit_syn_off));
                    }
                }
            }
        });

        return view;
    }

    /**
     * Each handler checks the watch connection through a helper that shows its own alert. If
     * connected, it stores the switch under the same key passed to setUpElements and starts a
     * cloud sync. If not, it sets the switch back to the opposite value.
     */
    private void listenerSetUp() {
        mGoalAchievementAlert.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
                if(Helpers.checkWatchConnectionWithAlert(getActivity())) {
                    mGoalAchievementAlert.setSwitch(isChecked);
                    log.debug("Preferences goal achievement: " + isChecked);

                    SharedPreferencesHelper.setBooleanPreference("pref_goal_achievement", isChecked, getActivity());
                    // The three alert switches are also pushed to the watch right away. They do
                    // not go through syncSettingsNeeded.
                    SyncWatchSettingsManager.sendActivityOptionsToWatch(getActivity());
                    Helpers.triggerUserSettingsSyncToCloud(getActivity());
                } else {
                    mGoalAchievementAlert.setSwitch(!isChecked);
                }
            }
        });

        mGoalAlmostAlert.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
                if(Helpers.checkWatchConnectionWithAlert(getActivity())) {
                    mGoalAlmostAlert.setSwitch(isChecked);
                    log.debug("Preferences goal almost: " + isChecked);

                    SharedPreferencesHelper.setBooleanPreference("pref_goal_almost", isChecked, getActivity());
                    SyncWatchSettingsManager.sendActivityOptionsToWatch(getActivity());
                    Helpers.triggerUserSettingsSyncToCloud(getActivity());
                } else {
                    mGoalAlmostAlert.setSwitch(!isChecked);
                }
            }
        });

        mActivityReminder.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
                if(Helpers.checkWatchConnectionWithAlert(getActivity())) {
                    mActivityReminder.setSwitch(isChecked);
                    log.debug("Preferences goal almost: " + isChecked);

                    SharedPreferencesHelper.setBooleanPreference("pref_activity_reminder", isChecked, getActivity());
                    SyncWatchSettingsManager.sendActivityOptionsToWatch(getActivity());
                    Helpers.triggerUserSettingsSyncToCloud(getActivity());
                } else {
                    mActivityReminder.setSwitch(!isChecked);
                }
            }
        });

        mWeeklyNewsletter.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
                if(Helpers.checkWatchConnectionWithAlert(getActivity())) {
                    mWeeklyNewsletter.setSwitch(isChecked);
                    log.debug("Preferences activity newsletter: " + isChecked);

                    // The newsletter setting only starts a cloud sync. Unlike the alert switches,
                    // it is not sent to the watch.
                    SharedPreferencesHelper.setBooleanPreference("pref_activity_newsletter", isChecked, getActivity());
                    Helpers.triggerUserSettingsSyncToCloud(getActivity());
                } else {
                    mWeeklyNewsletter.setSwitch(!isChecked);
                }
            }
        });

    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity forward and removes any activities
     * above it. The host activity is then finished.
     */
    private void goToMain() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Gives the dialog's preselected row and the starting pending choice. An unset gender becomes
     * female, row 0.
     */
    private int getDefaultChoiceForGender() {
        int savedPreferenceGender = SharedPreferencesHelper.getActivityInfoGender(getActivity());
        return (savedPreferenceGender == UNSET_VALUE)?GENDER_FEMALE:savedPreferenceGender;
    }

    private void labelsSetUp() {
        mGender.setLabel(mContext.getString(R.string.gender));
        mAge.setLabel(mContext.getString(R.string.birthday));
        mHeight.setLabel(mContext.getString(R.string.height));
        mWeight.setLabel(mContext.getString(R.string.weight));
        mSyncToGoogleFit.setTitle(getResources().getString(R.string.title_enable_google_fit_syn));
        // The Google Fit switch and its summary start from the stored flag, which defaults to off.
        boolean isChecked = SharedPreferencesHelper.getBooleanPreference("flag_sync_to_google_fit", false, getActivity());
        mSyncToGoogleFit.setSwitch(isChecked);
        if(isChecked) {
            mSyncToGoogleFit.setSummary(getResources().getString(R.string.summary_enable_google_fit_syn_on));
        } else {
            mSyncToGoogleFit.setSummary(getResources().getString(R.string.summary_enable_google_fit_syn_off));
        }

        mNewsletterSection.setLabel(getString(R.string.label_newsletter));
        mAlertsSection.setLabel(getString(R.string.label_notifications));

        // Each switch gets its label and its preference key. The listeners in listenerSetUp write
        // to these same keys.
        mGoalAchievementAlert.setUpElements(mContext.getString(R.string.goal_achievement_alert),"pref_goal_achievement",true);
        mGoalAlmostAlert.setUpElements(mContext.getString(R.string.goal_almost_alert),"pref_goal_almost",true);
        mActivityReminder.setUpElements(mContext.getString(R.string.activity_reminder),"pref_activity_reminder",true);
        mWeeklyNewsletter.setUpElements(mContext.getString(R.string.weekly_activity_newsletter),"pref_activity_newsletter",true);

        // In offline mode the newsletter heading and its switch are both hidden.
        if (SharedPreferencesHelper.getIsOfflineMode(getActivity())){
            mNewsletterSection.setVisibility(View.GONE);
            mWeeklyNewsletter.setVisibility(View.GONE);
        }

    }

    /**
     * Fills each value row from preferences. Height and weight use the metric keys or the separate
     * imperial keys, depending on the current unit format.
     */
    private void valuesSetUp() {

        int value = SharedPreferencesHelper.getActivityInfoGender(mContext);
        updateGenderValueField(value);

        long dob = SharedPreferencesHelper.getActivityInfoDateOfBirth(mContext);
        updateAgeValueField(dob);

        if (Helpers.isMetricFormat(getActivity())) {
            value = SharedPreferencesHelper.getActivityInfoHeight(mContext);
            updateHeightValueField(value);
        } else {
            int feet = SharedPreferencesHelper.getIntPreference("activity_info_height_feet",-1,getActivity());
            int inches = SharedPreferencesHelper.getIntPreference("activity_info_height_inches",-1,getActivity());
            updateHeightValueField(feet, inches);
        }

        if(Helpers.isMetricFormat(getActivity())) {
            value = SharedPreferencesHelper.getActivityInfoWeight(mContext);
        } else {
            value = SharedPreferencesHelper.getIntPreference("activity_info_weight_lbs",-1,getActivity());
        }
        updateWeightValueField(value);
    }


    /**
     * -1 shows the "profile_set" placeholder. A value other than 0, 1 or -1 leaves the displayed
     * text unchanged.
     */
    private void updateGenderValueField(int value) {
        if (value != UNSET_VALUE) {
            switch (value) {
                case GENDER_FEMALE:
                    mGender.setValue(mContext.getString(R.string.female));
                    break;

                case GENDER_MALE:
                    mGender.setValue(mContext.getString(R.string.male));
                    break;
            }

        } else
            mGender.setValue(mContext.getString(R.string.profile_set));

        mGender.invalidate();
    }

    /**
     * The birth date is stored as epoch milliseconds, with -1 meaning unset. It is formatted as
     * "MMM dd, yyyy" in the default locale and time zone, for example "Mar 05, 1990".
     */
    private void updateAgeValueField(long value) {
        if (value != -1L) {

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(value));

            String dateString = "" + new SimpleDateFormat("MMM dd, yyyy").format(calendar.getTime());
            mAge.setValue(dateString);
        } else {
            mAge.setValue(mContext.getString(R.string.profile_set));
        }

        mAge.invalidate();
    }

    /**
     * Centimetres are shown as metres with two decimals: 175 becomes 1.75 and then "1.75 M".
     * String.format uses the default locale, so the decimal separator can be a comma.
     */
    private void updateHeightValueField(int value) {
        if (value != -1) {
            float heightInMeters = value/100f;

            mHeight.setValue(String.format("%.2f",heightInMeters) + " M");
        } else
            mHeight.setValue(mContext.getString(R.string.profile_set));

        mHeight.invalidate();
    }

    /**
     * Both parts must be set, or the placeholder is shown. Example: 5 and 9 give 5'9".
     */
    private void updateHeightValueField(int feet, int inches) {
        if (feet != -1 && inches != -1)
            mHeight.setValue(String.valueOf(feet) + "'" + String.valueOf(inches)+"\"");
        else
            mHeight.setValue(mContext.getString(R.string.profile_set));

        mHeight.invalidate();
    }


    /**
     * The unit suffix follows the current format, so callers must pass the value in that unit.
     */
    private void updateWeightValueField(int valueInSetFormat) {

        boolean isMetric = Helpers.isMetricFormat(getActivity());
        if (valueInSetFormat != -1) {
            if(isMetric) {
                mWeight.setValue(Integer.toString(valueInSetFormat) + mContext.getString(R.string.kg));
            } else {
                mWeight.setValue(Integer.toString(valueInSetFormat) + mContext.getString(R.string.lbs));
            }
        } else
            mWeight.setValue(mContext.getString(R.string.profile_set));

        mWeight.invalidate();
    }


    /**
     * Storage, display and both sync flags are only touched when the gender actually differs from
     * the stored value.
     */
    private void handleGenderSelected(int gender) {

        int oldValueGender = SharedPreferencesHelper.getActivityInfoGender(mContext);

        if (oldValueGender != gender) {
            SharedPreferencesHelper.setActivityInfoGender(gender, mContext);
            updateGenderValueField(gender);

            syncSettingsNeeded = true;
            SharedPreferencesHelper.setBooleanPreference("flag_changed_activity_info", true, getActivity());
            Helpers.triggerUserSettingsSyncToCloud(getActivity());
        }

    }

    /**
     * Same pattern as gender. The birth date is only written, redisplayed and flagged for sync
     * when it differs from the stored millis.
     */
    private void handleAgeInputReceived(long dateOfBirthInMillis) {
        long oldDateOfBirth = SharedPreferencesHelper.getActivityInfoDateOfBirth(mContext);

        if (oldDateOfBirth != dateOfBirthInMillis) {
            SharedPreferencesHelper.setActivityInfoDateOfBirth(dateOfBirthInMillis, mContext);
            updateAgeValueField(dateOfBirthInMillis);

            syncSettingsNeeded = true;
            SharedPreferencesHelper.setBooleanPreference("flag_changed_activity_info", true, getActivity());
            Helpers.triggerUserSettingsSyncToCloud(getActivity());
        }
    }

    private void handleMetricHeightInputReceived(int height) {
        // Both bounds are exclusive. Out-of-range input only shows a toast and stores nothing.
        if(height > MIN_HEIGHT && height < MAX_HEIGHT) {

            // The feet and inches keys are always rewritten from the cm value, split into whole
            // feet and the inches of the remaining fraction. This keeps the imperial dialog
            // prefill in step even when the cm value is unchanged.
            float feet = Helpers.convertHeightFromMetricToImperial(height);
            int feetRounded = Helpers.getIntNumberOfFeet(feet);
            int inches = Helpers.getNoInchesFromNoFeet(feet - feetRounded);

            SharedPreferencesHelper.setIntPreference("activity_info_height_feet", feetRounded, getActivity());
            SharedPreferencesHelper.setIntPreference("activity_info_height_inches", inches, getActivity());

            // For metric input, the cm value, display, flags and cloud sync only change when the
            // height differs from the stored one.
            int oldValueHeight = SharedPreferencesHelper.getActivityInfoHeight(mContext);
            if (oldValueHeight != height) {
                SharedPreferencesHelper.setActivityInfoHeight(height, mContext);
                updateHeightValueField(height);

                syncSettingsNeeded = true;

                SharedPreferencesHelper.setBooleanPreference("flag_changed_activity_info", true, getActivity());
                Helpers.triggerUserSettingsSyncToCloud(getActivity());
            }
        } else {
            Toast.makeText(getActivity(), R.string.error_input_height_metric, Toast.LENGTH_LONG).show();
        }
    }

    private void handleImperialHeightInputReceived(int feet, int inches) {

        // Feet and inches are converted to cm so both units share one range check. Example: 0 feet
        // and 0 inches convert to 0 cm and fail it.
        int heightInCm = Helpers.convertHeightFromImperialToMetric(feet, inches);

        if(heightInCm > MIN_HEIGHT && heightInCm < MAX_HEIGHT) {

            SharedPreferencesHelper.setIntPreference("activity_info_height_feet", feet, getActivity());
            SharedPreferencesHelper.setIntPreference("activity_info_height_inches", inches, getActivity());

            // The old cm value is read before it is overwritten, so the change check compares
            // against the previous height.
            int oldValueHeight = SharedPreferencesHelper.getActivityInfoHeight(mContext);

            SharedPreferencesHelper.setActivityInfoHeight(heightInCm, mContext);
            updateHeightValueField(feet, inches);

            if(oldValueHeight != heightInCm) {

                syncSettingsNeeded = true;
                SharedPreferencesHelper.setBooleanPreference("flag_changed_activity_info", true, getActivity());
            }
            // Unlike metric input, any valid imperial entry starts a cloud sync, even when the cm
            // value is unchanged.
            Helpers.triggerUserSettingsSyncToCloud(getActivity());
        } else {
            Toast.makeText(getActivity(), R.string.error_input_height_imperial, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The weight is changed into both units from whichever one the user entered. The range check
     * is in kg, and both values are stored.
     */
    private void handleWeightInputReceived(int weightInSetFormat) {

        boolean isMetric = Helpers.isMetricFormat(getActivity());
        int weightInKg, weightInLbs;
        // Read before the write below, so the change check compares the new kg against the
        // previous one.
        int oldValueWeight = SharedPreferencesHelper.getActivityInfoWeight(mContext);

        if(isMetric) {
            weightInKg = weightInSetFormat;
        } else {
            weightInKg = Helpers.convertWeightFromImperialToMetric(weightInSetFormat);
        }
        if(isMetric) {
            weightInLbs = Helpers.convertWeightFromMetricToImperial(weightInSetFormat);
        } else {
            weightInLbs = weightInSetFormat;
        }

        if (weightInKg >= MIN_WEIGHT && weightInKg <= MAX_WEIGHT) {

            SharedPreferencesHelper.setActivityInfoWeight(weightInKg, mContext);
            SharedPreferencesHelper.setIntPreference("activity_info_weight_lbs", weightInLbs, getActivity());
            // Displays the number as typed, which matches the unit suffix that
            // updateWeightValueField chooses.
            updateWeightValueField(weightInSetFormat);

            if (oldValueWeight != weightInKg) {
                syncSettingsNeeded = true;
                SharedPreferencesHelper.setBooleanPreference("flag_changed_activity_info", true, getActivity());
            }
            // Any valid weight starts a cloud sync. The flags above are only set when the kg value
            // changed.
            Helpers.triggerUserSettingsSyncToCloud(getActivity());
        } else {
            if(isMetric) {
                Toast.makeText(getActivity(), R.string.error_input_weight_kg, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), R.string.error_input_weight_lbs, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The only caller is onPause, after at least one profile value changed.
     */
    private void sendSyncSettingsCommandToWatch() {
        BluetoothManager.sendSettings(getActivity());
    }

    @Subscribe
    public void handleAgeChangedEvent(AgeChangedEvent event) {
        handleAgeInputReceived(event.getDateOfBirthInMillis());
    }

    /**
     * When connected, the line is hidden unless offline mode is on and "prefs_offline_badge" is
     * false, in which case it shows the offline text. The disconnected branch does not check for
     * null, so mLinkStateImage must already be assigned.
     */
    private void setUpLinkLostState() {
        if(Helpers.isWatchConnected() && mLinkStateImage != null) {
            mLinkStateImage.setVisibility(View.INVISIBLE);

            if (SharedPreferencesHelper.getIsOfflineMode(mContext) &&
                    !SharedPreferencesHelper.getBooleanPreference("prefs_offline_badge", false, mContext)) {
                mLinkStateImage.setVisibility(View.VISIBLE);
                mLinkStateImage.setText(R.string.offline_mode);
            }

        } else {
            mLinkStateImage.setVisibility(View.VISIBLE);
            mLinkStateImage.setText(getString(R.string.link_lost));
        }
    }

    /**
     * Language upload progress is drawn on the status line. Events that arrive after the view is
     * gone, or before it exists, are ignored.
     */
    @Subscribe
    public void handleLanguageFileProgress(LanguageFileProgress event) {
        if (mLinkStateImage == null) {
            return;
        }

        // No packets left means the upload is done. The line goes back to the connected state,
        // including the offline badge rule. 0 of 0 also lands here, so the division below never
        // sees a zero total.
        if (event.getTotalPackets() - event.getCurrentPackage() == 0) {
            mLinkStateImage.setVisibility(View.INVISIBLE);
            mLinkStateImage.setText(getString(R.string.link_lost));

            if (SharedPreferencesHelper.getIsOfflineMode(mContext) &&
                    !SharedPreferencesHelper.getBooleanPreference("prefs_offline_badge", false, mContext)) {
                mLinkStateImage.setVisibility(View.VISIBLE);
                mLinkStateImage.setText(R.string.offline_mode);
            }

        } else {
            mLinkStateImage.setVisibility(View.VISIBLE);
            // The percentage is truncated, not rounded: 30 of 120 shows 25%, and 119 of 120 shows
            // 99%.
            float progress = (((float)event.getCurrentPackage() / (float)event.getTotalPackets())*100);
            mLinkStateImage.setText(getString(R.string.update_language_watch) + ": " + (int)progress + "%");
        }
    }

    @Subscribe
    public void handleLinkStateChangedEvent(LinkStateChangedEvent event) {
        // Link changes that arrive while the status view is unset are ignored. This also covers
        // the null-unsafe branch of setUpLinkLostState.
        if(mLinkStateImage != null) {
            setUpLinkLostState();
            mLinkStateImage.invalidate();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Sends the settings to the watch once for all flagged edits, then clears the flag so the
        // next pause sends nothing unless something changes again.
        if (syncSettingsNeeded) {
            sendSyncSettingsCommandToWatch();
            syncSettingsNeeded = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding nulls the @Bind fields. The event bus is unregistered right after, so
        // subscriber methods stop receiving events from here on.
        ButterKnife.unbind(this);
        VectorApplication.getEventBus().unregister(this);
    }

    @Subscribe
    public void handleBondStateChangedEvent(BondStateChangedEvent event) {
        // When the bond is removed (BOND_NONE), the helper's goToMain is used, not the private one
        // above.
        if (event.getBondState() == BluetoothDevice.BOND_NONE) {
            Helpers.goToMain(getActivity());
        }
    }
}
