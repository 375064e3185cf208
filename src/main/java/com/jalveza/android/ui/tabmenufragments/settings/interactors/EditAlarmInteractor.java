/*
 * Operations behind the alarm edit screen; all return void, so loaded data arrives through
 * presenter callbacks.
 */
package com.jalveza.android.ui.tabmenufragments.settings.interactors;

public interface EditAlarmInteractor {
    void saveAlarm(String title, int hours, int minutes, byte status, long alarmId);

    void delete(long alarmId);

    void getAlarmWithId(long alarmId);

    void onStop();
}
