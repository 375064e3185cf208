package com.jalveza.android.models;

/**
 * A permission a setting needs, e.g. "LOCATION_GEO_FENCING".
 */
public class StreamPermission {

    private String name;

    public String getName() {
        return name;
    }
}
