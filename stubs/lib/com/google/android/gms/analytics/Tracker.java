// Stand-in for Google Analytics' Tracker (not served here): there is no analytics service on the
// host, so each hit sent goes to the device log under "Tracker".
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void send(Map<String, String> params) {
        Log.d("Tracker", "hit " + params);
    }
}
