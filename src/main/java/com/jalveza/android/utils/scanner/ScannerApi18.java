/*
 * Runs a Bluetooth LE scan through the BluetoothAdapter.startLeScan API and posts a
 * FoundBleDeviceEvent for a named device whose advertised service UUIDs include one of two fixed
 * values, or that advertises none. Each result is moved to the activity's UI thread before parsing
 * and filtering. The same callback object is passed to start and stop, which lets the adapter stop
 * the scan it started.
 */
package com.jalveza.android.utils.scanner;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;
import android.util.Log;

import com.jalveza.android.VectorApplication;
import com.jalveza.android.events.FoundBleDeviceEvent;
import com.jalveza.android.utils.Helpers;

import java.util.ArrayList;
import java.util.List;

public class ScannerApi18 implements VectorScanner {

    /**
     * Must be the same instance for startLeScan and stopLeScan.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback;

    public ScannerApi18(Activity activity) {

        mLeScanCallback =
                new BluetoothAdapter.LeScanCallback() {

                    @Override
                    public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {

                        // Scan results arrive on a Bluetooth thread; parsing and posting happen on
                        // the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                List<ParcelUuid> mServiceUuidList;
                                boolean foundVector = false;

                                try {
                                    mServiceUuidList = Helpers.parseFromBytes(scanRecord);
                                } catch (Exception e) {
                                    // A record that fails to parse is treated as advertising no
                                    // UUIDs, and so is accepted.
                                    mServiceUuidList = new ArrayList<>();
                                }

                                if (mServiceUuidList != null && mServiceUuidList.size() > 0) {

                                    for(int i=0; i<mServiceUuidList.size(); i++){
                                        // Lowercased because the two constants below are written
                                        // in lowercase.
                                        String uuid = mServiceUuidList.get(i).getUuid().toString().toLowerCase();
                                        if(uuid.equals("81a50000-9ebd-0436-3358-bb370c7da4c5") || uuid.equals("9e3b0000-d7ab-adf3-f683-baa2a0e81612")){
                                            foundVector = true;
                                            break;
                                        }
                                    }
                                }else{
                                    // A device with no advertised service UUIDs is accepted.
                                    foundVector = true;
                                }
                                Log.d("BLE", "Device");
                                // Devices without a name are never posted.
                                if(foundVector && device != null && device.getName() != null){
                                    VectorApplication.getEventBus().post(new FoundBleDeviceEvent(device));
                                    Log.d("BLE", "Device found" + device.getName());
                                }

                            }
                        });

                    }
                };

    }

    @Override
    public void startScan(BluetoothAdapter bluetoothAdapter) {
        bluetoothAdapter.startLeScan(mLeScanCallback);
    }

    @Override
    public void stopScan(BluetoothAdapter bluetoothAdapter) {
        bluetoothAdapter.stopLeScan(mLeScanCallback);
    }
}
