/*
 * Callbacks the alarm editing screen offers: filling its fields from a stored alarm, showing the
 * delete, alert, name and repeat dialogs, saving, and updating the link indicator.
 */
package com.jalveza.android.ui.tabmenufragments.settings.views;

public interface EditAlarmView {

    void populateAlarm(String name, int hours, int minutes, byte enabled, long id, String repeatWhen);
    void setRepeatPattern(byte enabled, String repeatWhen);

    void displayDeleteAlarmPopup();
    void displayAlert(String message, int duration);
    void updateLinkLostStatus(boolean isConnectivityEstablished);

    void saveAlarmAllowed();
    void editAlarmNameAllowed();
    void editAlarmRepeatPatternAllowed();
}
