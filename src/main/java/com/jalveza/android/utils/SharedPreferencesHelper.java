/*
 * Persists the app's settings, flags, counters and watch details in one private SharedPreferences
 * file, named by PREF_VECTOR_FILE, through static getters and setters. The String constants are
 * the keys in that file; the int and boolean constants are value codes and defaults. Every setter
 * opens the file, puts one key through an Editor and calls commit, which writes to storage
 * synchronously before returning. Several profile and contextual setters then raise a matching
 * dirty flag through setDirtyField, and setBondedDeviceName posts a PairedDeviceStateChangedEvent.
 * Getters return a fixed default for an absent key, such as -1, 0, false, true or null.
 */
package com.jalveza.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalveza.android.VectorApplication;
import com.jalveza.android.events.PairedDeviceStateChangedEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no instance state: all shared state lives in the preferences file, so any Context of the
 * same app reads the same values. The stored key strings, not the Java constant names, identify
 * saved data. Renaming a constant is harmless, but changing its string value leaves whatever was
 * saved under the old string unreachable. A key must always be read with the same type it was
 * written with, because SharedPreferences throws ClassCastException when, for example, getInt
 * meets a key that holds a long.
 */
public class SharedPreferencesHelper {

    /**
     * No accessor in this class uses this key directly, so callers store and read it through the
     * generic typed helpers at the end of the class.
     */
    public static final String API_URI_STAGE = "pref_api_uri_stage";

    /**
     * No dedicated accessor touches these two keys either; they go through setIntPreference and
     * getIntPreference, and each must keep the int type on both sides.
     */
    public static final String CURRENT_INSTALL_PART = "crt_install_part";
    public static final String TOTAL_INSTALL_PARTS = "total_install_parts";

    public static final String PREF_BACKLIGHT_INTENSITY = "pref_backlight_intensity";
    public static final String PREF_BACKLIGHT_TIMEOUT = "pref_backlight_duration";
    public static final String PREF_WATCH_LANGUAGE_SELECTED = "pref_watch_language_selected";
    public static final String PREF_LOCALE_WATCH = "pref_locale_watch";

    /**
     * The stored value for PREF_NOTIFICATION_DISPLAY is one of the three codes below, 0 to 2. They
     * are plain ints, so nothing in this class rejects a value outside that range.
     */
    public static final String PREF_NOTIFICATION_DISPLAY = "pref_notification_display";
    public static final int SETTINGS_NOTIFICATION_DISPLAY_OFF = 0;
    public static final int SETTINGS_NOTIFICATION_DISPLAY_CONTENT = 1;
    public static final int SETTINGS_NOTIFICATION_DISPLAY_ALERT = 2;

    /**
     * No accessor here reads or writes this key; the generic helpers are the only path to it.
     */
    public static final String PREF_CURRENT_APP_VERSION = "current_app_version";

    /**
     * Codes for PREFS_SETTINGS_ACCOUNT_PROFILE_TIME_FORMAT. getTimeFormatPreference falls back to
     * -1, which matches neither code, so an unset preference stays distinguishable from an
     * explicit 24-hour choice of 0.
     */
    public static final int TIME_FORMAT_24 = 0;
    public static final int TIME_FORMAT_12 = 1;

    /**
     * Codes for the unit-system preference. getUnitSystemFormatPreference falls back to 0, so an
     * unset preference reads exactly like an explicit UNIT_SYSTEM_METRIC.
     */
    public static final int UNIT_SYSTEM_METRIC = 0;
    public static final int UNIT_SYSTEM_IMPERIAL = 1;

    /**
     * Bonded watch identity strings. setBondedDeviceAddress and setBondedDeviceName write them,
     * and each of these setters has a side effect beyond storing the string.
     */
    public static final String PREFS_BONDED_WATCH_ADDRESS = "vector_ble_address";
    public static final String PREFS_BONDED_WATCH_NAME = "vector_ble_name";
    /**
     * Boolean key that setBondedDeviceAddress resets to false every time it stores an address.
     */
    public static final String FLAG_UNPAIRED_FROM_PHONE_SETTINGS = "unpaired_from_phone_settings";

    /**
     * Name of the single file every accessor in this class opens. MODE_PRIVATE keeps the file
     * private to the app.
     */
    public static final String PREF_VECTOR_FILE = "vector_preferences";

    public static final String PREFS_NEED_TO_REGISTER_WATCH = "bonded_watch_dirty";

    public static final String FLAG_NEEDS_DISCONNECT_CONNECT = "flag_check_for_connect_disconnect_need";
    public static final String FLAG_NEEDS_ALL_NOTIFICATIONS_TO_BE_ENABLED = "flag_notifications_allowed_from_os";

    /**
     * Two int counters under separate keys. No method here compares them, so keeping them
     * consistent is up to the code that writes them.
     */
    public static final String COUNTER_WATCH_CONNECTION_NUMBER_RECEIVED = "counter_watch_connection_number_new";
    public static final String COUNTER_WATCH_CONNECTION_NUMBER_PREVIOUS = "counter_watch_connection_number_prev";
    /**
     * Int counter behind the crash-log accessors below; it reads as 0 when absent.
     */
    public static final String COUNTER_WATCH_CRASH_LOGS ="crash_logs";
    public static final String COUNTER_SERVICE_KILLED = "counter_service_killed";

    /**
     * Boolean flags with no dedicated accessor. Their stored strings do not always echo the
     * constant name, for example FLAG_SHOWED_ONBOARDING is stored as flag_show_onboarding, so look
     * up the string before touching saved data.
     */
    public static final String FLAG_CONTEXTUAL_WAS_DONE = "flag_contextual_was_done";
    public static final String FLAG_SHOWED_ONBOARDING = "flag_show_onboarding";
    public static final String FLAG_DIRTY_ORDER_TO_CLOUD = "dirty_order_to_cloud";
    public static final String FLAG_SYNC_LOCALE_TO_WATCH = "flag_sync_locale";
    public static final String FLAG_IS_FORCE_OTA = "flag_is_force_ota";
    public static final String FLAG_ACTION_FORGET_REQUESTED = "flag_action_forget_requested";

    public static final String FLAG_SYNC_TO_GOOGLE_FIT = "flag_sync_to_google_fit";
    public static final String FLAG_SHOW_SYNC_TO_FIT_POPUP = "flag_show_sync_to_fit_popup";

    /**
     * This class only reads these three keys, each as an int with a default of 0. Any writer must
     * use putInt under the same strings, or the getters throw ClassCastException.
     */
    public static final String PREFS_IN_PROGRESS_STEPS = "in_progress_steps";
    public static final String PREFS_IN_PROGRESS_CALORIES = "in_progress_calories";
    public static final String PREFS_IN_PROGRESS_DISTANCE = "in_progress_distance";

    public static final String PREFS_SHOW_ONLINE = "prefs_show_online";

    /**
     * Sync flags with no accessor here, read and written through getBooleanPreference and
     * setBooleanPreference.
     */
    public static final String FLAG_SYNC_DEFAULTS_FROM_CLOUD = "flag_sync_system_apps";
    public static final String FLAG_SYNC_SETTINGS_FROM_CLOUD = "flag_sync_settings_from_cloud";
    public static final String FLAG_SYNC_DEFAULTS_TO_CLOUD = "flag_sync_defaults_to_cloud";
    public static final String FLAG_SYNC_SETTINGS_TO_CLOUD = "flag_sync_settings_to_cloud";
    public static final String PREFS_LAST_UPDATE_DONE = "last_update_done";
    /**
     * getLastUpdateActivity reads this key as a long with a default of 0, so it must always be
     * written as a long.
     */
    public static final String PREFS_LAST_UPDATE_ACTIVITY = "last_updated_activity";

    public static final String PREFS_ACTIVITY_REMINDER = "pref_activity_reminder";
    public static final String PREFS_ACTIVITY_GOAL_ALMOST = "pref_goal_almost";
    public static final String PREFS_ACTIVITY_GOAL_ACHIEVEMENT = "pref_goal_achievement";
    public static final String PREFS_ACTIVITY_NEWSLETTER = "pref_activity_newsletter";

    /**
     * Tutorial flags read through getFlagTutorial. That method falls back to true, so a tutorial
     * counts as pending until its flag is explicitly set to false.
     */
    public static final String FLAG_SHOW_WATCHFACE_STREAM_TUTORIAL = "flag_show_watchface_stream_tutorial";
    public static final String FLAG_SHOW_WATCHFACE_TUTORIAL = "flag_show_watchface_tutorial";
    public static final String FLAG_SHOW_STREAM_TUTORIAL = "flag_show_stream_tutorial";

    public static final String FLAG_WATCH_PAIRED_BEFORE = "flag_first_paired_watch";

    public static final String PREFS_APP_LANGUAGE = "prefs_app_language";
    public static final String FLAG_GET_CPU_ID = "flag_get_cpu_id";


    public static final String PREFS_NOTIF_FIRST_TIME = "pref_notif_first_time";
    public static final String PREF_GEOFENCE_LAST_KNOWN_LOCATION = "pref_geofence_last_known_location";

    /**
     * Account-profile keys. Each value key that has a _DIRTY twin is written by a setter that
     * first commits the value and then raises the twin. The address and connected-status keys have
     * no twin, and their setters raise no flag.
     */
    public static final String PREFS_SETTINGS_ACCOUNT_PROFILE_ACCOUNT_ADDRESS = "settings_account_address";
    public static final String PREFS_SETTINGS_ACCOUNT_PROFILE_CONNECTED_STATUS = "settings_connected_status";
    public static final String PREFS_SETTINGS_ACCOUNT_PROFILE_GREETING_NAME_DIRTY = "settings_greeting_name_dirty";
    public static final String PREFS_SETTINGS_ACCOUNT_PROFILE_GREETING_NAME = "settings_greeting_name";
    public static final String PREFS_SETTINGS_ACCOUNT_PROFILE_TIME_FORMAT_DIRTY = "settings_time_format_dirty";
    public static final String PREFS_SETTINGS_ACCOUNT_PROFILE_TIME_FORMAT = "settings_time_format";
    public static final String PREFS_SETTINGS_ACCOUNT_PROFILE_UNIT_SYSTEM_FORMAT_DIRTY = "settings_unit_system_format_dirty";
    public static final String PREFS_SETTINGS_ACCOUNT_PROFILE_UNIT_SYSTEM_FORMAT = "settings_unit_system_format";


    /**
     * Activity-info keys. The height and weight setters write only the _CM and _KG variants, and
     * no method here touches the feet, inches or pounds keys. Date of birth is stored under the
     * string activity_info_age and pairs with the AGE dirty flag. The activity-level dirty flag
     * has no value key in this class.
     */
    public static final String PREFS_SETTINGS_ACTIVITY_INFO_GENDER_DIRTY = "activity_info_gender_dirty";
    public static final String PREFS_SETTINGS_ACTIVITY_INFO_GENDER = "activity_info_gender";
    public static final String PREFS_SETTINGS_ACTIVITY_INFO_DATE_OF_BIRTH = "activity_info_age";
    public static final String PREFS_SETTINGS_ACTIVITY_INFO_HEIGHT_DIRTY = "activity_info_height_dirty";
    public static final String PREFS_SETTINGS_ACTIVITY_INFO_HEIGHT_FEET = "activity_info_height_feet";
    public static final String PREFS_SETTINGS_ACTIVITY_INFO_HEIGHT_INCHES = "activity_info_height_inches";
    public static final String PREFS_SETTINGS_ACTIVITY_INFO_HEIGHT_CM = "activity_info_height_cm";
    public static final String PREFS_SETTINGS_ACTIVITY_INFO_WEIGHT_DIRTY = "activity_info_weight_dirty";
    public static final String PREFS_SETTINGS_ACTIVITY_INFO_WEIGHT_LBS = "activity_info_weight_lbs";
    public static final String PREFS_SETTINGS_ACTIVITY_INFO_WEIGHT_KG = "activity_info_weight_kg";
    public static final String PREFS_SETTINGS_ACTIVITY_INFO_AGE_DIRTY = "activity_info_age_dirty";

    public static final String PREFS_SETTINGS_ACTIVITY_INFO_ACTIVITY_LEVEL_DIRTY = "activity_info_activity_level_dirty";

    public static final String PREF_ACCOUNT_UPDATE_TYPE = "account_update_type";

    /**
     * getIsOfflineMode reads the status as a boolean that defaults to false, and
     * setOfflineModeStatus writes it.
     */
    public static final String PREFS_OFFLINE_STATUS = "prefs_offline_mode_status";
    public static final String PREFS_OFFLINE_BADGE = "prefs_offline_badge";

    public static final String FLAG_CHANGED_CONTEXTUAL = "flag_changed_contextual";
    public static final String FLAG_CHANGED_ACTIVITY_INFO = "flag_changed_activity_info";
    public static final String FLAG_CHANGED_GOALS = "flag_changed_goals";

    /**
     * Stored activity totals, each kept as an int with a default of 0 through the getTotals and
     * setTotals pairs.
     */
    public static final String PREFS_ACTIVITY_TOTALS_STEPS = "totals_steps";
    public static final String PREFS_ACTIVITY_TOTALS_DISTANCE = "totals_distance";
    public static final String PREFS_ACTIVITY_TOTALS_CALORIES = "totals_calories";
    public static final String PREFS_ACTIVITY_TOTALS_SLEEP = "totals_sleep";

    /**
     * Contextual toggles. Morning face and auto sleep default to true, while auto discreet
     * defaults to false. Each setter raises the matching _DIRTY key declared just below.
     */
    public static final String PREFS_SETTINGS_CONTEXTUAL_MORNING_FACE = "settings_contextual_morning_face";
    public static final String PREFS_SETTINGS_CONTEXTUAL_AUTO_SLEEP = "settings_contextual_auto_sleep";
    public static final String PREFS_SETTINGS_CONTEXTUAL_AUTO_DISCREET = "settings_contextual_auto_discreet";

    public static final String PREFS_SETTINGS_CONTEXTUAL_MORNING_FACE_DIRTY = "settings_contextual_morning_face_dirty";
    public static final String PREFS_SETTINGS_CONTEXTUAL_AUTO_SLEEP_DIRTY = "settings_contextual_auto_sleep_dirty";
    public static final String PREFS_SETTINGS_CONTEXTUAL_AUTO_DISCREET_DIRTY = "settings_contextual_auto_discreet_dirty";


    /**
     * The system and app notification keys have accessors here that default to false. Per-app
     * flags are not stored under these keys but under the app identity string itself; see
     * getSupportedAppNotification.
     */
    public static final String PREFS_APP_NOTIFICATION_ALL = "app_not_all";
    public static final String PREFS_SYSTEM_NOTIFICATION = "system_not";
    public static final String PREFS_APP_NOTIFICATION = "app_not";

    /**
     * Goal keys. setActiveGoal stores them as floats, and getActiveGoal reads them back with -1.0f
     * when absent.
     */
    public static final String PREFS_GOAL_STEPS_ACTIVE = "goal_steps_active_float";
    public static final String PREFS_GOAL_CALORIES_ACTIVE = "goal_calories_active_float";
    public static final String PREFS_GOAL_DISTANCE_ACTIVE = "goal_distance_active_float";
    public static final String PREFS_GOAL_SLEEP_ACTIVE = "goal_sleep_active_float";

    public static final String FLAG_CHANGED_ACCOUNT_PROFILE = "flag_changed_activity_profile";
    public static final String FLAG_CHANGED_ALARMS = "flag_changed_alarms";

    /**
     * Update-related boolean flags with no dedicated accessor here, handled through the generic
     * boolean helpers.
     */
    public static final String FLAG_CHECK_COMPATIBILITY = "check_compatibility";
    public static final String FLAG_CONFIRM_UPDATE_KERNEL = "flag_confirm_update";
    public static final String FLAG_CONFIRM_UPDATE_BOOTLOADER = "flag_confirm_update";
    public static final String FLAG_MIRROR_PHONE = "flag_mirror_phone";

    public static final String FLAG_SEND_PARSE_INSTALLATION_ID = "flag_send_parse_installation_id";

    /**
     * Update-flow state codes, 1 to 8. They are stored as plain ints, so nothing in this class
     * checks that a stored value is one of them.
     */
    public static final int STATE_REQUEST_SUMMARY = 1;
    public static final int STATE_DOWNLOAD_UPDATE = 2;
    public static final int STATE_WAITING_FOR_WATCH = 3;
    public static final int STATE_INSTALLING_UPDATE = 4;
    public static final int STATE_INACTIVE = 5;
    public static final int STATE_UPDATE_BROKEN = 6;
    public static final int STATE_VERIFY_UPDATE = 7;
    public static final int STATE_UPDATE_FOUND = 8;

    public static final String FLAG_MANDATORY_APP_UPDATE = "mandatory_app_update";
    public static final String FLAG_MANDATORY_VOS_UPDATE = "mandatory_kernel_update";

    /**
     * Last synced battery level and system info. No accessor in this class handles them, so their
     * type is fixed only by whichever generic helper first writes them.
     */
    public static final String PREFS_LAST_SYNCED_BATTERY_LEVEL = "last_synced_battery_level";
    public static final String PREF_LAST_KNOWN_SYSTEM_INFO = "last_known_system_info";

    public static final String PREF_SYNC_ACTIVITY_ALARM_LAST_TRIGGERED_TIMESTAMP = "pref_last_triggered_alarm_sync";

    public static final String PREF_SERIAL_NUMBER = "pref_serial_number";

    /**
     * PREFS_WATCH_CURRENT is read and written as an int by the accessors below, which use the same
     * string as a literal. The two CPU id keys hold strings that are trimmed on read.
     */
    public static final String PREFS_WATCH_CURRENT = "current_watch_selected";
    public static final String PREFS_WATCH_NEW_CPU_ID = "watch_new_cpu_id";
    public static final String PREFS_WATCH_OLD_CPU_ID = "watch_old_cpu_id";

    public static final String PREFS_CLOUD_STATUS = "prefs_cloud_status";

    /**
     * Watch shape is a string that reads as null when absent. The previous-shape key has no
     * accessor here.
     */
    public static final String PREFS_WATCH_SHAPE = "watch_shape";
    public static final String PREFS_PREVIOUS_WATCH_SHAPE = "previous_watch_shape";

    public static final String PREFS_WATCH_OS_VERSION = "watch_os_version";

    /**
     * Notification and icon toggles. The DEFAULT_ constants just below give their fallbacks when a
     * caller passes them as the defaultValue argument of getBooleanPreference.
     */
    public static final String PREF_LINK_LOST_ICON = "pref_link_lost_icon";
    public static final String PREF_LINK_LOST_NOTIFICATION = "pref_link_lost_notification";
    public static final String PREF_LOW_BATTERY_ICON = "pref_low_battery_icon";
    public static final String PREF_LOW_BATTERY_NOTIFICATION = "pref_low_battery_notification";
    public static final String PREF_DISPLAY_SECOND_HAND = "pref_watch_second_hand";

    /**
     * No getter in this class applies these defaults itself; they only take effect when passed in
     * by a caller.
     */
    public static final boolean DEFAULT_LINK_LOST_NOTIFICATION = false;
    public static final boolean DEFAULT_LINK_LOST_ICON = true;
    public static final boolean DEFAULT_LOW_BATTERY_NOTIFICATION = false;
    public static final boolean DEFAULT_LOW_BATTERY_ICON = true;

    public static final boolean DEFAULT_GOAL_NEWSLETTER = true;
    public static final boolean DEFAULT_GOAL_ACHIEVEMENT = true;
    public static final boolean DEFAULT_GOAL_ALMOST = true;
    public static final boolean DEFAULT_GOAL_REMINDER = true;
    public static final boolean DEFAULT_PERS_MESSAGE = true;
    public static final boolean DEFAULT_NEWS_NEWS = true;
    public static final boolean DEFAULT_NEWS_APP = true;

    /**
     * Message and news toggles, whose true defaults are the DEFAULT_PERS_MESSAGE,
     * DEFAULT_NEWS_NEWS and DEFAULT_NEWS_APP constants above.
     */
    public static final String PREF_PERS_MESSAGE = "pref_pers_message";
    public static final String PREF_NEWS_NEWS = "pref_news_news";
    public static final String PREF_NEWS_APP = "pref_news_app";

    public static final String PREF_UPDATE_WATCH_STATUS = "update_watch_status";


    /**
     * Update id keys with no dedicated accessor here. Each must keep one type across all writers
     * and readers.
     */
    public static final String PREF_UPDATE_ID_KERNEL = "update_id";
    public static final String PREF_UPDATE_ID_BOOTLOADER = "update_id_bootloader";

    public static final String PREFS_LAST_SYNCED_BATTERY_STATUS = "last_synced_battery_status";

    /**
     * DND and glance keys. setDndState writes only PREFS_DND and does not raise PREFS_DND_DIRTY,
     * unlike the contextual setters that raise their twins.
     */
    public static final String PREFS_DND = "dnd_button";
    public static final String PREFS_DND_DIRTY = "dnd_dirty";
    public static final String PREFS_GLANCE_DIRTY = "glance_dirty";
    public static final String PREFS_GLANCE = "glance_mode";

    public static final String PREF_PHONE_BATTERY_STREAM_LAST_UPDATE_TIME = "update_phone_battery";
    public static final int PREF_PHONE_BATTERY_UNDEFINED = -1;
    public static final String PAIR_TIME = "pref_pair_time";

    /**
     * The stored strings here differ from the constant names, and no setter in this class raises
     * this dirty twin.
     */
    public static final String PREFS_SETTINGS_CONTEXTUAL_FLICK_TO_DISMISS = "drop_notification_option";
    public static final String PREFS_SETTINGS_CONTEXTUAL_FLICK_TO_DISMISS_DIRTY = "drop_notification_option_dirty";

    public static final String PREFS_SETTINGS_CONTEXTUAL_TENTATIVE_MEETINGS = "settings_contextual_tentative_meetings";
    public static final String PREFS_SETTINGS_CONTEXTUAL_TENTATIVE_MEETINGS_DIRTY = "settings_contextual_tentative_meetings_DIRTY";

    public static final String PREFS_SETTINGS_CONTEXTUAL_NOTIFICATIONS = "prefs_settings_contextual_notifications";

    public static final String PREFS_LOCALE = "prefs_locale";

    /**
     * Setter debug traces and goal-type errors go here. The generic setters log the key and the
     * new value at debug level, including string values.
     */
    private static final Logger log = LoggerFactory.getLogger(SharedPreferencesHelper.class);

    /**
     * flag is used as the raw key, so it should be one of the FLAG_SHOW_*_TUTORIAL constants for
     * getFlagTutorial to see the change. Note that Context comes first here, unlike most setters
     * in this class.
     */
    public static void setFlagTutorial(Context context, boolean state, String flag) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(flag, state);
        editor.commit();
    }

    /**
     * Returns true when the flag was never written, so a fresh install shows every tutorial until
     * setFlagTutorial(context, false, flag) runs for it.
     */
    public static boolean getFlagTutorial(Context context, String flag) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);
        return prefs.getBoolean(flag, true);
    }

    /**
     * Overwrites the counter; it does not add to it. A caller that counts must read with
     * getCounterWatchCrashLogs, add, and write back, and nothing here makes that read and write
     * one atomic step.
     */
    public static void setCounterWatchCrashLogs(int value, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(COUNTER_WATCH_CRASH_LOGS, value);
        editor.commit();
    }

    /**
     * Returns 0 when no crash-log count has been stored yet.
     */
    public static int getCounterWatchCrashLogs(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);
        return prefs.getInt(COUNTER_WATCH_CRASH_LOGS, 0);
    }

    public static void setPrefsWatchCurrent(int value, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        // This literal equals the value of PREFS_WATCH_CURRENT, and getPrefsWatchCurrent reads the
        // same literal. Keep all three in step if any of them changes.
        editor.putInt("current_watch_selected", value);
        editor.commit();
    }

    public static int getPrefsWatchCurrent(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);
        // Returns 0 when nothing is stored, so index 0 is also what an unset preference reports.
        return prefs.getInt("current_watch_selected", 0);
    }

    /**
     * Returns 0 when no step total has been stored.
     */
    public static int getTotalsSteps(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);
        return prefs.getInt(PREFS_ACTIVITY_TOTALS_STEPS, 0);
    }

    /**
     * Replaces the stored step total rather than adding to it.
     */
    public static void setTotalsSteps(int value, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREFS_ACTIVITY_TOTALS_STEPS, value);
        editor.commit();
    }

    /**
     * Returns 0 when no distance total has been stored.
     */
    public static int getTotalsDistance(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);
        return prefs.getInt(PREFS_ACTIVITY_TOTALS_DISTANCE, 0);
    }

    /**
     * Replaces the stored distance total.
     */
    public static void setTotalsDistance(int value, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREFS_ACTIVITY_TOTALS_DISTANCE, value);
        editor.commit();
    }

    /**
     * Returns 0 when no sleep total has been stored.
     */
    public static int getTotalsSleep(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);
        return prefs.getInt(PREFS_ACTIVITY_TOTALS_SLEEP, 0);
    }

    /**
     * Replaces the stored sleep total.
     */
    public static void setTotalsSleep(int value, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREFS_ACTIVITY_TOTALS_SLEEP, value);
        editor.commit();
    }

    /**
     * Returns 0 when no calorie total has been stored.
     */
    public static int getTotalsCalories(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);
        return prefs.getInt(PREFS_ACTIVITY_TOTALS_CALORIES, 0);
    }

    /**
     * Replaces the stored calorie total.
     */
    public static void setTotalsCalories(int value, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREFS_ACTIVITY_TOTALS_CALORIES, value);
        editor.commit();
    }

    /**
     * Boxes the primitive that getBoolean returns, so the result is never null and is false when
     * unset.
     */
    public static Boolean getDndButtonState(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);
        Boolean status = prefs.getBoolean(PREFS_DND, false);
        return status;
    }

    /**
     * putBoolean takes a primitive, so state is unboxed and a null argument throws
     * NullPointerException before anything is written. The DND dirty flag is left unchanged.
     */
    public static void setDndState(Boolean state, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREFS_DND, state);
        editor.commit();
    }

    /**
     * Returns null until setWatchShape has stored a value.
     */
    public static String getWatchShape(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);
        return prefs.getString(PREFS_WATCH_SHAPE, null);
    }

    /**
     * Passing null makes putString remove the key, so getWatchShape returns null again afterwards.
     */
    public static void setWatchShape(String shape, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_WATCH_SHAPE, shape);
        editor.commit();
    }

    /**
     * A null version removes the key, just as in setWatchShape.
     */
    public static void setWatchOSVersion(String version, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_WATCH_OS_VERSION, version);
        editor.commit();
    }

    /**
     * Returns null when no version has been stored.
     */
    public static String getWatchOSVersion(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);
        return prefs.getString(PREFS_WATCH_OS_VERSION, null);
    }

    public static String getWatchOldCpuId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);

        // Trims leading and trailing whitespace on every read, while a missing key stays null, so
        // callers still need a null check. For example, a stored "ab12\n" comes back as "ab12".
        String result = prefs.getString(PREFS_WATCH_OLD_CPU_ID, null);
        if(result != null){
            result = result.trim();
        }

        return result;
    }

    /**
     * Stores the id exactly as given; trimming happens only in the getter.
     */
    public static void setWatchOldCpuId(String cpuIdBase64, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_WATCH_OLD_CPU_ID, cpuIdBase64);
        editor.commit();
    }

    public static String getWatchNewCpuId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);

        // Same read rule as the old id: whitespace is trimmed and null stays null.
        String result = prefs.getString(PREFS_WATCH_NEW_CPU_ID, null);
        if(result != null){
            result = result.trim();
        }

        return result;
    }

    /**
     * Stores the id untrimmed; getWatchNewCpuId trims it on read.
     */
    public static void setWatchNewCpuId(String cpuIdBase64, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_WATCH_NEW_CPU_ID, cpuIdBase64);
        editor.commit();
    }

    /**
     * Writes the address in one commit, then in a second commit resets
     * FLAG_UNPAIRED_FROM_PHONE_SETTINGS to false through setBooleanPreference. Storing any
     * address, null included, therefore clears that flag, and a reader between the two commits can
     * see the new address with the old flag.
     */
    public static void setBondedDeviceAddress(String deviceAddress, Context context){
        SharedPreferences settings = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREFS_BONDED_WATCH_ADDRESS, deviceAddress);
        editor.commit();

        setBooleanPreference(FLAG_UNPAIRED_FROM_PHONE_SETTINGS, false, context);
    }

    /**
     * Returns null when no address has been stored or after null was written, since a null value
     * removes the key.
     */
    public static String getBondedDeviceAddress(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);
        return prefs.getString(PREFS_BONDED_WATCH_ADDRESS, null);
    }

    /**
     * Posts PairedDeviceStateChangedEvent only after commit, so a subscriber that calls
     * getBondedDeviceName from its handler sees the new name. Only this setter posts the event;
     * storing the address does not.
     */
    public static void setBondedDeviceName(String deviceName, Context context){
        SharedPreferences settings = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREFS_BONDED_WATCH_NAME, deviceName);
        editor.commit();

        VectorApplication.getEventBus().post(new PairedDeviceStateChangedEvent());
    }

    public static String getBondedDeviceName(Context context){
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);
        return prefs.getString(PREFS_BONDED_WATCH_NAME, null);
    }

    /**
     * Returns false when the key has never been written.
     */
    public static boolean getSystemNotification(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SharedPreferencesHelper.PREF_VECTOR_FILE, Context.MODE_PRIVATE);
        return prefs.getBoolean(SharedPreferencesHelper.PREFS_SYSTEM_NOTIFICATION, false);
    }

    public static void setSystemNotification(boolean enableState, Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREFS_SYSTEM_NOTIFICATION, enableState);
        editor.commit();
    }

    /**
     * Returns false when the key has never been written.
     */
    public static boolean getAppNotification(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SharedPreferencesHelper.PREF_VECTOR_FILE, Context.MODE_PRIVATE);
        return prefs.getBoolean(SharedPreferencesHelper.PREFS_APP_NOTIFICATION, false);
    }

    public static void setAppNotification(boolean enableState, Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREFS_APP_NOTIFICATION, enableState);
        editor.commit();
    }

    /**
     * Uses appIdentity itself as the key in the shared file. An identity string equal to any
     * constant key here would read that setting instead, and an unknown identity reads as false.
     */
    public static boolean getSupportedAppNotification(String appIdentity, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SharedPreferencesHelper.PREF_VECTOR_FILE, Context.MODE_PRIVATE);
        return prefs.getBoolean(appIdentity, false);
    }

    /**
     * enableState is unboxed by putBoolean, so null throws NullPointerException. The write goes to
     * a key named by the identity, in the same namespace as every other key.
     */
    public static void setSupportedAppNotification(String appIdentity, Boolean enableState, Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(appIdentity, enableState);
        editor.commit();
    }

    /**
     * Returns 0 when absent. The key must hold a long, or getLong throws ClassCastException.
     */
    public static long getLastUpdateActivity(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SharedPreferencesHelper.PREF_VECTOR_FILE, Context.MODE_PRIVATE);
        return prefs.getLong(SharedPreferencesHelper.PREFS_LAST_UPDATE_ACTIVITY, 0);
    }

    /**
     * Read-only here, with a default of 0; the same applies to calories and distance below.
     */
    public static int getActivityInProgressForSteps(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SharedPreferencesHelper.PREF_VECTOR_FILE, Context.MODE_PRIVATE);
        return prefs.getInt(SharedPreferencesHelper.PREFS_IN_PROGRESS_STEPS, 0);
    }

    public static int getActivityInProgressForCalories(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SharedPreferencesHelper.PREF_VECTOR_FILE, Context.MODE_PRIVATE);
        return prefs.getInt(SharedPreferencesHelper.PREFS_IN_PROGRESS_CALORIES, 0);
    }

    public static int getActivityInProgressForDistance(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SharedPreferencesHelper.PREF_VECTOR_FILE, Context.MODE_PRIVATE);
        return prefs.getInt(SharedPreferencesHelper.PREFS_IN_PROGRESS_DISTANCE, 0);
    }

    /**
     * Returns the same file every accessor uses, so callers can read or edit keys that have no
     * dedicated method. Edits made through it persist only after commit or apply.
     */
    public static SharedPreferences getSharedPreferencesFile(Context context){
        return context.getSharedPreferences(SharedPreferencesHelper.PREF_VECTOR_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Maps the goal type to its float key. For a type outside the four cases it logs an error and
     * still commits the empty editor, which leaves the file unchanged. A null type throws
     * NullPointerException at the switch before anything is written.
     */
    public static void setActiveGoal(float value, Constants.GoalType type, Context context){
        SharedPreferences prefs = context.getSharedPreferences(SharedPreferencesHelper.PREF_VECTOR_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        switch (type){
            case STEPS:
                editor.putFloat(SharedPreferencesHelper.PREFS_GOAL_STEPS_ACTIVE, value);
                break;
            case CALORIES:
                editor.putFloat(SharedPreferencesHelper.PREFS_GOAL_CALORIES_ACTIVE, value);
                break;
            case DISTANCE:
                editor.putFloat(SharedPreferencesHelper.PREFS_GOAL_DISTANCE_ACTIVE, value);
                break;
            case SLEEP:
                editor.putFloat(SharedPreferencesHelper.PREFS_GOAL_SLEEP_ACTIVE, value);
                break;
            default:
                log.error("Wrong type of goal. Check for possible goal types.");
                break;

        }
        editor.commit();
    }

    public static float getActiveGoal(Constants.GoalType type, Context context){
        // -1.0f is both the fallback for an unset key and the result for an unhandled type, so a
        // caller cannot tell the two apart. For example, getActiveGoal(STEPS, ctx) returns -1.0f
        // before any steps goal has been set.
        float result = -1.0f;
        SharedPreferences prefs = context.getSharedPreferences(SharedPreferencesHelper.PREF_VECTOR_FILE, Context.MODE_PRIVATE);
        switch (type){
            case STEPS:
                result = prefs.getFloat(SharedPreferencesHelper.PREFS_GOAL_STEPS_ACTIVE, -1.0f);
                break;
            case CALORIES:
                result = prefs.getFloat(SharedPreferencesHelper.PREFS_GOAL_CALORIES_ACTIVE, -1.0f);
                break;
            case DISTANCE:
                result = prefs.getFloat(SharedPreferencesHelper.PREFS_GOAL_DISTANCE_ACTIVE, -1.0f);
                break;
            case SLEEP:
                result = prefs.getFloat(SharedPreferencesHelper.PREFS_GOAL_SLEEP_ACTIVE, -1.0f);
                break;
            default:
                log.error("Wrong type of goal. Check for possible goal types.");
                break;


        }
        return result;
    }

    /**
     * Unlike the greeting name, the address has no dirty twin, so nothing is flagged here.
     */
    public static void setAccountAddress(String accountAddress, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SharedPreferencesHelper.PREF_VECTOR_FILE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_SETTINGS_ACCOUNT_PROFILE_ACCOUNT_ADDRESS, accountAddress);
        editor.commit();
    }

    /**
     * Defaults to true, so morning face counts as enabled until it is explicitly turned off.
     */
    public static boolean getContextualMorningFaceSettings(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);
        return prefs.getBoolean(PREFS_SETTINGS_CONTEXTUAL_MORNING_FACE, true);
    }

    public static void setContextualMorningFaceSettings(boolean isEnabled, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREFS_SETTINGS_CONTEXTUAL_MORNING_FACE, isEnabled);
        editor.commit();

        // Raises the dirty flag after the value commit, so a reader that sees the flag already
        // finds the new value. The flag is set even when isEnabled equals what was stored.
        setDirtyField(PREFS_SETTINGS_CONTEXTUAL_MORNING_FACE_DIRTY, true, context);
    }

    public static String getAccountAddress(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);
        return prefs.getString(PREFS_SETTINGS_ACCOUNT_PROFILE_ACCOUNT_ADDRESS, null);
    }

    /**
     * Raises no dirty flag. getLoggedInStatus reads this key with a default of false.
     */
    public static void setLoggedInStatus(boolean isLoggedIn, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREFS_SETTINGS_ACCOUNT_PROFILE_CONNECTED_STATUS, isLoggedIn);
        editor.commit();
    }

    /**
     * Defaults to true, like the morning face toggle.
     */
    public static boolean getContextualAutoSleepSettings(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);
        return prefs.getBoolean(PREFS_SETTINGS_CONTEXTUAL_AUTO_SLEEP, true);
    }

    public static void setContextualAutoSleepSettings(boolean isEnabled, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREFS_SETTINGS_CONTEXTUAL_AUTO_SLEEP, isEnabled);
        editor.commit();

        // Same order as the morning face setter: commit the value first, then raise the flag.
        setDirtyField(PREFS_SETTINGS_CONTEXTUAL_AUTO_SLEEP_DIRTY, true, context);
    }


    /**
     * Returns false until setLoggedInStatus has stored true.
     */
    public static boolean getLoggedInStatus(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);
        return prefs.getBoolean(PREFS_SETTINGS_ACCOUNT_PROFILE_CONNECTED_STATUS, false);
    }

    public static void setGreetingUserName(String name, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_SETTINGS_ACCOUNT_PROFILE_GREETING_NAME, name);
        editor.commit();

        // Raised even for a null name, which removed the key above, so the dirty flag also reports
        // a cleared name.
        setDirtyField(PREFS_SETTINGS_ACCOUNT_PROFILE_GREETING_NAME_DIRTY, true, context);

    }


    /**
     * Defaults to false, unlike the other two contextual toggles, so auto discreet stays off until
     * it is enabled.
     */
    public static boolean getContextualAutoDiscreetSettings(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);
        return prefs.getBoolean(PREFS_SETTINGS_CONTEXTUAL_AUTO_DISCREET, false);
    }

    public static void setContextualAutoDiscreetSettings(boolean isEnabled, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREFS_SETTINGS_CONTEXTUAL_AUTO_DISCREET, isEnabled);
        editor.commit();

        setDirtyField(PREFS_SETTINGS_CONTEXTUAL_AUTO_DISCREET_DIRTY, true, context);
    }

    /**
     * Returns null when no greeting name is stored.
     */
    public static String getGreetingUserName(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);
        String result = prefs.getString(PREFS_SETTINGS_ACCOUNT_PROFILE_GREETING_NAME, null);
        return result;
    }

    /**
     * Stores value without checking it. TIME_FORMAT_24 (0) and TIME_FORMAT_12 (1) are the codes
     * defined here, and the dirty flag follows the commit.
     */
    public static void setTimeFormatPreference(int value, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREFS_SETTINGS_ACCOUNT_PROFILE_TIME_FORMAT, value);
        editor.commit();

        setDirtyField(PREFS_SETTINGS_ACCOUNT_PROFILE_TIME_FORMAT_DIRTY, true, context);
    }

    /**
     * Returns -1 when unset, which is outside both format codes.
     */
    public static int getTimeFormatPreference(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);
        int result = prefs.getInt(PREFS_SETTINGS_ACCOUNT_PROFILE_TIME_FORMAT, -1);
        return result;
    }

    /**
     * Stores value unchecked, then raises the unit-system dirty flag.
     */
    public static void setUnitSystemFormatPreference(int value, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREFS_SETTINGS_ACCOUNT_PROFILE_UNIT_SYSTEM_FORMAT, value);
        editor.commit();

        setDirtyField(PREFS_SETTINGS_ACCOUNT_PROFILE_UNIT_SYSTEM_FORMAT_DIRTY, true, context);
    }

    /**
     * Returns 0, the same as UNIT_SYSTEM_METRIC, when unset.
     */
    public static int getUnitSystemFormatPreference(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);
        int result = prefs.getInt(PREFS_SETTINGS_ACCOUNT_PROFILE_UNIT_SYSTEM_FORMAT, 0);
        return result;
    }

    /**
     * Stores the int code unchecked and raises the gender dirty flag after the commit.
     */
    public static void setActivityInfoGender(int value, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREFS_SETTINGS_ACTIVITY_INFO_GENDER, value);
        editor.commit();

        setDirtyField(PREFS_SETTINGS_ACTIVITY_INFO_GENDER_DIRTY, true, context);
    }

    /**
     * Returns -1 when no gender code has been stored.
     */
    public static int getActivityInfoGender(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);
        int result = prefs.getInt(PREFS_SETTINGS_ACTIVITY_INFO_GENDER, -1);
        return result;
    }

    /**
     * Stores the value as a long under the key whose string ends in _age, then raises
     * PREFS_SETTINGS_ACTIVITY_INFO_AGE_DIRTY, since there is no separate date-of-birth flag.
     */
    public static void setActivityInfoDateOfBirth(long dobInMillis, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(PREFS_SETTINGS_ACTIVITY_INFO_DATE_OF_BIRTH, dobInMillis);
        editor.commit();

        setDirtyField(PREFS_SETTINGS_ACTIVITY_INFO_AGE_DIRTY, true, context);
    }

    /**
     * Returns -1 when unset. The key must be read as a long, matching the setter.
     */
    public static long getActivityInfoDateOfBirth(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);
        long result = prefs.getLong(PREFS_SETTINGS_ACTIVITY_INFO_DATE_OF_BIRTH, -1);
        return result;
    }

    /**
     * Writes only the centimetre key and leaves the feet and inches keys untouched, so nothing
     * here keeps the two unit forms in step.
     */
    public static void setActivityInfoHeight(int value, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREFS_SETTINGS_ACTIVITY_INFO_HEIGHT_CM, value);
        editor.commit();

        setDirtyField(PREFS_SETTINGS_ACTIVITY_INFO_HEIGHT_DIRTY, true, context);
    }

    /**
     * Returns -1 when no centimetre height has been stored.
     */
    public static int getActivityInfoHeight(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);
        int result = prefs.getInt(PREFS_SETTINGS_ACTIVITY_INFO_HEIGHT_CM, -1);
        return result;
    }

    /**
     * Writes only the kilogram key; the pounds key is not updated here.
     */
    public static void setActivityInfoWeight(int value, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREFS_SETTINGS_ACTIVITY_INFO_WEIGHT_KG, value);
        editor.commit();

        setDirtyField(PREFS_SETTINGS_ACTIVITY_INFO_WEIGHT_DIRTY, true, context);
    }

    /**
     * Returns -1 when no kilogram weight has been stored.
     */
    public static int getActivityInfoWeight(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);
        int result = prefs.getInt(PREFS_SETTINGS_ACTIVITY_INFO_WEIGHT_KG, -1);
        return result;
    }

    /**
     * Writes any boolean under label, whatever its name. The value setters above call it with true
     * after their own commit, and clearing a flag means calling it with false.
     */
    public static void setDirtyField(String label, boolean isDirty, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(label, isDirty);
        editor.commit();
    }

    /**
     * Returns false for a label that was never set, so nothing reports as dirty until a setter has
     * run.
     */
    public static boolean getDirtyField(String label, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);
        return prefs.getBoolean(label, false);
    }

    /**
     * Reads through getSharedPreferencesFile, the same file the other accessors use, and returns
     * false when unset.
     */
    public static boolean getIsOfflineMode(Context context){
        return getSharedPreferencesFile(context).getBoolean(PREFS_OFFLINE_STATUS, false);
    }

    public static void setOfflineModeStatus(Context context, boolean status) {

        // Logs the new status before the write, so the log line appears even if the commit then
        // fails.
        log.debug("Preference = " + PREFS_OFFLINE_STATUS + " is set to " + status);

        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREFS_OFFLINE_STATUS, status);

        editor.commit();
    }

    /**
     * Synchronized on SharedPreferencesHelper.class, so two calls to this method run one after
     * another. The other setters are not synchronized and can interleave with it.
     * setBondedDeviceAddress also goes through this method.
     */
    public static synchronized void setBooleanPreference(String preferenceName, boolean isEnabled, Context context) {

        log.debug("Preference = " + preferenceName + " is set to " + isEnabled);

        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(preferenceName, isEnabled);
        editor.commit();
    }

    /**
     * Returns defaultValue only when the key is absent. A key that holds another type throws
     * ClassCastException instead.
     */
    public static boolean getBooleanPreference(String preferenceName, boolean defaultValue, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);
        return prefs.getBoolean(preferenceName, defaultValue);
    }

    /**
     * Logs the key and value at debug level, then commits the int.
     */
    public static void setIntPreference(String preferenceName, int value, Context context) {

        log.debug("Preference = " + preferenceName + " is set to " + value);

        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(preferenceName, value);
        editor.commit();
    }

    /**
     * Returns defaultValue when the key is absent.
     */
    public static int getIntPreference(String preferenceName, int defaultValue, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);
        return prefs.getInt(preferenceName, defaultValue);
    }

    /**
     * Logs the key and value, then commits the long. Readers must use getLongPreference or getLong
     * for this key.
     */
    public static void setLongPreference(String preferenceName, long value, Context context) {

        log.debug("Preference = " + preferenceName + " is set to " + value);

        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(preferenceName, value);
        editor.commit();
    }

    /**
     * Returns defaultValue when the key is absent.
     */
    public static long getLongPreference(String preferenceName, long defaultValue, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);
        return prefs.getLong(preferenceName, defaultValue);
    }

    /**
     * Logs the key and value at debug level, then commits. A null value removes the key, as
     * putString does for null.
     */
    public static void setStringPreference(String preferenceName, String value, Context context) {

        log.debug("Preference = " + preferenceName + " is set to " + value);

        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(preferenceName, value);
        editor.commit();
    }

    /**
     * Returns defaultValue when the key is absent or was removed by a null write. A key that holds
     * another type throws ClassCastException.
     */
    public static String getStringPreference(String preferenceName, String defaultValue, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_VECTOR_FILE, Context.MODE_PRIVATE);
        return prefs.getString(preferenceName, defaultValue);
    }
}
