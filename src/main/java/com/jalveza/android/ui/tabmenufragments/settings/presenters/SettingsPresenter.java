/*
 * Settings menu contract: a click on a SettingsOption and a pause callback, with the enum listing
 * every selectable entry.
 */
package com.jalveza.android.ui.tabmenufragments.settings.presenters;

public interface SettingsPresenter {
    void onOptionClicked(SettingsOption option);
    void onPause();

    public static enum SettingsOption {
        ACCOUNT_PROFILE,
        ACTIVITY_INFO,
        ALERTS,
        CONTEXTUAL,
        WATCH,
        ALARMS,
        SUPPORT,
        NEWSLETTER,
        TOUR,
        UPDATE_WATCH,
        RESET_SETTINGS,
        LOGOUT,
        ABOUT
    }
}
