/*
 * Declares a broadcast receiver holding a class-wide logger, a 5000 ms interval constant and a
 * static last-update timestamp starting at zero, shared by every receiver instance.
 */
package com.jalveza.android.managers.location_manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeofenceLocationBroadcastReceiver extends BroadcastReceiver {

    private static final Logger log = LoggerFactory.getLogger(GeofenceLocationBroadcastReceiver.class);
    private static final long UPDATE_INTERVAL = 5000;
    private static long lastUpdate = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
