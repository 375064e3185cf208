/*
 * Robolectric tests that drive the phone app's settings screens against a simulated host, watch
 * and cloud server, then check what each side ends up holding. Each test starts from the main tabs
 * switched to settings, acts through taps, dialogs, menu items and broadcasts, and then polls with
 * Host.waitFor until the watch, the cloud account, Realm or the shared preferences reach the
 * expected state. Screen navigation (open, leave, tap, ok, waitForWatch) comes from
 * SettingsJobsTest. The private helpers here lay out lists to reach their rows, read the cloud
 * account's JSON and count steps entries still queued for Google Fit. The default time zone is
 * process-wide state, so it is put back after every test.
 */
package com.jalveza.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalveza.android.database.DatabaseManager;
import com.jalveza.android.ui.onboarding_experience.ConnectWatchActivity;
import com.jalveza.android.ui.tabmenufragments.settings.views.EditAlarmActivity;
import com.jalveza.android.ui.tabmenufragments.settings.views.NotificationDisplayOptionActivity;
import com.jalveza.android.utils.Constants;
import com.jalveza.android.utils.SharedPreferencesHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import cloud.CloudServer;
import host.Host;
import host.PhoneRunner;
import io.realm.Realm;
import watch.Watch;

import static com.jalveza.android.SettingsJobsTest.leave;
import static com.jalveza.android.SettingsJobsTest.ok;
import static com.jalveza.android.SettingsJobsTest.open;
import static com.jalveza.android.SettingsJobsTest.settingsTab;
import static com.jalveza.android.SettingsJobsTest.tap;
import static com.jalveza.android.SettingsJobsTest.waitForWatch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Google Fit, notifications, watch settings, alarms, settings in the cloud. */
@RunWith(PhoneRunner.class)
public class WatchSettingsJobsTest {

    /**
     * Robolectric's application context, used for resources, preferences, the package manager and
     * broadcasts.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Captured when JUnit builds the instance, which it does once per test, so tearDown restores
     * the zone that test started with rather than the Berlin zone the Fit test sets.
     */
    private final TimeZone mZone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(mZone);
    }

    @Test
    public void googleFitSyncWritesTheActivityTheAppHolds() {
        MainActivity main = settingsTab(Phone.onMainTabs());
        // Seconds, the unit the watch activity records and the Fit time checks below use.
        long now = System.currentTimeMillis() / 1000;
        Map<Long, Integer> sent = new HashMap<>();
        // Six records 900 s (15 min) apart, with 600, 500, …, 100 steps. Each expected entry is
        // keyed by its start rounded down to a 900 s boundary, e.g. now = 10000, i = 1: 9100 / 900
        // * 900 = 9000 → 100 steps.
        for (int i = 6; i > 0; i--) {
            Watch.current().addActivity(now - i * 900, 100 * i, 600, 10, 10, 5000, 8000);
            sent.put((now - i * 900) / 900 * 900, 100 * i);
        }
        Watch.current().announceActivity();
        // The six records must be queued in Realm for Fit before sync is switched on, otherwise
        // there would be nothing to write.
        Host.waitFor(() -> fitEntries() == 6, Phone.WAIT);

        Activity info = open(main, R.id.activity_info);
        // A zone ahead of UTC changes no time that goes to Fit.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        // Height and weight are stored before the toggle so that the sync has values to send for
        // both types.
        SharedPreferencesHelper.setActivityInfoHeight(180, context);
        SharedPreferencesHelper.setActivityInfoWeight(75, context);
        // Switching the row on both stores the sync flag and starts writing the queued entries.
        tap(summaryToggle(info, R.id.activity_info_sync_to_google_fit));

        assertTrue(SharedPreferencesHelper.getBooleanPreference("flag_sync_to_google_fit", false, context));
        Phone.assertOn(MainActivity.class, info);
        // The entries written to Fit are no longer waiting for it.
        Host.waitFor(() -> fitEntries() == 0, Phone.WAIT);
        // Height and weight hold up to now, not later.
        for (DataType type : new DataType[]{DataType.TYPE_HEIGHT, DataType.TYPE_WEIGHT}) {
            // Only the first point of each type is checked; its end time must not lie in the
            // future.
            assertTrue(Fitness.HistoryApi.readData(type).get(0).getEndTime(TimeUnit.SECONDS) <= System.currentTimeMillis() / 1000);
        }
        List<DataPoint> steps = Fitness.HistoryApi.readData(DataType.TYPE_STEP_COUNT_DELTA);
        // One step point per activity record, none merged or dropped.
        assertEquals(6, steps.size());
        for (DataPoint point : steps) {
            // A point whose start time is not one of the 900 s boundaries gets null from the map
            // and fails here, so this also checks the rounding of start times.
            assertEquals(sent.get(point.getStartTime(TimeUnit.SECONDS)), (Integer) point.getValue(Field.FIELD_STEPS).asInt());
            assertEquals(900, point.getEndTime(TimeUnit.SECONDS) - point.getStartTime(TimeUnit.SECONDS));
        }
        // Distance from cm to m, calories from the watch's units to kcal.
        assertEquals(80f, Fitness.HistoryApi.readData(DataType.TYPE_DISTANCE_DELTA).get(0).getValue(Field.FIELD_DISTANCE).asFloat(), 0);
        // Only the first distance and calorie points are compared, with exact equality (delta 0).
        assertEquals(0.05f, Fitness.HistoryApi.readData(DataType.TYPE_CALORIES_EXPENDED).get(0).getValue(Field.FIELD_CALORIES).asFloat(), 0);
    }

    @Test
    public void appsNotificationsAndTheirDisplayOption() {
        MainActivity main = settingsTab(Phone.onMainTabs());
        // An app newly installed on the phone joins the notified apps, switched on.
        Host.waitFor(() -> notificationList() != null, Phone.WAIT);
        // The package gets a launcher activity, so it appears as a launchable app, before
        // PACKAGE_ADDED is broadcast with its package URI.
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(chat);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(chat, launcher);
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.chat")));
        Host.settle();
        assertTrue(notificationList().contains("com.example.chat"));
        Activity alerts = open(main, R.id.alerts);
        ListView apps = alerts.findViewById(R.id.list);
        // Three rows are expected once the adapter is set; appSwitch only searches the rows laid
        // out in 800 px.
        Host.waitFor(() -> apps.getAdapter() != null && apps.getAdapter().getCount() == 3, Phone.WAIT);
        assertTrue(appSwitch(apps, "com.example.chat").isChecked());
        CompoundButton phone = appSwitch(apps, context.getString(R.string.phone));

        tap(phone);
        // Turning the phone row off clears the "phone_call" preference at once, before any cloud
        // traffic.
        assertFalse(SharedPreferencesHelper.getSupportedAppNotification("phone_call", context));
        // The quotes make the check match the JSON string element, not a substring of another
        // package name; the app's own package must stay in the list.
        Host.waitFor(() -> notifiedApps() != null && !notifiedApps().contains("\"phone_call\"") && notifiedApps().contains(context.getPackageName()), Phone.WAIT);

        // Turning phone mirroring off empties the cloud list to "[]" and also disables the app's
        // own package.
        tap(summaryToggle(alerts, R.id.mirror_phone));
        Host.waitFor(() -> "[]".equals(notifiedApps()), Phone.WAIT);
        assertFalse(SharedPreferencesHelper.getSupportedAppNotification(context.getPackageName(), context));

        // How notifications show: only with the phone's notification access.
        Activity display = open(alerts, R.id.enable_notifications);
        assertEquals(NotificationDisplayOptionActivity.class, display.getClass());
        tap(display.findViewById(R.id.option_alert));
        // Choosing alert mode without notification access shows a dialog asking for it.
        assertEquals(context.getString(R.string.activate_android_notifications), SettingsJobsTest.alertText());
        // Grants access by listing the app's listener component in the secure setting, as the
        // system does once the user allows it.
        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners",
                context.getPackageName() + "/com.jalveza.android.service.nls.NLService");
        tap(display.findViewById(R.id.option_content));
        // With access granted, content mode reaches the watch.
        waitForWatch(Constants.SettingsType.SETTING_TYPE_NOTIFICATIONS_MODE, Constants.NotificationMode.NOTIFICATIONS_MODE_SHOW_CONTENTS.getValue());
        // The watch has no text for a phone language it lacks: content becomes alert, on the open screen too.
        RuntimeEnvironment.setQualifiers("ja");
        context.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        Host.settle();
        assertTrue(((CompoundButton) display.findViewById(R.id.option_alert)).isChecked());
        waitForWatch(Constants.SettingsType.SETTING_TYPE_NOTIFICATIONS_MODE, Constants.NotificationMode.NOTIFICATIONS_MODE_SHOW_ALERT.getValue());
        leave(display);
        leave(alerts);

        Activity contextual = open(main, R.id.contextual);
        // Contextual notifications are checked in the account's contextual key/value list, where
        // values are stored as strings.
        tap(summaryToggle(contextual, R.id.contextualNotifications));
        Host.waitFor(() -> "true".equals(contextualInCloud(SharedPreferencesHelper.PREFS_SETTINGS_CONTEXTUAL_NOTIFICATIONS)), Phone.WAIT);
    }

    @Test
    public void watchSettingsReachTheWatchAsChosen() {
        // Robolectric keeps its own clock; setting it to wall-clock time lines it up with the
        // System.currentTimeMillis() values the calendar events below are built from.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        MainActivity main = settingsTab(Phone.onMainTabs());
        long now = System.currentTimeMillis();
        // One accepted event 1 h ahead and one tentative event 3 h ahead; both reach the watch
        // while tentative meetings are still shown.
        Phone.calendarEvent("Standup", null, now + 3600000, now + 7200000, CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED);
        Phone.calendarEvent("Review", null, now + 10800000, now + 14400000, CalendarContract.Attendees.ATTENDEE_STATUS_TENTATIVE);
        Host.waitFor(() -> Watch.current().calendar().size() == 2, Phone.WAIT);
        Activity contextual = open(main, R.id.contextual);
        CompoundButton morningFace = summaryToggle(contextual, R.id.contextualMorningFace);
        tap(summaryToggle(contextual, R.id.contextualAutoDiscreetMode));
        tap(summaryToggle(contextual, R.id.contextualFlickToDismiss));
        tap(summaryToggle(contextual, R.id.contextualTentativeMeetings));
        // Turning tentative meetings off leaves only the accepted "Standup" on the watch.
        Host.waitFor(() -> Watch.current().calendar().size() == 1 && "Standup".equals(Watch.current().calendar().get(0).title), Phone.WAIT);
        tap(summaryToggle(contextual, R.id.contextualAutoSleep));
        // The morning face needs auto sleep: turning that off turns it off, and it won't come back on.
        assertFalse(morningFace.isChecked());
        tap(morningFace);
        assertFalse(morningFace.isChecked());
        // The refused tap also shows a dialog explaining why.
        assertEquals(context.getString(R.string.morning_face_off), SettingsJobsTest.alertText());
        tap(summaryToggle(contextual, R.id.contextualGlance));
        waitForWatch(Constants.SettingsType.SETTING_GLANCE, 0);
        // The remaining contextual values are checked only after the screen has been left.
        leave(contextual);
        waitForWatch(Constants.SettingsType.SETTING_TYPE_AUTO_SLEEP_ENABLE, 0);
        waitForWatch(Constants.SettingsType.SETTING_TYPE_MORNING_GREET_ENABLE, 0);
        waitForWatch(Constants.SettingsType.SETTING_TYPE_AUTO_DISCREET_ENABLE, 1);
        waitForWatch(Constants.SettingsType.SETTING_TYPE_DROP_MODE, 0);

        Activity watchScreen = open(main, R.id.watch);
        tap(summaryToggle(watchScreen, R.id.secondHand));
        waitForWatch(Constants.SettingsType.SETTING_TYPE_SHOW_SECOND_HAND, 0);
        // The backlight duration opens a number picker dialog; position 3 is expected to reach the
        // watch as 20.
        tap(watchScreen.findViewById(R.id.backlight_duration_text));
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.numberPicker1)).setValue(3);
        tap(picker.findViewById(R.id.button1));
        waitForWatch(Constants.SettingsType.SETTING_TYPE_BACKLIGHT_TIMEOUT, 20);
        // Dragging to the bar's far end is expected to give three intensity steps.
        drag(watchScreen.findViewById(R.id.seekBar));
        waitForWatch(Constants.SettingsType.SETTING_TYPE_BACKLIGHT_LEVEL, 3 * Constants.BACKLIGHT_INTENSITY_STEP_SIZE);
        tap(SettingsJobsTest.toggle(watchScreen, R.id.link_lost_notification));
        tap(SettingsJobsTest.toggle(watchScreen, R.id.battery_icon));
        // Link lost: icon (1) and notification (4); low battery: neither.
        waitForWatch(Constants.SettingsType.SETTING_TYPE_WARNING_OPTIONS, 1 | 4);
    }

    @Test
    public void alarmsAreKeptInStepWithTheWatch() {
        MainActivity main = settingsTab(Phone.onMainTabs());
        Activity alarms = open(main, R.id.alarms);
        // The empty-list alert shows while there are no alarms.
        assertEquals(View.VISIBLE, alarms.findViewById(R.id.alarms_alert).getVisibility());

        // The add menu item opens the alarm editor, which Host.follow returns.
        alarms.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        EditAlarmActivity edit = (EditAlarmActivity) Host.follow(alarms);
        ((TimePicker) edit.findViewById(R.id.time_picker)).setCurrentHour(7);
        ((TimePicker) edit.findViewById(R.id.time_picker)).setCurrentMinute(30);
        // Saved without a name: it gets the default one.
        save(edit);
        String name = context.getString(R.string.default_alarm_name);
        // watchAlarm also checks 7:30 and that the watch holds exactly one alarm.
        Host.waitFor(() -> watchAlarm(name, true), Phone.WAIT);
        RecyclerView list = alarms.findViewById(R.id.alarms_list);
        assertEquals(name, text(row(list), R.id.alarm_title));

        // The row's toggle disables the alarm on the watch without opening the editor.
        tap(row(list).findViewById(R.id.alarm_toggle));
        Host.waitFor(() -> watchAlarm(name, false), Phone.WAIT);

        // Tapping the title opens the same alarm for editing; the hour and minute stay 7:30.
        tap(row(list).findViewById(R.id.alarm_title));
        edit = (EditAlarmActivity) Host.follow(alarms);
        SettingsJobsTest.enter(edit, R.id.edit_alarm_name, "Run");
        save(edit);
        Host.waitFor(() -> watchAlarm("Run", false), Phone.WAIT);
        assertEquals("Run", text(row(list), R.id.alarm_title));

        tap(row(list).findViewById(R.id.alarm_title));
        edit = (EditAlarmActivity) Host.follow(alarms);
        // Delete asks for confirmation first; ok accepts it.
        tap(edit.findViewById(R.id.label_delete));
        ok(ShadowAlertDialog.getLatestAlertDialog());
        Host.waitFor(() -> Watch.current().alarms().isEmpty(), Phone.WAIT);
        // With the list empty again, the alert is back.
        assertEquals(View.VISIBLE, alarms.findViewById(R.id.alarms_alert).getVisibility());

        // Set on the watch itself: the list follows.
        Watch.current().setAlarms(Collections.singletonList(new Watch.Alarm(6, 0, true, "Wake")));
        // The phone picks up an alarm set on the watch without any tap.
        Host.waitFor(() -> list.getAdapter().getItemCount() == 1, Phone.WAIT);
        assertEquals("Wake", text(row(list), R.id.alarm_title));
    }

    @Test
    public void settingsGoUpToTheCloudAndComeBackDownAfterAReset() {
        MainActivity main = settingsTab(Phone.onMainTabs());
        Activity contextual = open(main, R.id.contextual);
        tap(summaryToggle(contextual, R.id.contextualAutoDiscreetMode));
        leave(contextual);
        Activity watchScreen = open(main, R.id.watch);
        tap(summaryToggle(watchScreen, R.id.secondHand));
        leave(watchScreen);
        // Auto discreet goes to the contextual list, while the second hand goes to the preferences
        // object as "secondsHand".
        Host.waitFor(() -> "true".equals(contextualInCloud(SharedPreferencesHelper.PREFS_SETTINGS_CONTEXTUAL_AUTO_DISCREET)), Phone.WAIT);
        Host.waitFor(() -> cloud().has("secondsHand") && !cloud().get("secondsHand").getAsBoolean(), Phone.WAIT);

        // A reset clears the phone; paired and logged in again, it gets the settings back.
        tap(main.findViewById(R.id.reset_settings));
        ok(ShadowAlertDialog.getLatestAlertDialog());
        ConnectWatchActivity connect = Host.followUntil(main, ConnectWatchActivity.class, Phone.WAIT);
        // The local preference is already back to its default of off.
        assertFalse(SharedPreferencesHelper.getContextualAutoDiscreetSettings(context));
        // The reset cleared the task down to the connect screen, which is gone too when the app is opened again.
        leave(connect);
        Phone.paired();
        SettingsJobsTest.logIn();
        // Default true is passed for the second-hand preference, so only a false restored from the
        // cloud makes this pass.
        Host.waitFor(() -> SharedPreferencesHelper.getContextualAutoDiscreetSettings(context)
                && !SharedPreferencesHelper.getBooleanPreference(SharedPreferencesHelper.PREF_DISPLAY_SECOND_HAND, true, context), Phone.WAIT);
        // Restored settings are pushed on to the newly paired watch as well.
        waitForWatch(Constants.SettingsType.SETTING_TYPE_AUTO_DISCREET_ENABLE, 1);
        waitForWatch(Constants.SettingsType.SETTING_TYPE_SHOW_SECOND_HAND, 0);
    }

    // ---------------------------------------------------------------- helpers

    private static CompoundButton summaryToggle(Activity screen, int row) {
        // The id names a row layout; the switch sits inside that row.
        return screen.findViewById(row).findViewById(R.id.summaryToggleOnOffSwitch);
    }

    private static CompoundButton appSwitch(ListView apps, String name) {
        // A ListView creates child views only when laid out, so rows outside the 480×800 area
        // cannot be found.
        apps.measure(0, 0);
        apps.layout(0, 0, 480, 800);
        for (int i = 0; i < apps.getChildCount(); i++) {
            View row = apps.getChildAt(i);
            // Labels are compared with the name in upper case; no match throws an AssertionError
            // naming it.
            if (name.toUpperCase().equals(text(row, R.id.settingsSimpleToggleLabel))) {
                return row.findViewById(R.id.settingsSimpleToggleSwitch);
            }
        }
        throw new AssertionError("no row for " + name);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView list) {
        // Laid out for the same reason as appSwitch; returns the first visible row, or null when
        // the list is empty.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.getChildAt(0);
    }

    private static void save(Activity edit) {
        // Saving uses the same menu id as adding, then leaves the editor so the alarm list is back
        // on top.
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        leave(edit);
    }

    private static boolean watchAlarm(String name, boolean enabled) {
        List<Watch.Alarm> alarms = Watch.current().alarms();
        // Only lists of exactly one alarm at 7:30 match; the name and the enabled flag must match
        // too.
        return alarms.size() == 1 && alarms.get(0).name.equals(name) && alarms.get(0).enabled == enabled
                && alarms.get(0).hour == 7 && alarms.get(0).minute == 30;
    }

    /** A finger put on the bar and drawn to its end. */
    private static void drag(SeekBar bar) {
        // A 300 px wide bar: down at x = 10, move to x = 299, up there, 50 ms apart, then settle
        // so the change is handled.
        bar.layout(0, 0, 300, 40);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 20, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 299, 20, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 299, 20, 0));
        Host.settle();
    }

    private static int fitEntries() {
        // Opens the default Realm just for the count and closes it, so no instance stays open
        // between polls.
        Realm realm = Realm.getDefaultInstance();
        int count = DatabaseManager.getInstance().getEntriesForGoogleFit(realm, Constants.GoogleFitData.STEPS).size();
        realm.close();
        return count;
    }

    private static JsonObject cloud() {
        // Preferences JSON of the test user's account on the simulated cloud server.
        return CloudServer.current().account(Phone.USER).preferences;
    }

    private static String notifiedApps() {
        // The "apps" array as JSON text, or null before notifiedApps has been uploaded.
        JsonElement apps = cloud().has("notifiedApps") ? cloud().getAsJsonObject("notifiedApps").get("apps") : null;
        return apps == null ? null : apps.toString();
    }

    private static List<String> notificationList() {
        // Null until the app has saved the list under "app_not_all".
        return VectorApplication.getPrefInstance().getObject("app_not_all", List.class);
    }

    private static String contextualInCloud(String key) {
        // Scans the account's contextual key/value items; returns the first matching value as a
        // string, or null when the key is absent.
        for (JsonElement item : CloudServer.current().account(Phone.USER).contextual) {
            if (key.equals(item.getAsJsonObject().get("key").getAsString())) {
                return item.getAsJsonObject().get("value").getAsString();
            }
        }
        return null;
    }
}
