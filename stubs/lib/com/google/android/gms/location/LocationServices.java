// Stand-in for Google Play services' LocationServices (not served here): the entry points of the
// geofencing and fused location stand-ins.
package com.google.android.gms.location;

public class LocationServices {

    public static final GeofencingApi GeofencingApi = new GeofencingApi();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
