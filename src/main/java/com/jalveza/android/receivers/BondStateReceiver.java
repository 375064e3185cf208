package com.jalveza.android.receivers;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalveza.android.VectorApplication;
import com.jalveza.android.events.BondStateChangedEvent;
import com.jalveza.android.utils.SharedPreferencesHelper;

/**
 * The stored watch lost its bond outside the app (unpaired in the phone's Bluetooth settings). The
 * app's own forget clears the stored address first, so it is not taken for this. MainActivity then
 * starts pairing again (unpaired_from_phone_settings) and the screens that need the watch leave for
 * it (BondStateChangedEvent).
 */
public class BondStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
        String address = SharedPreferencesHelper.getBondedDeviceAddress(context);

        if (state == BluetoothDevice.BOND_NONE && device != null && device.getAddress().equals(address)) {
            SharedPreferencesHelper.setBooleanPreference("unpaired_from_phone_settings", true, context);
            VectorApplication.getEventBus().post(new BondStateChangedEvent(state,
                    SharedPreferencesHelper.getBondedDeviceName(context), address));
        }
    }
}
