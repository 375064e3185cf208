/*
 * On a broadcast, resets the update-mode state to inactive and reconnects over Bluetooth if a
 * bonded watch name is stored. It then schedules the periodic data-fetch alarm.
 */
package com.jalveza.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalveza.android.receivers.scheduler.FetchDataTrigger;
import com.jalveza.android.service.ble.BluetoothManager;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.SharedPreferencesHelper;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String bondedWatchName = SharedPreferencesHelper.getBondedDeviceName(context);

        // Runs on every broadcast, even when no watch is bonded.
        Helpers.setUpdateModeState(SharedPreferencesHelper.STATE_INACTIVE, context);

        if(bondedWatchName != null) {
            BluetoothManager.connect(context);
        }

        new FetchDataTrigger();
        FetchDataTrigger.setAlarm(context);
    }
}
