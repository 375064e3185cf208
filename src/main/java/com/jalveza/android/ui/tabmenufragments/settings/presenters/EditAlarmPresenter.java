/*
 * Contracts for the edit-alarm screen. View lists what the screen calls, including repeat-day
 * conversions on the packed byte. Interactor is the callback that hands a loaded alarm back.
 */
package com.jalveza.android.ui.tabmenufragments.settings.presenters;

import java.util.ArrayList;
import java.util.List;

public interface EditAlarmPresenter {
    interface View {
        /**
         * enabled packs the enable flag in bit 0 and the repeat days in bits 1 to 7.
         * Interactor.sendAlarm carries no amPm.
         */
        void saveAlarm(String name, int hour, int min, int amPm, byte enabled, long id);
        void deleteAlarm(long id);
        void saveAlarmButtonPressed();

        void setLinkLostStatus();

        void repeatPatternSelected(List<Integer> options);
        void onEditNameClicked();
        void onEditRepeatPatternClicked();

        void onDeleteAlarmOptionSelected();

        void onStop();
        void getAlarmWithId(long id);

        /**
         * Returns seven flags: index i is set when bit i + 1 of pattern is set, so bit 1 maps to
         * index 0.
         */
        boolean[] populateCheckedRepeatItems(byte pattern);

        /**
         * Returns the indices of the set day bits, using the same bit i + 1 to index i mapping.
         */
        ArrayList<Integer> populateRepeatSelection(byte pattern);
    }

    interface Interactor {
        void sendAlarm(String name, int hour, int min, byte enabled, long id);
    }
}
