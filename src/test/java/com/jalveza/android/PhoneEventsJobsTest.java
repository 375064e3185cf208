package com.jalveza.android;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.provider.CalendarContract;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalveza.android.receivers.scheduler.FetchDataTrigger;
import com.jalveza.android.receivers.scheduler.NoMusicTrigger;
import com.jalveza.android.service.ble.BleService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.nio.charset.StandardCharsets;

import cloud.Packages;
import host.Host;
import host.PhoneRunner;
import watch.Watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Calendar, music, battery, boot: what the phone knows reaches the watch. */
@RunWith(PhoneRunner.class)
public class PhoneEventsJobsTest {

    private static final long HOUR = 3600 * 1000L;
    /** Unix seconds at 2000-01-01, where the watch's time starts. */
    private static final long WATCH_EPOCH = 946684800L;

    private Application mApp;
    private Watch mWatch;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mWatch = Watch.current();
    }

    @Test
    public void calendarEventsReachTheWatchAndFollowItsChanges() {
        // The phone's clock, which the calendar window is taken from: Robolectric's framework clock
        // starts near 0, while the app's own code reads the real one.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Phone.paired();
        long now = System.currentTimeMillis();

        Phone.calendarEvent("Standup", "Room 4", now + HOUR, now + 2 * HOUR, CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED);
        Host.waitFor(() -> mWatch.calendar().size() == 1, Phone.WAIT);
        Watch.Event standup = mWatch.calendar().get(0);
        assertEquals("Standup", standup.title);
        assertEquals("Room 4", standup.location);
        assertEquals((now + HOUR) / 1000 - WATCH_EPOCH, standup.start);

        // A declined meeting stays off the watch; an event with no title shows as "My Event".
        Phone.calendarEvent("Lunch", null, now + 3 * HOUR, now + 4 * HOUR, CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED);
        Phone.calendarEvent("", null, now + 5 * HOUR, now + 6 * HOUR, CalendarContract.Attendees.ATTENDEE_STATUS_TENTATIVE);
        Host.waitFor(() -> mWatch.calendar().size() == 2, Phone.WAIT);
        assertEquals("My Event", mWatch.calendar().get(1).title);
    }

    @Test
    public void musicNowPlayingReachesTheWatchAndAFillerWhileNoneIsKnown() {
        classic("{id:5,type:'TEXT_ELEMENT',defaultStreamUUID:'st-artist'}", "{id:6,type:'TEXT_ELEMENT',defaultStreamUUID:'st-track'}");
        Phone.onMainTabs();

        // The no-music alarm fires.
        mApp.sendBroadcast(new Intent(mApp, NoMusicTrigger.class));
        Host.waitFor(() -> mApp.getString(R.string.no_track_found).equals(mWatch.streams().get("101/0/6")), Phone.WAIT);
        assertEquals(mApp.getString(R.string.no_artist_found), mWatch.streams().get("101/0/5"));

        // A player's news without its track changes nothing on the watch; a track with its artist shows there.
        mApp.sendBroadcast(new Intent("com.android.music.playstatechanged").putExtra("artist", "Miles Davis"));
        mApp.sendBroadcast(new Intent("com.android.music.metachanged").putExtra("artist", "Nina Simone").putExtra("track", "Sinnerman"));
        Host.waitFor(() -> "Sinnerman".equals(mWatch.streams().get("101/0/6")), Phone.WAIT);
        assertEquals("Nina Simone", mWatch.streams().get("101/0/5"));
        assertFalse(sent("Miles Davis"));
    }

    @Test
    public void phoneBatteryReachesTheWatchAtMostOnceAMinuteWhileCharging() throws Exception {
        classic("{id:5,type:'TEXT_ELEMENT',defaultStreamUUID:'560e9eb0e48057d1360d3700b9c77777'}");
        Phone.onMainTabs();

        battery(45, 0);
        alarm("com.jalveza.intent.CUSTOM_ACTION_BATTERY_CHANGED").operation.send();
        Host.waitFor(() -> "\uE03F 45 %".equals(mWatch.streams().get("101/0/5")), Phone.WAIT);

        // While the phone charges, its level goes to the watch at most once a minute.
        battery(50, BatteryManager.BATTERY_PLUGGED_USB);
        mApp.sendBroadcast(new Intent(Intent.ACTION_BATTERY_OKAY));
        Host.waitFor(() -> "\uE03F 50 %".equals(mWatch.streams().get("101/0/5")), Phone.WAIT);
        battery(51, BatteryManager.BATTERY_PLUGGED_USB);
        alarm("com.jalveza.intent.CUSTOM_ACTION_BATTERY_CHANGED").operation.send();
        Host.settle();
        battery(20, 0);
        mApp.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        Host.waitFor(() -> "\uE03F 20 %".equals(mWatch.streams().get("101/0/5")), Phone.WAIT);
        assertFalse(sent("51 %"));
    }

    @Test
    public void afterABootTheAppLinksToTheWatchAndSetsItsAlarmAgain() {
        Phone.paired();
        // The phone shuts down: the app's service ends, the link drops, the alarms are gone.
        mApp.stopService(new Intent(mApp, BleService.class));
        Host.waitFor(() -> !mWatch.isLinked(), Phone.WAIT);
        AlarmManager alarms = mApp.getSystemService(AlarmManager.class);
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            alarms.cancel(alarm.operation);
        }

        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.waitFor(mWatch::isLinked, Phone.WAIT);
        ScheduledAlarm fetch = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(FetchDataTrigger.class.getName(), shadowOf(fetch.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(3 * HOUR, fetch.getIntervalMs());
    }

    /** Classic, the default face, as the cloud serves it to a round watch: with more elements, naming the streams they show. */
    private static JsonObject classic(String... elements) {
        JsonObject face = Packages.of("wf-classic", "ROUND_240").getAsJsonArray("watchfaces").get(0).getAsJsonObject();
        for (String element : elements) {
            face.getAsJsonArray("elements").add(new JsonParser().parse(element));
        }
        return face;
    }

    /** The app's alarm of this action or receiver class, if set. */
    private ScheduledAlarm alarm(String what) {
        for (ScheduledAlarm alarm : shadowOf(mApp.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (what.equals(intent.getAction()) || intent.getComponent() != null && what.equals(intent.getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    private boolean sent(String text) {
        for (Watch.Message message : mWatch.received()) {
            if (new String(message.payload, StandardCharsets.UTF_8).contains(text)) {
                return true;
            }
        }
        return false;
    }

    private void battery(int level, int plugged) {
        mApp.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
    }
}
