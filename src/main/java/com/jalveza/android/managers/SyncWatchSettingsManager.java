/*
 * Reads user preferences about warnings, activity alerts and the backlight timeout and sends each
 * group to the watch through BluetoothManager. syncAll sends the warning options, then the
 * activity options, then the timeout. Each send reads the preferences again at call time, so it
 * reflects the latest saved values.
 */
package com.jalveza.android.managers;

import android.content.Context;

import com.jalveza.android.service.ble.BluetoothManager;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.SharedPreferencesHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class that will be used to sync user settings to the watch.
 */
public class SyncWatchSettingsManager {

    private static final Logger log = LoggerFactory.getLogger(SyncWatchSettingsManager.class);

    public static void syncAll(final Context context){

        sendWarningOptionsToWatch(context);

        sendActivityOptionsToWatch(context);

        syncTimeout(context);
    }

    public static void sendActivityOptionsToWatch(final Context context) {

        // All three activity alerts default to on when never saved.
        boolean goal = SharedPreferencesHelper.getBooleanPreference("pref_goal_achievement", true, context);
        boolean halfGoal = SharedPreferencesHelper.getBooleanPreference("pref_goal_almost", true, context);
        boolean reminder = SharedPreferencesHelper.getBooleanPreference("pref_activity_reminder", true, context);

        // Argument order here is goal, half goal, reminder.
        BluetoothManager.sendActivityOptions(context, goal, halfGoal, reminder);
    }

    public static void sendWarningOptionsToWatch(final Context context) {

        // Icons default to on and notifications to off.
        boolean lostIcon = SharedPreferencesHelper.getBooleanPreference("pref_link_lost_icon", true, context);
        boolean lostNotification = SharedPreferencesHelper.getBooleanPreference("pref_link_lost_notification", false, context);

        boolean batteryIcon = SharedPreferencesHelper.getBooleanPreference("pref_low_battery_icon", true, context);
        boolean batteryNotification = SharedPreferencesHelper.getBooleanPreference("pref_low_battery_notification", false, context);

        // The order differs from the reads: link-lost icon, battery icon, link-lost notification,
        // battery notification.
        BluetoothManager.sendWarningOption(context, lostIcon, batteryIcon, lostNotification, batteryNotification);
    }

    public static void syncTimeout(final Context context) {

        // -1 marks a timeout that was never saved, in which case nothing is sent.
        int timeoutAsInt = SharedPreferencesHelper.getIntPreference("pref_backlight_duration", -1, context);
        if(timeoutAsInt == -1) {

            //no saved value -> dont sync.
        }else {
            log.debug("BACKLIGHT - TIMEOUT - set to " + timeoutAsInt);

            SharedPreferencesHelper.setIntPreference("pref_backlight_duration", timeoutAsInt, context);
            // The value just written is read back, so the default of 2 is not reached here; the
            // stored setting is then converted by Helpers.getWatchTimeoutDuration before sending.
            timeoutAsInt = SharedPreferencesHelper.getIntPreference("pref_backlight_duration", 2, context);
            timeoutAsInt = Helpers.getWatchTimeoutDuration(timeoutAsInt);


            BluetoothManager.sendBacklightTimeout(context, timeoutAsInt);
        }
    }
}
