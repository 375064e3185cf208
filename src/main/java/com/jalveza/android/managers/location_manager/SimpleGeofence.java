package com.jalveza.android.managers.location_manager;

import com.google.android.gms.location.Geofence;

/**
 * A geofence as saved in preferences (Gson), since a Play services Geofence cannot be stored.
 */
public class SimpleGeofence {

    private final String id;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final long expirationDuration;
    private final int transitionType;

    public SimpleGeofence(String geofenceId, double latitude, double longitude, float radius,
                          long expiration, int transition) {
        this.id = geofenceId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expirationDuration = expiration;
        this.transitionType = transition;
    }

    public String getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * The Play services geofence to register. The dwell transition fires after
     * GeofenceManager.LOITERING_DELAY_MILLIS inside the circle.
     */
    public Geofence toGeofence() {
        return new Geofence.Builder()
                .setRequestId(id)
                .setCircularRegion(latitude, longitude, radius)
                .setExpirationDuration(expirationDuration)
                .setTransitionTypes(transitionType)
                .setLoiteringDelay(GeofenceManager.LOITERING_DELAY_MILLIS)
                .build();
    }
}
