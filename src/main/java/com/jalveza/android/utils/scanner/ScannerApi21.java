/*
 * Runs the same device filtering as the older scanner through BluetoothLeScanner on API 21 and up,
 * handling results on the thread the scanner calls back on. Below that level the callback stays
 * null and both start and stop do nothing. Batch results and scan failures only reach the
 * superclass, so they produce no events.
 */
package com.jalveza.android.utils.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Build;
import android.os.ParcelUuid;
import android.util.Log;

import com.jalveza.android.VectorApplication;
import com.jalveza.android.events.FoundBleDeviceEvent;

import java.util.List;

public class ScannerApi21 implements VectorScanner {


    /**
     * Stays null below API 21; it is the key that lets stopScan end the scan begun in startScan.
     */
    private ScanCallback scanCallback;

    public ScannerApi21() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);

                    boolean isVector = false;

                    // Reads the service UUIDs in the advertisement. A device advertising none is
                    // accepted.
                    List<ParcelUuid> arr = result.getScanRecord() == null ? null : result.getScanRecord().getServiceUuids();
                    if (arr != null) {
                        for (ParcelUuid p : arr) {
                            String uuid = p.getUuid().toString().toLowerCase();
                            if (uuid.equals("81a50000-9ebd-0436-3358-bb370c7da4c5") || uuid.equals("9e3b0000-d7ab-adf3-f683-baa2a0e81612")) {
                                isVector = true;
                                break;
                            }
                        }
                    } else{
                        isVector = true;
                    }
                    BluetoothDevice device = result.getDevice();

                    Log.d("BLE", "Device - found = " + isVector + " device name = " + device.getName());

                    // Devices without a name are dropped even when their UUIDs match.
                    if(isVector && device != null && device.getName() != null){
                        VectorApplication.getEventBus().post(new FoundBleDeviceEvent(device));
                        Log.d("BLE", "Device found" + device.getName());
                    }

                }

                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    // Batch results are not examined, so they produce no events.
                    super.onBatchScanResults(results);

                }

                @Override
                public void onScanFailed(int errorCode) {
                    // A failed scan is not reported to callers.
                    super.onScanFailed(errorCode);
                }
            };
        }

    }

    @Override
    public void startScan(BluetoothAdapter bluetoothAdapter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The adapter and its LE scanner are used without checks here, so callers pass a
            // non-null adapter that has a scanner.
            bluetoothAdapter.getBluetoothLeScanner().startScan(scanCallback);
        }
    }

    @Override
    public void stopScan(BluetoothAdapter bluetoothAdapter) {
        // A null adapter or scanner makes stopping do nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && bluetoothAdapter != null && bluetoothAdapter.getBluetoothLeScanner() != null) {
            bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
        }
    }
}
