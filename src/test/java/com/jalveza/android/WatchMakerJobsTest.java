package com.jalveza.android;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalveza.android.database.CloudAppsDatabaseHandler;
import com.jalveza.android.database.StreamsDatabaseHandler;
import com.jalveza.android.models.StoreElement;
import com.jalveza.android.models.Stream;
import com.jalveza.android.ui.adapter.CarouselViewPagerAdapter;
import com.jalveza.android.ui.tabmenufragments.apps.AppSettingsActivity;
import com.jalveza.android.ui.tabmenufragments.store.view.StoreActivity;
import com.jalveza.android.ui.tabmenufragments.store.view.StoreItemDetailsActivity;
import com.jalveza.android.ui.tabmenufragments.streams.StreamSettingsActivity;
import com.jalveza.android.ui.onboarding_experience.LoginActivity;
import com.jalveza.android.ui.watchmaker.views.CustomScrollView;
import com.jalveza.android.ui.webview.OauthActivity;
import com.jalveza.android.utils.AppDataRequesterHelper;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cloud.CloudServer;
import cloud.Packages;
import host.Host;
import host.PhoneRunner;
import watch.Watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The watch maker tab and the watch's requests to the phone. */
@RunWith(PhoneRunner.class)
public class WatchMakerJobsTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private MainActivity mMain;
    private View mMaker;

    /** The active face follows the carousel; a drag reorders the apps or removes one; the last one stays. */
    @Test
    public void arrangeTheWatch() {
        // The cloud's default apps become Pulse, Orbit and Step goal, in place of Classic and Hello.
        for (String uuid : new String[] {"wf-classic", "wf-pulse", "wf-orbit", "app-hello", "app-goal"}) {
            JsonObject item = CloudServer.current().catalogue().item(uuid);
            item.addProperty("default", !item.has("default"));
        }
        watchMaker();
        ViewPager pager = (ViewPager) mMaker.findViewById(R.id.viewPager);
        assertEquals(Arrays.asList(103, 104, 202), Watch.current().apps());

        // A tap on the side page centres it, and the watch shows that app.
        pageView(pager, 2).performClick();
        Host.waitFor(() -> Watch.current().activeApp() == 202, Phone.WAIT);
        assertEquals(2, pager.getCurrentItem());

        // The centre page held over the left edge for one page change moves one place left.
        View goal = pageView(pager, 2);
        goal.performLongClick();
        View left = mMaker.findViewById(R.id.landingLeft);
        drag(goal, DragEvent.ACTION_DRAG_STARTED, zones());
        drag(goal, DragEvent.ACTION_DRAG_ENTERED, left);
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        drag(goal, DragEvent.ACTION_DROP, left);
        drag(goal, DragEvent.ACTION_DRAG_ENDED, zones());
        Host.waitFor(() -> Watch.current().apps().equals(Arrays.asList(103, 202, 104)), Phone.WAIT);
        assertEquals(Arrays.asList(103, 202, 104), CloudAppsDatabaseHandler.getAppIdsInRunningOrder(mApp));
        Host.waitFor(() -> Arrays.asList("wf-pulse", "app-goal", "wf-orbit").equals(CloudServer.current().account(Phone.USER).appOrder.get("ROUND_240")), Phone.WAIT);
        assertEquals(202, adapter(pager).getWatchFace(1).getId());

        // The centre page dropped on the bin leaves the watch, and the carousel follows.
        drop(pageView(pager, pager.getCurrentItem()), R.id.landingDelete);
        Host.waitFor(() -> Watch.current().apps().equals(Arrays.asList(103, 104)), Phone.WAIT);
        Host.waitFor(() -> adapter(pager).getCount() == 2, Phone.WAIT);
        assertEquals(104, adapter(pager).getWatchFace(1).getId());
        assertEquals(Arrays.asList(103, 104), CloudAppsDatabaseHandler.getAppIdsInRunningOrder(mApp));

        // The last app stays.
        drop(pageView(pager, pager.getCurrentItem()), R.id.landingDelete);
        Host.waitFor(() -> Watch.current().apps().equals(Arrays.asList(103)) && adapter(pager).getCount() == 1, Phone.WAIT);
        drop(pageView(pager, 0), R.id.landingDelete);
        assertTrue(WatchUpdateJobsTest.shows(ShadowDialog.getLatestDialog(), mApp.getString(R.string.error_try_to_delete_last_app)));
        assertEquals(Arrays.asList(103), Watch.current().apps());
    }

    /** A placeholder (an app the offline phone does not know) takes the name the user gives it, or leaves. */
    @Test
    public void renameAPlaceholder() {
        offlineWatchMaker();
        ViewPager pager = (ViewPager) mMaker.findViewById(R.id.viewPager);
        assertEquals(777, adapter(pager).getWatchFace(1).getId());
        pageView(pager, 1).performClick();
        Host.settle();
        pageView(pager, 1).performClick();

        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mApp.getString(R.string.edit_app_title), shadowOf(dialog).getTitle().toString());
        EditText name = (EditText) editText(dialog.getWindow().getDecorView());
        assertEquals("App 777", name.getText().toString());
        name.setText("Tides");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals("Tides", ((TextView) pageView(pager, 1).findViewById(R.id.placeholder_name)).getText().toString());

        // Dropped on the bin, a placeholder goes only once the user confirms.
        drop(pageView(pager, 1), R.id.landingDelete);
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mApp.getString(R.string.delete_item), shadowOf(confirm).getTitle().toString());
        assertEquals(Arrays.asList(4376, 777), Watch.current().apps());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> Watch.current().apps().equals(Arrays.asList(4376)) && adapter(pager).getCount() == 1, Phone.WAIT);
        assertEquals(Arrays.asList(4376), CloudAppsDatabaseHandler.getAppIdsInRunningOrder(mApp));
    }

    /**
     * In a face's edit mode the user sets the clock placement to another city (the cloud moves
     * the placement to a new channel, the watch shows its time), clears the steps placement (the
     * cloud drops it, the watch blanks it) and drags the steps back onto it from the strip.
     */
    @Test
    public void editAFace() {
        watchMaker();
        ViewPager pager = (ViewPager) mMaker.findViewById(R.id.viewPager);
        pageView(pager, 0).performClick();
        Host.settle();
        EditText steps = placeholder(0);
        EditText clock = placeholder(1);
        assertEquals("STEPS", steps.getText().toString());
        assertEquals("TIME", clock.getText().toString());

        clock.performClick();
        chooseSetting("Tokyo");
        Host.waitFor(() -> channel("st-clock", 4) != null && channel("st-clock", 4).userSettings.toString().contains("Asia/Tokyo"), Phone.WAIT);
        Host.waitFor(() -> channel("st-clock", 4).value.equals(Watch.current().streams().get("101/0/4")), Phone.WAIT);

        ((ViewGroup) steps.getParent()).getChildAt(1).performClick();
        Host.waitFor(() -> "".equals(Watch.current().streams().get("101/0/3")) && channel("st-steps", 3) == null, Phone.WAIT);
        assertEquals("", steps.getText().toString());

        View dragged = stripItem("st-steps");
        View strip = mMaker.findViewById(R.id.horizontalScrollView);
        // Without the internet a stream the cloud computes is refused.
        ConnectivityManager network = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        dropStream(dragged, steps, clock, strip);
        assertTrue(WatchUpdateJobsTest.shows(ShadowDialog.getLatestDialog(), mApp.getString(R.string.stream_inet_error)));
        assertEquals("", steps.getText().toString());
        shadowOf(network).setActiveNetworkInfo(online);
        dropStream(dragged, steps, clock, strip);
        assertEquals("STEPS", steps.getText().toString());
        Host.waitFor(() -> channel("st-steps", 3) != null && channel("st-steps", 3).value.equals(Watch.current().streams().get("101/0/3")), Phone.WAIT);
    }

    /** A stream replaced on an element, its subscription answered before the old one's unsubscription. */
    @Test
    public void replaceAStreamAnsweredOutOfOrder() {
        Phone.onMainTabs();
        Stream clock = StreamsDatabaseHandler.getActiveStream(101, 0, 4, mApp);
        Stream steps = StreamsDatabaseHandler.getActiveStream(101, 0, 3, mApp);
        long inLocker = lockerRows(clock);
        StreamsDatabaseHandler.markStreamForUnsubscribe(clock.getUuid(), 101, 0, 4, mApp);
        StreamsDatabaseHandler.activateStream(steps, null, 101, 0, 4, mApp);
        StreamsDatabaseHandler.activateStream(steps, null, 101, 0, 4, mApp);
        StreamsDatabaseHandler.deactivateStream(clock, 101, 0, 4, mApp);
        assertEquals("st-steps", StreamsDatabaseHandler.getActiveStream(101, 0, 4, mApp).getUuid());
        assertEquals(inLocker + 1, lockerRows(clock));
    }

    /**
     * A stream with a login: saved from the store (the tutorial hint follows), put on the
     * face; its login expires, the push's notification leads to a new login, and the face's
     * placement is subscribed again.
     */
    @Test
    public void renewAnExpiredStreamLogin() {
        StoreItemDetailsActivity details = takenSigningIn(2, "st-inbox");
        // The main screen comes back on top (the task cleared down to it) with the stream tutorial's hint.
        SettingsJobsTest.leave(mMain);
        mMain = (MainActivity) Host.follow(details);
        mMaker = mMain.watchMakerFragment.getView();
        assertTrue(WatchUpdateJobsTest.shows(ShadowDialog.getLatestDialog(),
                mApp.getString(R.string.tap_stream) + " INBOX" + mApp.getString(R.string.stream)));

        // On the face, in the clock's place, showing the starred mail.
        ViewPager pager = (ViewPager) mMaker.findViewById(R.id.viewPager);
        pageView(pager, 0).performClick();
        Host.settle();
        EditText clock = placeholder(1);
        dropStream(stripItem("st-inbox"), clock, placeholder(0), clock);
        chooseSetting("Starred");
        Host.waitFor(() -> channel("st-inbox", 4) != null && channel("st-inbox", 4).value.equals(Watch.current().streams().get("101/0/4")), Phone.WAIT);
        String before = channel("st-inbox", 4).label;

        // The service forgets the login; the cloud's push tells the phone, which shows a notification.
        CloudServer.current().account(Phone.USER).serviceLogins.remove("st-inbox");
        mApp.startService(new Intent(mApp, VectorFcmListenerService.class).putExtra("push", "{\"v\":1,\"p\":[{\"type\":5,\"streamUUID\":\"st-inbox\"}]}"));
        Host.settle();
        NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        MainActivity again = tap(expiredLogin(notifications));
        assertTrue(WatchUpdateJobsTest.shows(ShadowDialog.getLatestDialog(),
                mApp.getString(R.string.label_oauth_login_expired_confirm_text, "Inbox")));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        OauthActivity renew = Host.followUntil(again, OauthActivity.class, Phone.WAIT);
        Phone.signInOnServicePage(renew, "ana");

        // The placement is subscribed again, on a new channel.
        Host.waitFor(() -> channel("st-inbox", 4) != null && !channel("st-inbox", 4).label.equals(before), Phone.WAIT);
        assertEquals("ana", CloudServer.current().account(Phone.USER).serviceLogins.get("st-inbox"));
        assertNull(expiredLogin(notifications));
    }

    /**
     * An app with a login: its login expires while the user is away, the watch asks for its
     * data; the notification leads to a new login, and the watch gets the app's data again.
     */
    @Test
    public void renewAnExpiredAppLogin() {
        StoreItemDetailsActivity details = takenSigningIn(0, "app-notes");
        Activity settings = Host.followUntil(details, AppSettingsActivity.class, Phone.WAIT);
        choose(settings, "Home");
        Host.waitFor(() -> Watch.current().apps().contains(203), Phone.WAIT);
        SettingsJobsTest.leave(details);
        // The user leaves the app; the login of the notes service ends, and the watch asks for a note.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(mMain);
        CloudServer.current().account(Phone.USER).serviceLogins.remove("app-notes");
        Watch.current().requestData(203, 0, 0, 0);
        NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        Host.waitFor(() -> expiredLogin(notifications) != null, Phone.WAIT);
        MainActivity again = tap(expiredLogin(notifications));
        assertTrue(WatchUpdateJobsTest.shows(ShadowDialog.getLatestDialog(),
                mApp.getString(R.string.label_oauth_app_login_expired_confirm_text, "Notes")));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        OauthActivity renew = Host.followUntil(again, OauthActivity.class, Phone.WAIT);
        Phone.signInOnServicePage(renew, "ana");
        Host.settle();
        assertEquals("ana", CloudServer.current().account(Phone.USER).serviceLogins.get("app-notes"));
        Watch.current().requestData(203, 0, 0, 0);
        Host.waitFor(() -> "@ana: home".equals(Watch.current().streams().get("203/0/0")), Phone.WAIT);
    }

    /** The first face with spots for streams, installed from the store: back on the watch maker, a hint to tap it. */
    @Test
    public void tutorialHintAfterInstallingAFace() {
        watchMaker();
        StoreItemDetailsActivity details = storeDetails(1, "wf-pulse");
        details.findViewById(R.id.action_button).performClick();
        Host.waitFor(() -> Watch.current().apps().contains(103), Phone.WAIT);
        SettingsJobsTest.leave(mMain);
        Host.followUntil(details, MainActivity.class, Phone.WAIT);
        assertTrue(WatchUpdateJobsTest.shows(ShadowDialog.getLatestDialog(), mApp.getString(R.string.tap_watchface)));
    }

    /**
     * An app that needs the phone's location, with location off: the notification leads to the
     * location settings. An expired login's notification raised before it stays, and dismissing the
     * location one ends only its own prompt.
     */
    @Test
    public void gpsPromptForAnAppThatNeedsTheLocation() throws Exception {
        Packages.of("app-hello", "ROUND_240").getAsJsonArray("watchfaces").get(0).getAsJsonObject().getAsJsonArray("elements")
                .get(0).getAsJsonObject().getAsJsonObject("datasource").getAsJsonArray("requirements").add("sendLocation");
        watchMaker();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(mMain);
        // The app's service now wants a login: the second face, which needs no location, asks for data.
        CloudServer.current().catalogue().item("app-hello").addProperty("needsAuth", true);
        Watch.current().requestData(201, 1, 0, 0);
        NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        Host.waitFor(() -> expiredLogin(notifications) != null, Phone.WAIT);
        LocationManager location = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        Watch.current().requestData(201, 0, 0, 0);
        Host.waitFor(() -> notification(notifications, R.string.label_gps_disabled_notification_title) != null, Phone.WAIT);
        // Both are shown; the user swipes the location one away.
        assertNotNull(expiredLogin(notifications));
        notification(notifications, R.string.label_gps_disabled_notification_title).deleteIntent.send();
        Host.settle();
        assertFalse(AppDataRequesterHelper.HAS_LOCATION_NOTIFICATION);
        assertTrue(AppDataRequesterHelper.HAS_AUTH_EXPIRED_NOTIFICATION);
        assertEquals(2, shadowOf(expiredLogin(notifications).contentIntent).getSavedIntent().getIntExtra("action", 0));
        MainActivity again = tap(notification(notifications, R.string.label_gps_disabled_notification_title));
        assertTrue(WatchUpdateJobsTest.shows(ShadowDialog.getLatestDialog(), mApp.getString(R.string.label_gps_disabled_confirm_text, "Hello")));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(again).getNextStartedActivity().getAction());
    }

    /**
     * Vibrations (do not disturb) from the top bar; the badge: offline mode, link lost and
     * back, the language file's progress.
     */
    @Test
    public void watchStatusOnTheWatchMaker() {
        offlineWatchMaker();
        View vibrations = mMaker.findViewById(R.id.fab_vibrations);
        assertTrue(vibrations.isSelected());
        vibrations.performClick();
        assertFalse(vibrations.isSelected());
        Host.waitFor(() -> Integer.valueOf(1).equals(Watch.current().settings().get(14)), Phone.WAIT);
        assertTrue(WatchUpdateJobsTest.shows(ShadowDialog.getLatestDialog(), mApp.getString(R.string.dnd_on_notification)));

        TextView badge = (TextView) mMaker.findViewById(R.id.link_lost);
        List<String> shown = record(badge);
        assertTrue(badge.isShown());
        assertEquals(mApp.getString(R.string.offline_mode), badge.getText().toString());
        Watch.current().drop();
        Host.waitFor(() -> badge.getText().toString().equals(mApp.getString(R.string.link_lost)), Phone.WAIT);
        // Without the watch, the button only says so.
        vibrations.performClick();
        assertFalse(vibrations.isSelected());
        assertTrue(WatchUpdateJobsTest.shows(ShadowDialog.getLatestDialog(), mApp.getString(R.string.alert_watch_not_connected)));
        Watch.current().comeBack();
        Host.waitFor(() -> badge.getText().toString().equals(mApp.getString(R.string.offline_mode)), Phone.WAIT);

        // A watch language chosen in the settings: the badge counts the file's packets, then shows offline mode again.
        Activity profile = SettingsJobsTest.open(SettingsJobsTest.settingsTab(mMain), R.id.account_profile);
        SettingsJobsTest.tap(SettingsJobsTest.open(profile, R.id.account_profile_language).findViewById(R.id.option_de));
        Host.waitFor(() -> Watch.current().files().values().stream().anyMatch(f -> f.length == 640), Phone.WAIT);
        Host.waitFor(() -> badge.getText().toString().equals(mApp.getString(R.string.offline_mode)), Phone.WAIT);
        assertTrue(shown.toString(), shown.contains(mApp.getString(R.string.update_language_watch) + ": 20%"));
    }

    /** The watch asks for the phone: it vibrates and rings at full volume once, then the volume is back. */
    @Test
    public void findThePhone() {
        // The phone plays any sound file for three seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Phone.paired();
        AudioManager audio = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);

        Watch.current().findPhone();
        Host.waitFor(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), Phone.WAIT);
        assertTrue(shadowOf((Vibrator) mApp.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        Host.waitFor(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 3, Phone.WAIT);
    }

    private StoreItemDetailsActivity storeDetails(int option, String uuid) {
        StoreActivity store = Host.launch(StoreActivity.class, new Intent(mApp, StoreActivity.class).putExtra("app_option", option));
        ListView rows = (ListView) store.findViewById(R.id.storeWatchfacesListView);
        Host.waitFor(() -> rows.getAdapter() != null && rows.getCount() > 2, Phone.WAIT);
        int row = 0;
        while (!((StoreElement) rows.getItemAtPosition(row)).getUuid().equals(uuid)) {
            row++;
        }
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, rows.getItemIdAtPosition(row));
        return Host.followUntil(store, StoreItemDetailsActivity.class, Phone.WAIT);
    }

    /** The user taps a notification of the app: the main screen it opens comes on top. */
    private MainActivity tap(Notification notification) {
        try {
            notification.contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        return (MainActivity) Host.follow(mMain);
    }

    private Notification expiredLogin(NotificationManager notifications) {
        return notification(notifications, R.string.label_oauth_login_expired_notification_title);
    }

    private Notification notification(NotificationManager notifications, int title) {
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            if (mApp.getString(title).equals(
                    notification.extras.getString(Notification.EXTRA_TITLE))) {
                return notification;
            }
        }
        return null;
    }

    private long lockerRows(Stream stream) {
        return StreamsDatabaseHandler.getStreamsWithGivenState(Stream.State.LOCKER, mApp).stream()
                .filter(row -> row.getUuid().equals(stream.getUuid())).count();
    }

    /** The placeholder of the given element of the face in edit mode. */
    private EditText placeholder(int index) {
        ViewGroup placeholders = (ViewGroup) mMaker.findViewById(R.id.containerFacePlaceholders);
        return (EditText) ((ViewGroup) placeholders.getChildAt(index)).getChildAt(0);
    }

    private View stripItem(String stream) {
        CustomScrollView strip = (CustomScrollView) mMaker.findViewById(R.id.horizontalScrollView);
        int item = 0;
        while (!strip.getAdapter().getItem(item).getUuid().equals(stream)) {
            item++;
        }
        return ((ViewGroup) strip.getChildAt(0)).getChildAt(item);
    }

    /** The stream's settings screen, opened by the watch maker: the user picks the option. */
    private void chooseSetting(String option) {
        choose(Host.followUntil(mMain, StreamSettingsActivity.class, Phone.WAIT), option);
    }

    /** On a settings screen: the user types the start of an option and picks it; the screen closes. */
    private static void choose(Activity settings, String option) {
        Host.waitFor(() -> settings.findViewById(R.id.options_list) != null
                && ((ListView) settings.findViewById(R.id.options_list)).getCount() > 0, Phone.WAIT);
        ListView options = (ListView) settings.findViewById(R.id.options_list);
        ((EditText) settings.findViewById(R.id.search_field)).setText(option.substring(0, 3));
        Host.waitFor(() -> options.getCount() == 1, Phone.WAIT);
        options.performItemClick(null, 0, 0);
        Host.waitFor(settings::isFinishing, Phone.WAIT);
    }

    /** A stream from the strip carried onto a placeholder. */
    private static void dropStream(View stream, EditText onto, View... listening) {
        stream.performLongClick();
        drag(stream, DragEvent.ACTION_DRAG_STARTED, listening);
        drag(stream, DragEvent.ACTION_DRAG_ENTERED, onto);
        drag(stream, DragEvent.ACTION_DROP, onto);
        drag(stream, DragEvent.ACTION_DRAG_ENDED, listening);
    }

    /** The cloud's channel that shows a stream on the given element of the Classic face. */
    private static CloudServer.Channel channel(String stream, int element) {
        for (CloudServer.Channel channel : CloudServer.current().channels().values()) {
            if (channel.streamUuid.equals(stream) && channel.subscriptions.toString().contains("\"appId\":101,\"elementId\":" + element + ",")) {
                return channel;
            }
        }
        return null;
    }

    private void watchMaker() {
        mMain = Phone.onMainTabs();
        mMaker = mMain.watchMakerFragment.getView();
    }

    /** On the watch maker, an item of the store installed or saved: the user signs in to its service on the way. */
    private StoreItemDetailsActivity takenSigningIn(int option, String uuid) {
        watchMaker();
        StoreItemDetailsActivity details = storeDetails(option, uuid);
        details.findViewById(R.id.action_button).performClick();
        OauthActivity login = Host.followUntil(details, OauthActivity.class, Phone.WAIT);
        Phone.signInOnServicePage(login, "ana");
        return details;
    }

    /** Long-press a page, carry it straight onto a zone and let go. */
    private void drop(View page, int zone) {
        page.performLongClick();
        drag(page, DragEvent.ACTION_DRAG_STARTED, zones());
        drag(page, DragEvent.ACTION_DRAG_ENTERED, mMaker.findViewById(zone));
        drag(page, DragEvent.ACTION_DROP, mMaker.findViewById(zone));
        drag(page, DragEvent.ACTION_DRAG_ENDED, zones());
    }

    /**
     * The cloud is away at the login: the user goes on offline, and the phone sets up from what the
     * watch runs (a digital face it knows and an app it does not).
     */
    private void offlineWatchMaker() {
        LoginActivity login = Phone.logInWhileTheCloudIsDown();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        mMain = Host.followUntil(login, MainActivity.class, 60000);
        mMaker = mMain.watchMakerFragment.getView();
    }

    private static View editText(View view) {
        if (view instanceof EditText) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static List<String> record(TextView view) {
        List<String> shown = new ArrayList<>();
        view.addTextChangedListener(new TextWatcher() {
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

    private View[] zones() {
        return new View[] {mMaker.findViewById(R.id.landingLeft), mMaker.findViewById(R.id.landingRight),
                mMaker.findViewById(R.id.landingCentralLeft), mMaker.findViewById(R.id.landingCentralRight),
                mMaker.findViewById(R.id.landingDelete)};
    }

    /** What the system's drag and drop hands the views: the dragged view travels as the local state. */
    private static void drag(View dragged, int action, View... to) {
        for (View view : to) {
            DragEvent event = DragEventBuilder.newBuilder().setAction(action).setLocalState(dragged).build();
            view.dispatchDragEvent(event);
        }
        Host.settle();
    }

    private static View pageView(ViewPager pager, int position) {
        return adapter(pager).getView(position);
    }

    private static CarouselViewPagerAdapter adapter(ViewPager pager) {
        return (CarouselViewPagerAdapter) pager.getAdapter();
    }
}
