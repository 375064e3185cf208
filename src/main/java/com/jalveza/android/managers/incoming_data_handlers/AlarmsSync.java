/*
 * Replaces the stored alarm list with the alarms the watch sends in a version 1 message, then
 * posts AlarmsRefreshedByWatchEvent. The payload is a count byte, then three bytes per alarm
 * (hour, minute, enabled), then, for each alarm, a length byte followed by that many label bytes.
 * Parsing fills Alarm objects in order. updateAlarmsTable then deletes every Realm alarm before
 * creating one per received entry.
 */
package com.jalveza.android.managers.incoming_data_handlers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.jalveza.android.R;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.database.DatabaseManager;
import com.jalveza.android.database.VectorContentProvider;
import com.jalveza.android.events.AlarmsRefreshedByWatchEvent;
import com.jalveza.android.service.ble.messages.BaseMessage;
import com.jalveza.android.service.ble.messages.DataMessage;
import com.jalveza.android.ui.tabmenufragments.settings.models.Alarm;

import io.realm.Realm;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlarmsSync {

    private static final Logger log = LoggerFactory.getLogger(AlarmsSync.class);

    /**
     * Queries the alarms table before parsing and closes the cursor at the end. Other versions are
     * logged and leave the stored alarms unchanged.
     */
    public static void syncAlarms(DataMessage dataMessage, Context context) {
        List<Alarm> receivedAlarms;

        BaseMessage baseMessage = dataMessage.getBase();
        ContentResolver resolver = context.getContentResolver();

        Cursor cursor = resolver.query(VectorContentProvider.CONTENT_URI_ALARM, new String[]{
                        "alarm_name",
                        "alarm_hour",
                        "_id",
                        "alarm_minute",
                        "alarm_time_of_day",
                        "alarm_angle",
                        "alarm_status"},
                null,
                null,
                null
        );

        switch (baseMessage.getVersion()) {
            case 1:

                ByteBuffer data = ByteBuffer.wrap(dataMessage.getData()).order(ByteOrder.LITTLE_ENDIAN);

                // The count byte is signed, so a count of 0x80 or above is negative and no alarms
                // are read.
                byte alarmsCount = data.get();
                receivedAlarms = new ArrayList<>();

                for (byte i = 0; i < alarmsCount; i++) {
                    byte hour = data.get();
                    byte min = data.get();
                    byte isEnable = data.get();

                    Alarm alarm = new Alarm();
                    alarm.setNumberOfHours(hour);
                    alarm.setNumberOfMinutes(min);
                    alarm.setIsEnabled(isEnable);

                    receivedAlarms.add(alarm);
                }

                //Extract the names
                for (byte i = 0; i < alarmsCount; i++) {
                    // Label lengths are read unsigned, from 0 to 255. An empty label gets the
                    // localized no-title string.
                    int labelSize = data.get() & 0xFF;

                    if (labelSize == 0) {
                        receivedAlarms.get(i).setName(context.getResources().getString(R.string.alarm_no_title));
                    } else {
                        byte[] labelBytes = new byte[labelSize];
                        data.get(labelBytes, 0, labelSize).array();
                        // The label bytes are decoded with the platform default charset.
                        String alarmLabel = new String(labelBytes);
                        receivedAlarms.get(i).setName(alarmLabel);
                    }
                }
                updateAlarmsTable(receivedAlarms, context);
                break;
            default:
                log.error("Should not get here.");
                break;
        }

        cursor.close();
    }

    /**
     * Deletes all alarms, then recreates them from the received list using one Realm instance,
     * which is closed before the event is posted.
     */
    private static void updateAlarmsTable(List<Alarm> receivedAlarms,
                                          Context context) {

        Realm realm = Realm.getDefaultInstance();
        DatabaseManager.getInstance().deleteAllAlarms(realm);

        for (Alarm alarm: receivedAlarms) {
            DatabaseManager.getInstance().createAlarm(realm, alarm.getName(), alarm.getNumberOfHours(), alarm.getNumberOfMinutes(), alarm.getIsEnabled());
        }
        realm.close();
        VectorApplication.getEventBus().post(new AlarmsRefreshedByWatchEvent());
    }
}
