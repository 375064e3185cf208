/*
 * Static helpers for Android BLE quirks: one clears the Bluetooth stack's cached GATT data by
 * calling a hidden refresh method through reflection. The other runs a one-second empty LE scan,
 * only on the device model and OS release held in the constants.
 */
package com.jalveza.android.service.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.os.Build;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceCompatibility
{
    private static final Logger log = LoggerFactory.getLogger(DeviceCompatibility.class);

    public static final String HTC_M8 = "HTC One_M8";
    private static final String HTC_M8_OS_VERSION_PROBLEM = "5.0.1";
    public static final String NOTE_4 = "SM-N910F";


    // This method uses reflection to refresh the GATT cache used in the bluetooth stack.
    public static boolean refreshDeviceCache(BluetoothGatt gatt){
        try {
            // getMethod throws NoSuchMethodException rather than returning null; that is caught
            // below and false is returned.
            Method localMethod = gatt.getClass().getMethod("refresh", new Class[0]);
            if (localMethod != null) {
                // Returns refresh's own boolean result; a failed call or unboxing error also ends
                // in false.
                return ((Boolean) localMethod.invoke(gatt, new Object[0])).booleanValue();
            }
        }
        catch (Exception localException) {
            log.debug( "An exception occured while refreshing device");
        }
        return false;
    }

    public static void fixConnectProblems(BluetoothAdapter bluetoothAdapter)
    {
        String model = Build.MODEL;
        log.debug("Device model:" + model + " " + Build.VERSION.RELEASE);

        // Both the model and the release must match exactly; every other device returns at once.
        if (HTC_M8.equals(model) && HTC_M8_OS_VERSION_PROBLEM.equals(Build.VERSION.RELEASE))
        {
            if (bluetoothAdapter != null)
            {
                log.debug("custom fix for  HTC One_M8 5.0.1");
                // The callback does nothing; the scan itself is the point, and the same instance
                // must be passed to stopLeScan.
                BluetoothAdapter.LeScanCallback cb = new BluetoothAdapter.LeScanCallback()
                {
                    @Override
                    public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord)
                    {
                    }
                };
                bluetoothAdapter.startLeScan(cb);
                try
                {
                    // Blocks the calling thread for about a second; an interrupt is swallowed and
                    // the scan is still stopped.
                    Thread.sleep(1000L);
                } catch (Exception localException) {
                }
                bluetoothAdapter.stopLeScan(cb);
            }
        }
    }
}
