package com.jalveza.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import com.jalveza.android.receivers.scheduler.FetchDataTrigger;
import com.jalveza.android.ui.chart.model.CloudActivityDay;
import com.jalveza.android.ui.chart.view.ChartActivity;
import com.jalveza.android.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import cloud.CloudServer;
import host.Host;
import host.PhoneRunner;
import io.realm.Realm;
import watch.Watch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The charts from the cloud's history, the uploads that make that history. */
@RunWith(PhoneRunner.class)
public class ActivityHistoryJobsTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final Watch mWatch = Watch.current();
    private final TimeZone mZone = TimeZone.getDefault();

    @Before
    public void setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mZone);
    }

    /** The periodic fetch starts the sync adapter, which sends the watch's activity, sleep and logs to the cloud. */
    @Test
    public void periodicFetchUploadsActivitySleepAndLogs() throws Exception {
        long now = System.currentTimeMillis() / 1000 / 900 * 900;
        mWatch.setSleep(now - 7 * 3600, now - 3600);
        mWatch.addActivity(now - 1800, 1200, 5, 3, 4, 5000000, 90000);
        mWatch.addActivity(now - 900, 800, 5, 3, 4, 4000000, 60000);
        Phone.onActivityTab();
        Host.waitFor(() -> dirtyActivity() == 2, Phone.WAIT);

        // Three hours on, the fetch alarm the main screen set goes off again.
        ShadowLooper.idleMainLooper(FetchDataTrigger.TIME_BEFORE_NEXT_ALARM, TimeUnit.MILLISECONDS);

        CloudServer.Account cloud = CloudServer.current().account(Phone.USER);
        Host.waitFor(() -> cloud.activity.size() == 2 && cloud.sleep.size() == 1 && !cloud.logs.isEmpty(), Phone.WAIT);
        assertEquals(Long.valueOf(now - 3600), cloud.sleep.get(now - 7 * 3600));
        assertEquals("1200", cloud.activity.firstEntry().getValue().get("val").getAsString());
        // Sent once: the older quarter hour, which the watch doesn't send again, is no longer marked for upload.
        Host.waitFor(() -> Realm.getDefaultInstance().where(CloudActivityDay.class).equalTo("timestamp", now - 1800)
                .equalTo("dirtyCloud", false).findAll().size() == 1, Phone.WAIT);
    }

    /** A crash log and a workout file handed over by the watch go up to the cloud and leave the phone. */
    @Test
    public void watchCrashLogAndWorkoutAreUploaded() {
        Phone.onActivityTab();
        byte[] crash = new byte[200];
        Arrays.fill(crash, (byte) 'c');
        mWatch.crash(crash);
        CloudServer.Account cloud = CloudServer.current().account(Phone.USER);
        Host.waitFor(() -> cloud.files.size() == 1, Phone.WAIT);
        assertArrayEquals(Arrays.copyOf(crash, 256), new ArrayList<>(cloud.files.values()).get(0));

        byte[] workout = "workout 5 km".getBytes();
        mWatch.sendFile(5, 7, workout);
        Host.waitFor(() -> cloud.files.size() == 2, Phone.WAIT);
        assertArrayEquals(workout, new ArrayList<>(cloud.files.values()).get(1));
        Host.waitFor(() -> FileUtils.getFilesInFolder(FileUtils.getUploadDir()).isEmpty(), Phone.WAIT);
    }

    /** A workout file of exactly two full 128-byte slices reaches the cloud whole, its last slice included. */
    @Test
    public void workoutOfWholeSlicesIsUploadedWithItsLastSlice() {
        Phone.onActivityTab();
        byte[] workout = new byte[256];
        for (int i = 0; i < workout.length; i++) {
            workout[i] = (byte) ('a' + i % 26);
        }
        mWatch.sendFile(5, 8, workout);
        CloudServer.Account cloud = CloudServer.current().account(Phone.USER);
        Host.waitFor(() -> cloud.files.size() == 1, Phone.WAIT);
        assertArrayEquals(workout, new ArrayList<>(cloud.files.values()).get(0));
    }

    /** The charts by day, week, month and year draw the history the cloud holds for the account, in UTC and far from it. */
    @Test
    public void chartsDrawTheCloudsHistory() throws Exception {
        MainActivity main = Phone.onActivityTab();
        // Uploaded earlier, from another phone of the same account.
        long today = System.currentTimeMillis() / 1000 / 86400 * 86400;
        uploadedBefore(today - 86400 + 10 * 3600, 3000);
        uploadedBefore(today - 3 * 86400 + 10 * 3600, 4000);
        uploadedBefore(today - 40 * 86400 + 10 * 3600, 5000);

        main.findViewById(R.id.fab_graph).performClick();
        ChartActivity chart = (ChartActivity) Host.follow(main);
        LineChart line = (LineChart) chart.findViewById(R.id.chart1);
        TabLayout intervals = (TabLayout) chart.findViewById(R.id.tabLayout);

        // Distance needs the profile: the chart says there is no data instead.
        chart.findViewById(R.id.radio2).performClick();
        assertEquals(View.VISIBLE, chart.findViewById(R.id.noDataSetText).getVisibility());
        assertNull(line.getData());
        chart.findViewById(R.id.radio1).performClick();
        // Each chart is drawn before the user turns to the next (a late answer is drawn as the one shown).
        Host.waitFor(() -> line.getData() != null, Phone.WAIT);

        intervals.getTabAt(1).select();
        Host.waitFor(() -> points(line) == 8 && total(line) == 7000, Phone.WAIT);
        assertEquals("Best: 4000 Steps", ((TextView) chart.findViewById(R.id.totalInfoTxt)).getText().toString());
        intervals.getTabAt(2).select();
        Host.waitFor(() -> points(line) == 30 && total(line) == 7000, Phone.WAIT);
        intervals.getTabAt(3).select();
        Host.waitFor(() -> points(line) == 13 && total(line) == 12000, Phone.WAIT);

        // Yesterday's quarter hours, kept on the phone from then on.
        intervals.getTabAt(0).select();
        Host.waitFor(() -> points(line) == 96, Phone.WAIT);
        chart.findViewById(R.id.btPageLeft).performClick();
        Host.waitFor(() -> total(line) == 3000, Phone.WAIT);
        assertEquals(1, Realm.getDefaultInstance().where(CloudActivityDay.class)
                .equalTo("timestamp", today - 86400 + 10 * 3600).findAll().size());

        // In a zone 14 hours east of UTC, a record from 23:00 UTC yesterday counts in the month and the year as in the week.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
        uploadedBefore(today - 3600, 100);
        intervals.getTabAt(1).select();
        Host.waitFor(() -> points(line) == 8 && total(line) == 7100, Phone.WAIT);
        intervals.getTabAt(2).select();
        Host.waitFor(() -> points(line) == 30 && total(line) == 7100, Phone.WAIT);
        intervals.getTabAt(3).select();
        Host.waitFor(() -> points(line) == 13 && total(line) == 12100, Phone.WAIT);
    }

    // ---- helpers ----

    /** What another phone's sync adapter sent: one quarter hour of steps. */
    private void uploadedBefore(long unixSeconds, int steps) throws Exception {
        Account account = AccountManager.get(mApp).getAccountsByType("com.jalveza.android")[0];
        HttpURLConnection post = (HttpURLConnection) new URL(CloudServer.current().baseUrl() + "/VectorCloud/rest/v1/activity").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        post.setRequestProperty("Authorization", AccountManager.get(mApp).peekAuthToken(account, "Full access"));
        post.getOutputStream().write(("[{\"val\":\"" + steps + "\",\"id\":{\"type\":\"ACTIVITY\",\"ts\":" + unixSeconds
                + "},\"effTime\":40,\"avgAmpl\":3,\"avgPeriod\":4,\"cal\":0,\"dist\":0,\"timezone\":0,\"offset\":15}]").getBytes(StandardCharsets.UTF_8));
        assertEquals(200, post.getResponseCode());
    }

    /** The points of the chart's line, and their sum. */
    private static int points(LineChart chart) {
        return chart.getData() == null ? -1 : line(chart).getEntryCount();
    }

    private static float total(LineChart chart) {
        float sum = 0;
        for (int i = 0; chart.getData() != null && i < line(chart).getEntryCount(); i++) {
            sum += line(chart).getEntryForIndex(i).getVal();
        }
        return sum;
    }

    private static ILineDataSet line(LineChart chart) {
        return chart.getData().getDataSetByIndex(chart.getData().getDataSetCount() - 1);
    }

    private int dirtyActivity() {
        return Realm.getDefaultInstance().where(CloudActivityDay.class).equalTo("dirtyCloud", true).findAll().size();
    }
}
