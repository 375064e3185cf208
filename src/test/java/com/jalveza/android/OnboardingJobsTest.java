/*
 * Robolectric tests that drive the app's onboarding screens by clicking their views and reading
 * the results back from shared preferences, the account manager, dialogs, web views and the
 * activities each screen starts. The covered paths are the tour with its videos and back steps,
 * the tour run again from settings, granting and losing notification access, running offline while
 * the cloud is unreachable, password recovery and the legal terms. Phone helpers bring the app to
 * each test's starting state, and CloudServer and Watch play the far ends. The private helpers
 * click a view and then advance the main looper, answer or read the latest dialog, and read the
 * URL a screen's web view loaded.
 */
package com.jalveza.android;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.jalveza.android.cloud_communication.UrlConfig;
import com.jalveza.android.database.CloudAppsDatabaseHandler;
import com.jalveza.android.events.CheckCompatibilityResultEvent;
import com.jalveza.android.managers.CloudAppsManager;
import com.jalveza.android.managers.StreamsManager;
import com.jalveza.android.models.CloudElementSummary;
import com.jalveza.android.models.CloudStatus;
import com.jalveza.android.service.nls.NLService;
import com.jalveza.android.ui.onboarding_experience.ConnectWatchActivity;
import com.jalveza.android.ui.onboarding_experience.LoginActivity;
import com.jalveza.android.ui.tabmenufragments.settings.views.NotificationDisplayOptionActivity;
import com.jalveza.android.utils.SharedPreferencesHelper;
import com.malmstein.fenster.view.FensterVideoView;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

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

/** The tour, notification access, offline use, password recovery and legal terms. */
@RunWith(PhoneRunner.class)
public class OnboardingJobsTest {

    /**
     * The application that every preference, setting and system service in these tests is read and
     * written through.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void tourPlaysItsThreeVideosThenOpensMain() {
        Activity tour = Host.startApp();
        FensterVideoView video = tour.findViewById(R.id.video_view);

        // Get Started and the first two Skips each leave a video playing, so the tour has not
        // ended yet.
        tap(tour, R.id.btnGetStarted);
        assertTrue(video.isPlaying());
        tap(tour, R.id.btnSkip);
        assertTrue(video.isPlaying());
        tap(tour, R.id.btnSkip);
        assertTrue(video.isPlaying());
        // The flag is read with a default of false, so it reads false both when it is absent and
        // when it is stored false; either way it must not be set before the last step.
        assertFalse(SharedPreferencesHelper.getBooleanPreference("flag_show_onboarding", false, context));

        // The third Skip ends the tour: it sets flag_show_onboarding and leads on to the watch
        // connection screen.
        tap(tour, R.id.btnSkip);

        assertTrue(SharedPreferencesHelper.getBooleanPreference("flag_show_onboarding", false, context));
        assertTrue(Host.follow(tour) instanceof ConnectWatchActivity);
    }

    @Test
    public void backWalksTheStepsAndLeavesFromTheIntro() {
        Activity tour = Host.startApp();
        tap(tour, R.id.btnGetStarted);
        tap(tour, R.id.btnSkip);

        // Two steps are reached (Get Started, then one Skip), so two back presses, each with its
        // fade, lead back to the intro; only the third back press leaves.
        tour.onBackPressed();
        fades();
        tour.onBackPressed();
        fades();
        assertFalse(tour.isFinishing());
        tour.onBackPressed();

        assertTrue(tour.isFinishing());
        // Leaving by back does not set the flag, so the tour is still shown at the next start.
        assertFalse(SharedPreferencesHelper.getBooleanPreference("flag_show_onboarding", false, context));
    }

    @Test
    public void theTourFromSettingsEndsWhereItStarted() {
        MainActivity main = Phone.onMainTabs();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(MainActivity.TAB_INDEX_SETTINGS).select();
        main.findViewById(R.id.tour).performClick();
        Activity tour = Host.follow(main);
        // This clears whatever the tour has started so far, so the check below sees only what its
        // last step starts.
        shadowOf(tour).clearNextStartedActivities();

        tap(tour, R.id.btnGetStarted);
        tap(tour, R.id.btnSkip);
        tap(tour, R.id.btnSkip);
        tap(tour, R.id.btnSkip);

        // Started from settings, the tour's last step finishes the tour, starts no screen and
        // leaves the main activity running beneath it.
        assertTrue(tour.isFinishing());
        assertNull(shadowOf(tour).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    @Test
    public void allowNotificationAccessThenLogIn() {
        ConnectWatchActivity connect = Phone.paired();
        // The connect screen's delayed changes are given three seconds of main-looper time before
        // the button's text is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        Button allow = connect.findViewById(R.id.btConnect);
        assertEquals(context.getString(R.string.button_allow), allow.getText().toString());

        allow.performClick();
        // Allow opens the notification listener settings for a result, which is why the intent is
        // taken from the started-for-result queue.
        Intent settings = shadowOf(connect).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", settings.getAction());

        // The user turns access on in the phone's settings and comes back.
        Instrumentation phone = InstrumentationRegistry.getInstrumentation();
        // The screen is paused and stopped before access changes, then restarted, started and
        // resumed in the lifecycle's order, so its resume-time checks see the new setting.
        phone.callActivityOnPause(connect);
        phone.callActivityOnStop(connect);
        grantNotificationAccess(true);
        // The settings screen is answered with RESULT_CANCELED and no data.
        shadowOf(connect).receiveResult(settings, Activity.RESULT_CANCELED, null);
        phone.callActivityOnRestart(connect);
        phone.callActivityOnStart(connect);
        phone.callActivityOnResume(connect);

        assertTrue(Host.follow(connect) instanceof LoginActivity);
        assertTrue(SharedPreferencesHelper.getSystemNotification(context));
        // With a default of true, a false reading proves that the preference was stored as false.
        assertFalse(SharedPreferencesHelper.getBooleanPreference("flag_notifications_allowed_from_os", true, context));
    }

    @Test
    public void lostNotificationAccessTurnsTheWatchNotificationsOff() {
        // Access is granted first so that login and setup run as usual, then revoked before the
        // alerts screen opens.
        grantNotificationAccess(true);
        Phone.loggedIn();
        grantNotificationAccess(false);

        // Settings, alerts and notifications, display option: as the alerts screen opens it.
        Activity display = Host.launch(NotificationDisplayOptionActivity.class, new Intent(context, NotificationDisplayOptionActivity.class));
        // With access gone, the screen opens with Off chosen.
        assertTrue(((RadioButton) display.findViewById(R.id.option_off)).isChecked());
        Host.waitFor(() -> Integer.valueOf(0).equals(Watch.current().settings().get(24)), Phone.WAIT);

        display.findViewById(R.id.option_content).performClick();
        Host.settle();
        assertEquals(context.getString(R.string.activate_android_notifications), shownAlert());
        // Choosing Content only asks for Android notifications; the stored option stays 0, which
        // the default of 1 would not give if it were absent.
        assertEquals(0, SharedPreferencesHelper.getIntPreference("pref_notification_display", 1, context));
    }

    /** What the phone's notification access settings store when the user turns the app's access on or off. */
    private void grantNotificationAccess(boolean granted) {
        // The setting holds the flattened names of the enabled listener components; granting
        // writes this app's NLService, and revoking writes an empty list.
        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners",
                granted ? new ComponentName(context, NLService.class).flattenToString() : "");
    }

    @Test
    public void skipLoginWhileTheCloudIsDownThenGoOnlineAgain() {
        CloudServer cloud = CloudServer.current();
        int port = Integer.parseInt(cloud.baseUrl().replaceAll(".*:", ""));
        LoginActivity login = Phone.logInWhileTheCloudIsDown();
        // Yes accepts the offer, shown when the login cannot reach the cloud, to go on without it.
        answer(true);

        MainActivity main = Host.followUntil(login, MainActivity.class, 60000);

        assertTrue(SharedPreferencesHelper.getIsOfflineMode(context));
        assertEquals("offline@account.example", AccountManager.get(context).getAccountsByType("com.jalveza.android")[0].name);
        // Each running app is listed as "id name", matching the apps 4376 and 777 that
        // logInWhileTheCloudIsDown put on the watch.
        List<String> running = new ArrayList<>();
        for (CloudElementSummary app : CloudAppsManager.getAppsWithGivenState(CloudAppsDatabaseHandler.AppState.RUNNING, context)) {
            running.add(app.getId() + " " + app.getName());
        }
        assertEquals(Arrays.asList("4376 Digital stack", "777 App 777"), running);
        assertEquals(4, ((TabLayout) main.findViewById(R.id.tab_layout)).getTabCount());

        // The cloud answers again: the watch maker offers to go online, which asks for a login.
        CloudServer.start(port);
        // Finishing the main screen and starting the app again makes the startup check meet the
        // cloud that now answers.
        main.finish();
        Activity top = Host.followUntil(Host.startApp(), MainActivity.class, Phone.WAIT);
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, Phone.WAIT);
        answer(true);
        assertTrue(Host.follow(top) instanceof LoginActivity);
        assertFalse(SharedPreferencesHelper.getIsOfflineMode(context));
        // Going online ends offline mode and removes the offline account.
        assertEquals(0, AccountManager.get(context).getAccountsByType("com.jalveza.android").length);
    }

    @Test
    public void aDayOfCloudFailuresOffersOfflineMode() {
        MainActivity main = Phone.onMainTabs();
        // With the cloud stopped, the restart below records an outage under prefs_cloud_status; a
        // fresh outage alone shows no dialog yet.
        CloudServer.current().stop();
        main.finish();
        Activity top = Host.followUntil(Host.startApp(), MainActivity.class, Phone.WAIT);
        Host.waitFor(() -> cloudStatus() != null, Phone.WAIT);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A day on. The app reads the computer's own clock, which a test cannot move, so the start
        // of the outage it stored is moved back instead.
        VectorApplication.getPrefInstance().putObject("prefs_cloud_status", new CloudStatus(cloudStatus().getTimestamp() - 25 * 3600000L));
        // The app starts again, reads the outage start now 25 hours back, which is past a day, and
        // offers offline mode.
        top.finish();
        Host.followUntil(Host.startApp(), MainActivity.class, Phone.WAIT);
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, Phone.WAIT);
        // Saved streams are there before the answer, so finding none afterwards shows that going
        // offline removed them.
        assertFalse(StreamsManager.getSavedStreams(context).isEmpty());
        answer(true);

        assertTrue(SharedPreferencesHelper.getIsOfflineMode(context));
        // Offline, the streams that need the cloud are gone.
        assertTrue(StreamsManager.getSavedStreams(context).isEmpty());
    }

    @Test
    public void skipAfterLogoutSetsTheWatchUpOfflineAgain() {
        LoginActivity login = Phone.logInWhileTheCloudIsDown();
        answer(true);
        MainActivity main = Host.followUntil(login, MainActivity.class, 60000);
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(MainActivity.TAB_INDEX_SETTINGS).select();
        main.findViewById(R.id.logout).performClick();
        // Yes confirms the logout.
        answer(true);
        LoginActivity again = Host.followUntil(main, LoginActivity.class, Phone.WAIT);
        // The subscriber is registered before Skip is clicked so that a verdict posted during the
        // click is recorded.
        List<Object> verdicts = new ArrayList<>();
        VectorApplication.getEventBus().register(new Object() {
            @Subscribe
            public void verdict(CheckCompatibilityResultEvent event) {
                verdicts.add(event);
            }
        });

        again.findViewById(R.id.btSkip).performClick();
        // The watch's versions, asked for at the skip, are judged before the compatibility screen opens.
        Host.waitFor(() -> !verdicts.isEmpty(), Phone.WAIT);

        // The skip ends on the main tabs, up to a minute later.
        Host.followUntil(again, MainActivity.class, 60000);
    }

    /**
     * Stays null until the app records a cloud outage; aDayOfCloudFailuresOffersOfflineMode waits
     * on that.
     */
    private static CloudStatus cloudStatus() {
        return VectorApplication.getPrefInstance().getObject("prefs_cloud_status", CloudStatus.class);
    }

    @Test
    public void recoverThePasswordAndReadTheTermsOnlyWhileOnline() {
        Phone.paired();
        LoginActivity login = Host.followUntil(Host.startApp(), LoginActivity.class, Phone.WAIT);
        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved so it can be put back once the offline case has been
        // checked.
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network makes the phone look offline.
        shadowOf(network).setActiveNetworkInfo(null);
        login.findViewById(R.id.btRecoverPass).performClick();
        Host.settle();
        assertEquals(context.getString(R.string.recover_error), shownAlert());
        // Offline, recovery shows recover_error and opens no screen.
        assertNull(shadowOf(login).getNextStartedActivity());

        shadowOf(network).setActiveNetworkInfo(online);
        login.findViewById(R.id.btRecoverPass).performClick();
        Activity recover = Host.follow(login);
        assertEquals(CloudServer.current().baseUrl() + "/VectorCloud/forgotPassword.html", shownPage(recover));
        recover.onBackPressed();
        // Back on the recovery page finishes it.
        assertTrue(recover.isFinishing());

        // The legal terms link is reached through the registration view that this click opens.
        login.findViewById(R.id.btVectorRegister).performClick();
        login.findViewById(R.id.legalTermsLink).performClick();
        assertEquals(UrlConfig.getLegalTermsUrl(), shownPage(Host.follow(login)));
    }

    private static String shownPage(Activity screen) {
        // The web view is taken to be the first child of the screen's content root.
        WebView page = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(page).getLastLoadedUrl();
    }

    private static String shownAlert() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertText)).getText().toString();
    }

    /** Answers the dialog on screen: Yes or No. */
    private static void answer(boolean yes) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Asserting it is showing makes the test fail on a dialog that was already dismissed
        // rather than click its button.
        assertTrue(dialog.isShowing());
        dialog.getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.settle();
    }

    /** Taps a view, then lets the fades that follow run to their end. */
    private static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        fades();
    }

    private static void fades() {
        // Four steps of 500 ms give two seconds of main-looper time.
        for (int i = 0; i < 4; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }
}
