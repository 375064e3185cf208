package com.jalveza.android;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.jalveza.android.service.ble.BluetoothManager;
import com.jalveza.android.ui.onboarding_experience.ConnectWatchActivity;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.SharedPreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.zone.ZoneOffsetTransition;
import java.time.zone.ZoneRules;
import java.util.TimeZone;

import host.Host;
import host.PhoneRunner;
import watch.Watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(PhoneRunner.class)
public class WatchLinkJobsTest {

    private static final long WAIT = 10000;

    private final TimeZone mZone = TimeZone.getDefault();
    private Application mApp;
    private Watch mWatch;

    @Before
    public void setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        mApp = RuntimeEnvironment.getApplication();
        mWatch = Watch.current();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mZone);
    }

    /** The scan finds the watch (and no other device), the app pairs, connects, links again after a drop, and forgets it. */
    @Test
    public void scanPairConnectReconnectForget() {
        pair();
        assertTrue(Helpers.isWatchConnected());
        assertEquals(Watch.ADDRESS, SharedPreferencesHelper.getBondedDeviceAddress(mApp));
        assertEquals("round", SharedPreferencesHelper.getWatchShape(mApp));

        mWatch.drop();
        Host.waitFor(() -> !Helpers.isWatchConnected(), WAIT);
        mWatch.comeBack();
        Host.waitFor(Helpers::isWatchConnected, WAIT);

        BluetoothManager.forgetWatch(mApp);
        Host.waitFor(() -> !Helpers.isWatchConnected(), WAIT);
        Host.settle();
        assertNull(SharedPreferencesHelper.getBondedDeviceAddress(mApp));
        assertEquals(BluetoothDevice.BOND_NONE, mWatch.device().getBondState());
        assertTrue(BluetoothAdapter.getDefaultAdapter().getBondedDevices().isEmpty());
        assertFalse(mWatch.isLinked());
    }

    /** A zone change on the phone reaches the watch: its time, the zone's offset and the DST window. */
    @Test
    public void timeAndZoneChangesReachTheWatch() {
        pair();
        Host.waitFor(() -> mWatch.time() != null, WAIT);
        assertEquals(0, mWatch.time().offset);

        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        mApp.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        Host.waitFor(() -> mWatch.time().offset == -300, WAIT);

        Watch.Time time = mWatch.time();
        long now = System.currentTimeMillis() / 1000;
        assertTrue(Math.abs(time.time - (now - 946684800)) < 60);
        assertEquals(60, time.dstOffset);
        // The window: from the next switch into summer time to the switch after (or, in summer, 0
        // to the next switch), as local wall-clock minutes since 2000.
        ZoneRules rules = ZoneId.of("America/New_York").getRules();
        ZoneOffsetTransition next = rules.nextTransition(Instant.ofEpochSecond(now));
        if (rules.isDaylightSavings(Instant.ofEpochSecond(now))) {
            assertEquals(0, time.dstStart);
            assertEquals(localMinutes(next), time.dstEnd);
        } else {
            assertEquals(localMinutes(next), time.dstStart);
            assertEquals(localMinutes(rules.nextTransition(next.getInstant())), time.dstEnd);
        }
    }

    /** Watch status: the watch's battery reaches the app, and with the 4-number system info also its charging. */
    @Test
    public void batteryReachesTheApp() {
        mWatch.setBattery(42, false);
        pair();
        Host.waitFor(() -> battery("last_synced_battery_level") == 42 && battery("last_synced_battery_status") == 0, WAIT);

        mWatch.setBattery(57, true);
        mWatch.drop();
        mWatch.comeBack();
        Host.waitFor(() -> battery("last_synced_battery_level") == 57 && battery("last_synced_battery_status") == 1, WAIT);
    }

    /** From the launcher past onboarding, Connect, pick the one watch found, until the screen shows it connected. */
    private ConnectWatchActivity pair() {
        // Another device in reach, whose name the app does not take for a watch.
        BluetoothDevice headset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:1A:7D:DA:71:13");
        shadowOf(headset).setName("Buds");
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(new ScanResult(headset, null, -70, 0L));
        // And one named like a watch, whose advertisement lists the heart rate service (0x180D) alone.
        BluetoothDevice ring = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:1A:7D:DA:71:14");
        shadowOf(ring).setName("Ring");
        ScanRecord heartRate = ScanRecord.parseFromBytes(new byte[]{3, 0x03, 0x0D, 0x18});
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(new ScanResult(ring, heartRate, -70, 0L));

        Intent launcher = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName()).putExtra("ignore_board", true);
        MainActivity main = Host.launch(MainActivity.class, launcher);
        ConnectWatchActivity connect = Host.launch(ConnectWatchActivity.class, shadowOf(main).getNextStartedActivity());
        // The connect screen is opened once.
        assertNull(shadowOf(main).peekNextStartedActivity());
        connect.findViewById(R.id.btConnect).performClick();
        Host.settle();
        ListView devices = connect.findViewById(R.id.listFoundDevices);
        assertEquals(1, devices.getAdapter().getCount());
        devices.performItemClick(null, 0, 0);
        Host.waitFor(() -> connect.findViewById(R.id.lbWatchConnected).getVisibility() == View.VISIBLE, WAIT);
        return connect;
    }

    private int battery(String key) {
        return SharedPreferencesHelper.getIntPreference(key, -1, mApp);
    }

    private static int localMinutes(ZoneOffsetTransition transition) {
        return (int) ((transition.getDateTimeBefore().toEpochSecond(ZoneOffset.UTC) - 946684800) / 60);
    }
}
