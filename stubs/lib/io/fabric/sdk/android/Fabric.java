// Stand-in for Fabric (not served here): with() starts the one Fabric instance. There is no Fabric
// backend on the host, so the kits need no setup; Crashlytics writes to the device log.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric sInstance;

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (sInstance == null) {
            sInstance = new Fabric();
        }
        return sInstance;
    }
}
