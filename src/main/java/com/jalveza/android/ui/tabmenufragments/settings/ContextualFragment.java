/*
 * Shows a settings screen of toggles for watch contextual features, each backed by a
 * shared-preference value that is read when the view is built and written back when the user flips
 * the switch. Each listener first checks the watch connection with an alert; if that check fails
 * the switch is flipped back, otherwise the preference is stored, the "flag_changed_contextual"
 * marker is set and in most cases a cloud sync is triggered. Four listeners only set
 * syncSettingsNeeded, deferring the settings push to the watch until onPause, while Glance pushes
 * at once. The fragment listens on the application event bus from onCreate to onDestroy to update
 * a shared status text for link state and language-file progress, and leaves for the main screen
 * when the bond is removed.
 */
package com.jalveza.android.ui.tabmenufragments.settings;

import android.app.Fragment;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.jalveza.android.R;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.events.BondStateChangedEvent;
import com.jalveza.android.events.LanguageFileProgress;
import com.jalveza.android.events.LinkStateChangedEvent;
import com.jalveza.android.managers.EventManager;
import com.jalveza.android.models.CalendarEventModel;
import com.jalveza.android.service.ble.BluetoothManager;
import com.jalveza.android.ui.tabmenufragments.settings.models.SettingsToggleWithSummaryView;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.SharedPreferencesHelper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContextualFragment extends Fragment {

    private static final Logger log = LoggerFactory.getLogger(ContextualFragment.class);

    /**
     * Toggle rows assigned in onCreateView; they are null until the view is inflated.
     */
    private SettingsToggleWithSummaryView mMorningFaceView;
    private SettingsToggleWithSummaryView mAutoSleepDetectView;
    private SettingsToggleWithSummaryView mAutoDiscreetModeView;
    private SettingsToggleWithSummaryView mFlickToDismissView;
    private SettingsToggleWithSummaryView mTentativeMeetingsView;
    private SettingsToggleWithSummaryView mNotificationsView;
    private SettingsToggleWithSummaryView mGlanceView;
    private SettingsToggleWithSummaryView mOfflineBadge;

    /**
     * Status text reused for three messages: link lost, offline mode and language-file upload
     * progress, so whichever path writes last decides what is shown.
     */
    private TextView mLinkStateImage;
    private Context mContext;
    /**
     * Set by listeners whose change must reach the watch; onPause sends the settings once and
     * clears it, so several toggles in one visit cause a single push.
     */
    private boolean syncSettingsNeeded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept for the listeners and event handlers, which read and write preferences through this
        // context.
        mContext = getActivity();

        // Registered here and unregistered in onDestroy, which is wider than the view's lifetime,
        // so handlers can run before onCreateView or after the view is gone; that is why two of
        // them test mLinkStateImage for null.
        VectorApplication.getEventBus().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        VectorApplication.getEventBus().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.settings_contextual_layout, container, false);

        mMorningFaceView = (SettingsToggleWithSummaryView) view.findViewById(R.id.contextualMorningFace);
        mAutoSleepDetectView = (SettingsToggleWithSummaryView) view.findViewById(R.id.contextualAutoSleep);
        mAutoDiscreetModeView = (SettingsToggleWithSummaryView) view.findViewById(R.id.contextualAutoDiscreetMode);
        mFlickToDismissView = (SettingsToggleWithSummaryView) view.findViewById(R.id.contextualFlickToDismiss);
        mLinkStateImage = (TextView) view.findViewById(R.id.link_lost);
        mTentativeMeetingsView = (SettingsToggleWithSummaryView) view.findViewById(R.id.contextualTentativeMeetings);
        mNotificationsView = (SettingsToggleWithSummaryView) view.findViewById(R.id.contextualNotifications);
        mGlanceView = (SettingsToggleWithSummaryView) view.findViewById(R.id.contextualGlance);
        mOfflineBadge = (SettingsToggleWithSummaryView) view.findViewById(R.id.contextualOfflineBadge);

        // Runs right after mLinkStateImage is looked up, so the status text reflects the
        // connection as soon as the screen opens.
        setUpLinkLostState();

        titleSetUp();
        summarySetUp();
        // In each block the stored value is applied before the listener is attached, so loading
        // the saved state does not run the save-and-sync path.
        valuesSetUp();

        return view;
    }

    private void titleSetUp() {
        // Appending "" turns the CharSequence from getText into a String, dropping any styling
        // spans the resource carries.
        mMorningFaceView.setTitle(getResources().getText(R.string.title_morning_face) + "");
        mAutoSleepDetectView.setTitle(getResources().getText(R.string.title_auto_sleep) + "");
        mAutoDiscreetModeView.setTitle(getResources().getText(R.string.title_auto_discreet) + "");
        mFlickToDismissView.setTitle(getResources().getText(R.string.title_flick_dismiss) + "");
        mTentativeMeetingsView.setTitle(getResources().getString(R.string.title_tentative_meetings));
        mNotificationsView.setTitle(getResources().getString(R.string.title_notifications_experience));
        mGlanceView.setTitle(getResources().getString(R.string.title_glance));
        mOfflineBadge.setTitle(getString(R.string.contextual_title_offline));
    }

    private void summarySetUp() {
        mMorningFaceView.setSummary(getResources().getText(R.string.summary_morning_face) + "");
        mAutoSleepDetectView.setSummary(getResources().getText(R.string.summary_auto_sleep) + "");
        mAutoDiscreetModeView.setSummary(getResources().getText(R.string.summary_auto_discreet) + "");
        mFlickToDismissView.setSummary(getResources().getText(R.string.summary_flick_dismiss) + "");
        mTentativeMeetingsView.setSummary(getResources().getText(R.string.summary_tentative_meetings) + "");
        mNotificationsView.setSummary(getResources().getText(R.string.summary_notifications_experience) + "");
        mGlanceView.setSummary(getResources().getText(R.string.summary_glance) + "");
        mOfflineBadge.setSummary(getString(R.string.contextual_summary_offline));
    }

    private void valuesSetUp() {
        /** Morning Face **/
        boolean isChecked = SharedPreferencesHelper.getContextualMorningFaceSettings(mContext);
        mMorningFaceView.setSwitch(isChecked);

        mMorningFaceView.setOnCheckChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Gate shared by every toggle: when it returns false the connection alert has been
                // shown and the switch is set back to its previous value, so no preference
                // changes.
                if (Helpers.checkWatchConnectionWithAlert(getActivity())) {
                    // Morning Face can only be stored while Auto Sleep is on; the Auto Sleep
                    // listener keeps the same rule from the other side.
                    if(SharedPreferencesHelper.getContextualAutoSleepSettings(mContext)) {
                        SharedPreferencesHelper.setContextualMorningFaceSettings(isChecked, mContext);

                        syncSettingsNeeded = true;
                        SharedPreferencesHelper.setBooleanPreference("flag_changed_contextual", true, getActivity());

                        // The confirmation dialog appears only when enabling; turning the feature
                        // off saves silently.
                        if (isChecked) {
                            Helpers.displayNotificationAlertDialog(mContext.getString(R.string.morning_face_on), 1500, mContext);
                        }
                        Helpers.triggerUserSettingsSyncToCloud(getActivity());
                    } else {
                        // With Auto Sleep off the user gets an explanatory alert and the switch is
                        // reverted, so the stored value stays unchanged.
                        Helpers.displayNotificationAlertDialog(mContext.getString(R.string.morning_face_off), 1500, mContext);
                        mMorningFaceView.setSwitch(!isChecked);
                    }
                } else {
                    mMorningFaceView.setSwitch(!isChecked);
                }
            }
        });

        /** Auto Sleep **/
        isChecked = SharedPreferencesHelper.getContextualAutoSleepSettings(mContext);
        mAutoSleepDetectView.setSwitch(isChecked);
        mAutoSleepDetectView.setOnCheckChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (Helpers.checkWatchConnectionWithAlert(getActivity())) {
                    // Turning Auto Sleep off also forces Morning Face off in both the preference
                    // and its switch, preserving the rule that Morning Face on implies Auto Sleep
                    // on. Turning it on leaves Morning Face untouched.
                    if (!isChecked) {
                        SharedPreferencesHelper.setContextualMorningFaceSettings(isChecked, mContext);

                        SharedPreferencesHelper.setBooleanPreference("flag_changed_contextual", true, getActivity());
                        mMorningFaceView.setSwitch(false);
                    }
                    SharedPreferencesHelper.setContextualAutoSleepSettings(isChecked, mContext);

                    SharedPreferencesHelper.setBooleanPreference("flag_changed_contextual", true, getActivity());
                    syncSettingsNeeded = true;

                    Helpers.triggerUserSettingsSyncToCloud(getActivity());

                } else {
                    mAutoSleepDetectView.setSwitch(!isChecked);
                }
            }
        });

        /** Auto Discreet Mode **/
        isChecked = SharedPreferencesHelper.getContextualAutoDiscreetSettings(mContext);
        mAutoDiscreetModeView.setSwitch(isChecked);
        mAutoDiscreetModeView.setOnCheckChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (Helpers.checkWatchConnectionWithAlert(getActivity())) {
                    SharedPreferencesHelper.setContextualAutoDiscreetSettings(isChecked, mContext);
                    syncSettingsNeeded = true;

                    SharedPreferencesHelper.setBooleanPreference("flag_changed_contextual", true, getActivity());
                    Helpers.triggerUserSettingsSyncToCloud(getActivity());

                } else {
                    mAutoDiscreetModeView.setSwitch(!isChecked);
                }
            }
        });

        /** Flick to Dismiss **/
        isChecked = SharedPreferencesHelper.getBooleanPreference("drop_notification_option", true, mContext);
        mFlickToDismissView.setSwitch(isChecked);
        mFlickToDismissView.setOnCheckChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (Helpers.checkWatchConnectionWithAlert(getActivity())) {
                    SharedPreferencesHelper.setBooleanPreference("drop_notification_option", isChecked, mContext);
                    // The dirty field marks this value as changed locally, separately from the
                    // preference value itself.
                    SharedPreferencesHelper.setDirtyField("drop_notification_option_dirty", true, mContext);

                    syncSettingsNeeded = true;
                    SharedPreferencesHelper.setBooleanPreference("flag_changed_contextual", true, getActivity());
                    Helpers.triggerUserSettingsSyncToCloud(getActivity());

                } else {
                    mFlickToDismissView.setSwitch(!isChecked);
                }
            }
        });

        /** Tentative meetings **/
        isChecked = SharedPreferencesHelper.getBooleanPreference("settings_contextual_tentative_meetings", true, mContext);
        mTentativeMeetingsView.setSwitch(isChecked);
        mTentativeMeetingsView.setOnCheckChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (Helpers.checkWatchConnectionWithAlert(getActivity())) {
                    SharedPreferencesHelper.setBooleanPreference("settings_contextual_tentative_meetings", isChecked, mContext);
                    SharedPreferencesHelper.setDirtyField("settings_contextual_tentative_meetings_DIRTY", true, mContext);

                    // Unlike the blocks above, this one does not set syncSettingsNeeded; instead
                    // it sends the calendar event list directly, and only when the watch is
                    // connected and EventManager reports events to sync.
                    SharedPreferencesHelper.setBooleanPreference("flag_changed_contextual", true, getActivity());
                    if (Helpers.isWatchConnected() && EventManager.checkCalendarEventsForSync(getActivity())) {
                        List<CalendarEventModel> list = EventManager.getCalendarEvents(getActivity());
                        BluetoothManager.sendCalendarEvents(getActivity(), list);
                    }

                    Helpers.triggerUserSettingsSyncToCloud(getActivity());
                } else {
                    mTentativeMeetingsView.setSwitch(!isChecked);
                }
            }
        });

        /** Notifications experience **/
        isChecked = SharedPreferencesHelper.getBooleanPreference("prefs_settings_contextual_notifications", false, mContext);
        mNotificationsView.setSwitch(isChecked);
        mNotificationsView.setOnCheckChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (Helpers.checkWatchConnectionWithAlert(getActivity())) {
                    // Stores and syncs to the cloud but does not set syncSettingsNeeded, so
                    // leaving the screen does not push settings to the watch for this change
                    // alone.
                    SharedPreferencesHelper.setBooleanPreference("prefs_settings_contextual_notifications", isChecked, mContext);
                    SharedPreferencesHelper.setBooleanPreference("flag_changed_contextual", true, getActivity());
                    Helpers.triggerUserSettingsSyncToCloud(getActivity());
                } else {
                    mNotificationsView.setSwitch(!isChecked);
                }
            }
        });

        /** Glance **/
        isChecked = SharedPreferencesHelper.getBooleanPreference("glance_mode", true, mContext);
        mGlanceView.setSwitch(isChecked);
        mGlanceView.setOnCheckChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (Helpers.checkWatchConnectionWithAlert(getActivity())) {
                    SharedPreferencesHelper.setBooleanPreference("glance_mode", isChecked, mContext);
                    SharedPreferencesHelper.setDirtyField("glance_dirty", true, mContext);

                    // Sends the settings to the watch immediately rather than deferring through
                    // syncSettingsNeeded.
                    sendSyncSettingsCommandToWatch();
                    SharedPreferencesHelper.setBooleanPreference("flag_changed_contextual", true, getActivity());
                    Helpers.triggerUserSettingsSyncToCloud(getActivity());
                } else {
                    mGlanceView.setSwitch(!isChecked);
                }
            }
        });

        /** Offline badge **/
        if (SharedPreferencesHelper.getIsOfflineMode(mContext)) {
            mOfflineBadge.setVisibility(View.VISIBLE);
            isChecked = SharedPreferencesHelper.getBooleanPreference("prefs_offline_badge", false, mContext);

            mOfflineBadge.setSwitch(isChecked);
            mOfflineBadge.setOnCheckChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (Helpers.checkWatchConnectionWithAlert(getActivity())) {
                        // Only the preference is written; no cloud sync or watch push follows. The
                        // status text is recomputed because the badge setting decides whether the
                        // offline-mode message shows.
                        SharedPreferencesHelper.setBooleanPreference("prefs_offline_badge", isChecked, mContext);

                        setUpLinkLostState();
                    } else {
                        mOfflineBadge.setSwitch(!isChecked);
                    }
                }
            });
        }
    }

    private void sendSyncSettingsCommandToWatch() {
        // The settings push is delegated to BluetoothManager with the host activity.
        BluetoothManager.sendSettings(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pushes pending changes when the user leaves the screen; the flag is cleared afterwards
        // so a later pause without new changes sends nothing.
        if (syncSettingsNeeded) {
            sendSyncSettingsCommandToWatch();
            syncSettingsNeeded = false;
        }
    }

    /**
     * Chooses the status text by priority: link lost when no watch is connected; otherwise hidden,
     * unless offline mode is on and the offline badge preference is off, in which case the
     * offline-mode message is shown.
     */
    private void setUpLinkLostState() {
        // Display "Link Lost" image if watch is not connected.
        if (!Helpers.isWatchConnected() || mLinkStateImage == null) {
            mLinkStateImage.setVisibility(View.VISIBLE);
            mLinkStateImage.setText(getString(R.string.link_lost));
        } else {
            mLinkStateImage.setVisibility(View.INVISIBLE);
            if (SharedPreferencesHelper.getIsOfflineMode(mContext) && !SharedPreferencesHelper.getBooleanPreference("prefs_offline_badge", false, mContext)) {
                mLinkStateImage.setVisibility(View.VISIBLE);
                mLinkStateImage.setText(R.string.offline_mode);
            }
        }
    }

    @Subscribe
    public void handleLanguageFileProgress(LanguageFileProgress event) {
        // Events can arrive before the view exists or after it is gone, so nothing is updated
        // without the text view.
        if (mLinkStateImage == null) return;
        // Completion is when the current packet count equals the total; the text then falls back
        // to the idle state, with the offline-mode message taking over under the same rule as
        // setUpLinkLostState.
        if (event.getTotalPackets() - event.getCurrentPackage() == 0) {
            mLinkStateImage.setVisibility(View.INVISIBLE);
            mLinkStateImage.setText(getString(R.string.link_lost));

            if (SharedPreferencesHelper.getIsOfflineMode(mContext) && !SharedPreferencesHelper.getBooleanPreference("prefs_offline_badge", false, mContext)) {
               mLinkStateImage.setVisibility(View.VISIBLE);
               mLinkStateImage.setText(R.string.offline_mode);
            }
        } else {
            mLinkStateImage.setVisibility(View.VISIBLE);
            // Computed in float so the division is not truncated; for example 30 of 120 packets
            // gives 30 / 120 = 0.25, times 100 is 25, shown as "25%". The cast to int drops any
            // fraction.
            float progress = event.getCurrentPackage();
            progress /= event.getTotalPackets();
            progress *= 100;
            mLinkStateImage.setText(getString(R.string.update_language_watch) + ": " + (int)progress + "%");
        }
    }

    @Subscribe
    public void handleLinkStateChangedEvent(LinkStateChangedEvent event) {
        if(mLinkStateImage != null) {
            setUpLinkLostState();
            // Requests a redraw after the visibility and text may have changed.
            mLinkStateImage.invalidate();
        }
    }

    @Subscribe
    public void handleBondStateChangedEvent(BondStateChangedEvent event) {
        // BOND_NONE means the watch is no longer paired, so the app returns to the main screen;
        // other bond states are ignored here.
        if(event.getBondState() == BluetoothDevice.BOND_NONE) {
            Helpers.goToMain(getActivity());
        }
    }
}
