// Stand-in for Google Play services' FusedLocationProviderApi (not served here): no fused location
// provider runs on the host, so no last location is known.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient client) {
        return null;
    }
}
