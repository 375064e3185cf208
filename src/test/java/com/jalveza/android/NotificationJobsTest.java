/*
 * Checks that the phone forwards notifications and calls to a simulated watch and acts on the
 * watch's answers. Each test pairs the watch in setUp, feeds an event the way the system would (a
 * notification handed to a freshly built NLService listener, a ringing call through the host
 * telecom stub, or a broadcast to ExternalAppsReceiver), then polls the watch's notification list.
 * Details are fetched by uid and come back as a map keyed by field number, of which fields 1 and 3
 * are checked here.
 */
package com.jalveza.android;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.jalveza.android.service.nls.NLService;
import com.jalveza.android.utils.SharedPreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;

import host.Host;
import host.HostTelecomManager;
import host.PhoneRunner;
import watch.Watch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The phone's notifications, calls, other apps' bridge broadcasts: on the watch. */
@RunWith(PhoneRunner.class)
public class NotificationJobsTest {

    private Application mApp;
    private Watch mWatch;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mWatch = Watch.current();
        Phone.paired();
    }

    /**
     * The package must be installed and enabled, with phone calls and system notifications
     * allowed, before the listener is built.
     */
    @Test
    public void phoneNotificationsReachTheWatchAndLeaveItTogether() {
        install("com.whatsapp", "WhatsApp");
        // The user's choices in Alerts & notifications; the system then binds the listener.
        SharedPreferencesHelper.setSupportedAppNotification("com.whatsapp", true, mApp);
        SharedPreferencesHelper.setSupportedAppNotification(NLService.OPTION_PHONE_CALL, true, mApp);
        SharedPreferencesHelper.setSystemNotification(true, mApp);
        NLService listener = Robolectric.buildService(NLService.class).create().get();

        // A summary of the chats is not shown; the chat itself is.
        post(listener, "com.whatsapp", 1, "WhatsApp", "2 new messages", null);
        StatusBarNotification chat = post(listener, "com.whatsapp", 2, "Ana", "See you at 8", null);
        // onlyNotification fails if the summary reached the watch too: exactly one notification,
        // the chat, may be there.
        int uid = onlyNotification();
        mWatch.requestDetails(uid, 32, 64);
        Host.waitFor(() -> mWatch.details(uid) != null, Phone.WAIT);
        // Field 1 is the label from the installed package; field 3 joins title and text with two
        // spaces.
        assertEquals("WhatsApp", mWatch.details(uid).get(1));
        assertEquals("Ana  See you at 8", mWatch.details(uid).get(3));

        // Removal on the phone must clear the notification from the watch as well.
        listener.onNotificationRemoved(chat);
        Host.waitFor(() -> mWatch.notifications().isEmpty(), Phone.WAIT);

        // The dialer's missed call shows the caller's number alone; dismissed on the watch, it
        // leaves the phone too.
        StatusBarNotification missed = post(listener, "com.google.android.dialer", 3, "Missed call", "+40 721 555 123",
                "Missed call from +40 721 555 123");
        // The missed call is alone again because the chat was removed; field 1 holds the number
        // with its plus sign and spaces stripped, +40 721 555 123 becoming 40721555123.
        int call = onlyNotification();
        mWatch.requestDetails(call, 32, 64);
        Host.waitFor(() -> mWatch.details(call) != null, Phone.WAIT);
        assertEquals("40721555123", mWatch.details(call).get(1));
        mWatch.dismissNotification(call);
        // Dismissing on the watch must cancel the notification on the phone, checked through the
        // listener's active notifications.
        Host.waitFor(() -> !Arrays.asList(listener.getActiveNotifications()).contains(missed), Phone.WAIT);
    }

    /**
     * A ringing call shows on the watch under uid 0 with its number as given, spaces kept;
     * dismissing it there must reject the call, so the phone's call state goes back to idle.
     */
    @Test
    public void anIncomingCallRingsOnTheWatchWhichCanRejectIt() {
        HostTelecomManager.ring("+40 721 555 123");
        Host.waitFor(() -> mWatch.notifications().containsKey(0), Phone.WAIT);
        mWatch.requestDetails(0, 32, 8);
        Host.waitFor(() -> mWatch.details(0) != null, Phone.WAIT);
        assertEquals("+40 721 555 123", mWatch.details(0).get(1));

        mWatch.dismissNotification(0);
        Host.waitFor(() -> !mWatch.notifications().containsKey(0), Phone.WAIT);
        assertEquals(TelephonyManager.CALL_STATE_IDLE, mApp.getSystemService(TelephonyManager.class).getCallState());
    }

    /**
     * Two broadcasts arrive, one with only a title and one with only text, yet only one
     * notification reaches the watch: field 1 reads Unknown and field 3 the second broadcast's
     * text.
     */
    @Test
    public void anotherAppsBridgeBroadcastReachesTheWatch() {
        bridge("Hub", null);
        bridge(null, "Door opened");
        int uid = onlyNotification();
        mWatch.requestDetails(uid, 32, 64);
        Host.waitFor(() -> mWatch.details(uid) != null, Phone.WAIT);
        Map<Integer, String> details = mWatch.details(uid);
        assertEquals("Unknown", details.get(1));
        assertEquals("Door opened", details.get(3));
    }

    /** A missed call from a contact named in a non-Latin script shows that name on the watch. */
    @Test
    public void missedCallFromContactNamedInNonLatinScriptShowsTheNameOnTheWatch() {
        SharedPreferencesHelper.setSupportedAppNotification(NLService.OPTION_PHONE_CALL, true, mApp);
        SharedPreferencesHelper.setSystemNotification(true, mApp);
        // No app is installed or enabled here; with phone calls allowed the dialer's notification
        // still gets through, and field 1 keeps the Cyrillic name unchanged.
        NLService listener = Robolectric.buildService(NLService.class).create().get();

        post(listener, "com.google.android.dialer", 1, "Missed call", "Анна", "Missed call from Анна");
        int call = onlyNotification();
        mWatch.requestDetails(call, 32, 64);
        Host.waitFor(() -> mWatch.details(call) != null, Phone.WAIT);
        assertEquals("Анна", mWatch.details(call).get(1));
    }

    /** The one notification on the watch, once it is there (none other came before it). */
    private int onlyNotification() {
        // Waits for the first arrival, then asserts it is alone, so a stray extra notification
        // fails the test instead of one being picked at random.
        Host.waitFor(() -> !mWatch.notifications().isEmpty(), Phone.WAIT);
        assertEquals(1, mWatch.notifications().size());
        return mWatch.notifications().keySet().iterator().next();
    }

    private void install(String pkg, String label) {
        // Registers a package with a fixed label in Robolectric's package manager, so the app can
        // find the label for that package's notifications.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(mApp.getPackageManager()).installPackage(info);
    }

    /**
     * Another app posts a notification now (by the real clock, which the app reads; Robolectric's
     * framework clock starts near 0); the system hands it to the listener.
     */
    private StatusBarNotification post(NLService listener, String pkg, int id, String title, String text, String ticker) {
        Notification notification = new Notification.Builder(mApp).setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title).setContentText(text).setTicker(ticker).setWhen(System.currentTimeMillis()).build();
        // The shadow assigns the key; the matching StatusBarNotification is found among the active
        // ones and passed to onNotificationPosted, and a key with no match fails the test.
        String key = shadowOf(listener).addActiveNotification(pkg, id, notification);
        for (StatusBarNotification sbn : listener.getActiveNotifications()) {
            if (sbn.getKey().equals(key)) {
                listener.onNotificationPosted(sbn);
                Host.settle();
                return sbn;
            }
        }
        throw new AssertionError(key);
    }

    private void bridge(String title, String text) {
        // The receiver is addressed by class name; a null title or text is put into the intent as
        // a null extra.
        mApp.sendBroadcast(new Intent().setClassName(mApp, "com.jalveza.android.receivers.ExternalAppsReceiver")
                .putExtra("APP_TITLE", title).putExtra("NOTIFICATION_TEXT", text));
        Host.settle();
    }
}
