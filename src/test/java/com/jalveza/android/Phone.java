package com.jalveza.android;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.jalveza.android.ui.onboarding_experience.ConnectWatchActivity;
import com.jalveza.android.ui.onboarding_experience.LoginActivity;
import com.jalveza.android.ui.webview.OauthActivity;
import com.jalveza.android.utils.SharedPreferencesHelper;
import com.jalveza.com.android.vos.update.SystemInfo;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import cloud.CloudServer;
import host.Host;
import watch.Watch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Brings the freshly started app, through its own screens, to the states that the jobs start from:
 * paired with the watch stand-in, logged in to the stub cloud, set up and on the main tabs.
 */
final class Phone {

    static final String USER = "user@example.org";
    static final String PASSWORD = "secret1";
    static final long WAIT = 20000;

    private Phone() {
    }

    /** The tour taken, then Connect: the scan finds the watch, the user picks it, it bonds and links. */
    static ConnectWatchActivity paired() {
        Application app = RuntimeEnvironment.getApplication();
        // What the tour's last step does.
        SharedPreferencesHelper.setBooleanPreference("flag_show_onboarding", true, app);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtra("ignore_board", true);
        ConnectWatchActivity connect = Host.followUntil(Host.launch(MainActivity.class, launcher), ConnectWatchActivity.class, WAIT);
        connect.findViewById(R.id.btConnect).performClick();
        Host.settle();
        ListView devices = connect.findViewById(R.id.listFoundDevices);
        devices.performItemClick(null, 0, 0);
        Host.waitFor(() -> connect.findViewById(R.id.lbWatchConnected).getVisibility() == View.VISIBLE, WAIT);
        return connect;
    }

    /** Paired, then the app opened again: it asks for a login, and the user logs in to an account of the stub cloud. */
    static Activity loggedIn() {
        paired();
        CloudServer.current().addAccount(USER, PASSWORD, "User");
        LoginActivity login = logIn();
        Host.waitFor(login::isFinishing, WAIT);
        return login;
    }

    /** The app opened after pairing asks for a login: the user types the account's name and password and logs in. */
    static LoginActivity logIn() {
        LoginActivity login = Host.followUntil(Host.startApp(), LoginActivity.class, WAIT);
        login.findViewById(R.id.btVectorLogin).performClick();
        ((EditText) login.findViewById(R.id.txLoginUsername)).setText(USER);
        ((EditText) login.findViewById(R.id.txLoginPassword)).setText(PASSWORD);
        login.findViewById(R.id.btLogin).performClick();
        return login;
    }

    /** The cloud is away at the login, with a watch that runs a digital face the phone knows and an app it does not. */
    static LoginActivity logInWhileTheCloudIsDown() {
        CloudServer.current().stop();
        Watch.current().setVersions(new int[]{1, 0, 4, 12}, new int[]{1, 4, 0, 0}, new int[]{2, 0, 0, 0});
        Watch.current().setApps(4376, 777);
        paired();
        LoginActivity login = logIn();
        Host.settle();
        return login;
    }

    /** Logged in with a watch that runs the cloud's newest firmware, found compatible and set up with the default apps: the main tabs. */
    static MainActivity onMainTabs() {
        Watch.current().setVersions(new int[]{1, 0, 4, 12}, new int[]{1, 1, 2, 30}, new int[]{1, 4, 2, 0});
        return Host.followUntil(loggedIn(), MainActivity.class, 60000);
    }

    /** On the main tabs, the activity tab chosen once the watch's versions are known again (the compatibility screen drops them). */
    static MainActivity onActivityTab() {
        MainActivity main = onMainTabs();
        Host.waitFor(() -> VectorApplication.getPrefInstance().getObject("last_known_system_info", SystemInfo.class) != null, WAIT);
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
        Host.settle();
        return main;
    }

    /** The user signs in on the service's page; its answer, a redirect back to the cloud, is loaded in the app's web view. */
    static void signInOnServicePage(OauthActivity login, String user) {
        String page = login.getIntent().getStringExtra("login_url");
        try {
            HttpURLConnection form = (HttpURLConnection) new URL(page).openConnection();
            form.setInstanceFollowRedirects(false);
            form.setDoOutput(true);
            form.getOutputStream().write(("state=" + Uri.parse(page).getQueryParameter("state") + "&user=" + user).getBytes("UTF-8"));
            WebView web = (WebView) login.findViewById(R.id.mainWebView);
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, form.getHeaderField("Location"));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        Host.waitFor(login::isFinishing, WAIT);
    }

    /** The user puts an event in the phone's calendar. */
    static void calendarEvent(String title, String location, long start, long end, int attendeeStatus) {
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.EVENT_LOCATION, location);
        event.put(CalendarContract.Events.DTSTART, start);
        event.put(CalendarContract.Events.DTEND, end);
        event.put(CalendarContract.Events.SELF_ATTENDEE_STATUS, attendeeStatus);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
    }

    static void assertOn(Class<? extends Activity> screen, Activity top) {
        assertEquals(screen, Host.follow(top).getClass());
    }
}
