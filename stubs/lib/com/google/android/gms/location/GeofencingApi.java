// Stand-in for Google Play services' GeofencingApi (not served here): no geofencing service runs
// on the host, so adding and removing geofences succeed at once and no transition is ever sent.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.List;

public class GeofencingApi {

    GeofencingApi() {
    }

    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent) {
        return new PendingResult<>(new Status(ConnectionResult.SUCCESS));
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> geofenceRequestIds) {
        return new PendingResult<>(new Status(ConnectionResult.SUCCESS));
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
        return new PendingResult<>(new Status(ConnectionResult.SUCCESS));
    }
}
