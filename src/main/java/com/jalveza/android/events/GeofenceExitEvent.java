/*
 * Holds a single geofence id string, set once by the constructor.
 */
package com.jalveza.android.events;

public class GeofenceExitEvent {

    private String geoFenceId;

    public GeofenceExitEvent(String geoFenceId) {
        this.geoFenceId = geoFenceId;
    }

    public String getGeoFenceId() {
        return geoFenceId;
    }
}
