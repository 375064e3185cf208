// Stand-in for the watch's radio (part of the watch stand-in): the two GATT services the watch serves,
// put behind Robolectric's ShadowBluetoothGatt, the DATA framing of the app's transformer in both
// directions, and the watch's own thread, on which it handles all it receives and sends all it sends.
package watch;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static org.robolectric.Shadows.shadowOf;

final class Link {

    static final UUID NOTIFICATION_SERVICE = UUID.fromString("81a50000-9ebd-0436-3358-bb370c7da4c5");
    static final UUID RX = UUID.fromString("81a50001-9ebd-0436-3358-bb370c7da4c5");
    static final UUID TX = UUID.fromString("81a50002-9ebd-0436-3358-bb370c7da4c5");
    static final UUID TX_NOT_INFO = UUID.fromString("81a50003-9ebd-0436-3358-bb370c7da4c5");
    static final UUID DATA_SERVICE = UUID.fromString("9e3b0000-d7ab-adf3-f683-baa2a0e81612");
    static final UUID DATA_TX = UUID.fromString("9e3b0001-d7ab-adf3-f683-baa2a0e81612");
    static final UUID DATA_RX = UUID.fromString("9e3b0002-d7ab-adf3-f683-baa2a0e81612");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Bytes of one GATT write or notification (default MTU). */
    private static final int PACKET = 20;

    private final Watch mWatch;
    private final ExecutorService mThread = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "watch");
        thread.setDaemon(true);
        return thread;
    });

    // Touched on the watch's thread only.
    private BluetoothGatt mGatt;
    private BluetoothGattCallback mPhone;
    private BluetoothGattCharacteristic mRx;
    private BluetoothGattCharacteristic mDataRx;
    private final Set<UUID> mSubscribed = new HashSet<>();
    private boolean mInReach = true;
    private final ByteArrayOutputStream mFrame = new ByteArrayOutputStream();
    private int mFramePackets;
    private int mFrameTotal;
    private int mTxId;

    /** The watch's own counters, reported in its activity logs. */
    int connects, disconnects, messagesIn, messagesOut;

    Link(Watch watch) {
        mWatch = watch;
    }

    /** Runs on the watch's thread, after everything handed to it before. */
    void run(Runnable work) {
        mThread.execute(() -> {
            try {
                work.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        });
    }

    void shutdown() {
        mThread.shutdownNow();
    }

    /**
     * The phone opened a GATT client to the watch (ShadowBluetoothDevice's connection interceptor,
     * on the phone's thread): the client gets the watch's services, and the watch answers the
     * connection from its own thread when it is in reach.
     */
    void attach(BluetoothGatt gatt) {
        BluetoothGattService notifications = new BluetoothGattService(NOTIFICATION_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattService data = new BluetoothGattService(DATA_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic rx = characteristic(notifications, RX, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        BluetoothGattCharacteristic dataRx = characteristic(data, DATA_RX, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        characteristic(notifications, TX, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        characteristic(notifications, TX_NOT_INFO, BluetoothGattCharacteristic.PROPERTY_WRITE);
        characteristic(data, DATA_TX, BluetoothGattCharacteristic.PROPERTY_WRITE);

        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(notifications);
        shadow.addDiscoverableService(data);
        shadow.allowCharacteristicNotification(rx);
        shadow.allowCharacteristicNotification(dataRx);
        BluetoothGattCallback phone = shadow.getGattCallback();
        shadow.setGattCallback(new Tap(phone));

        run(() -> {
            mGatt = gatt;
            mPhone = phone;
            mRx = rx;
            mDataRx = dataRx;
            mSubscribed.clear();
            if (mInReach) {
                shadow.notifyConnection(Watch.ADDRESS);
            }
        });
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, UUID uuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    /** The phone's client is open and connected, and has turned on both notifications. */
    boolean linked() {
        return mGatt != null && !shadowOf(mGatt).isClosed() && shadowOf(mGatt).isConnected() && mSubscribed.size() == 2;
    }

    /** The watch leaves the phone's reach: the link drops. */
    void drop() {
        mInReach = false;
        if (mGatt != null && shadowOf(mGatt).isConnected()) {
            disconnects++;
            shadowOf(mGatt).notifyDisconnection(Watch.ADDRESS);
        }
        mSubscribed.clear();
    }

    /** The watch is back in reach: an open client (the phone connects with autoConnect) links again. */
    void comeBack() {
        mInReach = true;
        if (mGatt != null && !shadowOf(mGatt).isClosed() && !shadowOf(mGatt).isConnected()) {
            shadowOf(mGatt).notifyConnection(Watch.ADDRESS);
        }
    }

    /** Sends one DATA message to the phone, framed as the app's transformer reads it. Nothing goes out without a link. */
    void send(int type, int version, byte[] payload) {
        if (!linked()) {
            return;
        }
        byte[] message = le(4 + payload.length).putShort((short) type).putShort((short) version).put(payload).array();
        // The phone drops a last packet with a single data byte; a trailing zero byte avoids one.
        if (message.length > PACKET - 1 && (message.length - 17) % 19 == 1) {
            message = Arrays.copyOf(message, message.length + 1);
        }
        mTxId = mTxId % 63 + 1;
        int header = mTxId << 2;
        if (message.length <= PACKET - 1) {
            notifyPhone(mDataRx, concat(new byte[] {(byte) header}, message));
        } else {
            int packets = (message.length + 2 + 18) / 19;
            notifyPhone(mDataRx, concat(new byte[] {(byte) (header | 1), (byte) packets, (byte) (packets >> 8)},
                    Arrays.copyOf(message, 17)));
            for (int at = 17; at < message.length; at += 19) {
                int end = Math.min(at + 19, message.length);
                notifyPhone(mDataRx, concat(new byte[] {(byte) (header | (end == message.length ? 3 : 2))},
                        Arrays.copyOfRange(message, at, end)));
            }
        }
        messagesOut++;
    }

    /** Sends a notification-service request (RX), unframed. */
    void request(byte[] request) {
        if (linked()) {
            notifyPhone(mRx, request);
        }
    }

    /** A notification as the Bluetooth stack hands it to the app's client. */
    private void notifyPhone(BluetoothGattCharacteristic characteristic, byte[] value) {
        characteristic.setValue(value);
        mPhone.onCharacteristicChanged(mGatt, characteristic, value);
    }

    private void written(UUID characteristic, byte[] value) {
        if (characteristic.equals(DATA_TX)) {
            frame(value);
        } else if (characteristic.equals(TX)) {
            mWatch.notificationRecords(value);
        } else if (characteristic.equals(TX_NOT_INFO)) {
            mWatch.notificationDetails(value);
        }
    }

    /** Reassembles the phone's DATA packets into messages. */
    private void frame(byte[] packet) {
        int status = packet[0] & 3;
        if (status == 0) {
            message(Arrays.copyOfRange(packet, 1, packet.length));
            return;
        }
        if (status == 1) {
            mFrame.reset();
            mFrameTotal = (packet[1] & 0xFF) | (packet[2] & 0xFF) << 8;
            mFramePackets = 0;
            mFrame.write(packet, 3, packet.length - 3);
        } else {
            mFrame.write(packet, 1, packet.length - 1);
        }
        if (++mFramePackets == mFrameTotal && status == 3) {
            message(mFrame.toByteArray());
        }
    }

    private void message(byte[] message) {
        messagesIn++;
        ByteBuffer buffer = ByteBuffer.wrap(message).order(ByteOrder.LITTLE_ENDIAN);
        mWatch.received(buffer.getShort() & 0xFFFF, buffer.getShort() & 0xFFFF, Arrays.copyOfRange(message, 4, message.length));
    }

    private void subscribe(BluetoothGatt gatt, UUID characteristic, boolean on) {
        if (gatt != mGatt) {
            return;
        }
        boolean wasLinked = linked();
        if (on) {
            mSubscribed.add(characteristic);
        } else {
            mSubscribed.remove(characteristic);
        }
        if (!wasLinked && linked()) {
            connects++;
            mWatch.linked();
        }
    }

    static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    static byte[] concat(byte[] first, byte[] second) {
        byte[] all = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }

    /**
     * The app's client callback as the watch sees the link through it: every write the phone makes
     * (Robolectric's gatt calls back on the writer's thread) goes to the watch's thread, then on to
     * the app.
     */
    private final class Tap extends BluetoothGattCallback {
        private final BluetoothGattCallback mApp;

        Tap(BluetoothGattCallback app) {
            mApp = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                run(() -> {
                    if (gatt == mGatt) {
                        mSubscribed.clear();
                    }
                });
            }
            mApp.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mApp.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            UUID uuid = characteristic.getUuid();
            byte[] value = characteristic.getValue().clone();
            run(() -> {
                if (gatt == mGatt) {
                    written(uuid, value);
                }
            });
            mApp.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            UUID uuid = descriptor.getCharacteristic().getUuid();
            boolean on = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            run(() -> subscribe(gatt, uuid, on));
            mApp.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            mApp.onReadRemoteRssi(gatt, rssi, status);
        }
    }
}
