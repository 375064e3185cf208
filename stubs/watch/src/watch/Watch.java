// Stand-in for the watch (a device that cannot be had here), behind Robolectric's Bluetooth shadows.
package watch;

import android.app.Application;

public class Watch {

    /** Puts the watch within the phone's Bluetooth reach. */
    public static void install(Application app) {
    }
}
