/*
 * Follows the app from login through the watch compatibility check to setup and the main tabs, and
 * also covers the bug report and the connect scan, using the same simulated watch, cloud and Host
 * helpers. The versions given to the watch before login decide whether the check goes on to setup
 * or to the update screen. Losing the internet is simulated by setting the shadow
 * ConnectivityManager's active network to null and later back to the one captured at construction,
 * in places with a CONNECTIVITY_ACTION broadcast so receivers react. The Gallery provider answers
 * media queries with a fixed file path, so a picked image can become a mail attachment.
 */
package com.jalveza.android;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalveza.android.database.CloudAppsDatabaseHandler;
import com.jalveza.android.events.CheckCompatibilityResultEvent;
import com.jalveza.android.ui.InfoScreenActivity;
import com.jalveza.android.ui.SetupWatchActivity;
import com.jalveza.android.ui.onboarding_experience.ConnectWatchActivity;
import com.jalveza.android.ui.onboarding_experience.LoginActivity;
import com.jalveza.android.ui.view.BadgeView;
import com.jalveza.android.utils.SharedPreferencesHelper;
import com.jalveza.com.android.vos.update.UpdateWatchActivity;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cloud.CloudServer;
import host.Host;
import host.PhoneRunner;
import watch.Watch;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The compatibility check, setup, the main tabs and the bug report. */
@RunWith(PhoneRunner.class)
public class SetupJobsTest {

    /** Time enough for login, the compatibility check and setup. */
    private static final long SETUP = 60000;

    /**
     * The runner's application context, used for preferences, strings, services and broadcasts.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * Captured when the test instance is built, before any test clears the network, so tests can
     * restore this exact value.
     */
    private final NetworkInfo online = network.getActiveNetworkInfo();

    @Test
    public void aWatchWithTheNewestSoftwareGoesOnToSetup() {
        newestWatchSoftware();
        Host.followUntil(Phone.loggedIn(), SetupWatchActivity.class, SETUP);

        // The check must have asked the cloud for the update summary before setup.
        assertTrue(CloudServer.current().requests().contains("POST /VectorCloud/rest/v2/watch/get_update/summary/"));
        // Both reads use a default opposite to the expected value, so each passes only if the flag
        // is stored.
        assertFalse(SharedPreferencesHelper.getBooleanPreference("check_compatibility", true, context));
        assertFalse(SharedPreferencesHelper.getBooleanPreference("flag_is_force_ota", false, context));
    }

    @Test
    public void anOlderWatchGetsTheUpdateScreen() {
        // Versions older than those in newestWatchSoftware() lead to the forced update screen.
        Watch.current().setVersions(new int[]{1, 0, 4, 12}, new int[]{1, 1, 0, 0}, new int[]{1, 3, 0, 0});
        Host.followUntil(Phone.loggedIn(), UpdateWatchActivity.class, SETUP);

        // Both defaults are false, so these flags must be stored as true.
        assertTrue(SharedPreferencesHelper.getBooleanPreference("flag_is_force_ota", false, context));
        assertTrue(SharedPreferencesHelper.getBooleanPreference("check_compatibility", false, context));
    }

    @Test
    public void withoutInternetTheCheckWaitsForRetry() {
        newestWatchSoftware();
        List<Object> verdicts = new ArrayList<>();
        // Otto only calls public methods marked @Subscribe; this anonymous subscriber records
        // every verdict posted on the app's bus.
        VectorApplication.getEventBus().register(new Object() {
            @Subscribe
            public void verdict(CheckCompatibilityResultEvent event) {
                verdicts.add(event);
            }
        });
        Activity login = Phone.loggedIn();
        // The check the login asked for is over before the internet goes.
        Host.waitFor(() -> !verdicts.isEmpty(), Phone.WAIT);
        shadowOf(network).setActiveNetworkInfo(null);

        InfoScreenActivity info = Host.followUntil(login, InfoScreenActivity.class, Phone.WAIT);
        // Moves the main looper's clock forward 5 s, so delayed work on it runs before the text is
        // read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(context.getString(R.string.info_screen_no_internet_text), ((TextView) info.findViewById(R.id.info_text)).getText().toString());
        View retry = info.findViewById(R.id.retry_button);
        retry.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        // A retry without a network leaves the retry button visible.
        assertEquals(View.VISIBLE, retry.getVisibility());

        shadowOf(network).setActiveNetworkInfo(online);
        retry.performClick();
        // With the network restored, one more retry leads on to setup.
        Host.followUntil(info, SetupWatchActivity.class, SETUP);
    }

    @Test
    public void setupInstallsTheDefaultAppsThenSendsTheirOrderAndTheCalendar() {
        long now = System.currentTimeMillis();
        // An accepted event one to two hours ahead, which the watch's calendar must receive after
        // setup.
        Phone.calendarEvent("Standup", "Room 4", now + 3600000, now + 7200000, CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED);
        newestWatchSoftware();
        // The account saved its defaults in an order of its own, not the catalogue's.
        Phone.paired();
        // The account's defaults are listed in an order of their own; the lines after setup check
        // that the watch and the database keep one order.
        CloudServer.current().addAccount(Phone.USER, Phone.PASSWORD, "User").defaults = Arrays.asList("app-notes", "wf-classic", "app-goal");
        SetupWatchActivity setup = Host.followUntil(Phone.logIn(), SetupWatchActivity.class, SETUP);
        // The phone changing networks is no reason to stop.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.settle();
        // The retry control must stay hidden after the connectivity broadcast.
        assertEquals(View.GONE, setup.findViewById(R.id.retry).getVisibility());

        // Setup finishes on its own when it is done, and then starts MainActivity.
        Host.waitFor(setup::isFinishing, SETUP);

        assertEquals(MainActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Arrays.asList(203, 101, 202), Watch.current().apps());
        // The local database keeps the same running order that the watch holds.
        assertEquals(Arrays.asList(203, 101, 202), CloudAppsDatabaseHandler.getAppIdsInRunningOrder(context));
        Host.waitFor(() -> !Watch.current().calendar().isEmpty(), Phone.WAIT);
        assertEquals("Standup", Watch.current().calendar().get(0).title);
        // The default is true, so the flag must be stored as false once setup has synced the
        // system apps.
        assertFalse(SharedPreferencesHelper.getBooleanPreference("flag_sync_system_apps", true, context));
    }

    @Test
    public void theTabsTheStoreBadgeAndCatchingUpWhenTheInternetReturns() {
        // A crash log the watch hands over before there is an account waits on the phone.
        Phone.paired();
        // Sent before login, so the crash log can only reach the account later; the end of the
        // test waits for it.
        Watch.current().crash("watch crashed".getBytes());
        newestWatchSoftware();
        MainActivity main = Host.followUntil(logIn(), MainActivity.class, SETUP);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);

        // A push message delivered by starting the FCM listener service with a JSON extra, which
        // makes the store badge visible.
        context.startService(new Intent(context, VectorFcmListenerService.class).putExtra("push", "{\"type\":7,\"count\":3}"));
        Host.settle();
        // The badge is found by searching the tab's custom view, since its place inside that view
        // is not fixed.
        View badge = badge(tabs.getTabAt(MainActivity.TAB_INDEX_STORE).getCustomView());
        assertEquals(View.VISIBLE, badge.getVisibility());

        tabs.getTabAt(MainActivity.TAB_INDEX_STORE).select();
        Host.settle();
        assertEquals(MainActivity.TAB_INDEX_STORE, main.mPager.getCurrentItem());
        // Selecting the store tab moves the pager there and hides the badge.
        assertEquals(View.GONE, badge.getVisibility());

        // Entering the Activity tab asks the watch for the activity since the last sync.
        int asked = Watch.current().received().size();
        tabs.getTabAt(MainActivity.TAB_INDEX_ACTIVITY).select();
        // Waits for a message of type 0x04 among the messages the watch received after the tab
        // change.
        Host.waitFor(() -> hasReceived(asked, 0x04), Phone.WAIT);

        shadowOf(network).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.settle();
        // While offline, no file reaches the account; once the network is back and announced, a
        // file must arrive.
        assertTrue(CloudServer.current().account(Phone.USER).files.isEmpty());
        shadowOf(network).setActiveNetworkInfo(online);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.waitFor(() -> !CloudServer.current().account(Phone.USER).files.isEmpty(), Phone.WAIT);
    }

    @Test
    public void sendABugReportWithAnImageAndAReplyAddress() {
        MainActivity main = Phone.onMainTabs();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(MainActivity.TAB_INDEX_SETTINGS).select();
        main.findViewById(R.id.support).performClick();
        Activity support = Host.follow(main);
        // Cleared so the next started activity that is read comes from the attach button.
        shadowOf(support).clearNextStartedActivities();

        // An image picked in the phone's gallery.
        support.findViewById(R.id.button_attach_file_for_bug).performClick();
        Intent picker = shadowOf(support).getNextStartedActivityForResult().intent;
        // The app starts a chooser, and the chooser's EXTRA_INTENT carries the GET_CONTENT
        // request.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(support).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));

        ((EditText) support.findViewById(R.id.edit_text_bug_summary)).setText("Face stays blank");
        ((EditText) support.findViewById(R.id.edit_text_bug_details)).setText("After setup the face is blank.");
        ((CheckBox) support.findViewById(R.id.checkbox_use_login_mail)).setChecked(false);
        EditText replyTo = support.findViewById(R.id.edit_text_other_mail);
        // Unchecking the login-mail box shows the field for another reply address.
        assertEquals(View.VISIBLE, replyTo.getVisibility());
        replyTo.setText("me@example");
        support.findViewById(R.id.button_send_bug_report).performClick();
        assertEquals(context.getString(R.string.email_format_error), ShadowToast.getTextOfLatestToast());
        // An address without a domain suffix is refused with a toast, and no mail is started.
        assertNull(shadowOf(support).getNextStartedActivityForResult());

        replyTo.setText("me@example.org");
        support.findViewById(R.id.button_send_bug_report).performClick();

        // The mail also goes out through a chooser, and the send intent sits in EXTRA_INTENT.
        Intent mail = shadowOf(support).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("support@company.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("[Android] Face stays blank", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The reply address replaces the login on the "User login" line, and the body ends with
        // the details text.
        assertTrue(body, body.contains("User login: me@example.org\n") && body.endsWith("After setup the face is blank."));
        List<Uri> attached = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Three attachments, one of them the gallery picture as a file address built from the path
        // that Gallery returns.
        assertTrue(attached.toString(), attached.contains(Uri.parse("file:///sdcard/DCIM/watch.jpg")) && attached.size() == 3);
    }

    /** Back during the scan: when the scan's time is up the one watch found is neither paired nor connected, and the list stays. */
    @Test
    public void backDuringTheScanKeepsTheOneFoundWatchUnpaired() {
        // What the tour's last step does; then Connect starts the scan, which finds the watch.
        SharedPreferencesHelper.setBooleanPreference("flag_show_onboarding", true, context);
        // The launcher intent with the ignore_board extra, started below through Host.launch,
        // leads on to the connect screen.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).putExtra("ignore_board", true);
        ConnectWatchActivity connect = Host.followUntil(Host.launch(MainActivity.class, launcher), ConnectWatchActivity.class, Phone.WAIT);
        connect.findViewById(R.id.btConnect).performClick();
        Host.settle();
        ListView devices = connect.findViewById(R.id.listFoundDevices);
        // The scan must find exactly one device, the simulated watch.
        assertEquals(1, devices.getAdapter().getCount());

        connect.onBackPressed();
        // Past the scan's 6 s timeout on the phone's clock.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        Host.settle();

        assertEquals(BluetoothDevice.BOND_NONE, Watch.current().device().getBondState());
        assertFalse(Watch.current().isLinked());
        assertNull(SharedPreferencesHelper.getBondedDeviceAddress(context));
        // Back during the scan does not finish the connect screen, and the list of found devices
        // stays visible.
        assertFalse(connect.isFinishing());
        assertEquals(View.VISIBLE, devices.getVisibility());
    }

    /** Stand-in for the phone's gallery: every picture it is asked about lies at /sdcard/DCIM/watch.jpg. */
    public static class Gallery extends ContentProvider {

        @Override
        public boolean onCreate() {
            // Returning true tells the system the provider loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor pictures = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            pictures.addRow(new Object[]{"/sdcard/DCIM/watch.jpg"});
            return pictures;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert returns null and delete and update report zero
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Depth-first search for the first BadgeView in the tab's view tree; returns null when there
     * is none.
     */
    private static View badge(View tab) {
        if (tab instanceof BadgeView) {
            return tab;
        }
        if (tab instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) tab).getChildCount(); i++) {
                View badge = badge(((ViewGroup) tab).getChildAt(i));
                if (badge != null) {
                    return badge;
                }
            }
        }
        return null;
    }

    /**
     * Looks only at messages from index after onward, so messages received earlier cannot satisfy
     * the check.
     */
    private static boolean hasReceived(int after, int type) {
        List<Watch.Message> received = Watch.current().received();
        for (int i = after; i < received.size(); i++) {
            if (received.get(i).type == type) {
                return true;
            }
        }
        return false;
    }

    /** The user logs in on a paired phone, as Phone.loggedIn() does after pairing. */
    private static Activity logIn() {
        // Adds the account and logs in like Phone.loggedIn(), but returns the login screen so the
        // caller can follow it to wherever login leads.
        CloudServer.current().addAccount(Phone.USER, Phone.PASSWORD, "User");
        LoginActivity login = Host.followUntil(Host.startApp(), LoginActivity.class, Phone.WAIT);
        login.findViewById(R.id.btVectorLogin).performClick();
        ((EditText) login.findViewById(R.id.txLoginUsername)).setText(Phone.USER);
        ((EditText) login.findViewById(R.id.txLoginPassword)).setText(Phone.PASSWORD);
        login.findViewById(R.id.btLogin).performClick();
        return login;
    }

    private static void newestWatchSoftware() {
        // The versions that this class and SettingsJobsTest treat as the newest watch software.
        Watch.current().setVersions(new int[]{1, 0, 4, 12}, new int[]{1, 1, 2, 30}, new int[]{1, 4, 2, 0});
    }
}
