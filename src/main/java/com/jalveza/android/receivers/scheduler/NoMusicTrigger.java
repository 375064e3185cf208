/*
 * On a short repeating alarm, pushes placeholder "no artist" and "no track" text to the paired
 * device. Each broadcast runs under a partial wake lock. It stores the two localized strings in
 * StreamsManager under fixed keys, with -1 as the third argument, and then sends each update route
 * returned by getUpdates over Bluetooth. setAlarm starts the alarm and cancelAlarm stops it; both
 * use request code 0 and an explicit intent to this receiver.
 */
package com.jalveza.android.receivers.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.jalveza.android.R;
import com.jalveza.android.managers.StreamsManager;
import com.jalveza.android.models.PushUpdateRoute;
import com.jalveza.android.service.ble.BluetoothManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

public class NoMusicTrigger extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        wl.acquire();

        // These two keys and the -1 argument are passed as they stand; the artist string goes
        // first, then the track string.
        StreamsManager.setUpdateData("3906BFAD46D7E6E1BF757891F26AEFB1", context.getString(R.string.no_artist_found), -1, context);
        StreamsManager.setUpdateData("6375B098967A1B6F1C37C891B02295F2", context.getString(R.string.no_track_found), -1, context);

        ByteBuffer byteBuffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.putInt(-1);
        byteBuffer.array();

        // Every route getUpdates returns gets one Bluetooth call; if the list is empty, nothing is
        // sent.
        List<PushUpdateRoute> routeList = StreamsManager.getUpdates(context);
        for (PushUpdateRoute route : routeList) {
            BluetoothManager.sendStreamValue(context, route);
        }

        // Released only after the send loop, so the CPU stays awake while the sends are issued.
        wl.release();
    }

    public static void setAlarm(Context context) {
        AlarmManager am=(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, NoMusicTrigger.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        // The interval is 4000 ms with the first trigger now. Because the PendingIntent matches,
        // repeated calls replace the alarm rather than stacking alarms.
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 4000, pi);
    }

    public static void cancelAlarm(Context context) {
        // If the alarm has been set, cancel it.
        Intent intent = new Intent(context, NoMusicTrigger.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }
}
