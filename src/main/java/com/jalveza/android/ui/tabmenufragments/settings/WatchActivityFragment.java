/*
 * Shows and edits the watch settings: the second-hand toggle, the backlight timeout (chosen in a
 * picker dialog), the backlight intensity (a seek bar), the link-lost and low-battery warning
 * toggles, and a status label for link lost, offline mode or language upload progress. Every
 * change first checks that the watch is connected. If it is, the value is written to shared
 * preferences, sent to the watch through BluetoothManager or SyncWatchSettingsManager, and a cloud
 * sync is started. If it is not, the control goes back to its stored value. The fragment is on the
 * event bus from onCreate to onDestroy, so its subscribers can fire while no views are bound.
 */
package com.jalveza.android.ui.tabmenufragments.settings;

import android.app.Dialog;
import android.app.Fragment;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;
import com.jalveza.android.R;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.events.BondStateChangedEvent;
import com.jalveza.android.events.LanguageFileProgress;
import com.jalveza.android.events.LinkStateChangedEvent;
import com.jalveza.android.managers.SyncWatchSettingsManager;
import com.jalveza.android.service.ble.BluetoothManager;
import com.jalveza.android.ui.tabmenufragments.settings.models.PreferenceSwitchEnablerView;
import com.jalveza.android.ui.tabmenufragments.settings.models.SettingsSectionView;
import com.jalveza.android.ui.tabmenufragments.settings.models.SettingsToggleWithSummaryView;
import com.jalveza.android.utils.AnalyticsHelper;
import com.jalveza.android.utils.Constants;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.SharedPreferencesHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WatchActivityFragment extends Fragment implements NumberPicker.OnValueChangeListener {
    //region Variables
    private static final Logger log = LoggerFactory.getLogger(WatchActivityFragment.class);

    /**
     * Labels for the timeout picker, one per stored index from BACKLIGH_TIMEOUT_MIN to
     * BACKLIGH_TIMEOUT_MAX; the picker, the label text and the stored pref_backlight_duration all
     * use the same index.
     */
    private String[] values;
    /**
     * Set on every seek bar move and reset to 0 after each save.
     */
    private int mCurrentSelectedIntensity = 0;

    @Bind(R.id.secondHand)
    SettingsToggleWithSummaryView mSecondHand;
    @Bind(R.id.backlight_duration_text)
    TextView mDurationBacklightText;
    @Bind(R.id.seekBar)
    SeekBar mSeekBar;

    @Bind(R.id.link_lost_icon)
    PreferenceSwitchEnablerView mLinkLostIconSettings;

    @Bind(R.id.link_lost_notification)
    PreferenceSwitchEnablerView mLinkLostNotificationSettings;

    @Bind(R.id.battery_icon)
    PreferenceSwitchEnablerView mLowBatteryIconSettings;

    @Bind(R.id.battery_notification)
    PreferenceSwitchEnablerView mLowBatteryNotificationSettings;

    @Bind(R.id.section_link)
    SettingsSectionView mLinkSection;

    @Bind(R.id.section_battery)
    SettingsSectionView mBatterySection;

    @Bind(R.id.link_lost)
    TextView mLinkStateImage;
    //endregion

    //region Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering here, before onCreateView, means events can arrive while mLinkStateImage is
        // still null, which is why the handlers check it.
        VectorApplication.getEventBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_watch, container, false);
        // Binding has to come first because setUpLinkLostState reads mLinkStateImage.
        ButterKnife.bind(this, view);
        setUpLinkLostState();

        // Five entries matching indices 0 to 4; for example, index 2 gives "10 " followed by the
        // seconds string.
        values = new String[] {
                "2 " + getActivity().getString(R.string.seconds),
                "5 " + getActivity().getString(R.string.seconds),
                "10 " + getActivity().getString(R.string.seconds),
                "20 " + getActivity().getString(R.string.seconds),
                "30 " + getActivity().getString(R.string.seconds)
        };

        // The seek bar's progress runs from 0 to this constant, and that progress is the value
        // stored as pref_backlight_intensity.
        mSeekBar.setMax(Constants.BACKLIGHT_INTENSITY_MAX);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //only remember the current selected intensity
                log.debug("BACKLIGHT - INTENSITY - progress changed: " + progress);
                mCurrentSelectedIntensity = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                log.debug("BACKLIGHT - INTENSITY - start tracking");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //save the selected intensity
                log.debug("BACKLIGHT - INTENSITY - stop tracking");
                // The value is saved only when the finger lifts, so dragging does not send every
                // step along the way to the watch.
                saveBacklightIntensityPreference(seekBar.getProgress());
                mCurrentSelectedIntensity = 0;
            }
        });


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These run after onCreateView, so the views are bound and values is built, which
        // backlightSelectedTimeoutSetUp needs when it indexes values.
        secondHandSetup();
        backlightSelectedTimeoutSetUp();
        backlightSelectedIntensitySetUp();
        mLinkLostSetup();
        mLowBatterySetup();
    }

    /**
     * Sets up the low-battery pair of switches. Each listener shows the tap only when the watch is
     * connected; otherwise it sets the switch to the opposite of the tapped state. The
     * notification listener logs analytics before the connection check, so a refused tap is logged
     * too, while the icon listener logs only after the check passes.
     */
    private void mLowBatterySetup() {
        mBatterySection.setLabel(getString(R.string.low_battery));
        mLowBatteryIconSettings.setUpElements(getString(R.string.show_icon_link_lost), "pref_low_battery_icon", true);
        mLowBatteryNotificationSettings.setUpElements(getString(R.string.show_notification_link_lost), "pref_low_battery_notification", false);
        mLowBatteryNotificationSettings.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AnalyticsHelper.logEvent(getActivity(), AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_LOW_BATTERY_SETTING, AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_UPDATED, (AnalyticsHelper.AnalyticsLabel) null);
                if (Helpers.checkWatchConnectionWithAlert(getActivity())) {
                    mLowBatteryNotificationSettings.setSwitch(isChecked);
                    log.debug("Preferences low battery notification: " + isChecked);
                    SharedPreferencesHelper.setBooleanPreference("pref_low_battery_notification", isChecked, getActivity());
                    SyncWatchSettingsManager.sendWarningOptionsToWatch(getActivity());
                    // Runs after the local write and the send to the watch, so the cloud receives
                    // the value just stored.
                    Helpers.triggerUserSettingsSyncToCloud(getActivity());
                }
                else {
                    mLowBatteryNotificationSettings.setSwitch(!isChecked);
                }
            }
        });
        mLowBatteryIconSettings.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (Helpers.checkWatchConnectionWithAlert(getActivity())) {
                    mLowBatteryIconSettings.setSwitch(isChecked);
                    log.debug("Preferences low battery icon: " + isChecked);
                    SharedPreferencesHelper.setBooleanPreference("pref_low_battery_icon", isChecked, getActivity());
                    AnalyticsHelper.logEvent(getActivity(), AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_LOW_BATTERY_SETTING, AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_UPDATED, (AnalyticsHelper.AnalyticsLabel) null);
                    SyncWatchSettingsManager.sendWarningOptionsToWatch(getActivity());
                    Helpers.triggerUserSettingsSyncToCloud(getActivity());
                }
                else {
                    mLowBatteryIconSettings.setSwitch(!isChecked);
                }
            }
        });
    }

    /**
     * Same pattern for the link-lost icon and notification switches, under their own preference
     * keys; both listeners here log analytics only after the connection check passes.
     */
    private void mLinkLostSetup() {
        mLinkSection.setLabel(getString(R.string.link_lost));
        mLinkLostIconSettings.setUpElements(getString(R.string.show_icon_link_lost), "pref_link_lost_icon", true);
        mLinkLostNotificationSettings.setUpElements(getString(R.string.show_notification_link_lost), "pref_link_lost_notification", false);
        mLinkLostIconSettings.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (Helpers.checkWatchConnectionWithAlert(getActivity())) {
                    mLinkLostIconSettings.setSwitch(isChecked);
                    log.debug("Preferences link lost notification: " + isChecked);
                    SharedPreferencesHelper.setBooleanPreference("pref_link_lost_icon", isChecked, getActivity());
                    AnalyticsHelper.logEvent(getActivity(), AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_LINK_LOST_SETTING, AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_UPDATED, (AnalyticsHelper.AnalyticsLabel) null);
                    SyncWatchSettingsManager.sendWarningOptionsToWatch(getActivity());
                    Helpers.triggerUserSettingsSyncToCloud(getActivity());
                }
                else {
                    mLinkLostIconSettings.setSwitch(!isChecked);
                }
            }
        });
        mLinkLostNotificationSettings.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (Helpers.checkWatchConnectionWithAlert(getActivity())) {
                    mLinkLostNotificationSettings.setSwitch(isChecked);
                    log.debug("Preferences link lost icon: " + isChecked);
                    SharedPreferencesHelper.setBooleanPreference("pref_link_lost_notification", isChecked, getActivity());
                    AnalyticsHelper.logEvent(getActivity(), AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_LINK_LOST_SETTING, AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_UPDATED, (AnalyticsHelper.AnalyticsLabel) null);
                    SyncWatchSettingsManager.sendWarningOptionsToWatch(getActivity());
                    Helpers.triggerUserSettingsSyncToCloud(getActivity());
                }
                else {
                    mLinkLostNotificationSettings.setSwitch(!isChecked);
                }
            }
        });
}

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the register call in onCreate, so the bus no longer calls into a destroyed
        // fragment.
        VectorApplication.getEventBus().unregister(this);
    }

    //endregion

    //region Backlight Settings Methods

    private void showBacklightDurationPicker() {
        // Builds a dialog whose number picker runs over the timeout indices and shows the labels
        // from values; only the Set button stores the choice.
        final Dialog dialog = new Dialog(getActivity(), R.style.SettingsDialogStyle);
        dialog.setTitle("");
        dialog.setContentView(R.layout.dialog_backlight);
        Button setButton = (Button) dialog.findViewById(R.id.button1);
        final NumberPicker numberPicker = (NumberPicker) dialog.findViewById(R.id.numberPicker1);
        
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so the
        // wheel is scrolled instead of typed into.
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        numberPicker.setMaxValue(BACKLIGH_TIMEOUT_MAX);
        numberPicker.setMinValue(BACKLIGH_TIMEOUT_MIN);
        numberPicker.setDisplayedValues(values);
        // Without wrapping, the wheel stops at the first and last labels instead of looping from
        // 30 back to 2 seconds.
        numberPicker.setWrapSelectorWheel(false);
        numberPicker.setOnValueChangedListener(this);
        // If nothing is stored yet, the picker opens on index 2, the "10 " entry.
        int value = SharedPreferencesHelper.getIntPreference("pref_backlight_duration", 2, getActivity());
        numberPicker.setValue(value);

        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker value is an index into values; for example, choosing 3 shows
                // values[3] and stores 3. The label and the analytics event are updated before
                // saveBacklightDurationPreference checks the connection.
                int timeout = numberPicker.getValue();
                mDurationBacklightText.setText(values[timeout]);

                AnalyticsHelper.logEvent(getActivity(), AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_WATCH_BACKLIGHT, AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_SET, values[timeout]);
                saveBacklightDurationPreference(timeout);

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @OnClick(R.id.backlight_duration_text)
    public void setBackLightDuration() {
        // The connection is checked again inside saveBacklightDurationPreference, because it can
        // drop while the dialog is open.
        if (!Helpers.isWatchConnected()) {
            Helpers.displayNotificationAlertDialog(getResources().getString(R.string.alert_watch_not_connected), 2000, getActivity());
        } else {
            showBacklightDurationPicker();
        }
    }


    /**
     * The picker's selection is read only when Set is pressed, so changes during scrolling need no
     * handling here.
     */
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

    }
    //endregion

    //region Setup Methods
    private void secondHandSetup() {
        mSecondHand.setTitle(getResources().getText(R.string.title_second_hand).toString());
        mSecondHand.setSummary(getResources().getText(R.string.summary_second_hand).toString());
        // Defaults to showing the second hand when the preference has never been stored.
        boolean displaySecondHand = SharedPreferencesHelper.getBooleanPreference("pref_watch_second_hand", true, getActivity());
        mSecondHand.setSwitch(displaySecondHand);
        // Attached after the stored value is shown, so opening the screen is not taken as a change.
        mSecondHand.setOnCheckChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveDisplaySecondHand(isChecked);
            }
        });
    }

    /**
     * Shows the stored timeout label, or the generic "set" text when the value is -1, meaning
     * nothing has been stored. A stored value above BACKLIGH_TIMEOUT_MAX falls back to index 1;
     * for example, a stored 7 becomes 1 and shows values[1], the "5 " entry.
     */
    private void backlightSelectedTimeoutSetUp() {
        int timeout = SharedPreferencesHelper.getIntPreference("pref_backlight_duration", -1, getActivity());

        if (timeout > BACKLIGH_TIMEOUT_MAX) {
            timeout = 1;
        }


        if (timeout != -1) {
            mDurationBacklightText.setText(values[timeout]);
        }
        else {
            mDurationBacklightText.setText(getResources().getString(R.string.set));
        }
    }

    private void backlightSelectedIntensitySetUp() {
        // Defaults to 1 when no intensity has been stored.
        int intensity = SharedPreferencesHelper.getIntPreference("pref_backlight_intensity", 1, getActivity());
        mSeekBar.setProgress(intensity);
    }
    //endregion

    //region Save Settings

    private void saveBacklightDurationPreference(int timeout) {
        if (!Helpers.isWatchConnected()) {
            Helpers.displayNotificationAlertDialog(getResources().getString(R.string.alert_watch_not_connected), 2000, getActivity());
        } else {
            log.debug("BACKLIGHT - TIMEOUT - set to " + timeout);

            SharedPreferencesHelper.setIntPreference("pref_backlight_duration", timeout, getActivity());

            int timeoutInSeconds = Helpers.getWatchTimeoutDuration(
                    SharedPreferencesHelper.getIntPreference("pref_backlight_duration", 2, getActivity()));

            BluetoothManager.sendBacklightTimeout(getActivity(), timeoutInSeconds);
            Helpers.triggerUserSettingsSyncToCloud(getActivity());
        }
    }

    /**
     * When the watch is disconnected, the seek bar goes back to the stored intensity (default 1),
     * so the screen keeps matching what was last sent. When it is connected, the progress is
     * stored first and the percentage sent to the watch is then worked out from the activity by
     * Helpers.getIntensityPercentage.
     */
    private void saveBacklightIntensityPreference(int intensity) {
        log.debug("BACKLIGHT INTENSITY - selected intensity = " + intensity);
        if (!Helpers.isWatchConnected()) {
            Helpers.displayNotificationAlertDialog(getResources().getString(R.string.alert_watch_not_connected), 2000, getActivity());

            int previousIntensity = SharedPreferencesHelper.getIntPreference("pref_backlight_intensity", 1, getActivity());
            mSeekBar.setProgress(previousIntensity);
        } else {
            SharedPreferencesHelper.setIntPreference("pref_backlight_intensity", intensity, getActivity());

            // Logs the step-scaled level: for example, progress 2 logs 3 ×
            // BACKLIGHT_INTENSITY_STEP_SIZE.
            log.debug("BACKLIGHT - INTENSITY - set to " + ((intensity + 1) * Constants.BACKLIGHT_INTENSITY_STEP_SIZE));

            int intensityPercentage = Helpers.getIntensityPercentage(getActivity());
            BluetoothManager.sendBacklightIntensity(getActivity(), intensityPercentage);
            Helpers.triggerUserSettingsSyncToCloud(getActivity());
        }

    }

    /**
     * If the watch is disconnected, the switch goes back to the stored value (default true), so a
     * refused toggle does not stay on screen.
     */
    private void saveDisplaySecondHand(boolean isChecked) {
        if (!Helpers.isWatchConnected()) {
            Helpers.displayNotificationAlertDialog(getResources().getString(R.string.alert_watch_not_connected), 2000, getActivity());
            
            boolean displaySecondHand = SharedPreferencesHelper.getBooleanPreference("pref_watch_second_hand", true, getActivity());
            mSecondHand.setSwitch(displaySecondHand);
        } else {
            SharedPreferencesHelper.setBooleanPreference("pref_watch_second_hand", isChecked, getActivity());

            log.debug("WATCH SECOND HAND - set to " + isChecked);
            BluetoothManager.sendDisplaySecondHand(getActivity(), isChecked);
            Helpers.triggerUserSettingsSyncToCloud(getActivity());
        }

    }
    //endregion

    //region Event Bus methods
    private void setUpLinkLostState() {
        if (Helpers.isWatchConnected() && mLinkStateImage != null) {
            mLinkStateImage.setVisibility(View.INVISIBLE);

            if (SharedPreferencesHelper.getIsOfflineMode(getActivity()) && !SharedPreferencesHelper.getBooleanPreference("prefs_offline_badge", false, getActivity())) {
                mLinkStateImage.setVisibility(View.VISIBLE);
                mLinkStateImage.setText(R.string.offline_mode);
            }
        } else {
            mLinkStateImage.setVisibility(View.VISIBLE);
            mLinkStateImage.setText(getString(R.string.link_lost));
        }
    }

    @Subscribe
    public void handleLanguageFileProgress(LanguageFileProgress event) {
        // Events can come in before the views are bound, because registration happens in onCreate.
        if (mLinkStateImage == null) {
            return;
        }
        // Zero packets left means the upload is done, so the label goes back to its normal state.
        // This also covers a total of 0 with 0 sent, so the division below never runs with a zero
        // total.
        if (event.getTotalPackets() - event.getCurrentPackage() == 0) {
            mLinkStateImage.setVisibility(View.INVISIBLE);
            mLinkStateImage.setText(getString(R.string.link_lost));

            if (SharedPreferencesHelper.getIsOfflineMode(getActivity()) && !SharedPreferencesHelper.getBooleanPreference("prefs_offline_badge", false, getActivity())) {
                mLinkStateImage.setVisibility(View.VISIBLE);
                mLinkStateImage.setText(R.string.offline_mode);
            }
        } else {
            mLinkStateImage.setVisibility(View.VISIBLE);
            // For example, 30 of 120 packets gives 25.0, shown as "25%"; the int cast drops any
            // fraction.
            float progress = ((float) event.getCurrentPackage() / (float) event.getTotalPackets()) * 100;
            mLinkStateImage.setText(getString(R.string.update_language_watch) + ": " + (int)progress +"%");
        }
    }

    @Subscribe
    public void handleLinkStateChangedEvent(LinkStateChangedEvent event) {
        if (mLinkStateImage != null) {
            setUpLinkLostState();
            // Forces a redraw after the visibility and text may have changed.
            mLinkStateImage.invalidate();
        }
    }

    @Subscribe
    public void handleBondStateChangedEvent(BondStateChangedEvent event) {
        // BOND_NONE means the watch is no longer paired, so the app leaves this screen for the
        // main one.
        if (event.getBondState() == BluetoothDevice.BOND_NONE) {
            Helpers.goToMain(getActivity());
        }
    }
    //endregion

    //region Constants
    private static int BACKLIGH_TIMEOUT_MAX = 4;
    /**
     * MIN and MAX set the picker's range and bound the indices into values, which has five entries
     * (0 to 4).
     */
    private static int BACKLIGH_TIMEOUT_MIN= 0;
    //endregion

}
