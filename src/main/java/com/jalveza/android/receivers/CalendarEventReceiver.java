/*
 * On a calendar-change broadcast, sends the current calendar events to the watch over Bluetooth.
 * This happens only when a watch is connected and EventManager reports that the events need
 * syncing; otherwise the receiver just logs.
 */
package com.jalveza.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalveza.android.managers.EventManager;
import com.jalveza.android.models.CalendarEventModel;
import com.jalveza.android.service.ble.BluetoothManager;
import com.jalveza.android.utils.Helpers;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CalendarEventReceiver extends BroadcastReceiver {

    private static final Logger log = LoggerFactory.getLogger(CalendarEventReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        log.debug("CALENDAR: Changed detected, check for sync");
        // Because && short-circuits, the EventManager sync check never runs while no watch is
        // connected.
        if(Helpers.isWatchConnected() && EventManager.checkCalendarEventsForSync(context)) {

            List<CalendarEventModel> events = EventManager.getCalendarEvents(context);
            BluetoothManager.sendCalendarEvents(context, events);
        }
        else {
            log.debug("CALENDAR: sync not possible.");
        }
    }
}
