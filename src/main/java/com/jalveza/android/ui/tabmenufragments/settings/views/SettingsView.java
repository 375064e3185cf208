/*
 * Declares one operation, triggerPairScreen, for a settings screen to implement.
 */
package com.jalveza.android.ui.tabmenufragments.settings.views;

public interface SettingsView {

    public void triggerPairScreen();
}
