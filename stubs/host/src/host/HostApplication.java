// Host stand-in: the part of a phone that Robolectric leaves out. The app's own Application, started
// with the stub cloud and the watch stand-in within reach, on a phone without Google Play services, so
// that the ad-id service cannot be bound (Robolectric would otherwise "bind" it with a null binder,
// which no phone does), with room on its storage (Robolectric reports none), with alarms that go off
// when the phone's clock reaches them (Robolectric only lists them), with the phone's calendar, and with
// the manifest's receivers matched by their whole intent filter, data included (Robolectric registers
// them by action alone, so that PACKAGE_ADDED's package: or the calendar's content: reached none).
package host;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.CalendarContract;

import com.jalveza.android.VectorApplication;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowStatFs;

import java.util.List;

import cloud.CloudServer;
import watch.Watch;

import static org.robolectric.Shadows.shadowOf;

public class HostApplication extends VectorApplication {

    @Override
    public void onCreate() {
        Host.reset();
        // Each of the app's receivers has one intent filter in the manifest.
        for (ShadowApplication.Wrapper receiver : shadowOf(this).getRegisteredReceivers()) {
            List<IntentFilter> filters = shadowOf(getPackageManager())
                    .getIntentFiltersForReceiver(new ComponentName(this, receiver.broadcastReceiver.getClass()));
            if (!filters.isEmpty()) {
                receiver.intentFilter = filters.get(0);
            }
        }
        Robolectric.setupContentProvider(HostCalendarProvider.class, CalendarContract.AUTHORITY);
        // The phone's clock shows the time of day, as the app's own code reads it.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // 32 GB, 8 GB of it free, in blocks of 4 kB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 8 << 20, 2 << 20, 2 << 20);
        ShadowAlarmManager.setAutoSchedule(true);
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        CloudServer.startForApp(this);
        Watch.install(this);
        super.onCreate();
    }
}
