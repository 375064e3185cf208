/*
 * Alarm list operations; all return void, so results arrive through presenter callbacks.
 */
package com.jalveza.android.ui.tabmenufragments.settings.interactors;

public interface AlarmsInteractor {
    void getAllAlarms();

    void updateAlarmStatus(long id, byte newStatus);

    void createAlarmPressed();

    void onStop();
}
