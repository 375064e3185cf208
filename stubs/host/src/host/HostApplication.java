// Host stand-in: the part of a phone that Robolectric leaves out. The app's own Application, started
// with the stub cloud and the watch stand-in within reach, on a phone without Google Play services, so
// that the ad-id service cannot be bound (Robolectric would otherwise "bind" it with a null binder,
// which no phone does), with room on its storage (Robolectric reports none), and with alarms that go off
// when the phone's clock reaches them (Robolectric only lists them).
package host;

import android.os.Environment;
import android.os.SystemClock;

import com.jalveza.android.VectorApplication;

import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowStatFs;

import cloud.CloudServer;
import watch.Watch;

import static org.robolectric.Shadows.shadowOf;

public class HostApplication extends VectorApplication {

    @Override
    public void onCreate() {
        Host.reset();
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
