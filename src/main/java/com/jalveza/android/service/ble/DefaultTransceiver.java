package com.jalveza.android.service.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Message;

import com.jalveza.android.models.BtResponse;
import com.jalveza.android.utils.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The GATT link to the bonded watch. It connects, turns on notifications for RX and DATA_RX,
 * writes the queued packets one GATT operation at a time, and reports link states (0..3), sent
 * packets and received bytes to the worker.
 * GATT callbacks arrive on binder threads (or, in tests, on the writing thread itself), so each
 * one only posts its work to the worker thread. All state here is touched on that thread alone.
 */
public class DefaultTransceiver implements Transceiver {

    private static final Logger log = LoggerFactory.getLogger(DefaultTransceiver.class);

    private static final UUID UUID_CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString(BleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG);
    private static final UUID[] NOTIFYING_CHARACTERISTICS = {BleService.UUID_BLE_SHIELD_RX, BleService.UUID_BLE_SHIELD_DATA_RX};
    /**
     * A write whose callback has not come after this long counts as failed, so the buffer moves on.
     */
    private static final long WRITE_TIMEOUT_MS = 5000;

    private final BluetoothWorkerThreadHandler mWorkerHandler;
    private final Context mContext;

    private BluetoothGatt mGatt;
    /**
     * Characteristics of both watch services, filled at service discovery and emptied when the link
     * goes down.
     */
    private final Map<UUID, BluetoothGattCharacteristic> mCharacteristics = new HashMap<>();
    private final LinkedList<BleGattPacket> mBuffer = new LinkedList<>();
    private BleGattPacket mPacketInFlight;
    /**
     * Notification descriptor writes still to finish; state 2 is reported when it reaches 0.
     */
    private int mPendingDescriptorWrites;

    private final Runnable mWriteNext = new Runnable() {
        @Override
        public void run() {
            writeNext();
        }
    };

    private final Runnable mWriteTimeout = new Runnable() {
        @Override
        public void run() {
            log.error("BLE: no callback for the GATT write in progress.");
            finishPacketInFlight(false);
        }
    };

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, final int newState) {
            log.debug("BLE: connection state " + newState + " status " + status);
            runOnWorker(new Runnable() {
                @Override
                public void run() {
                    handleConnectionStateChange(gatt, newState);
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            runOnWorker(new Runnable() {
                @Override
                public void run() {
                    handleServicesDiscovered(gatt, status);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            onWriteDone(status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            onWriteDone(status);
        }

        /**
         * Newer releases call the variant with the value, which comes here after setting the value.
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            if (value != null) {
                postToWorker(BluetoothWorkerThreadHandler.MessageType.MESSAGE_TYPE_RECEIVE_RAW_DATA_FROM_DEVICE,
                        new BtResponse(characteristic.getUuid(), Arrays.copyOf(value, value.length)));
            }
        }

        private void onWriteDone(final int status) {
            runOnWorker(new Runnable() {
                @Override
                public void run() {
                    finishPacketInFlight(status == BluetoothGatt.GATT_SUCCESS);
                }
            });
        }
    };

    public DefaultTransceiver(BluetoothWorkerThreadHandler handler, Context context) {
        mWorkerHandler = handler;
        mContext = context;
    }

    /**
     * Opens a GATT client to the bonded address and reports state 1. With autoConnect the stack
     * also brings the link back by itself after the watch goes out of range.
     */
    @Override
    public boolean connect() {
        String address = SharedPreferencesHelper.getBondedDeviceAddress(mContext);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        if (address == null || adapter == null) {
            log.error("BLE: cannot connect, address = " + address + " adapter = " + adapter);
            return false;
        }

        DeviceCompatibility.fixConnectProblems(adapter);
        closeGatt();

        BluetoothDevice device = adapter.getRemoteDevice(address);
        mGatt = device.connectGatt(mContext, true, mGattCallback);
        if (mGatt == null) {
            log.error("BLE: connectGatt failed for " + address);
            return false;
        }

        postConnectionState(BluetoothProfile.STATE_CONNECTING);
        return true;
    }

    /**
     * The link-down callback then reports state 0.
     */
    @Override
    public void disconnect() {
        if (mGatt != null) {
            mGatt.disconnect();
        }
    }

    /**
     * Closing gives no callback, so state 0 is reported here.
     */
    @Override
    public void closeConnection() {
        if (closeGatt()) {
            postConnectionState(BluetoothProfile.STATE_DISCONNECTED);
        }
    }

    @Override
    public void destroy() {
        closeConnection();
    }

    /**
     * Drops the service cache (the watch's services can change with its firmware), closes the link
     * and connects again.
     */
    @Override
    public void reconnect() {
        if (mGatt != null) {
            DeviceCompatibility.refreshDeviceCache(mGatt);
        }
        closeConnection();
        connect();
    }

    @Override
    public BluetoothGattCharacteristic getCharacteristic(UUID uuid) {
        return mCharacteristics.get(uuid);
    }

    @Override
    public void addPacketsToBuffer(List<BleGattPacket> packets) {
        mBuffer.addAll(packets);
        writeNext();
    }

    @Override
    public boolean readRssi() {
        return mGatt != null && mGatt.readRemoteRssi();
    }

    private void handleConnectionStateChange(BluetoothGatt gatt, int newState) {
        if (gatt != mGatt) {
            return; // a callback from a closed client
        }

        if (newState == BluetoothProfile.STATE_CONNECTED) {
            if (!gatt.discoverServices()) {
                log.error("BLE: service discovery could not start.");
                gatt.disconnect();
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            clearLink();
            postConnectionState(BluetoothProfile.STATE_DISCONNECTED);
        }
    }

    /**
     * Keeps the characteristics of both services and queues the two notification descriptor writes.
     * A watch without them is disconnected.
     */
    private void handleServicesDiscovered(BluetoothGatt gatt, int status) {
        if (gatt != mGatt) {
            return;
        }

        List<BleGattPacket> descriptorWrites = new ArrayList<>();
        if (status == BluetoothGatt.GATT_SUCCESS) {
            for (UUID serviceUuid : new UUID[] {BleService.UUID_BLE_SHIELD_SERVICE, BleService.UUID_BLE_SHIELD_DATA_SERVICE}) {
                BluetoothGattService service = gatt.getService(serviceUuid);
                if (service != null) {
                    for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                        mCharacteristics.put(characteristic.getUuid(), characteristic);
                    }
                }
            }

            for (UUID uuid : NOTIFYING_CHARACTERISTICS) {
                BluetoothGattCharacteristic characteristic = mCharacteristics.get(uuid);
                BluetoothGattDescriptor descriptor = characteristic == null ? null
                        : characteristic.getDescriptor(UUID_CLIENT_CHARACTERISTIC_CONFIG);
                if (descriptor != null && gatt.setCharacteristicNotification(characteristic, true)) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    descriptorWrites.add(new BleGattPacket(descriptor));
                }
            }
        }

        if (descriptorWrites.size() < NOTIFYING_CHARACTERISTICS.length) {
            log.error("BLE: watch services not found, status = " + status);
            gatt.disconnect();
            return;
        }

        mPendingDescriptorWrites = descriptorWrites.size();
        addPacketsToBuffer(descriptorWrites);
    }

    /**
     * Starts the next buffered write unless one is in progress. A write that cannot start fails at
     * once.
     */
    private void writeNext() {
        if (mPacketInFlight != null || mBuffer.isEmpty()) {
            return;
        }

        mPacketInFlight = mBuffer.poll();
        boolean started = false;

        if (mGatt != null) {
            if (mPacketInFlight.getType() == BleGattPacket.Type.WRITE_DESCRIPTOR) {
                started = mGatt.writeDescriptor(mPacketInFlight.getDescriptor());
            } else {
                BluetoothGattCharacteristic characteristic = mCharacteristics.get(mPacketInFlight.getCharacteristicUUID());
                if (characteristic != null) {
                    characteristic.setValue(mPacketInFlight.getVal());
                    started = mGatt.writeCharacteristic(characteristic);
                }
            }
        }

        if (started) {
            mWorkerHandler.postDelayed(mWriteTimeout, WRITE_TIMEOUT_MS);
        } else {
            log.error("BLE: GATT write could not start.");
            finishPacketInFlight(false);
        }
    }

    /**
     * Reports the packet to the worker, or for a descriptor write counts it towards state 2. A
     * failed packet takes the rest of its command or notification with it, since a partial frame is
     * of no use to the watch. The next write is posted, not called, so synchronous callbacks don't
     * recurse.
     */
    private void finishPacketInFlight(boolean success) {
        BleGattPacket packet = mPacketInFlight;
        if (packet == null) {
            return; // late callback after a timeout or a link reset
        }
        mWorkerHandler.removeCallbacks(mWriteTimeout);
        mPacketInFlight = null;
        packet.setStatus(success ? BleGattPacket.Status.SUCCESS : BleGattPacket.Status.FAIL);

        if (packet.getType() == BleGattPacket.Type.WRITE_DESCRIPTOR) {
            if (!success) {
                log.error("BLE: enabling notifications failed.");
                mGatt.disconnect();
                return;
            }
            if (--mPendingDescriptorWrites == 0) {
                postConnectionState(BluetoothProfile.STATE_CONNECTED);
            }
        } else {
            postToWorker(BluetoothWorkerThreadHandler.MessageType.MESSAGE_TYPE_PACKET_SENT_TO_BLE, packet);
            if (!success && packet.getPacketUuid() != null) {
                Iterator<BleGattPacket> it = mBuffer.iterator();
                while (it.hasNext()) {
                    if (packet.getPacketUuid().equals(it.next().getPacketUuid())) {
                        it.remove();
                    }
                }
            }
        }

        runOnWorker(mWriteNext);
    }

    /**
     * Closes the client without reporting. Returns whether one was open.
     */
    private boolean closeGatt() {
        if (mGatt == null) {
            return false;
        }
        mGatt.close();
        mGatt = null;
        clearLink();
        return true;
    }

    /**
     * Forgets everything tied to the current link. The worker drops its command in progress on
     * state 0 without a callback, so the packet in flight is not reported.
     */
    private void clearLink() {
        mWorkerHandler.removeCallbacks(mWriteTimeout);
        mPacketInFlight = null;
        mBuffer.clear();
        mCharacteristics.clear();
        mPendingDescriptorWrites = 0;
    }

    private void postConnectionState(int state) {
        postToWorker(BluetoothWorkerThreadHandler.MessageType.MESSAGE_TYPE_BLE_CONNECTION_STATE_CHANGED, state);
    }

    private boolean isWorkerAlive() {
        return !mWorkerHandler.isHandlerThreadTerminating() && mWorkerHandler.getLooper().getThread().isAlive();
    }

    private void postToWorker(BluetoothWorkerThreadHandler.MessageType messageType, Object obj) {
        if (isWorkerAlive()) {
            Message msg = Message.obtain(mWorkerHandler, BluetoothWorkerThreadHandler.MessageType.getOrdinal(messageType), obj);
            mWorkerHandler.sendMessage(msg);
        }
    }

    private void runOnWorker(Runnable runnable) {
        if (isWorkerAlive()) {
            mWorkerHandler.post(runnable);
        }
    }
}
