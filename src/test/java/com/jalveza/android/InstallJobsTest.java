/*
 * Drives the phone app under Robolectric against a stub cloud and a simulated watch to check
 * installs and what installed items then do. Each test opens the main tabs, acts as the user or as
 * the watch, then polls with Host.waitFor until the watch, the cloud account or the screen shows
 * the result, since the work runs asynchronously. Cloud pushes are injected by starting the
 * Firebase listener service with a JSON extra, and time passes by idling the main looper. Values
 * land in the watch's streams, keyed "app/face/element", as in "201/1/0" for watchfaceId 1 and
 * elementId 0.
 */
package com.jalveza.android;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalveza.android.database.CloudAppsDatabaseHandler;
import com.jalveza.android.managers.StreamsManager;
import com.jalveza.android.receivers.scheduler.FetchDataTrigger;
import com.jalveza.android.ui.tabmenufragments.apps.AppSettingsActivity;
import com.jalveza.android.ui.tabmenufragments.store.view.StoreItemDetailsActivity;
import com.jalveza.android.ui.webview.OauthActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

import cloud.CloudServer;
import host.Host;
import host.PhoneRunner;
import watch.Watch;

import static com.jalveza.android.StoreJobsTest.APPS;
import static com.jalveza.android.StoreJobsTest.FACES;
import static com.jalveza.android.StoreJobsTest.STREAMS;
import static com.jalveza.android.StoreJobsTest.details;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Installs and what installed items do: apps and faces, app settings and login, stream login, live
 * values, the watch's requests. Setup leaves Classic (101: steps on element 3, clock on 4) and Hello (201) on the watch.
 */
@RunWith(PhoneRunner.class)
public class InstallJobsTest {

    /**
     * A face installed from the store shows the progress bar at once, then must leave app 102 both
     * installed and active on the watch with its file under "2/102", the cloud account listing
     * wf-digital, and the installed mark shown while the action button stays visible.
     */
    @Test
    public void faceInstalledFromTheStoreRunsOnTheWatch() {
        StoreItemDetailsActivity digital = details(Phone.onMainTabs(), FACES, 1);
        digital.findViewById(R.id.action_button).performClick();
        assertEquals(View.VISIBLE, digital.findViewById(R.id.progress_bar).getVisibility());

        // Both conditions are polled together so the check cannot pass on an app that is installed
        // but not yet made active.
        Host.waitFor(() -> Watch.current().apps().contains(102) && Watch.current().activeApp() == 102, Phone.WAIT);
        assertTrue(Watch.current().files().containsKey("2/102"));
        assertTrue(CloudServer.current().account(Phone.USER).installedApps.contains("wf-digital"));
        Host.waitFor(() -> digital.findViewById(R.id.img_installed).getVisibility() == View.VISIBLE, Phone.WAIT);
        assertEquals(View.VISIBLE, digital.findViewById(R.id.action_button).getVisibility());
    }

    /**
     * Dropping the watch link mid-download must end the install manager's installing state and
     * bring back the action button, with no installed mark and no app 102 on the watch.
     */
    @Test
    public void lostLinkInterruptsTheInstall() {
        StoreItemDetailsActivity digital = details(Phone.onMainTabs(), FACES, 1);
        digital.findViewById(R.id.action_button).performClick();

        // The watch leaves while the face is still being fetched from the cloud.
        Watch.current().drop();

        // Waiting on the manager alone could pass before the screen is redrawn, so both are polled
        // together.
        Host.waitFor(() -> !VectorApplication.getAppInstallManager().isInstalling()
                && digital.findViewById(R.id.action_button).getVisibility() == View.VISIBLE, Phone.WAIT);
        assertEquals(View.INVISIBLE, digital.findViewById(R.id.img_installed).getVisibility());
        assertFalse(Watch.current().apps().contains(102));
    }

    /**
     * The stub catalogue's settings for app-notes are edited before the store opens, so the
     * install meets a grid choice and a searchable list; it has to pass a service login, then the
     * settings screen, before app 203 reaches the watch with the chosen values saved.
     */
    @Test
    public void appLoginAndSettingsLetTheInstallGoOn() {
        // Notes asks for a layout from a grid, then for a topic from the options its service offers as the user types.
        JsonObject notes = CloudServer.current().catalogue().item("app-notes").getAsJsonObject("settings");
        notes.getAsJsonObject("settings").add("layout", new JsonParser().parse(
                "[{name:'List',value:'list',type:'STRING'},{name:'Cards',value:'cards',type:'STRING'}]"));
        // Orders 0 and 1 put the layout grid before the topic list.
        notes.getAsJsonObject("renderOptions").add("layout", new JsonParser().parse("{type:'GRID_LAYOUT',order:0}"));
        // The topic list is dynamic and filtered as the user types from one character on (minChars
        // 1), so typing "hom" below narrows the service's three topics to one.
        notes.getAsJsonObject("renderOptions").add("topic", new JsonParser().parse(
                "{type:'INPUT_LIST',dataType:'dynamic',asYouType:true,minChars:1,order:1}"));
        StoreItemDetailsActivity details = details(Phone.onMainTabs(), APPS, 2);
        details.findViewById(R.id.action_button).performClick();

        // followUntil walks the screens the details screen starts until an OauthActivity appears;
        // signing in as "ana" must record that login on the cloud account under the app's uuid.
        OauthActivity login = Host.followUntil(details, OauthActivity.class, Phone.WAIT);
        Phone.signInOnServicePage(login, "ana");
        assertEquals("ana", CloudServer.current().account(Phone.USER).serviceLogins.get("app-notes"));

        AppSettingsActivity settings = Host.followUntil(details, AppSettingsActivity.class, Phone.WAIT);
        GridView layouts = (GridView) settings.findViewById(R.id.gridView);
        assertEquals(2, layouts.getCount());
        // Position 1 of the two layouts is Cards, so the saved layout must be "cards".
        layouts.performItemClick(null, 1, 1);
        Host.settle();
        ListView topics = (ListView) settings.findViewById(R.id.options_list);
        // The adapter may still be unset when the wait starts, so it is null-checked before the
        // count of three is read.
        Host.waitFor(() -> topics.getAdapter() != null && topics.getCount() == 3, Phone.WAIT);
        ((EditText) settings.findViewById(R.id.search_field)).setText("hom");
        Host.waitFor(() -> topics.getCount() == 1, Phone.WAIT);
        // Picking the one remaining topic, home, completes the settings and the screen finishes
        // itself.
        topics.performItemClick(null, 0, 0);
        Host.waitFor(settings::isFinishing, Phone.WAIT);

        Host.waitFor(() -> Watch.current().apps().contains(203), Phone.WAIT);
        // Values are read back from the phone's app database for app 203, so what is checked is
        // what was stored with the install, not only what was on screen.
        Map<String, String> chosen = CloudAppsDatabaseHandler.getFullAppDetails(203, details).getUserSettings();
        assertEquals("cards", chosen.get("layout"));
        assertEquals("home", chosen.get("topic"));
    }

    /**
     * Backing out of a stream's service login shows a "next time" toast and ends the install, yet
     * the stream is saved and marked installed while the cloud holds no login for it.
     */
    @Test
    public void streamLoginLeftForLaterStillSavesTheStream() {
        StoreItemDetailsActivity inbox = details(Phone.onMainTabs(), STREAMS, 3);
        inbox.findViewById(R.id.action_button).performClick();
        OauthActivity login = Host.followUntil(inbox, OauthActivity.class, Phone.WAIT);
        // The login screen learns it authenticates a stream through its element_type extra.
        assertEquals("stream", login.getIntent().getStringExtra("element_type"));

        login.onBackPressed();
        Host.settle();

        assertEquals(inbox.getString(R.string.message_stream_authentication_next_time), ShadowToast.getTextOfLatestToast());
        assertFalse(VectorApplication.getAppInstallManager().isInstalling());
        assertTrue(StreamsManager.isStreamSaved("st-inbox", inbox));
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.img_installed).getVisibility());
        assertFalse(CloudServer.current().account(Phone.USER).serviceLogins.containsKey("st-inbox"));
    }

    /**
     * A type 3 push gives st-steps a value that lives one second; once that has passed, firing the
     * app's FetchDataTrigger alarm must make the cloud count another refresh of that channel.
     */
    @Test
    public void pushedValueReachesTheWatchAndItsExpiryIsReported() throws Exception {
        Phone.onMainTabs();
        CloudServer.Channel steps = channelOf("st-steps");
        // The count is taken before the push so the final wait detects a new refresh, not an
        // earlier one.
        int refreshes = steps.refreshes;

        // The label is taken from the stub's own channel so the phone can match the push to it;
        // the value lands on Classic's element 3 of face 0.
        push("{v:1,p:[{type:3,d:'1234',streamUUID:'st-steps',channelLabel:'" + steps.label + "',secondsToLive:1}]}");
        Host.waitFor(() -> "1234".equals(Watch.current().streams().get("101/0/3")), Phone.WAIT);

        // Thread.sleep is used, not later(), so the wall clock itself moves past the 1 s
        // secondsToLive: 1100 ms against 1000 ms.
        Thread.sleep(1100);
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Robolectric only records alarms, so each scheduled alarm whose saved intent targets
        // FetchDataTrigger is sent by hand; the app's other alarms are left alone.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (new ComponentName(RuntimeEnvironment.getApplication(), FetchDataTrigger.class).equals(shadowOf(alarm.operation).getSavedIntent().getComponent())) {
                alarm.operation.send();
            }
        }
        Host.waitFor(() -> steps.refreshes > refreshes, Phone.WAIT);
    }

    /**
     * Two elements of Classic show the GPS latitude at 5 s and 20 s intervals; stepping the looper
     * clock checks that each refreshes on its own schedule, and that the watch's stop request
     * removes the location request.
     */
    @Test
    public void liveGpsValuesEachAtItsOwnRateWhileTheFaceWantsThem() {
        // Classic's steps show the latitude every 5 s, its clock every 20 s.
        live("st-steps", 5);
        live("st-clock", 20);
        Phone.onMainTabs();
        LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(51.5));

        // False asks for live data on app 101, face 0; the true request further down stops it.
        Watch.current().requestLiveData(101, 0, false);
        later(5);
        // Both elements hold 51.50 after 5 s, so the 20 s element's first value does not wait for
        // its interval.
        Host.waitFor(() -> "51.50".equals(Watch.current().streams().get("101/0/3")) && "51.50".equals(Watch.current().streams().get("101/0/4")), Phone.WAIT);
        shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(48.8));
        later(5);
        // At 10 s in all, only the 5 s element takes 48.80; the 20 s element keeps 51.50.
        Host.waitFor(() -> "48.80".equals(Watch.current().streams().get("101/0/3")), Phone.WAIT);
        assertEquals("51.50", Watch.current().streams().get("101/0/4"));
        // The phone's clock goes on a second at a time, the fix given again on the way: the clock's
        // value comes when its 20 s come round (the wait lets the clock go on less than a tick).
        for (int second = 1; second <= 15; second++) {
            // The loop starts at 10 s, so second 10 resets the fix after 9 more seconds, at 19 s,
            // just before the total reaches the 20 s mark.
            if (second == 10) {
                shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(48.8));
            }
            later(1);
        }
        Host.waitFor(() -> "48.80".equals(Watch.current().streams().get("101/0/4")), 2000);

        Watch.current().requestLiveData(101, 0, true);
        // Stopping must unregister the GPS request; later(60) then spans twelve 5 s intervals, and
        // element 3 must keep 48.80 rather than take 40.4.
        Host.waitFor(() -> shadowOf(gps).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty(), Phone.WAIT);
        shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(40.4));
        later(60);
        assertEquals("48.80", Watch.current().streams().get("101/0/3"));
    }

    /**
     * The watch's data request to app 201 gets a greeting on stream 201/0/0; its button press must
     * lead the phone to switch the watch to face 1 of the same app.
     */
    @Test
    public void theWatchAsksForAppDataAndPressesAButton() {
        Phone.onMainTabs();

        Watch.current().requestData(201, 0, 0, 0);
        Host.waitFor(() -> Watch.current().streams().containsKey("201/0/0"), Phone.WAIT);
        // Any of the three greetings matches, so the check holds whatever hour the test runs at.
        assertTrue(Watch.current().streams().get("201/0/0").matches("Good (morning|afternoon|evening), User"));

        Watch.current().pressButton(201, 0, 1, 0);
        Host.waitFor(() -> shownFace(201, 1), Phone.WAIT);
    }

    @Test
    public void appDataPushedWithAPopup() {
        Phone.onMainTabs();
        // The payload is queued on the stub cloud and only its key travels in the type 4 push, so
        // the phone has to fetch it by key; the Base64 command is the text the watch must show on
        // face 1, element 0.
        String key = CloudServer.current().queueAppPush(Phone.USER, new JsonParser().parse("{data:[{messageType:'element_data',"
                + "appUuid:'app-hello',watchfaceId:1,elementId:0,elementType:'TEXT_ELEMENT',secondsToLive:300,command:'"
                + Base64.encodeToString("See you at 6".getBytes(), Base64.NO_WRAP) + "'}],"
                + "appPopup:{appId:201,title:'Hello',content:'A message from Ana',label:'OK',displayTime:5,flags:{silent:false,forced:true}}}")
                .getAsJsonObject());

        push("{v:1,p:[{type:4,cacheKey:'" + key + "',appUuid:'app-hello'}]}");

        Host.waitFor(() -> "See you at 6".equals(Watch.current().streams().get("201/1/0")), Phone.WAIT);
        // received joins every type 0x1F payload, so the check does not depend on which message
        // carries the popup content.
        assertTrue(received(0x1F).contains("A message from Ana"));
    }

    // ---- the user's steps ----

    /** A push message from the cloud reaches the phone. */
    private static void push(String data) {
        Application app = RuntimeEnvironment.getApplication();
        // Parsing and re-serialising lets tests write Gson's lenient JSON, with unquoted keys and
        // single quotes, while the service gets strict JSON; settle then lets the service's work
        // finish.
        app.startService(new Intent(app, VectorFcmListenerService.class).putExtra("push", new JsonParser().parse(data).toString()));
        Host.settle();
    }

    /**
     * Returns the first stub channel with this stream uuid; a missing one fails the test at once
     * instead of with a null later.
     */
    private static CloudServer.Channel channelOf(String stream) {
        for (CloudServer.Channel channel : CloudServer.current().channels().values()) {
            if (channel.streamUuid.equals(stream)) {
                return channel;
            }
        }
        throw new AssertionError("no channel of " + stream);
    }

    /** The watch was told to show this app's face (change active app: command, version, flags, app id, face). */
    private static boolean shownFace(int appId, int face) {
        for (Watch.Message message : Watch.current().received()) {
            // Payloads are little-endian: the short at byte 0 is the command, checked against
            // 0x12, the int at byte 5 the app id and the byte at 9 the face; the type test comes
            // first, so other messages are never read.
            ByteBuffer in = ByteBuffer.wrap(message.payload).order(ByteOrder.LITTLE_ENDIAN);
            if (message.type == 0 && in.getShort() == 0x12 && in.getInt(5) == appId && in.get(9) == face) {
                return true;
            }
        }
        return false;
    }

    /** The text of the messages of this type the watch received. */
    private static String received(int type) {
        // ISO-8859-1 maps each byte to one char, so any payload can be searched without decoding
        // errors.
        StringBuilder text = new StringBuilder();
        for (Watch.Message message : Watch.current().received()) {
            if (message.type == type) {
                text.append(new String(message.payload, StandardCharsets.ISO_8859_1));
            }
        }
        return text.toString();
    }

    /** The stream's one setting shows the phone's latitude, refreshed every given seconds. */
    private static void live(String stream, int seconds) {
        // %.2fGPS_LAT formats the latitude to two decimals, 51.5 becoming "51.50"; this one entry
        // is both the only option and the default.
        String latitude = "{name:'Latitude',value:'%.2fGPS_LAT',type:'LIVE_STREAM',refreshInterval:" + seconds + "}";
        CloudServer.current().catalogue().item(stream).add("settings",
                new JsonParser().parse("{settings:{show:[" + latitude + "]},defaults:{show:" + latitude + "}}"));
    }

    private static Location at(double latitude) {
        // A fix at the given latitude, stamped with the wall clock's current time.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(0.1);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** The given seconds pass on the phone. */
    private static void later(int seconds) {
        // Idling the main looper advances Robolectric's clock by that much and runs the tasks due
        // on the way, such as timed refreshes; settle then lets the work they start finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Host.settle();
    }
}
