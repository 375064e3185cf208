/*
 * Robolectric tests of the app's database through VectorContentProvider, covering column defaults,
 * updates, deletes, rows selected by app id, and migration from an older schema version. Further
 * tests send push messages to the FCM listener service, refresh the FCM token and wait for the
 * stub cloud to see it, and wait for the logged-in app to register the paired watch with the
 * account. Rows are counted through the count helper, and pushes reach the app through the push
 * helper.
 */
package com.jalveza.android;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.jalveza.android.database.VectorContentProvider;
import com.jalveza.android.ui.tabmenufragments.activity.view.NotificationsAlertActivity;
import com.jalveza.android.utils.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;

import cloud.CloudServer;
import host.Host;
import host.PhoneRunner;
import watch.Watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Pushes, the database and its content provider, the watch registered to the account. */
@RunWith(PhoneRunner.class)
public class PushAndDataJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    @Test
    public void databaseFromBundledSchemaServedByTheProvider() {
        ContentValues stream = new ContentValues();
        stream.put("stream_uuid", "uuid-1");
        stream.put("stream_state", "LOCKER");
        // Only the uuid and the state are given, so every other column takes the schema's default.
        Uri row = resolver.insert(VectorContentProvider.CONTENT_URI_STREAM, stream);

        // The schema's defaults: no placement, no time to live.
        try (Cursor c = resolver.query(row, null, null, null, null)) {
            c.moveToFirst();
            assertEquals(-2, c.getInt(c.getColumnIndex("stream_active_face")));
            assertEquals(-1, c.getInt(c.getColumnIndex("stream_seconds_to_live")));
        }

        ContentValues installed = new ContentValues();
        installed.put("stream_state", "INSTALLED");
        // Updating through the row's URI together with a matching selection changes exactly that
        // one row.
        assertEquals(1, resolver.update(row, installed, "stream_uuid = ?", new String[] {"uuid-1"}));
        assertEquals(1, count(VectorContentProvider.CONTENT_URI_STREAM, "stream_state = ?", "INSTALLED"));
        assertEquals(1, resolver.delete(row, null, null));
        // The delete through the row's URI leaves the stream table empty.
        assertEquals(0, count(VectorContentProvider.CONTENT_URI_STREAM, null));
    }

    @Test
    public void appsResourcesRowsAreFoundByTheirApp() {
        for (int resource : new int[] {7, 8}) {
            ContentValues link = new ContentValues();
            link.put("apps_resources_app_id", 3);
            link.put("apps_resources_res_id", resource);
            resolver.insert(VectorContentProvider.CONTENT_URI_APPS_RESOURCES, link);
        }
        // A path segment appended to the apps-resources URI selects that app's rows, here both
        // links of app 3.
        Uri ofApp = Uri.withAppendedPath(VectorContentProvider.CONTENT_URI_APPS_RESOURCES, "3");
        assertEquals(2, count(ofApp, null));
        assertEquals(2, resolver.delete(ofApp, null, null));
    }

    @Test
    public void olderDatabaseIsMigratedOnTheNextStart() {
        ContentValues sleep = new ContentValues();
        sleep.put("start_time", 100);
        resolver.insert(VectorContentProvider.CONTENT_URI_SLEEP, sleep);
        // The first insert has made the provider create the database file, which is now opened
        // directly to mark it as version 21.
        String path = context.getDatabasePath("jalveza.db").getPath();
        SQLiteDatabase old = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        old.setVersion(21);
        // The handle is closed before the provider is created again over the same file.
        old.close();

        // The next process start creates the provider again over the older file.
        Robolectric.setupContentProvider(VectorContentProvider.class, VectorContentProvider.AUTHORITY);

        // The sleep row survives the upgrade, and the file now reports version 22.
        assertEquals(1, count(VectorContentProvider.CONTENT_URI_SLEEP, null));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(22, db.getVersion());
        db.close();
    }

    @Test
    public void pushesAreHandledByTypeAndARefreshedTokenReachesTheCloud() throws IOException {
        Phone.loggedIn();

        String alert = "{\"type\":10,\"activityType\":\"STEPS\",\"message\":\"Goal reached\",\"longValues\":[10000],\"stringValues\":[]}";
        push("{\"v\":1,\"p\":[" + alert + "]}");
        // Only the alert wrapped with "v":1 reaches the alerts list, which holds a single row; the
        // copy wrapped with "v":9 adds none.
        push("{\"v\":9,\"p\":[" + alert + "]}");
        push("{\"type\":7,\"count\":3}");
        ListView alerts = (ListView) Host.launch(NotificationsAlertActivity.class, new Intent()).findViewById(R.id.listView);
        assertEquals(1, alerts.getCount());
        View first = alerts.getAdapter().getView(0, null, alerts);
        assertEquals("Goal reached", ((TextView) first.findViewById(R.id.activityAlertsButton)).getText().toString());
        // The type 7 push sets the store count to its count of 3.
        assertEquals(3, VectorApplication.sStoreCount);

        // FCM issues a new token and says so: the cloud gets it as the push endpoint.
        FirebaseInstanceId.getInstance().deleteInstanceId();
        // deleteInstanceId drops the old token, so getToken hands out a new one, which the
        // listener service then sends to the cloud.
        String token = FirebaseInstanceId.getInstance().getToken();
        context.startService(new Intent(context, VectorInstanceIDListenerService.class));
        Host.waitFor(() -> token.equals(CloudServer.current().account(Phone.USER).endpointArn), Phone.WAIT);
    }

    @Test
    public void thePairedWatchIsRegisteredToTheAccount() {
        // Logged in with an up-to-date watch, the app goes on through its screens and on the way
        // registers the watch.
        Watch.current().setVersions(new int[]{1, 0, 4, 12}, new int[]{1, 1, 2, 30}, new int[]{1, 4, 2, 0});
        // An array holds the top screen so that the polling lambda can replace it.
        Activity[] top = {Phone.loggedIn()};
        String name = SharedPreferencesHelper.getBondedDeviceName(context);
        Host.waitFor(() -> {
            // The phone's clock goes on while the user waits (the screens wait on it).
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            top[0] = Host.follow(top[0]);
            return CloudServer.current().watch(name) != null;
        }, 60000);
        assertEquals(Phone.USER, CloudServer.current().watch(name).account.username);
        assertEquals(SharedPreferencesHelper.getWatchNewCpuId(context), CloudServer.current().watch(name).cpuId);
    }

    private void push(String json) {
        // The push's JSON travels in the service intent's "push" extra.
        context.startService(new Intent(context, VectorFcmListenerService.class).putExtra("push", json));
        Host.settle();
    }

    private int count(Uri uri, String selection, String... args) {
        // No selection arguments are passed as null rather than as an empty array.
        try (Cursor c = resolver.query(uri, null, selection, args.length == 0 ? null : args, null)) {
            assertNotNull(c);
            return c.getCount();
        }
    }
}
