package com.jalveza.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.database.Cursor;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import com.jalveza.android.database.VectorContentProvider;
import com.jalveza.android.ui.chart.model.CloudActivityDay;
import com.jalveza.android.ui.tabmenufragments.activity.models.ActivityAlert;
import com.jalveza.android.ui.tabmenufragments.activity.view.NotificationsAlertActivity;
import com.jalveza.android.ui.tabmenufragments.settings.AccountProfileActivity;
import com.jalveza.android.ui.tabmenufragments.settings.ActivityInfoActivity;
import com.jalveza.android.ui.view.ratingbar.ProperRatingBar;
import com.jalveza.android.utils.Constants;
import com.jalveza.android.utils.SharedPreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

import java.util.List;
import java.util.StringJoiner;
import java.util.TimeZone;

import cloud.CloudServer;
import host.Host;
import host.PhoneRunner;
import io.realm.Realm;
import watch.Watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The activity tab's dials and goals, sharing, export, activity alerts and the sleep score. */
@RunWith(PhoneRunner.class)
public class ActivityJobsTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final Watch mWatch = Watch.current();
    private final TimeZone mZone = TimeZone.getDefault();

    /** Days and nights as the app and the watch count them, in one zone wherever the test runs. */
    @Before
    public void setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mZone);
    }

    /** The watch's records are stored and shown in today's dials; default goals, then an edited goal, reach the watch. */
    @Test
    public void todaysActivityAndGoals() {
        long now = System.currentTimeMillis() / 1000;
        mWatch.addActivity(now - 3600, 1200, 5, 3, 4, 5000000, 90000);
        mWatch.addActivity(now - 2700, 800, 5, 3, 4, 4000000, 60000);
        MainActivity main = Phone.onActivityTab();
        Host.waitFor(() -> "2,000".equals(text(main, R.id.valueSteps)), Phone.WAIT);

        // Stored to be uploaded: the quarter hours in Realm, the watch's log of that message in SQLite.
        List<CloudActivityDay> stored = Realm.getDefaultInstance().where(CloudActivityDay.class).equalTo("dirtyCloud", true).findAll();
        assertEquals(2, stored.size());
        assertEquals(1, rows(VectorContentProvider.CONTENT_URI_LOGS, "timestamp = " + (now - 3600) / 900 * 900));
        // Default goals: 10000 steps, 2500 kcal, 5000 m, 8 h (the watch takes sleep in quarter hours).
        assertEquals("{0=10000, 1=2500, 2=5000, 3=32}", mWatch.goals().toString());

        // Distance needs the profile (height, weight...): a dialog offers it instead of the edit.
        while (shadowOf(mApp).getNextStartedActivity() != null) {
            // (the screens opened so far)
        }
        main.findViewById(R.id.distanceQuadrantView).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals(ActivityInfoActivity.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());

        // Steps can be edited without a profile; the needle dragged to a quarter turn past the first full one.
        main.findViewById(R.id.stepsQuadrantView).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.stepsNeedle).getVisibility());
        View wheel = main.findViewById(R.id.stepsBack);
        touch(wheel, MotionEvent.ACTION_DOWN, wheel.getWidth(), wheel.getHeight() / 2);
        touch(wheel, MotionEvent.ACTION_UP, wheel.getWidth(), wheel.getHeight() / 2);
        assertEquals("12500", text(main, R.id.stepsValueTV));
        main.findViewById(R.id.stepsCenterTV).performClick();
        Host.waitFor(() -> mWatch.goals().get(0) == 12500, Phone.WAIT);
        assertEquals("12500", text(main, R.id.valueStepsMax));
        assertEquals(12500f, SharedPreferencesHelper.getActiveGoal(Constants.GoalType.STEPS, mApp), 0f);
        Host.waitFor(() -> CloudServer.current().account(Phone.USER).preferences.toString().contains("12500"), Phone.WAIT);
    }

    /** Share asks the stub cloud for a link and offers it to other apps; offline, it says so. From the watch, it asks for a Facebook login. */
    @Test
    public void shareGoalsFromTheTabAndFromTheWatch() {
        long now = System.currentTimeMillis() / 1000;
        mWatch.addActivity(now - 3600, 1500, 5, 3, 4, 5000000, 90000);
        mWatch.setSleep(now - 8 * 3600, now - 3600);
        MainActivity main = Phone.onActivityTab();
        Host.waitFor(() -> "1,500".equals(text(main, R.id.valueSteps)), Phone.WAIT);
        ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();

        shadowOf(connectivity).setActiveNetworkInfo(null);
        main.findViewById(R.id.shareButton).performClick();
        Host.settle();
        assertEquals(mApp.getString(R.string.activity_share_no_internet), shownAlert());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        main.findViewById(R.id.shareButton).performClick();
        Host.waitFor(() -> shadowOf(mApp).peekNextStartedActivity() != null, Phone.WAIT);
        Intent chooser = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String url = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        JsonObject shared = CloudServer.current().shares().get(0);
        assertTrue(url.endsWith("/share/1"));
        assertEquals("{\"goal\":10000,\"current\":1500}", shared.getAsJsonObject("values").get("steps").toString());
        // The watch's totals: 50 kcal and 900 m from the bucket's 1/100000 kcal and cm, 7 hours from its night.
        assertEquals(50, shared.getAsJsonObject("values").getAsJsonObject("calories").get("current").getAsInt());
        assertEquals(0.9, shared.getAsJsonObject("values").getAsJsonObject("distance").get("current").getAsDouble(), 1e-6);
        assertEquals(7.0, shared.getAsJsonObject("values").getAsJsonObject("sleep").get("current").getAsDouble(), 1e-6);

        // The watch asks to share: the phone fetches fresh totals, and with no Facebook login yet asks for one.
        mWatch.shareActivity();
        Host.waitFor(() -> shadowOf(mApp).peekNextStartedActivity() != null, Phone.WAIT);
        Intent login = shadowOf(mApp).getNextStartedActivity();
        assertEquals(AccountProfileActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("share", false));
        Host.waitFor(() -> watchGot(mApp.getString(R.string.please_login)), Phone.WAIT);
    }

    /** Export opens the vendor's export page in the browser. */
    @Test
    public void exportOpensTheExportPage() {
        MainActivity main = Phone.onActivityTab();
        main.findViewById(R.id.txtExport).performClick();
        Intent export = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, export.getAction());
        assertEquals("https://developer.watchvendor.example/platform/export/activity", export.getDataString());
    }

    /** Activity-alert pushes show on the tab's header with their count, every alert of a push; the list shows them, and Clear removes them. */
    @Test
    public void pushedAlertIsListedAndCleared() {
        MainActivity main = Phone.onActivityTab();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.badgeView).getVisibility());

        push("PERSONAL_RECORD_STEPS", "New record: 1,500 steps");
        assertEquals("New record: 1,500 steps", text(main, R.id.activityAlertsButton));
        assertEquals("1", text(main, R.id.badgeView));
        assertEquals(View.VISIBLE, main.findViewById(R.id.badgeView).getVisibility());

        // One push holding four alerts: all of them are kept, the last one heads the list.
        push("PERSONAL_RECORD_STEPS", "Alert 1", "Alert 2", "Alert 3", "Alert 4");
        assertEquals("Alert 4", text(main, R.id.activityAlertsButton));
        assertEquals("5", text(main, R.id.badgeView));

        main.findViewById(R.id.activityAlertsButton).performClick();
        Activity list = Host.follow(main);
        ListView rows = (ListView) list.findViewById(R.id.listView);
        assertEquals(5, rows.getAdapter().getCount());
        list.findViewById(R.id.btnClear).performClick();
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals(View.INVISIBLE, list.findViewById(R.id.btnClear).getVisibility());
        assertEquals(0, Realm.getDefaultInstance().where(ActivityAlert.class).findAll().size());
    }

    /** The list still clears after the user left it and came back to it. */
    @Test
    public void listClearsAfterComingBack() {
        MainActivity main = Phone.onActivityTab();
        push("INCREASE_SUGGESTION_STEPS", "Try 500 steps more");
        main.findViewById(R.id.activityAlertsButton).performClick();
        ActivityController<NotificationsAlertActivity> list =
                Robolectric.buildActivity(NotificationsAlertActivity.class, shadowOf(mApp).getNextStartedActivity()).setup();
        list.pause().stop().restart().start().resume();
        list.get().findViewById(R.id.btnClear).performClick();
        assertEquals(0, Realm.getDefaultInstance().where(ActivityAlert.class).findAll().size());
    }

    /** The watch's last night and its activity during it give the sleep rating, worked out when the tab is opened. */
    @Test
    public void sleepScoreFromLastNight() {
        long now = System.currentTimeMillis() / 1000 / 900 * 900;
        mWatch.setSleep(now - 7 * 3600, now - 3600);
        for (long t = now - 7 * 3600; t < now - 3600; t += 900) {
            mWatch.addActivity(t, 0, 5, 1, 1, 0, 0);
        }
        Phone.onActivityTab();
        Host.waitFor(() -> rows(VectorContentProvider.CONTENT_URI_SLEEP, null) == 1, Phone.WAIT);

        // The app opened again.
        MainActivity main = Host.followUntil(Host.startApp(), MainActivity.class, Phone.WAIT);
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
        ProperRatingBar rating = (ProperRatingBar) main.findViewById(R.id.rating_bar);
        // 24 quarter hours of deep sleep: 3 stars.
        Host.waitFor(() -> rating.getRating() == 3, Phone.WAIT);
    }

    // ---- helpers ----

    /** A push from the cloud, as Firebase hands it to the app. */
    private void push(String type, String... messages) {
        StringJoiner json = new StringJoiner(",", "{\"v\":1,\"p\":[", "]}");
        for (String message : messages) {
            json.add("{\"type\":10,\"activityType\":\"" + type + "\",\"message\":\"" + message + "\",\"longValues\":[1500],\"stringValues\":[]}");
        }
        mApp.startService(new Intent(mApp, VectorFcmListenerService.class).putExtra("push", json.toString()));
        Host.settle();
    }

    private static String shownAlert() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertText)).getText().toString();
    }

    private boolean watchGot(String text) {
        for (Watch.Message message : mWatch.received()) {
            if (new String(message.payload, StandardCharsets.UTF_8).contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static void touch(View view, int action, float x, float y) {
        long time = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private int rows(Uri table, String selection) {
        try (Cursor c = mApp.getContentResolver().query(table, null, selection, null, null)) {
            return c.getCount();
        }
    }
}
