/*
 * Settings travel three ways here: local setters raise dirty flags for the watch fields, and
 * syncSettingsToWatch sends the settings on a new connection or after a cloud download;
 * packUserSettingsForUpload and packContextualSettingsForUpload build what
 * triggerUserSettingsSyncToCloud asks the sync service to upload; updateUserSettings and
 * updateContextualSettings write a downloaded copy back. unpairDrivenReset, logoutDrivenResets and
 * the reset methods clear that state again. The language file stays pending behind
 * FLAG_SYNC_LOCALE_TO_WATCH until dispatchLocaleFile finds the watch connected. CONTEXTUAL_KEYS,
 * CONTEXTUAL_DEFAULTS and CONTEXTUAL_DIRTY_FIELDS are read by index and must stay aligned.
 */
package com.jalveza.android.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.jalveza.android.MainActivity;
import com.jalveza.android.R;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.cloud_communication.AccountHandler;
import com.jalveza.android.cloud_communication.RetrofitErrorHandler;
import com.jalveza.android.cloud_communication.SyncUpdatesService;
import com.jalveza.android.cloud_communication.UrlConfig;
import com.jalveza.android.database.CloudAppsDatabaseHandler;
import com.jalveza.android.database.DatabaseManager;
import com.jalveza.android.database.StreamsDatabaseHandler;
import com.jalveza.android.database.VectorContentProvider;
import com.jalveza.android.events.AlarmSyncFromCloudEvent;
import com.jalveza.android.managers.SyncWatchSettingsManager;
import com.jalveza.android.models.AlarmCloudDetailsModel;
import com.jalveza.android.models.AppInfoModel;
import com.jalveza.android.models.BackLightItem;
import com.jalveza.android.models.ContextualItem;
import com.jalveza.android.models.DownloadedAppContainer;
import com.jalveza.android.models.Element;
import com.jalveza.android.models.GoalModel;
import com.jalveza.android.models.LocalSettingsModel;
import com.jalveza.android.models.NotificationSettingsItem;
import com.jalveza.android.models.RemoteSettingsModel;
import com.jalveza.android.models.ResponseContextual;
import com.jalveza.android.models.Stream;
import com.jalveza.android.models.UpdateAppDetailsModel;
import com.jalveza.android.models.UpdateDefaultsModel;
import com.jalveza.android.models.UpdateStreamChannelModel;
import com.jalveza.android.models.UserSettings;
import com.jalveza.android.models.Watchface;
import com.jalveza.android.models.WatchOsDetailsModel;
import com.jalveza.android.models.WatchType;
import com.jalveza.android.models.settings.Setting;
import com.jalveza.android.service.ble.BleService;
import com.jalveza.android.service.ble.BluetoothManager;
import com.jalveza.android.ui.tabmenufragments.settings.ActivityInfoFragment;
import com.jalveza.android.ui.tabmenufragments.settings.helpers.AlarmHelpers;
import com.jalveza.android.ui.tabmenufragments.settings.models.Alarm;
import com.jalveza.com.android.vos.update.SystemInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import io.realm.Realm;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

/**
 * Static helpers shared by the whole app: watch link and update state, unit conversions, the
 * local settings kept in step with the watch and the cloud, locale handling and small UI helpers.
 * Preferences live in SharedPreferencesHelper.PREF_VECTOR_FILE under the keys the rest of the code
 * reads.
 */
public class Helpers {

    private static final Logger log = LoggerFactory.getLogger(Helpers.class);

    /**
     * The account type needsLogin asks AccountManager for; accounts of other types are ignored.
     */
    private static final String ACCOUNT_TYPE = "com.jalveza.android";

    /**
     * Goal ceilings for the activity dials. Distance is in the unit system shown on the dial.
     */
    private static final int MAX_STEPS_GOAL = 50000;
    /**
     * Distance ceilings, chosen by getMaxValueForField from the current unit system.
     */
    private static final float MAX_DISTANCE_GOAL_KM = 40.0f;
    private static final float MAX_DISTANCE_GOAL_MILES = 25.0f;

    /**
     * Dividing by these turns centimetres into the unit, e.g. 500000 cm / 100000 = 5 km, and /
     * 160934 is about 3.11 miles.
     */
    private static final float CM_IN_KM = 100000.0f;
    private static final float CM_IN_MILE = 160934.0f;
    private static final float CM_IN_FOOT = 30.48f;
    private static final float CM_IN_INCH = 2.54f;
    /**
     * Multiply kilograms by this for pounds, divide pounds by it for kilograms; e.g. 70 kg gives
     * round(154.32) = 154 lb.
     */
    private static final float LBS_IN_KG = 2.20462f;

    /**
     * Backlight timeout option index to seconds, in the order of the BACKLIGH_TIMEOUT_* indexes.
     */
    private static final int[] BACKLIGHT_TIMEOUTS = {
            Constants.BACKLIGHT_TIMEOUT_DURATION_2,
            Constants.BACKLIGHT_TIMEOUT_DURATION_5,
            Constants.BACKLIGHT_TIMEOUT_DURATION_10,
            Constants.BACKLIGHT_TIMEOUT_DURATION_20,
            Constants.BACKLIGHT_TIMEOUT_DURATION_30
    };

    /**
     * The dirty flags that SyncSettingsCommand reads. A set flag sends that field to the watch.
     */
    private static final String[] WATCH_SETTINGS_DIRTY_FIELDS = {
            SharedPreferencesHelper.PREFS_SETTINGS_ACCOUNT_PROFILE_GREETING_NAME_DIRTY,
            SharedPreferencesHelper.PREFS_SETTINGS_ACTIVITY_INFO_AGE_DIRTY,
            SharedPreferencesHelper.PREFS_SETTINGS_ACTIVITY_INFO_GENDER_DIRTY,
            SharedPreferencesHelper.PREFS_SETTINGS_ACTIVITY_INFO_WEIGHT_DIRTY,
            SharedPreferencesHelper.PREFS_SETTINGS_ACTIVITY_INFO_HEIGHT_DIRTY,
            SharedPreferencesHelper.PREFS_SETTINGS_ACCOUNT_PROFILE_UNIT_SYSTEM_FORMAT_DIRTY,
            SharedPreferencesHelper.PREFS_SETTINGS_ACCOUNT_PROFILE_TIME_FORMAT_DIRTY,
            SharedPreferencesHelper.PREFS_SETTINGS_CONTEXTUAL_MORNING_FACE_DIRTY,
            SharedPreferencesHelper.PREFS_SETTINGS_CONTEXTUAL_AUTO_DISCREET_DIRTY,
            SharedPreferencesHelper.PREFS_SETTINGS_CONTEXTUAL_AUTO_SLEEP_DIRTY,
            SharedPreferencesHelper.PREFS_SETTINGS_CONTEXTUAL_FLICK_TO_DISMISS_DIRTY,
            SharedPreferencesHelper.PREFS_DND_DIRTY,
            SharedPreferencesHelper.PREFS_GLANCE_DIRTY
    };

    /**
     * Contextual toggles sent to the cloud as key/value pairs, with the default each key reads as
     * when unset. The preference key is the cloud key.
     */
    private static final String[] CONTEXTUAL_KEYS = {
            SharedPreferencesHelper.PREFS_SETTINGS_CONTEXTUAL_MORNING_FACE,
            SharedPreferencesHelper.PREFS_SETTINGS_CONTEXTUAL_AUTO_SLEEP,
            SharedPreferencesHelper.PREFS_SETTINGS_CONTEXTUAL_AUTO_DISCREET,
            SharedPreferencesHelper.PREFS_SETTINGS_CONTEXTUAL_FLICK_TO_DISMISS,
            SharedPreferencesHelper.PREFS_SETTINGS_CONTEXTUAL_TENTATIVE_MEETINGS,
            SharedPreferencesHelper.PREFS_SETTINGS_CONTEXTUAL_NOTIFICATIONS,
            SharedPreferencesHelper.PREFS_GLANCE,
            SharedPreferencesHelper.PREFS_DND
    };
    /**
     * Defaults by position in CONTEXTUAL_KEYS: morning face, auto sleep, flick to dismiss,
     * tentative meetings and glance read true when unset; auto discreet, notifications and DND
     * read false.
     */
    private static final boolean[] CONTEXTUAL_DEFAULTS = {true, true, false, true, true, false, true, false};
    /**
     * Dirty flag that goes with each contextual key, or null when the watch does not take it.
     */
    private static final String[] CONTEXTUAL_DIRTY_FIELDS = {
            SharedPreferencesHelper.PREFS_SETTINGS_CONTEXTUAL_MORNING_FACE_DIRTY,
            SharedPreferencesHelper.PREFS_SETTINGS_CONTEXTUAL_AUTO_SLEEP_DIRTY,
            SharedPreferencesHelper.PREFS_SETTINGS_CONTEXTUAL_AUTO_DISCREET_DIRTY,
            SharedPreferencesHelper.PREFS_SETTINGS_CONTEXTUAL_FLICK_TO_DISMISS_DIRTY,
            SharedPreferencesHelper.PREFS_SETTINGS_CONTEXTUAL_TENTATIVE_MEETINGS_DIRTY,
            null,
            SharedPreferencesHelper.PREFS_GLANCE_DIRTY,
            SharedPreferencesHelper.PREFS_DND_DIRTY
    };

    /**
     * Everything the user set locally; resetUserSettings removes these so each getter falls back
     * to its default.
     */
    private static final String[] USER_SETTINGS_KEYS = {
            SharedPreferencesHelper.PREFS_SETTINGS_ACCOUNT_PROFILE_GREETING_NAME,
            SharedPreferencesHelper.PREFS_SETTINGS_ACCOUNT_PROFILE_TIME_FORMAT,
            SharedPreferencesHelper.PREFS_SETTINGS_ACCOUNT_PROFILE_UNIT_SYSTEM_FORMAT,
            SharedPreferencesHelper.PREFS_SETTINGS_ACTIVITY_INFO_GENDER,
            SharedPreferencesHelper.PREFS_SETTINGS_ACTIVITY_INFO_DATE_OF_BIRTH,
            SharedPreferencesHelper.PREFS_SETTINGS_ACTIVITY_INFO_HEIGHT_CM,
            SharedPreferencesHelper.PREFS_SETTINGS_ACTIVITY_INFO_HEIGHT_FEET,
            SharedPreferencesHelper.PREFS_SETTINGS_ACTIVITY_INFO_HEIGHT_INCHES,
            SharedPreferencesHelper.PREFS_SETTINGS_ACTIVITY_INFO_WEIGHT_KG,
            SharedPreferencesHelper.PREFS_SETTINGS_ACTIVITY_INFO_WEIGHT_LBS,
            SharedPreferencesHelper.PREFS_GOAL_STEPS_ACTIVE,
            SharedPreferencesHelper.PREFS_GOAL_CALORIES_ACTIVE,
            SharedPreferencesHelper.PREFS_GOAL_DISTANCE_ACTIVE,
            SharedPreferencesHelper.PREFS_GOAL_SLEEP_ACTIVE,
            SharedPreferencesHelper.PREFS_SETTINGS_CONTEXTUAL_MORNING_FACE,
            SharedPreferencesHelper.PREFS_SETTINGS_CONTEXTUAL_AUTO_SLEEP,
            SharedPreferencesHelper.PREFS_SETTINGS_CONTEXTUAL_AUTO_DISCREET,
            SharedPreferencesHelper.PREFS_SETTINGS_CONTEXTUAL_FLICK_TO_DISMISS,
            SharedPreferencesHelper.PREFS_SETTINGS_CONTEXTUAL_TENTATIVE_MEETINGS,
            SharedPreferencesHelper.PREFS_SETTINGS_CONTEXTUAL_NOTIFICATIONS,
            SharedPreferencesHelper.PREFS_GLANCE,
            SharedPreferencesHelper.PREFS_DND,
            SharedPreferencesHelper.PREF_BACKLIGHT_INTENSITY,
            SharedPreferencesHelper.PREF_BACKLIGHT_TIMEOUT,
            SharedPreferencesHelper.PREF_DISPLAY_SECOND_HAND,
            SharedPreferencesHelper.PREF_LINK_LOST_ICON,
            SharedPreferencesHelper.PREF_LINK_LOST_NOTIFICATION,
            SharedPreferencesHelper.PREF_LOW_BATTERY_ICON,
            SharedPreferencesHelper.PREF_LOW_BATTERY_NOTIFICATION,
            SharedPreferencesHelper.PREFS_ACTIVITY_REMINDER,
            SharedPreferencesHelper.PREFS_ACTIVITY_GOAL_ALMOST,
            SharedPreferencesHelper.PREFS_ACTIVITY_GOAL_ACHIEVEMENT,
            SharedPreferencesHelper.PREFS_ACTIVITY_NEWSLETTER,
            SharedPreferencesHelper.PREF_NOTIFICATION_DISPLAY,
            SharedPreferencesHelper.PREF_WATCH_LANGUAGE_SELECTED,
            SharedPreferencesHelper.PREF_LOCALE_WATCH
    };

    /**
     * Flags for settings changed locally since the last upload; logout sets them false and
     * resetUserSettings removes them.
     */
    private static final String[] CHANGED_SETTINGS_FLAGS = {
            SharedPreferencesHelper.FLAG_CHANGED_ACTIVITY_INFO,
            SharedPreferencesHelper.FLAG_CHANGED_ACCOUNT_PROFILE,
            SharedPreferencesHelper.FLAG_CHANGED_GOALS,
            SharedPreferencesHelper.FLAG_CHANGED_ALARMS
    };

    //region Watch link and pairing

    public static boolean isWatchConnected() {
        return BleService.getIsConnectedToWatch();
    }

    /**
     * Shows the not-connected alert when the watch is not connected.
     */
    public static boolean checkWatchConnectionWithAlert(Context context) {
        if (isWatchConnected()) {
            return true;
        }
        // 1500 ms; from a context that is not a live activity this becomes a short toast, see
        // displayNotificationAlertDialog.
        displayNotificationAlertDialog(context.getString(R.string.alert_watch_not_connected), 1500, context);
        return false;
    }

    /**
     * Paired means the app holds a bonded watch address, the same test MainActivity uses.
     */
    public static boolean isMobilePairedToWatch(Context context) {
        String address = SharedPreferencesHelper.getBondedDeviceAddress(context);
        // An empty stored address counts as unpaired, the same as none.
        return address != null && !address.isEmpty();
    }

    public static boolean isBluetoothEnabled(Context context) {
        android.bluetooth.BluetoothManager bluetoothManager = (android.bluetooth.BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // A device without Bluetooth gives no manager or no adapter, and reads as disabled.
        BluetoothAdapter adapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * BluetoothDevice.createBond through reflection, as in SearchForWatchActivity. The result
     * arrives later as an ACTION_BOND_STATE_CHANGED broadcast.
     */
    public static boolean createBond(BluetoothDevice device) throws Exception {
        // Unlike unpairDevice, every reflection failure, such as a missing method, is thrown to
        // the caller.
        Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
        // The Boolean is unboxed; true means the bonding request started, not that bonding
        // finished.
        return (Boolean) createBondMethod.invoke(device);
    }

    /**
     * BluetoothDevice.removeBond through reflection. Failures are only logged.
     */
    public static void unpairDevice(BluetoothDevice device) {
        try {
            Method removeBondMethod = device.getClass().getMethod("removeBond");
            removeBondMethod.invoke(device);
        } catch (Exception e) {
            log.error("Unpair device failed: " + e.getMessage());
        }
    }

    /**
     * Runs once a (new) bond is made. What the app knew about the previous watch no longer holds:
     * the defaults are installed again, the versions are checked again, every setting and the
     * locale are sent again, and the first link is closed and reopened once.
     */
    public static void unpairDrivenReset(Context context) {
        // Without stored system info, isSystemInfoWith4Decimals gives false and
        // getModelForVosUpdateRequest null until the new watch reports its own.
        VectorApplication.getPrefInstance().remove(SharedPreferencesHelper.PREF_LAST_KNOWN_SYSTEM_INFO);
        // getConnectionDetails then reads -1 as the previous number, so the first number the new
        // watch reports, unless it is -1, counts as a new connection and gets the full sync.
        SharedPreferencesHelper.getSharedPreferencesFile(context).edit()
                .remove(SharedPreferencesHelper.COUNTER_WATCH_CONNECTION_NUMBER_PREVIOUS).commit();

        SharedPreferencesHelper.setBooleanPreference(SharedPreferencesHelper.FLAG_NEEDS_DISCONNECT_CONNECT, true, context);
        SharedPreferencesHelper.setBooleanPreference(SharedPreferencesHelper.FLAG_SYNC_DEFAULTS_FROM_CLOUD, true, context);
        SharedPreferencesHelper.setBooleanPreference(SharedPreferencesHelper.FLAG_CHECK_COMPATIBILITY, true, context);
        SharedPreferencesHelper.setBooleanPreference(SharedPreferencesHelper.FLAG_GET_CPU_ID, true, context);
        setUpdateModeState(SharedPreferencesHelper.STATE_INACTIVE, context);

        // Marks every watch field dirty and re-arms the locale, so the next sync sends the whole
        // profile, and the language too if one was ever sent.
        setFlagsForSyncingUserSettingsToWatch(context);
        resetLocaleFlag(context);
    }

    /**
     * Starts the sync service, which registers the bonded watch with the account while
     * bonded_watch_dirty is set.
     */
    public static void notifyCloud(Context context) {
        context.startService(new Intent(context, SyncUpdatesService.class));
    }

    /**
     * Requests that follow every link (and every login): the watch time, its ids, serial number,
     * OS versions and battery. The commands wait in the BLE queue until the link is up.
     */
    public static void mandatoryRequestsAtConnect(Context context) {
        BluetoothManager.sendTime(context);
        BluetoothManager.sendUuidRequest(context);
        BluetoothManager.sendSerialNumberRequest(context);
        BluetoothManager.sendSystemInfoRequest(context);
        BluetoothManager.sendBatteryRequest(context);
    }

    /**
     * Compares the watch's connection number with the one seen last. 0 means a new connection,
     * which needs the connection syncs; 1 means the same connection was announced again.
     */
    public static int getConnectionDetails(short connectionNumber, Context context) {
        // -1 when no number was seen yet, e.g. right after unpairDrivenReset.
        int previous = SharedPreferencesHelper.getIntPreference(SharedPreferencesHelper.COUNTER_WATCH_CONNECTION_NUMBER_PREVIOUS, -1, context);
        // Stored before returning, so a second announcement of the same number reads as repeated:
        // 7 after nothing gives 0, then 7 again gives 1.
        SharedPreferencesHelper.setIntPreference(SharedPreferencesHelper.COUNTER_WATCH_CONNECTION_NUMBER_PREVIOUS, connectionNumber, context);

        // Any other number, including one lower than before, counts as new.
        return (previous == connectionNumber) ? 1 : 0;
    }

    /**
     * For a new connection (details 0) the watch gets the local state it may have missed while
     * away: changed settings, alerts, goals, alarms, display options, a pending locale, and the
     * activity request since the last sync.
     */
    public static void startConnectionEstablishedDrivenSyncs(int connectionDetails, Context context) {
        // Only 0 passes; any other value, such as 1 for a repeated announcement, sends nothing.
        if (connectionDetails != 0) {
            return;
        }
        log.debug("CONNECTION SYNCS: new connection, syncing settings to watch.");

        syncSettingsToWatch(context);

        // The locale goes only when a sync is pending and a language is stored; dispatchLocaleFile
        // stores both again before sending.
        String pendingLocale = SharedPreferencesHelper.getStringPreference(SharedPreferencesHelper.PREF_LOCALE_WATCH, null, context);
        if (SharedPreferencesHelper.getBooleanPreference(SharedPreferencesHelper.FLAG_SYNC_LOCALE_TO_WATCH, false, context)
                && pendingLocale != null) {
            dispatchLocaleFile(pendingLocale, context);
        }

        // Asks for activity from the newest stored day up to now, both in seconds; with no stored
        // day the start is -1.
        BluetoothManager.sendActivityRequest(context, getActivitySyncLastTimestamp(context), getCurrentTime());
    }

    /**
     * Pushes settings that came down from the cloud to the watch. The setters used by
     * updateUserSettings and updateContextualSettings have marked the changed fields dirty.
     */
    public static void syncChangesFromCloudToWatch(Context context) {
        // Nothing is lost offline: the stored values and dirty flags stay, and the next new
        // connection sends them through startConnectionEstablishedDrivenSyncs.
        if (!isWatchConnected()) {
            log.debug("Cloud settings not sent: watch not connected. They go at the next connection.");
            return;
        }
        syncSettingsToWatch(context);
    }

    /**
     * Goals, alarms, second hand, backlight and notification mode are sent in full on each call,
     * whatever the dirty flags say.
     */
    private static void syncSettingsToWatch(Context context) {
        BluetoothManager.sendSettings(context);
        SyncWatchSettingsManager.sendWarningOptionsToWatch(context);
        SyncWatchSettingsManager.sendActivityOptionsToWatch(context);

        List<GoalModel> goals = getActiveGoals(context);
        // No active goal means no goals command at all rather than an empty one.
        if (!goals.isEmpty()) {
            BluetoothManager.sendGoals(context, goals);
        }

        // The alarms are read and handed over while this Realm is open; it is closed right after.
        Realm realm = Realm.getDefaultInstance();
        BluetoothManager.sendAlarms(context, DatabaseManager.getInstance().getAllAlarms(realm));
        realm.close();

        BluetoothManager.sendDisplaySecondHand(context,
                SharedPreferencesHelper.getBooleanPreference(SharedPreferencesHelper.PREF_DISPLAY_SECOND_HAND, true, context));
        BluetoothManager.sendBacklightIntensity(context, getIntensityPercentage(context));
        int timeoutIndex = SharedPreferencesHelper.getIntPreference(SharedPreferencesHelper.PREF_BACKLIGHT_TIMEOUT, Constants.BACKLIGH_TIMEOUT_UNSET, context);
        // An unset timeout is not sent, whereas packUserSettingsForUpload passes the same unset
        // index through getWatchTimeoutDuration and uploads a value.
        if (timeoutIndex != Constants.BACKLIGH_TIMEOUT_UNSET) {
            BluetoothManager.sendBacklightTimeout(context, getWatchTimeoutDuration(timeoutIndex));
        }
        syncNotificationDisplayOption(context);
    }

    /**
     * Marks every watch setting dirty, so the next SyncSettingsCommand carries all of them.
     */
    public static void setFlagsForSyncingUserSettingsToWatch(Context context) {
        setDirtyFields(WATCH_SETTINGS_DIRTY_FIELDS, true, context);
    }

    /**
     * Called once the watch confirmed the settings.
     */
    public static void clearSettingsPreferencesDirtyFields(Context context) {
        setDirtyFields(WATCH_SETTINGS_DIRTY_FIELDS, false, context);
    }

    private static void setDirtyFields(String[] keys, boolean isDirty, Context context) {
        // All flags go through one editor and are written in a single commit.
        SharedPreferences.Editor editor = SharedPreferencesHelper.getSharedPreferencesFile(context).edit();
        for (String key : keys) {
            editor.putBoolean(key, isDirty);
        }
        editor.commit();
    }

    /**
     * Stored system info gives a 4-part version from major 1 on, for both kernel and bootloader.
     * The requests then ask for the v2 reply.
     */
    public static boolean isSystemInfoWith4Decimals() {
        // No stored info gives false, and so does a mix such as kernel major 1 with bootloader
        // major 0.
        SystemInfo systemInfo = VectorApplication.getPrefInstance().getObject(SharedPreferencesHelper.PREF_LAST_KNOWN_SYSTEM_INFO, SystemInfo.class);
        return systemInfo != null
                && systemInfo.getKernelInfo().getMajorVersion() >= 1
                && systemInfo.getBootloaderInfo().getMajorVersion() >= 1;
    }

    /**
     * "major.minor.hotfix", plus ".build" when the watch reported one. Null without system info.
     */
    public static String getSystemInfoAsString(SystemInfo systemInfo, String systemType) {
        if (systemInfo == null) {
            return null;
        }
        // Any type other than "bootloader", in any case, reads the kernel part.
        SystemInfo.System system = "bootloader".equalsIgnoreCase(systemType) ? systemInfo.getBootloaderInfo() : systemInfo.getKernelInfo();

        String version = system.getMajorVersion() + "." + system.getMinorVersion() + "." + system.getHotfixVersion();
        if (system.getBuildVersion() != SystemInfo.UNSET_VALUE) {
            version = version + "." + system.getBuildVersion();
        }
        return version;
    }

    /**
     * Null until the watch has reported its system info.
     */
    public static WatchOsDetailsModel getModelForVosUpdateRequest(Context context) {
        SystemInfo systemInfo = VectorApplication.getPrefInstance().getObject(SharedPreferencesHelper.PREF_LAST_KNOWN_SYSTEM_INFO, SystemInfo.class);
        if (systemInfo == null) {
            return null;
        }

        WatchOsDetailsModel model = new WatchOsDetailsModel();
        model.setCpuId(SharedPreferencesHelper.getWatchOldCpuId(context));
        model.setNewCpuId(SharedPreferencesHelper.getWatchNewCpuId(context));
        model.setAppVersion(getAppVersionName(context));
        model.setKernelVersion(getSystemInfoAsString(systemInfo, "kernel"));
        model.setBootloaderVersion(getSystemInfoAsString(systemInfo, "bootloader"));
        model.setBtName(SharedPreferencesHelper.getBondedDeviceName(context));

        // Maps the image the watch runs now to the name the update request carries; an unknown
        // value becomes "none".
        switch (systemInfo.getCurrent()) {
            case SystemInfo.SYSTEM_BIOS:
                model.setCurrentSystemType("bios");
                break;
            case SystemInfo.SYSTEM_BOOTLOADER:
                model.setCurrentSystemType("bootloader");
                break;
            case SystemInfo.SYSTEM_KERNEL:
                model.setCurrentSystemType("kernel");
                break;
            default:
                model.setCurrentSystemType("none");
                break;
        }
        return model;
    }

    /**
     * Parses the advertised service UUIDs (16, 32 and 128 bit AD structures) of a scan record.
     */
    public static List<ParcelUuid> parseFromBytes(byte[] scanRecord) {
        // Each AD structure is a length byte, a type byte and length - 1 data bytes; the loop
        // walks them until the array ends or a zero length marks the padding.
        List<ParcelUuid> uuids = new ArrayList<>();
        int index = 0;

        while (index < scanRecord.length) {
            // & 0xFF reads the length as 0 to 255 instead of a negative byte.
            int length = scanRecord[index++] & 0xFF;
            if (length == 0) {
                break;
            }
            int type = scanRecord[index] & 0xFF;
            int dataStart = index + 1;
            int dataLength = length - 1;

            int uuidSize = 0;
            // These Bluetooth AD types are the incomplete and complete lists of 16, 32 and 128 bit
            // service UUIDs; any other type keeps uuidSize 0 and is skipped.
            if (type == 0x02 || type == 0x03) {
                uuidSize = 2;
            } else if (type == 0x04 || type == 0x05) {
                uuidSize = 4;
            } else if (type == 0x06 || type == 0x07) {
                uuidSize = 16;
            }

            // Steps through the data in uuidSize pieces; a trailing piece shorter than that is
            // ignored, e.g. 5 data bytes of 16 bit UUIDs give two.
            for (int offset = 0; uuidSize > 0 && offset + uuidSize <= dataLength; offset += uuidSize) {
                // wrap with an offset sets the buffer's position there, so the reads below start
                // at this UUID.
                ByteBuffer buffer = ByteBuffer.wrap(scanRecord, dataStart + offset, uuidSize).order(ByteOrder.LITTLE_ENDIAN);
                if (uuidSize == 16) {
                    // A 128 bit UUID comes least significant byte first, so the first
                    // little-endian long is the low half.
                    long leastSignificant = buffer.getLong();
                    long mostSignificant = buffer.getLong();
                    uuids.add(new ParcelUuid(new UUID(mostSignificant, leastSignificant)));
                } else {
                    // The masks keep the value unsigned, e.g. 16 bit 0xFE00 would otherwise widen
                    // to a negative long.
                    long shortUuid = (uuidSize == 2) ? (buffer.getShort() & 0xFFFFL) : (buffer.getInt() & 0xFFFFFFFFL);
                    // Short UUIDs sit inside the Bluetooth base UUID 0000xxxx-0000-1000-8000-00805F9B34FB.
                    uuids.add(new ParcelUuid(new UUID(0x0000000000001000L | (shortUuid << 32), 0x800000805F9B34FBL)));
                }
            }
            // length counts the type byte and the data, and index already moved past the length
            // byte, so this lands on the next structure's length byte.
            index += length;
        }
        return uuids;
    }

    //endregion

    //region Update state

    public static int getCurrentUpdateState(Context context) {
        // Inactive when no update state was ever stored.
        return SharedPreferencesHelper.getIntPreference(SharedPreferencesHelper.PREF_UPDATE_WATCH_STATUS,
                SharedPreferencesHelper.STATE_INACTIVE, context);
    }

    /**
     * One of the SharedPreferencesHelper.STATE_* values.
     */
    public static void setUpdateModeState(int state, Context context) {
        SharedPreferencesHelper.setIntPreference(SharedPreferencesHelper.PREF_UPDATE_WATCH_STATUS, state, context);
    }

    /**
     * Same state as setUpdateModeState, with the arguments the other way round.
     */
    public static void setCurrentUpdateState(Context context, int state) {
        setUpdateModeState(state, context);
    }

    public static boolean isForceOta(Context context) {
        return SharedPreferencesHelper.getBooleanPreference(SharedPreferencesHelper.FLAG_IS_FORCE_OTA, false, context);
    }

    //endregion

    //region Account and cloud

    /**
     * True when AccountManager holds no account of the app's type. Otherwise the first account's
     * name is stored as the account address and the user is marked logged in.
     */
    public static boolean needsLogin(Context context) {
        // Only the first account of the app's type is used; any others are ignored.
        Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length < 1) {
            return true;
        }

        // Side effect on the false path: the stored account address and logged-in flag are
        // refreshed from AccountManager on every call.
        SharedPreferencesHelper.setAccountAddress(accounts[0].name, context);
        SharedPreferencesHelper.setLoggedInStatus(true, context);
        return false;
    }

    /**
     * Removes the account and the local login state. Returns whether an account was removed.
     */
    public static boolean logoutDrivenResets(Context context) {
        String accountAddress = SharedPreferencesHelper.getAccountAddress(context);
        // No stored address skips AccountManager and returns false, but the local login state
        // below is still cleared.
        boolean isLoggedOut = accountAddress != null
                && AccountHandler.userLogOut(accountAddress, AccountManager.get(context));

        SharedPreferencesHelper.setAccountAddress(null, context);
        SharedPreferencesHelper.setLoggedInStatus(false, context);
        SharedPreferencesHelper.setStringPreference(SharedPreferencesHelper.PREF_ACCOUNT_UPDATE_TYPE, null, context);

        // Pending uploads belong to the account that left; the next login downloads its own.
        SharedPreferencesHelper.setBooleanPreference(SharedPreferencesHelper.FLAG_SYNC_SETTINGS_TO_CLOUD, false, context);
        SharedPreferencesHelper.setBooleanPreference(SharedPreferencesHelper.FLAG_SYNC_SETTINGS_FROM_CLOUD, false, context);
        resetFlagsForChangedSettings(context);
        SharedPreferencesHelper.setBooleanPreference(SharedPreferencesHelper.FLAG_CHANGED_CONTEXTUAL, false, context);

        log.debug("LOGOUT: account removed = " + isLoggedOut);
        return isLoggedOut;
    }

    /**
     * The address the hidden About screen stored wins over the built-in one.
     */
    public static void setApiUriByAppVersion(Context context) {
        // A stored address that is null or empty counts as none.
        String storedUri = SharedPreferencesHelper.getStringPreference(SharedPreferencesHelper.API_URI_STAGE, null, context);

        if (storedUri != null && !storedUri.isEmpty()) {
            UrlConfig.setApiUri(storedUri);
        } else if (isAlphaBuild() || isBetaBuild() || isDevBuild()) {
            UrlConfig.setApiUri(UrlConfig.API_STAGE);
        }
        log.debug("CLOUD: api uri = " + UrlConfig.getApiV1Uri());
    }

    /**
     * After an app update the cloud address is chosen again for the new version.
     */
    public static void updateApiUri(Context context) {
        setApiUriByAppVersion(context);
    }

    /**
     * Sets the upload flag and starts the sync service, which uploads settings and contextual
     * settings.
     */
    public static void triggerUserSettingsSyncToCloud(Context context) {
        SharedPreferencesHelper.setBooleanPreference(SharedPreferencesHelper.FLAG_SYNC_SETTINGS_TO_CLOUD, true, context);
        context.startService(new Intent(context, SyncUpdatesService.class));
    }

    public static void resetFlagsForChangedSettings(Context context) {
        for (String flag : CHANGED_SETTINGS_FLAGS) {
            SharedPreferencesHelper.setBooleanPreference(flag, false, context);
        }
    }

    /**
     * flag_contextual_was_done asks for a new upload after the next app update.
     */
    public static void resetFlagsForContextual(Context context) {
        SharedPreferencesHelper.setBooleanPreference(SharedPreferencesHelper.FLAG_CHANGED_CONTEXTUAL, false, context);
        SharedPreferencesHelper.setBooleanPreference(SharedPreferencesHelper.FLAG_CONTEXTUAL_WAS_DONE, true, context);
    }

    /**
     * Logs through RetrofitErrorHandler (which posts the network, 401 and 409 events) and tells the
     * user when the phone is offline.
     */
    public static void handleRetrofitError(Context context, RetrofitError error) {
        // Only NETWORK failures reach the user here; other kinds are left to RetrofitErrorHandler,
        // and a null context only skips the alert.
        RetrofitError.Kind kind = RetrofitErrorHandler.handleRetrofitError(error);
        if (kind == RetrofitError.Kind.NETWORK && context != null) {
            displayNotificationAlertDialog(context.getString(R.string.error_no_internet_connection_small), 1500, context);
        }
    }

    /**
     * Profile, goals, alarms and watch options as the cloud stores them. Unset values stay null.
     */
    public static LocalSettingsModel packUserSettingsForUpload(Context context) {
        LocalSettingsModel model = new LocalSettingsModel();

        model.setName(SharedPreferencesHelper.getGreetingUserName(context));
        // With no choice made, is24hFormat follows the phone's setting, and that is what is
        // uploaded.
        model.setTimeFormat(is24hFormat(context) ? LocalSettingsModel.TIME_FORMAT_24H : LocalSettingsModel.TIME_FORMAT_12H);
        model.setUnitSystem(isMetricFormat(context) ? LocalSettingsModel.UNIT_SYSTEM_METRIC : LocalSettingsModel.UNIT_SYSTEM_IMPERIAL);

        int gender = SharedPreferencesHelper.getActivityInfoGender(context);
        // -1 marks every unset profile value; those fields stay null in the upload instead of
        // sending -1.
        if (gender != -1) {
            // Any gender other than female uploads as male; updateUserSettings maps female back to
            // 0 and everything else to 1.
            model.setGender(gender == ActivityInfoFragment.GENDER_FEMALE ? LocalSettingsModel.GENDER_FEMALE : LocalSettingsModel.GENDER_MALE);
        }
        long birthday = SharedPreferencesHelper.getActivityInfoDateOfBirth(context);
        if (birthday != -1) {
            model.setBirthday(birthday);
        }
        int weight = SharedPreferencesHelper.getActivityInfoWeight(context);
        if (weight != -1) {
            model.setWeight(weight);
        }
        int height = SharedPreferencesHelper.getActivityInfoHeight(context);
        if (height != -1) {
            model.setHeight(height);
        }

        // Goals are stored as floats; steps, calories and sleep are cut to int, while distance
        // keeps its fraction.
        float steps = SharedPreferencesHelper.getActiveGoal(Constants.GoalType.STEPS, context);
        if (steps != -1) {
            model.setStepsGoal((int) steps);
        }
        float calories = SharedPreferencesHelper.getActiveGoal(Constants.GoalType.CALORIES, context);
        if (calories != -1) {
            model.setCaloriesGoal((int) calories);
        }
        float distance = SharedPreferencesHelper.getActiveGoal(Constants.GoalType.DISTANCE, context);
        if (distance != -1) {
            model.setDistanceGoal(distance);
        }
        float sleep = SharedPreferencesHelper.getActiveGoal(Constants.GoalType.SLEEP, context);
        if (sleep != -1) {
            model.setSleepGoal((int) sleep);
        }

        Realm realm = Realm.getDefaultInstance();
        List<AlarmCloudDetailsModel> cloudAlarms = new ArrayList<>();
        for (Alarm alarm : DatabaseManager.getInstance().getAllAlarms(realm)) {
            AlarmCloudDetailsModel cloudAlarm = new AlarmCloudDetailsModel();
            cloudAlarm.setId(alarm.getId());
            cloudAlarm.setName(alarm.getName());
            cloudAlarm.setHours(alarm.getNumberOfHours());
            cloudAlarm.setMinutes(alarm.getNumberOfMinutes());
            // Bit 0 of the alarm's status byte is its on/off switch; AlarmHelpers reads the repeat
            // days from the same byte.
            cloudAlarm.setEnabled(isBitSet(alarm.getIsEnabled(), (byte) 0));
            cloudAlarm.setWeekDays(AlarmHelpers.getWeekDaysRepeatPattern(alarm.getIsEnabled()));
            cloudAlarms.add(cloudAlarm);
        }
        // Closed only after the loop, since the alarm objects are read through the open Realm.
        realm.close();
        model.setAlarmsSettings(cloudAlarms);

        model.setIntensity(SharedPreferencesHelper.getIntPreference(SharedPreferencesHelper.PREF_BACKLIGHT_INTENSITY,
                Constants.DEFAULT_BACKLIGHT_INTENSITY, context));
        int timeoutIndex = SharedPreferencesHelper.getIntPreference(SharedPreferencesHelper.PREF_BACKLIGHT_TIMEOUT, Constants.BACKLIGH_TIMEOUT_UNSET, context);
        // The unset index still uploads a value: getWatchTimeoutDuration gives
        // DEFAULT_BACKLIGHT_TIMEOUT for any index outside 0 to 4.
        model.setTimeout(getWatchTimeoutDuration(timeoutIndex));
        model.setSecondsHand(SharedPreferencesHelper.getBooleanPreference(SharedPreferencesHelper.PREF_DISPLAY_SECOND_HAND, true, context));

        NotificationSettingsItem notifications = new NotificationSettingsItem();
        // ComplexPreferences parses the stored JSON with Gson into a raw List; a list of JSON
        // strings comes back as strings, and nothing stored gives null.
        notifications.setApps(VectorApplication.getPrefInstance().getObject(SharedPreferencesHelper.PREFS_APP_NOTIFICATION_ALL, List.class));
        notifications.setDisplay(SharedPreferencesHelper.getIntPreference(SharedPreferencesHelper.PREF_NOTIFICATION_DISPLAY,
                SharedPreferencesHelper.SETTINGS_NOTIFICATION_DISPLAY_CONTENT, context));
        model.setNotifList(notifications);

        UserSettings userSettings = new UserSettings();
        // Each switch uploads its stored value or its SharedPreferencesHelper default, so the
        // cloud always gets all eight.
        userSettings.setLinkLostIcon(SharedPreferencesHelper.getBooleanPreference(SharedPreferencesHelper.PREF_LINK_LOST_ICON, SharedPreferencesHelper.DEFAULT_LINK_LOST_ICON, context));
        userSettings.setLinkLostNotification(SharedPreferencesHelper.getBooleanPreference(SharedPreferencesHelper.PREF_LINK_LOST_NOTIFICATION, SharedPreferencesHelper.DEFAULT_LINK_LOST_NOTIFICATION, context));
        userSettings.setLowBatteryIcon(SharedPreferencesHelper.getBooleanPreference(SharedPreferencesHelper.PREF_LOW_BATTERY_ICON, SharedPreferencesHelper.DEFAULT_LOW_BATTERY_ICON, context));
        userSettings.setLowBatteryNotification(SharedPreferencesHelper.getBooleanPreference(SharedPreferencesHelper.PREF_LOW_BATTERY_NOTIFICATION, SharedPreferencesHelper.DEFAULT_LOW_BATTERY_NOTIFICATION, context));
        userSettings.setGoalAchievementAlert(SharedPreferencesHelper.getBooleanPreference(SharedPreferencesHelper.PREFS_ACTIVITY_GOAL_ACHIEVEMENT, SharedPreferencesHelper.DEFAULT_GOAL_ACHIEVEMENT, context));
        userSettings.setGoalAlmostAlert(SharedPreferencesHelper.getBooleanPreference(SharedPreferencesHelper.PREFS_ACTIVITY_GOAL_ALMOST, SharedPreferencesHelper.DEFAULT_GOAL_ALMOST, context));
        userSettings.setActivityReminder(SharedPreferencesHelper.getBooleanPreference(SharedPreferencesHelper.PREFS_ACTIVITY_REMINDER, SharedPreferencesHelper.DEFAULT_GOAL_REMINDER, context));
        userSettings.setActivityNewsletter(SharedPreferencesHelper.getBooleanPreference(SharedPreferencesHelper.PREFS_ACTIVITY_NEWSLETTER, SharedPreferencesHelper.DEFAULT_GOAL_NEWSLETTER, context));
        model.setUserSettings(userSettings);

        return model;
    }

    /**
     * Writes the cloud copy into the local settings. The setters mark the watch fields dirty, so
     * syncChangesFromCloudToWatch then sends them. Fields the cloud lacks keep their local value.
     */
    public static void updateUserSettings(RemoteSettingsModel remoteSettings, Context context) {
        // A null copy changes nothing.
        if (remoteSettings == null) {
            return;
        }

        if (remoteSettings.getName() != null) {
            SharedPreferencesHelper.setGreetingUserName(remoteSettings.getName(), context);
        }
        if (remoteSettings.getTimeFormat() != null) {
            // Only the 12h marker selects 12-hour and any other non-null value 24-hour; the unit
            // system likewise becomes metric unless the value is the imperial marker.
            SharedPreferencesHelper.setTimeFormatPreference(RemoteSettingsModel.TIME_FORMAT_12H.equals(remoteSettings.getTimeFormat())
                    ? SharedPreferencesHelper.TIME_FORMAT_12 : SharedPreferencesHelper.TIME_FORMAT_24, context);
        }
        if (remoteSettings.getUnitSystem() != null) {
            SharedPreferencesHelper.setUnitSystemFormatPreference(RemoteSettingsModel.UNIT_SYSTEM_IMPERIAL.equals(remoteSettings.getUnitSystem())
                    ? SharedPreferencesHelper.UNIT_SYSTEM_IMPERIAL : SharedPreferencesHelper.UNIT_SYSTEM_METRIC, context);
        }
        if (remoteSettings.getGender() != null) {
            // 0 for female and 1 for any other non-null value, the numbering getCaloriesBase
            // relies on.
            SharedPreferencesHelper.setActivityInfoGender(RemoteSettingsModel.GENDER_FEMALE.equals(remoteSettings.getGender()) ? 0 : 1, context);
        }
        if (remoteSettings.getBirthday() != null) {
            SharedPreferencesHelper.setActivityInfoDateOfBirth(remoteSettings.getBirthday(), context);
        }
        if (remoteSettings.getWeight() != null) {
            SharedPreferencesHelper.setActivityInfoWeight(remoteSettings.getWeight(), context);
            // Pounds are kept beside kilograms so the imperial form shows the same weight: 70 kg
            // stores 154 lb.
            SharedPreferencesHelper.setIntPreference(SharedPreferencesHelper.PREFS_SETTINGS_ACTIVITY_INFO_WEIGHT_LBS,
                    convertWeightFromMetricToImperial(remoteSettings.getWeight()), context);
        }
        if (remoteSettings.getHeight() != null) {
            SharedPreferencesHelper.setActivityInfoHeight(remoteSettings.getHeight(), context);
            // Centimetres split into whole feet and rounded inches: 180 cm is 5.906 ft, so 5 ft
            // and round(0.906 * 12) = 11 in.
            float feet = convertHeightFromMetricToImperial(remoteSettings.getHeight());
            int feetRounded = getIntNumberOfFeet(feet);
            SharedPreferencesHelper.setIntPreference(SharedPreferencesHelper.PREFS_SETTINGS_ACTIVITY_INFO_HEIGHT_FEET, feetRounded, context);
            SharedPreferencesHelper.setIntPreference(SharedPreferencesHelper.PREFS_SETTINGS_ACTIVITY_INFO_HEIGHT_INCHES,
                    getNoInchesFromNoFeet(feet - feetRounded), context);
        }

        if (remoteSettings.getStepsGoal() != null) {
            SharedPreferencesHelper.setActiveGoal(remoteSettings.getStepsGoal(), Constants.GoalType.STEPS, context);
        }
        if (remoteSettings.getCaloriesGoal() != null) {
            SharedPreferencesHelper.setActiveGoal(remoteSettings.getCaloriesGoal(), Constants.GoalType.CALORIES, context);
        }
        if (remoteSettings.getDistanceGoal() != null) {
            SharedPreferencesHelper.setActiveGoal(remoteSettings.getDistanceGoal(), Constants.GoalType.DISTANCE, context);
        }
        if (remoteSettings.getSleepGoal() != null) {
            SharedPreferencesHelper.setActiveGoal(remoteSettings.getSleepGoal(), Constants.GoalType.SLEEP, context);
        }

        List<AlarmCloudDetailsModel> cloudAlarms = remoteSettings.getAlarmsSettings();
        if (cloudAlarms != null) {
            Realm realm = Realm.getDefaultInstance();
            // The cloud list replaces the local one: all alarms are deleted, then recreated from
            // the cloud entries without their cloud ids; an empty list leaves no alarms, a null
            // list leaves them untouched.
            DatabaseManager.getInstance().deleteAllAlarms(realm);
            for (AlarmCloudDetailsModel cloudAlarm : cloudAlarms) {
                // Missing week days count as an empty list, so the alarm gets no repeat days.
                List<String> weekDays = cloudAlarm.getWeekDays() == null ? new ArrayList<String>() : cloudAlarm.getWeekDays();
                DatabaseManager.getInstance().createAlarm(realm, cloudAlarm.getName(), cloudAlarm.getHours(), cloudAlarm.getMinutes(),
                        AlarmHelpers.getAlarmStatusFromCloudInfo(weekDays, cloudAlarm.isEnabled()));
            }
            realm.close();
            // Posted after every alarm was written, so listeners that reload see the new set.
            VectorApplication.getEventBus().post(new AlarmSyncFromCloudEvent());
        }

        BackLightItem backLight = remoteSettings.getBacklightSettings();
        if (backLight != null) {
            SharedPreferencesHelper.setIntPreference(SharedPreferencesHelper.PREF_BACKLIGHT_INTENSITY, backLight.getIntensity(), context);
            // Maps seconds back to an option index; a timeout that matches no option leaves the
            // stored index as it was.
            for (int index = 0; index < BACKLIGHT_TIMEOUTS.length; index++) {
                if (BACKLIGHT_TIMEOUTS[index] == backLight.getTimeout()) {
                    SharedPreferencesHelper.setIntPreference(SharedPreferencesHelper.PREF_BACKLIGHT_TIMEOUT, index, context);
                }
            }
        }

        // These getters need the preferences block, and the seconds hand is unboxed, so an
        // account created with only the sign-up preferences has none of them yet.
        try {
            SharedPreferencesHelper.setBooleanPreference(SharedPreferencesHelper.PREF_DISPLAY_SECOND_HAND, remoteSettings.getSecondsHandActive(), context);
        } catch (NullPointerException e) {
            log.debug("CLOUD SETTINGS: no seconds hand value in the cloud copy.");
        }
        try {
            NotificationSettingsItem notifications = remoteSettings.getNotifs();
            if (notifications != null) {
                updateNotifiedApps(notifications, context);
            }
            UserSettings userSettings = remoteSettings.getUserSettings();
            if (userSettings != null) {
                SharedPreferencesHelper.setBooleanPreference(SharedPreferencesHelper.PREF_LINK_LOST_ICON, userSettings.isLinkLostIcon(), context);
                SharedPreferencesHelper.setBooleanPreference(SharedPreferencesHelper.PREF_LINK_LOST_NOTIFICATION, userSettings.isLinkLostNotification(), context);
                SharedPreferencesHelper.setBooleanPreference(SharedPreferencesHelper.PREF_LOW_BATTERY_ICON, userSettings.isLowBatteryIcon(), context);
                SharedPreferencesHelper.setBooleanPreference(SharedPreferencesHelper.PREF_LOW_BATTERY_NOTIFICATION, userSettings.isLowBatteryNotification(), context);
                SharedPreferencesHelper.setBooleanPreference(SharedPreferencesHelper.PREFS_ACTIVITY_GOAL_ACHIEVEMENT, userSettings.isGoalAchievementAlert(), context);
                SharedPreferencesHelper.setBooleanPreference(SharedPreferencesHelper.PREFS_ACTIVITY_GOAL_ALMOST, userSettings.isGoalAlmostAlert(), context);
                SharedPreferencesHelper.setBooleanPreference(SharedPreferencesHelper.PREFS_ACTIVITY_REMINDER, userSettings.isActivityReminder(), context);
                SharedPreferencesHelper.setBooleanPreference(SharedPreferencesHelper.PREFS_ACTIVITY_NEWSLETTER, userSettings.isActivityNewsletter(), context);
            }
        } catch (NullPointerException e) {
            log.debug("CLOUD SETTINGS: no preferences block in the cloud copy.");
        }
    }

    private static void updateNotifiedApps(NotificationSettingsItem notifications, Context context) {
        // A null app list keeps the stored selection; otherwise it replaces it whole.
        List<String> apps = notifications.getApps();
        if (apps != null) {
            // Every app of the old list is switched off before the new list switches its apps on,
            // so an app dropped in the cloud ends up off and an app in both ends up on.
            List<String> oldApps = VectorApplication.getPrefInstance().getObject(SharedPreferencesHelper.PREFS_APP_NOTIFICATION_ALL, List.class);
            if (oldApps != null) {
                for (String app : oldApps) {
                    SharedPreferencesHelper.setSupportedAppNotification(app, false, context);
                }
            }
            for (String app : apps) {
                SharedPreferencesHelper.setSupportedAppNotification(app, true, context);
            }
            // The list itself is stored too, so the next download knows which apps to switch off.
            VectorApplication.getPrefInstance().putObject(SharedPreferencesHelper.PREFS_APP_NOTIFICATION_ALL, apps);
        }
        if (notifications.getDisplay() != null) {
            SharedPreferencesHelper.setIntPreference(SharedPreferencesHelper.PREF_NOTIFICATION_DISPLAY, notifications.getDisplay(), context);
        }
    }

    public static List<ContextualItem> packContextualSettingsForUpload(Context context) {
        // One item per key, in CONTEXTUAL_KEYS order, with the value "true" or "false"; an unset
        // key uploads its default.
        List<ContextualItem> items = new ArrayList<>();
        for (int i = 0; i < CONTEXTUAL_KEYS.length; i++) {
            boolean value = SharedPreferencesHelper.getBooleanPreference(CONTEXTUAL_KEYS[i], CONTEXTUAL_DEFAULTS[i], context);
            items.add(new ContextualItem(CONTEXTUAL_KEYS[i], String.valueOf(value)));
        }
        return items;
    }

    /**
     * Unknown keys are ignored. A changed value marks its watch dirty flag.
     */
    public static void updateContextualSettings(ResponseContextual responseContextual, Context context) {
        // Any missing level of the answer changes nothing.
        if (responseContextual == null || responseContextual.data == null || responseContextual.data.contextualDataList == null) {
            return;
        }

        for (ContextualItem item : responseContextual.data.contextualDataList) {
            for (int i = 0; i < CONTEXTUAL_KEYS.length; i++) {
                // Keys must match exactly and a null value is skipped; Boolean.parseBoolean reads
                // "true" in any case as true and any other text as false.
                if (CONTEXTUAL_KEYS[i].equals(item.getKey()) && item.getValue() != null) {
                    boolean value = Boolean.parseBoolean(item.getValue());
                    boolean oldValue = SharedPreferencesHelper.getBooleanPreference(CONTEXTUAL_KEYS[i], CONTEXTUAL_DEFAULTS[i], context);
                    SharedPreferencesHelper.setBooleanPreference(CONTEXTUAL_KEYS[i], value, context);
                    // Only a real change raises the flag; notifications has no watch flag and is
                    // only stored.
                    if (value != oldValue && CONTEXTUAL_DIRTY_FIELDS[i] != null) {
                        SharedPreferencesHelper.setDirtyField(CONTEXTUAL_DIRTY_FIELDS[i], true, context);
                    }
                }
            }
        }
    }

    /**
     * The apps now running on the watch, each with the streams placed on it, plus the versions the
     * cloud needs to store them as this account's defaults.
     */
    public static UpdateDefaultsModel getCurrentWatchAppsState(Context context) {
        UpdateDefaultsModel model = new UpdateDefaultsModel();
        model.setAppVersion(getAppVersionName(context));
        model.setBuildNumber(String.valueOf(getAppVersionCode(context)));
        model.setDeviceType(Constants.DEVICE_TYPE);

        SystemInfo systemInfo = VectorApplication.getPrefInstance().getObject(SharedPreferencesHelper.PREF_LAST_KNOWN_SYSTEM_INFO, SystemInfo.class);
        // Null when the watch never reported system info.
        model.setKernelVersion(getSystemInfoAsString(systemInfo, "kernel"));

        String shape = SharedPreferencesHelper.getWatchShape(context);
        // Any shape other than "round" counts as the square model; no stored shape leaves
        // compatibility unset.
        if (shape != null) {
            model.setCompatibility(shape.equalsIgnoreCase("round") ? WatchType.ROUND_240.asString() : WatchType.SQUARE_144.asString());
        }

        // The INSTALLED streams are read once and matched to each app by the app uuid of their
        // placement.
        List<Stream> placedStreams = StreamsDatabaseHandler.getStreamsWithGivenState(Stream.State.INSTALLED, context);
        List<UpdateAppDetailsModel> apps = new ArrayList<>();
        // Apps keep their running order, and an app with no placed stream still appears, with an
        // empty channel list.
        for (String appUuid : CloudAppsDatabaseHandler.getAppUuidsInRunningOrder(context)) {
            UpdateAppDetailsModel app = new UpdateAppDetailsModel();
            app.setAppUuid(appUuid);

            List<UpdateStreamChannelModel> channels = new ArrayList<>();
            for (Stream stream : placedStreams) {
                // stringsAreTheSame also lets a null app uuid match a placement whose app uuid is
                // null.
                if (stream.getStreamPlacement() != null && stringsAreTheSame(appUuid, stream.getStreamPlacement().getAppUuid())) {
                    UpdateStreamChannelModel channel = new UpdateStreamChannelModel();
                    channel.setStreamUuid(stream.getUuid());
                    channel.setStreamChannelSettings(stream.getChannelSettings());
                    channels.add(channel);
                }
            }
            app.setStreamChannels(channels);
            apps.add(app);
        }
        model.setCurrentApps(apps);

        return model;
    }

    /**
     * Every stream a face element names as its default must come with the app.
     */
    public static boolean checkAppStreams(DownloadedAppContainer container) {
        // container.data and its app must not be null; an app without content or faces has nothing
        // to check and passes.
        if (container.data.app.content == null || container.data.app.content.watchfaces == null) {
            return true;
        }

        for (Watchface watchface : container.data.app.content.watchfaces) {
            if (watchface == null || watchface.getElements() == null) {
                continue;
            }
            for (Element element : watchface.getElements()) {
                if (element == null || element.getDefaultStreamUUID() == null) {
                    continue;
                }
                // Linear search per element: the first missing default stream fails the whole app,
                // and a null stream list fails any element that names one.
                boolean found = false;
                if (container.data.app.streams != null) {
                    for (Stream stream : container.data.app.streams) {
                        if (stream != null && stringsAreTheSame(element.getDefaultStreamUUID(), stream.getUuid())) {
                            found = true;
                            break;
                        }
                    }
                }
                if (!found) {
                    log.error("App " + container.data.app.uuid + " misses default stream " + element.getDefaultStreamUUID());
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * A stream is live when one of its settings is of type LIVE_STREAM.
     */
    public static boolean isLiveStream(Stream stream) {
        // The chosen channel settings are checked first, then every possible setting; the first
        // LIVE_STREAM found answers true.
        if (stream.getChannelSettings() != null && stream.getChannelSettings().getUserSettings() != null) {
            for (Setting setting : stream.getChannelSettings().getUserSettings().values()) {
                if (isLiveStreamSetting(setting)) {
                    return true;
                }
            }
        }
        if (stream.getStreamPossibleSettings() != null && stream.getStreamPossibleSettings().getSettings() != null) {
            for (Map.Entry<String, Setting[]> entry : stream.getStreamPossibleSettings().getSettings().entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                for (Setting setting : entry.getValue()) {
                    if (isLiveStreamSetting(setting)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean isLiveStreamSetting(Setting setting) {
        // The constant is the receiver of equals, so a null type is simply not live.
        return setting != null && Stream.SettingsDefaultTypes.LIVE_STREAM.getVal().equals(setting.type);
    }

    //endregion

    //region Local data resets

    /**
     * Removes the user's settings, so every getter reads its default again.
     */
    public static void resetUserSettings(Context context) {
        // Keys are removed rather than set to defaults, so each getter's own default applies.
        SharedPreferences.Editor editor = SharedPreferencesHelper.getSharedPreferencesFile(context).edit();
        for (String key : USER_SETTINGS_KEYS) {
            editor.remove(key);
        }
        // The dirty and changed flags go as well, so nothing queued for the watch or the cloud
        // survives the reset.
        for (String key : WATCH_SETTINGS_DIRTY_FIELDS) {
            editor.remove(key);
        }
        for (String key : CHANGED_SETTINGS_FLAGS) {
            editor.remove(key);
        }
        editor.remove(SharedPreferencesHelper.FLAG_CHANGED_CONTEXTUAL);
        editor.commit();
    }

    /**
     * Empties every local table: apps, streams, resources, activity, calendar, logs and alarms.
     */
    public static void resetDatabase(Context context) {
        ContentResolver resolver = context.getContentResolver();
        // Deletes every row of each table through the content provider, then clears the Realm
        // alarms too.
        Uri[] tables = {
                VectorContentProvider.CONTENT_URI_CLOUD,
                VectorContentProvider.CONTENT_URI_STREAM,
                VectorContentProvider.CONTENT_URI_APPS_RESOURCES,
                VectorContentProvider.CONTENT_URI_RESOURCES,
                VectorContentProvider.CONTENT_URI_ACTIVITY,
                VectorContentProvider.CONTENT_URI_CALENDAR,
                VectorContentProvider.CONTENT_URI_CONTEXTUAL,
                VectorContentProvider.CONTENT_URI_SLEEP,
                VectorContentProvider.CONTENT_URI_STEPS,
                VectorContentProvider.CONTENT_URI_LOGS,
                VectorContentProvider.CONTENT_URI_ALARM
        };
        for (Uri table : tables) {
            resolver.delete(table, null, null);
        }

        Realm realm = Realm.getDefaultInstance();
        DatabaseManager.getInstance().deleteAllAlarms(realm);
        realm.close();
    }

    /**
     * Clears the apps, streams and their resources before the defaults are downloaded again.
     */
    public static void resetDefaultAppsTables(Context context) {
        ContentResolver resolver = context.getContentResolver();
        // Activity, calendar, logs and alarms stay; only the four app and resource tables are
        // emptied.
        resolver.delete(VectorContentProvider.CONTENT_URI_CLOUD, null, null);
        resolver.delete(VectorContentProvider.CONTENT_URI_STREAM, null, null);
        resolver.delete(VectorContentProvider.CONTENT_URI_APPS_RESOURCES, null, null);
        resolver.delete(VectorContentProvider.CONTENT_URI_RESOURCES, null, null);
    }

    //endregion

    //region Locale

    /**
     * Applies the language to the app's resources. With persist (a choice made by the user, not
     * a follow of the system language) it is also stored under prefs_locale.
     */
    public static void setLocale(String language, Context context, boolean persist) {
        // new Locale keeps the code as given, e.g. "de" with no country.
        Locale locale = new Locale(language);
        // Locale.setDefault changes the default for the whole process, so formatting elsewhere
        // follows it as well as the resources.
        Locale.setDefault(locale);

        updateResourcesLocale(context.getResources(), locale);
        // The application context has its own Resources, which would otherwise keep the old
        // language for code that reads strings through it.
        if (context.getApplicationContext() != null) {
            updateResourcesLocale(context.getApplicationContext().getResources(), locale);
        }

        if (persist) {
            SharedPreferencesHelper.setStringPreference(SharedPreferencesHelper.PREFS_LOCALE, language, context);
        }
    }

    private static void updateResourcesLocale(Resources resources, Locale locale) {
        // Works on a copy of the current configuration so only the locale changes.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static void setAppLanguage(String language, Context context) {
        SharedPreferencesHelper.setStringPreference(SharedPreferencesHelper.PREFS_APP_LANGUAGE, language, context);
    }

    /**
     * The language the app's resources use now.
     */
    public static String getLocaleString(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * The watch follows the phone language only with the "default" language option.
     */
    public static boolean isDefaultLanguageSelected(Context context) {
        // With nothing stored the option reads as English, so the watch follows the phone only
        // after the user picks the default option.
        return SharedPreferencesHelper.getIntPreference(SharedPreferencesHelper.PREF_WATCH_LANGUAGE_SELECTED, R.id.option_en, context)
                == R.id.option_default;
    }

    /**
     * Sends the language's locale file to the watch over VFTP; the transfer manager then sends the
     * localization setting. The flag stays set until the transfer starts, so a file that cannot go
     * now goes at the next connection.
     */
    public static void dispatchLocaleFile(String language, Context context) {
        // Language and flag are stored before the connection check, so an offline call still
        // leaves the file pending for startConnectionEstablishedDrivenSyncs.
        SharedPreferencesHelper.setStringPreference(SharedPreferencesHelper.PREF_LOCALE_WATCH, language, context);
        SharedPreferencesHelper.setBooleanPreference(SharedPreferencesHelper.FLAG_SYNC_LOCALE_TO_WATCH, true, context);

        if (!isWatchConnected()) {
            log.debug("LOCALE - watch not connected, " + language + " is sent at the next connection.");
            return;
        }

        String path = getLocaleFilePath(language);
        try {
            // The whole asset is read into memory in 1 KB chunks before anything is sent.
            InputStream inputStream = context.getAssets().open(path);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            int read;
            while ((read = inputStream.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            inputStream.close();

            byte[] content = buffer.toByteArray();
            VectorApplication.getTransferManager().sendFile(content, 0, Constants.VftpFileType.FILE_TYPE_LOCALE_TMP,
                    (short) content.length, true, true);
        } catch (IOException e) {
            // A missing or unreadable asset is only logged; the flag stays set, so the same file
            // is tried again at the next new connection.
            log.error("LOCALE - cannot read locale file " + path + ": " + e.getMessage());
        }
    }

    /**
     * Asset path of a language's compressed locale file, e.g. localization/locale_de_DE.compressed.
     * English uses the UK file.
     */
    private static String getLocaleFilePath(String language) {
        // E.g. "fr" gives localization/locale_fr_FR.compressed and English the _UK file; Locale.US
        // keeps the upper-casing independent of the phone's language, as in Turkish where "i"
        // would otherwise change.
        String region = Constants.SupportedLanguages.ENGLISH.getShortName().equals(language) ? "UK" : language.toUpperCase(Locale.US);
        return "localization/locale_" + language + "_" + region + ".compressed";
    }

    /**
     * Re-arms the locale sync after the watch OS or the app changed, so the watch gets its
     * language file again. Nothing is re-armed when no language was ever sent.
     */
    public static void resetLocaleFlag(Context context) {
        if (SharedPreferencesHelper.getStringPreference(SharedPreferencesHelper.PREF_LOCALE_WATCH, null, context) != null) {
            SharedPreferencesHelper.setBooleanPreference(SharedPreferencesHelper.FLAG_SYNC_LOCALE_TO_WATCH, true, context);
        }
    }

    //endregion

    //region Notifications

    /**
     * Notification-listener access as listed in Settings.Secure "enabled_notification_listeners".
     */
    public static boolean isNotificationListenerPermissionsEnabled(Context context) {
        // A substring test on the stored listener list, so any entry that contains the package
        // name counts.
        String enabledListeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        return enabledListeners != null && enabledListeners.contains(context.getPackageName());
    }

    /**
     * Turns on notifications for phone calls, system notifications and every installed app, then
     * uploads the list.
     */
    public static void enableAllByDefault(Context context) {
        SharedPreferencesHelper.setSystemNotification(true, context);

        List<String> notifList = new ArrayList<>();
        // A package that appears twice is listed and switched on only once.
        for (AppInfoModel app : AppSignatureRetriever.getInstalledApps(AppSignatureRetriever.AppType.ALL_APPS, context)) {
            if (!notifList.contains(app.packetName)) {
                notifList.add(app.packetName);
                SharedPreferencesHelper.setSupportedAppNotification(app.packetName, true, context);
            }
        }
        // phone_call is switched on even if already listed, and added to the list only once.
        SharedPreferencesHelper.setSupportedAppNotification("phone_call", true, context);
        if (!notifList.contains("phone_call")) {
            notifList.add("phone_call");
        }

        VectorApplication.getPrefInstance().putObject(SharedPreferencesHelper.PREFS_APP_NOTIFICATION_ALL, notifList);
        SharedPreferencesHelper.setBooleanPreference(SharedPreferencesHelper.PREFS_NOTIF_FIRST_TIME, false, context);

        // Ends by raising the upload flag and starting the sync service, so the new list reaches
        // the cloud.
        triggerUserSettingsSyncToCloud(context);
    }

    /**
     * Sends the stored display option (0 off, 1 content, 2 alert; 1 when unset) to the watch.
     */
    public static void syncNotificationDisplayOption(Context context) {
        int option = SharedPreferencesHelper.getIntPreference(SharedPreferencesHelper.PREF_NOTIFICATION_DISPLAY,
                SharedPreferencesHelper.SETTINGS_NOTIFICATION_DISPLAY_CONTENT, context);
        BluetoothManager.sendNotificationMode(context, Constants.getNotificationModeFromValue(option));
    }

    /**
     * The watch can only show notification text in the languages it has files for. In any other
     * phone language a "content" choice becomes "alert".
     */
    public static void updateOptionsNotificationDisplay(Context context) {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        boolean isSupported = false;
        // Compares only the language code, e.g. "de" from a German-Austrian locale matches a "de"
        // entry.
        for (Constants.SupportedLanguages supportedLanguage : Constants.SupportedLanguages.values()) {
            if (supportedLanguage.getShortName().equals(language)) {
                isSupported = true;
            }
        }

        int option = SharedPreferencesHelper.getIntPreference(SharedPreferencesHelper.PREF_NOTIFICATION_DISPLAY,
                SharedPreferencesHelper.SETTINGS_NOTIFICATION_DISPLAY_CONTENT, context);
        // Only content is downgraded; off and alert stay, and nothing is raised back to content
        // when the language becomes supported.
        if (!isSupported && option == SharedPreferencesHelper.SETTINGS_NOTIFICATION_DISPLAY_CONTENT) {
            SharedPreferencesHelper.setIntPreference(SharedPreferencesHelper.PREF_NOTIFICATION_DISPLAY,
                    SharedPreferencesHelper.SETTINGS_NOTIFICATION_DISPLAY_ALERT, context);
        }
    }

    /**
     * The contact's display name for a phone number, or the number when no contact matches.
     */
    public static String getContactName(Context context, String phoneNumber) {
        // A null or empty number is returned as it is, without a lookup.
        if (phoneNumber == null || phoneNumber.isEmpty()) {
            return phoneNumber;
        }

        String contactName = phoneNumber;
        // Uri.encode keeps characters such as + and # from being read as URI syntax.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            // With several matches the first row's name wins; a null cursor or no row keeps the
            // number.
            if (cursor.moveToFirst()) {
                contactName = cursor.getString(0);
            }
            cursor.close();
        }
        return contactName;
    }

    public static boolean isSystemApp(String packageName, Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            // FLAG_SYSTEM marks apps installed on the system image; an unknown package is not a
            // system app.
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    //endregion

    //region UI

    /**
     * Shows text in the notification dialog for the given time. A context that cannot hold a
     * dialog (not an activity, or one that is finishing) gets a toast instead.
     */
    public static void displayNotificationAlertDialog(final String text, final int durationMs, final Context context) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable show = new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs on the main thread, since the activity may finish
                // between the post and the run.
                if (context instanceof Activity && !((Activity) context).isFinishing()) {
                    final AlertDialog dialog = CustomNotificationDialog.create(context, LayoutInflater.from(context), text).create();
                    dialog.show();
                    // The dismissal checks again that the dialog is up and the activity alive,
                    // since either can change during the delay.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog.isShowing() && !((Activity) context).isFinishing()) {
                                dialog.dismiss();
                            }
                        }
                    }, durationMs);
                } else {
                    // Toasts have two lengths only: above 2000 ms is long and anything else short,
                    // e.g. 1500 ms is short.
                    Toast.makeText(context.getApplicationContext(), text,
                            durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Runs at once on the main thread; from any other thread the UI work is posted to it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            mainHandler.post(show);
        }
    }

    /**
     * Opens the main screen, which routes to whatever the app state needs, and closes the caller.
     */
    public static void goToMain(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP removes the activities above an existing main screen instead of stacking a new
        // one on them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            // A context that is not an activity has no task to start in, so NEW_TASK is required.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);

        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    //endregion

    //region Phone state and build

    public static boolean isInternetEnabled(Context context) {
        return NetworkUtils.isOnline(context);
    }

    /**
     * Phone battery in percent from the sticky ACTION_BATTERY_CHANGED broadcast, or
     * PREF_PHONE_BATTERY_UNDEFINED when there is none.
     */
    public static float getPhoneBatteryLevel(Context context) {
        // Registering a null receiver for the sticky battery broadcast only returns its last
        // intent; nothing stays registered.
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryStatus == null) {
            return SharedPreferencesHelper.PREF_PHONE_BATTERY_UNDEFINED;
        }
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level < 0 || scale <= 0) {
            return SharedPreferencesHelper.PREF_PHONE_BATTERY_UNDEFINED;
        }
        // Scaled to percent, e.g. level 45 of scale 50 gives 90.0.
        return level * 100.0f / scale;
    }

    /**
     * Build flavours are marked in the version name: "-d" dev (see VectorApplication), "-a" alpha,
     * "-b" beta. Release names carry no suffix.
     */
    public static boolean isDevBuild() {
        // A substring test anywhere in the name, e.g. "1.3-d2" counts as dev.
        return getAppVersionName(VectorApplication.getAppContext()).contains("-d");
    }

    public static boolean isAlphaBuild() {
        return getAppVersionName(VectorApplication.getAppContext()).contains("-a");
    }

    public static boolean isBetaBuild() {
        return getAppVersionName(VectorApplication.getAppContext()).contains("-b");
    }

    private static String getAppVersionName(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A missing name gives the empty string, so the flavour tests above just give false.
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    //endregion

    //region Time

    public static int getCurrentTime() {
        // Seconds since the epoch, cut to int.
        return (int) DateTimeUtils.getCurrentTimeInSeconds();
    }

    /**
     * Timestamp (seconds) of the newest activity day stored, -1 when there is none.
     */
    public static int getActivitySyncLastTimestamp(Context context) {
        Realm realm = Realm.getDefaultInstance();
        long timestamp = DatabaseManager.getInstance().getActivitySyncLastTimestamp(realm);
        realm.close();
        return (int) timestamp;
    }

    /**
     * Calendar.AM or Calendar.PM for an hour of 0 to 23.
     */
    public static int getTimeOfDay(int hour) {
        // Noon (12) is PM and midnight (0) is AM.
        return hour >= 12 ? Calendar.PM : Calendar.AM;
    }

    /**
     * Full years since the birthday.
     */
    public static int calculateAgeBasedOnBirthdayInMillis(long birthdayInMillis) {
        Calendar birthday = Calendar.getInstance();
        birthday.setTimeInMillis(birthdayInMillis);
        Calendar today = Calendar.getInstance();

        // Year difference, minus one while this year's birthday is still ahead: 34 years apart by
        // year with the birthday month still to come gives 33; on the birthday itself nothing is
        // taken off.
        int age = today.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);
        if (today.get(Calendar.MONTH) < birthday.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == birthday.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < birthday.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    /**
     * The 24-hour choice of the account profile; the phone's setting while none was made.
     */
    public static boolean is24hFormat(Context context) {
        int timeFormat = SharedPreferencesHelper.getTimeFormatPreference(context);
        if (timeFormat == -1) {
            return android.text.format.DateFormat.is24HourFormat(context);
        }
        return timeFormat == SharedPreferencesHelper.TIME_FORMAT_24;
    }

    //endregion

    //region Units, goals and profile

    public static boolean isMetricFormat(Context context) {
        // Any stored value other than UNIT_SYSTEM_METRIC reads as imperial.
        return SharedPreferencesHelper.getUnitSystemFormatPreference(context) == SharedPreferencesHelper.UNIT_SYSTEM_METRIC;
    }

    public static float convertCmToKm(long centimeters) {
        // Float division, e.g. 250000 cm gives 2.5 km.
        return centimeters / CM_IN_KM;
    }

    public static float convertCmToMiles(long centimeters) {
        return centimeters / CM_IN_MILE;
    }

    /**
     * Metres to kilometres or miles, as the unit system shows distances.
     */
    public static float getDistanceWithCrtUnitSystem(Context context, float meters) {
        // Metres pass through centimetres cut to a long, so fractions below 1 cm are dropped:
        // 1234.567 m becomes 123456 cm, 1.23456 km.
        return isMetricFormat(context) ? convertCmToKm((long) (meters * 100)) : convertCmToMiles((long) (meters * 100));
    }

    /**
     * Height in feet, fraction included.
     */
    public static float convertHeightFromMetricToImperial(int centimeters) {
        return centimeters / CM_IN_FOOT;
    }

    public static int getIntNumberOfFeet(float feet) {
        // Truncates, so 5.9 ft gives 5.
        return (int) feet;
    }

    /**
     * Inches in a fraction of a foot, rounded.
     */
    public static int getNoInchesFromNoFeet(float fractionOfFoot) {
        // E.g. 0.5 ft gives 6 in.
        return Math.round(fractionOfFoot * 12);
    }

    public static int convertHeightFromImperialToMetric(int feet, int inches) {
        // Total inches times 2.54, rounded: 5 ft 11 in is 71 in, 180.34, so 180 cm.
        return Math.round((feet * 12 + inches) * CM_IN_INCH);
    }

    public static int convertWeightFromMetricToImperial(int kilograms) {
        return Math.round(kilograms * LBS_IN_KG);
    }

    public static int convertWeightFromImperialToMetric(int pounds) {
        // 154 lb gives round(69.85) = 70 kg, so 70 kg survives a round trip through pounds.
        return Math.round(pounds / LBS_IN_KG);
    }

    /**
     * Gender, birthday, height and weight are all set.
     */
    public static boolean hasPersonalInfo(Context context) {
        // Each value reads -1 while unset, and one missing value makes the result false.
        return SharedPreferencesHelper.getActivityInfoGender(context) != -1
                && SharedPreferencesHelper.getActivityInfoDateOfBirth(context) != -1
                && SharedPreferencesHelper.getActivityInfoHeight(context) != -1
                && SharedPreferencesHelper.getActivityInfoWeight(context) != -1;
    }

    /**
     * Basal metabolic rate in kcal per day (Mifflin-St Jeor) from the profile, 0 without personal
     * info.
     */
    public static double getCaloriesBase(Context context) {
        if (!hasPersonalInfo(context)) {
            return 0;
        }
        int weight = SharedPreferencesHelper.getActivityInfoWeight(context);
        int height = SharedPreferencesHelper.getActivityInfoHeight(context);
        // Age is taken as of today, so the result changes on the birthday.
        int age = calculateAgeBasedOnBirthdayInMillis(SharedPreferencesHelper.getActivityInfoDateOfBirth(context));
        // Gender 0 is female, 1 male, as in ActivityInfoFragment.
        int genderTerm = SharedPreferencesHelper.getActivityInfoGender(context) == ActivityInfoFragment.GENDER_FEMALE ? -161 : 5;

        // E.g. male, 70 kg, 180 cm, 30 years: 700 + 1125 - 150 + 5 = 1680 kcal; female gives 1514.
        return 10.0 * weight + 6.25 * height - 5.0 * age + genderTerm;
    }

    /**
     * The highest goal a dial accepts: field 0 steps, field 2 distance in the unit shown.
     */
    public static float getMaxValueForField(Context context, int field) {
        // Only distance has a cap that depends on units; any other field, not just steps, gets the
        // 50000 cap.
        if (field == Constants.GoalType.DISTANCE.getVal()) {
            return isMetricFormat(context) ? MAX_DISTANCE_GOAL_KM : MAX_DISTANCE_GOAL_MILES;
        }
        return MAX_STEPS_GOAL;
    }

    /**
     * The goals that are set, as the watch takes them (distance in metres, sleep in hours).
     */
    public static List<GoalModel> getActiveGoals(Context context) {
        List<GoalModel> goals = new ArrayList<>();
        for (Constants.GoalType type : Constants.GoalType.values()) {
            // -1 marks an unset goal; a set value is cut to int, so a fractional goal such as 5.5
            // goes to the watch as 5.
            float value = SharedPreferencesHelper.getActiveGoal(type, context);
            if (value != -1) {
                goals.add(new GoalModel((int) value, type));
            }
        }
        return goals;
    }

    //endregion

    //region Backlight

    /**
     * Seconds for a timeout option index; the default timeout for an unknown index.
     */
    public static int getWatchTimeoutDuration(int optionIndex) {
        // Indexes 0 to 4 map to the five duration constants in order; anything else, such as the
        // unset index, gives DEFAULT_BACKLIGHT_TIMEOUT.
        if (optionIndex >= 0 && optionIndex < BACKLIGHT_TIMEOUTS.length) {
            return BACKLIGHT_TIMEOUTS[optionIndex];
        }
        return Constants.DEFAULT_BACKLIGHT_TIMEOUT;
    }

    /**
     * The stored intensity step as a percentage: (step + 1) * BACKLIGHT_INTENSITY_STEP_SIZE.
     */
    public static int getIntensityPercentage(Context context) {
        int intensity = SharedPreferencesHelper.getIntPreference(SharedPreferencesHelper.PREF_BACKLIGHT_INTENSITY,
                Constants.DEFAULT_BACKLIGHT_INTENSITY, context);
        // Step 0 is already one step size, so the lowest level still lights; step 3 gives four
        // step sizes.
        return (intensity + 1) * Constants.BACKLIGHT_INTENSITY_STEP_SIZE;
    }

    //endregion

    //region Bytes and strings

    public static byte setBit(byte value, byte position) {
        // Position 0 is the lowest bit, e.g. setBit(0b0100, 0) gives 0b0101.
        return (byte) (value | (1 << position));
    }

    public static byte clearBit(byte value, byte position) {
        // E.g. clearBit(0b0101, 2) gives 0b0001.
        return (byte) (value & ~(1 << position));
    }

    public static boolean isBitSet(byte value, byte position) {
        // Shift then mask, so a negative byte's sign extension does not matter: bit 7 of (byte)
        // 0x80 reads as set.
        return ((value >> position) & 1) == 1;
    }

    /**
     * The low two bytes of the value, little-endian like the rest of the watch protocol.
     */
    public static byte[] returnIntTwoByte(int value) {
        // Higher bytes are dropped: 0x12345 gives {0x45, 0x23}.
        return new byte[]{(byte) (value & 0xFF), (byte) ((value >> 8) & 0xFF)};
    }

    /**
     * "0a1B" becomes {0x0A, 0x1B}. Null stays null.
     */
    public static byte[] hexStringToByteArray(String hex) {
        if (hex == null) {
            return null;
        }
        // An odd-length string drops its last character, e.g. "abc" gives {0xAB}.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            // High digit times 16 plus low digit, in either case: "1B" is 1 * 16 + 11 = 27.
            data[i] = (byte) ((Character.digit(hex.charAt(2 * i), 16) << 4) + Character.digit(hex.charAt(2 * i + 1), 16));
        }
        return data;
    }

    /**
     * Null-safe equality: two nulls are the same.
     */
    public static boolean stringsAreTheSame(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }

    //endregion
}
