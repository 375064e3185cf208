/*
 * Lets the user pick a watch found over Bluetooth LE and pair with it. Tapping the watch image
 * runs a 6-second LE scan that fills a list, first with already bonded devices and then with named
 * devices in range, with no repeated addresses. Tapping an entry stops the scan and stores the
 * watch shape taken from the name's first letter. An unbonded device is then bonded through a
 * reflective createBond call, whose completion a bonding receiver reports by saving the device. An
 * already bonded device is saved at once and its address is set as the RESULT_OK result.
 * deviceList and deviceAdapter are shared by the scan callback, the click handler and the adapter.
 */
package com.jalveza.android.ui;

import android.accounts.AccountManager;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalveza.android.R;
import com.jalveza.android.utils.SharedPreferencesHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Activity for initial pairing of the watch. Scans for watch and pair to it:
 * - create native bond
 * - save the bonded watch name and address in the preferences
 */
public class SearchForWatchActivity extends Activity {

    /**
     * The activity itself, used inside listeners where this refers to the listener.
     */
    private Context mContext;

    private ListView deviceListView;

    private TextView deviceNameTextView;

    private ProgressBar pDialog;

    private DeviceAdapter deviceAdapter;

    /**
     * Null until the first scan; populateList replaces it on every scan, and item clicks index
     * into it by list position.
     */
    List<BluetoothDeviceCustom> deviceList;

    private ImageView watchImageView;

    /**
     * Request code sent with the enable-Bluetooth prompt.
     */
    private final int REQUEST_ENABLE_BT = 3;

    private Handler mHandler;

    /**
     * Length of one LE scan in milliseconds.
     */
    private static final long SCAN_PERIOD = 6000;

    private boolean mScanning;

    private AccountManager mAccountManager;

    private BluetoothAdapter mBluetoothAdapter;

    private BluetoothManager mBluetoothManager;

    /**
     * Registered in onStart and unregistered in onStop.
     */
    private BroadcastReceiver mReceiver = null;

    private AdapterView.OnItemClickListener mDeviceClickListener;

    /**
     * Set while the bond receiver is registered, so it is unregistered exactly once, either by
     * itself or by onStop; unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    private boolean registeredBondingReceiver;

    /**
     * Stores the device's raw name and address as the bonded watch.
     */
    private void saveDeviceToSharedPerefernces(BluetoothDevice device) {
        Log.d("Pair:", "Name: " + device.getName() + " Address: " + device.getAddress());
        SharedPreferencesHelper.setBondedDeviceName(device.getName(), this);
        SharedPreferencesHelper.setBondedDeviceAddress(device.getAddress(), this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_for_watch);

        watchImageView = (ImageView) findViewById(R.id.watch_image);
        deviceListView = (ListView) findViewById(R.id.list_found_devices);
        pDialog = (ProgressBar) findViewById(R.id.progress_dialog_search_devices);

        mAccountManager = AccountManager.get(getApplicationContext());
        mContext = this;

        // Only ACTION_DISCOVERY_FINISHED changes anything here: it clears the title-bar progress
        // and resets the title. ACTION_FOUND broadcasts pass through without effect.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    setProgressBarIndeterminateVisibility(false);
                    setTitle(R.string.select_device);

                    if (deviceList != null && deviceList.size() == 0) {
                    }
                }
            }
        };

        mBluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();

        // With no adapter a toast is shown and the enable prompt still follows; scanLeDevice
        // returns early on a null adapter, so later taps do nothing.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
        }

        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }

        deviceListView = (ListView) findViewById(R.id.list_found_devices);

        mHandler = new Handler();

        // Tapping the watch picture is the only way a scan starts.
        watchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanLeDevice(true);
            }
        });

        mDeviceClickListener = new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The scan is stopped first so no new devices are added while a pairing begins.
                scanLeDevice(false);

                Bundle b = new Bundle();
                // The result intent carries the chosen address under EXTRA_DEVICE; it becomes the
                // activity result only in the already-bonded branch.
                BluetoothDeviceCustom bd = deviceList.get(position);
                String address = bd.getAddress();
                b.putString(BluetoothDevice.EXTRA_DEVICE, address);
                Intent result = new Intent();
                result.putExtras(b);

                //device type
                String deviceName = bd.getBluetoothDevice().getName();
                // A name starting with 'S' stores "square"; any other first letter or a null name
                // stores "round". For example, "S12" gives square and "R12" gives round.
                if (deviceName != null && deviceName.charAt(0) == 'S') {
                    //square
                    SharedPreferencesHelper.setWatchShape("square", SearchForWatchActivity.this.mContext);
                } else {
                    //round
                    SharedPreferencesHelper.setWatchShape("round", SearchForWatchActivity.this.mContext);
                }

                Log.d("BOND", "Bond state " + bd.getBluetoothDevice().getBondState());

                // A device in BOND_BONDING matches neither branch, so the click only stops the
                // scan and stores the shape.
                if (bd.getBluetoothDevice().getBondState() == BluetoothDevice.BOND_NONE) {
                    // Exceptions from the reflective call are printed. If the bond could not be
                    // started the user is told and the bond listener is not registered.
                    boolean bondStarted = false;
                    try {
                        bondStarted = createBond(bd.getBluetoothDevice());
                    } catch (Exception e) {
                        System.out.println("Exception " + e.getMessage());
                    }
                    if (!bondStarted) {
                        Toast.makeText(mContext, "Pairing could not be started", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Registered on this activity; it is removed either by the receiver once
                    // bonding completes or in onStop.
                    IntentFilter intentBondStateChanged = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                    mContext.registerReceiver(mBondingBroadcastReceiver, intentBondStateChanged);
                    registeredBondingReceiver = true;

                } else if (bd.getBluetoothDevice().getBondState() == BluetoothDevice.BOND_BONDED) {
                    // Saves the device, then sets the result without finishing the activity.
                    registerToServer(bd.getBluetoothDevice());
                    setResult(Activity.RESULT_OK, result);
                }
            }
        };
    }

    /**
     * The callback can arrive off the UI thread, so list changes are posted to it. Devices with no
     * name are dropped, and repeats are filtered in addDevice.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("BLE", "Device");

                            if (device != null && device.getName() != null) {
                                addDevice(device, "in range");
                                Log.d("BLE", "Device found" + device.getName());
                            }
                        }

                    });
                }

            };

    /**
     * In the shown code this only stores the device in preferences.
     */
    public void registerToServer(BluetoothDevice device) {
        saveDeviceToSharedPerefernces(device);
    }

    /**
     * A fresh list and adapter on every scan drop earlier results. Bonded devices are added first
     * with the label "bonded", so a bonded watch that is also in range keeps that label.
     */
    private void populateList() {
        /* Initialize device list container */
        deviceList = new ArrayList<>();
        deviceAdapter = new DeviceAdapter(this, deviceList);
        deviceListView.setAdapter(deviceAdapter);
        deviceListView.setOnItemClickListener(mDeviceClickListener);

        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

        for (BluetoothDevice bt : pairedDevices) {
            addDevice(bt, "bonded");
        }
    }

    /**
     * On enable, any stop still pending from an earlier scan is removed before a new one is
     * posted, so each tap restarts the 6 s window: taps at 0 s and 4 s end the scan at 10 s. On
     * disable, the scan and spinner stop at once.
     */
    private void scanLeDevice(final boolean enable) {
        if (mBluetoothAdapter == null) {
            return;
        }
        if (enable) {
            pDialog.setVisibility(View.VISIBLE);
            populateList();

            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScanning = false;
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pDialog.setVisibility(View.INVISIBLE);
                        }
                    });

                }
            }, SCAN_PERIOD);

            mScanning = true;

            // The returned flag is only logged; the timed stop is posted whether or not the scan
            // started.
            boolean startedScan = mBluetoothAdapter.startLeScan(mLeScanCallback);
            Log.d("iii", "started le " + startedScan);

        } else {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            pDialog.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Calls BluetoothDevice.createBond by reflection and unboxes its boolean result. Reflection
     * failures reach the caller as exceptions, which the click handler catches and treats as not
     * started.
     */
    public boolean createBond(BluetoothDevice btDevice)
            throws Exception {
        Class className = Class.forName("android.bluetooth.BluetoothDevice");
        Method createBondMethod = className.getMethod("createBond");
        Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);

        return returnValue.booleanValue();
    }

    /**
     * Add a bluetooth device to the watch list if not already on it
     *
     * @param discovDev the device to add
     * @param bondedState text shown after the device name
     */
    private void addDevice(BluetoothDevice discovDev, String bondedState) {
        // Compares addresses against every entry already listed; a match stops the device from
        // being added again, so its first label stays.
        boolean deviceFound = false;
        for (BluetoothDeviceCustom listDev : deviceList) {
            if (listDev.getAddress().equals(discovDev.getAddress())) {
                deviceFound = true;
            }
        }
        if (!deviceFound) {
            BluetoothDeviceCustom bluetoothDeviceCustom =
                    new BluetoothDeviceCustom(discovDev.getName() + " - " + bondedState,
                            discovDev.getAddress(), discovDev);
            // The adapter holds this same list, so notifying it is enough to show the new row.
            deviceList.add(bluetoothDeviceCustom);
            deviceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        // Stops the scan whenever the screen leaves the foreground; the pending timed stop still
        // runs later.
        scanLeDevice(false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pDialog != null) {
            pDialog.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Paired with the unregister in onStop, so mReceiver is registered only while the activity is
     * started.
     */
    @Override
    public void onStart() {
        super.onStart();

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (registeredBondingReceiver) {
            mContext.unregisterReceiver(mBondingBroadcastReceiver);
            registeredBondingReceiver = false;
        }

        unregisterReceiver(mReceiver);
    }

    /**
     * name is the display text "device name - label", not the raw device name; the click handler
     * reads the raw name from the wrapped BluetoothDevice.
     */
    private class BluetoothDeviceCustom {
        private String name;
        private String address;
        private BluetoothDevice bluetoothDevice;

        public BluetoothDeviceCustom(String name, String address, BluetoothDevice bluetoothDevice) {
            super();
            this.name = name;
            this.address = address;
            this.bluetoothDevice = bluetoothDevice;
        }

        public BluetoothDevice getBluetoothDevice() {
            return bluetoothDevice;
        }

        public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
            this.bluetoothDevice = bluetoothDevice;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }
    }

    /**
     * Reads the same list object as deviceList and draws each row with address and display name.
     */
    class DeviceAdapter extends BaseAdapter {
        Context context;
        List<BluetoothDeviceCustom> devices;
        LayoutInflater inflater;

        public DeviceAdapter(Activity deviceListActivity, List<BluetoothDeviceCustom> devices) {

            context = deviceListActivity;

            inflater = LayoutInflater.from(deviceListActivity);

            this.devices = devices;
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, matching how the click handler indexes deviceList.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewGroup vg;

            // Reuses a recycled row when one is passed in and otherwise inflates device_element,
            // then fills both text fields.
            if (convertView != null) {
                vg = (ViewGroup) convertView;
            } else {
                vg = (ViewGroup) inflater.inflate(R.layout.device_element, null);
            }

            BluetoothDeviceCustom device = devices.get(position);
            final TextView tvadd = ((TextView) vg.findViewById(R.id.address));
            final String add = device.getAddress();
            tvadd.setText(add);

            final TextView tvname = ((TextView) vg.findViewById(R.id.name));
            final String name = device.getName();
            tvname.setText(name);
            return vg;
        }
    }

    /**
     * Listens for bond changes on any device; whichever device the broadcast names is saved once
     * it reaches BOND_BONDED.
     */
    private BroadcastReceiver mBondingBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            // -1 marks a missing state extra and matches no bond state.
            int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
            int previousBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);

            Log.d("BOND", "Bond state changed for: " + device.getAddress()
                    + " new state: " + bondState
                    + " previous: " + previousBondState);

            // Once bonded, the device is saved and the receiver unregisters itself and clears the
            // flag so onStop does not unregister it again. Other state changes are only logged.
            if (bondState == BluetoothDevice.BOND_BONDED) {
                registerToServer(device);
                context.unregisterReceiver(this);
                registeredBondingReceiver = false;
            }
        }
    };

}
