/*
 * Declares a broadcast receiver with a ten-minute interval constant and a class-wide logger.
 */
package com.jalveza.android.managers.location_manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocationServicesStateChangeReceiver extends BroadcastReceiver {

    /**
     * 10 * 60 * 1000 = 600000 ms, i.e. ten minutes.
     */
    private static final long UPDATE_INTERVAL = 10*60*1000;
    private static final Logger log = LoggerFactory.getLogger(LocationServicesStateChangeReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
