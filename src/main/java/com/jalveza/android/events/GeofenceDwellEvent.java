/*
 * Carries only the geofence id string given to its constructor.
 */
package com.jalveza.android.events;

public class GeofenceDwellEvent {
    private String geoFenceId;

    public GeofenceDwellEvent(String geoFenceId) {
        this.geoFenceId = geoFenceId;
    }

    public String getGeoFenceId() {
        return geoFenceId;
    }
}
