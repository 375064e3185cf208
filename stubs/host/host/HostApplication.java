// Host stand-in: the part of a phone that Robolectric leaves out. The app's own Application,
// started on a phone without Google Play services, so that the ad-id service cannot be bound
// (Robolectric would otherwise "bind" it with a null binder, which no phone does).
package host;

import com.jalveza.android.VectorApplication;

import static org.robolectric.Shadows.shadowOf;

public class HostApplication extends VectorApplication {

    @Override
    public void onCreate() {
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }
}
