/*
 * Static alarm helpers. syncAlarms pushes every stored alarm to the watch over Bluetooth, sets a
 * changed flag in shared preferences and starts a cloud settings sync. The other two methods
 * convert between the alarm status byte and a list of three-letter weekday names. In that byte,
 * bit 0 marks the alarm as enabled and each weekday uses the bit at its RepeatOption value plus
 * one. Output of getWeekDaysRepeatPattern fed back into getAlarmStatusFromCloudInfo restores the
 * same day bits.
 */
package com.jalveza.android.ui.tabmenufragments.settings.helpers;

import android.content.Context;

import com.jalveza.android.database.DatabaseManager;
import com.jalveza.android.service.ble.BluetoothManager;
import com.jalveza.android.ui.tabmenufragments.settings.models.Alarm;
import com.jalveza.android.utils.Constants;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.SharedPreferencesHelper;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class AlarmHelpers {
    public static void syncAlarms(Context context) {
        // Opens its own Realm instance, which stays open until sendAlarms has returned with the
        // list read through it.
        Realm realm = Realm.getDefaultInstance();

        List<Alarm> newAlarmsList = DatabaseManager.getInstance().getAllAlarms(realm);

        BluetoothManager.sendAlarms(context, newAlarmsList);
        realm.close();

        //set a flag that announces the watch that our settings have changed
        SharedPreferencesHelper.setBooleanPreference("flag_changed_alarms", true, context);
        //upload all the settings to the cloud

        Helpers.triggerUserSettingsSyncToCloud(context);
    }

    /**
     * Days are checked Sunday to Saturday, so the list comes back in that order. A byte with no
     * day bits gives an empty list, and bit 0, the enabled flag, is ignored.
     */
    public static List<String> getWeekDaysRepeatPattern(byte repeatPattern) {
        List<String> weekDays = new ArrayList<>();

        // The plus one skips bit 0, which holds the enabled flag.
        if (Helpers.isBitSet(repeatPattern, (byte) (Constants.RepeatOption.SUNDAY.getValue() + 1))) {
            weekDays.add("SUN");
        }

        if (Helpers.isBitSet(repeatPattern, (byte) (Constants.RepeatOption.MONDAY.getValue() + 1))) {
            weekDays.add("MON");
        }

        if (Helpers.isBitSet(repeatPattern, (byte) (Constants.RepeatOption.TUESDAY.getValue() + 1))) {
            weekDays.add("TUE");
        }

        if (Helpers.isBitSet(repeatPattern, (byte) (Constants.RepeatOption.WEDNESDAY.getValue() + 1))) {
            weekDays.add("WED");
        }

        if (Helpers.isBitSet(repeatPattern, (byte) (Constants.RepeatOption.THURSDAY.getValue() + 1))) {
            weekDays.add("THU");
        }

        if (Helpers.isBitSet(repeatPattern, (byte) (Constants.RepeatOption.FRIDAY.getValue() + 1))) {
            weekDays.add("FRI");
        }

        if (Helpers.isBitSet(repeatPattern, (byte) (Constants.RepeatOption.SATURDAY.getValue() + 1))) {
            weekDays.add("SAT");
        }

        return weekDays;
    }

    public static byte getAlarmStatusFromCloudInfo(List<String> weekDays, boolean isEnabled) {
        // Example: ["MON", "FRI"] with isEnabled true sets bit 0 plus the Monday and Friday bits,
        // while an empty list with false yields 0.
        byte alarmStatus = 0;

        if (isEnabled) {
            alarmStatus = Helpers.setBit(alarmStatus, (byte) 0);
        }

        for (String day : weekDays) {
            // Matching is a case-sensitive substring test against the upper-case enum name, so
            // "SUN" and "SUNDAY" both match but "sun" does not. Null entries and strings matching
            // no day are skipped. A string found in several names sets only the first day in
            // Sunday-to-Saturday order, and duplicate entries just set the same bit again.
            if (day != null && Constants.RepeatOption.SUNDAY.name().contains(day)) {
                alarmStatus = Helpers.setBit(alarmStatus, (byte) (Constants.RepeatOption.SUNDAY.getValue() + 1));
            } else if (day != null && Constants.RepeatOption.MONDAY.name().contains(day)) {
                alarmStatus = Helpers.setBit(alarmStatus, (byte) (Constants.RepeatOption.MONDAY.getValue() + 1));
            } else if (day != null && Constants.RepeatOption.TUESDAY.name().contains(day)) {
                alarmStatus = Helpers.setBit(alarmStatus, (byte) (Constants.RepeatOption.TUESDAY.getValue() + 1));
            } else if (day != null && Constants.RepeatOption.WEDNESDAY.name().contains(day)) {
                alarmStatus = Helpers.setBit(alarmStatus, (byte) (Constants.RepeatOption.WEDNESDAY.getValue() + 1));
            } else if (day != null && Constants.RepeatOption.THURSDAY.name().contains(day)) {
                alarmStatus = Helpers.setBit(alarmStatus, (byte) (Constants.RepeatOption.THURSDAY.getValue() + 1));
            } else if (day != null && Constants.RepeatOption.FRIDAY.name().contains(day)) {
                alarmStatus = Helpers.setBit(alarmStatus, (byte) (Constants.RepeatOption.FRIDAY.getValue() + 1));
            } else if (day != null && Constants.RepeatOption.SATURDAY.name().contains(day)) {
                alarmStatus = Helpers.setBit(alarmStatus, (byte) (Constants.RepeatOption.SATURDAY.getValue() + 1));
            }
        }

        return alarmStatus;
    }
}
