/*
 * Stores the battery level and status reported by the watch in preferences and posts a
 * BatteryInformationUpdateEvent carrying them. The little-endian payload holds voltage (2 bytes)
 * and percentage (1 byte), plus a status byte in version 1 messages; other versions keep status 0.
 */
package com.jalveza.android.managers.incoming_data_handlers;

import android.content.Context;

import com.jalveza.android.VectorApplication;
import com.jalveza.android.events.BatteryInformationUpdateEvent;
import com.jalveza.android.service.ble.messages.DataMessage;
import com.jalveza.android.utils.SharedPreferencesHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BatterySync {

    private static final Logger log = LoggerFactory.getLogger(BatterySync.class);

    private static final String BASE_TIMEZONE = "UTC";

    /**
     * Voltage and the current time are only logged. The percentage is a signed byte, so values
     * above 127 are stored as negative ints.
     */
    public static void syncBatteryFromWatch(DataMessage dataMessage, Context context) {
        byte[] payload = dataMessage.getData();

        ByteBuffer data = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        short voltage = data.getShort();
        byte percentage = data.get();

        byte status = 0x00;
        if (dataMessage.base.getVersion() == 1) {
            status = data.get();
        }

        long timestamp = System.currentTimeMillis() / 1000L;

        log.debug("Battery: " + timestamp + " " + percentage + " " + voltage);

        SharedPreferencesHelper.setIntPreference("last_synced_battery_level", percentage, context);
        SharedPreferencesHelper.setIntPreference("last_synced_battery_status", status, context);

        VectorApplication.getEventBus().post(new BatteryInformationUpdateEvent(percentage, status));
    }
}
