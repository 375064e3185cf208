package com.jalveza.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import java.util.TimeZone;

import cloud.CloudServer;
import host.Host;
import host.PhoneRunner;
import io.realm.Realm;
import watch.Watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J44–J48: the activity tab's dials and goals, sharing, export, activity alerts and the sleep score. */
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

    /** J46: Export opens the vendor's export page in the browser. */
    @Test
    public void j46_exportOpensTheExportPage() {
        MainActivity main = onActivityTab();
        main.findViewById(R.id.txtExport).performClick();
        Intent export = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, export.getAction());
        assertEquals("https://developer.watchvendor.example/platform/export/activity", export.getDataString());
    }

    /** J47: an activity-alert push shows on the tab's header with its count; the list shows it, and Clear removes it. */
    @Test
    public void j47_pushedAlertIsListedAndCleared() {
        MainActivity main = onActivityTab();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.badgeView).getVisibility());

        push("PERSONAL_RECORD_STEPS", "New record: 1,500 steps");
        assertEquals("New record: 1,500 steps", text(main, R.id.activityAlertsButton));
        assertEquals("1", text(main, R.id.badgeView));
        assertEquals(View.VISIBLE, main.findViewById(R.id.badgeView).getVisibility());

        main.findViewById(R.id.activityAlertsButton).performClick();
        Activity list = Host.follow(main);
        ListView rows = (ListView) list.findViewById(R.id.listView);
        assertEquals(1, rows.getAdapter().getCount());
        list.findViewById(R.id.btnClear).performClick();
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals(View.INVISIBLE, list.findViewById(R.id.btnClear).getVisibility());
        assertEquals(0, Realm.getDefaultInstance().where(ActivityAlert.class).findAll().size());
    }

    /** J47: the list still clears after the user left it and came back to it. */
    @Test
    public void j47_listClearsAfterComingBack() {
        MainActivity main = onActivityTab();
        push("INCREASE_SUGGESTION_STEPS", "Try 500 steps more");
        main.findViewById(R.id.activityAlertsButton).performClick();
        ActivityController<NotificationsAlertActivity> list =
                Robolectric.buildActivity(NotificationsAlertActivity.class, shadowOf(mApp).getNextStartedActivity()).setup();
        list.pause().stop().restart().start().resume();
        list.get().findViewById(R.id.btnClear).performClick();
        assertEquals(0, Realm.getDefaultInstance().where(ActivityAlert.class).findAll().size());
    }

    // ---- helpers ----

    /** The main tabs, then the Activity tab (a tap on it). */
    private MainActivity onActivityTab() {
        MainActivity main = Phone.onMainTabs();
        System.out.println("DBG pre tab=" + ((TabLayout) main.findViewById(R.id.tab_layout)).getSelectedTabPosition() + " pager=" + ((android.support.v4.view.ViewPager) main.findViewById(R.id.main_container)).getCurrentItem());
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
        Host.settle();
        return main;
    }

    /** A push from the cloud, as Firebase hands it to the app. */
    private void push(String type, String message) {
        String json = "{\"v\":1,\"p\":[{\"type\":10,\"activityType\":\"" + type + "\",\"message\":\"" + message
                + "\",\"longValues\":[1500],\"stringValues\":[]}]}";
        mApp.startService(new Intent(mApp, VectorFcmListenerService.class).putExtra("push", json));
        Host.settle();
    }

    private static String shownAlert() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertText)).getText().toString();
    }

    private String recvTypes() {
        StringBuilder b = new StringBuilder();
        for (Watch.Message m : mWatch.received()) b.append(Integer.toHexString(m.type)).append('/').append(m.version).append(' ');
        return b.toString();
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

    private int rows(android.net.Uri table) {
        try (Cursor c = mApp.getContentResolver().query(table, null, null, null, null)) {
            return c.getCount();
        }
    }
}
