/*
 * Contracts for the alarm list screen: View holds the calls the screen makes, and Interactor holds
 * the callbacks the data layer uses to return results.
 */
package com.jalveza.android.ui.tabmenufragments.settings.presenters;

import com.jalveza.android.ui.tabmenufragments.settings.models.Alarm;

import java.util.List;

public interface AlarmsPresenter {
    interface View {
        void createAlarmPressed();
        void onAlarmClicked(long id);
        void getAllAlarms();
        /**
         * currentVal is the alarm's packed byte, with the enable flag in bit 0.
         */
        void onAlarmStatusChanged(long id, byte currentVal, boolean isActive);

        void setLinkLostStatus();

        void onStop();
    }

    interface Interactor {
        void notifyAlarmLimitStatus(boolean isLimit);
        void sendAlarms(List<Alarm> alarmList);
    }
}
