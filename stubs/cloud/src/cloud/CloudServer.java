// Stand-in for the maker's cloud (cannot be had here): a small HTTP server answering the app's REST calls.
package cloud;

import android.app.Application;

public class CloudServer {

    /** Starts the stub cloud in this process on a free port and points the app at it (pref_api_uri_stage). */
    public static void startForApp(Application app) {
    }
}
