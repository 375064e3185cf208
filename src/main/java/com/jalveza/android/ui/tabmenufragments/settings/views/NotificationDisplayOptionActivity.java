/*
 * Screen for choosing how notifications are shown, stored as an int preference: 0 off, 1 content,
 * 2 alert. setSelectedOption reconciles the radio buttons with that value on create, resume and
 * language change, forcing 0 whenever notification-listener access is missing. Each click handler
 * saves and syncs a new value only when a watch is connected and access is granted; otherwise it
 * shows a 3000 ms alert and leaves the stored value unchanged.
 */
package com.jalveza.android.ui.tabmenufragments.settings.views;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.RadioButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;
import com.jalveza.android.R;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.events.LanguageChangedEvent;
import com.jalveza.android.ui.BaseActivity;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.SharedPreferencesHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationDisplayOptionActivity extends BaseActivity {

    private static final Logger log = LoggerFactory.getLogger(NotificationDisplayOptionActivity.class);
    @Bind(R.id.option_off)
    RadioButton mOptionOff;
    @Bind(R.id.option_alert) RadioButton mOptionAlert;
    @Bind(R.id.option_content) RadioButton mOptionContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy so the language event subscriber only
        // receives events while the activity exists.
        VectorApplication.getEventBus().register(this);

        setTitle(R.string.label_notification_display_options);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setContentView(R.layout.settings_notification_display_option);

        ButterKnife.bind(this);
        // Needs the bound radio buttons, so it must follow ButterKnife.bind.
        setSelectedOption();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VectorApplication.getEventBus().unregister(this);
        ButterKnife.unbind(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-run on every resume because notification access can change while the activity is not
        // in front.
        setSelectedOption();
    }

    /**
     * Writes 0. Note that the numbering is not in button order: content is 1 and alert is 2,
     * matching setRadioButtons.
     */
    @OnClick(R.id.option_off)
    public void onOffButtonClicked() {
        if(!Helpers.isWatchConnected()) {
            Helpers.displayNotificationAlertDialog(getResources().getString(R.string.alert_watch_not_connected), 3000, NotificationDisplayOptionActivity.this);
        } else {
            // True means the access dialog was shown, so nothing is saved or synced.
            boolean showedActivateAndroidNotifications = treatActivateAndroidNotifications();
            if (!showedActivateAndroidNotifications) {
                SharedPreferencesHelper.setIntPreference("pref_notification_display", 0, this);
                Helpers.syncNotificationDisplayOption(this);
            }
        }
    }

    @OnClick(R.id.option_alert)
    public void onAlertButtonClicked() {
        if(!Helpers.isWatchConnected()) {
            Helpers.displayNotificationAlertDialog(getResources().getString(R.string.alert_watch_not_connected), 3000, NotificationDisplayOptionActivity.this);
        } else {
            boolean showedActivateAndroidNotifications = treatActivateAndroidNotifications();
            if (!showedActivateAndroidNotifications) {
                SharedPreferencesHelper.setIntPreference("pref_notification_display", 2, this);
                Helpers.syncNotificationDisplayOption(this);
            }
        }
    }

    @OnClick(R.id.option_content)
    public void onContentButtonClicked() {
        if(!Helpers.isWatchConnected()) {
            Helpers.displayNotificationAlertDialog(getResources().getString(R.string.alert_watch_not_connected), 3000, NotificationDisplayOptionActivity.this);
        } else {
            boolean showedActivateAndroidNotifications = treatActivateAndroidNotifications();
            if (!showedActivateAndroidNotifications) {
                SharedPreferencesHelper.setIntPreference("pref_notification_display", 1, this);
                Helpers.syncNotificationDisplayOption(this);
            }
        }
    }

    private void setSelectedOption() {
        // Default 1 selects content when nothing has been stored yet.
        int previousSetOption = SharedPreferencesHelper.getIntPreference("pref_notification_display", 1, this);
        boolean doWatchSync = false;

        boolean isNotificationAccessAllowed = Helpers.isNotificationListenerPermissionsEnabled(NotificationDisplayOptionActivity.this);

        log.debug("NOTIFICATIONS DISPLAY: Resume with permissionEnabled = " + isNotificationAccessAllowed);

        // Without notification access the option is forced to off
        if (!isNotificationAccessAllowed) {
            log.debug("NOTIFICATIONS DISPLAY: current option = 2");
            setRadioButtons(0);
            // Writes and flags a sync only when the stored value actually changes; for example,
            // stored 2 with access revoked becomes 0 and is synced, while stored 0 stays quiet.
            if (previousSetOption != 0) {
                doWatchSync = true;
                SharedPreferencesHelper.setIntPreference("pref_notification_display", 0, this);
            }
        } else {
            int currentOption = SharedPreferencesHelper.getIntPreference("pref_notification_display", 1, this);
            setRadioButtons(currentOption);
            log.debug("NOTIFICATIONS DISPLAY: currentOption = " + currentOption);
        }

        // A sync happens only after a forced change to off, and is skipped when no watch is
        // connected, even though the preference was already rewritten.
        if (doWatchSync && Helpers.isWatchConnected()) {
            Helpers.syncNotificationDisplayOption(this);
        }
    }

    /**
     * Shows the activate-notifications alert and returns true when listener access is missing, so
     * callers can skip saving.
     */
    private boolean treatActivateAndroidNotifications() {
        boolean isNotificationAccessAllowed = Helpers.isNotificationListenerPermissionsEnabled(NotificationDisplayOptionActivity.this);
        boolean showedActivateAndroidNotifications = false;
        if (!isNotificationAccessAllowed) {
            Helpers.displayNotificationAlertDialog(getResources().getString(R.string.activate_android_notifications), 3000, NotificationDisplayOptionActivity.this);
            showedActivateAndroidNotifications = true;
        }
        return showedActivateAndroidNotifications;
    }

    /**
     * Values other than 0, 1 or 2 check nothing and leave the current selection.
     */
    private void setRadioButtons(int option) {
        switch (option) {
            case 0:
                mOptionOff.setChecked(true);
                break;

            case 1:
                mOptionContent.setChecked(true);
                break;

            case 2:
                mOptionAlert.setChecked(true);
                break;
        }
    }

    @Subscribe
    public void handleLanguageChangedEvent(LanguageChangedEvent event) {

        // Re-applies the stored selection when a LanguageChangedEvent arrives on the bus.
        setSelectedOption();
    }
}
