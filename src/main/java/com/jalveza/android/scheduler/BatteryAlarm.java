/*
 * Reads the current battery state from the sticky battery-changed broadcast and sends the charge
 * percentage to the paired device as short text. While the phone is on USB or AC power, sends are
 * limited to one per minute unless the incoming intent carries manuallyFired=true. The time of the
 * last send is kept in a shared preference. The text is stored in StreamsManager under a fixed
 * key, and every route from getUpdates is pushed over Bluetooth.
 */
package com.jalveza.android.scheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.jalveza.android.managers.StreamsManager;
import com.jalveza.android.models.PushUpdateRoute;
import com.jalveza.android.service.ble.BluetoothManager;
import com.jalveza.android.utils.SharedPreferencesHelper;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BatteryAlarm extends BroadcastReceiver{

    private static final Logger log = LoggerFactory.getLogger(BatteryAlarm.class);

    /**
     * Minimum gap between sends while charging: 60,000 ms.
     */
    private static final int UPDATE_INTERVAL = 1000 * 60;

    private static final int UNDEFINED = -1;

    @Override
    public void onReceive(Context context, Intent receivedIntent) {
        // A null receiver returns the last sticky battery intent without registering anything; the
        // result can be null.
        Intent intent = context.registerReceiver(null, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));
        if(intent == null) {
            log.error("[BATTERY ALARM]: Battery level sticky intent is null");
        } else {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

            int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, UNDEFINED);
            // The float division avoids integer truncation: level 3 and scale 4 give 75.0, and
            // level 45 and scale 100 give 45.0.
            float floatBatteryLevel = (float)((level / (float)scale) * 100.0);
            log.debug("[BATTERY ALARM] : Level = " + level + " voltage = " + voltage);

            int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, UNDEFINED);
            // Only USB and AC count as charging here; any other plugged value, including 0 on
            // battery, bypasses the rate limit and the preference entirely.
            boolean isUSBConnected = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
            boolean isACConnected = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
            boolean isManuallyFired = receivedIntent.getBooleanExtra("manuallyFired", false);
            log.debug("[BATTERY ALARM] :ACTION_BATTERY_CHANGE: level = "
                    + floatBatteryLevel + " isUsbCharge = " + isUSBConnected
                    + " isAcCharge = " + isACConnected + " isManuallyFired = " + isManuallyFired);
            if (!isManuallyFired && (isUSBConnected || isACConnected)) {
                long lastUpdateTime = SharedPreferencesHelper.getLongPreference("update_phone_battery", -1, context);
                long crtTime = System.currentTimeMillis();
                log.debug("[BATTERY ALARM]: Last update " + lastUpdateTime + " current time " + crtTime);
                // On the first charging event, the time is stored and the value is sent.
                if (lastUpdateTime == -1) {
                    SharedPreferencesHelper.setLongPreference("update_phone_battery", crtTime, context);
                } else if ((crtTime - lastUpdateTime) >= UPDATE_INTERVAL) {
                    SharedPreferencesHelper.setLongPreference("update_phone_battery", crtTime, context);
                } else {
                    // For example, a last send 30,000 ms ago is below 60,000, so this broadcast
                    // sends nothing and the stored time stays unchanged.
                    return;
                }
            }

            // The text is the fixed leading character, a space, the floored percent and " %"; 87.9
            // becomes 87.
            String batteryValueToSend = "\uE03F " + (int)Math.floor(floatBatteryLevel) + " %";
            // getBytes uses the platform default charset, UTF-8 on Android, so decoding as UTF-8
            // gives back the same text. If the exception branch runs, an empty string is sent.
            byte[] myBytes = batteryValueToSend.getBytes();
            String batteryLevel = "";
            try {
                batteryLevel = new String(myBytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            log.debug("[BATTERY ALARM] : Sending value " + batteryLevel);

            StreamsManager.setUpdateData("21F1FC164BE69DA33A39BDE17402A120", batteryLevel, -1, context);

            List<PushUpdateRoute> routeList = StreamsManager.getUpdates(context);
            for (PushUpdateRoute route : routeList) {
                BluetoothManager.sendStreamValue(context,route);
            }
        }
    }
}
