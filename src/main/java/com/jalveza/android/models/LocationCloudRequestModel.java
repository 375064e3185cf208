package com.jalveza.android.models;

/**
 * A location sent with a stream channel change.
 */
public class LocationCloudRequestModel {

    private double latitude;
    private double longitude;

    public LocationCloudRequestModel(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
