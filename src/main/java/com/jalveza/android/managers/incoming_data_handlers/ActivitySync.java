/*
 * Decodes activity data sent by the watch and stores it: activity records per period, daily totals
 * in preferences, and, in version 1 payloads, device counters plus an optional sleep window.
 * syncActivityFromWatch picks a decoder by message version. Version 1 first runs the version 0
 * decoder over the same bytes, then reads the header again to find where the log block starts. All
 * payloads are read little-endian, stored rows are flagged dirty, and listeners learn of new data
 * through events on the application event bus. requestActivityCausedByWatchAnnouncement asks the
 * watch for everything since the stored last-sync time.
 */
package com.jalveza.android.managers.incoming_data_handlers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.Time;

import com.jalveza.android.VectorApplication;
import com.jalveza.android.database.DatabaseManager;
import com.jalveza.android.database.VectorContentProvider;
import com.jalveza.android.database.VectorDatabaseHelper;
import com.jalveza.android.events.ActivityTotalsUpdateEvent;
import com.jalveza.android.events.ActivityUpdateEvent;
import com.jalveza.android.service.ble.BluetoothManager;
import com.jalveza.android.service.ble.messages.BaseMessage;
import com.jalveza.android.service.ble.messages.DataMessage;
import com.jalveza.android.ui.chart.model.CloudActivityDay;
import com.jalveza.android.utils.ByteManipulationUtils;
import com.jalveza.android.utils.DateTimeUtils;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.SharedPreferencesHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivitySync {

    /**
     * Bytes per activity record: four shorts (steps, effective time, amplitude, period) then two
     * ints (calories, distance), so 4 * 2 + 2 * 4 = 16.
     */
    private static final int SIZE_ACTIVITY_STRUCT = 16;
    /**
     * Header size before the records: a 4-byte watch timestamp plus a 1-byte record count.
     */
    private static final int SIZE_ACTIVITY_BASE_LOG = 5;
    /**
     * Size of the counter block that version 1 places after the records; handleActivityVersion1
     * reads bytes 0 to 19 of it.
     */
    private static final int SIZE_OTHER_LOGS = 20;
    private static final int SECONDS_IN_MINUTE = 60;

    private static final Logger log = LoggerFactory.getLogger(ActivitySync.class);

    /**
     * With a null context it only logs. Otherwise it asks the watch for data from the stored
     * last-sync timestamp up to the current time.
     */
    public static void requestActivityCausedByWatchAnnouncement(Context context) {
        if (context == null) {
            log.error("Activity announcement cannot trigger sync due to null context.");
            return;
        }
        int startTime = Helpers.getActivitySyncLastTimestamp(context);
        int endTime = Helpers.getCurrentTime();

        BluetoothManager.sendActivityRequest(context, startTime, endTime);
    }

    /**
     * Reads four 16-bit totals, in the order steps, calories, distance, sleep, from a version 0
     * message, writes them to preferences and posts ActivityTotalsUpdateEvent. Other versions are
     * only logged, but the alarm-sync time preference is written first for every version.
     */
    public static void syncActivityTotals(DataMessage dataMessage, Context context) {

        SharedPreferencesHelper.setLongPreference("pref_last_triggered_alarm_sync",
                System.currentTimeMillis(), context);

        BaseMessage baseMessage = dataMessage.getBase();
        switch (baseMessage.getVersion()) {
            case 0:
                byte[] payload = dataMessage.getData();
                ByteBuffer data = (ByteBuffer.wrap(payload)).order(ByteOrder.LITTLE_ENDIAN);

                short steps = data.getShort();
                short calories = data.getShort();
                // Calories is widened as unsigned so values above 32767 stay positive: raw 0x9C40
                // gives 40000 rather than -25536. Steps, distance and sleep are passed on as
                // signed shorts.
                int caloriesInt = calories & 0xffff;
                short distance = data.getShort();
                short sleep = data.getShort();

                log.debug("Activity sync totals: " + steps + " " + calories + " " + distance + " " + sleep);

                SharedPreferencesHelper.setTotalsCalories(0, context);
                SharedPreferencesHelper.setTotalsDistance(0, context);
                SharedPreferencesHelper.setTotalsSleep(0, context);
                SharedPreferencesHelper.setTotalsSteps(0, context);

                SharedPreferencesHelper.setTotalsCalories(caloriesInt, context);
                SharedPreferencesHelper.setTotalsDistance(distance, context);
                SharedPreferencesHelper.setTotalsSleep(sleep, context);
                SharedPreferencesHelper.setTotalsSteps(steps, context);
                // Posted only after all four preferences hold the new values.
                VectorApplication.getEventBus().post(new ActivityTotalsUpdateEvent());
                break;
            default:
                log.error("Unknown totals version.");
                break;
        }
    }

    /**
     * Logs the raw payload, then dispatches on the message version; unknown versions are logged
     * and the payload is dropped.
     */
    public static void syncActivityFromWatch(DataMessage dataMessage, Context context) {
        BaseMessage baseMessage = dataMessage.getBase();
        byte[] payload = dataMessage.getData();
        log.debug("Activity Payload: size = " + payload.length + " bytes =" + ByteManipulationUtils.byteArrayToString(payload));
        switch (baseMessage.getVersion()) {
            case 0:
                handleActivityVersion0(payload, context);
                break;
            case 1:
                handleActivityVersion1(payload, context);
                break;
            default:
                log.error("Unknown activity sync version.");
                break;
        }
    }

    /**
     * Upserts one row of device counters keyed by timestamp. When both sleep bounds are known and
     * stop is after start, it also upserts a sleep row keyed by start_time. Both rows are marked
     * dirty.
     */
    private static void saveLogsToDatabase(int baseTimestamp,
                                           short notificationsCount,
                                           short glanceCount,
                                           short packetsReceivedCount,
                                           short packetsTransmittedCount,
                                           byte bleConnectsCount,
                                           byte bleDisconnectsCount,
                                           short secsDisconnectedCount,
                                           short buttonPressesCount,
                                           short backlightActivationCount,
                                           short shakerActivationCount,
                                           short batteryVoltage,
                                           int startSleep,
                                           int stopSleep,
                                           int offset,
                                           Context context) {

        ContentResolver resolver = context.getContentResolver();
        ContentValues valuesGenericLogs = new ContentValues();

        valuesGenericLogs.put("log_offset", offset);
        valuesGenericLogs.put("dirty_field", 1);
        valuesGenericLogs.put("timestamp", baseTimestamp);
        valuesGenericLogs.put("log_notification", notificationsCount);
        valuesGenericLogs.put("log_glance_count", glanceCount);
        valuesGenericLogs.put("log_received_packets", packetsReceivedCount);
        valuesGenericLogs.put("log_transmitted_packets", packetsTransmittedCount);
        valuesGenericLogs.put("log_connects", bleConnectsCount);
        valuesGenericLogs.put("log_disconnects", bleDisconnectsCount);
        valuesGenericLogs.put("log_secs_disconnected", secsDisconnectedCount);
        valuesGenericLogs.put("log_button_presses", buttonPressesCount);
        valuesGenericLogs.put("log_backlight_count", backlightActivationCount);
        valuesGenericLogs.put("log_shaker_count", shakerActivationCount);
        valuesGenericLogs.put("log_battery_voltage", batteryVoltage);


        // An existing row with the same timestamp is overwritten, so a resent block does not add a
        // duplicate.
        if (previousEntryInDatabase(baseTimestamp, "timestamp", VectorContentProvider.CONTENT_URI_LOGS, context)) {
            resolver.update(VectorContentProvider.CONTENT_URI_LOGS, valuesGenericLogs, "timestamp" + "=" + baseTimestamp, null);
        } else {
            resolver.insert(VectorContentProvider.CONTENT_URI_LOGS, valuesGenericLogs);
        }

        // A value of -1 for either bound skips the sleep row entirely.
        if (startSleep != -1 && stopSleep != -1) {

            ContentValues valuesSleepData = new ContentValues();

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(startSleep * 1000L));

            // The sleep row is dated 20:00 local time on the evening the night began, so a start
            // before 20:00 counts toward the previous day. Example: a start at 02:30 on the 5th
            // gives 20:00 on the 4th, and a start at 22:10 on the 5th gives 20:00 on the 5th.
            if (calendar.get(Calendar.HOUR_OF_DAY) < 20) {
                calendar.add(Calendar.DAY_OF_YEAR, -1);
            }

            calendar.set(Calendar.HOUR_OF_DAY, 20);
            calendar.set(Calendar.MINUTE, 00);
            calendar.set(Calendar.SECOND, 0);

            // A zero or negative duration stores no sleep row.
            if (stopSleep - startSleep > 0) {
                log.debug("SyncActivity: Sleep: " + calendar.getTimeInMillis() + " " + startSleep + " " + stopSleep);

                valuesSleepData.put("start_time", startSleep);
                valuesSleepData.put("stop_time", stopSleep);
                valuesSleepData.put("timestamp", (int) (calendar.getTimeInMillis() / 1000));
                valuesSleepData.put("dirty_field", 1);

                // Matching on start_time means a resent sleep window replaces its earlier row.
                if (previousEntryInDatabase(startSleep, "start_time", VectorContentProvider.CONTENT_URI_SLEEP, context)) {
                    resolver.update(VectorContentProvider.CONTENT_URI_SLEEP, valuesSleepData, "start_time" + "=" + startSleep, null);
                } else {
                    resolver.insert(VectorContentProvider.CONTENT_URI_SLEEP, valuesSleepData);
                }
            }
        }
    }

    /**
     * Builds one CloudActivityDay with all dirty flags set and hands it to DatabaseManager. The
     * record time is baseTimestamp plus activityIndex * offset minutes, floored to a 15-minute
     * bucket; handleActivityVersion0 passes index 0 and a base that has already been stepped
     * forward.
     */
    private static void saveActivityToDatabase(int baseTimestamp,
                                               byte activityIndex,
                                               byte timezone,
                                               short stepCount,
                                               short effectiveTime,
                                               short amplitude,
                                               short period,
                                               int calories,
                                               int distance,
                                               int offset,
                                               Context context) {

        CloudActivityDay activity = new CloudActivityDay();

        activity.setDirtyDistance(true);
        activity.setDirtyCalories(true);
        activity.setDirtySteps(true);
        activity.setDirtyCloud(true);

        activity.setOffset(offset);
        // Example: base 1000 s, index 2 and offset 15 give 1000 + 1800 = 2800, which is floored to
        // 2700.
        int timestamp = getActivityBucketTimestamp(baseTimestamp + activityIndex * offset * SECONDS_IN_MINUTE, context);

        activity.setTimestamp(timestamp);
        String type = getActivityType(stepCount, effectiveTime, amplitude, period, calories, distance);
        activity.setActivityType(type);
        activity.setVal(stepCount);
        activity.setCal(calories);
        activity.setDist(distance);
        activity.setAvgAmpl(amplitude);
        activity.setAvgPeriod(period);
        activity.setEffTime(effectiveTime);
        activity.setTimezone(timezone);

        DatabaseManager.getInstance().insertActivityData(activity);
    }

    private static int getActivityBucketTimestamp(int timestamp, Context context) {
        context.getContentResolver();
        // Activity buckets are 15 minutes wide
        return (int) getStartInterval(timestamp, 15L);
    }

    /**
     * Floors a timestamp to a multiple of the interval by integer division. Example: 1000 with 15
     * minutes uses 900-second steps, 1000 / 900 = 1, result 900. Negative timestamps round toward
     * zero, not down.
     */
    private static long getStartInterval(long timestamp, long minutes) {
        long seconds = minutes * SECONDS_IN_MINUTE;
        long result = timestamp / seconds;

        return result * seconds;
    }

    /**
     * Returns the ACTIVITY type for any input; none of the arguments affect the result.
     */
    private static String getActivityType(int steps,
                                          int effectiveTime,
                                          int amplitude,
                                          int period,
                                          int calories,
                                          int distance) {

        return VectorDatabaseHelper.ActivityType.ACTIVITY.toString();
    }

    /**
     * True when the query returns at least one row whose given column equals timestamp. The int is
     * concatenated into the selection string.
     */
    private static boolean previousEntryInDatabase(int timestamp,
                                                   String timestampName,
                                                   Uri uri,
                                                   Context context) {
        boolean result = false;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(uri, new String[]{
                        timestampName},
                timestampName + "=" + timestamp,
                null,
                null
        );

        if (cursor != null && cursor.moveToFirst()) {
            result = true;
            cursor.close();
        } else {
            cursor.close();
        }

        return result;
    }

    /**
     * Like previousEntryInDatabase, but true only when the first matching row has a start_time
     * smaller than the start_time argument.
     */
    private static boolean previousEntryInDatabaseSleep(int timestamp,
                                                        int start_time,
                                                        String timestampName,
                                                        Uri uri,
                                                        Context context) {
        boolean result = false;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(uri, new String[]{
                        timestampName, "start_time"},
                timestampName + "=" + timestamp,
                null,
                null
        );

        if (cursor != null && cursor.moveToFirst()) {
            int startTime = cursor.getInt(cursor.getColumnIndex("start_time"));
            if (startTime < start_time) {
                result = true;
                cursor.close();
            } else {
                cursor.close();
            }
        } else {
            cursor.close();
        }
        return result;
    }

    /**
     * Parses the 5-byte header, then structCount records of 16 bytes, each stored 15 minutes after
     * the previous one.
     */
    private static void handleActivityVersion0(byte[] payload,
                                               Context context) {

        ByteBuffer data = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);

        // The watch's 4-byte time is converted to Unix seconds before any use.
        int baseTimestamp = DateTimeUtils.getUnixTimeFromVectorTime(data.getInt());
        log.info("Base timestamp: " + baseTimestamp);
        int structCount = data.get() & 0xff;
        // A payload shorter than 5 + count * 16 bytes stores nothing. The count byte is read as
        // unsigned, from 0 to 255.
        if (payload.length < structCount * SIZE_ACTIVITY_STRUCT + 5) {
            log.error("Received activity seems to be incorrect. Payload length not as expected. Possible data loss.");
            return;
        }

        Calendar cal = Calendar.getInstance();
        Time now = new Time();
        now.setToNow();
        now.set(cal.getTimeInMillis());
        // Local UTC offset in quarter-hours, cast to a byte for the timezone field. Example: +5:30
        // is 19800 s, and 4 * 19800 / 3600 = 22; -3:00 gives -12.
        long offset = 4 * (now.gmtoff) / 3600;

        for (int i = 0; i < structCount; i++) {
            short steps = data.getShort();
            short effectiveTime = data.getShort();
            short avgAmplitude = data.getShort();
            short avgPeriod = data.getShort();
            int calories = data.getInt();
            int distance = data.getInt();

            // Record i starts i quarter-hours after the base, so i = 3 is base + 2700 s.
            saveActivityToDatabase(baseTimestamp + i * 15 * SECONDS_IN_MINUTE, (byte) 0, (byte) offset, steps, effectiveTime, avgAmplitude, avgPeriod, calories, distance, 15, context);
        }
    }

    /**
     * Stores the activity records through handleActivityVersion0, then reads the header again with
     * a fresh buffer to locate the log block. It then saves the counters and optional sleep window
     * and posts ActivityUpdateEvent.
     */
    private static void handleActivityVersion1(byte[] payload,
                                               Context context) {
        handleActivityVersion0(payload, context);

        ByteBuffer data = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);

        int baseTimestamp = DateTimeUtils.getUnixTimeFromVectorTime(data.getInt());
        int structCount = data.get() & 0xff;
        // The log block starts after the 5 header bytes and the records; with 4 records it starts
        // at 5 + 64 = 69.
        int startLogs = structCount * SIZE_ACTIVITY_STRUCT + SIZE_ACTIVITY_BASE_LOG;

        // A payload this short returns before the event is posted, although the version 0 records
        // have already been saved.
        if (payload.length < structCount * SIZE_ACTIVITY_STRUCT + SIZE_ACTIVITY_BASE_LOG + SIZE_OTHER_LOGS) {
            log.error("Received activity seems to be incorrect. Payload length not as expected. Possible data loss.");
            return;
        }

        int startSleep = -1;
        int stopSleep = -1;

        // Absolute reads by index, so the buffer position left by the header reads does not
        // matter.
        short notifications = data.getShort(startLogs);
        short glanceCount = data.getShort(startLogs + 2);
        short received = data.getShort(startLogs + 4);
        short transmitted = data.getShort(startLogs + 6);
        byte bleConnects = data.get(startLogs + 8);
        byte bleDisconnects = data.get(startLogs + 9);
        short secsDisconnected = data.getShort(startLogs + 10);
        short buttonPresses = data.getShort(startLogs + 12);
        short backlightActivation = data.getShort(startLogs + 14);
        short shakerActivation = data.getShort(startLogs + 16);
        short batteryVoltage = data.getShort(startLogs + 18);
        // Sleep bounds are read only when at least 28 bytes follow startLogs: 20 counter bytes
        // plus two 4-byte ints.
        if (data.array().length - startLogs >= 28) {
            startSleep = (data.getInt(startLogs + 20));
            stopSleep = (data.getInt(startLogs + 24));
        }

        // The counters row uses offset 60. The sleep bounds go through the same watch-to-Unix
        // conversion as the base timestamp.
        saveLogsToDatabase(baseTimestamp, notifications, glanceCount, received, transmitted, bleConnects, bleDisconnects, secsDisconnected, buttonPresses, backlightActivation, shakerActivation, batteryVoltage, DateTimeUtils.getUnixTimeFromVectorTime(startSleep), DateTimeUtils.getUnixTimeFromVectorTime(stopSleep), 60, context);
        VectorApplication.getEventBus().post(new ActivityUpdateEvent());
    }
}
