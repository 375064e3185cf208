/*
 * On a time-change broadcast, posts TimeChangedEvent on the app event bus and then asks
 * BluetoothManager to send the time to the watch.
 */
package com.jalveza.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalveza.android.VectorApplication;
import com.jalveza.android.events.TimeChangedEvent;
import com.jalveza.android.service.ble.BluetoothManager;

public class TimeChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        VectorApplication.getEventBus().post(new TimeChangedEvent());
        BluetoothManager.sendTime(context);
    }
}
