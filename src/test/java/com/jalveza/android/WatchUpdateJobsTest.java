package com.jalveza.android;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalveza.android.ui.onboarding_experience.LoginActivity;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.SharedPreferencesHelper;
import com.jalveza.com.android.vos.update.UpdateWatchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cloud.CloudServer;
import host.Host;
import host.PhoneRunner;
import watch.Watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Updating the watch's OS from UpdateWatchActivity, against the stub cloud and the watch stand-in. */
@RunWith(PhoneRunner.class)
public class WatchUpdateJobsTest {

    private static final long WAIT = 20000;
    private static final String UPDATE_SUMMARY = "POST /VectorCloud/rest/v2/watch/get_update/summary/";
    private static final String REGISTER = "POST /VectorCloud/rest/v1/watch/register_UsingCpuID/R3T7";

    private final Application mApp = RuntimeEnvironment.getApplication();
    private UpdateWatchActivity mScreen;

    /**
     * The cloud finds the watch's kernel older than its newest; a low phone battery stops the
     * download; charged, the image is downloaded, pushed to the watch with progress, the watch reboots
     * into it and reports its new version, and the cloud is told.
     */
    @Test
    public void updateTheWatchOs() {
        Phone.loggedIn();
        openUpdateScreen();
        assertEquals(string(R.string.update_watch_update_available), text(R.id.watch_update_version_status_text));
        assertEquals("Kernel from 1.3.0.117 to v1.4.2.0\nKernel v1.4.2.0 for ROUND_240\n", text(R.id.watch_update_update_details_text));
        assertFalse(mScreen.findViewById(R.id.skipButton).isShown());

        download();
        assertEquals(string(R.string.low_phone_battery_level), text(R.id.watch_update_progress_status_text));
        mApp.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        click(R.string.update_watch_button_try_again);
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        Host.waitFor(() -> text(R.id.watch_update_action_button).equals(string(R.string.update_watch_button_download_and_install)), WAIT);

        List<String> shown = record(R.id.watch_update_progress_status_text);
        download();
        Host.waitFor(() -> shown.contains(string(R.string.update_watch_status_completed)), 60000);
        assertEquals(Arrays.asList(string(R.string.wait_for_watch), string(R.string.update_watch_status_downloading), string(R.string.update_watch_status_waiting),
                string(R.string.update_watch_status_installing), string(R.string.update_watch_status_verifying),
                string(R.string.update_watch_status_completed)), distinct(shown));

        // Then the app goes back to the main screen and tells the cloud (again, if its first word
        // came before the watch's registration).
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertOpened(MainActivity.class);
        Host.waitFor(() -> CloudServer.current().watch("R3T7") != null
                && "1.4.2.0".equals(CloudServer.current().watch("R3T7").kernelVersion), WAIT);

        // Later the watch links again (its versions are checked) and the phone changes networks:
        // the app registers the watch again, and the cloud keeps the versions it knew.
        List<String> asked = CloudServer.current().requests();
        Watch.current().drop();
        Watch.current().comeBack();
        Host.waitFor(() -> CloudServer.current().requests().lastIndexOf(UPDATE_SUMMARY) >= asked.size(), WAIT);
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.waitFor(() -> Collections.frequency(CloudServer.current().requests(), REGISTER) > Collections.frequency(asked, REGISTER), WAIT);
        assertEquals("1.4.2.0", CloudServer.current().watch("R3T7").kernelVersion);
        assertEquals("1.1.2.30", CloudServer.current().watch("R3T7").bootloaderVersion);
    }

    /** The watch leaves during the update: the broken screen, whose "Try again" first wants the watch back. */
    @Test
    public void watchLostDuringTheUpdateShowsTheBrokenScreen() {
        Phone.loggedIn();
        mApp.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        openUpdateScreen();
        click(R.string.update_watch_button_download_and_install);
        Watch.current().drop();
        Host.waitFor(() -> !Helpers.isWatchConnected(), WAIT);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

        Host.waitFor(() -> text(R.id.watch_update_progress_status_text).equals(string(R.string.update_watch_something_went_wrong)), WAIT);
        assertEquals(string(R.string.update_watch_button_try_again), text(R.id.watch_update_action_button));
        click(R.string.update_watch_button_try_again);
        assertTrue(shows(ShadowDialog.getLatestDialog(), string(R.string.alert_watch_not_connected)));
    }

    /** A developer account may skip the update and go on to the main screen. */
    @Test
    public void developerAccountsMaySkip() {
        Phone.paired();
        CloudServer.current().addAccount(Phone.USER, Phone.PASSWORD, "User").updateType = "DEV";
        LoginActivity login = Host.followUntil(Host.startApp(), LoginActivity.class, WAIT);
        login.findViewById(R.id.btVectorLogin).performClick();
        ((EditText) login.findViewById(R.id.txLoginUsername)).setText(Phone.USER);
        ((EditText) login.findViewById(R.id.txLoginPassword)).setText(Phone.PASSWORD);
        login.findViewById(R.id.btLogin).performClick();
        Host.waitFor(login::isFinishing, WAIT);
        openUpdateScreen();

        mScreen.findViewById(R.id.skipButton).performClick();
        assertFalse(SharedPreferencesHelper.getBooleanPreference("flag_is_force_ota", true, mApp));
        assertOpened(MainActivity.class);
    }

    /** A watch that needs a newer app: the market opens on the app's page. */
    @Test
    public void mandatoryAppUpdateOpensTheMarket() {
        Phone.loggedIn();
        CloudServer.current().catalogue().firmware.getAsJsonObject("ROUND_240").addProperty("minAppVersion", "9.0.0");
        openUpdateScreen();
        assertEquals("This watch needs app version 9.0.0 or later", text(R.id.watch_update_progress_status_text));

        click(R.string.update_app_mandatory_install);
        Intent market = shadowOf(mScreen).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.jalveza.android"), market.getData());
    }

    /** Opens the update screen as Settings does; after its delay it asks the watch, then the cloud. */
    private void openUpdateScreen() {
        mScreen = Host.launch(UpdateWatchActivity.class, new Intent(mApp, UpdateWatchActivity.class));
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        Host.waitFor(() -> mScreen.findViewById(R.id.watch_update_action_button).getVisibility() == View.VISIBLE, WAIT);
    }

    /** "Download and install": the watch is asked for its battery, and the download starts 10 s later. */
    private void download() {
        click(R.string.update_watch_button_download_and_install);
        Host.settle();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
    }

    private void assertOpened(Class<? extends Activity> screen) {
        assertEquals(screen.getName(), shadowOf(mScreen).getNextStartedActivity().getComponent().getClassName());
    }

    private void click(int label) {
        assertEquals(string(label), text(R.id.watch_update_action_button));
        mScreen.findViewById(R.id.watch_update_action_button).performClick();
    }

    private List<String> record(int id) {
        List<String> shown = new ArrayList<>();
        ((TextView) mScreen.findViewById(id)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        return shown;
    }

    private static List<String> distinct(List<String> texts) {
        List<String> out = new ArrayList<>();
        for (String t : texts) {
            if (out.isEmpty() || !out.get(out.size() - 1).equals(t)) {
                out.add(t);
            }
        }
        return out;
    }

    private String text(int id) {
        return ((TextView) mScreen.findViewById(id)).getText().toString();
    }

    private String string(int id) {
        return mApp.getString(id);
    }

    static boolean shows(Dialog dialog, String text) {
        return dialog != null && dialog.isShowing() && contains(dialog.getWindow().getDecorView(), text);
    }

    private static boolean contains(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
