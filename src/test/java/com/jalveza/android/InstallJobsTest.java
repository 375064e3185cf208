package com.jalveza.android;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Base64;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.view.View;
import android.widget.ListView;

import com.jalveza.android.database.CloudAppsDatabaseHandler;
import com.jalveza.android.receivers.scheduler.FetchDataTrigger;
import com.jalveza.android.ui.tabmenufragments.apps.AppSettingsActivity;
import com.jalveza.android.ui.tabmenufragments.store.view.StoreActivity;
import com.jalveza.android.ui.tabmenufragments.store.view.StoreItemDetailsActivity;
import com.jalveza.android.ui.webview.OauthActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

import androidx.test.platform.app.InstrumentationRegistry;

import cloud.CloudServer;
import host.Host;
import host.PhoneRunner;
import watch.Watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Installs: J17 apps and faces, J22 app settings and login, J23 stream settings and login, J24 live values, J25 the watch's requests. */
@RunWith(PhoneRunner.class)
public class InstallJobsTest {

    private static final int APPS = 0, FACES = 1;

    @Test
    public void j17_faceInstalledFromTheStoreRunsOnTheWatch() {
        loggedIn();
        StoreItemDetailsActivity digital = details(FACES, 1);
        digital.findViewById(R.id.action_button).performClick();

        Host.waitFor(() -> Watch.current().apps().contains(102) && Watch.current().activeApp() == 102, Phone.WAIT);
        assertTrue(Watch.current().files().containsKey("2/102"));
        assertTrue(CloudServer.current().account(Phone.USER).installedApps.contains("wf-digital"));
        Host.waitFor(() -> digital.findViewById(R.id.img_installed).getVisibility() == View.VISIBLE, Phone.WAIT);
        assertEquals(View.VISIBLE, digital.findViewById(R.id.action_button).getVisibility());
    }

    @Test
    public void j17_lostLinkInterruptsTheInstall() {
        loggedIn();
        StoreItemDetailsActivity digital = details(FACES, 1);
        digital.findViewById(R.id.action_button).performClick();
        assertEquals(View.VISIBLE, digital.findViewById(R.id.progress_bar).getVisibility());

        // The watch leaves while the face is still being fetched from the cloud.
        Watch.current().drop();

        Host.waitFor(() -> !VectorApplication.getAppInstallManager().isInstalling()
                && digital.findViewById(R.id.action_button).getVisibility() == View.VISIBLE, Phone.WAIT);
        assertEquals(View.INVISIBLE, digital.findViewById(R.id.img_installed).getVisibility());
        assertFalse(Watch.current().apps().contains(102));
    }

    @Test
    public void j22_appLoginAndSettingsLetTheInstallGoOn() {
        // Notes asks for a layout from a grid, then for a topic from the options its service offers as the user types.
        JsonObject notes = CloudServer.current().catalogue().item("app-notes").getAsJsonObject("settings");
        notes.getAsJsonObject("settings").add("layout", new JsonParser().parse(
                "[{name:'List',value:'list',type:'STRING'},{name:'Cards',value:'cards',type:'STRING'}]"));
        notes.getAsJsonObject("renderOptions").add("layout", new JsonParser().parse("{type:'GRID_LAYOUT',order:0}"));
        notes.getAsJsonObject("renderOptions").add("topic", new JsonParser().parse(
                "{type:'INPUT_LIST',dataType:'dynamic',asYouType:true,minChars:1,order:1}"));
        loggedIn();
        StoreItemDetailsActivity details = details(APPS, 2);
        details.findViewById(R.id.action_button).performClick();

        OauthActivity login = Host.followUntil(details, OauthActivity.class, Phone.WAIT);
        signIn(login, "ana");
        backTo(details, login);
        assertEquals("ana", CloudServer.current().account(Phone.USER).serviceLogins.get("app-notes"));

        AppSettingsActivity settings = Host.followUntil(details, AppSettingsActivity.class, Phone.WAIT);
        GridView layouts = (GridView) settings.findViewById(R.id.gridView);
        assertEquals(2, layouts.getCount());
        layouts.performItemClick(null, 1, 1);
        Host.settle();
        ListView topics = (ListView) settings.findViewById(R.id.options_list);
        Host.waitFor(() -> topics.getAdapter() != null && topics.getCount() == 3, Phone.WAIT);
        ((EditText) settings.findViewById(R.id.search_field)).setText("hom");
        Host.waitFor(() -> topics.getCount() == 1, Phone.WAIT);
        topics.performItemClick(null, 0, 0);
        Host.waitFor(settings::isFinishing, Phone.WAIT);
        backTo(details, settings);

        Host.waitFor(() -> Watch.current().apps().contains(203), Phone.WAIT);
        Map<String, String> chosen = CloudAppsDatabaseHandler.getFullAppDetails(203, details).getUserSettings();
        assertEquals("cards", chosen.get("layout"));
        assertEquals("home", chosen.get("topic"));
    }

    @Test
    public void j24_pushedValueReachesTheWatchAndItsExpiryIsReported() throws Exception {
        loggedIn();
        install(FACES, 1, 102);
        CloudServer.Channel countdown = channelOf("st-countdown");
        int refreshes = countdown.refreshes;

        push("{v:1,p:[{type:3,d:'Soon',streamUUID:'st-countdown',channelLabel:'" + countdown.label + "',secondsToLive:1}]}");
        Host.waitFor(() -> "Soon".equals(Watch.current().streams().get("102/0/1")), Phone.WAIT);

        Thread.sleep(1100);
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (new ComponentName(RuntimeEnvironment.getApplication(), FetchDataTrigger.class).equals(shadowOf(alarm.operation).getSavedIntent().getComponent())) {
                alarm.operation.send();
            }
        }
        Host.waitFor(() -> countdown.refreshes > refreshes, Phone.WAIT);
    }

    @Test
    public void j25_theWatchAsksForAppDataAndPressesAButton() {
        loggedIn();
        install(APPS, 0, 201);

        Watch.current().requestData(201, 0, 0, 0);
        Host.waitFor(() -> Watch.current().streams().containsKey("201/0/0"), Phone.WAIT);
        assertTrue(Watch.current().streams().get("201/0/0").matches("Good (morning|afternoon|evening), User"));

        Watch.current().pressButton(201, 0, 1, 0);
        Host.waitFor(() -> shownFace(201, 1), Phone.WAIT);
    }

    @Test
    public void j25_appDataPushedWithAPopup() {
        loggedIn();
        install(APPS, 0, 201);
        String key = CloudServer.current().queueAppPush(Phone.USER, new JsonParser().parse("{data:[{messageType:'element_data',"
                + "appUuid:'app-hello',watchfaceId:1,elementId:0,elementType:'TEXT_ELEMENT',secondsToLive:300,command:'"
                + Base64.encodeToString("See you at 6".getBytes(), Base64.NO_WRAP) + "'}],"
                + "appPopup:{appId:201,title:'Hello',content:'A message from Ana',label:'OK',displayTime:5,flags:{silent:false,forced:true}}}")
                .getAsJsonObject());

        push("{v:1,p:[{type:4,cacheKey:'" + key + "',appUuid:'app-hello'}]}");

        Host.waitFor(() -> "See you at 6".equals(Watch.current().streams().get("201/1/0")), Phone.WAIT);
        assertTrue(received(0x1F).contains("A message from Ana"));
    }

    // ---- the user's steps ----

    private static final String LATITUDE = "{name:'Latitude',value:'%.2fGPS_LAT',type:'LIVE_STREAM',refreshInterval:5}";

    /** The user installs a store item from its details screen; waits until the watch has it. */
    private static StoreItemDetailsActivity install(int option, int row, int appId) {
        StoreItemDetailsActivity details = details(option, row);
        details.findViewById(R.id.action_button).performClick();
        Host.waitFor(() -> Watch.current().apps().contains(appId) && !VectorApplication.getAppInstallManager().isInstalling(), Phone.WAIT);
        return details;
    }

    /** The watch was told to show this app's face (change active app: flags, app id, face). */
    private static boolean shownFace(int appId, int face) {
        for (Watch.Message message : Watch.current().received()) {
            ByteBuffer in = ByteBuffer.wrap(message.payload).order(ByteOrder.LITTLE_ENDIAN);
            if (message.type == 0 && in.getShort() == 0x12 && in.getInt(5) == appId && in.get(9) == face) {
                return true;
            }
        }
        return false;
    }

    /** The text of the messages of this type the watch received. */
    private static String received(int type) {
        StringBuilder text = new StringBuilder();
        for (Watch.Message message : Watch.current().received()) {
            if (message.type == type) {
                text.append(new String(message.payload, StandardCharsets.ISO_8859_1));
            }
        }
        return text.toString();
    }

    private static CloudServer.Channel channelOf(String stream) {
        for (CloudServer.Channel channel : CloudServer.current().channels().values()) {
            if (channel.streamUuid.equals(stream)) {
                return channel;
            }
        }
        throw new AssertionError("no channel of " + stream);
    }

    /** A push message from the cloud reaches the phone. */
    private static void push(String data) {
        Application app = RuntimeEnvironment.getApplication();
        app.startService(new Intent(app, VectorFcmListenerService.class).putExtra("push", new JsonParser().parse(data).toString()));
        Host.settle();
    }

    private static Location at(double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(0.1);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** The given seconds pass on the phone. */
    private static void later(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Host.settle();
    }

    /** The user signs in on the service's page; its answer, a redirect back to the cloud, is loaded in the app's web view. */
    private static void signIn(OauthActivity login, String user) {
        String page = login.getIntent().getStringExtra("login_url");
        try {
            HttpURLConnection form = (HttpURLConnection) new URL(page).openConnection();
            form.setInstanceFollowRedirects(false);
            form.setDoOutput(true);
            form.getOutputStream().write(("state=" + Uri.parse(page).getQueryParameter("state") + "&user=" + user).getBytes("UTF-8"));
            String redirect = form.getHeaderField("Location");
            WebView web = (WebView) login.findViewById(R.id.mainWebView);
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        Host.waitFor(login::isFinishing, Phone.WAIT);
    }

    /** The finished screen's result goes to the screen that started it, which comes back to the front, as on a phone. */
    private static void backTo(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(caller);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(caller);
        Host.settle();
    }

    /** Logged in; the screens the login went on to open are left unopened. */
    private static void loggedIn() {
        Phone.loggedIn();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    /** A store category, as the landing page opens it, then the details of one of its rows. */
    private static StoreItemDetailsActivity details(int option, int row) {
        StoreActivity store = Host.launch(StoreActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class).putExtra("app_option", option));
        ListView rows = (ListView) store.findViewById(R.id.storeWatchfacesListView);
        Host.waitFor(() -> rows.getAdapter() != null, Phone.WAIT);
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, rows.getItemIdAtPosition(row));
        return Host.followUntil(store, StoreItemDetailsActivity.class, Phone.WAIT);
    }
}
