/*
 * Built only through fromLocation, which copies four values from an Android Location. With no
 * setters, the object cannot be changed through its methods once built.
 */
package com.jalveza.android.models;

import android.location.Location;

/**
 * The phone's location as sent to the cloud with app requests.
 */
public class VectorLocation {

    private double latitude;
    private double longitude;
    private float accuracy;
    private long time;

    public static VectorLocation fromLocation(Location location) {
        VectorLocation vectorLocation = new VectorLocation();
        vectorLocation.latitude = location.getLatitude();
        vectorLocation.longitude = location.getLongitude();
        // Location.getAccuracy() gives metres, and 0 when the fix has no accuracy.
        vectorLocation.accuracy = location.getAccuracy();
        // This is the fix's time in milliseconds since the epoch, not the time of this call.
        vectorLocation.time = location.getTime();
        return vectorLocation;
    }
}
