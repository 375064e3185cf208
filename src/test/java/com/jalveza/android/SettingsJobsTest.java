/*
 * Drives the Settings tab of the app against a simulated watch and cloud, checking four things:
 * each settings screen opens; reset, unpairing and logout lead back to connecting or logging in;
 * profile, alert and language changes reach the watch's settings and files; and profile, alert and
 * newsletter changes reach the cloud account. The static helpers tap views, confirm dialogs, type
 * into dialog fields and finish screens, and each ends in Host.settle() so queued UI work has run
 * before the next step. Results on the watch and in the cloud arrive asynchronously, so tests poll
 * Watch.current() and CloudServer.current() through Host.waitFor, bounded by Phone.WAIT.
 */
package com.jalveza.android;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.design.widget.TabLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.jalveza.android.cloud_communication.UrlConfig;
import com.jalveza.android.database.CloudAppsDatabaseHandler;
import com.jalveza.android.ui.bug_reporting.SupportActivity;
import com.jalveza.android.ui.onboarding_experience.ConnectWatchActivity;
import com.jalveza.android.ui.onboarding_experience.LoginActivity;
import com.jalveza.android.ui.onboarding_experience.OnboardingActivity;
import com.jalveza.android.ui.tabmenufragments.settings.AboutActivity;
import com.jalveza.android.ui.tabmenufragments.settings.AccountProfileActivity;
import com.jalveza.android.ui.tabmenufragments.settings.ActivityInfoActivity;
import com.jalveza.android.ui.tabmenufragments.settings.ActivityInfoFragment;
import com.jalveza.android.ui.tabmenufragments.settings.AlertsAndNotificationsActivity;
import com.jalveza.android.ui.tabmenufragments.settings.ContextualActivity;
import com.jalveza.android.ui.tabmenufragments.settings.WatchActivity;
import com.jalveza.android.ui.tabmenufragments.settings.views.AlarmActivity;
import com.jalveza.android.ui.tabmenufragments.settings.views.LanguageActivity;
import com.jalveza.android.ui.tabmenufragments.settings.views.NewsletterActivity;
import com.jalveza.android.utils.Constants;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import cloud.CloudServer;
import host.Host;
import host.PhoneRunner;
import watch.Watch;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings list and the screens it opens, profile, alerts, language, newsletters. */
@RunWith(PhoneRunner.class)
public class SettingsJobsTest {

    /**
     * The runner's application context, shared by every test for strings, preferences, assets and
     * the account manager.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void settingsListShowsTheLinkAndOpensEachScreen() {
        MainActivity main = settingsTab(Phone.onMainTabs());
        // Kept as one reference, so the later waits poll the visibility of this same label as the
        // link drops and returns.
        TextView status = settingsView(main).findViewById(R.id.link_lost);
        assertEquals(View.INVISIBLE, status.getVisibility());
        // Only the suffix is fixed, so whatever text precedes the version on the row does not
        // matter.
        assertTrue(label(main.findViewById(R.id.version)).endsWith(" 2.0.2 build 357 (b5957a0)"));

        // Dropping the simulated watch must turn the label visible within Phone.WAIT.
        Watch.current().drop();
        Host.waitFor(() -> status.getVisibility() == View.VISIBLE, Phone.WAIT);
        assertEquals(context.getString(R.string.link_lost), status.getText().toString());
        // Opening a screen is not a change: nothing is refused for the watch being away.
        leave(open(main, R.id.watch));
        // The null check comes first because no dialog may have been created at all during the
        // test.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Watch.current().comeBack();
        Host.waitFor(() -> status.getVisibility() == View.INVISIBLE, Phone.WAIT);

        // Each row holds the Settings row id to tap, the activity class it must open and a view id
        // that must exist there, or null where only the class is checked.
        Object[][] rows = {
                {R.id.account_profile, AccountProfileActivity.class, R.id.account_profile_email},
                {R.id.activity_info, ActivityInfoActivity.class, R.id.activityInfoGender},
                {R.id.alerts, AlertsAndNotificationsActivity.class, R.id.mirror_phone},
                {R.id.contextual, ContextualActivity.class, R.id.contextualGlance},
                {R.id.watch, WatchActivity.class, R.id.secondHand},
                {R.id.alarms, AlarmActivity.class, R.id.alarms_list},
                {R.id.support, SupportActivity.class, null},
                {R.id.newsletter, NewsletterActivity.class, R.id.app_switch},
                {R.id.tour, OnboardingActivity.class, null}};
        // Every screen is left before the next row, so open() always starts from main again.
        for (Object[] row : rows) {
            Activity screen = open(main, (Integer) row[0]);
            assertEquals(row[1], screen.getClass());
            if (row[2] != null) {
                assertNotNull(screen.findViewById((Integer) row[2]));
            }
            leave(screen);
        }
    }

    @Test
    public void resetForgetsTheWatchClearsDataAndGoesBackToConnect() {
        MainActivity main = settingsTab(Phone.onMainTabs());
        // Holds as a precondition, so the empty list at the end shows that reset cleared the apps
        // rather than that none were there.
        assertFalse(CloudAppsDatabaseHandler.getAppUuidsInRunningOrder(context).isEmpty());

        tap(main.findViewById(R.id.reset_settings));
        // Reset asks for confirmation first; ok() presses the dialog's positive button.
        ok(ShadowAlertDialog.getLatestAlertDialog());

        Host.followUntil(main, ConnectWatchActivity.class, Phone.WAIT);
        // The reset unbonds the watch, empties the apps database and removes every account of the
        // app's type.
        assertEquals(BluetoothDevice.BOND_NONE, Watch.current().device().getBondState());
        assertTrue(CloudAppsDatabaseHandler.getAppUuidsInRunningOrder(context).isEmpty());
        assertEquals(0, AccountManager.get(context).getAccountsByType("com.jalveza.android").length);
    }

    @Test
    public void unpairedInThePhoneSettingsTheScreenLeavesAndPairingStartsAgain() throws Exception {
        MainActivity main = settingsTab(Phone.onMainTabs());
        Activity contextual = open(main, R.id.contextual);

        // The user removes the watch in the phone's Bluetooth settings.
        BluetoothDevice watch = Watch.current().device();
        // removeBond is not public API on BluetoothDevice, so it is called through reflection, as
        // the phone's Bluetooth settings would do.
        watch.getClass().getMethod("removeBond").invoke(watch);

        Host.followUntil(contextual, ConnectWatchActivity.class, Phone.WAIT);
        // The open Contextual screen must finish on its own, and the stored bonded address must be
        // gone.
        assertTrue(contextual.isFinishing());
        assertEquals(null, SharedPreferencesHelper.getBondedDeviceAddress(context));
    }

    @Test
    public void logoutRemovesTheAccountAndGoesBackToLogin() {
        MainActivity main = settingsTab(Phone.onMainTabs());

        tap(main.findViewById(R.id.logout));
        // Logout, like reset, only acts after its confirmation dialog is accepted.
        ok(ShadowAlertDialog.getLatestAlertDialog());

        Host.followUntil(main, LoginActivity.class, Phone.WAIT);
        assertEquals(0, AccountManager.get(context).getAccountsByType("com.jalveza.android").length);
    }

    @Test
    public void developerScreenOpensForDevAccountsAndChangesTheCloudAddress() {
        // Same versions that SetupJobsTest treats as the newest software, so login passes the
        // compatibility check.
        Watch.current().setVersions(new int[]{1, 0, 4, 12}, new int[]{1, 1, 2, 30}, new int[]{1, 4, 2, 0});
        Phone.paired();
        // The account is built here with the DEV type instead of through Phone.onMainTabs(), so
        // the test pairs and logs in itself.
        CloudServer.current().addAccount(Phone.USER, Phone.PASSWORD, "User").updateType = "DEV";
        MainActivity main = settingsTab(logIn());

        // Taps on the version count while Settings stays on screen: a screen opened and left starts them again.
        for (int i = 0; i < 10; i++) {
            tap(main.findViewById(R.id.version));
        }
        // Opening and leaving a screen restarts the tap count, so the first ten taps do not count.
        leave(open(main, R.id.account_profile));
        for (int i = 0; i < 10; i++) {
            tap(main.findViewById(R.id.version));
        }
        // After the restart, ten taps leave Settings on screen and the eleventh opens About, so
        // the count needed is more than ten.
        assertSame(main, Host.follow(main));
        tap(main.findViewById(R.id.version));
        Activity about = Host.follow(main);
        assertEquals(AboutActivity.class, about.getClass());

        // The cloud address: the presets fill the field, the text typed is what the app then uses.
        tap(about.findViewById(R.id.crashLogs));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View form = shadowOf(dialog).getView();
        EditText uri = form.findViewById(R.id.etUri);
        // Stage is the preset selected when the dialog opens; clicking production replaces the
        // field text with the production address.
        assertTrue(((RadioButton) form.findViewById(R.id.stage)).isChecked());
        form.findViewById(R.id.production).performClick();
        assertEquals(UrlConfig.API_PRODUCTION, uri.getText().toString());
        String address = CloudServer.current().baseUrl().replace("127.0.0.1", "localhost");
        // The typed text differs from both presets, so the checks that follow show that the
        // field's text, not a preset, is saved and used.
        uri.setText(address);
        ok(dialog);
        // Saved under the stage key even though production was clicked last, and the v1 address is
        // the saved text plus PATH_DETAILS_V1.
        assertEquals(address, SharedPreferencesHelper.getStringPreference("pref_api_uri_stage", null, context));
        assertEquals(address + UrlConfig.PATH_DETAILS_V1, UrlConfig.getApiV1Uri());
        // The flag reads true when absent, so waiting for false needs it to be stored; the
        // deviceInfo PUT must have reached the cloud by then.
        Host.waitFor(() -> !SharedPreferencesHelper.getBooleanPreference("flag_send_parse_installation_id", true, context), Phone.WAIT);
        assertTrue(CloudServer.current().requests().contains("PUT /VectorCloud/rest/v1/account/deviceInfo"));

        // The app language: every language of the dialog sets the app and sends the watch its file.
        tap(about.findViewById(R.id.btnLanguageSet));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.ro).performClick();
        // Compares the watch's last file with the bundled asset byte for byte; watchFile() may
        // return null until a file arrives, and Arrays.equals then reports false.
        Host.waitFor(() -> Arrays.equals(asset("ro_RO"), watchFile()), Phone.WAIT);
        assertEquals("ro", Helpers.getLocaleString(context));
    }

    @Test
    public void profileGoesToTheWatchAndTheCloudInBothUnitSystems() {
        MainActivity main = settingsTab(Phone.onMainTabs());
        Activity info = open(main, R.id.activity_info);

        tap(info.findViewById(R.id.activityInfoGender));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // GENDER_MALE serves both as the list position clicked and as the value the watch must
        // receive.
        dialog.getListView().performItemClick(null, ActivityInfoFragment.GENDER_MALE, 0);
        ok(dialog);
        tap(info.findViewById(R.id.activityInfoAge));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, 4, 17);
        ok(picker);
        enter(info, R.id.activityInfoHeight, "180");
        // An empty weight is refused with a toast and the value is not taken; the next call enters
        // 80.
        enter(info, R.id.activityInfoWeight, "");
        assertEquals(context.getString(R.string.error_input_empty), ShadowToast.getTextOfLatestToast());
        enter(info, R.id.activityInfoWeight, "80");
        assertEquals("Male", value(info, R.id.activityInfoGender));
        assertEquals("May 17, 1990", value(info, R.id.activityInfoAge));
        // Height is typed in centimetres and shown in metres: 180 becomes 1.8, formatted with two
        // decimals in the default locale so the separator matches the app.
        assertEquals(String.format("%.2f", 1.8f) + " M", value(info, R.id.activityInfoHeight));
        assertEquals("80" + context.getString(R.string.kg), value(info, R.id.activityInfoWeight));
        leave(info);

        // Whole years between the birthday and today, so the expected age depends on the day the
        // test runs.
        int age = Period.between(LocalDate.of(1990, 5, 17), LocalDate.now()).getYears();
        waitForWatch(Constants.SettingsType.SETTING_TYPE_GENDER, ActivityInfoFragment.GENDER_MALE);
        assertEquals(age, (int) Watch.current().settings().get(Constants.SettingsType.SETTING_TYPE_AGE.getValue()));
        assertEquals(180, (int) Watch.current().settings().get(Constants.SettingsType.SETTING_TYPE_HEIGHT.getValue()));
        assertEquals(80, (int) Watch.current().settings().get(Constants.SettingsType.SETTING_TYPE_WEIGHT.getValue()));
        // Waits on weight, the last field entered, and then reads the other cloud fields directly.
        waitForCloud("weight", "80");
        assertEquals("M", cloud().get("gender").getAsString());
        assertEquals("180", cloud().get("height").getAsString());
        assertTrue(cloud().has("birthday"));

        // The account profile: imperial units, then the weight in pounds; the name, which may not be empty.
        Activity profile = open(main, R.id.account_profile);
        tap(profile.findViewById(R.id.account_profile_unit_system));
        // The unit-system dialog's item position is the UNIT_SYSTEM_IMPERIAL constant itself.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, SharedPreferencesHelper.UNIT_SYSTEM_IMPERIAL, 0);
        Host.settle();
        assertEquals("Imperial", value(profile, R.id.account_profile_unit_system));
        // A name of one space is refused as empty, just like an empty string.
        enter(profile, R.id.account_profile_name, " ");
        assertEquals(context.getString(R.string.error_input_empty), ShadowToast.getTextOfLatestToast());
        enter(profile, R.id.account_profile_name, "Ana");
        leave(profile);
        waitForWatch(Constants.SettingsType.SETTING_TYPE_UNIT_SYSTEM, SharedPreferencesHelper.UNIT_SYSTEM_IMPERIAL);
        Host.waitFor(() -> "Ana".equals(Watch.current().userName()), Phone.WAIT);
        waitForCloud("unitSystem", "I");

        info = open(main, R.id.activity_info);
        // The stored 80 kg now shows in pounds: 80 × about 2.2 gives 176.
        assertEquals("176" + context.getString(R.string.lbs), value(info, R.id.activityInfoWeight));
        enter(info, R.id.activityInfoWeight, "200");
        assertEquals("200" + context.getString(R.string.lbs), value(info, R.id.activityInfoWeight));
        leave(info);
        // 200 lb is about 90.7 kg, and the watch and the cloud receive 91.
        waitForWatch(Constants.SettingsType.SETTING_TYPE_WEIGHT, 91);
        // A command without the name leaves the watch's name alone.
        assertEquals("Ana", Watch.current().userName());
        waitForCloud("weight", "91");
    }

    @Test
    public void activityAlertsGoToTheWatchAndTheNewsletterToTheCloud() {
        MainActivity main = settingsTab(Phone.onMainTabs());
        Activity info = open(main, R.id.activity_info);

        // The number of contextual uploads seen before the alert change; the loop below waits for
        // this number to grow.
        int uploads = contextualUploads();
        // The cloud (one request at a time, under its lock) answers this upload once the phone has settled ...
        synchronized (CloudServer.current()) {
            // The tap happens while this thread holds the cloud's lock, and the check on the watch
            // inside the block does not need the cloud's answer.
            tap(toggle(info, R.id.goal_almost_alert));
            // Goal achievement (1) and activity reminder (4) stay on.
            waitForWatch(Constants.SettingsType.SETTING_TYPE_ACTIVITY_ALERTS, 1 | 4);
        }
        // ... and the newsletter is switched off as the answer comes back: the switch still goes up.
        long end = System.currentTimeMillis() + Phone.WAIT;
        while (contextualUploads() == uploads && System.currentTimeMillis() < end) {
            Host.pause(20);
        }
        // A fixed 200 ms after the upload is counted, so the newsletter tap falls while that
        // answer is handled.
        Host.pause(200);
        // Counted before the newsletter tap, so the final check shows that the newsletter change
        // sends nothing to the watch.
        int messages = Watch.current().received().size();
        tap(toggle(info, R.id.weekly_newsletter));
        Host.waitFor(() -> !cloud().getAsJsonObject("settings").get("goalAlmostAlert").getAsBoolean()
                && !cloud().getAsJsonObject("settings").get("activityNewsletter").getAsBoolean(), Phone.WAIT);
        // The default is true, so the assert needs the flag stored as false once the cloud holds
        // both settings.
        assertFalse(SharedPreferencesHelper.getBooleanPreference(SharedPreferencesHelper.FLAG_SYNC_SETTINGS_TO_CLOUD, true, context));
        assertEquals(messages, Watch.current().received().size());
    }

    @Test
    public void languageFileGoesToTheWatchWithProgress() {
        MainActivity main = settingsTab(Phone.onMainTabs());
        TextView status = settingsView(main).findViewById(R.id.link_lost);
        List<String> shown = new ArrayList<>();
        // Records every text the label takes, because the progress text is transient and the label
        // is invisible again once the transfer ends.
        status.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        Activity profile = open(main, R.id.account_profile);
        // The language screen opens from a row on the account profile, not from the Settings list.
        Activity languages = open(profile, R.id.account_profile_language);
        assertEquals(LanguageActivity.class, languages.getClass());

        tap(languages.findViewById(R.id.option_de));
        Host.waitFor(() -> Arrays.equals(asset("de_DE"), watchFile()), Phone.WAIT);
        assertEquals("de", Helpers.getLocaleString(context));
        Host.waitFor(() -> status.getVisibility() == View.INVISIBLE, Phone.WAIT);
        // 640 bytes go in five packets of 128: the label counted them.
        assertTrue(shown.toString(), shown.contains(context.getString(R.string.update_language_watch) + ": 20%"));
    }

    @Test
    public void newsletterChoicesGoToTheCloudOrAreTakenBack() {
        MainActivity main = settingsTab(Phone.onMainTabs());
        Activity newsletters = open(main, R.id.newsletter);
        CompoundButton app = toggle(newsletters, R.id.app_switch);
        CompoundButton news = toggle(newsletters, R.id.news_switch);
        // Both lists come down from the cloud at login: not subscribed.
        assertFalse(app.isChecked());

        tap(app);
        // Waits until the test user's account in the cloud has the app newsletter list switched
        // on.
        Host.waitFor(() -> CloudServer.current().account(Phone.USER).newsletters.get("MOBILE_APP_NEWSLETTER_LIST"), Phone.WAIT);
        // Once the answer has arrived the progress bar must be hidden again.
        assertEquals(View.INVISIBLE, newsletters.findViewById(R.id.progress_bar).getVisibility());

        // With the cloud stopped, the next request fails, and the app must turn the switch back
        // off and show its server error dialog.
        CloudServer.current().stop();
        tap(news);
        Host.waitFor(() -> !news.isChecked(), Phone.WAIT);
        assertEquals(context.getString(R.string.server_error), alertText());
        // The default is true, so this passes only when the preference is stored as false.
        assertFalse(SharedPreferencesHelper.getBooleanPreference("pref_news_news", true, context));
    }

    // ---------------------------------------------------------------- the user's hands

    static MainActivity logIn() {
        // Starts the app and waits for the login screen; btVectorLogin is pressed before the user
        // name and password are filled and btLogin is pressed.
        LoginActivity login = Host.followUntil(Host.startApp(), LoginActivity.class, Phone.WAIT);
        login.findViewById(R.id.btVectorLogin).performClick();
        ((EditText) login.findViewById(R.id.txLoginUsername)).setText(Phone.USER);
        ((EditText) login.findViewById(R.id.txLoginPassword)).setText(Phone.PASSWORD);
        login.findViewById(R.id.btLogin).performClick();
        // Allows 60 s to reach the main tabs, longer than Phone.WAIT, since login goes through the
        // cloud.
        return Host.followUntil(login, MainActivity.class, 60000);
    }

    /**
     * Selects the tab at index 3, the Settings tab, and settles so its views exist before callers
     * look them up; returns the same activity so calls can be chained.
     */
    static MainActivity settingsTab(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(3).select();
        Host.settle();
        return main;
    }

    /** The settings tab's own view (other tabs have a link label too). */
    static View settingsView(Activity main) {
        // Climbs exactly three parents from section_1, so any change in the nesting of the
        // settings layout changes the view this returns.
        return (View) main.findViewById(R.id.section_1).getParent().getParent().getParent();
    }

    /** A tap; settling also lets the next tap through (a click is not taken twice in one frame). */
    static void tap(View view) {
        view.performClick();
        Host.settle();
    }

    /**
     * Taps a row and returns the activity that the tap started, which Host.follow takes from the
     * starting screen.
     */
    static Activity open(Activity from, int row) {
        tap(from.findViewById(row));
        return Host.follow(from);
    }

    /** Back: the screen is paused, stopped and destroyed, as Android does. */
    static void leave(Activity screen) {
        // finish() alone does not drive the lifecycle here, so pause, stop and destroy are called
        // in that order to run the screen's teardown before the next step.
        screen.finish();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(screen);
        instrumentation.callActivityOnStop(screen);
        instrumentation.callActivityOnDestroy(screen);
        Host.settle();
    }

    /**
     * Accepts any Dialog but casts it to AlertDialog; DatePickerDialog extends AlertDialog, so
     * date pickers work here too.
     */
    static void ok(Dialog dialog) {
        ((AlertDialog) dialog).getButton(BUTTON_POSITIVE).performClick();
        Host.settle();
    }

    /** Taps a row that asks for a value in a dialog, types it and confirms. */
    static void enter(Activity screen, int row, String text) {
        tap(screen.findViewById(row));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        ok(dialog);
    }

    static String label(View row) {
        return ((TextView) row.findViewById(R.id.label_text)).getText().toString();
    }

    static String value(Activity screen, int row) {
        // Rows reuse the same inner ids, so the value is looked up inside the given row.
        return ((TextView) screen.findViewById(row).findViewById(R.id.settingsValueElementValue)).getText().toString();
    }

    static CompoundButton toggle(Activity screen, int row) {
        // Returns the switch inside the row; callers tap it with tap() so the click settles.
        return screen.findViewById(row).findViewById(R.id.preferenceNotificationEnablerSwitch);
    }

    static String alertText() {
        // Reads the latest dialog of any kind, so it must be the app's alert, whose layout has
        // alertText.
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.alertText);
        return text.getText().toString();
    }

    // ---------------------------------------------------------------- the watch and the cloud

    static void waitForWatch(Constants.SettingsType type, int value) {
        // Compares boxed values, so a setting the watch has not received yet, which reads as null,
        // gives false instead of failing on unboxing.
        Host.waitFor(() -> Integer.valueOf(value).equals(Watch.current().settings().get(type.getValue())), Phone.WAIT);
    }

    static JsonObject cloud() {
        // Read from the server on every call, so each poll sees the account's current preferences.
        return CloudServer.current().account(Phone.USER).preferences;
    }

    static void waitForCloud(String key, String value) {
        // has() is checked first because get() on a missing key returns null.
        Host.waitFor(() -> cloud().has(key) && value.equals(cloud().get(key).getAsString()), Phone.WAIT);
    }

    /** How many contextual uploads have reached the cloud. */
    private static int contextualUploads() {
        // Counts exact matches of the method and path in the cloud's request log.
        return Collections.frequency(CloudServer.current().requests(), "POST /VectorCloud/rest/v1/account/contextual");
    }

    /** The last file the watch took. */
    static byte[] watchFile() {
        // Keeps the value of the map's last entry, so "last" follows the map's iteration order;
        // returns null when the watch holds no files.
        byte[] last = null;
        for (Map.Entry<String, byte[]> file : Watch.current().files().entrySet()) {
            last = file.getValue();
        }
        return last;
    }

    private byte[] asset(String locale) {
        try (InputStream in = context.getAssets().open("localization/locale_" + locale + ".compressed")) {
            // Sizes the buffer from available() and asserts that a single read filled it, so a
            // short read fails the test instead of leaving zeros.
            byte[] bytes = new byte[in.available()];
            assertEquals(bytes.length, in.read(bytes));
            return bytes;
        } catch (IOException e) {
            // Wraps the IOException in an AssertionError so a missing asset fails the test
            // directly.
            throw new AssertionError(e);
        }
    }
}
