/*
 * Callbacks an alarms presenter uses to drive the list screen: refresh the list, open the editor,
 * show alerts, update the link badge.
 */
package com.jalveza.android.ui.tabmenufragments.settings.views;

import com.jalveza.android.ui.tabmenufragments.settings.models.Alarm;

import java.util.List;

public interface AlarmsActivityView {
	void updateAlarmsList(List<Alarm> alarmList);
	void startEditAlarmMode(long alarmId);
	void displayAlert(String message, int messageLength);
	void updateAlarm(long alarmId);
	void updateLinkLostStatus(boolean b);
	void startCreateAlarmMode();
}
