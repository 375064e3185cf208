// Stand-in for the watch (a device that cannot be had here), behind Robolectric's Bluetooth shadows.
// The phone's LE scan finds it, it bonds, serves its GATT services to the app's own BLE code and
// answers the app's messages from its own state, in the protocol that the app's own
// code speaks. A run sets its state, reads what the app sent it, and makes it do what a watch starts.
package watch;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import static org.robolectric.Shadows.shadowOf;

public class Watch {

    // Fixed device values: what the watch is where no run sets otherwise.
    public static final String ADDRESS = "F4:60:77:3A:0C:21";
    private static final int SERIAL = 0x2A71C0D5;
    private static final byte[] OLD_CPU_ID = {0x31, 0x0F, 0x5A, 0x22, 0x47, 0x10, 0x39, 0x08, 0x16, 0x6C, 0x00, 0x27};
    private static final byte[] NEW_CPU_ID = {0x4E, 0x11, 0x02, 0x73, 0x1C, 0x5D, 0x68, 0x09, 0x3A, 0x75, 0x44, 0x0B, 0x2F, 0x60, 0x18, 0x53};
    /** Unix seconds at 2000-01-01 UTC, the watch's epoch. */
    private static final int EPOCH = 946684800;
    /** Activity buckets last 15 minutes; a message holds at most this many (its frame stays under 512 bytes). */
    private static final int BUCKET = 900, BUCKETS_PER_MESSAGE = 28;

    private static volatile Watch sCurrent;

    private final Application mApp;
    private final BluetoothDevice mDevice;
    private final Link mLink;
    private final Updater mUpdater;
    private final Set<BluetoothDevice> mBonded = ConcurrentHashMap.newKeySet();

    // What a run sets (the watch's own state).
    private int mBattery = 80;
    private int mMillivolts = 3950;
    private boolean mCharging;
    private int[] mVersions = {1, 0, 4, 12, 1, 1, 2, 30, 1, 3, 0, 117};
    private final TreeMap<Integer, int[]> mActivity = new TreeMap<>();
    private List<Alarm> mAlarms = new ArrayList<>();
    private final List<Integer> mApps = new ArrayList<>();
    private final List<byte[]> mLogs = new ArrayList<>();
    private int mButtonPresses;
    private int[] mSleep;

    // What the app sent.
    private Time mTime;
    private final Map<Integer, Integer> mGoals = new TreeMap<>();
    private final Map<Integer, Integer> mSettings = new TreeMap<>();
    private String mUserName;
    private final Map<Integer, byte[]> mNotifications = new TreeMap<>();
    private final Map<Integer, Map<Integer, String>> mDetails = new TreeMap<>();
    private final List<Event> mCalendar = new ArrayList<>();
    private final Map<String, byte[]> mFiles = new LinkedHashMap<>();
    private final Map<String, String> mStreams = new TreeMap<>();
    private final List<Message> mReceived = new ArrayList<>();
    private int mActiveApp = -1;

    // Exchanges in progress.
    private int mDetailsUid = -1;
    private final ByteArrayOutputStream mDetailsReply = new ByteArrayOutputStream();
    private byte[] mFileIn;
    private String mFileInKey;
    private int mFileInSlices;
    private byte[] mFileOut;
    private int mInstallPosition;

    /** Puts a fresh watch within the phone's Bluetooth reach (the phone's Bluetooth is on). */
    public static void install(Application app) {
        if (sCurrent != null) {
            sCurrent.mLink.shutdown();
        }
        sCurrent = new Watch(app);
    }

    /** The watch of this run. */
    public static Watch current() {
        return sCurrent;
    }

    private Watch(Application app) {
        mApp = app;
        mLink = new Link(this);
        mUpdater = new Updater(this, mLink);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(mBonded);
        mDevice = adapter.getRemoteDevice(ADDRESS);
        ShadowBluetoothDevice device = shadowOf(mDevice);
        device.setName("R3T7");
        device.setType(BluetoothDevice.DEVICE_TYPE_LE);
        device.setBondState(BluetoothDevice.BOND_NONE);
        device.setCreatedBond(true);
        device.setGattConnectionInterceptor(mLink::attach);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(mDevice, null, -60, 0L));
    }

    public BluetoothDevice device() {
        return mDevice;
    }

    // ---------------------------------------------------------------- what a run sets

    /** The advertised name; one starting with 'S' is a square watch, any other a round one. Set it before the scan. */
    public void setName(String name) {
        shadowOf(mDevice).setName(name);
    }

    public synchronized void setBattery(int percent, boolean charging) {
        mBattery = percent;
        mCharging = charging;
    }

    /** BIOS, bootloader and kernel versions, four numbers each (major, minor, hotfix, build). */
    public synchronized void setVersions(int[] bios, int[] bootloader, int[] kernel) {
        mVersions = new int[12];
        System.arraycopy(bios, 0, mVersions, 0, 4);
        System.arraycopy(bootloader, 0, mVersions, 4, 4);
        System.arraycopy(kernel, 0, mVersions, 8, 4);
    }

    /** Records a 15-minute activity bucket starting at the given Unix time. */
    public synchronized void addActivity(long unixSeconds, int steps, int effectiveTime, int amplitude, int period, int calories, int distance) {
        int start = (int) (unixSeconds - EPOCH) / BUCKET * BUCKET;
        mActivity.put(start, new int[] {steps, effectiveTime, amplitude, period, calories, distance});
    }

    /** The last sleep the watch saw, from and to Unix time; it follows the log block of activity version 1. */
    public synchronized void setSleep(long startUnixSeconds, long stopUnixSeconds) {
        mSleep = new int[] {(int) (startUnixSeconds - EPOCH), (int) (stopUnixSeconds - EPOCH)};
    }

    /** The alarms as set on the watch itself: the watch tells the phone. */
    public void setAlarms(List<Alarm> alarms) {
        mLink.run(() -> {
            synchronized (this) {
                mAlarms = new ArrayList<>(alarms);
                mLink.send(0x0A, 1, packAlarms(mAlarms));
            }
        });
    }

    /** The installed apps, in the watch's order. */
    public synchronized void setApps(Integer... appIds) {
        mApps.clear();
        mApps.addAll(Arrays.asList(appIds));
    }

    // ---------------------------------------------------------------- what the app sent

    public synchronized Time time() {
        return mTime;
    }

    public synchronized List<Alarm> alarms() {
        return new ArrayList<>(mAlarms);
    }

    /** Goal type (0 steps, 1 calories, 2 distance, 3 sleep) to value. */
    public synchronized Map<Integer, Integer> goals() {
        return new TreeMap<>(mGoals);
    }

    /** Setting type (Constants.SettingsType values) to value; the name is in userName(). */
    public synchronized Map<Integer, Integer> settings() {
        return new TreeMap<>(mSettings);
    }

    public synchronized String userName() {
        return mUserName;
    }

    /** The notifications shown on the watch: uid to its 8-byte record. */
    public synchronized Map<Integer, byte[]> notifications() {
        return new TreeMap<>(mNotifications);
    }

    /** The details the phone gave for a notification: attribute (0 app, 1 title, 3 message) to text. */
    public synchronized Map<Integer, String> details(int uid) {
        return mDetails.get(uid);
    }

    public synchronized List<Event> calendar() {
        return new ArrayList<>(mCalendar);
    }

    public synchronized List<Integer> apps() {
        return new ArrayList<>(mApps);
    }

    public synchronized int activeApp() {
        return mActiveApp;
    }

    /** Files received over VFTP, keyed "type/id". */
    public synchronized Map<String, byte[]> files() {
        return new LinkedHashMap<>(mFiles);
    }

    /** Stream and element values shown, keyed "app/face/element". */
    public synchronized Map<String, String> streams() {
        return new TreeMap<>(mStreams);
    }

    /** Every DATA message the app sent, in order (alerts and update blocks are only kept here). */
    public synchronized List<Message> received() {
        return new ArrayList<>(mReceived);
    }

    /** The phone holds a link to the watch with notifications on. */
    public boolean isLinked() {
        boolean[] linked = new boolean[1];
        onWatchThread(() -> linked[0] = mLink.linked());
        return linked[0];
    }

    // ---------------------------------------------------------------- what the watch starts

    public void findPhone() {
        mLink.run(() -> announce(0x18));
    }

    public void shareActivity() {
        mLink.run(() -> announce(0x19));
    }

    /** New activity is on the watch: it announces it and the phone asks for it. */
    public void announceActivity() {
        mLink.run(() -> announce(0x1A));
    }

    /** The watch crashed: it keeps the log, announces it, and hands it over when the phone asks. */
    public void crash(byte[] log) {
        mLink.run(() -> {
            synchronized (this) {
                for (int at = 0; at < log.length; at += 128) {
                    mLogs.add(Arrays.copyOf(Arrays.copyOfRange(log, at, Math.min(at + 128, log.length)), 128));
                }
            }
            announce(0x13);
        });
    }

    /** button 0 up, 1 middle, 2 down; action 0 press, 1 double, 2 long. */
    public void pressButton(int appId, int face, int button, int action) {
        mLink.run(() -> {
            synchronized (this) {
                mButtonPresses++;
            }
            mLink.send(0x06, 0, Link.le(15).putInt(appId).put((byte) face).put((byte) button).put((byte) action)
                    .putInt(0).putInt(0).array());
        });
    }

    /** A watch face element asks for its data. */
    public void requestData(int appId, int face, int element, int parameter) {
        mLink.run(() -> mLink.send(0x1D, 0, Link.le(10).putInt(appId).put((byte) face).put((byte) element).putInt(parameter).array()));
    }

    /** A live watch face starts (or, cancelled, stops) wanting its stream values. */
    public void requestLiveData(int appId, int face, boolean cancel) {
        mLink.run(() -> mLink.send(0x20, 0, Link.le(6).put((byte) (cancel ? 1 : 0)).putInt(appId).put((byte) face).array()));
    }

    /** The user dismisses a notification on the watch (its negative action). */
    public void dismissNotification(int uid) {
        mLink.run(() -> mLink.request(Link.le(6).put((byte) 2).putInt(uid).put((byte) 1).array()));
    }

    /** The watch asks for a notification's app, title and message, of at most the given lengths. */
    public void requestDetails(int uid, int titleLength, int messageLength) {
        mLink.run(() -> {
            synchronized (this) {
                mDetailsUid = uid;
                mDetailsReply.reset();
            }
            mLink.request(Link.le(12).put((byte) 0).putInt(uid).put((byte) 0)
                    .put((byte) 1).putShort((short) titleLength).put((byte) 3).putShort((short) messageLength).array());
        });
    }

    /** The watch sends one of its files (a workout, type 5) over VFTP. */
    public void sendFile(int type, int id, byte[] content) {
        mLink.run(() -> {
            synchronized (this) {
                mFiles.put(type + "/" + id, content);
                offer(type, id, content);
            }
        });
    }

    /** The watch leaves the phone's reach (or reboots): the link drops. */
    public void drop() {
        mLink.run(mLink::drop);
    }

    /** The watch is back: the phone's open client links again. */
    public void comeBack() {
        mLink.run(mLink::comeBack);
    }

    // ---------------------------------------------------------------- bonding

    /**
     * The phone's Bluetooth stack changed the bond with the watch (ShadowWatchDevice): it keeps the
     * bonded list and tells the apps, after the call returns, as the stack does.
     */
    void bondChanged(int previous, int state) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (state == BluetoothDevice.BOND_BONDED) {
                mBonded.add(mDevice);
                bondBroadcast(BluetoothDevice.BOND_BONDING, previous);
                bondBroadcast(state, BluetoothDevice.BOND_BONDING);
            } else {
                mBonded.remove(mDevice);
                shadowOf(mDevice).setCreatedBond(true); // the watch accepts a new pairing
                bondBroadcast(state, previous);
            }
        });
    }

    private void bondBroadcast(int state, int previous) {
        mApp.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, mDevice)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, state)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous));
    }

    // ---------------------------------------------------------------- the watch's side of the protocol (its thread)

    /** The phone turned on notifications: the watch reports the link and its connection number. */
    void linked() {
        mLink.send(0x0C, 0, Link.le(3).put((byte) 1).putShort((short) mLink.connects).array());
    }

    synchronized void received(int type, int version, byte[] payload) {
        mReceived.add(new Message(type, version, payload));
        ByteBuffer in = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        switch (type) {
            case 0x00:
                command(in.getShort() & 0xFFFF, version, in);
                break;
            case 0x01:
                mTime = new Time(in.getInt(), in.getShort(), in.getInt(), in.getInt(), in.getShort());
                break;
            case 0x04:
                sendActivity(version, in.getInt(), in.getInt());
                break;
            case 0x0A:
                mAlarms = readAlarms(in);
                break;
            case 0x0E:
                for (int n = in.get(); n > 0; n--) {
                    mGoals.put((int) in.get(), in.getInt());
                }
                break;
            case 0x0F:
                install(in, version);
                break;
            case 0x10:
                mApps.clear();
                for (int n = in.get() & 0xFF; n > 0; n--) {
                    mApps.add(in.getInt());
                }
                break;
            case 0x11:
                String key = in.getInt() + "/" + (in.get() & 0xFF) + "/" + (in.get() & 0xFF);
                in.position(16);
                while (in.hasRemaining() && in.get(in.position()) == 0) {
                    in.get(); // the element type's padding
                }
                mStreams.put(key, text(in));
                break;
            case 0x13:
                settings(in);
                break;
            case 0x14:
                calendar(in);
                break;
            case 0x18:
                String element = in.getInt() + "/" + (in.get() & 0xFF) + "/" + (in.get() & 0xFF);
                in.get();
                byte[] value = new byte[Math.min(in.get() & 0xFF, in.remaining())];
                in.get(value);
                mStreams.put(element, new String(value, StandardCharsets.UTF_8));
                break;
            case 0x1E:
                vftp(in);
                break;
            case 0x08:
                mUpdater.data(in);
                break;
            default:
                break;
        }
    }

    /** The updater wrote a new kernel or bootloader: the watch runs it after its reboot. */
    synchronized void flashed(boolean kernel, int[] version) {
        System.arraycopy(version, 0, mVersions, kernel ? 8 : 4, 4);
    }

    /** A command the watch starts (find phone, share activity, crash or activity announcement). */
    private void announce(int command) {
        mLink.send(0x00, 0, Link.le(2).putShort((short) command).array());
    }

    private void command(int command, int version, ByteBuffer in) {
        switch (command) {
            case 0x02:
                // A v2 request gets the 4-number layout; older ones get 3 numbers per system.
                ByteBuffer info = Link.le(version == 2 ? 13 : 10).put((byte) 2);
                for (int i = 0; i < 12; i++) {
                    if (version == 2 || i % 4 != 3) {
                        info.put((byte) mVersions[i]);
                    }
                }
                mLink.send(0x09, version == 2 ? 2 : 1, info.array());
                break;
            case 0x0D:
                ByteBuffer battery = Link.le(version == 2 ? 4 : 3).putShort((short) mMillivolts).put((byte) mBattery);
                if (version == 2) {
                    battery.put((byte) (mCharging ? 1 : 0));
                }
                mLink.send(0x02, version == 2 ? 1 : 0, battery.array());
                break;
            case 0x0F:
                mLink.send(0x17, version, version == 0 ? OLD_CPU_ID : NEW_CPU_ID);
                break;
            case 0x17:
                mLink.send(0x1A, 0, Link.le(4).putInt(SERIAL).array());
                break;
            case 0x14:
                for (int i = 0; i < mLogs.size(); i++) {
                    mLink.send(0x19, 0, Link.concat(new byte[] {(byte) mLogs.size(), (byte) i}, mLogs.get(i)));
                }
                break;
            case 0x15:
                mLogs.clear();
                break;
            case 0x1B:
                ByteBuffer order = Link.le(1 + 4 * mApps.size()).put((byte) mApps.size());
                for (int app : mApps) {
                    order.putInt(app);
                }
                mLink.send(0x10, 0, order.array());
                break;
            case 0x1D:
                in.getShort();
                String app = in.getInt() + "/";
                mStreams.keySet().removeIf(k -> k.startsWith(app));
                break;
            case 0x07:
            case 0x08:
                mUpdater.start(command == 0x07);
                break;
            case 0x12:
                if (version == 2) {
                    in.getShort();
                    in.get();
                    mActiveApp = in.getInt();
                } else if (in.get() == 1) {
                    mActiveApp = in.getInt();
                } else {
                    int position = in.get();
                    mActiveApp = position < mApps.size() ? mApps.get(position) : -1;
                }
                break;
            default:
                break;
        }
    }

    /** Activity buckets from start to end (start -1: all), in runs of whole 15-minute steps, then today's totals. */
    private void sendActivity(int version, int start, int end) {
        List<Map.Entry<Integer, int[]>> run = new ArrayList<>();
        for (Map.Entry<Integer, int[]> bucket : mActivity.entrySet()) {
            if ((start != -1 && bucket.getKey() < start) || bucket.getKey() > end) {
                continue;
            }
            if (!run.isEmpty() && (run.size() == BUCKETS_PER_MESSAGE
                    || bucket.getKey() != run.get(run.size() - 1).getKey() + BUCKET)) {
                sendBuckets(version, run);
                run.clear();
            }
            run.add(bucket);
        }
        if (!run.isEmpty()) {
            sendBuckets(version, run);
        }
        int today = (int) (System.currentTimeMillis() / 1000 - EPOCH) + zoneOffset();
        today = today - Math.floorMod(today, 86400) - zoneOffset();
        int[] totals = new int[6];
        for (int[] bucket : mActivity.tailMap(today).values()) {
            for (int i = 0; i < 6; i++) {
                totals[i] += bucket[i];
            }
        }
        // Buckets hold 1/100000 kcal and cm; the totals kcal, metres and the night's quarter hours.
        mLink.send(0x05, 0, Link.le(8).putShort((short) totals[0]).putShort((short) (totals[4] / 100000))
                .putShort((short) (totals[5] / 100)).putShort((short) (mSleep == null ? 0 : (mSleep[1] - mSleep[0]) / BUCKET)).array());
    }

    private void sendBuckets(int version, List<Map.Entry<Integer, int[]>> run) {
        ByteBuffer out = Link.le(5 + 16 * run.size() + (version == 1 ? (mSleep == null ? 20 : 28) : 0)).putInt(run.get(0).getKey()).put((byte) run.size());
        for (Map.Entry<Integer, int[]> bucket : run) {
            int[] b = bucket.getValue();
            out.putShort((short) b[0]).putShort((short) b[1]).putShort((short) b[2]).putShort((short) b[3]).putInt(b[4]).putInt(b[5]);
        }
        if (version == 1) {
            out.putShort((short) mNotifications.size()).putShort((short) 0).putShort((short) mLink.messagesIn)
                    .putShort((short) mLink.messagesOut).put((byte) mLink.connects).put((byte) mLink.disconnects)
                    .putShort((short) 0).putShort((short) mButtonPresses).putShort((short) 0).putShort((short) 0)
                    .putShort((short) mMillivolts);
            if (mSleep != null) {
                out.putInt(mSleep[0]).putInt(mSleep[1]);
            }
        }
        mLink.send(0x04, version, out.array());
    }

    /** The zone offset the phone gave the watch, in seconds (0 before it did). */
    private int zoneOffset() {
        return mTime == null ? 0 : mTime.offset * 60;
    }

    /** [count], [hour][minute][status] each, then [length][name] each; status bit 0 is on, bits 1-7 the repeat days. */
    private static List<Alarm> readAlarms(ByteBuffer in) {
        List<Alarm> alarms = new ArrayList<>();
        int count = in.get() & 0xFF;
        int[][] times = new int[count][3];
        for (int[] time : times) {
            time[0] = in.get();
            time[1] = in.get();
            time[2] = in.get();
        }
        for (int[] time : times) {
            byte[] name = new byte[in.get() & 0xFF];
            in.get(name);
            alarms.add(new Alarm(time[0], time[1], (time[2] & 1) != 0, new String(name, StandardCharsets.UTF_8)));
        }
        return alarms;
    }

    private static byte[] packAlarms(List<Alarm> alarms) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(alarms.size());
        for (Alarm alarm : alarms) {
            out.write(alarm.hour);
            out.write(alarm.minute);
            out.write(alarm.enabled ? 1 : 0);
        }
        for (Alarm alarm : alarms) {
            byte[] name = alarm.name.getBytes(StandardCharsets.UTF_8);
            out.write(name.length);
            out.write(name, 0, name.length);
        }
        return out.toByteArray();
    }

    /** [count] then per setting [type][value]; the name is [0][length][bytes], the locale file id 4 bytes. */
    private void settings(ByteBuffer in) {
        for (int n = in.get() & 0xFF; n > 0 && in.hasRemaining(); n--) {
            int type = in.get() & 0xFF;
            if (type == 0) {
                byte[] name = new byte[in.get() & 0xFF];
                in.get(name);
                mUserName = new String(name, StandardCharsets.UTF_8);
            } else {
                mSettings.put(type, type == 21 ? in.getInt() : in.get() & 0xFF);
            }
        }
    }

    /** One event per message; index 0 starts the list again, and an all-zero event means none. */
    private void calendar(ByteBuffer in) {
        int index = in.get() & 0xFF;
        int start = in.getInt();
        int end = in.getInt();
        if (index == 0) {
            mCalendar.clear();
        }
        if (start != 0 || end != 0) {
            mCalendar.add(new Event(index, start, end, text(in), text(in)));
        }
    }

    /** Text up to its terminator. */
    private static String text(ByteBuffer in) {
        int from = in.position();
        while (in.hasRemaining() && in.get() != 0) {
            // up to the terminator
        }
        int to = in.position() - (in.position() > from && in.get(in.position() - 1) == 0 ? 1 : 0);
        return new String(in.array(), from, to - from, StandardCharsets.UTF_8);
    }

    /** App install: the watch asks for the files it lacks, or says all is there; finish and remove change its apps. */
    private void install(ByteBuffer in, int version) {
        int kind = in.get();
        int app = in.getInt();
        if (kind == 0) {
            mInstallPosition = in.get();
            int files = in.get();
            int nameLength = in.get() & 0xFF;
            in.position(in.position() + nameLength);
            ByteArrayOutputStream wanted = new ByteArrayOutputStream();
            int missing = 0;
            for (int i = 0; i < files; i++) {
                int type = in.get();
                int id = in.getInt();
                in.position(in.position() + 2 + 16);
                if (!mFiles.containsKey(type + "/" + id)) {
                    wanted.write(type);
                    wanted.write(Link.le(4).putInt(id).array(), 0, 4);
                    missing++;
                }
            }
            mLink.send(0x0F, version, missing == 0 ? new byte[] {2, 0}
                    : Link.concat(new byte[] {1, (byte) missing}, wanted.toByteArray()));
        } else if (kind == 3) {
            mApps.remove(Integer.valueOf(app));
            mApps.add(Math.min(Math.max(mInstallPosition, 0), mApps.size()), app);
        } else if (kind == 4) {
            mApps.remove(Integer.valueOf(app));
            mStreams.keySet().removeIf(k -> k.startsWith(app + "/"));
        }
    }

    /** VFTP: [0] request, [1] put, [2] data, [3] status; slices of 128 bytes. */
    private void vftp(ByteBuffer in) {
        switch (in.get()) {
            case 0:
                int type = in.get();
                int id = in.getInt();
                byte[] file = mFiles.get(type + "/" + id);
                if (file == null) {
                    mLink.send(0x1E, 0, new byte[] {3, 2});
                } else {
                    offer(type, id, file);
                }
                break;
            case 1:
                int size = in.getShort() & 0xFFFF;
                int flags = in.get();
                int compressed = in.getShort() & 0xFFFF;
                mFileInKey = in.get() + "/" + in.getInt();
                mFileIn = new byte[(flags & 1) != 0 ? compressed : size];
                mFileInSlices = (mFileIn.length + 127) / 128;
                mLink.send(0x1E, 0, new byte[] {3, 0});
                break;
            case 2:
                int slice = in.getShort();
                if (mFileIn == null || slice < 0 || slice >= mFileInSlices) {
                    break;
                }
                in.get(mFileIn, slice * 128, Math.min(in.remaining(), mFileIn.length - slice * 128));
                if (slice == mFileInSlices - 1) {
                    mFiles.put(mFileInKey, mFileIn);
                    mFileIn = null;
                }
                break;
            case 3:
                byte[] out = mFileOut;
                mFileOut = null;
                if (out != null && in.get() == 0) {
                    for (int at = 0; at < out.length; at += 128) {
                        mLink.send(0x1E, 0, Link.concat(Link.le(3).put((byte) 2).putShort((short) (at / 128)).array(),
                                Arrays.copyOfRange(out, at, Math.min(at + 128, out.length))));
                    }
                }
                break;
            default:
                break;
        }
    }

    /** Offers a file to the phone (VFTP put); the data follows the phone's status. */
    private void offer(int type, int id, byte[] content) {
        mFileOut = content;
        mLink.send(0x1E, 0, Link.le(12).put((byte) 1).putShort((short) content.length).put((byte) 0)
                .putShort((short) content.length).put((byte) type).putInt(id).array());
    }

    /** TX writes: 8-byte records [event][flags][category][count][uid]; event 2 removes. */
    synchronized void notificationRecords(byte[] records) {
        for (int at = 0; at + 8 <= records.length; at += 8) {
            byte[] record = Arrays.copyOfRange(records, at, at + 8);
            int uid = ByteBuffer.wrap(record, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
            if (record[0] == 2) {
                mNotifications.remove(uid);
            } else {
                mNotifications.put(uid, record);
            }
        }
    }

    /** TX_NOT_INFO writes: [0][uid] then [attribute][length u16][bytes] for the three asked for. */
    synchronized void notificationDetails(byte[] part) {
        mDetailsReply.write(part, 0, part.length);
        ByteBuffer in = ByteBuffer.wrap(mDetailsReply.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        if (mDetailsUid == -1 || in.remaining() < 5) {
            return;
        }
        in.position(5);
        Map<Integer, String> details = new TreeMap<>();
        while (details.size() < 3) {
            if (in.remaining() < 3) {
                return;
            }
            int attribute = in.get();
            int length = in.getShort() & 0xFFFF;
            if (in.remaining() < length) {
                return;
            }
            details.put(attribute, new String(in.array(), in.position(), length, StandardCharsets.UTF_8));
            in.position(in.position() + length);
        }
        mDetails.put(mDetailsUid, details);
        mDetailsUid = -1;
    }

    /** Runs on the watch's thread and waits for it. */
    private void onWatchThread(Runnable work) {
        CountDownLatch done = new CountDownLatch(1);
        mLink.run(() -> {
            work.run();
            done.countDown();
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---------------------------------------------------------------- values

    /** The time command: watch time (seconds since 2000), zone offset, DST window (minutes since 2000, local) and DST offset (minutes). */
    public static final class Time {
        public final int time, offset, dstStart, dstEnd, dstOffset;

        Time(int time, int offset, int dstStart, int dstEnd, int dstOffset) {
            this.time = time;
            this.offset = offset;
            this.dstStart = dstStart;
            this.dstEnd = dstEnd;
            this.dstOffset = dstOffset;
        }
    }

    public static final class Alarm {
        public final int hour, minute;
        public final boolean enabled;
        public final String name;

        public Alarm(int hour, int minute, boolean enabled, String name) {
            this.hour = hour;
            this.minute = minute;
            this.enabled = enabled;
            this.name = name;
        }
    }

    /** A calendar event; start and end in seconds since 2000. */
    public static final class Event {
        public final int index, start, end;
        public final String title, location;

        Event(int index, int start, int end, String title, String location) {
            this.index = index;
            this.start = start;
            this.end = end;
            this.title = title;
            this.location = location;
        }
    }

    public static final class Message {
        public final int type, version;
        public final byte[] payload;

        Message(int type, int version, byte[] payload) {
            this.type = type;
            this.version = version;
            this.payload = payload;
        }
    }
}
